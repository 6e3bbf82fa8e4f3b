package dev.welterex.knhom.keyboard

import dev.welterex.knhom.Composer
import dev.welterex.knhom.Engine
import dev.welterex.knhom.Key
import dev.welterex.knhom.Update
import dev.welterex.knhom.View

/** How many candidates the prediction strip shows. */
private const val STRIP_WORDS = 3

/**
 * The keyboard buffer and the word under the cursor.
 *
 * It owns the [Composer] and renders what the composer decides to the [TextTarget].
 */
class KeyboardController(private val mainEngine: Engine, private val target: TextTarget) {
    /**
     * Swapped by startField and put back to mainEngine on each call without an engine argument.
     */
    private var engine = mainEngine
    private var composer = Composer()
    private var view = composer.view()
    /**
     * The composing text last sent to the target, kept to skip redundant setComposingText calls.
     */
    private var shown = ""
    private var field = FieldKind.TEXT
    /**
     * Only TEXT fields record this, so a forced English start in a LATIN field does not carry
     * over.
     */
    private var chosenEnglish = false

    /** Called after every refresh. */
    var onChange: (() -> Unit)? = null

    /** Edits made so far: composer updates that undid or committed text. */
    var edits = 0
        private set

    /**
     * What the prediction strip should show right now: English mode, a hint before a composing
     * word exists, the suggestions while one does, a no-match note when nothing matches.
     */
    var strip: Strip = Strip.Hint
        private set

    val english get() = view.english

    /** The composing text shown now. */
    val composing get() = shown

    /** Shown on the space bar; null when the strip holds no suggestions. */
    val spaceLabel: String?
        get() = (strip as? Strip.Suggestions)?.let { view.candidates.getOrNull(it.highlight) }

    fun type(text: String) {
        // A digit while composing first settles the word: the highlighted candidate, or escape.
        if (text.length == 1 && text[0].isDigit() && shown.isNotEmpty()) {
            if (view.candidates.isEmpty()) {
                press(Key.Esc)
            } else {
                // Candidates are picked by their 1-based number, so highlight 0 is sent as "1".
                press(Key.Char((view.highlight + 1u).toString()))
            }
        }
        press(Key.Char(text), text)
    }

    fun space() = press(Key.Space)

    fun enter() = press(Key.Enter)

    fun backspace() = press(Key.Backspace)

    /** Toggles Khmer and English. Does nothing in passwords; text fields remember the choice. */
    fun toggleKhmer() {
        if (field == FieldKind.PASSWORD) return
        press(Key.Toggle)
        if (field == FieldKind.TEXT) chosenEnglish = english
    }

    /**
     * The composer sees ".", but when it passes the key through the Khmer full stop is committed.
     */
    fun fullStop() = press(Key.Char("."), "។")

    /** Picks the candidate at [index]. */
    fun pick(index: Int) {
        if (index in view.candidates.indices) {
            // Index 0 becomes key "1"; out-of-range indexes are ignored rather than sent as a
            // stray digit.
            press(Key.Char((index + 1).toString()))
        }
    }

    /** A report on the candidate at [index], or null when there is none. */
    fun report(index: Int): Report? {
        val candidate = view.candidates.getOrNull(index) ?: return null
        return Report(shown, candidate, data = engine.dataVersion())
    }

    /**
     * A field is about to take over. Non-text fields, and text fields after English was
     * chosen, start in English.
     */
    fun startField(kind: FieldKind, engine: Engine = mainEngine) {
        field = kind
        this.engine = engine
        restart(kind != FieldKind.TEXT || chosenEnglish)
    }

    /** Finishes any composing text and starts a fresh buffer in the current language. */
    fun reset() {
        if (shown.isNotEmpty()) target.finishComposing()
        restart(english)
    }

    /** Drops the buffer without finishing the composing text. */
    fun drop() {
        restart(english)
    }

    private fun restart(english: Boolean) {
        shown = ""
        // A fresh composer starts in Khmer.
        composer = Composer()
        // English is reached by toggling since a new Composer always begins in Khmer.
        if (english) composer.press(engine, Key.Toggle)
        refresh()
    }

    /** One key press: the composer decides, the target renders. */
    private fun press(key: Key, typed: String? = null) {
        val update = composer.press(engine, key)
        // Counts a press once even when it both undoes and commits.
        if (update.undo != null || update.commit.isNotEmpty()) edits++
        update.undo?.let(target::deleteBefore)
        if (update.commit.isNotEmpty()) commit(update.commit)
        // pass means the composer did not consume the key, so its plain effect is sent to the
        // target.
        if (update.pass) {
            when {
                // typed lets a key's composer meaning differ from the text committed, as for the
                // full stop.
                key is Key.Char -> commit(typed ?: key.ch)
                key == Key.Space -> commit(" ")
                key == Key.Enter -> target.pressEnter()
                key == Key.Backspace -> target.backspace()
            }
        }
        view = composer.view()
        if (view.composing != shown) {
            target.setComposingText(view.composing)
            shown = view.composing
        }
        refresh()
    }

    /** Commits straight to the target. */
    private fun commit(text: String) {
        target.commitText(text)
        // After a commit nothing is composing, so the next non-empty view is sent again.
        shown = ""
    }

    private fun refresh() {
        view = composer.view()
        val items = view.candidates
        strip = when {
            view.english -> Strip.English
            view.composing.isEmpty() -> Strip.Hint
            items.isEmpty() -> Strip.NoMatch(view.composing)
            else -> Strip.Suggestions(
                words = items.take(STRIP_WORDS),
                highlight = view.highlight.toInt(),
                more = items.takeIf { it.size > STRIP_WORDS },
            )
        }
        onChange?.invoke()
    }
}
