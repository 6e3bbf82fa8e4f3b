package dev.welterex.knhom.keyboard

/** The kinds of input field we type into. */
enum class FieldKind {
    /** Plain text. */
    TEXT,

    /** Addresses, URLs, numbers, phones and dates. */
    LATIN,

    /** Passwords. */
    PASSWORD,
}
