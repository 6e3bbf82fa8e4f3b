package dev.welterex.knhom.keyboard

/**
 * Decides when the report nudge is offered: only on a strip that is offering suggestions,
 * checked once per instance on the first such strip, and only if it has not been seen
 * before. Showing it marks it as seen.
 */
class ReportHint(
    private val seen: () -> Boolean,
    private val markSeen: () -> Unit,
) {
    private var shown = false

    fun shouldShow(strip: Strip): Boolean {
        // Only the first Suggestions strip is checked; shown is set before seen() runs, so a hint
        // already seen is not checked again later.
        if (strip !is Strip.Suggestions || shown) return false
        shown = true
        // Returns false without marking when seen() is already true.
        if (seen()) return false
        markSeen()
        return true
    }
}
