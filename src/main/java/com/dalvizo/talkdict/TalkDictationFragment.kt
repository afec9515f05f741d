/*
 * Shows a searchable, reorderable list of talks and downloads, loaded on a background thread and
 * kept in a ViewModel so the rows survive view recreation. Loading is driven by LoadState: reload
 * or first creation resets it to Load0, updateLoadState restores saved state and starts
 * LoadTalksTask, and the task posts results back to the UI thread. Bound download rows register
 * their progress bars in vm.items, which a 300 ms Timer reads to redraw progress. Scroll position
 * and query are written to a JsonStateStore on pause and read back only if recent enough. Toolbar
 * actions, swipe refresh and long-press menus all funnel into reload or updateToolbar.
 */
package com.dalvizo.talkdict

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SearchView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalvizo.DateUtils
import com.dalvizo.DownloadController
import com.dalvizo.EmptyFragment
import com.dalvizo.FragmentRecyclerAdapter
import com.dalvizo.HostActivity
import com.dalvizo.JsonStateStore
import com.dalvizo.LoadingFragment
import com.dalvizo.MyProgressBar
import com.dalvizo.MyRecyclerView
import com.dalvizo.Navigation2
import com.dalvizo.RecyclerFragment
import com.dalvizo.TextUtils
import com.dalvizo.Utils

