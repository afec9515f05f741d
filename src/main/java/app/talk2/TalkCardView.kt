/*
 * Shows one entry from a list of item maps as a bottom-sheet card. The header holds play, copy and
 * mark buttons, the body holds selectable text, and the footer holds report and share plus a
 * centered bar of up to three action buttons. The init block builds the whole view tree once.
 * After that, bindItem stores the list, position and keyword extras, measures the text, calls
 * refresh and shows the sheet. Each entry is read by key: "item" holds a TalkItem, "index" holds a
 * line index into its lines(), and "test" holds a JSONObject whose "content1" is the displayed
 * text. Because arr is lateinit, bindItem must run before refresh, toggleMark, openModal or
 * getWordSourceId.
 */
package app.talk2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import app.dictation.DictationFragment2
import app.dictation.ItemHolder
import app.dictation.ListBinder
import app.dictation.ModalDialog
import app.dictation.TalkItemBinder
import app.dictation.TalkItemSource
import app.talk.AppContext
import app.talk.DictationType
import app.talk.LayoutIds
import app.talk.StringRes
import app.talk.TalkItem
import app.talk.ViewIds
import app.talk.WordLookupHandler
import app.ui.ConstraintHelper
import app.ui.ContainerView
import app.ui.DrawableTint
import app.ui.HostActivity
import app.ui.ModalType
import app.ui.TapUpListener
import app.ui.isHanOrKanaOnly
import app.ui.measureWrappedText
import app.ui.noOp
import app.ui.showToast
import com.dalvizo.MyButton
import com.dalvizo.MyImageButton
import com.dalvizo.base.MyTextView
import com.dalvizo.dictbase.DictationTextView
import org.json.JSONObject

/**
 * With a null listener, none of the three footer action buttons is added, and change and lookup
 * notifications are skipped.
 */
abstract class TalkCardView(act: HostActivity, parent: ViewGroup, private val listener: TalkCardListener?) : WordButtonsFragment(act, parent, ContainerView(act, ConstraintLayout(act))) {

    /**
     * Each footer button is gated at construction: isCopyEnabled gates charButton, isPlayEnabled
     * gates wordButton, and isMarkEnabled gates saveButton, whatever their names suggest.
     */
    interface TalkCardListener {
        fun onItemChanged(card: TalkCardView)
        fun isMarkEnabled(card: TalkCardView): Boolean
        fun getLookupHandler(card: TalkCardView): WordLookupHandler?
        fun isPlayEnabled(card: TalkCardView): Boolean = onItemVisible(card)
        fun onItemVisible(card: TalkCardView): Boolean
        fun onLayoutChanged() {}
        fun isCopyEnabled(card: TalkCardView): Boolean
    }

    private val rootLayout: ConstraintLayout
    private val headerLayout: ConstraintLayout
    private val bodyLayout: ConstraintLayout
    private val textBox: ConstraintLayout
    private val topDivider: View
    private val bottomDivider: View
    private val titleView: MyTextView
    private val shareButton: MyImageButton
    private val markButton: MyImageButton
    private val playButton: MyImageButton
    private val copyButton: MyImageButton
    private val reportButton: MyImageButton
    private val textContainer: ConstraintLayout
    private val textView: DictationTextView
    private val hintView: MyTextView
    private val footerLayout: ConstraintLayout
    private val buttonBar: ConstraintLayout
    /**
     * Entry maps shared with the dialogs opened from this card. This field is set only in
     * bindItem, and reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var arr: ArrayList<ArrayMap<String, Any>>
    /**
     * Position in arr of the shown entry. The private setter leaves bindItem as the only writer in
     * this class.
     */
    protected var index = 0
        private set
    private lateinit var charButton: MyButton
    private lateinit var wordButton: MyButton
    private lateinit var saveButton: MyButton
    /**
     * Keywords highlighted in refresh and handed to the item sources in openModal and
     * openSaveDialog. When null, no highlighting is applied.
     */
    private var extras: ArrayList<String>? = null
    /**
     * Chooses which of the scroll view and textContainer is visible in refresh, and which sizing
     * branch onLayout takes.
     */
    private var expanded: Boolean = false

    /**
     * Set in bindItem to twice the wrapped text height plus 30dp.
     */
    private var textHeight = 0

