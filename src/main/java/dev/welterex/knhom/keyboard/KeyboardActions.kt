/*
 * Callbacks the keyboard view fires on taps: typing, editing keys, candidate picks and reports.
 */
package dev.welterex.knhom.keyboard

import android.view.View

interface KeyboardActions {
    fun type(text: String)

    fun space()

    fun backspace()

    fun enter()

    fun keyTapped(view: View)

    fun fullStop()

    fun pick(index: Int)

    fun toggleKhmer()

    fun wrongWord(index: Int)
}
