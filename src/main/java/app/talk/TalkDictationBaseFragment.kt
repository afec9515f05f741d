/*
 * Shows a searchable, reorderable list of talks with active downloads placed first. The list is
 * built on a background thread and the result is posted back through the host activity's handler.
 * Loading follows LoadState: loadContent resets to Load0, setViewModelUpdate starts buildItemList
 * on a new thread, and the posted result fills vm.arrItems, marks Loaded and calls
 * updateVisibility to choose between the progress header, the empty-state message and the list. A
 * pull-to-refresh picks a DataMode that makes the next build run TalkUpdater first, with progress
 * reported through the ProgressFragment callbacks. While resumed, a 300 ms timer updates download
 * progress bars, and onPause saves scroll position and query so that a reload within ten minutes
 * can restore them.
 */
package app.talk

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalvizo.base.MyLinearLayoutManager
import com.dalvizo.base.MyRecyclerView
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import app.ui.EditableRecyclerView
import app.ui.EmptyStateFragment
import app.ui.HostActivity
import app.ui.ItemStatus
import app.ui.PrefsStore
import app.ui.ProgressFragment
import app.ui.ProgressViewHolder
import app.ui.Screen
import app.ui.ThumbnailAdapter
import app.ui.applyProgressTint
import app.ui.dateFromJson
import app.ui.dateToJson
import app.ui.deleteFile
import app.ui.fileExists
import app.ui.hideKeyboard
import app.ui.isEmpty
import app.ui.isWithinSeconds
import app.ui.setSearchTextColor
import app.ui.splitWords

/**
 * Acts as its own edit listener for the recycler view, listener for the empty-state fragment and
 * progress source for the header fragment, so those child views query this screen for their state.
 */
abstract class TalkDictationBaseFragment : Screen(), EditableRecyclerView.EditListener, EmptyStateFragment.Listener, ProgressFragment.ProgressListener {
    /**
     * Holds no copy of the rows: it reads vm.arrItems on every call, so any change to that list
     * must be followed by a notify call on the adapter, as buildItemList and onItemMoved do.
     */
    class TalkAdapter(private val vm: MyViewModel, fragment: Screen) : ThumbnailAdapter(fragment) {
        companion object {}