    /**
     * ConstraintLayout constraints refer to view ids, so each child gets a generated id before it
     * is added and constrained.
     */
    init {
        rootLayout  = ConstraintLayout(act)
        headerLayout = ConstraintLayout(act)
        bodyLayout = ConstraintLayout(act)
        textBox = ConstraintLayout(act)
        topDivider = View(act)
        bottomDivider = View(act)
        titleView = MyTextView(act)
        shareButton = MyImageButton(act)
        markButton = MyImageButton(act)
        playButton = MyImageButton(act)
        copyButton = MyImageButton(act)
        reportButton = MyImageButton(act)
        textContainer = ConstraintLayout(act)
        textView = DictationTextView(act)
        hintView = MyTextView(act)
        footerLayout = ConstraintLayout(act)
        buttonBar = ConstraintLayout(act)

        val v = AppContext.instance
        val vg = (getContainerView() as ContainerView).getVg() as ConstraintLayout
        // Half-transparent black scrim (alpha 128 of 255) behind the sheet.
        getRootView().background = ColorDrawable(Color.argb(128, 0, 0, 0))
        // Provisional 180x60dp content size, which onLayout replaces on the next layout pass.
        setContentSize(app.ui.dpToPx(180), app.ui.dpToPx(60))

        val vd = v.drawables().sheetBackground()
        DrawableTint.tint(vd, v.colors().background())
        vg.background = vd
        setSheetColor(v.colors().background())

        rootLayout.id = View.generateViewId()
        vg.addView(rootLayout)
        ConstraintHelper.fill(rootLayout, vg, 0,0,0,0)

        headerLayout.id = View.generateViewId()
        rootLayout.addView(headerLayout)
        ConstraintHelper.alignTop(headerLayout, rootLayout, 0,0,0, app.ui.dpToPx(50))
        playButton.id = View.generateViewId()
        playButton.setImageDrawable(v.drawables().playIcon())
        playButton.setColorFilter(v.colors().icon())
        headerLayout.addView(playButton)
        ConstraintHelper.alignLeft(playButton, headerLayout, app.ui.dpToPx(10), 0, app.ui.dpToPx(30), app.ui.dpToPx(30))
        titleView.id = View.generateViewId()
        titleView.typeface = v.fonts().regular()
        titleView.textSize = v.textSizes().title().value()
        titleView.gravity = Gravity.CENTER
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.setSingleLine()
        headerLayout.addView(titleView)
        // The 50dp left and 100dp right insets keep the title clear of the play button on the left
        // and the copy and mark buttons on the right.
        ConstraintHelper.fill(titleView, headerLayout, app.ui.dpToPx(50), 0, app.ui.dpToPx(100), 0)
        copyButton.id = View.generateViewId()
        copyButton.setImageDrawable(v.drawables().copyIcon())
        copyButton.setColorFilter(v.colors().icon())
        headerLayout.addView(copyButton)
        ConstraintHelper.alignRight(copyButton, headerLayout, app.ui.dpToPx(60), 0, app.ui.dpToPx(30), app.ui.dpToPx(30))
        markButton.id = View.generateViewId()
        markButton.setImageDrawable(v.drawables().markIcon())
        markButton.setColorFilter(v.colors().icon())
        headerLayout.addView(markButton)
        ConstraintHelper.alignRight(markButton, headerLayout, app.ui.dpToPx(10), 0, app.ui.dpToPx(30), app.ui.dpToPx(30))
        topDivider.id = View.generateViewId()
        rootLayout.addView(topDivider)
        ConstraintHelper.alignTop(topDivider, rootLayout, 0, 0, app.ui.dpToPx(50), app.ui.dpToPx(1))
        bodyLayout.id = View.generateViewId()
        rootLayout.addView(bodyLayout)
        // The 60dp top and 55dp bottom insets keep the body clear of the 50dp header, the 50dp
        // footer and their 1dp dividers.
        ConstraintHelper.fill(bodyLayout, rootLayout, app.ui.dpToPx(5), app.ui.dpToPx(60), app.ui.dpToPx(5), app.ui.dpToPx(55))
        textBox.id = View.generateViewId()
        val vb = v.drawables().textBackground()
        DrawableTint.tint(vb, v.colors().background())
        textBox.background = vb
        bodyLayout.addView(textBox)
        ConstraintHelper.fill(textBox, bodyLayout, app.ui.dpToPx(10), 0, app.ui.dpToPx(10), 0)
        // The scroll view and textContainer both fill textBox. refresh makes one INVISIBLE rather
        // than GONE, so both keep their layout space.
        textBox.addView(getScrollView())
        ConstraintHelper.fill(getScrollView(), textBox, 0,0,0,0)
        textContainer.id = View.generateViewId()
        textBox.addView(textContainer)
        ConstraintHelper.fill(textContainer, textBox, 0, 0, 0, 0)
        textView.id = View.generateViewId()
        textView.setTextIsSelectable(true)
        textView.setTextColor(Color.BLACK)
        textContainer.addView(textView)
        // The 25dp bottom inset leaves room for the 25dp hint strip aligned to the container
        // bottom below.
        ConstraintHelper.fill(textView, textContainer, app.ui.dpToPx(5), app.ui.dpToPx(5), app.ui.dpToPx(5), app.ui.dpToPx(25))

        hintView.id = View.generateViewId()
        hintView.setTextColor(Color.parseColor("#aaaaaa"))
        hintView.typeface = v.fonts().regular()
        v.system().isTablet()
        hintView.textSize = v.textSizes().small().value()
        hintView.gravity = Gravity.CENTER
        hintView.text = "* Tap text to open Vocabulary"
        textContainer.addView(hintView)
        ConstraintHelper.alignBottom(hintView, textContainer,0,0,0, app.ui.dpToPx(25))
        bottomDivider.id = View.generateViewId()
        rootLayout.addView(bottomDivider)
        ConstraintHelper.alignBottom(bottomDivider, rootLayout, 0, 0, app.ui.dpToPx(50), app.ui.dpToPx(1))
        footerLayout.id = View.generateViewId()
        rootLayout.addView(footerLayout)
        ConstraintHelper.alignBottom(footerLayout, rootLayout,0,0,0, app.ui.dpToPx(50))
        reportButton.id = View.generateViewId()
        reportButton.setImageDrawable(v.drawables().menuIcon())
        reportButton.setColorFilter(v.colors().icon())
        footerLayout.addView(reportButton)
        ConstraintHelper.alignLeft(reportButton, footerLayout, app.ui.dpToPx(10), 0, app.ui.dpToPx(30), app.ui.dpToPx(30))

        shareButton.id = View.generateViewId()
        shareButton.setImageDrawable(v.drawables().shareIcon())
        shareButton.setColorFilter(v.colors().icon())
        footerLayout.addView(shareButton)
        ConstraintHelper.alignRight(shareButton, footerLayout, app.ui.dpToPx(10), 0, app.ui.dpToPx(30), app.ui.dpToPx(30))

        v.system().isTablet()
        val largeSize = v.textSizes().small().value()
        v.system().isTablet()
        // xo is a running left offset in dp. Each enabled button records its offset "x", width "w"
        // and view "c", then xo advances. For example, with all three enabled, char sits at 5,
        // word at 70 and save at 135, and xo ends at 205. With only save enabled, it sits at 5 and
        // xo ends at 75.
        var xo = 5
        val wo = 60
        val buttons = ArrayList<ArrayMap<String, Any>>()
        charButton = act.getLayoutInflater().inflate(LayoutIds.wordButton, null) as MyButton
        charButton.type = MyButton.Type.Word
        charButton.text = act.resources.getString(StringRes.charLabel)
        charButton.textSize = largeSize
        charButton.typeface = v.fonts().regular()
        charButton.setCircleCorner(true)
        charButton.type = MyButton.Type.Primary
        // The safe-call comparison with true treats a null listener as disabled.
        if (listener?.isCopyEnabled(this) == true) {
            v.system().isTablet()
            val button = ArrayMap<String, Any>()
            button["x"] = xo
            button["w"] = wo
            button["c"] = charButton
            buttons.add(button)
            xo += 65
        }
        wordButton = act.getLayoutInflater().inflate(LayoutIds.wordButton, null) as MyButton
        wordButton.type = MyButton.Type.Word
        wordButton.text = act.resources.getString(StringRes.wordLabel)
        wordButton.textSize = largeSize
        wordButton.typeface = v.fonts().regular()
        wordButton.setCircleCorner(true)
        wordButton.type = MyButton.Type.Primary
        if (listener?.isPlayEnabled(this) == true) {
            v.system().isTablet()
            val button = ArrayMap<String, Any>()
            button["x"] = xo
            button["w"] = wo
            button["c"] = wordButton
            buttons.add(button)
            xo += 65
        }
        saveButton = act.getLayoutInflater().inflate(LayoutIds.wordButton, null) as MyButton
        saveButton.type = MyButton.Type.Word
        saveButton.text = act.resources.getString(StringRes.listLabel)
        saveButton.textSize = largeSize
        saveButton.typeface = v.fonts().regular()
        saveButton.setCircleCorner(true)
        saveButton.type = MyButton.Type.Default
        // The save button is wider than the other two (65dp against 60), so it advances xo by 70
        // instead of 65.
        if (listener?.isMarkEnabled(this) == true) {
            v.system().isTablet()
            val w = 65
            val button = ArrayMap<String, Any>()
            button["x"] = xo
            button["w"] = w
            button["c"] = saveButton
            buttons.add(button)
            xo += 70
        }

        buttonBar.id = View.generateViewId()
        footerLayout.addView(buttonBar)
        // The bar's width is the final xo, so it hugs the enabled buttons and stays centered in
        // the footer.
        ConstraintHelper.center(buttonBar, footerLayout, 0, 0, app.ui.dpToPx(xo), app.ui.dpToPx(40))

        // Places each recorded button at its stored offset and width, 30dp high, inside the bar.
        for (v in buttons) {
            val xv = v["x"] as Int
            val wv = v["w"] as Int
            val cv = v["c"] as MyButton
            cv.id = View.generateViewId()
            buttonBar.addView(cv)
            ConstraintHelper.alignLeft(cv, buttonBar, app.ui.dpToPx(xv), 0, app.ui.dpToPx(wv), app.ui.dpToPx(30))
        }

        // A tap on the scrim dismisses the card. The empty listener makes the sheet container
        // clickable, so taps inside the sheet stop there and do not dismiss.
        getRootView().setOnClickListener { onDismiss() }
        getContainerView().setOnClickListener {  }

        playButton.setOnClickListener { playAudio(it) }
        copyButton.setOnClickListener { copyText(it) }
        markButton.setOnClickListener { toggleMark(it) }
        reportButton.setOnClickListener { reportItem(it) }
        shareButton.setOnClickListener { shareText(it) }
        textView.setOnTouchListener(TapUpListener { view, event ->
            if (view is DictationTextView) {
                handleTextTap(view, event)
            }
        })

        charButton.setOnClickListener { showCharActions(it) }
        wordButton.setOnClickListener { showWordActions(it) }
        saveButton.setOnClickListener { showPhraseActions(it) }

        // Runs after every view exists, because the override writes to textView.
        updateTextSizes()

    }

