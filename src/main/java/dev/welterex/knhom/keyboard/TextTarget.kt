package dev.welterex.knhom.keyboard

/**
 * The minimal editor surface the composition edits.
 */
interface TextTarget {
    fun commitText(text: String)
    fun setComposingText(text: String)
    fun finishComposing()
    /**
     * Receives the text to remove rather than a count.
     */
    fun deleteBefore(text: String)
    fun backspace()
    fun pressEnter()
}