        /**
         * The ordinals are the view type integers passed between getItemViewType and
         * onCreateViewHolder, so reordering these constants changes which layout each row type
         * gets.
         */
        enum class ViewType {
            invalid,
            item,
            download
        }

        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imageView: ImageView by lazy { v.findViewById<ImageView>(ViewIds.imageView) }
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.textView) }
        }

        class DownloadViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imageView: ImageView by lazy { v.findViewById<ImageView>(ViewIds.imageView) }
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.textView) }
            val progressBar: ProgressBar by lazy { v.findViewById<ProgressBar>(ViewIds.progressBar) }
        }

        /**
         * Maps the row's "type" entry to a view type; a row with no type or an unknown type
         * becomes invalid and is shown as a progress row.
         */
        override fun getItemViewType(position: Int): Int {
            val item = vm.arrItems[position]
            when (item["type"]) {
                "item" -> return ViewType.item.ordinal
                "download" -> return ViewType.download.ordinal
            }
            return ViewType.invalid.ordinal
        }

        override fun getItemCount(): Int {
            return vm.arrItems.size
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // Both row kinds store a TalkItem under "item", which buildItemList guarantees for
            // every row it creates.
            if (viewHolder is ItemViewHolder) {
                val item = vm.arrItems[position]["item"] as TalkItem
                val img = item.title()
                val date = item.subtitle()

                viewHolder.textView.setHighlightedInfoWithTitle(3, img, date)

                if (item.imageUrl().isNotEmpty()) {
                    // The image is loaded only when the item has an image URL, so a recycled
                    // holder whose new item has no URL keeps whatever image it already showed.
                    loadImageByName(item.imageUrl(), false, item.name(), viewHolder.imageView)
                }
            } else if (viewHolder is DownloadViewHolder) {
                val item = vm.arrItems[position]["item"] as TalkItem
                val title = item.title()

                val spannableString = SpannableStringBuilder()
                // The builder is empty here, so start is 0 and end is the title length; both spans
                // cover the whole title.
                val start = spannableString.length
                spannableString.append(title)
                val end = spannableString.length
                spannableString.setSpan(StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val appCore = AppContext.instance
                spannableString.setSpan(ForegroundColorSpan(appCore.colors().accentColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                viewHolder.textView.text = spannableString

                viewHolder.progressBar.applyProgressTint(appCore.colors().accentColor())
                // A download that is not running is drawn as complete. For example, a running
                // download at 0.42 gives 420 on the bar, and any other state gives 1000.
                val progress = if (appCore.downloader().status(item) == ItemStatus.State.RUNNING) appCore.downloader().progress(item) else 1f
                viewHolder.progressBar.progress = (1000f * progress).toInt()
                // Registers the bar so the refresh timer's updateDownloadProgress can keep moving
                // it without rebinding the row.
                vm.pendingItems.add(arrayMapOf(
                        "item" to item,
                        "progressBar" to viewHolder.progressBar))

                if (item.imageUrl().isNotEmpty()) {
                    loadImageByName(item.imageUrl(), false, item.name(), viewHolder.imageView)
                }
            }
        }

        /**
         * Item and download rows share the item background drawable; any other type inflates the
         * progress layout with no background set.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == ViewType.item.ordinal) {
                val v = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.talkItem, viewGroup, false)
                v.background = AppContext.instance.drawables().itemBackground()
                return ItemViewHolder(v)
            }
            if (viewType == ViewType.download.ordinal) {
                val v = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.downloadItem, viewGroup, false)
                v.background = AppContext.instance.drawables().itemBackground()
                return DownloadViewHolder(v)
            }
            val v = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.progressItem, viewGroup, false)
            return ProgressViewHolder(v)
        }
    }

    /**
     * Load0 means a load must be started, Loading means a background build is in flight, and
     * Loaded means arrItems holds the finished result.
     */
    enum class LoadState {
        Load0,
        Loading,
        Loaded
    }

    /**
     * None builds the list straight from the store. Data runs TalkUpdater first. DataAndImage also
     * deletes both cached files of each talk and asks the updater for images. The mode goes back
     * to None once a build is posted and whenever the screen pauses.
     */
    enum class DataMode {
        None,
        Data,
        DataAndImage
    }

    /**
     * Kept in a ViewModel so that rows, query, mode and progress survive the fragment's view being
     * rebuilt.
     */
    class MyViewModel : ViewModel() {
        /**
         * Each row is a map with "type" ("download" or "item") and "item" (a TalkItem). Item rows
         * also carry "index", their position in talkList, which onItemMoved and onItemLongClick
         * rely on.
         */
        val arrItems: ArrayList<ArrayMap<String, Any>> = ArrayList()
        /**
         * Pairs of a download TalkItem and the ProgressBar it was bound to, added on each bind and
         * cleared in loadContent while the screen is active.
         */
        val pendingItems: ArrayList<ArrayMap<String, Any>> = ArrayList()
        var query: String = ""

        var scrollState: MyRecyclerView.ScrollState? = null

        var mode: DataMode = DataMode.None

        /**
         * The number of downloader entries at the last build; the timer compares it with the live
         * count to notice a download that started or finished.
         */
        var count: Int = 0

        /**
         * Time of the last pull-to-refresh, used to detect a second swipe within 2 seconds
         * (offline) or 15 seconds (online).
         */
        var refreshDate: Date? = null

        var loadState = LoadState.Load0

        /**
         * The updater's latest progress value, written from the background thread and read by the
         * header through getProgress.
         */
        var progress: Float = 0f
    }

    lateinit var vm: MyViewModel
    /**
     * Written from the build thread through the talkList getter and reset on the UI side by
     * loadContent; buildItemList compares identities with it to detect a newer load.
     */
    @Volatile private var cachedItems : ArrayList<String>? = null
    private lateinit var adapter: TalkAdapter
    private var cachedState : PrefsStore? = null
    private var refreshTimer : Timer? = null

    /**
     * Caches only successful lookups; it is emptied in onDestroyView because the cached views
     * belong to the destroyed layout.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    private val headerFragment = ProgressFragment()
    private val emptyStateFragment = EmptyStateFragment()

    /**
     * The header fragment is created with the screen, so it is wired to this progress source
     * before any view exists.
     */
    init {
        headerFragment.setProgressListener(this)
    }

    /**
     * Returns the cached view when there is one; otherwise searches the current root view and
     * caches the result only if a view was found.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        var found = viewCache[id]
        if (found == null) {
            found = view?.findViewById(id)
            if (found != null) {
                viewCache[id] = found
            }
        }
        return found as T
    }

    /**
     * Reads the offline or online name list once and reuses it until loadContent clears the cache,
     * so switching offline mode has an effect only after a reload.
     */
    private val talkList: ArrayList<String>
        get() {
            val current = cachedItems
            if (current == null) {
                val appCore = AppContext.instance
                val tm = if (appCore.isOffline()) appCore.itemStore().offlineNames()
                else appCore.itemStore().onlineNames()
                cachedItems = tm
                return tm
            }
            return current
        }

    /**
     * Created on first use from the path for this screen's key and then reused; saveState writes
     * to it and restoreState reads from it.
     */
    private val state : PrefsStore
        get() {
            if (cachedState == null) {
                cachedState = PrefsStore(statePath("TalkDictationBaseFragment.1"))
            }
            return cachedState!!
        }

    /**
     * Trims before comparing, so typing "cat " after "cat" does not trigger a reload, but "cats"
     * does.
     */
    private fun applyQuery(s: String) {
        val trimmed = s.trim()
        if (trimmed != vm.query) {
            vm.query = trimmed
            refreshContent()
        }
    }

    /**
     * Does nothing unless the screen tracker reports this screen as active, because the views it
     * toggles may belong to a screen that is not on display.
     */
    private fun updateVisibility() {
        val appCore = AppContext.instance
        if (!appCore.screenTracker().isActive(this)) {
            return
        }

        val searchView = findViewById<SearchView>(ViewIds.search)
        searchView.setSearchTextColor(if (appCore.display().isDarkMode()) Color.WHITE else Color.BLACK)

        // Once loaded, the progress header is hidden and either the empty-state message or the
        // list is shown, depending on whether any rows came back.
        if (vm.loadState == LoadState.Loaded) {
            findViewById<LinearLayout>(ViewIds.progressContainer).visibility = View.INVISIBLE
            if (vm.arrItems.isEmpty()) {
                findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
                findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.VISIBLE
                emptyStateFragment.messageView()?.typeface = appCore.typefaces().regular()
                // With no query the message explains the empty offline or online list; with a
                // query it reports no search results.
                if (vm.query.isEmpty()) {
                    if (appCore.isOffline()) {
                        emptyStateFragment.messageView()?.text = "No Offline Dictation\n\n1. Select a TED Talk\n2. Press NewDictation/SAVE button"
                    } else {
                        emptyStateFragment.messageView()?.setText(StringIds.noTalks)
                    }
                } else {
                    emptyStateFragment.messageView()?.setText(StringIds.noResults)
                }
            } else {
                findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.INVISIBLE
                findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
            }
        } else if (vm.arrItems.isEmpty()) {
            findViewById<LinearLayout>(ViewIds.progressContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.INVISIBLE
            findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
        } else {
            findViewById<LinearLayout>(ViewIds.progressContainer).visibility = View.INVISIBLE
            findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.INVISIBLE
            findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
        }

        // Restores a saved scroll position once the list has been laid out
        findViewById<MyRecyclerView>(ViewIds.recycler).runAfterLayout {
            if (vm.scrollState != null) {
                findViewById<MyRecyclerView>(ViewIds.recycler).restoreScrollState(vm.scrollState!!, false)
                vm.scrollState = null
            }
        }
    }

    /**
     * Restores state only in full: a missing or stale timestamp, or missing scroll data, leaves
     * both query and scroll position as they are.
     */
    private fun restoreState() {
        val at = state.optJSONObject("at") ?: return
        val t2 = dateFromJson(at)
        // The saved state counts only if it was written within the last 600 seconds, so a return
        // ten minutes or more later starts at the top with an empty query.
        if (!t2.isWithinSeconds(600)) {
            return
        }

        val sp = state.optJSONObject("sp") ?: return
        vm.scrollState = MyRecyclerView.ScrollState(0, 0)
        vm.scrollState?.load(sp)

        val q = state.optString("query") ?: return
        vm.query = q
        val searchView = findViewById<SearchView>(ViewIds.search)
        searchView.setQuery(q, false)

        // Clearing after a successful restore means the same saved position is applied only once.
        state.clear()
    }

    /**
     * Flips offline mode, then reloads the list for the new mode and rebuilds the toolbar so the
     * offline icon changes colour.
     */
    private fun toggleOfflineMode() {
        val searchView = findViewById<SearchView>(ViewIds.search)
        searchView.hideKeyboard()
        val appCore = AppContext.instance
        val v = !appCore.isOffline()
        appCore.setOffline(v)
        refreshContent()
        refresh()
    }


    /**
     * Updates each registered bar from the downloader's current state and does not remove entries;
     * the list is emptied only in loadContent.
     */
    private fun updateDownloadProgress() {
        val iterator = vm.pendingItems.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val ti = item["item"] as TalkItem
            val pb = item["progressBar"] as? ProgressBar
            val appCore = AppContext.instance
            val progress = if (appCore.downloader().status(ti) == ItemStatus.State.RUNNING) appCore.downloader().progress(ti) else 1f
            pb?.progress = (1000f * progress).toInt()
        }
    }

    private fun cancelRefreshTimer() {
        refreshTimer?.cancel()
        refreshTimer = null
    }

    /**
     * Cancels any earlier timer first, so resuming twice never leaves two timers running.
     */
    private fun startRefreshTimer() {
        cancelRefreshTimer()
        val fragment = this
        refreshTimer  = Timer().apply {
            // Runs at once and then every 300 ms on the timer's own thread, so all view work is
            // posted to the host activity's handler.
            schedule(object : TimerTask() {
                override fun run() {
                    val activity = fragment.activity
                    if (activity is HostActivity) {
                        activity.handler().post {
                            // Nothing happens while the last build found no downloads; a download
                            // started after that build is picked up only by another reload.
                            if (fragment.vm.count > 0) {
                                val appCore = AppContext.instance
                                // A changed count means a download was added or removed, so the
                                // whole list is rebuilt; otherwise only the progress bars move.
                                if (fragment.vm.count != appCore.downloader().count()) {
                                    fragment.refreshContent()
                                } else {
                                    fragment.updateDownloadProgress()
                                }
                            }
                        }
                    }
                }
            }, 0, 300)
        }
    }

    /**
     * Stores the current time, the recycler's live scroll position and the query; restoreState
     * later checks the time before using the other two.
     */
    private fun saveState() {
        val ms = findViewById<MyRecyclerView>(ViewIds.recycler).currentScrollState()
        state.putJSONObject("at", Date().dateToJson())
        state.putJSONObject("sp", ms.toJson())
        state.putString("query", vm.query)
        state.save()
    }

    /**
     * Only Load0 starts work; Loading and Loaded just update the views, so calling this repeatedly
     * during a build does not start a second thread.
     */
    private fun setViewModelUpdate() {
        when (vm.loadState) {
            LoadState.Load0 -> {
                restoreState()
                loadInBackground()
                updateVisibility()
            }
            LoadState.Loading -> {
                updateVisibility()
            }
            LoadState.Loaded -> {
                updateVisibility()
            }
        }
    }

    private fun loadInBackground() {
        // The state is set to Loading before the thread starts, so a setViewModelUpdate that runs
        // in between does not start a second build.
        vm.loadState = LoadState.Loading
        val handler = this
        Thread { buildItemList(handler) }.start()
    }

    /**
     * Runs off the UI thread: it may update the store through TalkUpdater, builds download rows
     * and filtered item rows, and then posts the result to the handler. The result is applied only
     * if no newer load has started.
     */
    private fun buildItemList(fragment: TalkDictationBaseFragment) {
        var forcedUpdated = false
        val names = fragment.talkList
        val mode = fragment.vm.mode
        // When the mode is not None, the name list is first refreshed through TalkUpdater, with
        // the display marked busy around the update.
        if (mode != DataMode.None) {
            val newList : ArrayList<String> = arrayListOf()
            for (fName in names) {
                // DataAndImage deletes both cached files for each name before the update, so the
                // updater has to fetch them again.
                if (mode == DataMode.DataAndImage) {
                    val pngName  = fName.fileName
                    if (pngName.fileExists()) {
                        pngName.deleteFile()
                    }
                    val pngName2 = fName.fileNameAlt
                    if (pngName2.fileExists()) {
                        pngName2.deleteFile()
                    }
                }
                newList.add(fName)
            }

            // The progress is reset so the header starts from zero instead of the previous run's
            // value.
            fragment.vm.progress = 0f
            val activity = fragment.activity
            val isHostActivity = activity is HostActivity
            if (isHostActivity) {
                (activity as HostActivity).handler().post {
                    val appCore = AppContext.instance
                    appCore.display().beginBusy()
                }
            }
            // The updater is told whether to include images; its Boolean result decides whether
            // the item store is refreshed once the result is posted.
            forcedUpdated = TalkUpdater.update(newList,
                    mode == DataMode.DataAndImage, false) { progress: Float ->
                fragment.vm.progress = progress

                // The activity is read again for each progress callback, because the fragment may
                // have been detached since the update began.
                val progressActivity = fragment.activity
                if (progressActivity is HostActivity) {
                    progressActivity.handler().post {
                        fragment.headerFragment.refreshContent()
                    }
                }
            }
            if (isHostActivity) {
                (activity as HostActivity).handler().post {
                    val appCore = AppContext.instance
                    appCore.display().endBusy()
                }
            }
        }

        // Download rows come first, in the downloader's own order, one for each name it reports.
        val download : ArrayList<ArrayMap<String, Any>> = arrayListOf()
        for (id in AppContext.instance.downloader().names()) {
            val appCore = AppContext.instance
            val ti = appCore.itemStore().item(id)
            val item = ArrayMap<String, Any>().apply {
                this["type"] = "download"
                this["item"] = ti
            }
            download.add(item)
        }
        fragment.vm.count = download.size

        // A row matches only if every word from splitWords occurs, ignoring case, in the title,
        // subtitle or description. For example, a query with the words "ocean" and "life" keeps a
        // talk titled "Ocean life" but drops one titled "Ocean".
        val words = fragment.vm.query.splitWords()
        val rest : ArrayList<ArrayMap<String, Any>> = arrayListOf()
        if (words.isNotEmpty()) {
            for (i in 0 until names.size) {
                val fName = names[i]
                val ti = AppContext.instance.itemStore().item(fName)
                // Every word has to appear in the title, subtitle or description
                var matchesAll = true
                for (word in words) {
                    val title = ti.title()
                    val subtitle = ti.subtitle()
                    val description = ti.description()
                    if (title.indexOf(word, 0, true) == -1
                            && subtitle.indexOf(word, 0, true) == -1
                            && description.indexOf(word, 0, true) == -1) {
                        matchesAll = false
                        break
                    }
                }
                // A talk that is also downloading is left out of the item rows, so it appears only
                // once, as its download row.
                if (matchesAll && download.find { f -> (f["item"] as TalkItem).name() == ti.name() } == null) {
                    val item = ArrayMap<String, Any>().apply {
                        this["type"] = "item"
                        // The index is the talk's position in names, before filtering, so it still
                        // points at the right entry of talkList after a search.
                        this["index"] = i
                        this["item"] = ti
                    }
                    rest.add(item)
                }
            }
        } else {
            for (i in 0 until names.size) {
                val fName = names[i]
                val ti = AppContext.instance.itemStore().item(fName)
                if (download.find { f -> (f["item"] as TalkItem).name() == ti.name() } == null) {
                    val item = ArrayMap<String, Any>().apply {
                        this["type"] = "item"
                        this["index"] = i
                        this["item"] = ti
                    }
                    rest.add(item)
                }
            }
        }

        val activity = fragment.activity
        if (activity is HostActivity) {
            activity.handler().post {
                // The store refresh runs whether or not this result is kept below.
                if (forcedUpdated) {
                    val appCore = AppContext.instance
                    val store = appCore.itemStore()
                    store.refresh()
                }

                // loadContent clears cachedItems and the next build loads a new list, so a
                // different reference means a newer load has started. This stale result is dropped
                // and its mode is not reset.
                if (names !== fragment.cachedItems) {
                    return@post
                }
                fragment.vm.mode = DataMode.None

                // The rows are replaced and notifyDataSetChanged is called in the same posted
                // block, so the adapter never sees a count that does not match its data.
                fragment.vm.arrItems.clear()
                fragment.vm.arrItems.addAll(download)
                fragment.vm.arrItems.addAll(rest)
                fragment.adapter.notifyDataSetChanged()

                // Marking Loaded and calling setViewModelUpdate sends control to updateVisibility,
                // which chooses between the list and the empty-state message.
                fragment.vm.loadState = LoadState.Loaded
                fragment.setViewModelUpdate()
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The ViewModel is obtained in onCreate so that vm is ready before onActivityCreated
        // builds the adapter on it.
        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)
        val argsArgs = this.arguments
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View {
        val rootView = inflater.inflate(LayoutIds.talkListFragment, parent, false)

        // The header and empty-state fragments are put into their containers only under a
        // HostActivity; otherwise those containers stay empty.
        if (activity is HostActivity) {
            val fm = childFragmentManager
            val transaction = fm.beginTransaction()
            transaction.replace(ViewIds.progressContainer, headerFragment)
            transaction.replace(ViewIds.emptyContainer, emptyStateFragment)
            transaction.commit()
        }

        return rootView
    }

    override fun onDestroyView() {
        if (activity is HostActivity) {
            val fm = childFragmentManager
            val transaction = fm.beginTransaction()
            transaction.remove(emptyStateFragment)
            transaction.remove(headerFragment)
            // Allows state loss because the view may be torn down after the activity has saved its
            // state.
            transaction.commitAllowingStateLoss()
        }

        super.onDestroyView()

        clearViewCache()
    }

    /**
     * Needs the inflated view, because every findViewById here goes through the view cache rooted
     * at the fragment's view.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)

        adapter = TalkAdapter(vm, this)
        val rv = findViewById<MyRecyclerView>(ViewIds.recycler)
        rv.setup(adapter, this)
        rv.setLayoutManager(MyLinearLayoutManager(requireActivity()))
        rv.setEditable(true)

        val refreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light)

        val fragment = this
        // The spinner is hidden at once, so a swipe only starts a reload and the progress header
        // reports the build instead.
        refreshLayout.setOnRefreshListener {
            val l = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
            l.isRefreshing = false
            fragment.vm.scrollState = null

            // With a search active, a swipe just clears the query; setQuery with submit true sends
            // the empty text through the listener into applyQuery, which triggers the reload.
            if (fragment.vm.query.isNotEmpty()) {
                val s = findViewById<SearchView>(ViewIds.search)
                s.clearFocus()
                s.setQuery("", true)
            } else {
                val appCore = AppContext.instance
                // While offline, a second swipe within 2 seconds of the previous one switches back
                // online and rebuilds the toolbar.
                if (appCore.isOffline()) {
                    val d0 = fragment.vm.refreshDate
                    if (d0 != null && (d0.isWithinSeconds(2))) {
                        appCore.setOffline(false)
                        fragment.refresh()
                    }
                    fragment.vm.refreshDate = Date()
                } else {
                    val mode = when (fragment.vm.mode) {
                        DataMode.None,
                        DataMode.Data,
                        DataMode.DataAndImage -> {
                            val d1 = fragment.vm.refreshDate
                            // Online, a second swipe within 15 seconds asks for DataAndImage;
                            // otherwise Data. For example, swipes at t=0 s and t=10 s give Data
                            // and then DataAndImage, and a third swipe at t=30 s gives Data again.
                            if (d1 != null && (d1.isWithinSeconds(15))) {
                                DataMode.DataAndImage
                            } else {
                                DataMode.Data
                            }
                        }
                    }
                    fragment.vm.mode = mode
                    fragment.vm.refreshDate = Date()
                }
                fragment.refreshContent()
            }
        }

        // Touches on an empty recycler view go to the swipe refresh layout
        refreshLayout.setOnTouchListener { view, motionEvent ->
            val l = findViewById<MyRecyclerView>(ViewIds.recycler)
            // A non-empty list gets the first chance to handle the touch; if it is empty or does
            // not consume the event, the refresh layout handles it.
            if (!l.isEmpty() && l.onTouchEvent(motionEvent)) {
                true
            } else {
                view.onTouchEvent(motionEvent)
            }
        }

        val searchView = findViewById<SearchView>(ViewIds.search)
        searchView.queryHint = "Search"
        // Both change and submit go through applyQuery, so each change in trimmed text reloads the
        // list; submit also drops focus, which hides the keyboard.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String?): Boolean {
                return if (s != null) {
                    fragment.applyQuery(s)
                    true
                } else {
                    false
                }
            }

            override fun onQueryTextSubmit(s: String?): Boolean {
                return if (s != null) {
                    fragment.applyQuery(s)
                    val v = findViewById<SearchView>(ViewIds.search)
                    v.clearFocus()
                    true
                } else {
                    false
                }
            }
        })

        // Applies the current load state to the fresh views, which starts the first build when vm
        // is still at Load0.
        setViewModelUpdate()
    }

    override fun onResume() {
        super.onResume()

        val v = findViewById<SearchView>(ViewIds.search)
        // The search box is set without submitting, so the listener's reload does not run in
        // addition to the refreshContent call below.
        v.setQuery(vm.query, false)

        refreshContent()
        refresh()
        startRefreshTimer()
    }

    /**
     * Stops the timer and resets the mode, so an interrupted refresh does not carry into the next
     * load, and saves the scroll position and query for restoreState.
     */
    override fun onPause() {
        super.onPause()

        val searchView = findViewById<SearchView>(ViewIds.search)
        searchView.hideKeyboard()

        vm.mode = DataMode.None
        cancelRefreshTimer()

        val searchV = findViewById<SearchView>(ViewIds.search)
        searchV.clearFocus()
        // The pending scroll position is dropped here; saveState below reads the live position
        // from the recycler instead.
        vm.scrollState = null
        saveState()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Pull-to-refresh is disabled while rows are being edited, and the toolbar is rebuilt so it
     * shows Done or Edit.
     */
    override fun onEditingChanged() {
        val v = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
        v.isEnabled  = !findViewById<MyRecyclerView>(ViewIds.recycler).editing
        refresh()
    }

    /**
     * The header shows progress only while an update mode is set, which is the same time
     * getMessage adds the formatted load progress.
     */
    override fun isProgressVisible(): Boolean {
        return vm.mode != DataMode.None
    }

    override fun getColor(): Int {
        val appCore = AppContext.instance
        return appCore.colors().accentColor()
    }

    override fun getMessage(): String {
        return if (vm.mode != DataMode.None) {
            val p = AppContext.instance
            val t = p.loadProgress().format(p.loadProgress().current())
            "LOADING\n${t}"
        } else
            "LOADING"
    }

    /**
     * Consumes the first back press by scrolling to the top; back leaves the screen only when the
     * list is already at offset 0.
     */
    override fun handleBack(): Boolean {
        if (findViewById<MyRecyclerView>(ViewIds.recycler).computeVerticalScrollOffset() != 0) {
            findViewById<MyRecyclerView>(ViewIds.recycler).scrollToTop(true)
            return true
        }
        return false
    }

    override fun onSelectionCleared() {
    }

    override fun onDeleteStarted() {
    }

    override fun onItemDeleteClick(position: Int, v: View) {
    }

    override fun onItemTouch(view: RecyclerView, event: MotionEvent, position: Int): Boolean {
        return false
    }

    override fun canDeleteAt(position: Int): Boolean {
        return true
    }

    /**
     * Swaps rows in the list and in the adapter. Only a move between two item rows reorders the
     * store and swaps their index values, so each row's index still matches its place in talkList.
     * For example, moving index 4 over index 5 moves them in the store, gives the first row 5 and
     * the second 4, and then swaps the rows.
     */
    override fun onItemMoved(from: Int, to: Int) {
        val i = vm.arrItems[from]
        val type1 = i["type"] as String

        val j = vm.arrItems[to]
        val type2 = j["type"] as String

        if (type1 == "item" && type2 == "item") {
            val iIndex = i["index"] as Int
            val jIndex = j["index"] as Int
            val appCore = AppContext.instance
            appCore.itemStore().move(appCore.isOffline(), iIndex, jIndex)

            i["index"] = jIndex
            j["index"] = iIndex
        }

        Collections.swap(vm.arrItems, from, to)
        val rv = findViewById<MyRecyclerView>(ViewIds.recycler)
        rv.adapter?.notifyItemMoved(from, to)
    }

    override fun isSwipeable(position: Int): Boolean {
        return true
    }

    override fun refresh() {
        // The title bar's rebuild (title and the Recent/Bookmark segments), then this list's buttons.
        super.updateToolbar()

        val appCore = AppContext.instance
        // The toolbar update above runs even when the screen is not active; the buttons below are
        // set only for the active screen.
        if (!appCore.screenTracker().isActive(this)) {
            return
        }

        setLeftButtons(null)

        val overflow = arrayListOf<Map<String, Any>>()

        val iconColor = appCore.colors().toolbarIconColor()
        // The offline icon uses the active colour while offline, so the button's colour shows the
        // current mode.
        val iconColor2 = if (appCore.isOffline()) appCore.colors().activeIconColor() else iconColor
        overflow.add(mapOf(
                "image" to appCore.drawables().offlineIcon(),
                "color" to iconColor2,
                "action" to { _: Map<String, Any>, _: View ->
                    toggleOfflineMode()
                }))

        val fragment = this
        run {
            // The second button toggles editing; its title follows the recycler's current editing
            // flag, which onEditingChanged reports back so this method rebuilds it.
            val isEditing = fragment.findViewById<MyRecyclerView>(ViewIds.recycler).editing
            val mod = appCore.titles()
            if (isEditing) {
                overflow.add(mapOf(
                        "title" to mod.done(),
                        "action" to { _: Map<String, Any>, _: View ->
                            fragment.findViewById<MyRecyclerView>(ViewIds.recycler).editing = false
                        }))
            } else {
                overflow.add(mapOf(
                        "title" to mod.edit(),
                        "action" to { _: Map<String, Any>, _: View ->
                            fragment.findViewById<MyRecyclerView>(ViewIds.recycler).editing = true
                        }))
            }
        }

        setRightButtons(overflow)
        updateButtons()
    }


    fun onListTouched() {
        val v = findViewById<SearchView>(ViewIds.search)
        v.clearFocus()
    }

    override fun onEmptyStateTapped(fragment: EmptyStateFragment) {
        val searchView = findViewById<SearchView>(ViewIds.search)
        searchView.hideKeyboard()
    }

    override fun onEmptyStateShown(fragment: EmptyStateFragment) {
        updateVisibility()
    }

    /**
     * Another name for loadContent, used by this screen's listeners and timer.
     */
    fun refreshContent() = loadContent()

    /**
     * Resets everything a load depends on: the saved state, the cached name list (so a running
     * build's result is dropped), the rows and the load state. setViewModelUpdate then starts a
     * new build.
     */
    override fun loadContent() {
        state.clear()

        vm.loadState = LoadState.Load0
        cachedItems = null
        vm.arrItems.clear()

        val appCore = AppContext.instance
        // The pending bars and the recycler's data are reset only while the screen is active;
        // otherwise the rows are emptied without notifying the adapter.
        if (appCore.screenTracker().isActive(this)) {
            vm.pendingItems.clear()
            val view = findViewById<MyRecyclerView>(ViewIds.recycler)
            view.reloadData()
        }

        setViewModelUpdate()
    }

    override fun getProgress(): Float {
        return vm.progress
    }

    /**
     * Item and download rows both open the detail screen for the talk's name; clicks outside the
     * row range are ignored.
     */
    override fun onItemClick(position: Int, v: View) {
        if (position !in 0 until vm.arrItems.size) {
            return
        }

        val i = vm.arrItems[position]

        val searchView = findViewById<SearchView>(ViewIds.search)
        searchView.clearFocus()
        when (i["type"]) {
            "item",
            "download" -> {
                val activity = activity
                if (activity is HostActivity) {
                    val item = i["item"] as TalkItem
                    activity.showScreen(ViewIds.talkDetail,
                            null,
                            Bundle().apply {
                                putString("name", item.name())
                            }
                    )
                }
            }
        }
    }

    /**
     * Shows a one-entry menu anchored to the pressed row, or to the root view if that row is not
     * laid out. Deleting an item removes it from the store, and deleting a download cancels it;
     * both then reload the list.
     */
    override fun onItemLongClick(position: Int, view: View) {
        if (position !in 0 until vm.arrItems.size) {
            return
        }

        val i = vm.arrItems[position]

        val type = i["type"] as String
        val view2: View
        val title: String
        val items: ArrayList<Pair<String, () -> Unit>>
        when (type) {
            "item" -> {
                val index = i["index"] as Int
                // The row's index is looked up in talkList, the same list the rows were built
                // from, and the menu is skipped if the store no longer has that name.
                val id = talkList[index]
                val item = AppContext.instance.itemStore().findItem(id) ?: return
                val lm = findViewById<MyRecyclerView>(ViewIds.recycler).layoutManager
                view2 = lm?.findViewByPosition(position) ?: getRootView()
                val img = item.title()
                title = img

                val fragment = this
                items = arrayListOf(Pair("d|Delete") {
                        val activity = activity
                        if (activity !is HostActivity) {
                            return@Pair
                        }

                        // Deleting needs the unlocked state; otherwise the purchase flow is
                        // started and nothing is removed.
                        if (!activity.purchaseFlow().isUnlocked()) {
                            activity.purchaseFlow().start(true, "", fragment)
                            return@Pair
                        }

                        AppContext.instance.itemStore().delete(id)
                        fragment.refreshContent()
                    }
                )
            }
            "download" -> {
                val item = i["item"] as TalkItem
                val lm = findViewById<MyRecyclerView>(ViewIds.recycler).layoutManager
                view2 = lm?.findViewByPosition(position) ?: getRootView()
                val img = item.title()
                title = img

                val fragment = this
                items = arrayListOf(Pair("d|Delete") {
                    val appCore = AppContext.instance
                    // Cancelling removes the download, and the reload that follows moves the talk
                    // back among the item rows if it is still in the store.
                    appCore.downloader().cancel(item)
                    fragment.refreshContent()
                })
            }
            else ->
                return
        }

        showMenu(view2, title, items)
    }
}
