/*
 * Shows a list of entries from one talk or from a word search, and plays the current entry through
 * a PlaybackController a configured number of times, with an optional shadowing mode that adds a
 * listening step and a recording step to every repeat. The work follows a load state kept in
 * MyViewModel: dispatchLoadState starts a background thread for Load0 or Load1 and sets Loading,
 * and on Loaded it starts playback at vm.startIndex once. After that, playback callbacks drive the
 * flow: onPlayStart picks the shadowing step from vm.index modulo 3, and onTalkFinished advances
 * vm.index and decides whether to play again or stop. Settings changes arrive through
 * onSettingChanged and write to the shared repeater settings. Lifecycle order matters: onCreate
 * reads the arguments into the view model, onActivityCreated builds the adapter and vm.host before
 * the first dispatch, and onPause and onResume move the paused flag and save or restore the
 * position.
 */
package com.dalvizo.talkdict

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.NotificationManagerCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SearchView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.dalvizo.BaseFragment4
import com.dalvizo.EmptyFragment
import com.dalvizo.HostActivity
import com.dalvizo.InfoPopup
import com.dalvizo.ItemList
import com.dalvizo.JsonStateStore
import com.dalvizo.LoadingFragment
import com.dalvizo.MyButton
import com.dalvizo.MyImageButton
import com.dalvizo.MyProgressBar
import com.dalvizo.MyRecyclerView
import com.dalvizo.MyTextView
import com.dalvizo.ProgressTint
import com.dalvizo.SettingsDictFragment
import com.dalvizo.TextUtils
import com.dalvizo.Utils
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer

/**
 * Receives events from the recycler list, the playback controller, the empty placeholder, the
 * settings list and both popup controllers, and routes each of them to the shared view model and
 * the control bar.
 */
