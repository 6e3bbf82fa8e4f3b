/*
 * Declares an empty object with no members, state or behavior of its own.
 */
package dev.welterex.knhom

object UniffiWithHandle
