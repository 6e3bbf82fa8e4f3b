/*
 * Drives the keyboard through a Host under Robolectric: it taps keys by tag, then reads back the
 * editor's text, the strip and key labels, and whether panels are showing. Expected text is built
 * from the app's string resources, so the tests follow the resource values, while the candidates
 * come from the real core. Each test builds its own Host. Tests on reporting and on learned.json
 * also look at started activities and the app's files directory.
 */
package dev.welterex.knhom.keyboard

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.text.InputType
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the keyboard does, with KnhomInputMethod started as Android starts it and the real core. */
@RunWith(RobolectricTestRunner::class)
class KeyboardTest {
    /**
     * A getter, so each use reads the application that Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Formats a resource string with args, as the keyboard does when it builds its labels.
     */
    private fun string(id: Int, vararg args: Any) = app.getString(id, *args)

    @Test
    fun showsTheKeysAndTheStrip() {
        val host = Host()
        assertEquals("q", host.label("key:q"))
        assertEquals(string(R.string.strip_hint), host.label("strip:empty"))
        assertEquals(string(R.string.key_khmer), host.label("key:mode"))
        assertEquals(string(R.string.space), host.label("key:space"))
        assertEquals("។", host.label("key:stop"))
    }

    @Test
    fun composesLatinIntoKhmerCandidatesWithTheMorePanelAndSpaceLabel() {
        val host = Host()
        host.type("s")
        assertEquals("s", host.text)
        // A composing span starting at 0 means the letters are in the editor but still being
        // composed.
        assertEquals(0, BaseInputConnection.getComposingSpanStart(host.edit.text))
        // The strip shows the first three candidates; the rest are reached through strip:more.
        assertEquals(listOf("សួស្តី", "សុខ", "សុខសប្បាយ"), (0..2).map { host.label("strip:$it") })
        assertEquals(string(R.string.space_picks, "សួស្តី"), host.label("key:space"))
        host.tap("strip:more")
        assertEquals(View.VISIBLE, host.find<View>("more").visibility)
        // Each panel entry is its 1-based number, a middle dot, then the word.
        assertEquals("10 · ស្អែក", host.label("more:9"))
        host.tap("more:close")
        assertEquals(View.GONE, host.find<View>("more").visibility)
    }

    @Test
    fun picksByStripSpaceDigitMorePanelAndLongPressMenu() {
        val host = Host()
        host.type("so")
        // Tapping a strip cell replaces the composing letters with that candidate.
        host.tap("strip:1")
        assertEquals("សុខសប្បាយ", host.text)
        host.type("sala")
        host.tap("key:space")
        assertEquals("សុខសប្បាយសាលា", host.text)
        // A digit settles the word with its highlighted candidate, then types itself.
        host.type("tov")
        // Digits sit on the symbol panel, so it is opened before the digit and closed after it.
        host.tap("key:symbols", "key:1", "key:symbols")
        assertEquals("សុខសប្បាយសាលាទៅ1", host.text)
        host.edit.setText("")
        host.type("s")
        host.tap("strip:more")
        // The word is taken from the label, so the check holds whatever the tenth word is.
        val tenth = host.label("more:9").substringAfter(" · ")
        host.tap("more:9")
        assertEquals(tenth, host.text)
        host.edit.setText("")
        host.type("sr")
        // A long press opens a menu for that cell that offers its word.
        host.find<View>("strip:1").performLongClick()
        assertEquals(string(R.string.use_word, "ស្រី"), host.label("menu:use"))
        // The menu is centred over the pressed cell.
        host.view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        host.view.layout(0, 0, 1080, host.view.measuredHeight)
        val cell = host.find<View>("strip:1")
        val menu = host.find<View>("menu")
        // The cell's box is moved into the keyboard view's coordinates, the space that the menu's
        // translationX is in.
        val cellBox = Rect(0, 0, cell.width, cell.height).also { host.view.offsetDescendantRectToMyCoords(cell, it) }
        assertEquals(cellBox.centerX(), (menu.translationX + menu.width / 2).toInt())
        host.tap("menu:use")
        assertEquals("ស្រី", host.text)
    }

