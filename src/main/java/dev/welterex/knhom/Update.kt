/*
 * Mutable data class of three values: an optional undo string, a commit string and a pass flag.
 */
package dev.welterex.knhom

data class Update (
    var undo: kotlin.String?,
    var commit: kotlin.String,
    var pass: kotlin.Boolean
) {
}
