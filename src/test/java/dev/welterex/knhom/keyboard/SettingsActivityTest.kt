/*
 * Drives the settings screen under Robolectric through its five-row list: open system keyboard
 * settings, export, import and clear learned data. Tests give the engine a learned word by typing
 * through a Composer, then click rows. Document requests are answered with local files through
 * shadow activity results. Each test then checks the latest toast, the engine's exported user data
 * and the learned.json file in the app's files directory.
 */
package dev.welterex.knhom.keyboard

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import dev.welterex.knhom.Composer
import dev.welterex.knhom.Engine
import dev.welterex.knhom.Key
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private val app = activity.application as KnhomApp
    /**
     * The first child of the content view is taken as the row list.
     */
    private val list = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
    private val learnedFile = app.filesDir.resolve("learned.json")
    /**
     * Export of a freshly seeded engine, the baseline that stands for no learned data.
     */
    private val nothing = Engine.seed().exportUser().decodeToString()

    private fun click(row: Int) {
        // A row view is built only to pass to the click listener; the row index serves as both
        // position and id.
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
    }

    /**
     * Presses "s" then Space through a new Composer, which is how every test here gives the engine
     * a learned word.
     */
    private fun learnAWord() = Composer().run {
        press(app.engine, Key.Char("s"))
        press(app.engine, Key.Space)
    }

    private fun exported() = app.engine.exportUser().decodeToString()

    /** Clicks the row, then answers its document request with [file]. */
    private fun pickDocument(row: Int, file: File): Intent {
        click(row)
        // The request the row just started is taken, then answered with RESULT_OK and the file's
        // URI, as if the user had picked that file.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return request.intent
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun rowsSitBelowTheActionBarAndOpenTheSystemsKeyboardSettings() {
        assertEquals(5, list.adapter.count)
        val row = list.adapter.getView(4, null, list)
        assertEquals(activity.getString(R.string.settings_clear), row.findViewById<TextView>(android.R.id.text1)!!.text)
        assertEquals(activity.getString(R.string.settings_clear_summary), row.findViewById<TextView>(android.R.id.text2)!!.text)
        val bar = activity.window.decorView.findViewById<android.view.View>(
            activity.resources.getIdentifier("action_bar", "id", "android"),
        )!!
        // The bar's window y plus its height gives its bottom edge. The list's top includes its
        // padding, so the first row must start at or below the bar.
        val barBottom = IntArray(2).also(bar::getLocationInWindow)[1] + bar.height
        val listTop = IntArray(2).also(list::getLocationInWindow)[1] + list.paddingTop
        assertTrue(bar.isShown && listTop >= barBottom)
        click(0)
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Row 1 is only clicked; the test passes as long as that click does not throw.
        click(1)
    }

    @Test
    fun exportWritesAFileThatImportsIntoAFreshEngine() {
        learnAWord()
        val file = File(activity.cacheDir, "export.json")
        val request = pickDocument(2, file)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertEquals("application/json", request.type)
        assertEquals(activity.getString(R.string.settings_exported), toast())
        val fresh = Engine.seed()
        // Round trip: a freshly seeded engine that imports the exported bytes must export the same
        // data as the engine that wrote them.
        fresh.importUser(file.readBytes())
        assertEquals(exported(), fresh.exportUser().decodeToString())

        // Learned data is cleared first, so the import has to restore it. The last check shows the
        // import also saved it to learned.json.
        app.learned.clear()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pickDocument(3, file).action)
        assertEquals(activity.getString(R.string.settings_imported), toast())
        assertEquals(fresh.exportUser().decodeToString(), exported())
        assertEquals(exported(), learnedFile.readText())
    }

    @Test
    fun aCorruptFileIsRefusedAndAMissingOneFails() {
        learnAWord()
        val before = exported()
        // Truncated JSON must be refused with the bad-import toast and leave the engine's data
        // unchanged. A file that does not exist gives the generic failure toast instead.
        val file = File(activity.cacheDir, "bad.json").apply { writeText("[1, 2") }
        pickDocument(3, file)
        assertEquals(activity.getString(R.string.settings_import_bad), toast())
        assertEquals(before, exported())
        pickDocument(3, File(activity.cacheDir, "missing.json"))
        assertEquals(activity.getString(R.string.settings_failed), toast())
    }

    @Test
    fun aConfirmedClearLeavesNothingLearned() {
        learnAWord()
        // Saving first makes learned.json exist, so the later check that it is gone proves the
        // clear removed it.
        app.learned.save()
        click(4)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.settings_clear_confirm), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the work queued by the confirm button on the main looper before the toast and the
        // data are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.settings_cleared), toast())
        assertEquals(nothing, exported())
        assertFalse(learnedFile.exists())
    }
}
