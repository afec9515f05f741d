/*
 * Shows the user's bookmarked talks as a searchable, reorderable list with pull-to-refresh.
 * Lifecycle callbacks and refresh funnel into updateState. On Load0 it restores saved scroll and
 * query, starts a background thread running buildItems and updates the panes. buildItems
 * optionally refreshes caches through BookmarkStore.update, filters Global.talks.bookmarks by the
 * query words, then posts the rows to the main thread, which sets Loaded and calls updateState
 * again. BookmarkViewModel is the state shared by the adapter, the progress child fragment and the
 * loader; moves and deletes write straight to Global.talks.bookmarks and save it.
 */
package app.talk

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.DeckItem
import app.ui.EditableRecyclerView
import app.ui.HostActivity
import app.ui.PrefsStore
import app.ui.ProgressFragment
import app.ui.ProgressViewHolder
import app.ui.Screen
import app.ui.EmptyStateFragment as SearchFragment
import app.ui.SearchViewUtils
import app.ui.ThumbnailAdapter
import app.ui.ViewUtils
import app.ui.dateFromJson
import app.ui.dateToJson
import app.ui.deleteFile
import app.ui.fileExists
import app.ui.isNewerThan
import app.ui.splitWords
import com.dalvizo.base.MyLinearLayoutManager
import com.dalvizo.base.MyRecyclerView
import java.util.Collections
import java.util.Date

abstract class TalkBookmarkFragment: Screen(), EditableRecyclerView.EditListener, SearchFragment.Listener, ProgressFragment.ProgressListener {

    /**
     * Load0 means the rows must be rebuilt, and updateState reacts to it by starting a load.
     * Loading is set when the thread starts. Loaded is set only in the main-thread post at the end
     * of buildItems.
     */
    enum class LoadState {
        Load0,
        Loading,
        Loaded,
    }

    /**
     * Chooses what a load does before building rows. None skips BookmarkStore.update. Data runs
     * it. DataAndImage first deletes each bookmark's cached data and image file and passes true to
     * update. The swipe handler sets it; onPause and a finished build reset it to None.
     */
    enum class CacheMode {
        None,
        Data,
        DataAndImage,
    }

    /**
     * Fetched through ViewModelProviders so it outlives view recreation. Each entry in items is
     * one row map with keys type, index, name, title, info and thumburl, where index is the row's
     * position in Global.talks.bookmarks.arr, not in items.
     */
    class BookmarkViewModel : ViewModel() {
        var progress = 0f
        var mode = CacheMode.None
        var query = ""
        var loadState = LoadState.Load0
        /**
         * Time of the last swipe that started a cache load; a new swipe while isNewerThan(15)
         * still holds for it escalates to DataAndImage.
         */
        var lastRefresh: Date? = null
        val items = ArrayList<ArrayMap<String, Any>>()
        /**
         * Scroll position waiting to be applied once after the next layout; updateViews consumes
         * it and sets it back to null.
         */
        var selection: MyRecyclerView.ScrollPosition? = null
    }

    /**
     * Reads viewModel.items directly with no copy, so every change to items is paired with
     * reloadData or notifyItemMoved on the main thread.
     */
    class BookmarkAdapter(private val viewModel: BookmarkViewModel, fragment: DeckItem): ThumbnailAdapter(fragment) {

        companion object {}

        enum class ViewType {
            invalid,
            item,
        }

