/*
 * Pads a ListView so its content stays clear of the system bars and an optional title bar. On API
 * 30 and up, an insets listener records the top and bottom bar insets. A layout-change listener
 * then reapplies the padding on every layout using the last recorded insets, so the list follows
 * the title bar as it moves or hides.
 */
package dev.welterex.knhom.keyboard

import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.widget.ListView
import kotlin.math.max

/**
 * Returns how far the lower of the two bars reaches past the list's top. For example, a list at
 * 100 with the status bar ending at 60 and the title bar at 150 gives 50; a list already below
 * both gives 0.
 */
fun topPadding(listTop: Int, statusBarBottom: Int, titleBarBottom: Int): Int =
    max(0, max(statusBarBottom, titleBarBottom) - listTop)

fun keepBelowBars(list: ListView, titleBar: () -> View?) {
    // Lets rows scroll into the padded area instead of being cut off at it.
    list.clipToPadding = false
    var top = 0
    var bottom = 0
    // Below API 30 both insets stay 0, so only the title bar counts.
    if (Build.VERSION.SDK_INT >= 30) {
        list.setOnApplyWindowInsetsListener { _, insets ->
            val bars = insets.getInsets(
                WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout(),
            )
            top = bars.top
            bottom = bars.bottom
            keepBelowBarsUpdate(list, titleBar, top, bottom)
            insets
        }
    }
    list.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        keepBelowBarsUpdate(list, titleBar, top, bottom)
    }
}

private fun keepBelowBarsUpdate(list: ListView, titleBar: () -> View?, top: Int, bottom: Int) {
    val listTop = IntArray(2).also(list::getLocationInWindow)[1]
    val bar = titleBar()
    // A missing title bar, or one that is not shown, counts as ending at 0.
    val titleBottom = if (bar != null && bar.isShown) {
        IntArray(2).also(bar::getLocationInWindow)[1] + bar.height
    } else {
        0
    }
    val padding = topPadding(listTop, top, titleBottom)
    if (padding != list.paddingTop || bottom != list.paddingBottom) {
        list.setPadding(list.paddingLeft, padding, list.paddingRight, bottom)
    }
}
