/*
 * Shows a set of dictation items as pages of a ViewPager and drives their playback through a
 * PlaybackController kept in a ViewModel. A background thread filters the current host's dictation
 * entries by mode, name and word, then posts the list to the main thread. There updateLoadState
 * notifies the adapter and, once per ViewModel, moves to or plays the start index. The ViewModel
 * also caches child pages by position, and getCurrentChildFragment finds the active page by the
 * controller's current index. Action buttons, lazily built popups, settings and tutorial
 * highlights act on that page, and timer work posts back through the activity handler.
 */
package com.dalvizo.talkdict

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvizo.BaseFragment3
import com.dalvizo.ButtonAnimation
import com.dalvizo.EmptyFragment
import com.dalvizo.HelpPopup
import com.dalvizo.HostActivity
import com.dalvizo.InfoPopup
import com.dalvizo.LoadingFragment
import com.dalvizo.MyButton
import com.dalvizo.MyImageButton
import com.dalvizo.MyViewPager
import com.dalvizo.Navigation2
import com.dalvizo.SettingsDictFragment
import com.dalvizo.StringHelper
import com.dalvizo.Utils
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Acts as the listener for the pager, the playback controller, the child pages, the empty view,
 * the settings screen and the popups. Many of these callbacks only forward to refreshLayout or
 * updateActionMenu.
 */
class DictationFragment : BaseFragment3(), MyViewPager.PagerListener, PlaybackController.PlaybackListener, DictationChildFragment.DictationCallbacks, EmptyFragment.EmptyFragmentListener, SettingsDictFragment.Callbacks, PopupOverlay.PopupOverlayListener, HelpPopup.HelpPopupListener {
    // Views of the layout, found by id (they were kotlinx.android.synthetic properties).
    private val pager get() = requireView().findViewById<MyViewPager>(R.id.pager)
    /**
     * Each access calls requireView(), so these getters throw when the fragment has no view.
     */
    private val loading get() = requireView().findViewById<View>(R.id.loading)
    private val empty get() = requireView().findViewById<View>(R.id.empty)
    companion object {}

