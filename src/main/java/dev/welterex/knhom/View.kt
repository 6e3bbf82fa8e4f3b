/*
 * Mutable data class holding composing text, a candidate list, a UInt highlight and an english
 * flag.
 */
package dev.welterex.knhom

data class View (
    var composing: kotlin.String,
    var candidates: List<kotlin.String>,
    var highlight: kotlin.UInt,
    var english: kotlin.Boolean
) {
}
