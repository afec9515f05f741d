/*
 * Shows the bookmarked talks as a searchable, reorderable list with pull-to-refresh, a loading
 * pane and an empty pane. The fragment keeps its state in MyViewModel: refreshState moves
 * loadState from Load0 to Loading when it starts the background worker, and arrItems holds one map
 * per row that BookmarkAdapter renders. Each change to the search text goes through applyQuery,
 * which trims it and calls reload; reload empties the list, resets to Load0 and runs refreshState
 * again. onPause writes the scroll position and query to a JsonStateStore, and onResume reads back
 * a recent record before reloading. updateViews chooses which of the three panes is visible from
 * loadState and the row count.
 */
package com.dalvizo.talkdict

import android.annotation.SuppressLint
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.text.SpannableStringBuilder
import android.text.Spanned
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

import androidx.navigation.Navigation

import com.dalvizo.DateUtils
import com.dalvizo.EmptyFragment
import com.dalvizo.FragmentRecyclerAdapter
import com.dalvizo.HostActivity
import com.dalvizo.JsonStateStore
import com.dalvizo.LoadingFragment
import com.dalvizo.MyRecyclerView
import com.dalvizo.Navigation2
import com.dalvizo.RecyclerFragment
import com.dalvizo.TextUtils
import com.dalvizo.Utils

import java.util.Collections
import java.util.Date

import org.json.JSONObject

