package dev.welterex.knhom.keyboard

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The keyboard in its host. An input method has no main(): Android starts it, and here
 * Robolectric is Android. This presses the keyboard's own keys for the text given on the command
 * line (letters, space, digits, "." and "<" for backspace), prints the editor's text and the strip
 * after each key, and saves target/keyboard.png and target/settings.png.
 *
 * Not a test: `mvn test` does not run it; the README's command does, through main().
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class KnhomExample {
    // JUnit's runner is the way into Robolectric's Android; this is its one run.
    @Test
    fun run() {
        val host = Host()
        // The keys come from a system property that main() sets; run any other way, the property
        // is unset and nothing is typed.
        for (key in System.getProperty("knhom.keys").orEmpty()) {
            when {
                key == ' ' -> host.tap("key:space")
                key == '.' -> host.tap("key:stop")
                key == '<' -> host.tap("key:delete")
                // A digit opens the symbol panel, taps the digit and closes the panel again, so
                // the next letter finds the letter keys.
                key.isDigit() -> host.tap("key:symbols", "key:$key", "key:symbols")
                // Shift is one-shot, so it is tapped again before each capital.
                key.isUpperCase() -> host.tap("key:shift", "key:${key.lowercaseChar()}")
                else -> host.tap("key:$key")
            }
            println("'$key'  text: ${host.text}  strip: ${strip(host)}")
        }
        // The keyboard shows in a window of its own, where time passes and the report hint hides.
        val window = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        // WRAP_CONTENT lets the keyboard's own measured height decide the picture's height.
        window.setContentView(host.view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // This advances the main looper's clock by three seconds without waiting that long in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        save(host.view, "keyboard.png")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().visible().get()
        save(settings.window.decorView, "settings.png")
    }

    private fun strip(host: Host): String {
        // The hint or no-match message takes the place of the words.
        if (host.find<View>("strip:empty").visibility == View.VISIBLE) return host.label("strip:empty")
        // Only the first three cells are shown; empty cells are dropped.
        val words = (0..2).map { host.label("strip:$it") }.filter { it.isNotEmpty() }
        val more = if (host.find<View>("strip:more").visibility == View.VISIBLE) "  ⋯" else ""
        return words.joinToString(" | ") + more
    }

    private fun save(view: View, name: String) {
        // createBitmap throws on a zero width or height, so the view must already be laid out in a
        // window.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The target directory must exist; opening the stream does not create it.
        val file = File("target", name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.path}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // A property, not a field: Robolectric loads this class again in its own class loader.
            System.setProperty("knhom.keys", args.joinToString(" "))
            val result = JUnitCore.runClasses(KnhomExample::class.java)
            result.failures.forEach { println(it.trace) }
            // Exit code 1 when any failure was printed, 0 otherwise.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
