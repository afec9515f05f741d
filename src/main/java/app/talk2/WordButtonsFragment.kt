/*
 * Shows the words of a text source as tappable buttons laid out in wrapped rows inside a scroll
 * view, and also supplies the items and change handling for an options sheet. Each button is kept
 * as an ArrayMap entry: populateButtons fills "button" and "size", layoutButtons derives each
 * "frame" from the sizes, and animateButtons applies those frames. The three must run in that
 * order, as updateTextSizes does. Settings changes go through onValueChanged and
 * onSelectionChanged, which save the app settings and then relayout the buttons or reload the
 * sheet. A TtsSpeaker is created with the fragment and shut down in onDestroy.
 */
package app.talk2

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.collection.ArrayMap
import speech.TtsSpeaker
import app.talk.AppContext
import app.ui.ActionDialog
import app.ui.BaseActivityView
import app.ui.HostActivity
import app.ui.ModalType
import app.ui.OptionsFragment
import app.ui.OverlayBase
import app.ui.PopupSize
import app.ui.RectInterpolator
import app.ui.TextAnimation
import app.ui.ViewUtils
import app.ui.clampInt
import app.ui.dpToPx
import app.ui.maxInt
import app.ui.minInt
import app.ui.noOp
import app.ui.isHanOrKanaOnly
import app.ui.measureWrappedText
import app.ui.parseLeadingInt
import app.dictation.TextUtilsKt.splitNonBlank
import com.dalvizo.LanguageFragment
import com.dalvizo.MyButton

