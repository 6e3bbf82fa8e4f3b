package dev.welterex.knhom.keyboard

import android.content.ActivityNotFoundException
import android.content.SharedPreferences
import android.inputmethodservice.InputMethodService
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import dev.welterex.knhom.Engine

private const val PREFS = "keyboard"
private const val HINT_SEEN = "report_hint_seen"
private const val EDITS_PER_SAVE = 5

class KnhomInputMethod : InputMethodService(), KeyboardActions {

    private val app get() = application as KnhomApp
    private lateinit var keyboard: KeyboardController
    private var view: KeyboardView? = null
    private var saved = 0
    private var incognito = false
    private val canReport get() =
        // Nothing typed in an incognito field is offered for reporting.
        !incognito

    private val prefs: SharedPreferences by lazy { getSharedPreferences(PREFS, MODE_PRIVATE) }

    // Shown once; the "seen" flag is kept in the preferences.
    private val reportHint by lazy { ReportHint(
        { prefs.getBoolean(HINT_SEEN, false) },
        { prefs.edit().putBoolean(HINT_SEEN, true).apply() }
    )}

    override fun onCreate() {
        super.onCreate()
        keyboard = KeyboardController(
            app.engine,
            InputConnectionTarget({ currentInputConnection }, ::enter)
        )
        keyboard.onChange = { changed() }
        // Initialise the learned words and the preferences up front.
        app.learned
        prefs
    }

    override fun onCreateInputView(): View = KeyboardView(this).also {
        it.actions = this
        view = it
        redraw()
    }

    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        // A restart keeps the current incognito setting and engine; only a new field chooses them
        // again.
        if (restarting) {
            // Same field: only the word in progress is reset.
            keyboard.reset()
            return
        }
        // A null EditorInfo is treated as an empty one, giving the default field kind and no
        // incognito.
        val field = info ?: EditorInfo()
        incognito = isIncognito(field)
        keyboard.startField(
            fieldKind(field),
            if (incognito) privateEngine() else app.engine
        )
    }

    override fun onFinishInput() {
        keyboard.reset()
        save()
        super.onFinishInput()
    }

    override fun onDestroy() {
        save()
        super.onDestroy()
    }

    // Drop the word in progress when the text before the cursor no longer matches it, and
    // reset when the cursor leaves the end of the composing region.
    override fun onUpdateSelection(
        oldSelStart: Int, oldSelEnd: Int, newSelStart: Int, newSelEnd: Int,
        candidatesStart: Int, candidatesEnd: Int,
    ) {
        super.onUpdateSelection(
            oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd,
        )
        val word = keyboard.composing
        if (word.isEmpty()) return
        // A negative candidatesStart means the editor reports no composing region, so the text
        // before the cursor is compared with the word instead.
        if (candidatesStart < 0) {
            val before = currentInputConnection?.getTextBeforeCursor(word.length, 0)?.toString()
            if (before != null && before != word) keyboard.drop()
        } else if (newSelStart != candidatesEnd || newSelEnd != candidatesEnd) {
            keyboard.reset()
        }
    }

    private fun redraw() = view?.render(
        KeyboardState(keyboard.strip, keyboard.english, keyboard.spaceLabel, keyboard.composing, canReport)
    )

    // A separate engine for incognito fields, seeded with what has been learned so far.
    private fun privateEngine(): Engine =
        Engine.seed().also { it.importUser(app.learned.export()) }

    internal fun changed() {
        redraw()
        // The hint is shown only where reporting is allowed, and only when the report hint accepts
        // the current strip.
        view?.takeIf { canReport }?.takeIf { reportHint.shouldShow(keyboard.strip) }?.showReportHint()
        // Save every few edits.
        if (keyboard.edits - saved >= EDITS_PER_SAVE) save()
    }

    private fun save() {
        // Incognito fields are never written to disk.
        if (incognito) { saved = keyboard.edits; return }
        // No edits since the last save means nothing to write.
        if (keyboard.edits == saved) return
        saved = keyboard.edits
        // The bytes are exported on this thread; only the file write is handed off.
        val bytes = app.learned.export()
        app.files.execute { app.learned.write(bytes) }
    }

    // Performs the editor's action (go, send, done, next) if it has one, otherwise sends Enter.
    internal fun enter(ic: InputConnection) {
        // Without editor info the options are 0, which gives an unspecified action and so a plain
        // Enter.
        val options = currentInputEditorInfo?.imeOptions ?: 0
        val action = options and EditorInfo.IME_MASK_ACTION
        // The no-enter-action flag forces a plain Enter even when the editor names an action.
        if ((options and EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 ||
            action == EditorInfo.IME_ACTION_NONE || action == EditorInfo.IME_ACTION_UNSPECIFIED) {
            ic.sendKey(KeyEvent.KEYCODE_ENTER)
        } else {
            ic.performEditorAction(action)
        }
    }

    // --- KeyboardActions ---

    override fun type(text: String) = keyboard.type(text)
    override fun space() = keyboard.space()
    override fun enter() = keyboard.enter()
    override fun backspace() = keyboard.backspace()
    override fun toggleKhmer() = keyboard.toggleKhmer()
    override fun fullStop() = keyboard.fullStop()

    override fun keyTapped(view: View) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        view.playSoundEffect(SoundEffectConstants.CLICK)
    }
    override fun pick(index: Int) = keyboard.pick(index)

    override fun wrongWord(index: Int) {
        if (!canReport) return
        val report = keyboard.report(index) ?: return
        try {
            // The app's version is set on a copy just before the report is sent.
            startActivity(reportIntent(report.copy(app = BuildConfig.VERSION_NAME)))
            // The keyboard is hidden only after the report activity has started.
            requestHideSelf(0)
        } catch (_: ActivityNotFoundException) {
            // Nothing can handle the report; ignore the tap.
        } catch (_: SecurityException) {
        }
    }
}
