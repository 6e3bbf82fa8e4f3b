package dev.welterex.knhom.keyboard

import android.app.Activity
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Does the host's part for the keyboard, as Android does: the app from the manifest, the input
 * method service and its input view, and input started on an EditText's connection.
 */
class Host(inputType: Int = InputType.TYPE_CLASS_TEXT, imeOptions: Int = 0) {
    /**
     * The activity is given window focus before the field takes input.
     */
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
    val edit = EditText(activity).also { activity.setContentView(it) }
    /**
     * setupService creates the service and calls its onCreate.
     */
    val ime: KnhomInputMethod = Robolectric.setupService(KnhomInputMethod::class.java)
    /**
     * The cast fails if the input view is of any other type.
     */
    val view = ime.onCreateInputView() as KeyboardView
    val app get() = ime.application as KnhomApp

    init {
        start(inputType, imeOptions)
    }

    /** Input moves to a field of this kind; the previous field's input finishes. */
    fun start(inputType: Int, imeOptions: Int = 0) {
        edit.inputType = inputType
        edit.imeOptions = imeOptions
        // Focus comes before the connection is made.
        edit.requestFocus()
        val info = EditorInfo()
        // This fills info with the field's inputType and imeOptions.
        val connection = edit.onCreateInputConnection(info)
        (ime.onCreateInputMethodInterface() as InputMethod).startInput(connection, info)
        // The same order as Android: input starts, then the view; false means a fresh start, not a
        // restart.
        ime.onStartInputView(info, false)
    }

    fun tap(vararg tags: String) {
        // The clicks run one after another, and the looper is drained only once, after the last.
        tags.forEach { find<View>(it).performClick() }
        idle()
    }

    fun type(letters: String) = tap(*letters.map { "key:$it" }.toTypedArray())

    fun <T : View> find(tag: String): T = view.findViewWithTag(tag)

    fun label(tag: String) = find<TextView>(tag).text.toString()

    val text get() = edit.text.toString()

    /** Waits for the main thread and the app's file thread. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // Waiting on an empty task returns only after everything submitted before it, since the
        // file thread runs tasks in order.
        app.files.submit {}.get()
    }
}