    @Test
    fun noMatchStripThenSpaceTypesTheLetters() {
        val host = Host()
        host.type("qq")
        // With no candidates, the empty message names the typed letters and the cells are hidden.
        assertEquals(string(R.string.strip_no_match, "qq"), host.label("strip:empty"))
        assertEquals(View.GONE, host.find<View>("strip:0").visibility)
        assertEquals(string(R.string.space), host.label("key:space"))
        host.tap("key:space")
        // Space commits the letters, then types itself.
        assertEquals("qq ", host.text)
    }

    @Test
    fun backspaceEditsUndoesDeletesAndClearsASelection() {
        val host = Host()
        host.type("sok")
        host.tap("key:delete")
        assertEquals("so", host.text)
        host.type("k")
        host.tap("key:space")
        assertEquals("សុខ", host.text)
        host.tap("key:delete")
        // Backspace right after a pick undoes it and brings the letters back.
        assertEquals("sok", host.text)
        // After another key there is no undo: Backspace deletes one character.
        host.tap("key:space", "key:mode", "key:mode", "key:delete")
        // Deleting after the mode taps removes one character, the final ខ of សុខ.
        assertEquals("សុ", host.text)
        host.edit.setText("hello")
        // With "ell" selected, Backspace deletes the selection instead of one character.
        host.edit.setSelection(1, 4)
        host.tap("key:delete")
        assertEquals("ho", host.text)
    }

