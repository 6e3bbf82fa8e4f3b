/*
 * Shows a settings list where tapping a row opens the system input-method screen, opens the
 * keyboard picker, starts a document request, or asks before clearing. Export and import go
 * through the storage framework: the row starts a create-document or open-document request tagged
 * with a request code, and onActivityResult then writes or reads the learned data through the
 * returned URI. Every finished action, and every export or import failure, ends in a short toast.
 */
package dev.welterex.knhom.keyboard

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import dev.welterex.knhom.KnhomException
import java.io.IOException

/**
 * MIME type for both document requests; on export the new file is suggested as learned.json.
 */
private const val JSON = "application/json"

/**
 * Request code that onActivityResult matches to write the learned data out.
 */
private const val EXPORT = 1

/**
 * Request code that onActivityResult matches to read a chosen file into the learned data.
 */
private const val IMPORT = 2

/**
 * The settings screen: turn the keyboard on, choose it, and export, import or clear what it has
 * learned. Its list is built in code, one two-line row each.
 */
class SettingsActivity : Activity() {
    /**
     * Fetched on every use, so the application object must be a KnhomApp or the cast throws.
     */
    private val learned get() = (application as KnhomApp).learned

    // Title and summary of each row, in the order of onRow.
    private val rows = listOf(
        R.string.settings_turn_on to R.string.settings_turn_on_summary,
        R.string.settings_choose to R.string.settings_choose_summary,
        R.string.settings_export to R.string.settings_export_summary,
        R.string.settings_import to R.string.settings_import_summary,
        R.string.settings_clear to R.string.settings_clear_summary,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = ListView(this)
        // On its own, ArrayAdapter would put each pair's toString into text1; getView replaces
        // both lines with the row's string resources.
        list.adapter = object : ArrayAdapter<Pair<Int, Int>>(
            this, android.R.layout.simple_list_item_2, android.R.id.text1, rows,
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                super.getView(position, convertView, parent).apply {
                    findViewById<TextView>(android.R.id.text1)!!.setText(rows[position].first)
                    findViewById<TextView>(android.R.id.text2)!!.setText(rows[position].second)
                }
        }
        // The click position is the index into rows, which onRow maps to an action.
        list.setOnItemClickListener { _, _, position, _ -> onRow(position) }
        setContentView(list)
        // The lambda looks up the platform action bar by its resource name.
        keepBelowBars(list) {
            window.decorView.findViewById(resources.getIdentifier("action_bar", "id", "android"))
        }
    }

    private fun onRow(position: Int) {
        when (position) {
            0 -> startActivity(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
            1 -> getSystemService(InputMethodManager::class.java)!!.showInputMethodPicker()
            2 -> startActivityForResult(
                Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(JSON)
                    .putExtra(Intent.EXTRA_TITLE, "learned.json"),
                EXPORT,
            )
            3 -> startActivityForResult(
                Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType(JSON),
                IMPORT,
            )
            // Learned data is cleared only from the positive button; cancel just closes the
            // dialog.
            4 -> AlertDialog.Builder(this)
                .setMessage(R.string.settings_clear_confirm)
                .setPositiveButton(R.string.settings_clear_yes) { _, _ ->
                    learned.clear()
                    show(R.string.settings_cleared)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled picker or a result without a URI returns silently, with no toast.
        if (resultCode != RESULT_OK || uri == null) return
        // A KnhomException from either branch shows the bad-import message, and any IOException,
        // including a null stream, shows the generic failure; an unknown request code returns
        // before any toast.
        val message = try {
            when (requestCode) {
                EXPORT -> {
                    // The "wt" mode truncates an existing file, so a shorter export leaves none of
                    // the old bytes behind.
                    val out = contentResolver.openOutputStream(uri, "wt") ?: throw IOException("no stream")
                    out.use { it.write(learned.export()) }
                    R.string.settings_exported
                }
                IMPORT -> {
                    val input = contentResolver.openInputStream(uri) ?: throw IOException("no stream")
                    // The whole file is read into memory and closed before import sees it.
                    learned.import(input.use { it.readBytes() })
                    R.string.settings_imported
                }
                else -> return
            }
        } catch (_: KnhomException) {
            R.string.settings_import_bad
        } catch (_: IOException) {
            R.string.settings_failed
        }
        show(message)
    }

    private fun show(message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