class RepeaterFragment : BaseFragment4(),
    MyRecyclerView.RecyclerEventListener, PlaybackController.PlaybackListener, EmptyFragment.EmptyFragmentListener,
    SettingsDictFragment.SettingsListener, PlayPopupController.Listener, PopupController.Listener {

    /**
     * Obtained in onCreate from ViewModelProviders, so it outlives view re-creation. Every other
     * member reads its state from here, which means nothing may touch it before onCreate runs.
     */
    lateinit var vm: MyViewModel
    /**
     * Created lazily by getPlayer. It stores the last played position under vm.name, which onPause
     * writes and checkPendingRecord reads back.
     */
    private var player: JsonStateStore? = null
    private lateinit var adapter: RepeaterAdapter

    /**
     * Each of the three popups is built on first use by its getter and set back to null in
     * onDestroyView, so a new view gets new popups.
     */
    private var playPopup: PlayPopupController? = null
    private var controlPopup: PopupController? = null
    private var shadowPopup: InfoPopup? = null

    /**
     * The playback timer ticks while media is playing. The delay timer is a one-shot that starts
     * after a setting changes.
     */
    private var playbackTimer: Timer? = null
    private var delayTimer: Timer? = null

    /**
     * Child fragments that are placed into the loading container and the empty container in
     * onCreateView and removed in onDestroyView.
     */
    private val loadingFragment = LoadingFragment()
    private val emptyFragment = EmptyFragment()

    /**
     * Load0 leads to a remote load and Load1 to a local load. Loading means a load thread has been
     * started. Loaded ends the cycle and starts playback.
     */
    enum class LoadState { Load0, Load1, Loading, Loaded }

    /**
     * Binds vm.listModel rows to views. It reads vm.arrItems through each row's datapos, and it
     * reads vm.host.currentIndex to decide which item row is the expanded row that carries the
     * video.
     */
    class RepeaterAdapter(
        private val vm: MyViewModel,
        private val listener: MyRecyclerView.RecyclerEventListener
    )
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object

        override fun getItemCount(): Int {
            return vm.listModel.size()
        }

        /**
         * The position is used as the view type, so each row gets its own type, and
         * onCreateViewHolder can use viewType as a list index to choose a layout for that exact
         * row.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        /**
         * A section header row with one text view.
         */
        class SectionHolder(v: View) : RecyclerView.ViewHolder(v) {
            val textView: TextView by lazy { v.findViewById<TextView>(R.id.textView) }
        }

        /**
         * The expanded row for the current item. It holds the text, an info button, and the layout
         * that receives the video.
         */
        class RepeaterHolder(v: View) : RecyclerView.ViewHolder(v) {
            val textView: TextView by lazy { v.findViewById<TextView>(R.id.textView) }
            val info: MyImageButton by lazy { v.findViewById<MyImageButton>(R.id.info) }
            val holderParent: LinearLayout by lazy { v.findViewById<LinearLayout>(R.id.holderParent) }
            val holder: LinearLayout by lazy { v.findViewById<LinearLayout>(R.id.holder) }
        }

        /**
         * A compact one-line row for every item that is not current.
         */
        class Text1Holder(v: View) : RecyclerView.ViewHolder(v) {
            val textView: TextView by lazy { v.findViewById<TextView>(R.id.text1) }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            // This lookup works only because getItemViewType returns the position as the type.
            val item = vm.listModel.get(viewType)

            if (item.type == ItemList.EntryType.Item) {
                // The layout is fixed when the holder is created. The row whose datapos equals the
                // current index gets the video layout, and every other item row gets the one-line
                // layout.
                return if (item.datapos == vm.host.currentIndex) {
                    val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_repeater, viewGroup, false)
                    RepeaterHolder(view)
                } else {
                    val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_text1, viewGroup, false)
                    Text1Holder(view)
                }
            } else {
                val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_section, viewGroup, false)
                return SectionHolder(view)
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            val item = vm.listModel.get(position)

            // A holder is bound only when the row's entry type matches the holder class. On a
            // mismatch the holder keeps whatever it showed before.
            if (viewHolder is SectionHolder) {
                if (item.type != ItemList.EntryType.Section) {
                    return
                }
                viewHolder.apply {
                    textView.textSize = App.AppContext.repeaterSettings().fontSize().toFloat()
                    val label = vm.listModel.sectionTitle(item.section)
                    textView.text = label
                }
            }
            else if (viewHolder is RepeaterHolder) {
                if (item.type != ItemList.EntryType.Item) {
                    return
                }
                // A datapos of -1 marks a row with no data. The size check covers a row that is
                // still on screen after reloadList has cleared arrItems.
                if (item.datapos == -1 || vm.arrItems.size <= item.datapos) {
                    return
                }
                viewHolder.apply {

                    textView.textSize = App.AppContext.repeaterSettings().fontSize().toFloat()

                    val data = vm.arrItems[item.datapos]
                    val i = data["item"] as TalkItem
                    val t = data["test"] as JSONObject
                    val c = data["index"] as Int

                    // content1 is read with getString, which throws if the key is absent. content2
                    // is optional and becomes empty when it is missing.
                    val content1 = t.getString("content1")
                    val content2 = if (t.has("content2")) t.getString("content2") else ""

                    // For example, an index value of 0 and a content1 of "Hello" give "#1. Hello".
                    val str = "#" + (c + 1) + ". " + content1
                    val spanAttr = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    val builder = SpannableStringBuilder()
                    // The header line is bold and black from the start of the builder to the end
                    // of str.
                    var start = builder.length
                    var stop: Int
                    builder.append(str)
                    stop = builder.length
                    builder.setSpan(StyleSpan(Typeface.BOLD), start, stop, spanAttr)
                    builder.setSpan(ForegroundColorSpan(Color.BLACK), start, stop, spanAttr)

                    // The ranges are indexes into str, and str starts at builder index 0, so they
                    // line up with the builder. range.last is inclusive and a span end is
                    // exclusive, so 1 is added: the word "cat" in "#1. cat" is found at 4..6 and
                    // is spanned over 4 to 7.
                    if (vm.word.isNotEmpty()) {
                        for (range in TextUtils.findAll(str, vm.word)) {
                            builder.setSpan(
                                ForegroundColorSpan(App.AppContext.colors().matchColor()),
                                range.first,
                                range.last + 1,
                                spanAttr
                            )
                        }
                    }

                    // When content2 is present it goes on a second line in dark gray, after a
                    // newline, so the highlight spans on the first line stay in place.
                    if (content2.isNotEmpty()) {
                        builder.append("\n")
                        start = builder.length
                        builder.append(content2)
                        stop = builder.length
                        builder.setSpan(StyleSpan(Typeface.NORMAL), start, stop, spanAttr)
                        builder.setSpan(ForegroundColorSpan(Color.DKGRAY), start, stop, spanAttr)
                    }

                    textView.text = builder

                    info.setImageDrawable(App.AppContext.icons().infoIcon())
                    info.setColorFilter(Color.parseColor("#000000"))

                    // The video area's height is Utils.dp(screenWidth) times 0.5, or times 0.4 in
                    // landscape. For example, a converted width of 720 gives 360 in portrait and
                    // 288 in landscape.
                    if (App.AppContext.activities().current() is HostActivity) {
                        val param = LinearLayout.LayoutParams(holderParent.layoutParams)

                        val screenW = App.AppContext.device().screenWidth()
                        var mul = 0.5f
                        if (App.AppContext.device().isLandscape()) {
                            mul = 0.4f
                        }
                        val videoH = (Utils.dp(screenW) * mul).toInt()

                        param.height = videoH
                        holderParent.layoutParams = param
                    }

                    // Hands this row's container to the playback controller so the video is drawn
                    // inside the current row. onDestroy sets it back to null.
                    vm.host.setVideoHolder(holder)

                }
            }
            else if (viewHolder is Text1Holder) {
                if (item.type != ItemList.EntryType.Item) {
                    return
                }
                if (item.datapos == -1 || vm.arrItems.size <= item.datapos) {
                    return
                }
                viewHolder.apply {

                    textView.textSize = App.AppContext.repeaterSettings().fontSize().toFloat()

                    val data = vm.arrItems[item.datapos]
                    val i = data["item"] as TalkItem
                    val t = data["test"] as JSONObject
                    val c = data["index"] as Int
                    var content1 = t.getString("content1")

                    // The number prefix is added before fitting, so the fitted text includes "#n.
                    // ". The text, the view, a width of Utils.dp(90) and 1 are passed to fitText,
                    // and its result replaces content1.
                    content1 = "#" + (c + 1) + ". " + content1
                    content1 = TextUtils.fitText(
                        content1,
                        textView,
                        Utils.dp(90),
                        1
                    )
                    val builder = SpannableStringBuilder()
                    val start: Int
                    val stop: Int
                    val spanAttr = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE

                    start = builder.length
                    builder.append(content1)
                    stop = builder.length
                    builder.setSpan(StyleSpan(Typeface.NORMAL), start, stop, spanAttr)
                    builder.setSpan(
                        ForegroundColorSpan(Color.BLACK),
                        start,
                        stop,
                        spanAttr
                    )

                    if (vm.word.isNotEmpty()) {
                        // The search runs on the fitted text, which is exactly what the builder
                        // holds from index 0, so the match ranges fall inside the appended text.
                        for (range in TextUtils.findAll(content1, vm.word)) {
                            builder.setSpan(
                                ForegroundColorSpan(App.AppContext.colors().matchColor()),
                                range.first,
                                range.last + 1,
                                spanAttr
                            )
                        }
                    }

                    textView.text = builder
                }
            }
        }

    }

    /**
     * Gives the base class the same list the adapter reads, not a copy.
     */
    override fun getItems(): ArrayList<HashMap<String, Any>> {
        return vm.arrItems
    }

    /**
     * Builds the upgrade prompt title from the edition reported by the activity and offers a
     * purchase action. It does nothing when the fragment is not attached to a HostActivity.
     */
    private fun showShadowingPrompt() {
        val activity = activity
        if (activity is HostActivity) {
            val title = "Shadowing: In " + (if (activity.isFreeEdition()) "FREE" else "LITE") + " Version, " + App.AppContext.texts().upgradeTitle()
            val msg = App.AppContext.texts().upgradeMessage()
            buyPrompt(title, msg, ShadowingIcon, "Buy", BuyShadowingAction(this, activity))
        }
    }

    /**
     * Background playback counts only when the repeater setting is on and notifications are
     * enabled for the app. The result is false while the fragment has no activity.
     */
    private fun isBackgroundAllowed(): Boolean {
        val activity = activity
        return if (activity is Context) {
            App.AppContext.repeaterSettings().isBackground() && NotificationManagerCompat.from(
                activity
            ).areNotificationsEnabled()
        } else {
            false
        }
    }

    /**
     * Builds the position store on first use and returns the same instance after that.
     */
    private fun getPlayer(): JsonStateStore {
        if (player == null) {
            player = JsonStateStore(StringTable.get("RepeaterFragment.1"))
        }
        return player!!
    }

    /**
     * The text is trimmed before it is compared, so "cat " after "cat" does not reload the list. A
     * real change stores the query and restarts a local load through reloadList.
     */
    private fun applySearchText(text: String) {
        val searchWord = text.trim()
        if (searchWord != vm.query) {
            vm.query = searchWord
            reloadList()
        }
    }

    /**
     * The popup is built only when the fragment is attached to a HostActivity and attached to its
     * POP_HOST container, and it registers this fragment as its listener.
     */
    private fun getControlPopup(): PopupController {
        if (controlPopup == null) {
            val activity = activity
            if (activity is HostActivity) {
                val host =
                    activity.findViewById<View>(R.id.POP_HOST) as ViewGroup
                val popup = PopupController(activity, host)
                popup.setListener(this)
                controlPopup = popup
            }
        }
        return controlPopup!!
    }

    /**
     * Built on first use in the same way as the control popup, in the activity's POP_HOST
     * container.
     */
    private fun getPlayPopup(): PlayPopupController {
        if (playPopup == null) {
            val activity = activity
            if (activity is HostActivity) {
                val host =
                    activity.findViewById<View>(R.id.POP_HOST) as ViewGroup
                val popup = PlayPopupController(activity, host)
                popup.setListener(this)
                playPopup = popup
            }
        }
        return playPopup!!
    }

    /**
     * In shadowing mode each repeat uses three steps of vm.index, so the repeat number is index
     * divided by 3. The shown value is clamped to the range 1 to repeatCount. For example, with
     * currentIndex 4, ten items, shadowing on, index 7 and repeatCount 3, the text is "# 5 / 10 (3
     * / 3)".
     */
    private fun buildCountText(): String {
        val sIndex = if (isShadowingActive()) vm.index / 3 else vm.index
        return String.format(
            "# %d / %d (%d / %d)",
            vm.host.currentIndex + 1,
            vm.arrItems.size,
            Utils.clamp(sIndex + 1, 1, App.AppContext.repeaterSettings().repeatCount()),
            App.AppContext.repeaterSettings().repeatCount()
        )
    }

    /**
     * Returns the current item's title, or the default app title while currentIndex is not below
     * the size of arrItems, for example during loading.
     */
    private fun buildSubtitle(): String {
        return if (vm.arrItems.size > vm.host.currentIndex) {
            val data = vm.arrItems[vm.host.currentIndex]

            val item: TalkItem = data["item"] as TalkItem
            item.title()
        } else {
            App.AppContext.defaultTitle()
        }
    }

    /**
     * The stored setting is overridden only for an unpurchased activity whose current item is not
     * free for shadowing. In that case shadowing reads as inactive even though the setting is on.
     */
    private fun isShadowingActive(): Boolean {
        val activity = activity
        if (activity is HostActivity) {
            if (!activity.isPurchased()) {
                if (vm.arrItems.size > vm.host.currentIndex) {
                    val data = vm.arrItems[vm.host.currentIndex]

                    val item: TalkItem = data["item"] as TalkItem
                    if (!item.isShadowingFree()) {
                        return false
                    }
                }
            }
        }
        return App.AppContext.repeaterSettings().isShadowing()
    }

    /**
     * Runs at most once per view model. The early returns before resumeChecked is set leave the
     * check open, so a later onMediaReady or onResume can try again once the activity is in the
     * foreground.
     */
    private fun checkPendingRecord() {

        if (vm.resumeChecked) {
            return
        }
        val activity = activity
        if (activity !is HostActivity) {
            return
        }
        if (!activity.isForeground()) {
            return
        }

        if (vm.name.isNotEmpty()) {

            // Only an Int that savePlaybackState stored for this talk name triggers the prompt.
            // The prompt offers to resume at that position after a five-step countdown.
            val item = getPlayer().get(vm.name)
            if (item is Int) {
                showCountdownPrompt(
                    App.AppContext.texts().resumeMessage(),
                    5,
                    ShadowingStartAction(this, item),
                    ShadowingPromptDismiss
                )
            }
        }

        vm.resumeChecked = true

    }

    private fun startPlayback() {
        vm.host.play()
        updateControls()
    }

    /**
     * Ends the shadowing step in progress before it pauses: listening at step 1 and recording at
     * step 2. The null check keeps this from creating the control popup only to cancel it.
     */
    private fun advanceRepeat() {
        if (controlPopup != null) {
            if (!getControlPopup().isHidden()) {
                when (vm.index % 3) {
                    1 -> getControlPopup().cancelListening()
                    2 -> getControlPopup().cancelRecording()
                }
            }
        }
        vm.host.pause()
    }

    /**
     * Calls rewind on the host with false.
     */
    private fun resetPlayback() {
        vm.host.rewind(false)
    }

    /**
     * Moves the host to the next entry and then redraws the controls for the new current index.
     */
    private fun skipToNext() {
        vm.host.next()
        updateControls()
    }

    /**
     * A local reload keeps arrSections. reloadAll clears those as well and goes back to Load0.
     */
    private fun reloadList() {
        vm.state = LoadState.Load1
        vm.arrItems.clear()
        vm.listModel.clear()

        if (App.AppContext.viewState().isAlive(this)) {
            requireView().findViewById<MyRecyclerView>(R.id.recycler).reloadData()
        }

        dispatchLoadState()
    }

    /**
     * Rebuilds every row, which also recreates the holders, so the expanded row follows the
     * current index. It then refreshes the controls.
     */
    private fun refreshView() {

        if (App.AppContext.viewState().isAlive(this)) {
            requireView().findViewById<MyRecyclerView>(R.id.recycler).reloadData()
        }
        updateControls()
    }

    // timer

    private fun cancelPlayTimer() {
        // Cancelling a java.util.Timer also ends its thread. Setting the field to null lets the
        // next start create a new timer.
        if (playbackTimer != null) {
            playbackTimer!!.cancel()
            playbackTimer = null
        }
    }

    private fun cancelDelayTimer() {
        if (delayTimer != null) {
            delayTimer!!.cancel()
            delayTimer = null
        }

    }

    /**
     * Only one tick timer runs at a time. PlaybackTickTask runs every 100 ms on the timer's own
     * thread, not on the main thread.
     */
    private fun startPlayTimer() {
        cancelPlayTimer()
        playbackTimer = Timer()
        playbackTimer?.schedule(PlaybackTickTask(this), 100, 100)
    }

    /**
     * This is a one-shot after 1000 ms. A setting change that arrives inside that second cancels
     * the pending task and restarts the wait, so only the last change in a burst fires DelayTask.
     */
    private fun startDelayTimer() {
        cancelDelayTimer()
        delayTimer = Timer()
        delayTimer?.schedule(DelayTask(this), 1000)
    }

    /**
     * The position is stored only for talk lists, where vm.name is set. Word-search lists have no
     * key and are not saved.
     */
    private fun savePlaybackState() {
        if (vm.name.isNotEmpty()) {
            getPlayer().put(vm.name, vm.host.currentIndex)
            getPlayer().save()
        }
    }

    /**
     * Acts on the state and redraws the controls each time. Only Load0 and Load1 start work, and
     * Loaded also refreshes the action bar.
     */
    private fun dispatchLoadState() {
        when (vm.state) {
            LoadState.Load0 -> {
                startLoadRemote()
                updateControls()
            }
            LoadState.Load1 -> {
                startLoadLocal()
                updateControls()
            }
            LoadState.Loading -> {
                updateControls()
            }
            LoadState.Loaded -> {
                updateControls()
                updateActionBar()

                // vm.loaded keeps playAt from running again on a repeated dispatch. onPause clears
                // it and stores the current index, so the next Loaded starts where playback
                // stopped.
                if (!vm.loaded) {
                    vm.loaded = true
                    vm.host.playAt(vm.startIndex)
                }
            }
        }
    }

    /**
     * The state is set to Loading before the thread starts, so a dispatch that comes in meanwhile
     * does not start a second load.
     */
    private fun startLoadRemote() {
        vm.state = LoadState.Loading
        val thread = Thread(LoadRemoteTask(this))
        thread.start()
    }

    /**
     * Uses the same guard as startLoadRemote, for the local load task.
     */
    private fun startLoadLocal() {
        vm.state = LoadState.Loading
        val thread = Thread(LoadLocalTask(this))
        thread.start()
    }


    // playback ui

    private fun updateProgressBar() {

        if (vm.paused) {
            return
        }
        if (!App.AppContext.viewState().isAlive(this)) { return }
        if (vm.host.currentIndex < 0 || vm.host.currentIndex >= vm.arrItems.size) {
            return
        }
        requireView().findViewById<MyProgressBar>(R.id.progressTime).progress =
            (vm.host.progress() * 1000).toInt()
    }

    /**
     * Does nothing while paused or while the view is gone, so it is safe to call from any
     * callback. Compact devices get 10 instead of 20 as the spacing around the transport buttons
     * and a volume bar 80 instead of 100 wide.
     */
    private fun updateControls() {

        if (vm.paused) {
            return
        }
        if (!App.AppContext.viewState().isAlive(this)) { return }

        if (App.AppContext.device().isCompact()) {
            val set = ConstraintSet()
            set.clone(requireView().findViewById<ConstraintLayout>(R.id.controlBottom))
            set.setMargin(requireView().findViewById<MyImageButton>(R.id.btnRE).id, ConstraintSet.END, Utils.dp(10))
            set.setMargin(requireView().findViewById<MyImageButton>(R.id.btnPlayPause).id,
                ConstraintSet.START,
                Utils.dp(10))
            set.setMargin(requireView().findViewById<MyImageButton>(R.id.btnPlayPause).id,
                ConstraintSet.END,
                Utils.dp(10))
            set.setMargin(requireView().findViewById<MyImageButton>(R.id.btnFF).id,
                ConstraintSet.START,
                Utils.dp(10))
            set.constrainWidth(
                requireView().findViewById<SeekBar>(R.id.seekVolume).id,
                Utils.dp(80))
            set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.controlBottom))
        } else {
            val set = ConstraintSet()
            set.clone(requireView().findViewById<ConstraintLayout>(R.id.controlBottom))
            set.setMargin(requireView().findViewById<MyImageButton>(R.id.btnRE).id, ConstraintSet.END, Utils.dp(20))
            set.setMargin(requireView().findViewById<MyImageButton>(R.id.btnPlayPause).id,
                ConstraintSet.START,
                Utils.dp(20))
            set.setMargin(requireView().findViewById<MyImageButton>(R.id.btnPlayPause).id,
                ConstraintSet.END,
                Utils.dp(20))
            set.setMargin(requireView().findViewById<MyImageButton>(R.id.btnFF).id,
                ConstraintSet.START,
                Utils.dp(20))
            set.constrainWidth(
                requireView().findViewById<SeekBar>(R.id.seekVolume).id,
                Utils.dp(100))
            set.applyTo(requireView().findViewById<ConstraintLayout>(R.id.controlBottom))
        }

        // The speed label shows one decimal, so a speed of 1.5 reads "x 1.5".
        requireView().findViewById<MyButton>(R.id.btnSpeed).setType(MyButton.ButtonType.Info)
        requireView().findViewById<MyButton>(R.id.btnSpeed).setRoundCorner(true)
        requireView().findViewById<MyButton>(R.id.btnSpeed).text =
            String.format("x %.1f", vm.speed)

        val activity = activity
        if (activity is HostActivity) {
            // The device volume is scaled to the 0 to 1000 range of the seek bar. The icon below
            // reads this new progress value, so the two must stay in this order.
            requireView().findViewById<SeekBar>(R.id.seekVolume).progress =
                (App.AppContext.device().volume(activity) * 1000).toInt()
        }

        requireView().findViewById<MyImageButton>(R.id.btnVolume).setImageDrawable(
            if (requireView().findViewById<SeekBar>(
                    R.id.seekVolume
                ).progress > 0
            ) App.AppContext.icons().volumeOnIcon() else App.AppContext.icons().volumeOffIcon()
        )
        requireView().findViewById<MyImageButton>(R.id.btnPlayPause).setImageDrawable(
            if (vm.host.isPlaying()) App.AppContext.icons().pauseIcon() else App.AppContext.icons().playIcon()
        )
        requireView().findViewById<MyImageButton>(R.id.btnRE).setImageDrawable(App.AppContext.icons().rewindIcon())
        requireView().findViewById<MyImageButton>(R.id.btnFF).setImageDrawable(App.AppContext.icons().forwardIcon())

        requireView().findViewById<MyImageButton>(R.id.btnVolume).setColorFilter(
            Color.parseColor(
                "#000000"
            )
        )
        requireView().findViewById<MyImageButton>(R.id.btnPlayPause).setColorFilter(
            Color.parseColor(
                "#000000"
            )
        )
        requireView().findViewById<MyImageButton>(R.id.btnRE).setColorFilter(
            Color.parseColor(
                "#000000"
            )
        )
        requireView().findViewById<MyImageButton>(R.id.btnFF).setColorFilter(
            Color.parseColor(
                "#000000"
            )
        )

        // The title shows the count and the subtitle only for a valid current index. Otherwise it
        // shows a loading text.
        requireView().findViewById<MyTextView>(R.id.lblTitle).text =
            if (vm.host.currentIndex >= 0 && vm.host.currentIndex < vm.arrItems.size) String.format(
                "%s - %s",
                buildCountText(),
                buildSubtitle()
            ) else "Loading.."

        updateProgressBar()

        // state
        if (vm.state == LoadState.Loaded) {
            requireView().findViewById<LinearLayout>(R.id.loading).visibility =
                View.INVISIBLE

            if (vm.arrItems.size > 0) {
                requireView().findViewById<LinearLayout>(R.id.empty).visibility =
                    View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(R.id.recycler).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.control).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<MyRecyclerView>(R.id.recycler).visibility =
                    View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.empty).visibility =
                    View.VISIBLE
                if (vm.query.isEmpty()) {
                    emptyFragment.messageView()?.setText(R.string.empty_list_default)
                } else {
                    emptyFragment.messageView()?.setText(R.string.empty_search_1)
                }
                requireView().findViewById<LinearLayout>(R.id.control).visibility =
                    View.GONE
            }
        } else {
            if (vm.arrItems.size > 0) {
                requireView().findViewById<LinearLayout>(R.id.loading).visibility =
                    View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.empty).visibility =
                    View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(R.id.recycler).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.loading).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.empty).visibility =
                    View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(R.id.recycler).visibility =
                    View.INVISIBLE
            }
            requireView().findViewById<LinearLayout>(R.id.control).visibility = View.GONE
        }

        requireView().findViewById<SearchView>(R.id.search).visibility = View.VISIBLE

        // The scroll callback is set again on every refresh, each time with a new listener
        // instance.
        requireView().findViewById<MyRecyclerView>(R.id.recycler).setScrollCallback(RecyclerScrollListener(this))

    }

    // interface event

    override fun onScrolledTo(firstVisible: Int, lastVisible: Int) {
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    override fun isDraggable(position: Int): Boolean {
        return false
    }

    /**
     * Section rows and out-of-range positions are ignored. Otherwise focus leaves the search field
     * and playback jumps to that row's data position.
     */
    override fun onItemPressed(position: Int, view: View) {
        if (position < 0 || vm.listModel.size() - 1 < position) {
            return
        }
        val item = vm.listModel.get(position)
        if (item.type == ItemList.EntryType.Section) {
            return
        }

        requireView().findViewById<SearchView>(R.id.search).clearFocus()
        vm.host.playAt(item.datapos)
    }

    override fun onItemLongPressed(position: Int, view: View) {
    }

    /**
     * Uses the same bounds and section checks as a tap. Playback is paused and any shadowing step
     * is cancelled before the two dictionary actions open for that row's data.
     */
    override fun onItemInfoPressed(position: Int, view: View) {
        if (position < 0 || vm.listModel.size() - 1 < position) {
            return
        }
        val item = vm.listModel.get(position)
        if (item.type == ItemList.EntryType.Section) {
            return
        }

        advanceRepeat()
        val data = vm.arrItems[item.datapos]
        requireView().findViewById<SearchView>(R.id.search).clearFocus()
        showActionMenu(
            view, "Action",
            listOf(
                Pair("TEDICT", OpenDictAction(this, data, view)),
                Pair("TEDICTisy", OpenEasyDictAction(this, data, view))
            )
        )
    }

    /**
     * The stats are recorded before the counter moves. A talk list counts toward talk stats and a
     * word search toward word stats, both using the item's stored index.
     */
    override fun onTalkFinished() {
        // stats
        if (vm.host.currentIndex < 0 || vm.host.currentIndex >= vm.arrItems.size) {
            return
        }
        val data = vm.arrItems[vm.host.currentIndex]

        val item: TalkItem = data["item"] as TalkItem
        val itemIndex: Int = data["index"] as Int

        if (vm.name.isNotEmpty()) {
            App.AppContext.stats().talkStats().add(item.talkId(), itemIndex)
        } else if (vm.word.isNotEmpty()) {
            App.AppContext.stats().wordStats().add(vm.word, item.talkId(), itemIndex)
        }

        // With shadowing, one repeat is three steps. If the app is paused, the index is rounded up
        // to the next multiple of 3, which skips the listening and recording steps. For example,
        // index 4 becomes 6. With repeatCount 2 that means 6 steps in total, so it stops.
        vm.index += 1
        val toPlay = if (isShadowingActive()) App.AppContext.repeaterSettings().repeatCount() * 3 else App.AppContext.repeaterSettings().repeatCount()
        if (vm.paused && isShadowingActive()) {
            if (vm.index % 3 != 0) {
                vm.index = (vm.index / 3 + 1) * 3
            }
        }
        if (vm.index >= toPlay) {
            vm.host.stop()
        } else {
            // After a finish that does not stop, playback continues only in the foreground or when
            // background play is allowed.
            if (!vm.paused || isBackgroundAllowed()) {
                vm.host.play()
            }
        }
    }

    override fun onEditingChanged() {
    }

    override fun showErrorDialog() {
        showMessage(getErrorMessage(), ErrorDismiss)

    }

    /**
     * A video file that exists but fails suggests a damaged download. A missing file or an invalid
     * index gives the generic text.
     */
    fun getErrorMessage(): String {
        return if (vm.host.currentIndex >= 0 && vm.host.currentIndex < vm.arrItems.size) {
            val data = vm.arrItems[vm.host.currentIndex]

            val item: TalkItem = data["item"] as TalkItem
            if (TextUtils.fileExists(item.videoPath())) {
                "Failed to load video file. If this happens all the time, please delete the Talk and download it again"
            } else {
                "Unable to load Media content"
            }
        } else {
            "Unable to load Media content"
        }
    }

    /**
     * The value received here is stored as the speed in vm and applied to the host, and the speed
     * label is redrawn to match.
     */
    override fun onVolumeChanged(speed: Float, view: View) {
        vm.speed = speed
        vm.host.setSpeed(speed)
        updateControls()
    }

    override fun getSpeed(): Float {
        return vm.speed
    }

    /**
     * Returns true only when the list was scrolled and a smooth scroll to the top has started. At
     * the top it returns false, so the caller can handle the event.
     */
    override fun scrollToTop(): Boolean {
        val layoutManager =
            requireView().findViewById<MyRecyclerView>(R.id.recycler).layoutManager as LinearLayoutManager
        if (requireView().findViewById<MyRecyclerView>(R.id.recycler).computeVerticalScrollOffset() != 0) {
            layoutManager.smoothScrollToPosition(requireView().findViewById<MyRecyclerView>(R.id.recycler), null, 0)
            return true
        }
        return false
    }

    override fun onDragStarted() {
        requireView().findViewById<SearchView>(R.id.search).clearFocus()
    }

    override fun onDragEnded() {
    }

    /**
     * The settings popup is checked first, then the play popup. A visible popup takes the back
     * press, and only when neither does is the press passed to the base class.
     */
    override fun handleBackPress(): Boolean {

        if (shadowPopup != null) {
            if (!shadowPopup!!.isHidden()) {
                shadowPopup!!.hide()
                return true
            }
        }

        if (playPopup != null) {
            if (!playPopup!!.isHidden()) {
                playPopup!!.hide()
                return true
            }
        }

        return super.handleBackPress()
    }

    /**
     * Returning from the host pauses playback and cancels any shadowing step, but only while the
     * view exists.
     */
    override fun onHostResume() {
        super.onHostResume()

        if (!App.AppContext.viewState().isAlive(this)) {
            return
        }
        advanceRepeat()
        updateControls()
    }

    /**
     * HostResumeTask is posted with a one-second delay on the activity's handler, not run here
     * directly.
     */
    override fun onHostStart() {
        super.onHostStart()
        val activity = activity
        if (activity is HostActivity) {
            activity.handler().postDelayed(HostResumeTask(this), 1000)
        }
    }

    /**
     * A full reload clears the sections as well and sets Load0, so the next dispatch starts the
     * remote load.
     */
    override fun reloadAll() {

        vm.state = LoadState.Load0
        vm.arrSections.clear()
        vm.arrItems.clear()
        vm.listModel.clear()

        if (App.AppContext.viewState().isAlive(this)) {
            requireView().findViewById<MyRecyclerView>(R.id.recycler).reloadData()
        }

        dispatchLoadState()
    }

    /**
     * The bar title is the talk's title, or "Word: " followed by the word, or a generic name. The
     * shadowing button is tinted by isShadowingActive, so it reflects both the setting and the
     * purchase check.
     */
    override fun updateActionBar() {

        if (!App.AppContext.viewState().isAlive(this)) { return }
        val activity = activity
        if (activity is HostActivity) {
            if (vm.name.isNotEmpty()) {
                activity.setBarTitle(App.AppContext.talks().find(vm.name)?.title() ?: "Repeat Player")
            } else if (vm.word.isNotEmpty()) {
                activity.setBarTitle("Word: " + vm.word)
            } else {
                activity.setBarTitle("Repeat Player")
            }

            activity.setBarView(null)

            val color = if (isShadowingActive()) App.AppContext.colors().activeColor() else App.AppContext.colors().inactiveColor()

            val itemList = listOf(
                mapOf("image" to App.AppContext.icons().optionsIcon(), "action" to OptionsAction(this)),
                mapOf("image" to App.AppContext.icons().shadowingIcon(), "color" to color, "action" to ShadowingAction(this))
            )

            activity.setBarItems(itemList)
        }

        super.updateActionBar()
    }

    /**
     * Becoming visible attaches the activity overlay to the list and clears the cached bitmap.
     * Becoming hidden resumes a ready player. Both paths reset the repeat counter and rebuild the
     * rows.
     */
    override fun onVisibilityChanged(visibleToUser: Boolean) {
        if (visibleToUser) {
            val activity = activity
            if (activity is HostActivity) {
                activity.overlay().attach(requireView().findViewById<MyRecyclerView>(R.id.recycler))
            }

            vm.bitmap = null

        } else {
            if (vm.host.isReady()) {
                vm.host.play()
            }
        }

        vm.index = 0

        vm.needsRefresh = true
        refreshView()
    }

    /**
     * While media plays, the screen stays on and the tick timer runs. When it stops, both are
     * released. The control refresh goes through the activity handler rather than being called
     * here directly.
     */
    override fun onPlayingChanged(playing: Boolean) {
        val activity = activity
        if (activity is HostActivity) {
            if (playing) {
                App.AppContext.device().keepScreenOn()
                startPlayTimer()
                onStartedPlaying()
            } else {
                App.AppContext.device().releaseScreenOn()
                cancelPlayTimer()
                onStoppedPlaying()
            }
            activity.handler().post(UpdateControlsTask(this))
        }
    }

    /**
     * The overlay is always dismissed. Playback starts, and the saved-position check runs, only
     * when the activity is in the foreground and the media reports ready.
     */
    override fun onMediaReady(ready: Boolean) {
        val activity = activity
        if (activity is HostActivity) {
            activity.overlay().dismiss()
            if (activity.isForeground() && ready) {
                vm.host.play()
                checkPendingRecord()
            }
        }
    }

    /**
     * Step 0 of each three-step repeat is normal playback, which falls through to the code below.
     * Steps 1 and 2 use the control popup and a slowed speed.
     */
    override fun onPlayStart() {
        // while shadowing, vm.index counts three steps for every play
        if (!vm.paused && isShadowingActive() && vm.index % 3 != 0) {
            when (vm.index % 3) {
                1 -> {
                    // The first start of a listening step pauses the player and shows the popup at
                    // the progress bar, then returns. Listening itself begins on a later start,
                    // once the popup is already showing.
                    if (getControlPopup().isHidden()) {
                        vm.host.player().pause()
                        getControlPopup().showAt(
                            requireView().findViewById<MyProgressBar>(R.id.progressTime),
                            PopupDoneAction(this)
                        )
                        return
                    }
                    getControlPopup().startListening()
                    // The speed is divided by the shadowing percent, clamped to the range 0.1 to
                    // 3.0. For example, speed 1.0 with 0.5 plays at 2.0, and with 2.0 it plays at
                    // 0.5.
                    vm.host.setSpeed(vm.speed / Utils.clamp(App.AppContext.repeaterSettings().shadowingPercent(), 0.1f, 3.0f))
                    vm.host.setShadowingPhase(true)
                    if (App.AppContext.viewState().isAlive(this)) {
                        ProgressTint.setColor(requireView().findViewById<MyProgressBar>(R.id.progressTime), Color.RED)
                    }
                }
                2 -> {
                    // Step 2 plays back the recording if one exists. Otherwise it clears the
                    // recorder and starts a new recording, using the same adjusted speed as step
                    // 1.
                    if (getControlPopup().hasRecording()) {
                        getControlPopup().playRecording()
                    } else {
                        getControlPopup().resetRecording()
                        getControlPopup().startRecording()
                    }
                    vm.host.setSpeed(vm.speed / Utils.clamp(App.AppContext.repeaterSettings().shadowingPercent(), 0.1f, 3.0f))
                    vm.host.setShadowingPhase(true)
                    if (App.AppContext.viewState().isAlive(this)) {
                        ProgressTint.setColor(
                            requireView().findViewById<MyProgressBar>(R.id.progressTime),
                            App.AppContext.colors().progressColor()
                        )
                    }
                }
            }
            return
        }

        // Any normal play hides the popup and restores the plain speed, so a shadowing step never
        // leaves the slowed speed or the tint in place.
        if (controlPopup != null && !getControlPopup().isHidden()) {
            getControlPopup().hide()
        }
        vm.host.setSpeed(vm.speed)
        vm.host.setShadowingPhase(false)
        if (!App.AppContext.viewState().isAlive(this)) {
            return
        }
        ProgressTint.setColor(
            requireView().findViewById<MyProgressBar>(R.id.progressTime),
            App.AppContext.colors().progressColor()
        )
    }

    /**
     * Collapsing the search field and then expanding it again opens it for typing from the empty
     * placeholder.
     */
    override fun onEmptyClicked(fragment: EmptyFragment) {
        requireView().findViewById<SearchView>(R.id.search).isIconified = true
        requireView().findViewById<SearchView>(R.id.search).isIconified = false
    }

    override fun onEmptyUpdated(fragment: EmptyFragment) {
        updateControls()
    }

    /**
     * Reloads the settings list inside the shadowing popup, creating the popup if needed.
     */
    override fun openSettings() {
        getShadowPopup().settings().reload()
    }

    // life cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing argument gives an empty name or word, and an index of 0, because getInt falls
        // back to 0.
        super.onCreate(savedInstanceState)

        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)

        if (arguments != null) {
            vm.name = arguments!!.getString("name").orEmpty()
            vm.word = arguments!!.getString("word").orEmpty()
            vm.startIndex = arguments!!.getInt("index")
        }

    }

    /**
     * The loading and empty fragments are swapped into their containers only under a HostActivity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_repeater, container, false)

        val activity = activity
        if (activity is HostActivity) {
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.loading, loadingFragment)
            transaction.replace(R.id.empty, emptyFragment)
            transaction.commit()
        }

        return view
    }

    /**
     * The adapter and the listeners are set up first, and vm.host is created before
     * dispatchLoadState, because the Loaded branch calls vm.host.playAt.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = RepeaterAdapter(vm, this)
        requireView().findViewById<MyRecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(requireActivity())
        requireView().findViewById<MyRecyclerView>(R.id.recycler).adapter = adapter

        requireView().findViewById<MyRecyclerView>(R.id.recycler).setListener(this)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setColorSchemeResources(
            android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light
        )

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(
            RefreshListener(this))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnTouchListener(
            TouchListener(this))

        requireView().findViewById<SearchView>(R.id.search).queryHint = "Search"

        requireView().findViewById<SearchView>(R.id.search).setOnQueryTextListener(QueryListener(this))

        requireView().findViewById<MyButton>(R.id.btnSpeed).setOnClickListener(SpeedClickListener(this))
        requireView().findViewById<MyImageButton>(R.id.btnPlayPause).setOnClickListener(PlayPauseListener(this))
        requireView().findViewById<MyImageButton>(R.id.btnFF).setOnClickListener(ForwardListener(this))
        requireView().findViewById<MyImageButton>(R.id.btnRE).setOnClickListener(RewindListener(this))

        requireView().findViewById<SeekBar>(R.id.seekVolume).setOnSeekBarChangeListener(SeekListener(this))

        requireView().findViewById<MyTextView>(R.id.lblTitle).isSelected = true

        val activity = activity
        if (activity is HostActivity) {
            vm.host = PlaybackController(this, activity)
        }

        dispatchLoadState()

    }

    /**
     * Redraws the control spacing and lets each popup that exists lay itself out again for the new
     * screen shape.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateControls()

        shadowPopup?.relayout()
        playPopup?.relayout()
        controlPopup?.relayout()
    }

    /**
     * commitAllowingStateLoss lets the child fragments be removed even after state has been saved.
     * The popups are destroyed and set to null so the next view builds new ones.
     */
    override fun onDestroyView() {
        val activity = activity
        if (activity is HostActivity) {
            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(emptyFragment)
            transaction.remove(loadingFragment)
            transaction.commitAllowingStateLoss()
        }

        shadowPopup?.destroy()
        shadowPopup = null

        playPopup?.destroy()
        playPopup = null

        controlPopup?.destroy()
        controlPopup = null

        super.onDestroyView()
    }

    /**
     * The video holder is detached before the player is released, so the controller no longer
     * points at a view from this fragment.
     */
    override fun onDestroy() {

        vm.host.setVideoHolder(null)
        vm.host.release()
        super.onDestroy()
    }

    /**
     * The current index is saved as the next start position and loaded is cleared for the next
     * Loaded dispatch. Setting paused turns updateControls into a no-op and limits onTalkFinished
     * to background play. Without background permission a running player is paused.
     */
    override fun onPause() {
        super.onPause()

        vm.startIndex = vm.host.currentIndex
        vm.loaded = false
        vm.paused = true

        requireView().findViewById<SearchView>(R.id.search).clearFocus()
        vm.host.onPause()

        if (!isBackgroundAllowed()) {
            if (vm.host.isPlaying()) {
                vm.host.pause()
            }
        }

        cancelPlayTimer()
        savePlaybackState()
    }

    /**
     * The saved query is put back without submitting it, so applySearchText does not reload the
     * list. The pending-position prompt is checked only once the media is ready.
     */
    override fun onResume() {
        super.onResume()

        vm.paused = false
        vm.host.onResume()

        requireView().findViewById<SearchView>(R.id.search).setQuery(vm.query, false)
        refreshView()
        updateActionBar()

        if (vm.host.isReady()) {
            checkPendingRecord()
        }
    }

    // pop up handler

    fun getShadowPopup(): InfoPopup {
        if (shadowPopup == null) {
            val activity = activity
            if (activity is HostActivity) {
                val hostLayout = activity.findViewById<View>(R.id.POP_HOST) as ViewGroup

                val popup = InfoPopup(activity, hostLayout)

                popup.settings().setListener(this)

                shadowPopup = popup
            }
        }
        return shadowPopup!!
    }

    // shadowing

    override fun isPlaying(): Boolean {
        return vm.host.isPlaying()
    }

    override fun isBackgroundEnabled(): Boolean {
        return isBackgroundAllowed()
    }

    override fun getSubtitle(): String {
        return buildSubtitle()
    }

    override fun getCountText(): String {
        return buildCountText()
    }

    override fun repeatCurrent() {
        startPlayback()
    }

    override fun resetCurrent() {
        advanceRepeat()
    }

    override fun rewindCurrent() {
        resetPlayback()
    }

    override fun skipForwardAction() {
        skipToNext()
    }

    /**
     * changed decides whether the controls are redrawn at the end. Branches that update the
     * controls themselves return early instead.
     */
    override fun onSettingChanged(key: String, value: Any) {

        var changed = true

        when (key) {
            "repeaterShadowingPercent" -> {
                if (value is String) {
                    // The parsed value is treated as a percent: 50 is stored as 0.5. The delay
                    // timer restarts so a burst of changes acts only once.
                    val percent = TextUtils.parseInt(value)
                    App.AppContext.repeaterSettings().setShadowingPercent(percent.toFloat() / 100)
                    startDelayTimer()
                } else {
                    changed = false
                }
            }
            "repeaterShadowingFlag" -> {
                if (value is Boolean) {
                    var isEnabled = value

                    // items that are not free need the full version
                    if (isEnabled) {
                        val activity = activity
                        if (activity is HostActivity) {
                            if (!activity.isPurchased()) {
                                if (vm.arrItems.size > vm.host.currentIndex) {
                                    val data = vm.arrItems[vm.host.currentIndex]

                                    val item: TalkItem = data["item"] as TalkItem
                                    if (!item.isShadowingFree()) {
                                        showShadowingPrompt()
                                        isEnabled = false
                                    }
                                }
                            }
                        }
                    }

                    // The counter is rescaled only on a real change. Turning shadowing on
                    // multiplies it by 3, so 2 becomes 6, and turning it off divides it by 3, so 7
                    // becomes 2. The repeat number shown stays the same either way.
                    if (App.AppContext.repeaterSettings().isShadowing() != isEnabled) {
                        App.AppContext.repeaterSettings().setShadowing(isEnabled)
                        startDelayTimer()

                        vm.index = if (App.AppContext.repeaterSettings().isShadowing()) vm.index * 3 else vm.index / 3

                        updateControls()
                        updateActionBar()
                        if (isEnabled) {
                            showCaption(resources.getString(R.string.fa_microphone))
                        }
                    }
                }
                return
            }

            "repeaterRepeatCount" -> {
                if (value is String) {
                    val playCount = TextUtils.parseInt(value)
                    App.AppContext.repeaterSettings().setRepeatCount(playCount)
                    startDelayTimer()
                } else {
                    changed = false
                }
            }
            "repeaterBackground" -> {
                if (value is Boolean) {
                    App.AppContext.repeaterSettings().setBackground(value)
                    startDelayTimer()
                    updateControls()

                    // Turning background on while notifications are off leaves isBackgroundAllowed
                    // false, so a notice with a permission action is shown.
                    if (value) {
                        if (!isBackgroundAllowed()) {
                            val msg = App.AppContext.texts().backgroundNotice()
                            showMessage(msg, BackgroundPermissionAction(this))
                        }
                    }
                }
                return
            }
            "repeaterFontSize" -> {
                if (value is String) {
                    val fontSize = TextUtils.parseInt(value)
                    // A font size equal to the current one changes nothing and does not restart
                    // the delay timer.
                    if (fontSize != App.AppContext.repeaterSettings().fontSize()) {
                        App.AppContext.repeaterSettings().setFontSize(fontSize)
                        startDelayTimer()
                    } else {
                        changed = false
                    }
                } else {
                    changed = false
                }
            }
            "video" -> {
                // The switch means video on, so false switches the host to audio only.
                if (value is Boolean) {
                    vm.host.setAudioOnly(!value)
                } else {
                    changed = false
                }
            }
            else -> {
                changed = false
            }
        }

        if (changed) {
            updateControls()
        }
    }

    override fun onSettingsChanged() {
        updateControls()
    }

    /**
     * Each row is a map. The key values match the cases in onSettingChanged, and each default must
     * match one of the option strings for the list to select it.
     */
    override fun buildSettingsItems(): ArrayList<HashMap<String, Any>> {
        val items = ArrayList<HashMap<String, Any>>()

        run {
            val row = HashMap<String, Any>()
            row["label"] = "Shadowing"
            row["type"] = "section"
            items.add(row)
        }

        run {
            val row = HashMap<String, Any>()
            row["key"] = "repeaterShadowingFlag"
            row["label"] = "On / Off"
            row["type"] = "switch"
            row["default"] = isShadowingActive()
            items.add(row)
        }

        if (isShadowingActive()) {

            run {
                val row = HashMap<String, Any>()
                row["label"] = "\"Automatically deactivated during Background\""
                row["type"] = "info"
                items.add(row)
            }

            run {
                val row = HashMap<String, Any>()
                row["key"] = "repeaterShadowingPercent"
                row["label"] = "Time Amount"
                row["type"] = "radio"
                val options = ArrayList<Any>()
                // The options run from "10 %" to "300 %", the same range that onPlayStart clamps
                // to. A stored 0.5 gives the default "50 %".
                for (i in 1..30) {
                    options.add((i * 10).toString() + " %")
                }
                row["options"] = options
                row["default"] = (App.AppContext.repeaterSettings().shadowingPercent() * 100).toInt().toString() + " %"
                items.add(row)
            }

        }

        run {
            val row = HashMap<String, Any>()
            row["label"] = ""
            row["type"] = "section"
            items.add(row)
        }

        run {
            val row = HashMap<String, Any>()
            row["key"] = "repeaterBackground"
            row["label"] = "Background"
            row["type"] = "switch"
            row["default"] = isBackgroundAllowed()
            items.add(row)
        }

        run {
            val row = HashMap<String, Any>()
            row["key"] = "repeaterRepeatCount"
            row["label"] = "Play Count"
            row["type"] = "radio"
            val options = ArrayList<Any>()
            for (i in 1..100) {
                options.add(i.toString())
            }
            row["options"] = options
            row["default"] = App.AppContext.repeaterSettings().repeatCount().toString()
            items.add(row)
        }

        run {
            val row = HashMap<String, Any>()
            row["key"] = "repeaterFontSize"
            row["label"] = "Font Size"
            row["type"] = "radio"
            val options = ArrayList<Any>()
            val fontMin = App.AppContext.fontSizes().minSize()
            val fontDefault = App.AppContext.fontSizes().defaultSize()
            val fontMax = App.AppContext.fontSizes().maxSize()
            val fontSize = App.AppContext.repeaterSettings().fontSize()
            // For example, a minimum of 12, a default of 16 and a maximum of 20 give the options
            // "12" to "15", then "16 (default)", then "17" to "20". The default string uses the
            // same suffix so that it matches.
            for (i in fontMin until fontDefault) {
                options.add(i.toString())
            }
            options.add(fontDefault.toString() + " (default)")
            for (i in fontDefault + 1..fontMax) {
                options.add(i.toString())
            }
            row["options"] = options
            row["default"] = if (fontSize == fontDefault) fontSize.toString() + " (default)" else fontSize.toString()
            items.add(row)
        }

        run {
            val row = HashMap<String, Any>()
            row["label"] = ""
            row["type"] = "section"
            items.add(row)
        }

        run {
            val row = HashMap<String, Any>()
            row["label"] = "\n\"Adjust Sync Timing: Video Player > " + resources.getString(R.string.fa_cog) + " button > Subtitle > Sync Timing\"\n"
            row["type"] = "info"
            items.add(row)
        }

        return items
    }

    companion object

    /**
     * Holds everything that must outlive a view: the playback host, the list data, the loading
     * state and the repeat counter. The fragment and its adapter share this one instance.
     */
    class MyViewModel : ViewModel() {
        /**
         * Set in onActivityCreated only when the activity is a HostActivity. The code reads it
         * without a check after that.
         */
        lateinit var host: PlaybackController

        lateinit var word: String
        lateinit var name: String
        var query: String = ""

        var startIndex: Int = 0

        var bitmap: Bitmap? = null

        // state

        var paused: Boolean = false
        var speed: Float = 1.0f
        /**
         * resumeChecked limits the saved-position prompt to one per view model. loaded limits the
         * start of playback to one per Loaded state.
         */
        var resumeChecked: Boolean = false
        var loaded: Boolean = false
        var needsRefresh: Boolean = false

        /**
         * Starts at Load0, so the first dispatch begins the remote load.
         */
        var state: LoadState = LoadState.Load0

        /**
         * Counts finished plays of the current item. In shadowing mode it counts three steps per
         * repeat, and the step is index modulo 3.
         */
        var index: Int = 0

        val arrSections = ArrayList<HashMap<String, Any>>()
        /**
         * Each map holds "item", "test" and "index", which the adapter and the playback callbacks
         * read back by those keys.
         */
        val arrItems = ArrayList<HashMap<String, Any>>()

        /**
         * The rows on screen. Item rows point back into arrItems through datapos.
         */
        val listModel = ItemList()

    }

}
