/*
 * Holds the keyboard's colour set as six packed colour roles, with fixed light and dark sets and a
 * few standalone colours in the companion. of() picks one of the two sets from the night-mode bits
 * of the context's current configuration, so it is read again whenever that configuration may have
 * changed.
 */
package dev.welterex.knhom.keyboard

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color

/**
 * Each field is an ARGB colour int, as returned by Color.parseColor or Color.argb.
 */
data class Palette(
    val board: Int,
    val key: Int,
    val functionKey: Int,
    val text: Int,
    val subtle: Int,
    val shadow: Int,
) {
    companion object {
        val TANGERINE = Color.parseColor("#FF6B35")

        // A near-black with a violet cast.
        val HINT_BACKGROUND: Int = Color.parseColor("#1E1B2E")

        // A warm off-white.
        val HINT_TEXT: Int = Color.parseColor("#FFF6DA")

        // Translucent grey.
        val DIVIDER: Int = Color.argb(0x40, 0x7F, 0x7F, 0x7F)

        /** Light theme: white keys on a light grey board. */
        val LIGHT = Palette(
            board = Color.parseColor("#E8EAED"),
            key = Color.parseColor("#FFFFFF"),
            functionKey = Color.parseColor("#C8CCD2"),
            text = Color.parseColor("#1B1F24"),
            subtle = Color.parseColor("#5C6670"),
            shadow = Color.argb(0x2E, 0, 0, 0),
        )

        /** Dark theme: keys lifted off a near-black board. */
        val DARK = Palette(
            board = Color.parseColor("#1C1E22"),
            key = Color.parseColor("#3A3D44"),
            functionKey = Color.parseColor("#2B2E33"),
            text = Color.parseColor("#ECEEF1"),
            subtle = Color.parseColor("#9AA3AD"),
            shadow = Color.argb(0x80, 0, 0, 0),
        )

        /**
         * Only UI_MODE_NIGHT_YES gives DARK; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
         * fall back to LIGHT.
         */
        fun of(context: Context): Palette {
            val night = (context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            return if (night) DARK else LIGHT
        }
    }
}