    /**
     * Moves from Load0 to Loading to Loaded. reloadItems and onCreate set it back to Load0, and
     * the next updateLoadState call then starts a fresh load.
     */
    enum class LoadState {Load0, Loading, Loaded }
    /**
     * Obtained through ViewModelProviders for this fragment, so the items, controller, cache and
     * flags outlive a recreated fragment instance.
     */
    class MyViewModel : ViewModel() {
        var loadState = LoadState.Load0
        var mode = CharType.Char
        /**
         * Set in onCreate from the "name" argument, or to an empty string when that key is absent.
         * startLoading reads it in Char mode.
         */
        lateinit var name: String
        /**
         * Set in onCreate from the "word" argument, or to an empty string when that key is absent.
         * In Word mode an empty value keeps every item in the prefix filter.
         */
        lateinit var word: String
        /**
         * The page shown on the first Loaded pass. It comes from the "index" argument, which
         * getInt reads as 0 when absent.
         */
        var startIndex = 0
        /**
         * Each map holds "index", the item's position after the type filter but before the later
         * filters, and "item", the TalkItem. Indices can have gaps: if the type filter keeps five
         * entries and later filters drop 1, 3 and 4, pages 0 and 1 carry "index" 0 and 2.
         */
        val items = ArrayList<HashMap<String, Any>>()
        /**
         * Assigned in onActivityCreated, and only when the activity is a HostActivity.
         */
        lateinit var host: PlaybackController
        var speed: Float = 1f
        /**
         * Reset to 0 on every page selection and incremented in onItemFinished. Speech starts only
         * once it passes 1.
         */
        var playCount = 0
        /**
         * Makes the jump to startIndex, or the direct start of playback there, happen once per
         * ViewModel, even after reloadItems.
         */
        var initialized = false
        /**
         * Written by updatePlayState. The bookmark action pauses and resumes only while it is
         * true.
         */
        var inPlayback = false
        /**
         * Pager pages keyed by position, filled by getItem and emptied by destroyItem.
         * getCurrentChildFragment looks them up by the controller's current index, which assumes
         * that index matches the pager position.
         */
        val fragments = HashMap<Int, DictationChildFragment>()
    }
    /**
     * Takes its page count from vm.items and keeps vm.fragments in step with the pages it creates
     * and destroys.
     */
    class DictationPagerAdapter(fm: FragmentManager, private val vm: MyViewModel, private val childListener : DictationChildFragment.DictationCallbacks): FragmentStatePagerAdapter(fm) {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removed before the superclass call so the cache never hands out a page the pager has
            // just destroyed.
            vm.fragments.remove(position)
            super.destroyItem(container, position, `object`)
        }
        override fun getCount(): Int { return vm.items.size }
        override fun getItem(position: Int): Fragment {
            // Needs a current host; the !! throws if there is none.
            val host = App.AppContext.hosts().current()!!
            // A cached page for this position is returned instead of building a new one.
            vm.fragments[position]?.let {
                return it
            }
            // The check uses the item's "index", not the page position: a page at position 3 whose
            // "index" is 12 is locked while the host is not unlocked.
            val locked = !host.isUnlocked() && (vm.items[position]["index"] as Int > 9) // first 10 items can be tried
            val fragment: Fragment = if (locked) {
                DictationLockedFragment()
            } else when (vm.mode) {
                CharType.Char -> DictationCharFragment()
                CharType.Word -> DictationWordFragment()
            }
            // The child page receives its pager position under the "position" key.
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.setArguments(bundle)
            @Suppress("UNCHECKED_CAST")
            (vm.fragments as HashMap<Int, Fragment>)[position] = fragment
            return fragment
        }
    }

    /**
     * Assigned in onCreate. onPageSelected and isPlaying check isInitialized because they can be
     * called before that.
     */
    lateinit var vm: MyViewModel
    private lateinit var adapter: DictationPagerAdapter
    private var infoPopup : InfoPopup? = null
    private var popupOverlay : PopupOverlay? = null
    private var helpPopup : HelpPopup? = null
    private var pollTimer: Timer? = null
    /**
     * Guards start and stop, so a running shake is not restarted and a stop with nothing running
     * does nothing.
     */
    private var animating = false
    private var hideTimer : Timer? = null
    /**
     * Created once per fragment instance. onCreateView places these into the loading and empty
     * containers, and onDestroyView removes them.
     */
    private val loadingFragment = LoadingFragment()
    private val emptyFragment = EmptyFragment()
    /**
     * Builds the overlay on first use inside the activity's POP_HOST view. The !! throws if that
     * first call happens without a HostActivity.
     */
    private fun getPopupOverlay() : PopupOverlay {
        if (popupOverlay == null) {
            (activity as? HostActivity)?.let { hostActivity ->
                val host = hostActivity.findViewById<View>(R.id.POP_HOST) as ViewGroup
                popupOverlay = PopupOverlay(hostActivity, host)
                popupOverlay!!.setListener(this)
            }
        }
        return popupOverlay!!
    }
    /**
     * Built lazily in the same way as the overlay; it is shown from the "tutorial" setting.
     */
    private fun getHelpPopup() : HelpPopup {
        if (helpPopup == null) {
            (activity as? HostActivity)?.let { hostActivity ->
                val host = hostActivity.findViewById<View>(R.id.POP_HOST) as ViewGroup
                helpPopup = HelpPopup(hostActivity, host)
                helpPopup?.setListener(this)
            }
        }
        return helpPopup!!
    }
    /**
     * Shakes the pager horizontally as a cue. The animation repeats 10 times and is stopped by a
     * touch, onRepeat or onPause.
     */
    private fun startPagerAnimation() {
        if (!animating) {
            val pager = this.pager
            // The lambda receives each animated value and writes it straight to the pager's
            // translationX.
            val animation = ButtonAnimation(2f, { value: Float -> pager.translationX = value }, { })
            animation.repeatCount = 10
            pager.startAnimation(animation)
            animating = true
        }
    }
    private fun stopPagerAnimation() {
        if (animating) {
            val pager = this.pager
            pager.clearAnimation()
            // The offset was written directly to the view, so it is zeroed here after the
            // animation is cleared.
            pager.translationX = 0f
            animating = false
        }
    }
    private fun cancelHideTimer() {
        hideTimer?.cancel()
        hideTimer = null
    }
    private fun cancelPollTimer() {
        pollTimer?.cancel()
        pollTimer = null
    }
    /**
     * One-shot timer that toggles the activity dimmer after 1000 ms. Cancelling first means
     * several setting changes within a second lead to a single toggle. The task runs on the timer
     * thread, so the toggle is posted to the activity handler.
     */
    private fun restartHideTimer() {
        cancelHideTimer()
        hideTimer = Timer()
        hideTimer?.schedule(timerTask {
            (activity as? HostActivity)?.let { hostActivity ->
                hostActivity.handler()?.post { hostActivity.dimmer().toggle() } }
        }, 1000)
    }
    /**
     * Polls every 100 ms, starting at once, on the main thread through the activity handler. On
     * the first tick where a current page exists and the controller is playing, it takes one
     * snapshot for an unlocked page and cancels the polling.
     */
    private fun startPollTimer() {
        cancelPollTimer()
        val settings = App.AppContext.settings()
        // No polling is set up when the video-frame setting for the current mode is off; for
        // example, Char mode with charVideoFrame() false returns here.
        if (if (vm.mode == CharType.Char) !settings.charVideoFrame() else !settings.wordVideoFrame()) return
        pollTimer = Timer()
        pollTimer?.schedule(timerTask {
            (activity as? HostActivity)?.handler()?.post {
                getCurrentChildFragment()?.let { fragment ->
                    if (getPlaybackController().isPlaying()) {
                        getPlaybackController().takeSnapshot { bitmap -> (fragment as? DictationUnlockedFragment)?.displayBitmap(bitmap) }
                        cancelPollTimer()
                    }
                }
            }
        }, 0, 100)
    }
    /**
     * Drives the screen from vm.loadState. From Load0 it starts loading. On Loaded it notifies the
     * adapter and, the first time only, either selects startIndex or starts playing there when the
     * pager already shows that page.
     */
    private fun updateLoadState() {
        when(vm.loadState) {
            LoadState.Load0 -> {
                startLoading()
            }
            LoadState.Loading -> {
            }
            LoadState.Loaded -> {
                // Notified on every Loaded pass, because startLoading has just replaced the
                // contents of vm.items.
                adapter.notifyDataSetChanged()
                if (!vm.initialized) {
                    vm.initialized = true
                    // If the pager shows a different page, selecting startIndex without smooth
                    // scrolling lets the page-change listeners start polling. Otherwise playback
                    // is started directly below.
                    if (pager != null && pager.currentItem != vm.startIndex) {
                        pager.setCurrentItem(vm.startIndex, false)
                    } else {
                        activity.let {
                            if (it is HostActivity) {
                                // The activity handler is passed to the controller when the
                                // activity is a HostActivity.
                                vm.host.play(vm.startIndex, it.handler())
                            } else {
                                vm.host.play(vm.startIndex)
                            }
                        }
                        // This pass returns before refreshLayout and updateActionMenu.
                        return
                    }
                }
            }
        }
        // A Load0 pass reaches this after startLoading has already refreshed once through its own
        // Loading pass.
        refreshLayout()
        updateActionMenu()
    }
    private fun startLoading() {
        // Loading is set before the recursive call, so updateLoadState takes the empty Loading
        // branch instead of starting another load.
        vm.loadState = LoadState.Loading
        updateLoadState()
        Thread {
            val host = App.AppContext.hosts().current()!!
            // The type filter keeps Sentence items in Char mode and Word items in Word mode, and
            // mapIndexed numbers the survivors. In Word mode, an entry stays only if its "index"
            // is 0, or config has a current item for it that isLocked does not report, and its m()
            // starts with vm.word when vm.word is set. In Char mode, an empty vm.name keeps only
            // items whose own index() is 0.
            val items = host.getDictation()
                .iterator()
                .asSequence()
                .filter { it -> if (vm.mode == CharType.Char) it.getType() == TalkItemType.Sentence else it.getType() == TalkItemType.Word }
                .mapIndexed{idx, it -> hashMapOf<String, Any>("index" to idx, "item" to it)}
                .filter { if (vm.mode == CharType.Char) true else it["index"] == 0 || (App.AppContext.config().currentItem(it["item"] as TalkItem) != null && !App.AppContext.config().isLocked(it["item"] as TalkItem, (it["item"] as TalkItem).index())) }
                .filter { if (vm.mode == CharType.Word) true else vm.name.isNotEmpty() || ((it["item"] as TalkItem).index()) == 0 }
                .filter { if (vm.mode == CharType.Char) true else vm.word.isEmpty() || ((it["item"] as TalkItem).m().startsWith(vm.word)) }
                .toList()
            // vm.items is changed on the main thread, right before updateLoadState notifies the
            // adapter.
            (activity as? HostActivity)?.handler()?.post {
                // This block runs only when the activity is a HostActivity with a handler;
                // otherwise the results are dropped and the state stays Loading. The list is
                // cleared, refilled and marked Loaded in one main-thread step, just before the
                // adapter is notified.
                vm.items.clear()
                vm.items.addAll(items)
                vm.loadState = LoadState.Loaded
                updateLoadState()
            }
        }.start()
    }
    /**
     * Records whether playback can run and hides an open overlay once it can.
     */
    private fun updatePlayState(playable :Boolean) {
        vm.inPlayback = playable
        // With no overlay built yet, hidden is true, so this check never creates the overlay.
        val hidden = if (popupOverlay != null) popupOverlay!!.isHidden() else true
        if (playable && !hidden) {
            getPopupOverlay().hide()
        }
    }
    override fun onChildChanged(fragment: EmptyFragment) { refreshLayout() }
    override fun onChildAttached(fragment: EmptyFragment) { }
    override fun onPlaybackStart() { updateActionMenu() }
    override fun getSettingsItems(): ArrayList<HashMap<String, Any>> = vm.items
    /**
     * The layout refresh is posted to the activity handler instead of running in the callback
     * itself.
     */
    override fun onPlaybackStop() { (activity as? HostActivity)?.handler()?.post { refreshLayout() } }
    override fun onBackPressedCheck() {
        super.onBackPressedCheck()
        // Back stops playback and refreshes only when this is the current screen and the active
        // page is unlocked.
        if (App.AppContext.navigation().isCurrentScreen(this))
            (getCurrentChildFragment() as? DictationUnlockedFragment)?.let { vm.host.stop(); refreshLayout() }
    }
    override fun reloadItems() {
        // initialized stays true, so a reload does not jump back to startIndex.
        vm.loadState = LoadState.Load0
        updateLoadState()
    }
    override fun showInfoPopup() { getInfoPopup().overlay().reload() }
    override fun isTutorialShown(): Boolean { return false }
    /**
     * Each press closes at most one visible popup, checked in the order info, overlay, help, and
     * reports the press as handled.
     */
    override fun handleBackPress(): Boolean {
        infoPopup?.let { if (!it.isHidden()) {it.hide(); return true} }
        popupOverlay?.let { if (!it.isHidden()) {it.hide(); return true} }
        helpPopup?.let { if (!it.isHidden()) {it.hide(); return true} }
        return super.handleBackPress()
    }
    /**
     * Runs only while this is the current screen. The title is 1-based, so current index 2 of 7
     * items reads "# 3 / 7". Action buttons exist only for an unlocked page, as info, reset and
     * bookmark in that order; getTutorialItems relies on that order.
     */
    override fun updateActionMenu() {
        if (!App.AppContext.navigation().isCurrentScreen(this)) return
        (activity as? HostActivity)?.let { hostActivity ->
            var items :List<Map<String,Any>>? = null
            // Left items are cleared on every call.
            hostActivity.setLeftActionItems(null)
            if (vm.loadState == LoadState.Loaded) {
                // An index at or past the item count shows the loading title and leaves the action
                // items null.
                if (vm.host.currentIndex() < vm.items.size) {
                    hostActivity.setTitle("# " + (vm.host.currentIndex() + 1) + " / " + vm.items.size)
                    (getCurrentChildFragment() as? DictationUnlockedFragment)?.let {
                        val item = vm.items[vm.host.currentIndex()]
                        // The bookmark entry is read under the "bookmark" key and cast to
                        // TalkTestBookmark.Item.
                        val bm = item["bookmark"] as TalkTestBookmark.Item
                        val color = App.AppContext.colors().normal()
                        items = listOf(
                            mapOf("image" to App.AppContext.icons().firstIcon(), "action" to {
                                // Each action cancels snapshot polling first, so no snapshot
                                // reaches the page after the user acts.
                                cancelPollTimer()
                                getInfoPopup().show()
                            }),
                            mapOf("image" to App.AppContext.icons().secondIcon(), "action" to {
                                cancelPollTimer()
                                (getCurrentChildFragment() as? DictationUnlockedFragment)?.let { fragment ->
                                    fragment.reset()
                                    refreshLayout()
                                }
                            }),
                            mapOf("image" to App.AppContext.icons().thirdIcon(), "color" to (if (bm.isBookmarked()) App.AppContext.colors().highlight() else color), "action" to {
                                cancelPollTimer()
                                (getCurrentChildFragment() as? DictationUnlockedFragment)?.let {
                                    val bookmark = vm.items[vm.host.currentIndex()]["bookmark"] as TalkTestBookmark.Item
                                    // Pauses only during playback. The close callback checks
                                    // vm.inPlayback again at the time it runs before resuming.
                                    if (vm.inPlayback) {
                                        vm.host.pause()
                                    }
                                    App.AppContext.navigation().showMyBookmarkFragment(
                                        requireActivity(),
                                        bookmark.getType(),
                                        bookmark.getName(),
                                        bookmark.getMediaType(),
                                        bookmark.getWord()
                                    ) { _ ->
                                        if (vm.inPlayback) {
                                            vm.host.resume()
                                        }
                                    }
                                }
                            })
                        )
                    }
                } else {
                    hostActivity.setTitle("Loading..")
                }
            } else {
                hostActivity.setTitle("Loading..")
            }
            // Passing null clears the action items.
            hostActivity.setActionItems(items)
        }
        super.updateActionMenu()
    }
    fun getErrorMessage() : String {
        // A current index outside 0 until vm.items.size gives the generic message.
        if (vm.host.currentIndex() < 0 || vm.host.currentIndex() >= vm.items.size) {
            return "Unable to load Media content"
        }
        val item = vm.items[vm.host.currentIndex()]["item"] as TalkItem
        // The longer message is used when StringHelper.isMissing reports the item's d() value as
        // missing.
        return if (StringHelper.isMissing(item.d())) "Failed to load video file. If this happens all the time, please delete the Talk and download it again" else "Unable to load Media content"
    }
    /**
     * Returns null when the page at the controller's current index has not been created yet or has
     * been destroyed.
     */
    fun getCurrentChildFragment() : DictationChildFragment? {
        val oc = vm.fragments[vm.host.currentIndex()]
        (oc as? DictationChildFragment)?.let { return it }
        return null
    }
    fun getInfoPopup(): InfoPopup {
        if (infoPopup == null) {
            (activity as? HostActivity)?.let { hostActivity ->
                val host = hostActivity.findViewById<View>(R.id.POP_HOST) as ViewGroup
                val popup = InfoPopup(hostActivity, host)
                // The listener is set on the popup's overlay, which reaches this fragment through
                // PopupOverlayListener.
                popup.overlay().setListener(this)
                infoPopup = popup
            }
        }
        return infoPopup!!
    }
    /**
     * Shows exactly one of loading, pager or empty view. Loading is shown before Loaded, the pager
     * when items exist, and the empty view with the default message otherwise. It then asks the
     * current page to refresh, and does nothing unless this is the current screen.
     */
    fun refreshLayout() {
        if (!App.AppContext.navigation().isCurrentScreen(this)) return
        if (vm.loadState == LoadState.Loaded) {
            loading.visibility = View.INVISIBLE
            if (vm.items.size > 0) {
                val vEmpty = empty
                vEmpty.visibility = View.INVISIBLE
                val vPage = pager
                vPage.visibility = View.VISIBLE
            } else {
                val vPage = pager
                vPage.visibility = View.INVISIBLE
                val vEmpty = empty
                vEmpty.visibility = View.VISIBLE
                // getMessageView can return null, in which case the message text is not set.
                val vText: TextView? = emptyFragment.getMessageView()
                vText?.setText(R.string.empty_list_default)
            }
        } else {
            loading.visibility = View.VISIBLE
            val vEmpty = empty
            vEmpty.visibility = View.INVISIBLE
            val vPage = pager
            vPage.visibility = View.INVISIBLE
        }
        getCurrentChildFragment()?.let { it.refreshItem() }
    }
    /**
     * Each entry is a map with "label" and "type", plus "key", "options" and "default" where
     * needed. The keys must match the branches of onSettingChanged.
     */
    override fun getSettingsItemsList() :ArrayList<HashMap<String, Any>> {
        val list = ArrayList<HashMap<String, Any>>()
        list.add(hashMapOf<String, Any>("label" to "", "type" to "section"))
        (getCurrentChildFragment() as? DictationUnlockedFragment)?.let {
            list.add(hashMapOf<String, Any>("key" to "tutorial", "label" to "TUTORIAL", "type" to "button"))
        }
        var map = hashMapOf<String, Any>("key" to "dictationFontSize", "label" to "Font Size", "type" to "radio")
        val options = ArrayList<String>()
        val defaultSize = App.AppContext.fontSizes().defaultSize()
        val selectedSize = App.AppContext.settings().fontSize()
        // With min 12, default 14 and max 16, the options read "12", "13", "14 (default)", "15",
        // "16".
        for (i in App.AppContext.fontSizes().minSize() until defaultSize) { options.add(i.toString()) }
        options.add(defaultSize.toString()+" (default)")
        for (i in defaultSize+1..App.AppContext.fontSizes().maxSize()) { options.add(i.toString()) }
        map["options"] = options
        // The default string carries the same suffix as the matching option, so a selected 14
        // yields "14 (default)".
        map["default"] = if (selectedSize == defaultSize) selectedSize.toString()+" (default)" else selectedSize.toString()
        list.add( map)
        // mode-specific settings
        var charMenu = when (vm.mode) {
            CharType.Char ->  {
                list.add( hashMapOf<String, Any>("label" to "Dictation - TEDICT", "type" to "section"))
                list.add( hashMapOf<String, Any>("key" to "charInfiniteLoop", "label" to "Auto Repeat", "type" to "switch",
                    "default" to App.AppContext.settings().charAutoRepeat()))
                list.add( hashMapOf<String, Any>("key" to "charShowVideo", "label" to "Video Frame", "type" to "switch",
                    "default" to App.AppContext.settings().charVideoFrame()))
                list.add( hashMapOf<String, Any>("key" to "charSkipButton", "label" to "Skip Button", "type" to "switch",
                    "default" to App.AppContext.settings().charSkipButton()))
                list.add( hashMapOf<String, Any>("label" to "External Keyboard Hot Keys", "type" to "section"))
                // Builds the multi-line hot-key text as the value of this branch.
                StringBuffer().append("Left/Right, < / >: Prev/Next\n").append("Up/Down: Speed Up/Down\n").append("|, Clear: Reset\n").append("Tab: Bookmark\n").append("Enter: Play/Pause\n").append("`, ': Voice Dictation\n").append("~, \": Skip (if Switched ON)").toString()
            }
            CharType.Word ->  {
                list.add( hashMapOf<String, Any>("label" to "Dictation - TEDICTisy", "type" to "section"))
                list.add( hashMapOf<String, Any>("key" to "wordInfiniteLoop", "label" to "Auto Repeat", "type" to "switch",
                    "default" to App.AppContext.settings().wordAutoRepeat()))
                list.add( hashMapOf<String, Any>("key" to "wordShowVideo", "label" to "Video Frame", "type" to "switch",
                    "default" to App.AppContext.settings().wordVideoFrame()))
                list.add( hashMapOf<String, Any>("key" to "wordSkipButton", "label" to "Skip Button", "type" to "switch",
                    "default" to App.AppContext.settings().wordSkipButton()))
                null
            }
        }
        charMenu?.let {list.add( hashMapOf<String, Any>("key" to "charInfo", "label" to it, "type" to "info")) }
        list.add( hashMapOf<String, Any>("label" to "", "type" to "section"))
        // resources needs the fragment to be attached when this list is built.
        list.add( hashMapOf<String, Any>("label" to "\n\"Adjust Sync Timing: Video Player > " + resources.getString(R.string.fa_cog) + " button > Subtitle > Sync Timing\"\n", "type" to "info"))

        return list
    }
    /**
     * The rate is kept in vm so onReset can apply it again.
     */
    override fun setPlaybackRate(rate: Float) { vm.speed = rate; vm.host.setPlaybackRate(rate) }
    /**
     * For each switch the setting is stored and the dimmer timer restarted. Video-frame and skip
     * switches also refresh the layout, while auto-repeat is only read when an item finishes.
     * Values of the wrong type are ignored by the as? casts.
     */
    override fun onSettingChanged(key: String, v: Any) {
        when (key) {
            "dictationFontSize" -> {
                (v as? String)?.let { it ->
                    val selected = StringHelper.parseInt(it)
                    val settings = App.AppContext.settings()
                    // An unchanged size skips the save, the child's onExit and the refresh.
                    if (selected != settings.fontSize()) {
                        settings.setFontSize(selected)
                        settings.save()
                        getCurrentChildFragment()?.let {
                            it.onExit()
                        }
                        refreshLayout()
                    }
                }
            }
            "charShowVideo" -> { (v as? Boolean)?.let {App.AppContext.settings().setCharVideoFrame(it); restartHideTimer(); refreshLayout()} }
            "charSkipButton" -> { (v as? Boolean)?.let {App.AppContext.settings().setCharSkipButton(it); restartHideTimer(); refreshLayout()} }
            "charInfiniteLoop" ->{ (v as? Boolean)?.let {App.AppContext.settings().setCharAutoRepeat(it); restartHideTimer()} }
            "wordShowVideo" -> { (v as? Boolean)?.let {App.AppContext.settings().setWordVideoFrame(it); restartHideTimer(); refreshLayout()} }
            "wordSkipButton" ->{ (v as? Boolean)?.let {App.AppContext.settings().setWordSkipButton(it); restartHideTimer(); refreshLayout()} }
            "wordInfiniteLoop" -> { (v as? Boolean)?.let {App.AppContext.settings().setWordAutoRepeat(it); restartHideTimer()} }
            "tutorial" -> { getInfoPopup().hide(); getHelpPopup().show() }
        }
    }
    /**
     * MyViewPager's own selection callback. A playable page attaches the dimmer to the pager;
     * otherwise a playing unlocked page is paused. The reset play count delays speech on the new
     * page until its second finish.
     */
    override fun onPageSelected(playable: Boolean) {
        if (!this::vm.isInitialized) return
        if (playable)
            (activity as? HostActivity)?.let {
                it.dimmer().attach(pager)
            }
        else
            (getCurrentChildFragment() as? DictationUnlockedFragment)?.let {
                if (vm.host.isPlaying()) vm.host.pause()
            }
        vm.playCount = 0
        refreshLayout()
        updateActionMenu()
    }
    /**
     * Shows the overlay through the activity handler.
     */
    override fun onNext() { (activity as? HostActivity)?.handler()?.post { getPopupOverlay().show() } }
    override fun onPrevious() { startPagerAnimation() }
    override fun onRepeat() { stopPagerAnimation() }
    override fun getPlaybackHost(): PlaybackController { return vm.host }
    /**
     * Returns true once at least one item is loaded, whatever the controller is doing.
     */
    override fun isPlaying(): Boolean { if (!this::vm.isInitialized) return false; return vm.items.size >= 1 }
    override fun getItems(): ArrayList<HashMap<String, Any>> { return vm.items }
    override fun getPlaybackController(): PlaybackController { return vm.host }
    override fun onRefreshRequested() { refreshLayout() }
    override fun getPlaybackRate(): Float { return vm.speed }
    /**
     * For an unlocked page it returns the "holder" layout and an "arr" of button/text pairs;
     * otherwise it returns an empty map.
     */
    override fun getTutorialItems(): HashMap<String, Any> {
        val highlights = ArrayList<HashMap<String, Any>>()
        val fragment = getCurrentChildFragment()
        (fragment as? DictationUnlockedFragment)?.let {
            // play
            val play = StringBuffer().append("Play / Pause\n").append("* Double Tap to play from the beginning when paused")
            highlights.add(hashMapOf("sender" to it.requireView().findViewById(R.id.btnPlayPause) as MyImageButton, "text" to play.toString()))
            // voice
            val check = StringBuffer().append("Voice Dictation\n").append("* Tap and Speak what you heard")
            highlights.add(hashMapOf("sender" to it.requireView().findViewById(R.id.btnVoice) as MyImageButton, "text" to check.toString()))
            // speed
            val speed = StringBuffer().append("Speed Control")
            highlights.add(hashMapOf("sender" to it.requireView().findViewById(R.id.btnSpeed) as MyButton, "text" to speed.toString()))
            // skip
            val btn = it.requireView().findViewById(R.id.btnSkip) as MyImageButton
            val visible = Navigation2.isSkipVisible(btn)
            // The skip highlight is added only when Navigation2.isSkipVisible returns false.
            if (!visible) {
                val skip = StringBuffer().append("Skip\n").append("* You can hide this in Settings")
                highlights.add(hashMapOf("sender" to it.requireView().findViewById(R.id.btnSkip) as MyImageButton, "text" to skip.toString()))
            }
            // volume
            val volume = StringBuffer().append("Volume")
            highlights.add(hashMapOf("sender" to it.requireView().findViewById(R.id.btnVolume) as MyImageButton, "text" to volume.toString()))
            (activity as? HostActivity)?.let {
                // Matches the three buttons set by updateActionMenu: index 2 is bookmark, 1 is
                // reset and 0 opens the info popup, labelled Settings here.
                if (it.actionButtons().size == 3) {
                    // bookmark
                    val ub = StringBuffer().append("Bookmark")
                    highlights.add(hashMapOf("sender" to it.actionButtons()[2], "text" to ub.toString()))
                    // reset
                    val reset = StringBuffer().append("Reset")
                    highlights.add(hashMapOf("sender" to it.actionButtons()[1], "text" to reset.toString()))
                    // settings
                    val info = StringBuffer().append("Settings\n").append("* You can open this tutorial again")
                    highlights.add(hashMapOf("sender" to it.actionButtons()[0], "text" to info.toString()))
                }
            }
            return hashMapOf("holder" to it.requireView().findViewById(R.id.holder) as LinearLayout, "arr" to highlights)
        }
        return HashMap()
    }
    override fun onReset() {
        // Applies the stored speed again and marks the controller not playable until the next load
        // reports otherwise.
        vm.host.setPlaybackRate(vm.speed)
        vm.host.setPlayable(false)
    }
    override fun onPlaybackLoad(play: Boolean) {
        (activity as? HostActivity)?.handler()?.post { updatePlayState(play) }
    }
    override fun onPlayerLoadChanged(playable: Boolean) {
        // Each change toggles the dimmer. A playable load pauses an unlocked page while the
        // activity is in the foreground.
        Utils.log(this, "DictationFragment - onDictationPlayerLoadChanged : playable: " + playable)
        (activity as? HostActivity)?.let { activity ->
            activity.dimmer().toggle()
            if (activity.isForeground() && playable) {
                val fragment = getCurrentChildFragment()
                (fragment as? DictationUnlockedFragment)?.let {
                    vm.host.pause()
                }
            }
        }
    }
    override fun onItemFinished() {
        // With no current page nothing happens. The first finish on a page only counts; from the
        // second on, the item is spoken.
        getCurrentChildFragment()?.let { fragment ->
            val item = vm.items[vm.host.currentIndex()]
            val tItem = item["item"] as TalkItem
            val index = item["index"] as Int
            var finished = false
            vm.playCount++
            if (vm.playCount > 1) {
                App.AppContext.services().voiceEngine().speak(tItem.m(), vm.mode, fragment.getTitle())
            }
            val settings = App.AppContext.settings()
            // The auto-repeat setting for the page's type decides whether to move on.
            finished = if (fragment is DictationCharFragment) settings.charAutoRepeat() else settings.wordAutoRepeat()
            // The pager is looked up again when the delayed step runs, so nothing happens if the
            // view is gone by then.
            if (finished) {
                (activity as? HostActivity)?.handler()?.postDelayed({ view?.findViewById<MyViewPager>(R.id.pager)?.advance() }, 1000)
            }
        }
    }
    /**
     * Shows the message from getErrorMessage with an empty callback.
     */
    override fun showItemInfo() { showAlert(getErrorMessage()) { } }
    /**
     * Needs vm from onCreate. The adapter, listeners and controller are set up only for a
     * HostActivity, then updateLoadState either starts loading or, with a kept ViewModel already
     * Loaded, notifies the new adapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? HostActivity)?.let { hostActivity ->
            adapter = DictationPagerAdapter(childFragmentManager, vm, this)
            pager.adapter = adapter
            pager.setListener(this)
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // Each page selection restarts snapshot polling.
                override fun onPageSelected(position: Int) { startPollTimer() }
            })
            // A touch stops the shake and returns false, so the pager still handles the touch.
            pager.setOnTouchListener { _, _ ->
                stopPagerAnimation()
                false
            }
            // A new controller replaces the one in vm, which onDestroy released.
            vm.host = PlaybackController(this, hostActivity)
        }
        updateLoadState()
    }
    /**
     * Lets each built popup lay itself out for the new configuration, then refreshes the views.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        infoPopup?.onConfigChanged()
        popupOverlay?.onConfigChanged()
        helpPopup?.onConfigChanged()
        refreshLayout()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)
        // A load left by an earlier instance posts to that instance's activity and is dropped; load again.
        if (vm.loadState == LoadState.Loading) vm.loadState = LoadState.Load0
        // "type" must name a CharType, or valueOf throws IllegalArgumentException.
        arguments?.let {
            it.getString("type")?.let { vm.mode = CharType.valueOf(it) }
            vm.name = it.getString("name") ?: ""
            vm.word = it.getString("word") ?: ""
            vm.startIndex = it.getInt("index")
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dictation, container, false)
        // The loading and empty fragments are placed only for a HostActivity.
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.loading, loadingFragment)
            transaction.replace(R.id.empty, emptyFragment)
            transaction.commit()
        }
        return view
    }
    /**
     * Toggles the dimmer back if it is not dimmed, then detaches and releases the controller.
     */
    override fun onDestroy() {
        (activity as? HostActivity)?.let { host ->
            if (!host.dimmer().isDimmed()) {
                host.dimmer().toggle()
            }
        }
        vm.host.setView(null)
        vm.host.release()
        super.onDestroy()
    }
    override fun onDestroyView() {
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(emptyFragment)
            transaction.remove(loadingFragment)
            // commitAllowingStateLoss lets the removal go through even after state has been saved.
            transaction.commitAllowingStateLoss()
        }
        if (infoPopup != null) {
            infoPopup!!.dismiss()
        }
        // The popups are dropped with the view, so the next view builds fresh ones in its
        // POP_HOST.
        infoPopup = null
        if (popupOverlay != null) {
            popupOverlay!!.dismiss()
        }
        popupOverlay = null
        if (helpPopup != null) {
            helpPopup!!.dispose()
        }
        helpPopup = null
        super.onDestroyView()
    }
    /**
     * Stops polling and the shake, then suspends and stops the controller.
     */
    override fun onPause() {
        super.onPause()
        cancelPollTimer()
        stopPagerAnimation()
        vm.host.suspend()
        vm.host.stop()
    }
    override fun onResume() {
        super.onResume()
        // Resumes the controller, then redraws the views and the action menu.
        vm.host.resume()
        refreshLayout()
        updateActionMenu()
    }
}