import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class TalkDictationFragment : BaseFragment(), MyRecyclerView.RecyclerEventListener, EmptyFragment.EmptyFragmentListener, LoadingFragment.LoadingFragmentListener {

    /**
     * Load0 means nothing has been requested yet, and updateLoadState treats it as the trigger to
     * restore state and start a load; Loading and Loaded only refresh the views.
     */
    enum class LoadState {
        Load0,
        Loading,
        Loaded
    }

    /**
     * Only None versus not None is tested here, by isImageLoadActive and getLoadingMessage; a
     * finished load sets Data and onPause sets None.
     */
    enum class ImageLoadMode {
        None,
        Data,
        DataAndImage
    }

    class MyViewModel : ViewModel() {
        var savedAt : Date? = null

        var scrollState : MyRecyclerView.ScrollPosition? = null

        var loadState : LoadState = LoadState.Load0
        /**
         * Rows that back the adapter, one map per row with a "type" key ("item", "download" or
         * other) and a "item" TalkItem; "item" rows also carry an Int "index" into
         * Global.talks.arr.
         */
        val arrItems : ArrayList<HashMap<String, Any>> = ArrayList()
        var query = ""

        /**
         * Pairs of "item" and "progressBar" added by each bind of a download row and read by
         * updateProgressBars; cleared whenever the adapter is refreshed so that bars from
         * discarded rows are dropped.
         */
        val items : ArrayList<HashMap<String, Any>> = ArrayList()
        var imageLoadMode = ImageLoadMode.None
        var progressFraction = 0f
        var pendingCount = 0
    }

    lateinit var vm : MyViewModel

    private val loadingFragment: LoadingFragment = LoadingFragment()
    private val emptyFragment: EmptyFragment = EmptyFragment()

    private var stateStore: JsonStateStore? = null

    /**
     * Creates the store on first use and reuses it afterwards, so every save, restore and clear
     * works on the same instance.
     */
    private fun getStateStore() : JsonStateStore {
        if (stateStore == null) {
            stateStore = JsonStateStore(Strings.getString("TalkDictationFragment.1"))
        }
        return stateStore!!
    }

    /**
     * Reads the saved fields in a fixed order (time, scroll, query) and stops at the first one
     * missing or of the wrong type; the store is cleared only when all three were present. A save
     * older than the window passed to DateUtils.isWithin is ignored entirely.
     */
    private fun restoreState() {
        var value : Any?

        // time of saving
        val at = getStateStore().get("at")
        if (at !is JSONObject) return
        if (!DateUtils.isWithin(DateUtils.toDate(at), 60 * 10)) return

        // scroll position
        value = getStateStore().get("sp")
        if (value !is JSONObject) return
        vm.scrollState = MyRecyclerView.ScrollPosition(0, 0)
        vm.scrollState?.fromJson(value)

        // query
        value = getStateStore().get("query")
        if (value !is String) return
        vm.query = value
        // Passing false puts the text in the search view without submitting, so the QueryListener
        // does not start a second reload.
        requireView().findViewById<SearchView>(ViewIds.search).setQuery(value, false)

        getStateStore().clear()
    }

    private var refreshTimer : Timer? = null

    /**
     * Timer callbacks run on the timer's own thread, so the progress redraw is posted to the
     * activity's UI thread before touching views.
     */
    class RefreshTask(private val fragment: TalkDictationFragment) : TimerTask() {
        override fun run() {
            (fragment.activity as Activity).runOnUiThread(Runnable {
                fragment.updateProgressBars()
            })
        }
    }

    /**
     * The scale is 0 to 1000: a running download at progress 0.42 sets 420, and any item that is
     * not running shows as full (1f becomes 1000).
     */
    private fun updateProgressBars() {
        val vm = vm
        for (dict in vm.items) {
            val item: TalkItem = dict.get("item") as TalkItem
            val progressBar: MyProgressBar = dict.get("progressBar") as MyProgressBar

            val running = Global.downloadController.statusOf(item) == DownloadController.DownloadStatus.RUNNING
            val progress = if (running) Global.downloadController.progressOf(item) else 1f
            progressBar.setProgress((progress * 1000).toInt())
        }
    }

    private fun stopTimer() {
        refreshTimer?.let {
            it.cancel()
            refreshTimer = null
        }
    }

    /**
     * Stops any earlier timer first, so repeated calls from onResume and from a finished load
     * never leave two timers running; the first tick is immediate and then every 300 ms.
     */
    private fun startTimer() {
        stopTimer()
        refreshTimer = Timer()
        refreshTimer?.schedule(RefreshTask(this), 0, 300)
    }

    private fun saveState() {
        // The scroll position comes from the live recycler, so this needs the view to still exist,
        // which is why it runs from onPause.
        val sp = requireView().findViewById<MyRecyclerView>(ViewIds.recycler).getScrollPosition()

        getStateStore().put("at", DateUtils.toJson(Date()))
        getStateStore().put("sp", sp.toJson())
        getStateStore().put("query", vm.query)
        getStateStore().save()
    }

    private fun updateLoadState() {
        when (vm.loadState) {
            LoadState.Load0 -> {
                restoreState()
                loadTalks()
                updateViews()
            }
            LoadState.Loading -> {
                updateViews()
            }
            LoadState.Loaded -> {
                updateViews()
            }
        }
    }

    /**
     * The state is set to Loading before the thread starts, so an updateViews call in between
     * shows the loading panel rather than the empty message.
     */
    private fun loadTalks() {
        vm.loadState = LoadState.Loading
        Thread(LoadTalksTask(this)).start()
    }

    class LoadTalksTask(private val fragment: TalkDictationFragment) : Runnable {
        override fun run() {
            fragment.activity?.let {
                // The activity is captured once and the fragment is checked again on the UI
                // thread, because the fragment can become inactive while flattenTalks runs.
                if (!Global.fragmentTracker.isActive(fragment)) {
                    return
                }

                val query = fragment.vm.query
                val talks = it.flattenTalks(query)
                it.runOnUiThread {
                    // A result is applied only if the query is unchanged since the load began; for
                    // example, if the load began for "a" and the user has since typed "ab", this
                    // result is dropped and the "ab" load fills the list.
                    if (Global.fragmentTracker.isActive(fragment) && query == fragment.vm.query) {
                        fragment.vm.loadState = LoadState.Loaded
                        fragment.vm.arrItems.clear()
                        fragment.vm.arrItems.addAll(talks)
                        fragment.vm.imageLoadMode = ImageLoadMode.Data
                        // vm.items is emptied before refreshAdapter so that the rebinds register
                        // only the progress bars of the new rows; the timer is started last, once
                        // those rows exist.
                        fragment.vm.items.clear()
                        fragment.requireView().findViewById<MyRecyclerView>(ViewIds.recycler).refreshAdapter()
                        fragment.updateViews()
                        fragment.startTimer()
                    }
                }
            }
        }
    }

    /**
     * A one-shot listener: after the next layout it restarts image loading for the rows now on
     * screen, then removes itself. updateViews attaches a new one on each call.
     */
    class LayoutListener(private val fragment: TalkDictationFragment) : MyRecyclerView.LayoutListener {
        override fun onRecyclerViewLayout() {
            fragment.adapter.resetImageLoading()
            fragment.requireView().findViewById<MyRecyclerView>(ViewIds.recycler).clearLayoutListener()
        }
    }

    private lateinit var adapter: TalkAdapter

    class TalkAdapter(private val vm: MyViewModel, fragment: RecyclerFragment) : FragmentRecyclerAdapter(fragment) {
        override fun getItemCount(): Int {
            val vm = vm
            return vm.arrItems.size
        }
        /**
         * Each position gets its own view type, so onCreateViewHolder receives the position and
         * can pick the layout from that row's "type"; as a result, holders are not shared between
         * positions.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
            val vm = vm
            val dict = vm.arrItems[position]
            val type = dict["type"] as String
            // "item" and "download" rows get their own layouts; any other type falls through to
            // the loading layout with an empty LoadingViewHolder.
            when (type) {
                "item" -> {
                    val view: View
                    view = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_image_text1_detail, viewGroup, false)
                    return ItemViewHolder(view)
                }
                "download" -> {
                    val view: View
                    view = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_image_text1_progress_detail, viewGroup, false)
                    return DownloadViewHolder(view)
                }
            }
            val view: View
            view = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.fragment_loading, viewGroup, false)
            return LoadingViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ItemViewHolder) {
                val vm = vm
                val item = vm.arrItems[position]["item"] as TalkItem
                val title = item.v()
                val description = item.b()
                val textView = viewHolder.textView
                val touchLimitLines = 4
                // The title is cut to at most 4 lines at a 200 dp width before styling, so a long
                // title cannot push the description out of the row.
                val ellipsized =  TextUtils.ellipsize(title, textView, Utils.dpToPx(200), touchLimitLines)

                val text = SpannableStringBuilder()
                val startIndex = text.length
                text.append(ellipsized)
                val endIndex = text.length
                text.setSpan(StyleSpan(android.graphics.Typeface.NORMAL), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(ForegroundColorSpan(Color.BLACK), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The description goes on its own line at 70 percent size in gray, and only when
                // it is non-empty, so title-only rows have no trailing newline.
                if (description.length > 0) {
                    text.append("\n")

                    val descriptionStartIndex = text.length
                    text.append(description)
                    val descriptionEndIndex = text.length
                    text.setSpan(RelativeSizeSpan(0.7f), descriptionStartIndex, descriptionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text.setSpan(StyleSpan(android.graphics.Typeface.NORMAL), descriptionStartIndex, descriptionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    text.setSpan(ForegroundColorSpan(Color.GRAY), descriptionStartIndex, descriptionEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                textView.text = text
                // Rows with an empty u() keep whatever the layout's image view already shows;
                // otherwise the image at u() is loaded with m() passed alongside it.
                if (item.u().length <= 0) {
                    return
                }
                this@TalkAdapter.loadImage(item.u(), false, item.m(), viewHolder.imageView)
            }else if (viewHolder is DownloadViewHolder) {
                val vm = vm
                val item = vm.arrItems[position]["item"] as TalkItem
                val title = item.v()
                val text = SpannableStringBuilder()
                val startIndex = text.length
                text.append(title)
                val endIndex = text.length
                text.setSpan(StyleSpan(android.graphics.Typeface.NORMAL), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                text.setSpan(ForegroundColorSpan(Color.BLACK), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                viewHolder.textView.setText(text)
                val running = Global.downloadController.statusOf(item) == DownloadController.DownloadStatus.RUNNING
                // Same 0 to 1000 scaling as updateProgressBars, so a freshly bound bar is correct
                // before the first timer tick.
                val progress = if (running) Global.downloadController.progressOf(item) else 1f
                viewHolder.progressBar.setProgress((progress * 1000).toInt())
                // Registering here is what lets the timer find this bar; vm.items is emptied only
                // on adapter refresh.
                vm.items.add(hashMapOf("item" to item, "progressBar" to viewHolder.progressBar))
                if (item.u().length <= 0) {
                    return
                }
                this@TalkAdapter.loadImage(item.u(), false, item.m(), viewHolder.imageView)
            }else if (viewHolder is LoadingViewHolder) {
            }
        }

        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imageView: ImageView by lazy { v.findViewById<ImageView>(ViewIds.imageView) }

            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.textView) }
        }
        class DownloadViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imageView: ImageView by lazy { v.findViewById<ImageView>(ViewIds.imageView) }

            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.textView) }

            val progressBar: MyProgressBar by lazy { v.findViewById<MyProgressBar>(ViewIds.progressBar) }

        }
        class LoadingViewHolder(v: View) : RecyclerView.ViewHolder(v)

        companion object
    }

    class QueryListener(private val fragment: TalkDictationFragment) : SearchView.OnQueryTextListener {

        /**
         * Both callbacks go through applyQuery, so the list filters while typing; submit returns
         * false and change returns true, which is the value each hands back to SearchView.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            fragment.applyQuery(query)
            return false
        }

        override fun onQueryTextChange(query: String): Boolean {
            fragment.applyQuery(query)
            return true
        }

    }

    /**
     * Trimming before the comparison means " foo " after "foo" does not reload; an empty query is
     * compared the same way, so clearing twice reloads only once.
     */
    private fun applyQuery(query: String) {
        val realQuery = query.trim()
        if (realQuery == vm.query) return

        vm.query = realQuery

        reload()
    }

    override fun getProgressFraction(): Float {
        return vm.progressFraction
    }

    override fun isImageLoadActive(): Boolean {
        return vm.imageLoadMode != ImageLoadMode.None
    }

    /**
     * The adapter and vm.items are touched only while the fragment is active, because
     * refreshAdapter needs requireView; arrItems is cleared either way so getItemCount is 0 until
     * the new load lands.
     */
    override fun reload() {
        getStateStore().clear()

        vm.loadState = LoadState.Load0
        vm.arrItems.clear()

        if (Global.fragmentTracker.isActive(this)) {
            vm.items.clear()
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).refreshAdapter()
        }

        updateLoadState()
    }

    /**
     * Returns true only when a scroll was actually started (offset not 0), which lets clearSearch
     * use the first press to scroll and a later press to clear.
     */
    override fun scrollToTop() : Boolean {
        val recyclerView = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        val lm = recyclerView.layoutManager as LinearLayoutManager
        if (recyclerView.computeVerticalScrollOffset() != 0) {
            lm.smoothScrollToPosition(recyclerView, null, 0)
            return true
        }
        return false
    }

    override fun updateToolbar() {
        if (!Global.fragmentTracker.isActive(this)) {
            return
        }

        val activity = activity
        if (activity is HostActivity) {
            activity.setToolbarTitle("")

            // Dictation is the selected entry because this screen is the dictation list; Bookmark
            // navigates to the bookmark fragment.
            val leftMenu : ArrayList<Map<String, Any>> = arrayListOf(
                    mapOf<String, Any>("title" to "Dictation",
                            "selected" to true,
                            "action" to DictationAction(this)),
                    mapOf<String, Any>("title" to "Bookmark",
                            "action" to BookmarkAction(this)))
            activity.setLeftMenu(leftMenu)

            // The right-hand button reflects the recycler's current editing flag, so Done and Edit
            // swap each time the flag changes and updateToolbar runs again.
            val rightMenu: ArrayList<Map<String, Any>> = if (requireView().findViewById<MyRecyclerView>(ViewIds.recycler).editing) {
                arrayListOf(mapOf<String, Any>("title" to Global.menuStrings.getDoneTitle(),
                        "action" to DoneAction(this)))
            } else {
                arrayListOf(mapOf<String, Any>("title" to Global.menuStrings.getEditTitle(),
                        "action" to EditAction(this)))
            }
            activity.setRightMenu(rightMenu)
        }
        super.updateToolbar()
    }

    class DictationAction(private val fragment: TalkDictationFragment) : () -> Unit {
        override fun invoke() {
        }
    }

    class BookmarkAction(private val fragment: TalkDictationFragment) : () -> Unit {
        override fun invoke() {
            Navigation2.navigate(fragment.requireView(), ViewIds.fragment_talk_bookmark, null)
        }
    }

    /**
     * When the list is already at the top and the query is non-empty, setQuery("", true) fires the
     * query listener, applyQuery("") runs and the full list reloads; with an empty query nothing
     * happens.
     */
    override fun clearSearch() {
        if (scrollToTop()) {
            return
        }

        val searchView = requireView().findViewById<SearchView>(ViewIds.search)
        val query = searchView.query
        if (query.length > 0) {
            searchView.clearFocus()
            searchView.setQuery("", true)
        }
    }

    /**
     * Keeps arrItems in step with a drag: moving a row from position 2 to 3 swaps those two
     * entries and tells the adapter about the move. The new order exists only in the ViewModel.
     */
    override fun onScrolledTo(fromPosition: Int, toPosition: Int) {
        Collections.swap(vm.arrItems, fromPosition, toPosition)
        adapter.notifyItemMoved(fromPosition, toPosition)
    }

    class DoneAction(private val fragment: TalkDictationFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireView().findViewById<MyRecyclerView>(ViewIds.recycler).editing = false
            fragment.updateToolbar()
        }
    }

    class EditAction(private val fragment: TalkDictationFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireView().findViewById<MyRecyclerView>(ViewIds.recycler).editing = !fragment.requireView().findViewById<MyRecyclerView>(ViewIds.recycler).editing
            fragment.updateToolbar()
        }
    }

    /**
     * Out-of-range positions are ignored. Both "item" and "download" rows open the detail screen
     * with the item's m() under "name"; for any other type the press only clears search focus.
     */
    override fun onItemPressed(position: Int, v: View) {
        val scount = vm.arrItems.size
        if (position >= 0 && scount - 1 >= position) {
            val dict = vm.arrItems[position]
            val type = dict["type"]

            requireView().findViewById<SearchView>(ViewIds.search).clearFocus()

            if (type == "item" || type == "download") {
                val item = dict["item"] as TalkItem

                val bundle = Bundle()
                bundle.putString("name", item.m())
                Navigation2.navigate(v, ViewIds.fragment_talk_detail, bundle)
            }
        }
    }

    override fun onEmptyFragmentShown(fragment: EmptyFragment) {
        // Toggling iconified true then false leaves the search view expanded when the empty
        // message is shown.
        requireView().findViewById<SearchView>(ViewIds.search).isIconified = true
        requireView().findViewById<SearchView>(ViewIds.search).isIconified = false

    }

    override fun isSwipeable(position: Int): Boolean {
        return true
    }

    /**
     * Asks for confirmation first; a failed delete shows an alert and leaves the list as it is,
     * while a successful one reloads so the row disappears. Declining the confirmation does
     * nothing.
     */
    class DeleteItemAction(private val fragment: TalkDictationFragment, private val talkId : String) : () -> Unit {
        override fun invoke() {
            fragment.requireActivity().confirm(Strings.getString("TalkDictationFragment.2"), false, {
                if (!Global.talks.deleteTalk(talkId)) {
                    fragment.requireActivity().showAlertDialog(Strings.getString("TalkDictationFragment.3"), Global.menuStrings.getErrorExists(), listOf(Pair(Global.menuStrings.getOK(), null)))
                } else {
                    fragment.reload()
                }
            }, {
            })
        }
    }

    /**
     * Same confirm, alert or reload flow as DeleteItemAction, but removes the download for the
     * given TalkItem through the download controller.
     */
    class DeleteDownloadAction(private val fragment: TalkDictationFragment, private val item : TalkItem) : () -> Unit {
        override fun invoke() {
            fragment.requireActivity().confirm(Strings.getString("TalkDictationFragment.4"), false, {
                if (!Global.downloadController.deleteAt(item)) {
                    fragment.requireActivity().showAlertDialog(Strings.getString("TalkDictationFragment.5"), Global.menuStrings.getErrorExists(), listOf(Pair(Global.menuStrings.getOK(), null)))
                }else {
                    fragment.reload()
                }
            }, {
            })
        }
    }

    /**
     * Builds a one-entry action menu for the long-pressed row; rows of any other type, positions
     * out of range, and "item" rows whose id no longer resolves through findTalk show no menu.
     */
    override fun onItemReleased(position: Int, view: View?) {
        val scount = vm.arrItems.size
        if (position >= 0 && scount - 1 >= position) {
            val dict = vm.arrItems[position]
            val type = dict["type"] as String

            val itemView : View
            val itemLabel : String
            val actions : ArrayList<Pair<String, Any>>
            when (type) {
                "item" -> {
                    val index = dict["index"] as Int
                    // The talk id comes from the row's "index" into Global.talks.arr rather than
                    // from the stored TalkItem, so the menu acts on the current entry at that
                    // index.
                    val id: String = Global.talks.arr[index]
                    val item = Global.talks.findTalk(id) ?: return
                    itemView = requireView().findViewById<MyRecyclerView>(ViewIds.recycler).findViewByPosition2(position)
                    itemLabel = item.v()
                    actions = arrayListOf(
                            Pair("d|Delete", DeleteItemAction(this, id))
                    )
                }
                "download" -> {
                    val item = dict["item"] as TalkItem
                    itemView = requireView().findViewById<MyRecyclerView>(ViewIds.recycler).findViewByPosition2(position)
                    itemLabel = item.v()
                    actions = arrayListOf(
                            Pair("d|Delete", DeleteDownloadAction(this, item))
                    )
                }
                else -> {
                    return
                }
            }

            showActionMenu(itemView, itemLabel, actions)
        }
    }

    override fun onEmptyFragmentReady(fragment: EmptyFragment) {
        updateViews()
    }

    override fun isDeletable(position: Int): Boolean {
        return true
    }

    override fun onItemSwiped(position: Int, v: View) {
    }

    class TouchListener(private val fragment: TalkDictationFragment) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return false
        }

    }

    /**
     * The spinner is stopped right away because the load runs on its own thread; progress is shown
     * by the loading panel in updateViews instead.
     */
    class RefreshListener(private val fragment: TalkDictationFragment) : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            fragment.reload()
            fragment.requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).isRefreshing = false
        }

    }

    /**
     * Pull-to-refresh is disabled while the list is in editing mode, so a drag near the top
     * reorders rows instead of triggering a reload.
     */
    override fun onEditingChanged() {
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh)
        refreshLayout.isEnabled = !requireView().findViewById<MyRecyclerView>(ViewIds.recycler).editing

        updateToolbar()
    }

    override fun onDragStarted() {
        requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
    }

    override fun onDragEnded() {
    }

    /**
     * Once loaded, an empty list shows the empty panel with a message chosen by whether a query is
     * set. Before that, rows already present stay visible and the loading panel appears only when
     * there are none.
     */
    private fun updateViews() {
        if (!Global.fragmentTracker.isActive(this)) {
            return
        }

        when (vm.loadState) {
            LoadState.Loaded -> {
                requireView().findViewById<LinearLayout>(ViewIds.loading).visibility =  View.INVISIBLE

                if (vm.arrItems.size > 0) {
                    requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                    requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.VISIBLE
                    if (vm.query.length == 0) {
                        emptyFragment.getMessageView()?.setText(StringIds.empty_list_dictation)
                    }else {
                        emptyFragment.getMessageView()?.setText(StringIds.empty_search_1)
                    }
                }

            }
            else -> {
                if (vm.arrItems.size > 0) {
                    requireView().findViewById<LinearLayout>(ViewIds.loading).visibility =  View.INVISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                    requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.loading).visibility =  View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                    requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
                }
            }
        }

        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).addLayoutListener(LayoutListener(this))
    }

    /**
     * The adapter is built from vm, so onCreate must have set vm first; updateLoadState runs last,
     * after the recycler, refresh layout and search listeners are wired, so the first load finds
     * them in place.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = TalkAdapter(vm, this)

        // Recyclerview
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).layoutManager =  LinearLayoutManager(requireActivity())
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).adapter = adapter
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).listener = this
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).editable = true

        // swipe refresh layout
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).setOnRefreshListener(RefreshListener(this))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).setOnTouchListener(TouchListener(this))

        // search view
        requireView().findViewById<SearchView>(ViewIds.search).setQueryHint("Search")
        requireView().findViewById<SearchView>(ViewIds.search).setOnQueryTextListener(QueryListener(this))

        updateLoadState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Getting the ViewModel from this fragment keeps arrItems, query and loadState across view
        // recreation.
        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)

        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(LayoutIds.fragment_talk_dictation, container, false)

        val activity = activity
        // The loading and empty child fragments fill their containers only when the host is a
        // HostActivity; onDestroyView removes them under the same check.
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(ViewIds.loading, loadingFragment)
            transaction.replace(ViewIds.empty, emptyFragment)
            transaction.commit()
        }

        return view
    }

    override fun onDestroyView() {
        val activity = activity
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(emptyFragment)
            transaction.remove(loadingFragment)
            // commitAllowingStateLoss lets the removal go through even if the activity's state has
            // already been saved.
            transaction.commitAllowingStateLoss()
        }

        super.onDestroyView()
    }

    /**
     * Image loading is turned off and the timer stopped before the state is saved; the scroll
     * position is then written to the store from the recycler.
     */
    override fun onPause() {
        super.onPause()

        vm.imageLoadMode = ImageLoadMode.None

        stopTimer()

        // Search view
        requireView().findViewById<SearchView>(ViewIds.search).clearFocus()

        vm.scrollState = null

        saveState()
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<SearchView>(ViewIds.search).setQuery(vm.query, false)
        // Every resume reloads the list for the current query, and the search text is set first
        // without submitting so the listener does not trigger a second reload.
        reload()

        updateToolbar()

        startTimer()
    }

    /**
     * The progress text is appended only while image loading is active, that is, between a
     * finished load and the next onPause.
     */
    override fun getLoadingMessage(): String {
        return if (vm.imageLoadMode != ImageLoadMode.None) {
            "LOADING\n${Global.utils.formatProgress(Global.utils.currentProgress())}"
        }else {
            "LOADING"
        }
    }

    companion object
}
