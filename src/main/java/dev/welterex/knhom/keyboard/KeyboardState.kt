package dev.welterex.knhom.keyboard

/**
 * A snapshot of what the keyboard UI draws.
 */
data class KeyboardState(
    val strip: Strip,
    val english: Boolean,
    val spaceLabel: String?,
    val typed: String = "",
    /** Whether the current word may be reported. */
    val canReport: Boolean = true,
)