abstract class WordButtonsFragment(
    act: HostActivity,
    parent: ViewGroup,
    container: BaseActivityView
) : OverlayBase(act, parent, container), OptionsFragment.ItemSource, LanguageFragment.Listener {
    /**
     * One entry per visible button, in layout order, keyed "button", "size" and, after
     * layoutButtons, "frame".
     */
    private val buttonEntries: ArrayList<ArrayMap<String, Any>> = ArrayList()
    private var sheet: ActionDialog? = null
    private var searchText = ""
    /**
     * Total height of the laid-out buttons, including top and bottom margins, set by
     * layoutButtons.
     */
    private var contentHeight = 0
    private val scrollView = ScrollView(act)
    private val buttonContainer = RelativeLayout(act)
    private val wordBinder: TtsSpeaker

    protected fun getScrollView(): ScrollView = scrollView
    protected fun getSearchText(): String = searchText
    protected fun getContentHeight(): Int = contentHeight
    /**
     * Created lazily and registered with this fragment as its item source; after onDestroy clears
     * it, the next call builds a new one.
     */
    protected fun getSheet(): ActionDialog {
        if (sheet == null) {
            val base = ActionDialog(hostActivity(), hostActivity().contentRoot())
            base.getHostFragment().setItemSource(this)
            sheet = base
        }
        return sheet!!
    }

    abstract fun getWordSourceId(): String
    abstract fun onButtonClick(view: View)

    /**
     * All buttons share this one listener, so the subclass tells them apart through the View it
     * receives.
     */
    private val clickListener = View.OnClickListener { view -> onButtonClick(view) }

    init {
        scrollView.id = View.generateViewId()
        buttonContainer.id = View.generateViewId()
        // The 10dp bottom padding leaves a gap under the last row when the container scrolls.
        buttonContainer.setPadding(dpToPx(0), dpToPx(0), dpToPx(0), dpToPx(10))
        scrollView.addView(buttonContainer)
        // The done callback is left empty, so finishing speech triggers nothing here.
        wordBinder = TtsSpeaker(act, object : TtsSpeaker.DoneListener {
            override fun onSpeechDone(speaker: TtsSpeaker) {
            }
        })
    }

    private fun measureButton(button: MyButton): PopupSize {
        // Pads the measured text by 30% in width and 40% in height, so text of 100x20 gives a
        // 130x28 size.
        val measured = measureWrappedText(button.getText().toString(), button.getTypeface(), button.getTextSize(), -1)
        return PopupSize((measured.width() * 1.3).toInt(), (measured.height() * 1.4).toInt())
    }

    /**
     * Width is half the shorter screen side, clamped to 300–600dp and capped at 80% of the screen
     * width. Height is that width capped at 80% of the screen height. Example: on a 1080x2400
     * screen where 300dp is 825px, 540 is clamped to 825, and min(825, 864) gives 825x825.
     */
    protected fun computeLayoutSize(): PopupSize {
        val screenWidth = AppContext.instance.screen().width()
        val screenHeight = AppContext.instance.screen().height()
        AppContext.instance.screen().usableWidth()
        val maxDim = minInt(screenWidth, screenHeight)
        val contentWidth = minInt(clampInt(maxDim / 2, dpToPx(300), dpToPx(600)), (screenWidth * 0.8).toInt())
        val contentHeight = minInt(contentWidth, (screenHeight * 0.8).toInt())
        return PopupSize(contentWidth, contentHeight)
    }

    protected fun layoutButtons() {
        noOp(this, buttonEntries.isNotEmpty())
        // Every row uses the tallest button's height, so all rows are evenly spaced.
        var buttonHeight = 0
        for (entry in buttonEntries) {
            val size = entry["size"] as PopupSize
            if (size.height() > buttonHeight) {
                buttonHeight = size.height()
            }
        }
        val contentSize = computeLayoutSize()
        val availableWidth = contentSize.width()
        val maxWidth = availableWidth - dpToPx(20)
        val leftMargin = dpToPx(10)
        val topMargin = dpToPx(10)
        val verticalSpacing = dpToPx(10)
        val rightMargin = dpToPx(10)
        val nextSize = PopupSize(0, 0)
        var currentX = leftMargin
        var currentY = topMargin
        var maxBottom = 0
        for (entry in buttonEntries) {
            val size = entry["size"] as PopupSize
            val width = maxInt(size.width(), 50)
            // A button wraps when its right edge would pass availableWidth minus 30dp. Widths are
            // at least 50px. Example, treating dp as px with availableWidth 300: the limit is 270,
            // so buttons 100 wide go at x=10 and x=120, and the third, at 230+100=330, starts a
            // new row.
            if (currentX + width > maxWidth - leftMargin) {
                currentX = leftMargin
                currentY += buttonHeight + verticalSpacing
            }
            val frame = Rect(currentX, currentY, currentX + width, currentY + buttonHeight)
            entry["frame"] = frame
            maxBottom = maxInt(maxBottom, frame.bottom)
            currentX += width + rightMargin
        }
        // Adds top and bottom margins of 10dp each below the lowest button.
        contentHeight = maxBottom + (topMargin + topMargin)
    }

    protected fun animateButtons(animated: Boolean) {
        if (animated) {
            // Each button's current frame is measured relative to the container, and it is then
            // tweened to its target "frame". The 0.3f is the TextAnimation duration argument, and
            // rect5 is reused on every step.
            val rect2 = ViewUtils.screenFrame(hostActivity().contentRoot())
            val rect = ViewUtils.frameRelativeTo(buttonContainer, rect2)
            for (entry in buttonEntries) {
                val button = entry["button"] as MyButton
                val rect3 = ViewUtils.frameRelativeTo(button, rect)
                val rect4 = entry["frame"] as Rect
                val rect5 = Rect()
                button.startAnimation(TextAnimation(0.3f, { f ->
                    RectInterpolator.interpolate(rect5, rect3, rect4, f)
                    ViewUtils.setFrame(button, rect5)
                }, {}))
            }
            return
        }
        for (entry in buttonEntries) {
            val button = entry["button"] as MyButton
            val rect2 = entry["frame"] as Rect
            ViewUtils.setFrame(button, rect2)
        }
    }

    /**
     * Re-measures every button at the saved font size, then lays out and animates them into their
     * new frames.
     */
    open fun updateTextSizes() {
        if (buttonEntries.isEmpty()) {
            return
        }
        for (entry in buttonEntries) {
            val button = entry["button"] as MyButton
            button.setTextSize(AppContext.instance.settings().sentenceFontSize().toFloat())
            entry["size"] = measureButton(button)
        }
        layoutButtons()
        animateButtons(true)
    }

    protected fun clearButtons() {
        buttonContainer.removeAllViews()
        buttonEntries.clear()
    }

    protected fun populateButtons(list: ArrayList<String>? = null) {
        clearButtons()
        // The source id itself is split into words, so subclasses return the text to show from
        // getWordSourceId.
        val words = splitNonBlank(getWordSourceId(), null) as ArrayList<String>
        val newEntries = arrayListOf<ArrayMap<String, Any>>()
        val keywords = arrayListOf<String>()
        // Keywords are lowercased, so any word matching one case-insensitively gets the KeyWord
        // style and the rest get Word.
        list?.forEach { keywords.add(it.lowercase()) }
        for (word in words) {
            if (word.isEmpty()) continue
            // Empty words and words for which isHanOrKanaOnly holds get no button.
            if (isHanOrKanaOnly(word)) continue
            val button = hostActivity().getLayoutInflater().inflate(app.talk.LayoutIds.word_button, null) as MyButton
            button.setType(if (keywords.indexOf(word.lowercase()) == -1) MyButton.Type.Word else MyButton.Type.KeyWord)
            button.setText(word)
            button.setTextSize(AppContext.instance.settings().sentenceFontSize().toFloat())
            button.setTypeface(AppContext.instance.fonts().textTypeface())
            button.setOnClickListener(clickListener)
            buttonContainer.addView(button)
            val entry = ArrayMap<String, Any>()
            entry["button"] = button
            entry["size"] = measureButton(button)
            newEntries.add(entry)
        }
        // Entries get sizes but no frames here; layoutButtons must run before animateButtons reads
        // "frame".
        buttonEntries.clear()
        buttonEntries.addAll(newEntries)
    }

    override fun onDestroy() {
        // Shuts down the speaker and detaches the sheet before the base teardown runs.
        wordBinder.shutdown()
        sheet?.clearAnchor()
        sheet = null
        super.onDestroy()
    }

    protected fun refreshSearch() {
        wordBinder.stopSpeaking(getWordSourceId())
    }

    protected fun setSearchText(search: String) {
        searchText = search
    }

    /**
     * Returns whatever the sheet's handleBackPressed reports, or false when no sheet exists, so
     * calling this also passes the back press on to the sheet.
     */
    open fun isSheetShowing(): Boolean {
        return sheet?.handleBackPressed() ?: false
    }

    protected fun reloadWords() {
        wordBinder.speak(getWordSourceId(), searchText)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        sheet?.relayout()
    }

    override fun refreshSheet() {
        getSheet().getHostFragment().reloadItems()
    }

    /**
     * Returns four items: two sections, a font-size radio and a language row whose "default" is
     * the current translate language's name.
     */
    override fun getSettingsItems(): ArrayList<ArrayMap<String, Any>> {
        val items = arrayListOf<ArrayMap<String, Any>>()
        var item = ArrayMap<String, Any>()
        item["label"] = "Options"
        item["type"] = "section"
        items.add(item)
        item = ArrayMap()
        item["key"] = "vocaSentenceFontSize"
        item["label"] = hostActivity().getResources().getString(app.talk.StringRes.font_size)
        item["type"] = "radio"
        val options = java.util.ArrayList<String>()
        val min = AppContext.instance.fontSizes().minSize()
        val max = AppContext.instance.fontSizes().defaultSize()
        val current = AppContext.instance.settings().sentenceFontSize()
        // Options run from minSize up to defaultSize with that one labelled "(default)": min 12,
        // default 16 and max 20 give "12"…"15", "16 (default)", "17"…"20". The current value is
        // written the same way so it matches one option.
        for (i2 in min until max) {
            options.add(i2.toString())
        }
        options.add("$max (default)")
        for (i2 in max + 1..AppContext.instance.fontSizes().maxSize()) {
            options.add(i2.toString())
        }
        item["options"] = options
        item["default"] = if (current == max) "$current (default)" else current.toString()
        items.add(item)
        item = ArrayMap()
        item["label"] = hostActivity().getResources().getString(app.talk.StringRes.translation)
        item["type"] = "section"
        items.add(item)
        item = ArrayMap()
        item["key"] = "googleTranslateLangCode"
        item["label"] = hostActivity().getResources().getString(app.talk.StringRes.translate_language)
        item["type"] = "right"
        item["default"] = AppContext.instance.languages().nameOf(AppContext.instance.settings().translateLangCode())
        items.add(item)
        return items
    }

    override fun hideKeyboard() {
        hostActivity().hideSoftKeyboard()
    }

    /**
     * Only a changed translate language is saved, and the sheet is reloaded so its row shows the
     * new name; other identifiers only close the modal and keyboard.
     */
    override fun onSelectionChanged(code: String, identifier: String) {
        hostActivity().closeModal(null)
        hostActivity().hideSoftKeyboard()
        if (identifier == "googleTranslateLangCode" && code != AppContext.instance.settings().translateLangCode()) {
            AppContext.instance.settings().setTranslateLangCode(code)
            AppContext.instance.settings().save()
            getSheet().getHostFragment().reloadItems()
        }
    }

    override fun onValueChanged(key: String, newValue: Any, oldValue: Any) {
        if (key == "vocaSentenceFontSize") {
            if (newValue is String) {
                // parseLeadingInt reads the number from labels such as "16 (default)", and nothing
                // is saved or relaid out when the size is unchanged.
                val fontSize = newValue.parseLeadingInt()
                if (fontSize != AppContext.instance.settings().sentenceFontSize()) {
                    AppContext.instance.settings().setSentenceFontSize(fontSize)
                    AppContext.instance.settings().save()
                    updateTextSizes()
                }
            }
            return
        }
        if (key != "googleTranslateLangCode") {
            return
        }
        // The language row does not change a value here; it opens the language picker with this
        // fragment as listener, and the choice returns through onSelectionChanged.
        hostActivity().showFragment(app.talk.ViewIds.language_fragment, this, Bundle().apply {
            putString("modalType", ModalType.Done.toString())
            putString("identifier", "googleTranslateLangCode")
            putStringArrayList("limitedCodes", AppContext.instance.languages().translateCodes())
            putString("selectedCode", AppContext.instance.settings().translateLangCode())
            putString("titleText", hostActivity().getResources().getString(app.talk.StringRes.select_language))
        })
    }
}
