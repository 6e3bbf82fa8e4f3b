/*
 * An exception that carries only a message string, with no extra fields.
 */
package dev.welterex.knhom

public class InternalException(message: String) : kotlin.Exception(message)
