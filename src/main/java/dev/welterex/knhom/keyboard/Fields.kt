/*
 * Maps the input type and options an editor declares onto the keyboard's field kinds and its
 * no-learning flag. The class bits choose the branch, and the variation bits refine it only within
 * the text and number classes.
 */
package dev.welterex.knhom.keyboard

import android.view.inputmethod.EditorInfo

/** The kind of an input field, from what the app declares of it. */
fun fieldKind(info: EditorInfo): FieldKind {
    val variation = info.inputType and EditorInfo.TYPE_MASK_VARIATION
    // Any class not listed, including no class bits set, falls back to TEXT.
    return when (info.inputType and EditorInfo.TYPE_MASK_CLASS) {
        EditorInfo.TYPE_CLASS_TEXT -> when {
            // All three text password variations give PASSWORD, including the visible one.
            variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD ||
                variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ||
                variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD -> FieldKind.PASSWORD

            variation == EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                variation == EditorInfo.TYPE_TEXT_VARIATION_URI ||
                variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS -> FieldKind.LATIN

            else -> FieldKind.TEXT
        }
        // A number password gives PASSWORD; every other number field gives LATIN, as phone and
        // date fields do.
        EditorInfo.TYPE_CLASS_NUMBER -> when (variation) {
            EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD ->
                FieldKind.PASSWORD

            else -> FieldKind.LATIN
        }
        EditorInfo.TYPE_CLASS_PHONE -> FieldKind.LATIN
        EditorInfo.TYPE_CLASS_DATETIME -> FieldKind.LATIN
        else -> FieldKind.TEXT
    }
}

/** Whether the app itself asks editors not to learn from this field. */
fun isIncognito(info: EditorInfo): Boolean =
    info.imeOptions and EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING != 0
