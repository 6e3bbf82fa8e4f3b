/*
 * The strip's possible states; sealed, so a when over Strip can cover every case.
 */
package dev.welterex.knhom.keyboard

sealed interface Strip {

    data class Suggestions(
        val words: List<String>,
        val highlight: Int,
        val more: List<String>?,
    ) : Strip

    data class NoMatch(val typed: String) : Strip

    data object Hint : Strip

    data object English : Strip
}