    /**
     * Redraws the card from arr[index]. The title number is one-based, so an "index" of 0 shows as
     * "#1". Divider colors follow dark mode on each call.
     */
    fun refresh() {
        topDivider.setBackgroundColor(Color.parseColor(if (AppContext.instance.system().isDarkMode()) "#2f2f2f" else "#efefef"))
        bottomDivider.setBackgroundColor(Color.parseColor(if (AppContext.instance.system().isDarkMode()) "#2f2f2f" else "#efefef"))
        titleView.setTextColor(AppContext.instance.colors().text())
        val o = arr[index]
        val item = o["item"] as TalkItem
        val jo = o["index"] as Int
        val itemIndex = jo + 1

        var label = getHost().resources.getString(StringRes.itemLabel) + ": #" + itemIndex + " - " + item.title()
        titleView.text = label

        if (expanded) {
            getScrollView().visibility = View.VISIBLE
            textContainer.visibility = View.INVISIBLE
        } else {
            getScrollView().visibility = View.INVISIBLE
            textContainer.visibility = View.VISIBLE
        }

        // The whole text is colored with the theme text color first, and keyword spans from
        // SpanUtils are layered on top only when extras is non-null.
        var param1: SpannableStringBuilder = SpannableStringBuilder()
        val start = param1.length
        param1.append(getWordSourceId())
        val end = param1.length
        param1.setSpan(ForegroundColorSpan(AppContext.instance.colors().text()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        extras?.let {
            SpanUtils.highlightKeywords(param1, it)
        }
        textView.text = param1

        // The mark icon is tinted with the highlight color while this line is marked and with the
        // plain icon color otherwise.
        val value = item.lines().get(jo).isMarked();
        markButton.setColorFilter(if (value) AppContext.instance.colors().highlight() else  AppContext.instance.colors().icon())
    }

    /**
     * Flips the marked flag of line jo, persists it with save, and refreshes so the icon tint
     * matches. Only the transition to marked calls the host's onItemMarked, while the listener
     * hears about both directions.
     */
    private fun toggleMark(sender: View) {
        noOp(this, arr.size > index)

        val o = arr[index]
        val item = o["item"] as TalkItem
        val jo = o["index"] as Int

        val value = item.lines().get(jo).isMarked();
        if (value) {
            item.lines().get(jo).setMarked(false)
            item.lines().save()
            refresh()

        } else {
            item.lines().get(jo).setMarked(true)
            item.lines().save()
            refresh()
            getHost().onItemMarked()
        }
        listener?.onItemChanged(this)
    }

    /**
     * The toast appears only when copyToClipboard reports success. A failed copy shows nothing.
     */
    private fun copyText(sender: View) {
        val text = getWordSourceId()
        val success = AppContext.instance.system().copyToClipboard(text)

        if (success) {
            showToast(getHost(), "Copied! - $text")
        }
    }

    /**
     * Maps the touch point to a character offset and then to a word range. With no range the word
     * stays empty and the tap does nothing. Words for which isHanOrKanaOnly returns true are also
     * skipped. substring(IntRange) includes last, which matches the range passed to highlight.
     */
    private fun handleTextTap(tv: DictationTextView, event: MotionEvent) {
        var charRange = IntRange(0, 0)
        val offset = tv.offsetAt(event.x, event.y)
        val point = tv.wordRangeAt(offset)
        val word: String
        if (point != null) {
            word = tv.text.substring(point)
            charRange = point
        } else {
            word = ""
        }
        if (word.isNotEmpty() && !isHanOrKanaOnly(word)) {
            tv.highlight(charRange.first, charRange.last)
            listener?.getLookupHandler(this)?.lookup(tv, word, getSearchText(), true)
        }
    }

    /**
     * The play button only triggers reloadWords from the base class.
     */
    private fun playAudio(sender: View) {
        reloadWords()
    }

    /**
     * Publishes a ListBinder over the whole list as the app's pending item, then presents the
     * repeater modal. The holder here carries the card position index.
     */
    private fun openSaveDialog(sender: View) {
        val source: TalkItemSource = ListBinder(arr)
        source.setEntries(extras)
        val holder = ItemHolder(source, index)
        AppContext.instance.setPendingItem(holder)

        val res = object : ModalDialog.ModalDismissCallback {
            override fun onDismissed() {
                getHost().dismissModal()
            }
        }
        val bundle = Bundle()
        bundle.putString("modalType", ModalType.Done.toString())
        getHost().presentModal(ViewIds.repeaterModal, res, bundle)
    }

    private fun reportItem(sender: View) {
        getSheet().showMenu(sender)
    }

    private fun shareText(sender: View) {
        getHost().share(sender, getWordSourceId())
    }

    /**
     * The three footer actions go through host.runAction with an empty label, and the dialog opens
     * inside the passed block.
     */
    private fun showPhraseActions(i: View) {
        getHost().runAction("") { openSaveDialog(i) }
    }

    private fun showWordActions(i: View) {
        getHost().runAction("") { openModal(i, DictationType.Word) }
    }

    private fun showCharActions(i: View) {
        getHost().runAction("") { openModal(i, DictationType.Char) }
    }

    /**
     * Unlike openSaveDialog, this holder carries jo, the entry's line index, rather than the card
     * position. Subclasses may override it to open a different modal.
     */
    protected open fun openModal(v: View, type: DictationType) {
        noOp(this, arr.size > index)

        val o = arr[index]
        val item = o["item"] as TalkItem
        val jo = o["index"] as Int

        val source: TalkItemSource = TalkItemBinder(type, arr)
        source.setEntries(extras)
        val holder = ItemHolder(source, jo)
        AppContext.instance.setPendingItem(holder)

        val res = object : DictationFragment2.PlaybackCallback {
            override fun onClosed() {
                getHost().dismissModal()
            }
        }
        val bundle = Bundle()
        bundle.putString("modalType", ModalType.Done.toString())
        getHost().presentModal(ViewIds.dictationModal, res, bundle)
    }

    /**
     * The fields are assigned before populateButtons, getWordSourceId and refresh, because all of
     * them read arr, index or extras.
     */
    fun bindItem(sender: View, arr: ArrayList<ArrayMap<String, Any>>, index: Int, extras: ArrayList<String>?, lang: String, expanded: Boolean, callback: (() -> Unit)?) {
        this.arr = arr
        this.index = index
        this.extras = extras

        setSearchText(lang)
        this.expanded = expanded
        populateButtons(this.extras)
        layoutButtons()

        // Height of the wrapped text inside the text box, doubled, plus padding.
        val layoutWidthTarget = computeLayoutSize().width() - app.ui.dpToPx(10) - app.ui.dpToPx(10)
        val w = getWordSourceId()
        val v = AppContext.instance
        val textSize = v.fonts().regular()
        val wordHeight = AppContext.instance.preferences().textSize()
        // For example, at density 1 a wrapped height of 40 gives 40 * 2 + 30 = 110.
        textHeight = measureWrappedText(w, textSize, wordHeight, layoutWidthTarget).height()*2 + app.ui.dpToPx(30)

        refresh()
        animateButtons(false)

        // The caller's callback runs from the sheet's completion lambda, and a null callback is
        // simply skipped.
        super.showSheet(sender, null) { callback?.invoke() }
    }

    /**
     * Back on the card: its sheet closes first, then the open card itself (isSheetOpen has the
     * base's isShown sense); false when the card is not open.
     */
    override fun isSheetShowing(): Boolean {
        if (super.isSheetShowing()) {
            return true
        }
        // When the base reports nothing showing and isSheetOpen is false, the card dismisses
        // itself and still returns true. It returns false only when the card is open and the base
        // reports nothing.
        if (!isSheetOpen()) {
            onDismiss()
            return true
        }
        return false
    }

    /**
     * Looks up the tapped word button's own label with the current search text, skipping empty
     * labels and labels for which isHanOrKanaOnly returns true.
     */
    override fun onButtonClick(v: View) {
        if (v is MyButton && getHost() is HostActivity) {
            val text = v.text.toString()
            if (text.isNotEmpty() && !isHanOrKanaOnly(text)) {
                listener?.getLookupHandler(this)?.lookup(v, text, getSearchText(), true)
            }
        }
    }

    /**
     * The buttons are cleared in the hide completion, after the sheet has closed.
     */
    override fun onDismiss() {
        refreshSearch()
        super.hideSheet(null, { clearButtons() } )
    }

    /**
     * The entry must hold a JSONObject under "test", or the cast throws. A missing "content1"
     * yields "" through optString.
     */
    override fun getWordSourceId(): String {
        noOp(this, arr.size > index)
        return arr[index]["test"].let { test ->
            (test as JSONObject).optString("content1", "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * When collapsed, the card takes the computed layout size. When expanded, the height is the
     * content height plus 100dp, bounded below by 0.7 times the layout width and above by 0.6
     * times the screen height. For example, with width 1000, screen height 2000, content 500 and
     * 100dp equal to 100, the candidate is 600, the lower bound 700 and the upper bound 1200.
     */
    override fun onLayout() {
        val lc = computeLayoutSize()
        if (expanded) {
            // Size to the content, kept within fixed bounds.
            val h = getContentHeight()
            val wo = h + app.ui.dpToPx(100)
            val width = lc.width()
            val minWidth = width * 0.7
            val maxWidth = 0.6 * AppContext.instance.system().screenHeight()
            val adjusted = app.ui.clampDoubleOrDefault(wo.toDouble(), minWidth, maxWidth).toInt()
            setContentSize(width, adjusted)

        } else {
            setContentSize(lc.width(), lc.height())
        }

        super.onLayout()
    }

    /**
     * The base sizes are applied first, and then the user's preferred size overrides whatever the
     * base set on textView.
     */
    override fun updateTextSizes() {
        super.updateTextSizes()
        textView.textSize = AppContext.instance.preferences().textSize()
    }
}