        class ItemViewHolder(v: View): RecyclerView.ViewHolder(v) {
            val textView: TextView by lazy { itemView.findViewById<TextView>(R.id.textView) }
            val imageView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.imageView) }
        }

        override fun getItemCount(): Int {
            return viewModel.items.size
        }

        override fun getItemViewType(i: Int): Int {
            // Only rows typed "item" get the item layout; any other type falls to invalid, which
            // onCreateViewHolder turns into a progress row.
            return if (viewModel.items.get(i).get("type") == "item") ViewType.item.ordinal else ViewType.invalid.ordinal
        }

        /**
         * i here is the view type ordinal returned by getItemViewType, not a position.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return if (i == ViewType.item.ordinal) {
                val v: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_list_item, viewGroup, false)
                v.background = Global.drawables.selectableBackgroundOnTertiary()
                ItemViewHolder(v)
            } else {
                val v: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.progress_list_item, viewGroup, false)
                return ProgressViewHolder(v)
            }
        }

        /**
         * Progress rows need no binding. The casts rely on buildItems always storing strings for
         * title, info, name and thumburl, using "" or a fallback title when the talk item is
         * missing.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ItemViewHolder) {
                val item = viewModel.items.get(position)
                val title = item.get("title") as String
                val info = item.get("info") as String
                val name = item.get("name") as String
                setHighlightedInfoWithTitle(viewHolder.textView, 3, title, info)
                val thumbnail = item.get("thumburl") as String
                // An empty thumburl means no talk item or no thumbnail, so no image load is
                // started.
                if (thumbnail.length > 0) {
                    displayImageUrl(thumbnail, false, name, viewHolder.imageView)
                }
            } else if (viewHolder is ProgressViewHolder) {

            }
        }
    }

    /**
     * Goes into R.id.listView and polls this fragment through the ProgressListener methods for
     * visibility, progress, colour and message.
     */
    private val listFragment = ProgressFragment().apply {
        setProgressListener(this@TalkBookmarkFragment)
    }
    lateinit var viewModel: BookmarkViewModel
    private lateinit var adapter: BookmarkAdapter
    /**
     * Goes into R.id.searchView1; updateViews sets its message to no_bookmarks or no_results.
     */
    private val searchFragment = SearchFragment()

    private var bookmarkStore: PrefsStore? = null
    /**
     * Creates the prefs store on first access and then reuses it; all callers use this getter
     * rather than the backing field.
     */
    private val bookmarkStore2: PrefsStore?
        get() {
            if (bookmarkStore == null) {
                bookmarkStore = PrefsStore(AppFiles.prefsPath("TalkBookmarkBaseFragment.1"))
            }
            return bookmarkStore
        }

    /**
     * Each lookup returns early when missing, and a timestamp failing isNewerThan(600) is ignored.
     * The selection is set before the query is read, so a missing query still restores the scroll.
     * The store is cleared only when all three values were found, so saved state is applied once.
     */
    private fun restoreState() {
        val prefsAt = bookmarkStore2?.getJson("at") ?: return
        if (!prefsAt.dateFromJson().isNewerThan(600)) return
        val prefsSp = bookmarkStore2?.getJson("sp") ?: return
        viewModel.selection = MyRecyclerView.ScrollPosition(0, 0).apply {
            load(prefsSp)
        }
        val prefsQuery = bookmarkStore2?.getString("query") ?: return
        viewModel.query = prefsQuery
        // The query stored by saveState was already trimmed by applyQuery, so if setQuery triggers
        // onQueryTextChange, applyQuery sees an unchanged query and does not refresh.
        requireView().findViewById<SearchView>(R.id.search).setQuery(viewModel.query, false)
        bookmarkStore2?.clear()
    }

    /**
     * Called from onPause. Writes the timestamp, scroll position and query that restoreState
     * checks; refresh clears them again.
     */
    private fun saveState() {
        val position = requireView().findViewById<MyRecyclerView>(R.id.recycler).scrollPosition()
        bookmarkStore2?.putJson("at", Date().dateToJson())
        bookmarkStore2?.putJson("sp", position.toJson())
        bookmarkStore2?.putString("query", viewModel.query)
        bookmarkStore2?.save()
    }

    /**
     * Only Load0 restores state and starts a build. Loading and Loaded just sync the panes. Called
     * from onActivityCreated, onResume, refresh and the loader's final post.
     */
    private fun updateState() {
        if (viewModel.loadState == LoadState.Load0) {
            // Restore state
            restoreState()
            loadBookmarks()
            updateViews()
        } else if (viewModel.loadState == LoadState.Loading || viewModel.loadState == LoadState.Loaded) {
            updateViews()
        }
    }

    /**
     * The empty-state child may create its views after this fragment's first updateViews, so rerun
     * it to set the message.
     */
    override fun onStatusViewCreated(fragment: SearchFragment) {
        updateViews()
    }

    override fun onEmptyStateTapped(fragment: SearchFragment) {
        val searchView = requireView().findViewById<SearchView>(R.id.search)
        SearchViewUtils.hideKeyboard(searchView)
    }

    /** The deck's load is a refresh. */
    override fun loadContent() = refresh()

    /**
     * Clears the saved prefs state first so a later restoreState cannot bring back an old scroll
     * or query over the fresh list. Items are cleared and the recycler reloaded before the rebuild
     * so the adapter never holds positions for removed rows. The isAlive check lets this run from
     * callbacks after the view is gone.
     */
    override fun refresh() {
        bookmarkStore2?.clear()
        viewModel.loadState = LoadState.Load0
        viewModel.items.clear()
        if (Global.fragments.isAlive(this)) {
            requireView().findViewById<MyRecyclerView>(R.id.recycler).reloadData()
        }
        updateState()
    }

    /**
     * Only a change after trimming reloads; typing "talk " after "talk" trims to the same string
     * and does nothing.
     */
    private fun applyQuery(s: String) {
        val query = s.trim()
        if (query != viewModel.query) {
            viewModel.query = query
            refresh()
        }
    }

    /**
     * Each call starts a new thread. If two loads overlap, the items come from whichever
     * main-thread post runs last.
     */
    private fun loadBookmarks() {
        // Load bookmarks
        viewModel.loadState = LoadState.Loading
        Thread(Runnable {
            buildItems(this)
        }).start()
    }

    /**
     * Keeps one pane visible. The loading panel shows while not Loaded and there are no rows. The
     * empty state shows when Loaded with no rows, its message depending on whether a query is set.
     * The list shows otherwise, including rows kept during a new load.
     */
    private fun updateViews() {
        if (!Global.fragments.isAlive(this)) return
        val searchView = requireView().findViewById<SearchView>(R.id.search)
        SearchViewUtils.setTextColor(searchView, if (Global.ui.isDarkMode()) Color.WHITE else Color.BLACK)

        if (viewModel.loadState == LoadState.Loaded) {
            requireView().findViewById<LinearLayout>(R.id.listView).visibility = View.INVISIBLE
            if (viewModel.items.isEmpty()) {
                requireView().findViewById<MyRecyclerView>(R.id.recycler).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.searchView1).visibility = View.VISIBLE
                if (viewModel.query.length == 0) {
                    searchFragment.messageView()?.setText(R.string.no_bookmarks)
                } else {
                    searchFragment.messageView()?.setText(R.string.no_results)
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.searchView1).visibility = View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(R.id.recycler).visibility = View.VISIBLE
            }
        } else {
            if (viewModel.items.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.listView).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.searchView1).visibility = View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(R.id.recycler).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.listView).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.searchView1).visibility = View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(R.id.recycler).visibility = View.VISIBLE
            }
        }

        // Waits for layout so the rows exist before scrolling; clearing selection stops later
        // updates from scrolling again.
        requireView().findViewById<MyRecyclerView>(R.id.recycler).afterLayout {
            if (viewModel.selection != null) {
                val rv = requireView().findViewById<MyRecyclerView>(R.id.recycler) as MyRecyclerView
                rv.restoreScrollPosition(viewModel.selection!!, false)
                viewModel.selection = null
            }
        }
    }

    /**
     * Resetting mode makes isProgressVisible false. The pending selection is dropped and the
     * current scroll position and query are saved for restoreState.
     */
    override fun onPause() {
        super.onPause()
        val searchView = requireView().findViewById<SearchView>(R.id.search)
        SearchViewUtils.hideKeyboard(searchView)
        viewModel.mode = CacheMode.None
        searchView.clearFocus()
        viewModel.selection = null
        saveState()
    }

    override fun isProgressVisible(): Boolean {
        return viewModel.mode != CacheMode.None
    }

    override fun getProgress(): Float {
        return viewModel.progress
    }

    override fun getColor(): Int {
        return Global.colors.accent()
    }

    /**
     * With mode None the message is just LOADING; during a cache load it adds the formatted total
     * of downloaded bytes.
     */
    override fun getMessage(): String {
        return if (viewModel.mode == CacheMode.None) {
            "LOADING"
        } else {
            "LOADING\n" + Global.downloads.formatBytes(Global.downloads.totalBytes())
        }
    }

    override fun onSelectionCleared() {
        // Do not implement
    }

    /**
     * Removes both child fragments before the view goes. commitAllowingStateLoss lets this succeed
     * even after the activity saved its state.
     */
    override fun onDestroyView() {
        if (activity is HostActivity) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(searchFragment)
            ft.remove(listFragment)
            ft.commitAllowingStateLoss()
        }

        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel is lateinit and is read by almost every other method, so it has to be set here
        // before any view callback.
        viewModel = ViewModelProviders.of(this).get(BookmarkViewModel::class.java)
        arguments?.let { }
    }

    /**
     * Children are attached only inside HostActivity. replace keeps a single child per container
     * when the view is recreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.talk_bookmark_base_fragment, container, false)
        if (activity is HostActivity) {
            val ft = childFragmentManager.beginTransaction()
            ft.replace(R.id.listView, listFragment)
            ft.replace(R.id.searchView1, searchFragment)
            ft.commit()
        }
        return view
    }

    /**
     * Wiring needs the inflated view, so it lives here. The closing updateState starts the first
     * load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = BookmarkAdapter(viewModel, this@TalkBookmarkFragment)

        val recyclerView = requireView().findViewById<MyRecyclerView>(R.id.recycler)
        recyclerView.attachAdapter(adapter, this)
        recyclerView.editable = true

        val linearLayoutManager = MyLinearLayoutManager(requireActivity())
        recyclerView.setLayoutManager(linearLayoutManager)

        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light)
        // With a query set, a pull clears the search text with submit true, which goes through the
        // text listener to applyQuery and a plain reload. Without a query it runs a cache load.
        // Every mode takes the same branch, so only lastRefresh decides: first pull gives Data,
        // another within isNewerThan(15) gives DataAndImage.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Stops the spinner at once; the progress child fragment shows the load instead.
                swipeRefreshLayout.isRefreshing = false
                viewModel.selection = null
                if (viewModel.query.length > 0) {
                    val searchView = requireView().findViewById<SearchView>(R.id.search)
                    searchView.clearFocus()
                    searchView.setQuery("", true)
                } else {
                    val mode = when (viewModel.mode) {
                        CacheMode.None, CacheMode.Data, CacheMode.DataAndImage -> {
                            val lastRefresh = viewModel.lastRefresh
                            if (lastRefresh != null && lastRefresh.isNewerThan(15)) {
                                CacheMode.DataAndImage
                            } else {
                                CacheMode.Data
                            }
                        }
                    }
                    viewModel.mode = mode
                    viewModel.lastRefresh = Date()
                    refresh()
                }
            }
        })
        // While the list is not at the top, touches go to the recycler first, so a pull only
        // reaches the refresh layout at the top.
        swipeRefreshLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val rv = requireView().findViewById<MyRecyclerView>(R.id.recycler)
                if (!ViewUtils.isScrolledToTop(rv)) {
                    val c = rv.onTouchEvent(event)
                    if (c) return true
                }
                return v.onTouchEvent(event)
            }
        })

        // Setup search view
        val searchView = (requireView().findViewById<SearchView>(R.id.search))
        searchView.queryHint = "Search"
        // Both callbacks go through applyQuery, so every keystroke that changes the trimmed query
        // rebuilds the list. Submit also drops focus, and a null text returns false.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(s: String?): Boolean {
                if (s != null) {
                    applyQuery(s)
                    return true
                } else {
                    return false
                }
            }

            override fun onQueryTextSubmit(s: String?): Boolean {
                if (s != null) {
                    applyQuery(s)
                    searchView.clearFocus()
                    return true
                } else {
                    return false
                }
            }
        })
        updateState()
    }

    /**
     * Every resume reloads the list from scratch. That reload first applies the state that onPause
     * wrote last, if it is still fresh.
     */
    override fun onResume() {
        super.onResume()

        val searchView = (requireView().findViewById<SearchView>(R.id.search))
        // Puts the kept query back in the field before the rebuild; restoreState may replace it.
        searchView.setQuery(viewModel.query, false)
        
        // Resetting to Load0 makes updateState rebuild. Items are cleared and reloaded first so
        // the adapter does not show rows from before the pause. On first display onActivityCreated
        // has already started a build, so two builds run.
        viewModel.loadState = LoadState.Load0
        viewModel.items.clear()
        requireView().findViewById<MyRecyclerView>(R.id.recycler).reloadData()
        updateState()
        updateNavigationItems()
    }

    /**
     * Back first scrolls an offset list to the top and consumes the press; at the top it returns
     * false so the host handles it.
     */
    override fun handleBack(): Boolean {
        val rv = requireView().findViewById<MyRecyclerView>(R.id.recycler)
        if (rv.computeVerticalScrollOffset() != 0) {
            rv.scrollToTop(true)
            return true
        } else {
            return false
        }
    }

    override fun onItemDeleteClick(i: Int, v: View) {
        // Do nothing
    }

    override fun onItemClick(i: Int, v: View) {
        // Guards against positions that no longer match items, since items can be cleared between
        // rebuilds.
        if (i < 0 || i >= viewModel.items.size) return
        val item = viewModel.items.get(i)
        requireView().findViewById<SearchView>(R.id.search).clearFocus()
        if (item.get("type") == "item") {
            if (activity is HostActivity) {
                (activity as HostActivity).navigate(R.id.action_item, null, Bundle().apply {
                    putString("name", item.get("name") as String)
                })
            }
        }
    }

    /**
     * index leads back into Global.talks.bookmarks.arr, where the bookmark key is read. The menu
     * appears only when that key resolves to a talk item. It is anchored to the row view, or the
     * root view when the row is not laid out. Its action removes the bookmark by name, saves and
     * refreshes.
     */
    override fun onItemLongClick(i: Int, v: View) {
        if (i < 0 || i >= viewModel.items.size) return
        val item = viewModel.items.get(i)
        val index = item.get("index") as Int

        val name = Global.talks.bookmarks.arr.get(index).optString("k", "")
        if (name.length > 0) {
            val imageItem = Global.talks.getItem(name)
            if (imageItem != null) {
                val lm = requireView().findViewById<MyRecyclerView>(R.id.recycler).layoutManager
                showContextMenu(lm?.findViewByPosition(i) ?: getRootView(), imageItem.getTitle(), arrayListOf(
                    Pair("d|Delete", {
                        Global.talks.bookmarks.remove(name)
                        Global.talks.bookmarks.save()
                        refresh()
                    })
                ))
            }
        }
    }

    override fun canDeleteAt(i: Int) = true

    override fun isSwipeable(i: Int) = true

    /**
     * Swaps the two bookmarks and then exchanges the rows' index values, so each row still points
     * at its own bookmark. Example: rows 0 and 1 with indexes 2 and 5 under a query swap bookmarks
     * 2 and 5. The row at 0 then holds index 5 until Collections.swap moves it to position 1, with
     * index 5 matching where its bookmark now is.
     */
    override fun onItemMoved(i1: Int, i2: Int) {
        val item1 = viewModel.items.get(i1)
        val item2 = viewModel.items.get(i2)
        val ii1 = item1.get("index") as Int
        val ii2 = item2.get("index") as Int
        Global.talks.bookmarks.swap(ii1, ii2)
        Global.talks.bookmarks.save()
        item1["index"] = ii2
        item2["index"] = ii1
        Collections.swap(viewModel.items, i1, i2)
        val rv = requireView().findViewById<MyRecyclerView>(R.id.recycler)
        rv.adapter?.notifyItemMoved(i1, i2)
    }

    override fun onItemTouch(view: RecyclerView, e: MotionEvent, i: Int): Boolean {
        return false
    }

    override fun onDeleteStarted() {
        val searchView = requireView().findViewById<SearchView>(R.id.search)
        searchView.clearFocus()
    }

    /**
     * Pull-to-refresh is off while editing so drags do not start a refresh; the toolbar is rebuilt
     * to show Done or Edit.
     */
    override fun onEditingChanged() {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefreshLayout.isEnabled = !(requireView().findViewById<MyRecyclerView>(R.id.recycler).editing)
        updateNavigationItems()
    }

    /**
     * The right bar shows one action: Done ends editing, Edit starts it, both by setting editing
     * on the recycler.
     */
    override fun updateToolbar() {
        super.updateToolbar()

        if (!Global.fragments.isAlive(this)) return

        setLeftBarItems(null)

        val editing = requireView().findViewById<MyRecyclerView>(R.id.recycler).editing
        val strings = Global.strings
        if (editing) {
            setRightBarItems(arrayListOf(
                mapOf("title" to strings.done(), "action" to { m: Map<*, *>, v: View ->
                    requireView().findViewById<MyRecyclerView>(R.id.recycler).editing = false
                })
            ))
        } else {
            setRightBarItems(arrayListOf(
                mapOf("title" to strings.edit(), "action" to { m: Map<*, *>, v: View ->
                    requireView().findViewById<MyRecyclerView>(R.id.recycler).editing = true
                })
            ))
        }


        updateNavigationBar()
    }

    companion object {

        /**
         * Runs on the loader thread and only reads and writes shared state, apart from the
         * main-thread posts it makes.
         */
        private fun buildItems(fragment: TalkBookmarkFragment) {
            var fullReload = false
            // Cache step: only bookmarks with a non-empty key are collected. DataAndImage deletes
            // existing cached files first so update fetches them anew.
            if (fragment.viewModel.mode != CacheMode.None) {
                val names = ArrayList<String>()
                for (d in Global.talks.bookmarks.arr) {
                    val name = d.optString("k", "")
                    if (name.length > 0) {
                        if (fragment.viewModel.mode == CacheMode.DataAndImage) {
                            // Purge cached files
                            val f1 = AppFiles.dataPath(name)
                            if (f1.fileExists()) {
                                f1.deleteFile()
                            }
                            val f2 = AppFiles.imagePath(name)
                            if (f2.fileExists()) {
                                f2.deleteFile()
                            }
                        }
                        names.add(name)
                    }
                }
                fragment.viewModel.progress = 0f
                val activity = fragment.activity
                val isHost = activity is HostActivity
                if (isHost) {
                    (activity as HostActivity).mainHandler().post {
                        showProgress()
                    }
                }
                // The progress callback stores the fraction and posts a redraw of the progress
                // child. fullReload is kept and applied on the main thread before the rows are
                // shown.
                fullReload = BookmarkStore.update(names, fragment.viewModel.mode == CacheMode.DataAndImage, false) { f ->
                    fragment.viewModel.progress = f
                    if (fragment.activity is HostActivity) {
                        val activity1 = fragment.activity as HostActivity
                        activity1.mainHandler().post {
                            fragment.listFragment.refresh()
                        }
                    }
                }
                if (isHost) {
                    (activity as HostActivity).mainHandler().post {
                        hideProgress()
                    }
                }
            }
            // Each word from splitWords must appear, ignoring case, in the title, info or
            // description. Example: "space rock" keeps a talk titled "Rock Music" described "from
            // space"; "rock jazz" drops it when no field has "jazz".
            val queries = splitWords(fragment.viewModel.query)
            val items = ArrayList<ArrayMap<String, Any>>()
            if (queries.isNotEmpty()) {
                for (i in 0 until Global.talks.bookmarks.arr.size) {
                    val d = Global.talks.bookmarks.arr.get(i)
                    val name = d.getString("k")
                    val dTitle = d.getString("title")
                    val item = Global.talks.getItem(name)
                    // Without a talk item the filtered path titles the row with the bookmark's
                    // stored title and matches on it; the unfiltered path below uses the key
                    // instead.
                    val i_title = item?.getTitle() ?: dTitle
                    val i_info = item?.getDetailLine() ?: ""
                    val i_thumburl = item?.getThumbnail() ?: ""
                    val i_description = item?.getDescription() ?: ""
                    // Every query word has to match the title, info or description
                    var skip = false
                    for (q in queries) {
                        if (i_title.indexOf(
                                q,
                                0,
                                true
                            ) == -1 && i_info.indexOf(
                                q,
                                0,
                                true
                            ) == -1 && i_description.indexOf(
                                q,
                                0,
                                true
                            ) == -1
                        ) {
                            skip = true
                            break
                        }
                    }
                    if (skip) continue
                    items.add(
                        arrayMapOf(
                            "type" to "item",
                            "index" to i,
                            "name" to name,
                            "title" to i_title,
                            "info" to i_info,
                            "thumburl" to i_thumburl,
                        )
                    )
                }
            } else {
                for (i in 0 until Global.talks.bookmarks.arr.size) {
                    val d = Global.talks.bookmarks.arr.get(i)
                    val name = d.getString("k")
                    val item = Global.talks.getItem(name)
                    val i_title = item?.getTitle() ?: name
                    val i_info = item?.getDetailLine() ?: ""
                    val i_thumburl = item?.getThumbnail() ?: ""
                    items.add(arrayMapOf(
                        "type" to "item",
                        "index" to i,
                        "name" to name,
                        "title" to i_title,
                        "info" to i_info,
                        "thumburl" to i_thumburl,
                    ))
                }
            }

            // Show
            if (fragment.activity is HostActivity) {
                val activity = fragment.activity as HostActivity
                activity.mainHandler().post {
                    if (fullReload) {
                        Global.talks.reload()
                    }

                    fragment.viewModel.items.clear()
                    fragment.viewModel.items.addAll(items)
                    fragment.viewModel.mode = CacheMode.None
                    fragment.viewModel.loadState = LoadState.Loaded
                    fragment.updateState()
                }
            }
        }

        /**
         * Only toggles the global network activity indicator; the progress child shows the
         * numbers.
         */
        private fun showProgress() {
            Global.ui.showNetworkActivity()
        }

        private fun hideProgress() {
            Global.ui.hideNetworkActivity()
        }
    }
}
