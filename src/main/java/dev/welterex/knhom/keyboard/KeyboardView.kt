package dev.welterex.knhom.keyboard

/** Cells in the word strip. */
private const val STRIP_CELLS = 3

/** How long a hint stays, in milliseconds. */
private const val HINT_MILLIS = 2600L

/** The Latin letter rows, qwerty. */
internal val LETTER_ROWS = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")

/** The symbol rows: digits, then marks. */
internal val SYMBOL_ROWS = listOf("1234567890", "@#$_&-+()/", "*\"':;!?")
