/*
 * Turns text-target calls into calls on an input connection that is fetched afresh for each call;
 * when the supplier returns null, the call does nothing. Composing text is shown underlined, and
 * deletion first checks what sits behind the cursor. Enter runs the injected action, which by
 * default sends a key down and then a key up.
 */
package dev.welterex.knhom.keyboard

import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.inputmethod.InputConnection

/** A [TextTarget] over an Android connection; enter is injectable. */
class InputConnectionTarget(
    private val connection: () -> InputConnection?,
    private val enter: (InputConnection) -> Unit = { it.sendKey(KeyEvent.KEYCODE_ENTER) },
) : TextTarget {

    override fun commitText(text: String) {
        connection()?.commitText(text, 1)
    }

    override fun finishComposing() {
        connection()?.finishComposingText()
    }

    /** Shows the composing word underlined. */
    override fun setComposingText(text: String) {
        val composing = SpannableString(text)
        composing.setSpan(UnderlineSpan(), 0, composing.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        connection()?.setComposingText(composing, 1)
    }

    override fun deleteBefore(text: String) {
        val ic = connection() ?: return
        // Deletes only when the text before the cursor matches exactly; for example, two
        // characters behind the cursor are removed together only if they are that same pair.
        if (ic.getTextBeforeCursor(text.length, 0)?.toString() == text) {
            ic.deleteSurroundingText(text.length, 0)
        } else {
            backspace() // not behind the cursor: fall back to a single backspace
        }
    }

    override fun backspace() {
        val ic = connection() ?: return
        // A selection is removed by committing nothing over it; otherwise a delete key event is
        // sent.
        if (!ic.getSelectedText(0).isNullOrEmpty()) {
            ic.commitText("", 1) // selection is replaced by the empty string
        } else {
            ic.sendKey(KeyEvent.KEYCODE_DEL)
        }
    }

    override fun pressEnter() {
        connection()?.let(enter)
    }
}

/**
 * Sends down then up, so the app sees one complete key press.
 */
fun InputConnection.sendKey(code: Int) {
    sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
}