class TalkBookmarkFragment : BaseFragment(),
        MyRecyclerView.RecyclerEventListener, EmptyFragment.EmptyFragmentListener, LoadingFragment.LoadingFragmentListener {

    companion object

    ///////////////////////////////////////////////////////////////////////////////
    // Load State

    private var stateStore: JsonStateStore? = null

    /**
     * The store is created on first access and then reused, so every read and write in this
     * fragment goes to the same JsonStateStore instance.
     */
    private val stateStore2: JsonStateStore
        get() {
            if (stateStore == null) {
                stateStore = JsonStateStore(Strings["TalkBookmarkFragment.1"])
            }
            return stateStore!!
        }

    /**
     * Restores scroll position and query only when the record is complete and recent enough. Any
     * missing key, or a timestamp that fails the isRecent check with 600, returns early and leaves
     * the store as it is. The store is cleared only after all three keys have been applied.
     */
    private fun restoreState() {
        val aheadDate = stateStore2["at"] as? JSONObject ?: return
        if (!DateUtils.isRecent(DateUtils.fromJson(aheadDate), 600)) return

        val sd = stateStore2["sp"] as? JSONObject ?: return
        // A fresh ScrollPosition is created first because fromJson fills an existing object rather
        // than returning one.
        vm.scrollState = MyRecyclerView.ScrollPosition(0, 0)
        vm.scrollState?.fromJson(sd)

        // If "sp" exists but "query" does not, vm.scrollState has already been set when this
        // returns.
        val aheadQuery = stateStore2["query"] as? String ?: return
        vm.query = aheadQuery

        requireView().findViewById<SearchView>(ViewIds.search).setQuery(aheadQuery, false)

        stateStore2.clear()
    }

    /**
     * Writes the same three keys that restoreState reads, stamped with the current time so that a
     * stale record is ignored later.
     */
    private fun saveState() {
        val sd = requireView().findViewById<MyRecyclerView>(ViewIds.recycler).scrollPosition
        stateStore2["at"] = DateUtils.toJson(Date())
        stateStore2["sp"] = sd.toJson()
        stateStore2["query"] = vm.query
        stateStore2.save()
    }

    ///////////////////////////////////////////////////////////////////////////////
    // View Model
    lateinit var vm: MyViewModel

    /**
     * Load0 means nothing has been requested yet, and refreshState starts loading only from this
     * state. Loading and Loaded just redraw.
     */
    enum class LoadState {
        Load0,
        Loading,
        Loaded
    }

    /**
     * In the shown code mode is only ever reset to None. Any other value adds a progress line to
     * the loading message and makes isBusy block pull-to-refresh.
     */
    enum class PreloadMode {
        None,
        Data,
        DataAndImage
    }

    /**
     * Held by ViewModelProviders for this fragment, so these fields survive view recreation while
     * the fragment's views do not.
     */
    class MyViewModel : ViewModel() {

        var timestamp: Date? = null
        /**
         * Returned as is by getTextSize.
         */
        var textSize: Float = 0f
        var scrollState: MyRecyclerView.ScrollPosition? = null
        var loadState = LoadState.Load0
        /**
         * Each row is a map keyed by "type", "title", "info", "name", "thumburl" and "index", and
         * the adapter and event handlers cast these values directly.
         */
        val arrItems = ArrayList<HashMap<String, Any>>()
        var query = ""

        var mode = PreloadMode.None
    }

    /**
     * This is the only place that starts a load, and it does so only from Load0. Calling it again
     * while Loading or Loaded just refreshes the panes.
     */
    private fun refreshState() {
        val loadState = vm.loadState
        when (loadState) {
            LoadState.Loading -> {
                updateViews()
            }
            LoadState.Load0 -> {
                this.restoreState()
                startLoading()
                updateViews()
            }
            LoadState.Loaded -> {
                updateViews()
            }
        }
    }

    /**
     * loadState becomes Loading before the thread starts, so a refreshState call made in the
     * meantime will not start a second worker.
     */
    private fun startLoading() {
        vm.loadState = LoadState.Loading
        Thread(PurchaseRestoreFinder(this)).start()
    }

    /**
     * With mode None the message is just "LOADING". Otherwise a second line holds
     * Global.loader.format applied to Global.loader.count().
     */
    override fun getLoadingMessage(): String {
        val msg0 = "LOADING"
        if (vm.mode == PreloadMode.None) {
            return msg0
        } else {
            return msg0 + '\n' + Global.loader.format(Global.loader.count())
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // adapter
    ///////////////////////////////////////////////////////////////////////////////
    private lateinit var adapter: BookmarkAdapter

    /**
     * Reads vm.arrItems directly, so each change to that list must be followed by a notify or
     * refreshAdapter call on the recycler.
     */
    class BookmarkAdapter(private val vm: MyViewModel, fragment: RecyclerFragment) : FragmentRecyclerAdapter(fragment) {

        companion object

        ///////////////////////////////////////////////////////////////////////////////
        // getItemCount

        override fun getItemCount(): Int {
            return vm.arrItems.size
        }

        ///////////////////////////////////////////////////////////////////////////////
        // getItemViewType

        override fun getItemViewType(position: Int): Int {
            // Using the position as the view type gives every row its own type, so
            // onCreateViewHolder can look up the row by viewType. A holder is then reused only for
            // the same position.
            return position
        }

        ///////////////////////////////////////////////////////////////////////////////
        // onCreateViewHolder

        @SuppressLint("InflateParams")
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            // viewType is a row index (see getItemViewType). Position 3, for example, reads
            // arrItems[3]["type"].
            val item = vm.arrItems[viewType]
            val type = item["type"] as String

            // Only rows of type "item" get the image-and-text layout. Any other type value gets
            // the loading layout.
            val vh = when (type) {
                "item" -> {
                    val v = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_image_text1_detail, viewGroup, false)
                    ItemViewHolder(v)
                }
                else -> {
                    val v = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.fragment_loading, viewGroup, false)
                    LoadingViewHolder(v)
                }
            }
            return vh
        }

        ///////////////////////////////////////////////////////////////////////////////
        // LoadingViewHolder
        class LoadingViewHolder(v: View) : RecyclerView.ViewHolder(v)

        ///////////////////////////////////////////////////////////////////////////////
        // ItemViewHolder
        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {

            /**
             * Each view is looked up on first access rather than when the holder is created.
             */
            val imageView: ImageView by lazy(ImageViewFinder(v))
            val textView: TextView by lazy(TextViewFinder(v))
        }

        ///////////////////////////////////////////////////////////////////////////////
        // onBindViewHolder

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

            // A LoadingViewHolder has nothing to bind.
            if (viewHolder is ItemViewHolder) {
                val item = vm.arrItems[position]

                // A missing or non-String value for "title", "info", "name" or "thumburl" makes
                // these casts throw.
                val title = item["title"] as String
                val info = item["info"] as String

                // title
                val text = TextUtils.ellipsize(title, viewHolder.textView, Utils.dpToPx(200), 4)
                val sps = SpannableStringBuilder()

                // Spans cover only the text just appended. For a title "Hello", the black span
                // covers 0 to 5; with info "3 min", the newline sits at 5 and the gray span covers
                // 6 to 11.
                val startPos = sps.length
                sps.append(text)
                val endPos = sps.length
                sps.setSpan(StyleSpan(Typeface.NORMAL), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sps.setSpan(ForegroundColorSpan(Color.BLACK), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                //  info
                if (info.isNotEmpty()) {
                    // The info line is added only when it is non-empty, so title-only rows have no
                    // trailing newline.
                    sps.append("\n")
                    val startPos2 = sps.length
                    sps.append(info)
                    val endPos2 = sps.length
                    sps.setSpan(RelativeSizeSpan(0.7f), startPos2, endPos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sps.setSpan(StyleSpan(Typeface.NORMAL), startPos2, endPos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sps.setSpan(ForegroundColorSpan(Color.GRAY), startPos2, endPos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                viewHolder.textView.text = sps

                // Image
                val name = item["name"] as String
                val urlString = item["thumburl"] as String
                // With an empty thumburl no load is started and the image view is left as it was.
                if (urlString.isNotEmpty()) {
                    loadThumbnail(urlString, false, name, viewHolder.imageView)
                }
            } else if (viewHolder is LoadingViewHolder) {
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // update UI
    ///////////////////////////////////////////////////////////////////////////////
    private val emptyFragment = EmptyFragment()
    private val loadingFragment = LoadingFragment()

    override fun getTextSize(): Float {
        return vm.textSize
    }

    /**
     * True whenever mode is not None. The pull-to-refresh touch listener checks this value.
     */
    override fun isBusy(): Boolean {
        return this.vm.mode != PreloadMode.None
    }

    /**
     * Pull-to-refresh stays disabled while the list is in edit mode, and the toolbar switches
     * between its Edit and Done actions.
     */
    override fun onEditingChanged() {
        val we = requireView().findViewById<MyRecyclerView>(ViewIds.recycler).editing
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).isEnabled = !we
        this.updateToolbar()
    }

    /**
     * Sets the three panes from two inputs. When Loaded, an empty list shows the empty pane and a
     * non-empty list shows the recycler. In any other state, an empty list shows the loading pane
     * and rows already present stay visible in the recycler.
     */
    private fun updateViews() {
        // Returns when the fragment is not active, so that the requireView calls below are not
        // reached.
        if (!Global.fragmentHelper.isActive(this)) return

        if (vm.loadState == LoadState.Loaded) {
            // loading
            requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.INVISIBLE
            if (vm.arrItems.size <= 0) {
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
                // empty
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.VISIBLE
                if (vm.query.isEmpty()) {
                    // With no query the empty pane shows the no-bookmarks text. With a query it
                    // shows the no-search-results text.
                    emptyFragment.messageView?.setText(StringIds.empty_list_bookmark)
                } else {
                    emptyFragment.messageView?.setText(StringIds.empty_search_1)
                }
            } else {
                // empty
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                // view
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
            }
        } else {
            if (vm.arrItems.size <= 0) {
                // loading
                requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.VISIBLE
                // empty
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                // view
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.INVISIBLE
                // empty
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                // view
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
            }
        }
        // Runs after every pane update, once the recycler has finished its next layout.
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).afterLayout(SeekBarHolderSeekBarFinder(this))
    }

    /**
     * Trims the text and reloads only when it differs from the current query. For example, "  cat
     * " with vm.query "cat" does nothing, while each other keystroke starts a new load.
     */
    private fun applyQuery(query0: String) {
        val query = query0.trim()
        if (query == vm.query) {
            return
        }

        vm.query = query

        reload()
    }

    ///////////////////////////////////////////////////////////////////////////////
    // public

    override fun reload() {

        // After this clear, the restoreState that refreshState runs for Load0 finds no record. A
        // saved record therefore only takes effect when restoreState runs before reload, as in
        // onResume.
        stateStore2.clear()

        vm.loadState = LoadState.Load0
        vm.arrItems.clear()

        // Tells the recycler the list is now empty before a new load starts, but only when the
        // view is active.
        if (Global.fragmentHelper.isActive(this)) {
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).refreshAdapter()
        }

        // loadState is now Load0, so this always starts a new load.
        refreshState()
    }

    /**
     * Returns true only when a scroll was started, which lets onBackPressed use the first press
     * just to return to the top.
     */
    override fun scrollToTop(): Boolean {
        val recyclerView = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val scrollPosition = recyclerView.computeVerticalScrollOffset()
        if (scrollPosition != 0) {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0)
            return true
        } else {
            return false
        }
    }

    override fun updateToolbar() {

        if (!Global.fragmentHelper.isActive(this)) return

        val activity = activity
        if (activity is HostActivity) {

            activity.setTitle("")
            // The Bookmark tab is marked as selected; each tab's action is the finder object
            // passed with it.
            activity.setTabs(
                    listOf(
                            mapOf("title" to "Dictation", "action" to MyFinder(this)),
                            mapOf("title" to "Bookmark", "selected" to true, "action" to BookmarkTabFinder(this))
                    )
            )

            // Shows Done while the recycler is in edit mode and Edit otherwise. onEditingChanged
            // calls this method again whenever the mode flips.
            if (requireView().findViewById<MyRecyclerView>(ViewIds.recycler).editing) {
                activity.setActions(listOf(mapOf("title" to Global.texts.done, "action" to DoneFinder(this))))
            } else {
                activity.setActions(listOf(mapOf("title" to Global.texts.edit, "action" to EditFinder(this))))
            }
        }
        super.updateToolbar()
    }

    /**
     * Each back press does one step: scroll to the top if the list is scrolled, else clear a
     * non-empty search, else navigate to the dictation fragment.
     */
    override fun onBackPressed() {

        if (scrollToTop()) {
            // do nothing
        } else {
            val search = requireView().findViewById<SearchView>(ViewIds.search)
            val query = search.query
            if (query.isNotEmpty()) {
                requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
                // Submitting an empty query goes through the query listener, which calls
                // applyQuery and reloads the full list.
                requireView().findViewById<SearchView>(ViewIds.search).setQuery("", true)
            } else {
                val view = this.view
                if (view is View) {
                    val controller = Navigation.findNavController(view)
                    controller.navigate(ViewIds.fragment_talk_dictation, null, null)
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // events
    ///////////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////
    // RecyclerViewEventListener
    override fun onScrolledTo(from: Int, to: Int) {
        // Swaps the two entries in the view model list and tells the adapter about the move, so a
        // drag reorders rows one step at a time.
        Collections.swap(vm.arrItems, from, to)
        adapter.notifyItemMoved(from, to)
    }

    /**
     * Every row can be deleted and swiped, whatever its position.
     */
    override fun isDeletable(position: Int): Boolean {
        return true
    }

    override fun isSwipeable(position: Int): Boolean {
        return true
    }

    /**
     * Ignores positions outside the list. Only "item" rows navigate, and they pass their "name" to
     * the detail fragment.
     */
    override fun onItemPressed(position: Int, v: View) {

        val lastPosition = vm.arrItems.size - 1
        if (position >= 0 && position <= lastPosition) {
            val item = vm.arrItems[position]
            requireView().findViewById<SearchView>(ViewIds.search).clearFocus()

            if (item["type"] == "item") {
                val name = item["name"] as String
                Navigation2.navigate(v, ViewIds.fragment_talk_detail, Bundle().apply { putString("name", name) })
            }
        }
    }

    /**
     * "index" must point to this row's entry in Global.talks.bookmarks.arr. Its "k" key is used to
     * find the talk, and the Delete menu is shown only when findTalk returns a talk.
     */
    override fun onItemReleased(position: Int, view: View?) {
        Utils.log(this, "TalkBookmarkFragment - onMyRecyclerViewItemDelete: $position")

        val lastPosition = vm.arrItems.size - 1
        if (position >= 0 && position <= lastPosition) {
            val item = vm.arrItems[position]

            // A missing "index" makes this cast throw, and an index outside the bookmarks array
            // makes the lookup fail.
            val index = item["index"] as Int
            val obj = Global.talks.bookmarks.arr[index] as JSONObject
            val key = obj.getString("k")

            val talk = Global.talks.findTalk(key)
            if (talk != null) {
                val title = talk.title
                showActionMenu(requireView().findViewById<MyRecyclerView>(ViewIds.recycler).findViewByPosition2(position), title,
                        listOf(
                                Pair("d|Delete", DeleteAction(this, key))
                        )
                )
            }
        }
    }

    override fun onItemSelected(position: Int, v: View) {
    }

    /**
     * Taking focus off the search field at the start of a drag closes the keyboard, so it does not
     * cover the list.
     */
    override fun onDragStarted() {
        requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
    }

    override fun onDragEnded() {

    }

    ///////////////////////////////////////////////////////////////////////////////
    // EmptyFragmentListener
    override fun onFragmentShown(fragment: EmptyFragment) {
        // Setting isIconified to true and then false collapses the search view and expands it
        // again, so it ends up open.
        requireView().findViewById<SearchView>(ViewIds.search).isIconified = true
        requireView().findViewById<SearchView>(ViewIds.search).isIconified = false
    }

    /**
     * Recomputes pane visibility whenever the empty pane is hidden.
     */
    override fun onFragmentHidden(fragment: EmptyFragment) {
        updateViews()
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Fragment Events
    ///////////////////////////////////////////////////////////////////////////////
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter is created here and not earlier because it needs vm, which onCreate sets.
        // onScrolledTo also depends on this field being set.
        adapter = BookmarkAdapter(vm, this)
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).adapter = adapter
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).listener = this
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).editable = true

        //
        // refresh
        //
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light)

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).setOnRefreshListener(
                object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        reload()
                    }
                }
        )
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // While isBusy is true, a touch-down on the refresh layout is consumed and a wait
                // toast is shown, so pull-to-refresh cannot start.
                if (event.action == MotionEvent.ACTION_DOWN && this@TalkBookmarkFragment.isBusy()) {
                    Global.showToast(Global.texts.please_wait)
                    return true
                }
                return false
            }
        })

        //
        // search
        //
        requireView().findViewById<SearchView>(ViewIds.search).queryHint = "Search"
        // Only text changes trigger a search. Submit is consumed and does nothing.
        requireView().findViewById<SearchView>(ViewIds.search).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // do nothing
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                applyQuery(query)
                return true
            }
        })

        //
        // refresh state
        //
        refreshState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same MyViewModel is returned when the view is recreated.
        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)
        val args = this.arguments
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(LayoutIds.fragment_talk_bookmark, container, false)

        // The loading and empty child fragments go into their containers only when the host is a
        // HostActivity, and onDestroyView removes them under the same check.
        if (activity is HostActivity) {
            val transaction = this.childFragmentManager.beginTransaction()
            transaction.replace(ViewIds.loading, loadingFragment)
            transaction.replace(ViewIds.empty, emptyFragment)
            transaction.commit()
        }
        return view
    }

    override fun onDestroyView() {
        if (activity is HostActivity) {
            val transaction = this.childFragmentManager.beginTransaction()
            transaction.remove(emptyFragment)
            transaction.remove(loadingFragment)
            // commitAllowingStateLoss lets this removal commit even if the fragment state has
            // already been saved.
            transaction.commitAllowingStateLoss()
        }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Resetting mode to None clears the busy state and the progress line of the loading
        // message.
        vm.mode = PreloadMode.None

        requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
        vm.scrollState = null

        // Records the recycler's current position together with the time and the query, so a
        // resume soon after can restore them.
        saveState()
    }

    override fun onResume() {
        super.onResume()

        // Putting the view model's query back into the search field does not start a second load.
        // If the listener fires, applyQuery finds the same trimmed text and returns.
        requireView().findViewById<SearchView>(ViewIds.search).setQuery(vm.query, false)

        // Every resume restores a recent saved record before reloading, since reload clears the
        // store; this brings back the scroll position and query.
        restoreState()
        reload()

        updateToolbar()
    }

}
