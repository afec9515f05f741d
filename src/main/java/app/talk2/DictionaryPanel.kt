/*
 * Shows an overlay that looks up one word in a fixed number of dictionary providers. Each provider
 * gets its own web view tab, and a segmented strip switches between the tabs. showWord stores the
 * word and language and rebuilds tabs and segments when they change; once the show animation ends
 * it loads the selected tab's URL and may speak the word. The options popup gets its rows from
 * buildOptions and sends changes back through onOptionChanged, the picker modals and onTextEdited,
 * which write to AppContext and reload the popup. The selected tab is kept per language in a
 * PrefsStore, and onDestroy tears down the tabs, the lazily made child overlays and the speaker.
 */
package app.talk2

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import app.dictation.SpeechInput
import app.dictation.TextUtilsKt.splitNonBlankLower
import speech.TtsSpeaker
import app.talk.AppContext
import app.talk.AppFiles
import app.talk.StringRes
import app.talk.ViewIds
import app.ui.ActionDialog
import app.ui.ConstraintHelper
import app.ui.ContainerView
import app.ui.DrawableTint
import app.ui.FragmentExtKt
import app.ui.HostActivity
import app.ui.ModalType
import app.ui.OptionsFragment
import app.ui.OverlayBase
import app.ui.PrefsStore
import app.ui.WebViewFragment
import app.ui.atLeast
import app.ui.atMost
import app.ui.clamp
import app.ui.debugAssert
import app.ui.dpToPx
import app.ui.dropChars
import app.ui.measureWrappedText
import app.ui.setButtonIcon
import app.ui.prefixOf
import app.ui.showToast
import app.ui.toIntValue
import com.dalvizo.LanguageFragment
import com.dalvizo.MyImageButton
import com.dalvizo.base.MySegmentedGroup
import com.dalvizo.base.MyTextView
import com.dalvizo.ValueTableFragment
import com.dalvizo.WebFragment

/**
 * Passes a ContainerView wrapping a new ConstraintLayout to OverlayBase, and init builds the whole
 * view tree inside it. The panel is also the callback for the options dialog, the option row
 * source, the language picker, the web pages and the value table picker, so every result comes
 * back to this class.
 */
