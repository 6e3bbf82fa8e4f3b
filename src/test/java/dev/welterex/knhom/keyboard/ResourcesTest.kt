/*
 * Checks the app's resources and manifest under Robolectric. Every string resource must resolve to
 * non-empty text and take a format argument exactly when it contains %s. Every generated R id,
 * apart from colours, must map back to its own type and entry name. The manifest must register the
 * application class, one input method service with its settings activity and subtype label, and
 * one launcher activity.
 */
package dev.welterex.knhom.keyboard

import android.content.Intent
import android.content.pm.PackageManager
import android.view.inputmethod.InputMethodInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun everyStringResolvesAndFormattedOnesTakeTheirArgument() {
        for (field in R.string::class.java.fields) {
            val id = field.getInt(null)
            assertFalse(field.name, app.getString(id).isEmpty())
            // Formatting with "X" shows the X only if the string has a placeholder, so both sides
            // must agree: a string with %s must show the argument and one without must not.
            assertEquals(field.name, app.getString(id, "X").contains("X"), app.getString(id).contains("%s"))
        }
    }

    @Test
    fun everyIdOfRNamesItsResourceButTheColourWhichAaptNumbers() {
        for (type in R::class.java.classes.filter { it.simpleName != "color" }) {
            for (field in type.fields) {
                val id = field.getInt(null)
                assertEquals(type.simpleName, app.resources.getResourceTypeName(id))
                // Resource names may contain dots, which become underscores in R field names, so
                // the entry name is mapped the same way before comparing.
                assertEquals(field.name, app.resources.getResourceEntryName(id).replace('.', '_'))
            }
        }
    }

    @Test
    fun theManifestDeclaresTheAppTheInputMethodAndTheLauncher() {
        assertEquals(KnhomApp::class.java, app.javaClass)
        val services = app.packageManager.queryIntentServices(
            Intent("android.view.InputMethod").setPackage(app.packageName), PackageManager.GET_META_DATA,
        )
        // single() fails unless the package holds exactly one input method service.
        // InputMethodInfo reads the service's meta-data, which is why the query asks for
        // GET_META_DATA.
        val method = InputMethodInfo(app, services.single())
        assertEquals(KnhomInputMethod::class.java.name, method.serviceName)
        assertEquals(SettingsActivity::class.java.name, method.settingsActivity)
        assertEquals(app.getString(R.string.subtype_label), method.getSubtypeAt(0).getDisplayName(app, app.packageName, app.applicationInfo).toString())
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0,
        )
        assertEquals(SettingsActivity::class.java.name, launcher.single().activityInfo.name)
    }
}
