/*
 * Builds and redraws the keyboard in code: a word strip, four rows of keys, and three overlays
 * stacked in one frame (the more panel, the candidate menu and the wrong-word hint). Callers push
 * a KeyboardState through render, which closes the overlays and redraws the strip and the bottom
 * row. Every tap handler reports keyTapped first and then calls actions. Shift and symbol modes
 * are local state; flipping either one rebuilds all key rows, which replaces the mode, space and
 * stop key views, so renderBottomRow has to run after each rebuild. onLayout positions the menu
 * from the cell index it was opened for.
 */
package dev.welterex.knhom.keyboard

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView

/** Cells in the word strip. */
private const val STRIP_CELLS = 3

/** How long a hint stays, in milliseconds. */
private const val HINT_MILLIS = 2600L

/** The Latin letter rows, qwerty. */
internal val LETTER_ROWS = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")

/** The symbol rows: digits, then marks. */
internal val SYMBOL_ROWS = listOf("1234567890", "@#\$_&-+()/", "*\"':;!?")

/**
 * Programmatic keyboard widget.
 * Builds the suggestion strip AND the key panel; pure UI.
 *
 * Also provides:
 *  - "Wrong word?" hint banner
 *  - "⋯" more panel (shows strip `more` suggestions)
 */
class KeyboardView(context: Context, private val palette: Palette = Palette.of(context)) :
    FrameLayout(context) {

    // Receives user actions; while null, taps change only the view's own shift and symbol state.
    var actions: KeyboardActions? = null

    private val strip = LinearLayout(context)
    // One cell per strip slot; a tap on cell i picks candidate i.
    private val cells = List(STRIP_CELLS) { i -> stripCell(i) }
    // Divider i sits before cell i+1, so two dividers separate the three cells.
    private val dividers = List(2) { divider() }
    // Message cell shown in place of the words whenever the strip holds none.
    private val empty = TextView(context)
    private val more = TextView(context)
    private val rows = LinearLayout(context)
    private val morePanel = LinearLayout(context)
    private val menu = LinearLayout(context)
    private val hint = TextView(context)
    // A single shared runnable, so showReportHint can cancel the pending hide before posting a new
    // one.
    private val hideHint = Runnable { hint.visibility = GONE }

    // Reassigned by bottomRow on each rebuild; null only until buildRows first runs in init.
    private var modeKey: TextView? = null
    private var spaceKey: TextView? = null
    private var stopKey: TextView? = null

    // Last rendered state; it starts with the hint strip, Khmer mode and no space label.
    private var state = KeyboardState(Strip.Hint, false, null)
    private var shifted = false
    private var symbols = false
    // The strip cell the open menu is anchored to, kept within the cell range so onLayout can
    // index cells.
    private var menuIndex = 0

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    init {
        setBackgroundColor(palette.board)
        // Children are added in drawing order: the column of strip and rows first, then the more
        // panel over it, the menu, and the hint on top, since a FrameLayout draws later children
        // above earlier ones.
        addView(
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(3), dp(4), dp(3), dp(12))
                buildStrip()
                addView(strip, LinearLayout.LayoutParams(MATCH, dp(48)).apply { bottomMargin = dp(4) })
                rows.orientation = LinearLayout.VERTICAL
                addView(rows, LinearLayout.LayoutParams(MATCH, WRAP))
            },
            LayoutParams(MATCH, WRAP),
        )
        // more-panel overlay (covers the keyboard when open)
        morePanel.tag = "more"
        morePanel.visibility = GONE
        // Fills both axes so the open panel covers the whole keyboard; being clickable, it
        // swallows taps meant for the keys below.
        addView(morePanel, LayoutParams(MATCH, MATCH))
        menu.tag = "menu"
        menu.visibility = GONE
        // Sized to its content; its position comes from the translation set in onLayout.
        addView(menu, LayoutParams(WRAP, WRAP))
        hint.tag = "hint"
        hint.visibility = GONE
        hint.text = context.getString(R.string.wrong_word_hint)
        hint.setTextColor(Palette.HINT_TEXT)
        hint.textSize = 13f
        hint.setPadding(dp(12), dp(10), dp(12), dp(10))
        hint.background = rounded(Palette.HINT_BACKGROUND, dp(12).toFloat())
        hint.elevation = dp(6).toFloat()
        // The 56dp top margin places the hint just under the strip: 4dp padding plus the 48dp
        // strip plus the 4dp gap.
        addView(hint, LayoutParams(MATCH, WRAP).apply {
            setMargins(dp(10), dp(56), dp(10), 0)
        })
        // Building the rows last also labels the bottom row from the initial state.
        buildRows()
    }

    fun render(state: KeyboardState) {
        this.state = state
        // The more panel and the menu were built from the old strip, so any new state closes them.
        closeOverlays()
        renderStrip()
        renderBottomRow()
    }

    private fun renderBottomRow() {
        val english = state.english
        // Khmer mode shows a larger white label on tangerine; English mode uses the function-key
        // colour at 13sp.
        modeKey?.apply {
            text = context.getString(if (english) R.string.key_english else R.string.key_khmer)
            background = keyBackground(if (english) palette.functionKey else Palette.TANGERINE)
            textSize = if (english) 13f else 18f
            setTextColor(if (english) palette.text else Color.WHITE)
        }
        // With a label, such as the highlighted candidate, the space key shows the space_picks
        // string filled with it; otherwise it shows the plain space string.
        spaceKey?.text = state.spaceLabel?.let { context.getString(R.string.space_picks, it) }
            ?: context.getString(R.string.space)
        stopKey?.text = if (english) "." else "។"
    }

    /** Show the "⋯" panel with overflow suggestions. No-op if none. */
    fun openMore() {
        // Opens only over a suggestions strip that has an overflow list; otherwise it returns with
        // nothing changed.
        val strip = state.strip as? Strip.Suggestions ?: return
        val options = strip.more ?: return
        // The panel is rebuilt from scratch on each open, so it matches the current strip.
        morePanel.removeAllViews()
        morePanel.orientation = LinearLayout.VERTICAL
        morePanel.setBackgroundColor(palette.board)
        morePanel.setPadding(dp(8), dp(8), dp(8), dp(8))
        morePanel.isClickable = true
        morePanel.addView(
            LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(
                    label(context.getString(R.string.more_title, state.typed), 13f, palette.subtle),
                    LinearLayout.LayoutParams(0, WRAP, 1f),
                )
                addView(label("✕", 18f, palette.text).apply {
                    tag = "more:close"
                    contentDescription = context.getString(R.string.desc_close)
                    setPadding(dp(12), dp(6), dp(12), dp(6))
                    setOnClickListener { tapped(it); closeOverlays() }
                })
            },
            LinearLayout.LayoutParams(MATCH, WRAP).apply { bottomMargin = dp(6) },
        )
        morePanel.addView(
            GridLayout(context).apply {
                // Word i goes to row i/2 and column i%2; for example, index 4 lands in row 2,
                // column 0, labelled "5 · word".
                columnCount = 2
                options.forEachIndexed { index, word ->
                    addView(
                        key("${index + 1} · $word", palette.key, 18f).apply {
                            tag = "more:$index"
                            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                            // The index passes straight to pick because the controller fills more
                            // with the full candidate list, which starts at the strip's first
                            // word.
                            setOnClickListener { tapped(it); closeOverlays(); actions?.pick(index) }
                        },
                        GridLayout.LayoutParams(GridLayout.spec(index / 2), GridLayout.spec(index % 2, 1f)).apply {
                            // A width of 0 with column weight 1 splits each row evenly between the
                            // two columns.
                            width = 0
                            height = dp(52)
                            setMargins(dp(3), dp(3), dp(3), dp(3))
                        },
                    )
                }
            },
            LinearLayout.LayoutParams(MATCH, WRAP),
        )
        morePanel.visibility = VISIBLE
    }

    /** Long-press menu for a visible candidate. */
    fun openMenu(index: Int) {
        val strip = state.strip as? Strip.Suggestions ?: return
        // The word is looked up in the full list when there is one, and otherwise in the visible
        // words; a missing index returns without opening.
        val options = strip.more ?: strip.words ?: return
        val word = options.getOrNull(index) ?: return
        menu.removeAllViews()
        menu.background = rounded(palette.key, dp(10).toFloat())
        menu.elevation = dp(6).toFloat()
        menu.setPadding(dp(4), dp(4), dp(4), dp(4))
        menu.addView(menuItem("menu:use", context.getString(R.string.use_word, word)) { actions?.pick(index) })
        // The report item is added only when the state allows reporting.
        if (state.canReport) {
            menu.addView(menuItem("menu:wrong", context.getString(R.string.wrong_word)) {
                actions?.wrongWord(index)
            })
        }
        // Clamped so the cell lookup in onLayout stays in range.
        menuIndex = index.coerceAtMost(cells.lastIndex)
        menu.visibility = VISIBLE
        // Triggers onLayout, which places the menu over its cell.
        requestLayout()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (menu.visibility != VISIBLE) return
        val cell = cells[menuIndex]
        // Centre the menu over the long-pressed cell. strip.left already includes the root column's
        // dp(3) left padding, since a child's left is measured from its parent's edge.
        // Example at density 2 with strip.left 6, cell.left 200, cell.width 200, menu.width 160:
        // 6 + 200 + 100 - 80 = 226.
        val x = strip.left + cell.left + cell.width / 2 - menu.width / 2
        // Keeps a 4dp margin on both sides. If the menu is wider than the view, maxX drops to 4dp
        // and the menu sits at the left margin. At width 1080 and density 2, a 160px menu gets
        // maxX 912, so 226 stays.
        val maxX = (width - menu.width - dp(4)).coerceAtLeast(dp(4))
        menu.translationX = x.coerceIn(dp(4), maxX).toFloat()
        // The top inset equals the column's top padding, so the menu lines up with the strip's top
        // edge.
        menu.translationY = dp(4).toFloat()
    }

    /** Shows the wrong-word hint briefly. */
    fun showReportHint() {
        hint.visibility = VISIBLE
        // Repeated calls restart the timer, so the hint stays HINT_MILLIS after the last call.
        hint.removeCallbacks(hideHint)
        hint.postDelayed(hideHint, HINT_MILLIS)
    }

    /** Switch to the symbol panel. */
    fun showSymbols() {
        symbols = true
        buildRows()
    }

    // The hint is not closed here; it hides only on its own timer.
    private fun closeOverlays() {
        morePanel.visibility = GONE
        menu.visibility = GONE
    }

    private fun tapped(view: View) {
        actions?.keyTapped(view)
    }

    private fun buildStrip() {
        strip.orientation = LinearLayout.HORIZONTAL
        strip.gravity = Gravity.CENTER_VERTICAL
        // Strip order is cell, divider, cell, divider, cell, then the empty message and the 44dp
        // more button; cells and the empty message swap visibility, so only one of them takes
        // width.
        cells.forEachIndexed { index, cell ->
            if (index > 0) strip.addView(dividers[index - 1], LinearLayout.LayoutParams(dp(1), dp(26)))
            strip.addView(cell, LinearLayout.LayoutParams(0, MATCH, 1f))
        }
        empty.tag = "strip:empty"
        empty.gravity = Gravity.CENTER
        empty.setTextColor(palette.subtle)
        empty.textSize = 13f
        empty.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        empty.isSingleLine = true
        empty.ellipsize = TextUtils.TruncateAt.END
        strip.addView(empty, LinearLayout.LayoutParams(0, MATCH, 1f))
        more.tag = "strip:more"
        more.text = "⋯"
        more.gravity = Gravity.CENTER
        more.setTextColor(palette.subtle)
        more.textSize = 20f
        more.contentDescription = context.getString(R.string.desc_more)
        more.setOnClickListener { tapped(it); openMore() }
        strip.addView(more, LinearLayout.LayoutParams(dp(44), MATCH))
        // Renders once, so the hint message shows before any render call.
        renderStrip()
    }

    private fun stripCell(index: Int): TextView = TextView(context).apply {
        tag = "strip:$index"
        gravity = Gravity.CENTER
        setTextColor(palette.text)
        textSize = 19f
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
        setPadding(dp(4), 0, dp(4), 0)
        // A tap picks candidate index; a long press opens its menu and returns true, which
        // consumes the press so no click follows.
        setOnClickListener { tapped(it); closeOverlays(); actions?.pick(index) }
        setOnLongClickListener { tapped(it); openMenu(index); true }
    }

    private fun divider() = View(context).apply { setBackgroundColor(Palette.DIVIDER) }

    private fun renderStrip() {
        val current = state.strip
        val suggestions = current as? Strip.Suggestions
        val visible = suggestions?.words.orEmpty()
        cells.forEachIndexed { index, cell ->
            val word = visible.getOrNull(index)
            // All cells hide together when there are no words, letting the empty message take the
            // strip; with fewer than three words, the spare cells stay visible but blank and
            // disabled, keeping their width.
            cell.visibility = if (visible.isEmpty()) GONE else VISIBLE
            cell.text = word ?: ""
            cell.isEnabled = word != null
            // The underline appears only on a cell that has a word; for example, highlight 2 with
            // two words underlines nothing.
            val highlighted = suggestions?.highlight == index && word != null
            cell.background = if (highlighted) underline() else null
        }
        dividers.forEachIndexed { index, divider ->
            // show a divider only when the cell after it has a word
            divider.visibility = when {
                // With two words, divider 0 shows (2 > 1) and divider 1 turns invisible but keeps
                // its space; with no words, both are gone.
                visible.size > index + 1 -> VISIBLE
                visible.isEmpty() -> GONE
                else -> INVISIBLE
            }
        }
        empty.visibility = if (visible.isEmpty()) VISIBLE else GONE
        // The message text follows the strip kind; suggestions clear it because the cells carry
        // the words instead.
        empty.text = when (current) {
            Strip.Hint -> context.getString(R.string.strip_hint)
            Strip.English -> context.getString(R.string.strip_english)
            is Strip.NoMatch -> context.getString(R.string.strip_no_match, current.typed)
            is Strip.Suggestions -> ""
        }
        // The more button appears only when there is an overflow list to open.
        more.visibility = if (suggestions?.more == null) GONE else VISIBLE
    }

    private fun underline(): Drawable {
        // A single tangerine layer pinned to the bottom, 3dp tall and full width, draws the
        // underline.
        val line = GradientDrawable().apply { setColor(Palette.TANGERINE) }
        return LayerDrawable(arrayOf(line)).apply {
            setLayerGravity(0, Gravity.BOTTOM or Gravity.FILL_HORIZONTAL)
            setLayerHeight(0, dp(3))
        }
    }

    // Discards every key view and its listener, then rebuilds all four rows from the current shift
    // and symbol state.
    private fun buildRows() {
        rows.removeAllViews()
        val layout = if (symbols) SYMBOL_ROWS else LETTER_ROWS
        // Row 1
        rows.addView(row { layout[0].forEach { charKey(it) } })
        // Row 2: center (0.5 spacers on each side in letter mode)
        rows.addView(row {
            // In letter mode, half-key spacers on both sides centre the nine-key row under the
            // ten-key row; the symbol row already has ten keys.
            if (!symbols) spacer(0.5f)
            layout[1].forEach { charKey(it) }
            if (!symbols) spacer(0.5f)
        })
        // Row 3: shift (or comma) / keys / backspace
        rows.addView(row {
            if (symbols) {
                // In symbol mode a comma key takes shift's place and weight.
                add(functionKey(",", "key:,") { actions?.type(",") }, 1.5f)
            } else {
                add(functionKey("⇧", "key:shift") {
                    // Shift is one-shot: it rebuilds the rows with uppercase labels, and the next
                    // letter tap turns it off again.
                    shifted = !shifted
                    buildRows()
                }.apply {
                    contentDescription = context.getString(R.string.desc_shift)
                    textSize = 22f
                    // While shifted, the shift key takes the letter-key colour to show that it is
                    // on.
                    if (shifted) background = keyBackground(palette.key)
                }, 1.5f)
            }
            layout[2].forEach { charKey(it) }
            add(functionKey("⌫", "key:delete") { actions?.backspace() }.apply {
                contentDescription = context.getString(R.string.desc_delete)
                textSize = 20f
            }, 1.5f)
        })
        // Row 4: bottom row
        rows.addView(bottomRow(), LinearLayout.LayoutParams(MATCH, dp(48)))
        // Needed because bottomRow has just made fresh mode, space and stop keys with empty text.
        renderBottomRow()
    }

    private fun bottomRow(): LinearLayout = row {
        // Row weights are 1.5, 1, 4.5, 1 and 1.5, so the space key gets 4.5 of 9.5 shares of the
        // width.
        add(functionKey(
            context.getString(if (symbols) R.string.key_letters else R.string.key_symbols),
            "key:symbols",
        ) {
            symbols = !symbols
            // Switching panels drops shift, so letters come back lowercase.
            shifted = false
            buildRows()
        }, 1.5f)
        modeKey = key("", palette.key, 18f).apply {
            tag = "key:mode"
            contentDescription = context.getString(R.string.desc_mode)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            setOnClickListener { tapped(it); actions?.toggleKhmer() }
        }
        add(modeKey!!, 1f)
        spaceKey = key("", palette.key, 13f).apply {
            tag = "key:space"
            setTextColor(palette.subtle)
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            setPadding(dp(6), 0, dp(6), 0)
            setOnClickListener { tapped(it); actions?.space() }
        }
        add(spaceKey!!, 4.5f)
        stopKey = functionKey("", "key:stop") {
            // In English this types a plain full stop; in Khmer fullStop makes the controller
            // press "." with "។" as the text committed if the key passes through.
            if (state.english) actions?.type(".") else actions?.fullStop()
        }.apply { textSize = 18f }
        add(stopKey!!)
        add(functionKey("↵", "key:enter") { actions?.enter() }.apply {
            contentDescription = context.getString(R.string.desc_enter)
            textSize = 24f
        }, 1.5f)
    }

    // Every row is 48dp tall with a 10dp gap below; buildRows replaces the bottom row's params
    // with a 48dp height and no gap.
    private fun row(build: RowBuilder.() -> Unit): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        build(RowBuilder(this))
        layoutParams = LinearLayout.LayoutParams(MATCH, dp(48)).apply { bottomMargin = dp(10) }
    }

    private inner class RowBuilder(val row: LinearLayout) {
        /**
         * Width 0 lets the weight alone set each key's width, with 3dp margins on each side.
         */
        fun add(view: View, weight: Float = 1f) = row.addView(
            view,
            LinearLayout.LayoutParams(0, MATCH, weight).apply { setMargins(dp(3), 0, dp(3), 0) },
        )
        fun spacer(weight: Float) = row.addView(View(context), LinearLayout.LayoutParams(0, MATCH, weight))
        fun charKey(ch: Char) {
            // The label is also the typed text, so a shifted q types "Q"; the tag keeps the
            // lowercase character.
            val label = if (shifted) ch.uppercaseChar().toString() else ch.toString()
            add(key(label, palette.key, 22f).apply {
                tag = "key:$ch"
                setOnClickListener {
                    tapped(it)
                    actions?.type(label)
                    if (shifted) { shifted = false; buildRows() }
                }
            })
        }
    }

    private fun functionKey(text: String, tag: String, onTap: () -> Unit): TextView =
        key(text, palette.functionKey, 14f).apply {
            this.tag = tag
            setOnClickListener { tapped(it); onTap() }
        }

    private fun key(text: String, color: Int, size: Float): TextView = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(palette.text)
        textSize = size
        background = keyBackground(color)
        isClickable = true
    }

    private fun keyBackground(color: Int): Drawable {
        val radius = dp(6).toFloat()
        val shadow = rounded(palette.shadow, radius)
        val face = rounded(color, radius)
        // A 1dp bottom inset on the face layer leaves a 1dp strip of shadow showing below each
        // key.
        return LayerDrawable(arrayOf(shadow, face)).apply { setLayerInset(1, 0, 0, 0, dp(1)) }
    }

    private fun menuItem(tag: String, text: String, onTap: () -> Unit): TextView =
        label(text, 13f, palette.text).apply {
            this.tag = tag
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            setPadding(dp(12), dp(8), dp(12), dp(8))
            isClickable = true
            // Closes the overlays before running the item's action.
            setOnClickListener { tapped(it); closeOverlays(); onTap() }
        }

    private fun label(text: String, size: Float, color: Int): TextView = TextView(context).apply {
        this.text = text
        setTextColor(color)
        textSize = size
    }

    private fun rounded(color: Int, radius: Float): GradientDrawable =
        GradientDrawable().apply { setColor(color); cornerRadius = radius }

    // Converts dp to pixels by truncating; for example, 3dp at density 2.75 gives 8px.
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