abstract class DictionaryPanel(
    act: HostActivity,
    parent: ViewGroup,
) : OverlayBase(
    act,
    parent,
    ContainerView(act, ConstraintLayout(act))
), ActionDialog.Callback,
    OptionsFragment.ItemSource,
    LanguageFragment.Listener,
    WebViewFragment.PageListener,
    ValueTableFragment.Listener {

    /**
     * onSelectionChanged fires after a favourite toggle, and onDictionaryClosed fires from
     * onPanelHidden.
     */
    interface PanelListener {
        fun onSelectionChanged(panel: DictionaryPanel)
        /** The panel was closed (the player plays on if the lookup paused it). */
        fun onDictionaryClosed() {}
    }

    /**
     * Records what an open value-table modal is editing, so onTextEdited knows whether the
     * returned string is a provider name or a provider option.
     */
    enum class EditTarget { Provider, Option }

    private var listener: PanelListener? = null
    fun setListener(listener: PanelListener) { this.listener = listener }

    /**
     * Fixes the number of tabs, segments and per-provider option sections; indices run from 0 to
     * 2.
     */
    private val segmentCount: Int = 3
    /**
     * A list with more entries than this becomes a "right" row that opens a modal, and a shorter
     * list becomes an inline radio row. With 9 candidates the row is "right"; with 8 it is
     * "radio".
     */
    private val maxInlineOptions = 8

    private val rootLayout = ConstraintLayout(act)
    private val headerLayout = ConstraintLayout(act)
    private val headerText = MyTextView(act)
    private val favoriteButton = MyImageButton(act)
    private val copyButton = MyImageButton(act)
    private val saveButton = MyImageButton(act)
    private val addButton = MyImageButton(act)
    private val translateButton = MyImageButton(act)
    private val menuButton = MyImageButton(act)
    private val webButton = MyImageButton(act)
    private val dividerTop = View(act)
    private val tabsLayout = ConstraintLayout(act)
    private val dividerBottom = View(act)
    private val footerLayout = ConstraintLayout(act)
    private val segmentGroup = MySegmentedGroup(act)

    /**
     * The current lookup. lang is also part of the selection key, so the saved tab index follows
     * the language.
     */
    private var word: String = ""
    private var lang: String = ""
    /**
     * Index of the visible tab, from 0 to segmentCount - 1. It is restored from the selection
     * store and saved when the user changes it.
     */
    private var selectedIndex = 0
    private var showWebLink = false

    /**
     * onOptionChanged sets this and editIndex just before opening a value table, and onTextEdited
     * reads both when the result comes back.
     */
    private var editTarget = EditTarget.Provider
    private var editIndex = 0

    /**
     * These three are created on first use by the ensure* helpers, closed when the panel hides and
     * destroyed and set to null in onDestroy.
     */
    private var popup: ActionDialog? = null
    private var sheet: KeywordOverlay? = null
    private var chooser: TtsBannerView? = null
    private var selectionStore: PrefsStore? = null
    /**
     * The done callback is empty. onDismiss stops the speech and onDestroy shuts the speaker down.
     */
    private val stateHolder = TtsSpeaker(act, object : TtsSpeaker.DoneListener {
        override fun onSpeechDone(a: TtsSpeaker) {
        }
    })

    /**
     * Each tab map holds "frag" (WebViewFragment), "label" (provider id), "holder" (the ViewGroup
     * hosting the fragment) and optionally "lastUrl".
     */
    private val tabs = ArrayMap<Int, ArrayMap<String, Any?>>()

    init {
        // The cast relies on containerView being the ContainerView given to the superclass, whose
        // vg is a ConstraintLayout.
        val vg = (containerView as ContainerView).vg as ConstraintLayout
        // The backdrop is black at alpha 128 of 255, about half transparent.
        backdrop().background = ColorDrawable(Color.argb(128, 0, 0, 0))
        // This is only a first size; onResize sets the real width and height.
        setContentSize(180.dpToPx(), 60.dpToPx())

        val ctx = AppContext.instance
        val panelBg = ctx.icons().panelBackground()
        DrawableTint.tint(panelBg, ctx.theme().backgroundColor)
        vg.background = panelBg
        setStatusColor(ctx.theme().backgroundColor)
        rootLayout.id = View.generateViewId()
        vg.addView(rootLayout)
        ConstraintHelper.pinAllSidesWithMargins(rootLayout, vg, 0, 0, 0, 0)

        headerLayout.id = View.generateViewId()
        rootLayout.addView(headerLayout)
        // The header is a 50dp strip at the top of the panel.
        ConstraintHelper.pinLeftRightTopMargins(headerLayout, rootLayout, 0, 0, 0, 50.dpToPx())

        saveButton.id = View.generateViewId()
        saveButton.setImageDrawable(ctx.icons().speakerIcon)
        saveButton.setColorFilter(ctx.theme().iconTint())
        headerLayout.addView(saveButton)
        ConstraintHelper.pinLeftTopBottom(saveButton, headerLayout, 10.dpToPx(), 0, 30.dpToPx(), 30.dpToPx())

        headerText.id = View.generateViewId()
        headerText.typeface = ctx.fonts().primaryFont
        headerText.textSize = ctx.textSizes().header().size().toFloat()
        headerText.gravity = Gravity.CENTER
        headerLayout.addView(headerText)
        // The wide side margins leave room for the left button and for the two right buttons,
        // which sit 10dp and 60dp from the edge.
        ConstraintHelper.pinAllSidesWithMargins(
            headerText, headerLayout, 50.dpToPx(), 0, 100.dpToPx(), 0
        )

        translateButton.id = View.generateViewId()
        translateButton.setImageDrawable(ctx.icons().copyIcon)
        translateButton.setColorFilter(ctx.theme().iconTint())
        headerLayout.addView(translateButton)
        ConstraintHelper.pinRightTopBottom(
            translateButton, headerLayout, 60.dpToPx(), 0, 30.dpToPx(), 30.dpToPx()
        )

        favoriteButton.id = View.generateViewId()
        favoriteButton.setImageDrawable(ctx.icons().starIcon())
        favoriteButton.setColorFilter(ctx.theme().iconTint())
        headerLayout.addView(favoriteButton)
        ConstraintHelper.pinRightTopBottom(
            favoriteButton, headerLayout, 10.dpToPx(), 0, 30.dpToPx(), 30.dpToPx()
        )

        dividerTop.id = View.generateViewId()
        rootLayout.addView(dividerTop)
        // A 1dp line just under the 50dp header.
        ConstraintHelper.pinLeftRightTopMargins(dividerTop, rootLayout, 0, 0, 50.dpToPx(), 1.dpToPx())

        // Only the id is set here. rebuildSegments adds the group to rootLayout and positions it.
        segmentGroup.id = View.generateViewId()

        tabsLayout.id = View.generateViewId()
        val tabsBg = ctx.icons().contentBackground()
        DrawableTint.tint(tabsBg, Color.argb(255, 255, 255, 255))
        tabsLayout.background = tabsBg
        rootLayout.addView(tabsLayout)
        // The 100dp and 60dp insets keep the tab area clear of the header, the 40dp segment strip
        // placed 55dp from the top, and the 50dp footer.
        ConstraintHelper.pinAllSidesWithMargins(
            tabsLayout, rootLayout, 10.dpToPx(), 100.dpToPx(), 10.dpToPx(), 60.dpToPx()
        )

        dividerBottom.id = View.generateViewId()
        rootLayout.addView(dividerBottom)
        ConstraintHelper.pinLeftRightBottom(dividerBottom, rootLayout, 0, 0, 50.dpToPx(), 1.dpToPx())

        footerLayout.id = View.generateViewId()
        rootLayout.addView(footerLayout)
        ConstraintHelper.pinLeftRightBottom(footerLayout, rootLayout, 0, 0, 0, 50.dpToPx())

        menuButton.id = View.generateViewId()
        menuButton.setImageDrawable(ctx.icons().menuIcon)
        menuButton.setColorFilter(ctx.theme().iconTint())
        footerLayout.addView(menuButton)
        ConstraintHelper.pinLeftTopBottom(
            menuButton, footerLayout, 10.dpToPx(), 0, 30.dpToPx(), 30.dpToPx()
        )

        addButton.id = View.generateViewId()
        addButton.setImageDrawable(ctx.icons().addIcon)
        addButton.setColorFilter(ctx.theme().iconTint())
        footerLayout.addView(addButton)
        ConstraintHelper.pinAllSides(addButton, footerLayout, 0, 0, 30.dpToPx(), 30.dpToPx())

        copyButton.id = View.generateViewId()
        copyButton.setButtonIcon(ctx.icons().keywordIcon(), 30, 30)
        copyButton.setColorFilter(ctx.theme().iconTint())
        footerLayout.addView(copyButton)
        ConstraintHelper.pinRightTopBottom(
            copyButton, footerLayout, 60.dpToPx(), 0, 30.dpToPx(), 30.dpToPx()
        )

        webButton.id = View.generateViewId()
        webButton.setImageDrawable(ctx.icons().websiteIcon)
        webButton.setColorFilter(ctx.theme().iconTint())
        footerLayout.addView(webButton)
        ConstraintHelper.pinRightTopBottom(
            webButton, footerLayout, 10.dpToPx(), 0, 30.dpToPx(), 30.dpToPx()
        )

        // A tap outside goes through onDismiss, so any speech stops before the panel hides.
        backdrop().setOnClickListener { onDismiss() }
        // consumes clicks inside the panel so they don't reach the backdrop
        containerView.setOnClickListener { }
        // saveButton speaks the word, translateButton copies it, and copyButton opens the keyword
        // sheet.
        saveButton.setOnClickListener { onSaveClick() }
        translateButton.setOnClickListener { onCopyClick() }
        favoriteButton.setOnClickListener { onFavoriteClick() }
        menuButton.setOnClickListener { onMenuClick(it) }
        addButton.setOnClickListener { onAddClick(it) }
        copyButton.setOnClickListener { onSheetClick(it) }
        webButton.setOnClickListener { onWebClick() }
        // lang is still empty here, so the specific key read is "-selected" and the result usually
        // comes from the "selected" fallback or 0.
        loadSelectedIndex()
    }

    /**
     * Only the selected tab is loaded; other tabs keep their old page until they are selected.
     * lastUrl stops a reload of the same URL, and an empty target URL leaves the tab as it is.
     * Example: tab 1 showed a page for "cat"; after the word changes to "dog" the URL differs, so
     * the page is set, loaded and recorded.
     */
    private fun updateTabUrls() {
        for ((key, tab) in tabs) {
            if (key != selectedIndex) continue
            val lastUrl = tab["lastUrl"] as? String ?: ""
            val targetUrl = AppContext.instance.dictionaries().url(key, word) ?: ""
            if (targetUrl.isNotEmpty() && targetUrl != lastUrl) {
                val frag = tab["frag"] as WebViewFragment
                frag.setUrl(targetUrl)
                frag.loadContent()
                tab["lastUrl"] = targetUrl
            }
        }
    }

    /**
     * Recreates every segment from the current provider names and measures the widest label, which
     * sets the strip width.
     */
    private fun rebuildSegments() {
        segmentGroup.removeAllViews()
        var maxWidth = 0
        val segment = segmentCount
        for (index in 0 until segment) {
            val text = AppContext.instance.dictionaries().providerName(host(), index)
            val typeface = AppContext.instance.fonts().primaryFont
            val textInfo = measureWrappedText(
                text, typeface,
                AppContext.instance.textSizes().segment().measureSize(),
                -1
            )
            maxWidth = maxWidth.atLeast(textInfo.width)
            val segmentView = segmentGroup.addSegment(
                text, true,
                AppContext.instance.textSizes().segment().size()
            )
            segmentView?.setOnClickListener {
                onSegmentClick(it, index)
            }
            // A segment is selected only if addSegment returned a view for it.
            if (segmentView != null && selectedIndex == index) {
                segmentGroup.select(index)
            }
        }
        segmentGroup.finishSegments()
        // This method runs more than once, so an earlier copy of the group is detached before it
        // is added again.
        if (rootLayout.children.contains(segmentGroup)) {
            rootLayout.removeView(segmentGroup)
        }
        rootLayout.addView(segmentGroup)
        // Example at 1px per dp: a widest label of 80 gives 240, raised to the 300 minimum, then
        // capped at getHeightPx() - 50. A height of 400 allows 350, so the width stays 300.
        val segPerWidth = maxWidth * segmentCount
        val segMaxWidth = segPerWidth.atLeast(300.dpToPx())
        val width = segMaxWidth.atMost(getHeightPx() - 50.dpToPx())
        ConstraintHelper.pinLeftRightTopSigned(segmentGroup, rootLayout, 0, 55.dpToPx(), width, 40.dpToPx())
    }

    /**
     * Re-applies theme colours, the header text, the favourite tint and the keyword button's
     * visibility. Tab holders stay attached and only their visibility changes, so a switch between
     * tabs does not rebuild their fragments.
     */
    private fun updateViews() {
        val ctx = AppContext.instance
        segmentGroup.setColors(ctx.theme().textColor, ctx.theme().accentColor)
        val color = if (ctx.device().isNightMode()) "#2f2f2f" else "#efefef"
        dividerTop.setBackgroundColor(Color.parseColor(color))
        dividerBottom.setBackgroundColor(Color.parseColor(color))
        headerText.setTextColor(ctx.theme().textColor)
        val label = host().resources.getString(StringRes.headerLabel)
        headerText.setText("$label: $word")
        val favorited = ctx.prefs().favorites.contains(word)
        val color2 = if (favorited) ctx.theme().activeTint() else ctx.theme().iconTint()
        favoriteButton.setColorFilter(color2)
        // INVISIBLE rather than GONE keeps the button's space in the footer layout.
        copyButton.visibility = if (showWebLink) View.VISIBLE else View.INVISIBLE

        for ((key, tab) in tabs) {
            val holder = tab["holder"] as ViewGroup
            if (key != selectedIndex) {
                holder.visibility = View.INVISIBLE
                continue
            }
            holder.visibility = View.VISIBLE
        }
    }

    /**
     * Returns an empty string when the provider has no URL for the word; callers treat empty as no
     * page.
     */
    private fun currentUrl(): String {
        return AppContext.instance.dictionaries().url(selectedIndex, word) ?: ""
    }

    /**
     * The store file is opened on first use and kept for later reads and writes.
     */
    private fun getSelectionStore(): PrefsStore {
        if (selectionStore == null) selectionStore = PrefsStore(AppFiles.path("o/DictionarySearchFragment.3"))
        return selectionStore!!
    }

    /**
     * The popup's OptionsFragment gets its rows from buildOptions, and its dialog callback is this
     * panel.
     */
    private fun ensurePopup(): ActionDialog {
        if (popup == null) {
            popup = ActionDialog(host(), host().containerView, OptionsFragment()).apply {
                hostFragment.setItemSource(this@DictionaryPanel)
                setCallback(this@DictionaryPanel)
            }
        }
        return popup!!
    }

    private fun ensureSheet(): KeywordOverlay {
        if (sheet == null) {
            sheet = KeywordOverlay(host(), host().containerView)
        }
        return sheet!!
    }

    /**
     * The chooser is set to appear at the top placement when it is first created.
     */
    private fun ensureChooser(): TtsBannerView {
        if (chooser == null) {
            chooser = TtsBannerView(host(), host().containerView).apply {
                setPlacement(OverlayBase.Placement.TOP)
            }
        }
        return chooser!!
    }

    private fun loadSelectedIndex() {
        selectedIndex = readSelectedIndex()
    }

    /**
     * Looks for the per-language key first, then the shared "selected" key, then uses 0. Example:
     * with lang "en" it reads "en-selected", and if that is missing and "selected" is also
     * missing, the result is 0.
     */
    private fun readSelectedIndex(): Int {
        val specific = getSelectionStore().getNumber(selectionKey())
        if (specific != null) return specific.toInt()
        val fallback = getSelectionStore().getNumber("selected")
        return fallback?.toInt() ?: 0
    }

    private fun selectionKey(): String = "$lang-selected"

    private fun onMenuClick(view: View) {
        ensurePopup().showAt(view, null)
    }

    /**
     * Runs the chooser through host().runAction with an empty action name and anchors it to the
     * tapped button.
     */
    private fun onAddClick(view: View) {
        host().runAction("") { ensureChooser().showFor(view, word, lang) }
    }

    private fun onSaveClick() {
        playSpeech()
    }

    private fun onSegmentClick(@Suppress("UNUSED_PARAMETER") view: View, index: Int) {
        selectIndex(index)
    }

    /**
     * The index is saved only when it changes, but views and tab URLs are refreshed every time.
     * This lets onConfirm pass the current index to force a refresh.
     */
    private fun selectIndex(index: Int) {
        if (selectedIndex != index) {
            selectedIndex = index
            saveSelectedIndex()
            segmentGroup.select(index)
        }
        updateViews()
        updateTabUrls()
    }

    /**
     * Only adding a favourite queues the word for sync, logs it as bookmarked in the History's
     * vocabulary log and notifies the host. Removing it saves the list only. Either way the
     * listener is told.
     */
    private fun onFavoriteClick() {
        val ctx = AppContext.instance
        if (ctx.prefs().favorites.contains(word)) {
            ctx.prefs().favorites.remove(word)
            ctx.prefs().favorites.save()
        } else {
            ctx.prefs().favorites.add(word)
            ctx.prefs().favorites.save()
            ctx.sync().pending().add(word)
            ctx.logs.vocabularyLog.logBookmarked(word)
            host().onFavoritesChanged()
        }
        // Refreshes the star tint whether the word was added or removed.
        updateViews()
        listener?.onSelectionChanged(this)
    }

    private fun onCopyClick() {
        // If copyText returns false, no toast is shown.
        if (!AppContext.instance.device().copyText(word)) return
        host().showToast("Copied! - $word")
    }

    private fun onSheetClick(target: View) {
        // Passes the word, split by splitNonBlankLower, to the keyword sheet anchored at the
        // tapped button.
        val text = splitNonBlankLower(word, null)
        ensureSheet().present(target, text)
    }

    /**
     * Opens the selected provider's URL in a full web modal whose Done action closes it. An empty
     * URL does nothing.
     */
    private fun onWebClick() {
        val url = currentUrl()
        if (url.isEmpty()) return
        val fragment = host()
        val id = ViewIds.webFragment
        val callback = object : WebFragment.Listener {
            override fun onDone() {
                host().closeModal(null)
            }
        }
        val args = Bundle().apply { putString("modalType", ModalType.Done.toString());putString("url", url) }
        fragment.showModal(id, callback, args)
    }

    /**
     * For each index, an existing tab is kept if its provider id is unchanged; otherwise it is
     * removed and replaced by a new holder with a fresh WebViewFragment. A new tab has no lastUrl,
     * so the next updateTabUrls loads it.
     */
    private fun buildTabs() {
        val segment = segmentCount
        for (index in 0 until segment) {
            val label = AppContext.instance.dictionaries().providerId(index)
            if (tabs.containsKey(index)) {
                val holder = tabs[index]!!
                val oldLabel = holder["label"]
                if (oldLabel == label) continue
                removeTab(index)
            }
            val holder = ConstraintLayout(host())
            holder.id = View.generateViewId()
            tabsLayout.addView(holder)
            ConstraintHelper.pinAllSidesWithMargins(
                holder,
                tabsLayout, 1.dpToPx(), 1.dpToPx(), 1.dpToPx(), 1.dpToPx()
            )
            val web = WebViewFragment()
            web.setPageListener(this)
            FragmentExtKt.replaceFragmentIn(host(), web, holder)
            val tab = ArrayMap<String, Any?>()
            tab["frag"] = web
            tab["label"] = label
            tab["holder"] = holder
            tabs[index] = tab
        }
    }

    private fun playSpeech() {
        stateHolder.speak(word, lang)
    }

    /**
     * Speech stops before the hide, so it does not continue after the panel is gone.
     */
    override fun onDismiss() {
        stateHolder.stopSpeaking(word)
        super.hide(null, null)
    }

    /**
     * Closes any child overlays that are still open and then tells the listener the panel has
     * closed.
     */
    override fun onPanelHidden(animated: Boolean) {
        super.onPanelHidden(animated)
        popup?.close()
        sheet?.close()
        chooser?.close()
        listener?.onDictionaryClosed()
    }

    /**
     * Tabs are cleared first so their fragments are removed from the host. The child overlays are
     * set to null so the ensure* helpers would build new ones, and the speaker is shut down last.
     */
    override fun onDestroy() {
        clearTabs()
        popup?.onDestroy()
        popup = null
        sheet?.onDestroy()
        sheet = null
        chooser?.onDestroy()
        chooser = null
        stateHolder.shutdown()
        super.onDestroy()
    }

    /**
     * Width is half the smaller screen dimension, clamped to 400–600dp and capped at 90% of the
     * screen width; both orientations share this width. Only the height ratio and cap differ. At
     * 1px per dp, a 1000×2000 portrait screen gives 500 wide and 750 high (cap 1400). A 2000×1000
     * landscape screen gives 500 wide and 600 high (cap 800).
     */
    override fun onResize() {
        val ctx = AppContext.instance
        val screenWidth = ctx.device().getScreenWidthLevel()
        val screenHeight = ctx.device().getScreenHeightLevel()

        val relW: Int
        val relH: Int
        if (ctx.device().isLandscape()) {
            relW = (screenWidth.atMost(screenHeight) / 2)
                .clamp(400.dpToPx(), 600.dpToPx())
                .atMost((screenWidth * 0.9).toInt())
            relH = (relW * 1.2).toInt().atMost((screenHeight * 0.8).toInt())
        } else {
            relW = (screenWidth.atMost(screenHeight) / 2)
                .clamp(400.dpToPx(), 600.dpToPx())
                .atMost((screenWidth * 0.9).toInt())
            relH = (relW * 1.5).toInt().atMost((screenHeight * 0.7).toInt())
        }
        setContentSize(relW, relH)
        super.onResize()
    }

    /**
     * Rebuilds the popup's rows so they show the latest settings.
     */
    override fun refreshPopup() {
        ensurePopup().hostFragment.reload()
    }

    fun onBack() {
        host().closeModal(null)
    }

    /**
     * Clearing lastUrl lets the next updateTabUrls try the same URL again. This only happens when
     * the failed URL belongs to the selected tab's current lookup.
     */
    override fun onPageError(url: String) {
        if (currentUrl() == url && tabs.containsKey(selectedIndex)) {
            tabs[selectedIndex]!!.put("lastUrl", null)
        }
    }

    /**
     * Closes the first open layer, in this order: popup, sheet, chooser, then the panel itself. It
     * returns true if anything was closed, so repeated calls unwind one layer at a time.
     */
    fun hasOpenPanels(): Boolean = popup?.closeIfOpen() == true || sheet?.dismissIfShown() == true
            || chooser?.hideIfShown() == true || if (!isHidden()) {
        onDismiss()
        true
    } else false

    /**
     * Each row is a map with label and type, and may have key, default and options. Keys such as
     * "seg_1" and "opt_1" encode the provider index that onOptionChanged reads back.
     */
    override fun buildOptions(): ArrayList<Map<String, Any?>> {
        val result = ArrayList<Map<String, Any?>>()
        val provider = AppContext.instance.settings()
        result.add(arrayMapOf<String, Any?>(
            "key" to "vocaPronounce",
            "label" to "Pronounce",
            "type" to "switch",
            "default" to provider.isPronounceOn()
        ))
        val segment = segmentCount
        for (index in 0 until segment) {
            // Each provider section is titled with the display name of the current lang.
            result.add(arrayMapOf<String, Any?>(
                "label" to AppContext.instance.languages().displayName(lang),
                "type" to "section"
            ))
            val ctx = AppContext.instance
            val provider2 = ctx.dictionaries().providerId(index)
            val name = AppContext.instance.dictionaries().providerName(host(), index)
            val segmentKey = "seg_$index"
            val candidates = AppContext.instance.dictionaries().providerNames(host())
            val segment: ArrayMap<String, Any?>
            // Above maxInlineOptions the row opens a value table in a modal; otherwise the names
            // are listed inline as radio options.
            if (candidates.size > maxInlineOptions) {
                segment = arrayMapOf(
                    "key" to segmentKey,
                    "label" to "#${index + 1}",
                    "type" to "right"
                )
            } else {
                segment = arrayMapOf(
                    "key" to segmentKey,
                    "label" to "#${index + 1}",
                    "type" to "radio",
                    "options" to candidates
                )
            }
            segment["default"] = name
            result.add(segment)

            // A provider that uses the translate service gets a translate-language row instead of
            // option rows and skips to the next index.
            if (ctx.dictionaries().usesGoogleTranslate(provider2)) {
                result.add(arrayMapOf<String, Any?>(
                    "key" to "googleTranslateLangCode",
                    "label" to host().resources.getString(StringRes.translateLanguageLabel),
                    "type" to "right",
                    "default" to ctx.languages().displayName(ctx.settings().translateLang())
                ))
                continue
            }
            // A provider whose options are null gets no option row.
            val candidates2 = AppContext.instance.dictionaries().options(index) ?: continue
            val optKey = "opt_$index"
            val defaultValue = AppContext.instance.dictionaries().selectedOption(index)
            if (candidates2.size > maxInlineOptions) {
                result.add(arrayMapOf<String, Any?>(
                    "key" to optKey,
                    "label" to "",
                    "type" to "right",
                    "default" to defaultValue
                ))
            } else {
                result.add(arrayMapOf<String, Any?>(
                    "key" to optKey,
                    "label" to "",
                    "type" to "radio",
                    "options" to candidates2,
                    "default" to defaultValue
                ))
            }
        }
        result.add(arrayMapOf<String, Any?>(
            "label" to "Speech Recognition",
            "type" to "section"
        ))
        // If speech input is unavailable, an info row is added and the list ends here.
        if (!SpeechInput.Companion.isAvailable(host())) {
            result.add(arrayMapOf<String, Any?>(
                "label" to "NOT SUPPORTED",
                "type" to "info"
            ))
            return result
        }
        val locales = AppContext.instance.getKeyboardCache().locales(lang)
        if (locales.isEmpty()) {
            result.add(arrayMapOf<String, Any?>(
                "label" to "NOT SUPPORTED",
                "type" to "info"
            ))
        } else {
            // Each name is built as "language (region)", for example "English (US)".
            // onOptionChanged rebuilds the same string to find the chosen locale. The first
            // locale's name is the default.
            val names = locales.map {
                "${AppContext.instance.languages().localeDisplayName(it.language())} (${it.region()})"
            }
            result.add(arrayMapOf<String, Any?>(
                "key" to "speechLang",
                "label" to "Recognition\nLocale",
                "type" to "radio",
                "options" to ArrayList(names),
                "default" to names[0]
            ))
        }
        return result
    }

    /**
     * Replaces tabs whose provider changed and rebuilds the segments, then after 1000 ms
     * re-selects the current index so its URL loads.
     */
    override fun onConfirm() {
        buildTabs()
        rebuildSegments()
        host().mainHandler.postDelayed({ selectIndex(selectedIndex) }, 1000)
    }

    /**
     * The modal closes whatever the identifier is. A changed translate language is saved and the
     * rows are reloaded; updateTabUrls reloads the selected tab only if its URL changed.
     */
    override fun onLanguageChosen(code: String, identifier: String) {
        host().closeModal(null)
        if (identifier != "googleTranslateLangCode") return
        val provider = AppContext.instance.settings()
        if (code != provider.translateLang()) {
            provider.setTranslateLang(code)
            provider.save()
            refreshPopup()
            updateTabUrls()
        }
    }

    /**
     * Runs after the modal has closed. editTarget decides whether editIndex names a provider or an
     * option, and a value equal to the current one is ignored.
     */
    override fun onTextEdited(string: String, position: Int) {
        host().closeModal {
            when (editTarget) {
                EditTarget.Provider -> {
                    val provider = AppContext.instance
                    if (provider.dictionaries().providerName(host(), editIndex) != string) {
                        provider.dictionaries().setProviderName(host(), editIndex, string)
                        ensurePopup().hostFragment.reload()
                    }
                }
                EditTarget.Option -> {
                    val provider = AppContext.instance
                    if (provider.dictionaries().selectedOption(editIndex) != string) {
                        provider.dictionaries().setSelectedOption(editIndex, string)
                        ensurePopup().hostFragment.reload()
                    }
                }
            }
        }
    }

    override fun onPageLoaded(url: String) {
        // no-op
    }

    /**
     * Dispatches on the row key. seg_ and opt_ rows either apply an inline value directly or open
     * a value table whose result comes back through onTextEdited.
     */
    override fun onOptionChanged(
        key: String,
        value: Any,
        orig: Any
    ) {
        when {
            key == "vocaPronounce" -> {
                if (value is Boolean) {
                    val ctx = AppContext.instance
                    ctx.settings().setPronounceOn(value)
                    ctx.settings().save()
                }
            }
            key.length > 4 && key.prefixOf(4) == "seg_" -> {
                // "seg_2" drops its four-character prefix and becomes index 2.
                val index = key.dropChars(4).toIntValue()
                // A non-empty string comes from an inline radio choice and is applied at once. Any
                // other value means a "right" row was tapped, so the full list opens in a modal.
                if (value is String && value.isNotEmpty()) {
                    val provider = AppContext.instance
                    if (provider.dictionaries().providerName(host(), index) != value) {
                        provider.dictionaries().setProviderName(host(), index, value)
                        ensurePopup().hostFragment.reload()
                    }
                    return
                }
                editTarget = EditTarget.Provider
                editIndex = index
                val provider2 = AppContext.instance
                val arr = provider2.dictionaries().providerNames(host())

                host().showModal(ViewIds.valueTableFragment, this, Bundle().apply {
                    putString("modalType", ModalType.Done.toString())
                    putStringArrayList("arr", arr)
                    putString("selectedString", provider2.dictionaries().providerName(host(), index))
                })
            }
            // Handled the same way as the seg_ rows, but for the provider's option list and
            // selected option.
            key.length > 4 && key.prefixOf(4) == "opt_" -> {
                val index = key.dropChars(4).toIntValue()
                if (value is String && value.isNotEmpty()) {
                    val provider = AppContext.instance
                    if (provider.dictionaries().selectedOption(index) != value) {
                        provider.dictionaries().setSelectedOption(index, value)
                        ensurePopup().hostFragment.reload()
                    }
                    return
                }
                editTarget = EditTarget.Option
                editIndex = index
                val provider3 = AppContext.instance
                val arr3 = provider3.dictionaries().options(index)
                host().showModal(ViewIds.valueTableFragment, this, Bundle().apply {
                    putString("modalType", ModalType.Done.toString())
                    putStringArrayList("arr", arr3)
                    putString("selectedString", provider3.dictionaries().selectedOption(index))
                })
            }
            // Opens the language picker limited to the translate codes; the choice comes back in
            // onLanguageChosen.
            key == "googleTranslateLangCode" -> {
                host().showModal(ViewIds.languageFragment, this, Bundle().apply {
                    putString("modalType", ModalType.Done.toString())
                    putString("identifier", "googleTranslateLangCode")
                    putStringArrayList(
                        "limitedCodes", AppContext.instance.languages().translateCodes()
                    )
                    putString("selectedCode", AppContext.instance.settings().translateLang())
                    putString("titleText", host().resources.getString(StringRes.languagePickerTitle))
                })
            }
            // Maps the chosen name back to a locale by rebuilding each name in the buildOptions
            // format. The first match is saved.
            key == "speechLang" -> {
                val selectedName = value as? String ?: return
                val locales = AppContext.instance.getKeyboardCache().locales(lang)
                for (locale in locales) {
                    if ("${AppContext.instance.languages().localeDisplayName(locale.language())} (${locale.region()})" == selectedName) {
                        AppContext.instance.getKeyboardCache().setLocale(locale.id())
                        updateViews()
                        return
                    }
                }
            }
        }
    }

    fun onCancel() {
        host().closeModal(null)
    }

    /**
     * A rebuild is needed when there are no tabs yet or when the word or language changed.
     * Reopening the same word in the same language only refreshes the views and shows the panel;
     * pronunciation still plays if it is on.
     */
    fun showWord(
        sender: View,
        word: String,
        lang: String,
        showLink: Boolean,
        callback: (() -> Unit)?
    ) {
        debugAssert(lang.length > 0)
        // Provider data for lang is prepared before any provider names, ids or URLs are read
        // below.
        AppContext.instance.dictionaries().prepare(lang, true)
        val refresh = tabs.isEmpty() || this.word != word || this.lang != lang
        this.word = word
        this.lang = lang
        this.showWebLink = showLink
        // The selection key depends on lang, so the saved tab index is read again after lang is
        // assigned.
        loadSelectedIndex()
        if (refresh) {
            buildTabs()
            rebuildSegments()
        }
        updateViews()
        // After the show finishes, a changed lookup rebuilds the segments a second time and only
        // then loads the selected tab's URL.
        super.show(sender, null) {
            if (refresh) {
                rebuildSegments()
                updateTabUrls()
            }
            if (AppContext.instance.settings().isPronounceOn()) {
                playSpeech()
            }
            callback?.invoke()
        }
    }

    /**
     * The view and fragment are removed before the map entry, because removeTabView reads them
     * from the map.
     */
    private fun removeTab(index: Int) {
        removeTabView(index)
        tabs.remove(index)
    }

    /**
     * Views are removed while the keys are iterated, and the map is cleared only afterwards, so
     * the map is not changed during the loop.
     */
    private fun clearTabs() {
        for (index in tabs.keys) {
            removeTabView(index)
        }
        tabs.clear()
    }

    /**
     * The index must already be in tabs; the fragment is removed from the host and its holder is
     * removed from the tab area.
     */
    private fun removeTabView(index: Int) {
        val tab = tabs[index]!!
        val frag = tab["frag"] as Fragment
        FragmentExtKt.removeFragment(host(), frag)
        val holder = tab["holder"] as View
        tabsLayout.removeView(holder)
    }

    /**
     * Only the per-language key is written here; the shared "selected" key is just read as a
     * fallback.
     */
    private fun saveSelectedIndex() {
        getSelectionStore().putInt(selectionKey(), selectedIndex)
        getSelectionStore().save()
    }
}