    @Test
    fun enterPerformsTheEditorsActionOrSendsEnter() {
        val host = Host(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEND)
        var action = 0
        // Records the action id and reports it handled unless it is IME_NULL.
        host.edit.setOnEditorActionListener { _, id, _ -> action = id; id != EditorInfo.IME_NULL }
        host.tap("key:enter")
        assertEquals(EditorInfo.IME_ACTION_SEND, action)
        // A multi-line field gets a newline from Enter instead of an action.
        host.start(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        host.edit.setText("a")
        host.edit.setSelection(1)
        host.tap("key:enter")
        assertEquals("a\n", host.text)
    }

    @Test
    fun toggleAndFieldKinds() {
        val host = Host()
        host.tap("key:mode")
        assertEquals(string(R.string.key_english), host.label("key:mode"))
        assertEquals(string(R.string.strip_english), host.label("strip:empty"))
        host.type("so")
        assertEquals("so", host.text)
        // A text field remembers the choice; a Latin field starts in English without changing it.
        host.start(InputType.TYPE_CLASS_TEXT)
        assertEquals(string(R.string.key_english), host.label("key:mode"))
        host.tap("key:mode")
        // The tap above set text fields back to Khmer, yet a URI field still opens in English, and
        // the next text field is Khmer again.
        host.start(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
        assertEquals(string(R.string.key_english), host.label("key:mode"))
        host.start(InputType.TYPE_CLASS_TEXT)
        assertEquals(string(R.string.key_khmer), host.label("key:mode"))
        // The mode key still switches languages in a password field.
        host.start(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        host.tap("key:mode")
        assertEquals(string(R.string.key_english), host.label("key:mode"))
    }

    @Test
    fun fullStopIsKhmerInKhmerAndLatinInEnglish() {
        val host = Host()
        host.type("so")
        host.tap("key:stop")
        assertEquals("សុខ។", host.text)
        // After switching to English, the stop key types a Latin full stop.
        host.tap("key:mode", "key:stop")
        assertEquals("សុខ។.", host.text)
    }

    @Test
    fun shiftIsOneShotAndTheSymbolPanelTypesMarks() {
        val host = Host()
        host.tap("key:shift")
        // Shift capitalises the labels for one letter only: "so" types "So", and the labels go
        // back to lower case.
        assertEquals("S", host.label("key:s"))
        host.type("so")
        assertEquals("So", host.text)
        assertEquals("o", host.label("key:o"))
        // The capital still composes: the strip offers the same word as for "so".
        assertEquals("សុខ", host.label("strip:0"))
        host.tap("key:symbols")
        assertEquals(string(R.string.key_letters), host.label("key:symbols"))
        // Another character settles the word, then goes in itself.
        host.tap("key:$")
        assertEquals("សុខ$", host.text)
    }

    @Test
    fun reportsAWrongWordExceptFromIncognitoFields() {
        val host = Host()
        host.type("so")
        // A fresh keyboard shows the report hint while candidates are up.
        assertEquals(View.VISIBLE, host.find<View>("hint").visibility)
        host.find<View>("strip:0").performLongClick()
        // Reporting opens a form link whose query carries the typed letters, the offered word, the
        // platform, the app version and the word list version.
        host.tap("menu:wrong")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val form = intent.data!!
        assertEquals("so", form.getQueryParameter("typed"))
        assertEquals("សុខ", form.getQueryParameter("offered"))
        assertEquals("android", form.getQueryParameter("platform"))
        assertEquals(BuildConfig.VERSION_NAME, form.getQueryParameter("app"))
        assertEquals(host.app.engine.dataVersion(), form.getQueryParameter("data"))
        // When the field asks for no personalised learning, the menu offers no report entry.
        host.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING)
        host.type("so")
        host.find<View>("strip:0").performLongClick()
        assertNull(host.view.findViewWithTag("menu:wrong"))
        // The hint was seen once: a new keyboard does not show it again.
        val again = Host()
        again.type("so")
        assertEquals(View.GONE, again.find<View>("hint").visibility)
    }

    @Test
    fun learnedWordsAreLoadedSavedEveryFiveEditsAndOnFinishButNeverFromIncognito() {
        val file = app.filesDir.resolve("learned.json")
        // A saved pick with count 2 puts that word first for "s" once the file is loaded.
        file.writeText("""{"version":1,"picks":[{"key":"s","word":"ស្អែក","count":2}],"after":[]}""")
        val host = Host()
        host.type("s")
        assertEquals("ស្អែក", host.label("strip:0"))
        host.tap("key:space")
        // The space above was the first edit since loading; with the file gone, edits two to four
        // write nothing and the fifth saves.
        file.delete()
        repeat(3) { host.type("so"); host.tap("key:space") }
        assertFalse(file.exists())
        host.type("so"); host.tap("key:space")
        assertEquals(host.app.engine.exportUser().decodeToString(), file.readText())
        host.type("so"); host.tap("key:space")
        // The sixth edit is not saved yet, so the file lags behind the engine.
        assertFalse(host.app.engine.exportUser().decodeToString() == file.readText())
        // Starting another field finishes the previous input, which saves the pending edit.
        host.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING)
        host.idle()
        assertEquals(host.app.engine.exportUser().decodeToString(), file.readText())
        file.delete()
        // Six picks in the incognito field, then finishing it, leave no file written.
        repeat(6) { host.type("so"); host.tap("key:space") }
        host.start(InputType.TYPE_CLASS_TEXT)
        host.idle()
        assertFalse(file.exists())
    }

    @Test
    fun aMovedCursorFinishesOrDropsTheWord() {
        val host = Host()
        host.type("so")
        // The cursor moves to 0 while the composing region still spans 0 to 2; the word stays as
        // typed and composing ends.
        host.ime.onUpdateSelection(2, 2, 0, 0, 0, 2)
        assertEquals("so", host.text)
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.edit.text))
        assertEquals(string(R.string.strip_hint), host.label("strip:empty"))
        host.type("sa")
        host.edit.setText("x")
        host.edit.setSelection(1)
        // The text was replaced and there is no composing region (-1), so the word is dropped and
        // the next letter starts after "x".
        host.ime.onUpdateSelection(4, 4, 1, 1, -1, -1)
        assertEquals(string(R.string.strip_hint), host.label("strip:empty"))
        host.type("k")
        assertEquals("xk", host.text)
    }

    @Test
    fun lightAndDarkPalettes() {
        val host = Host()
        assertEquals(Palette.LIGHT.board, (host.view.background as ColorDrawable).color)
        // With the night qualifier added, a new input view takes the dark palette.
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(Palette.DARK.board, (host.ime.onCreateInputView().background as ColorDrawable).color)
        assertTrue(Palette.DARK != Palette.LIGHT)
    }
}
