// Named com.dalvizo.TalkTopicFragment by the newer code and the navigation graph; the file stays with the older screens.
package com.dalvizo

import com.dalvizo.talkdict.*

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.graphics.Typeface
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SearchView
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
import android.widget.TextView
import com.dalvizo.BaseFragment3
import app.ui.DateUtilsKt as DateUtils
import com.dalvizo.EmptyFragment
import app.ui.HostActivity
import com.dalvizo.ItemList
import app.ui.PrefsStore as JsonStateStore
import app.talk.AppContext
import app.talk.AppFiles
import app.talk.TedSource
import com.dalvizo.LoadingFragment
import com.dalvizo.MyRecyclerView
import com.dalvizo.Navigation2
import app.ui.StringUtilsKt
import com.dalvizo.Utils
import java.util.ArrayList
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows a searchable list of topics: a fixed ALL row, the popular topic options and the tags
 * fetched from the source. Picking a row hands its tag to the page that opened this one. The list,
 * query and scroll position are cached on pause and can be restored for a day.
 */
class TalkTopicFragment : BaseFragment3(), MyRecyclerView.RecyclerEventListener, EmptyFragment.EmptyFragmentListener {
    /**
     * Created on first use by getCache; stays null until restore, save, reload or refresh needs
     * it.
     */
    private var cache: JsonStateStore? = null

    /**
     * The loading and empty panels are put into their containers in onCreateView and removed in
     * onDestroyView; refreshViews writes the empty message through emptyFragment.
     */
    private val loadingFragment: LoadingFragment = LoadingFragment()
    private val emptyFragment: EmptyFragment = EmptyFragment()

    /**
     * Gets the chosen topic tag (empty for ALL). The openers name the callback differently; the
     * default hands on to the other name, so the one overridden is reached.
     */
    interface TopicSelectListener {
        // A listener that overrides neither method receives nothing, because the default
        // onTopicSelected is empty.
        fun onTagSelected(tag: String): Unit { onTopicSelected(tag) }
        fun onTopicSelected(tag: String) {}
    }

    /**
     * Adds no members, so any implementer is also a TopicSelectListener and passes the check in
     * onItemPressed.
     */
    interface TopicListener : TopicSelectListener

    /**
     * Load0 restores from the cache or fetches; Load1 re-filters allItems without fetching;
     * Loading means background work is in flight; Loaded means items are ready to show.
     */
    enum class LoadState { Load0, Load1, Loading, Loaded }

    private lateinit var adapter: TopicAdapter
    lateinit var viewModel: MyViewModel

    // Counts list updates; a background filter result is applied only if no newer update started.
    private var filterGen = 0
    // Counts topic fetches; only the newest fetch's result is applied.
    private var fetchGen = 0

    /**
     * Obtained through ViewModelProviders, so it outlives the fragment's view. allItems holds the
     * fetched or restored tags. items is the shown list: the ALL row and popular options first,
     * then the matching tags or a loading row. sections maps list positions onto items.
     */
    class MyViewModel: ViewModel() {
        var lastUpdated: Date? = null
        var pendingRefresh: Boolean = false
        /**
         * Set from the cache in restoreState, nulled in onPause, and handed to the recycler by
         * refreshViews.
         */
        var scrollState: MyRecyclerView.ScrollPosition? = null
        var loadState: LoadState = LoadState.Load0
        var query: String = ""
        var allItems = ArrayList<JSONObject>()
        var items = ArrayList<JSONObject>()
        val sections: ItemList = ItemList()
    }

    /**
     * Every cache read and write goes through here, so the store is opened once per fragment
     * instance.
     */
    private fun getCache(): JsonStateStore {
        if (cache == null) {
            cache = JsonStateStore(AppFiles.`cachePath$default`("TalkTopicFragment.1", null, 1, null))
        }
        return cache!!
    }

    /**
     * Returns true only if a timestamp, a base array and a query string are all present, checked
     * in that order. Tags are appended to allItems as they are read, before the query is checked.
     * The cache is cleared only after a full restore.
     */
    private fun restoreState(): Boolean {
        val a: Any?
        val c = getCache()

        // allow user to 24hrs to resume their state
        val at = c.getObject("at")
        if (at !is JSONObject) {
            return false
        }
        // 60 * 60 * 24 is one day in seconds. A save made 23 hours ago is restored; one made 25
        // hours ago is rejected and the screen fetches instead.
        if (!DateUtils.isWithin(DateUtils.fromJson(at), 60 * 60 * 24)) {
            return false
        }

        a = c.getArray("base")
        if (a !is JSONArray) {
            return false
        }
        for (i in 0 until a.length()) {
            val e = a.getJSONObject(i)
            viewModel.allItems.add(e)
        }
        // sp
        val sp = c.getObject("sp")
        if (sp is JSONObject) {
            viewModel.scrollState = MyRecyclerView.ScrollPosition(0, 0)
            viewModel.scrollState?.fromJson(sp)
        }
        // query
        val query = c.getString("query")
        if (query !is String) {
            return false
        }
        // The query is stored before the text is set, so the change listener's applySearchQuery
        // finds equal text and does not reload.
        viewModel.query = query
        requireView().findViewById<SearchView>(R.id.search).setQuery(query, false)

        // Clearing the cache makes the restore happen once; the next onPause writes a fresh copy.
        c.clear()
        return true
    }

    /**
     * Appends the loading sentinel row only when the last row is not one already, so repeated
     * calls leave a single loading row at the end.
     */
    private fun addLoadingItem() {
        if (viewModel.items.size > 0) {
            val tail: JSONObject = viewModel.items[viewModel.items.size - 1]
            if (tail.getString("type") == "loading") {
                return
            }
        }

        val loading = JSONObject()
        loading.put("type", "loading")
        viewModel.items.add(loading)
    }

    /**
     * Keeps allItems and only drops the shown rows. Load1 makes updateState re-filter the existing
     * tags against the current query with no network fetch.
     */
    override fun reload() {
        getCache().clear()
        viewModel.loadState = LoadState.Load1
        viewModel.items.clear()
        viewModel.sections.clear()

        // The view may not exist, for example when a query change arrives while the view is being
        // torn down.
        if (isViewAvailable()) {
            val recycler = requireView().findViewById<MyRecyclerView>(R.id.recycler)
            recycler.refreshAdapter()
        }

        updateState()
    }

    /**
     * An empty tag list writes nothing, so a screen with no fetched topics leaves the cache as it
     * was.
     */
    private fun saveState() {
        if (viewModel.allItems.size > 0) {
            val c = getCache()
            c.put("at", DateUtils.toJson(Date()))

            // base
            val base = JSONArray()
            for (t in viewModel.allItems) {
                base.put(t)
            }
            c.put("base", base)

            // sp
            val recycler = requireView().findViewById<MyRecyclerView>(R.id.recycler)
            // The position is read from the recycler itself, because onPause nulls
            // viewModel.scrollState just before calling this.
            val sp = recycler.getScrollPosition()
            c.put("sp", sp.toJson())

            // query
            c.put("query", viewModel.query)

            c.save()
        }
    }

    /**
     * Moves the load state forward. Load0 and Load1 start background work and show the loading
     * layout. Loading waits. Loaded shows the list and ends the swipe spinner.
     */
    private fun updateState() {
        val temp = viewModel.loadState
        when (temp) {
            LoadState.Load0 -> {
                val restored = restoreState()
                if (restored) {
                    viewModel.loadState = LoadState.Loaded
                    // Loaded is set and then at once replaced by Loading inside startLoading; the
                    // restored tags are filtered off the UI thread like any other re-filter.
                    startLoading()
                } else {
                    loadTopics()
                }
            }
            LoadState.Load1 -> {
                startLoading()
            }
            LoadState.Loading -> {
                // pass
            }
            LoadState.Loaded -> {
                refreshViews()
                val a = activity
                if (a is HostActivity) {
                    // The spinner stops 300 ms later. The view is looked up null-safely, because
                    // it may be gone by then.
                    a.handler.postDelayed({
                        view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = false
                    }, 300)
                }
                // Returns early, so refreshViews runs only once on this path.
                return
            }
        }

        refreshViews()
    }

    /**
     * Shows the cached tags and a loading row at once, then fetches. Example: with no cached tags,
     * an empty query and N popular options, items holds ALL, the N options and the loading row,
     * and updateSection gets N + 2.
     */
    private fun loadTopics() {
        viewModel.loadState = LoadState.Loading
        val fetch = ++fetchGen
        val filtered = filterTopics(viewModel.allItems)
        viewModel.items.clear()
        viewModel.items.addAll(filtered.first)
        addLoadingItem()
        updateSection(filtered.first.size + 1)

        // The fetch runs off the UI thread. Its result is applied on the UI thread only if no newer
        // fetch started; if the activity is gone, the result is dropped.
        Thread {
            val topics = loadTopicItems()
            val host = activity ?: return@Thread
            host.runOnUiThread {
                // A refresh started a newer fetch, so this result is stale; a query typed meanwhile
                // only re-filtered the list, so the fetched topics still apply.
                if (fetch != fetchGen) {
                    return@runOnUiThread
                }
                // Bumping filterGen drops the result of any re-filter still in flight, so it
                // cannot replace this newer list.
                filterGen++
                viewModel.allItems.clear()
                viewModel.allItems.addAll(topics)
                val result = filterTopics(viewModel.allItems)
                viewModel.items.clear()
                viewModel.items.addAll(result.first)
                viewModel.items.addAll(result.second)
                // All rows, options and tags alike, are counted as the first group.
                updateSection(viewModel.items.size)
                viewModel.loadState = LoadState.Loaded
                adapter.notifyDataSetChanged()
                updateState()
            }
        }.start()
    }

    /**
     * Runs on the background thread. A null list from the source gives an empty result. Each tag
     * object is marked type "item" so the adapter draws it as a topic row.
     */
    private fun loadTopicItems(): ArrayList<JSONObject> {
        val topics = TedSource().listTags() as ArrayList<JSONObject>?
        val items = ArrayList<JSONObject>()
        if (topics != null) {
            for (topic in topics) {
                topic.put("type", "item")
                items.add(topic)
            }
        }
        return items
    }

    /**
     * Re-filters the current tags off the UI thread. The copy keeps UI-thread changes to allItems
     * from touching the list being filtered. A result is applied only if no newer filter or fetch
     * has bumped filterGen.
     */
    private fun startLoading() {
        viewModel.loadState = LoadState.Loading
        val gen = ++filterGen
        val snapshot = ArrayList(viewModel.allItems)
        Thread {
            // Reads viewModel.query and a copy of allItems from this background thread.
            val result = filterTopics(snapshot)
            val host = activity ?: return@Thread
            host.runOnUiThread {
                if (gen != filterGen) {
                    return@runOnUiThread
                }
                viewModel.items.clear()
                viewModel.items.addAll(result.first)
                viewModel.items.addAll(result.second)
                updateSection(viewModel.items.size)
                viewModel.loadState = LoadState.Loaded
                adapter.notifyDataSetChanged()
                updateState()
            }
        }.start()
    }

    /**
     * Not loaded and empty shows the loading panel. Not loaded but with rows shows the list, which
     * ends with the loading row. Loaded and empty shows the empty panel. Loaded with rows shows
     * the list.
     */
    private fun refreshViews() {
        if (!isViewAvailable()) {
            return
        }

        val loading = requireView().findViewById<LinearLayout>(R.id.loading)
        val empty = requireView().findViewById<LinearLayout>(R.id.empty)
        val recycler = requireView().findViewById<MyRecyclerView>(R.id.recycler)
        if (viewModel.loadState != LoadState.Loaded) {
            if (viewModel.items.size <= 0) {
                loading.visibility = View.VISIBLE
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.INVISIBLE
            } else {
                loading.visibility = View.INVISIBLE
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.VISIBLE
            }
        } else {
            loading.visibility = View.INVISIBLE
            if (viewModel.items.size <= 0) {
                empty.visibility = View.VISIBLE
                recycler.visibility = View.INVISIBLE
                // The message view can be null before the empty fragment has its view;
                // onChildFragmentUpdated calls this method again once it does.
                val tv = emptyFragment.messageView()
                if (tv != null) {
                    // The message tells "nothing here" apart from "no search results" by whether a
                    // query is set.
                    if (viewModel.query.isEmpty()) {
                        tv.setText(R.string.empty_list_default)
                    } else {
                        tv.setText(R.string.empty_search_1)
                    }
                }
            } else {
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.VISIBLE
            }
        }
        recycler.restoreScrollPosition { viewModel.scrollState }
    }

    /**
     * Returns the fixed rows (ALL plus matching popular options) and, separately, the matching
     * entries of items. The query is split on single spaces with blanks dropped. A row matches
     * when every term occurs, ignoring case, in its tag or its title. Example: "art des" matches
     * tag "art" with title "Design".
     */
    private fun filterTopics(items: ArrayList<JSONObject>): Pair<ArrayList<JSONObject>, ArrayList<JSONObject>> {
        // terms
        val line = viewModel.query
        val terms = line.split(' ').filter { it.isNotEmpty() }

        val topics = ArrayList<JSONObject>()

        // add all
        val all = JSONObject()
        // ALL has an empty tag and is added before any filtering, so it heads the list for every
        // query.
        all.put("tag", "")
        all.put("title", "ALL")
        all.put("type", "item")
        topics.add(all)

        // filter dictionary db
        val outer = AppContext.instance.network().popTopicOptions
        if (terms.size > 0) {
            for (k in 0 until outer.length()) {
                val inner = outer.getJSONArray(k)
                val s1 = inner.getString(0)
                var s2 = inner.getString(1)
                s2 = StringUtilsKt.unescapeHtml(s2.replace('+', ' '))

                // locate search
                var found = true
                for (t in terms) {
                    // The true argument makes indexOf ignore case. The loop breaks at the first
                    // term found in neither field.
                    if (s1.indexOf(t, 0, true) == -1 && s2.indexOf(t, 0, true) == -1) {
                        found = false
                        break
                    }
                }
                if (found) {
                    val topic = JSONObject()
                    topic.put("tag", s1)
                    topic.put("title", s2)
                    topic.put("type", "item")
                    topics.add(topic)
                }
            }
        } else {
            // With no terms, every option is copied unchanged apart from the title decoding.
            for (k in 0 until outer.length()) {
                val inner = outer.getJSONArray(k)
                val s1 = inner.getString(0)
                var s2 = inner.getString(1)
                s2 = StringUtilsKt.unescapeHtml(s2.replace('+', ' '))
                val topic = JSONObject()
                topic.put("tag", s1)
                topic.put("title", s2)
                topic.put("type", "item")
                topics.add(topic)
            }
        }

        // filter base items
        val filtered = ArrayList<JSONObject>()
        // Fetched tags are matched on their stored title as it is, without the '+' or HTML
        // decoding used for the options.
        if (terms.size > 0) {
            for (topic in items) {
                val tag = topic.getString("tag")
                val title = topic.getString("title")

                // locate search
                var found = true
                for (t in terms) {
                    if (tag.indexOf(t, 0, true) == -1 && title.indexOf(t, 0, true) == -1) {
                        found = false
                        break
                    }
                }
                if (found) {
                    filtered.add(topic)
                }
            }
        } else {
            for (topic in items) {
                filtered.add(topic)
            }
        }

        return Pair(topics, filtered)
    }

    /**
     * Rebuilds the position map from items. numFirst is the count of leading items handed to
     * build, and both label functions return empty strings.
     */
    private fun updateSection(numFirst: Int) {
        viewModel.sections.clear()

        viewModel.sections.build(viewModel.items, numFirst, { _ -> "" }, { _ -> "" })
    }

    private fun applySearchQuery(s: String) {
        // Trimming means "art " and "art" count as the same query, so adding a trailing space does
        // not reload.
        val line = s.trim()
        if (line == viewModel.query) {
            return
        }
        viewModel.query = line
        reload()
    }

    /**
     * Forwards the swipe gesture to the fragment's onRefresh.
     */
    private class RefreshListener2(private val that: TalkTopicFragment) : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            that.onRefresh()
        }

    }

    /**
     * A full reset: unlike reload it also drops allItems and returns to Load0. Clearing the cache
     * first means updateState goes on to a fresh fetch instead of restoring the state just thrown
     * away.
     */
    override fun onRefresh() {
        getCache().clear()
        viewModel.loadState = LoadState.Load0
        viewModel.allItems.clear()
        viewModel.items.clear()
        viewModel.sections.clear()

        if (isViewAvailable()) {
            val recycler = requireView().findViewById<MyRecyclerView>(R.id.recycler)
            recycler.refreshAdapter()
        }

        updateState()
    }

    /**
     * Returning false leaves every touch unconsumed, so the refresh layout handles it as usual.
     */
    private class TouchListener2(private val that: TalkTopicFragment) : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            return false
        }

    }

    // Provide a reference to the views for each data item
// Complex data items may need more than one view per item, and
// you provide access to all the views for a data item in a view holder
    class TopicAdapter(private val model: MyViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imageView: ImageView by lazy { v.findViewById<ImageView>(R.id.imageView) }
            val textView: TextView by lazy { v.findViewById<TextView>(R.id.textView) }
        }

        class SectionViewHolder(v: View): RecyclerView.ViewHolder(v) {
            val textView: TextView by lazy { v.findViewById<TextView>(R.id.textView) }
        }

        class LoadingViewHolder(v: View): RecyclerView.ViewHolder(v)

        /**
         * The count comes from the section map, so it includes header entries as well as items.
         */
        override fun getItemCount(): Int {
            return model.sections.count()
        }

        /**
         * The view type is the row kind (0 topic, 1 loading row, 2 section header), so a pooled
         * holder is reused only for a row of the same kind.
         */
        override fun getItemViewType(position: Int): Int {
            val entry = model.sections.entryAt(position)
            if (entry.type != ItemList.EntryType.Item) {
                return 2
            }
            // Any Item entry must point into items; section headers carry no data position.
            Utils.assertTrue(this, entry.datapos != -1)
            val type = model.items[entry.datapos].getString("type")
            Utils.assertTrue(this, type == "item" || type == "loading")
            return if (type == "loading") 1 else 0
        }

        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // create a new view
            if (viewType == 0) {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_image_text1, parent, false)
                return ItemViewHolder(view)
            } else if (viewType == 1) {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.fragment_loading, parent, false)
                return LoadingViewHolder(view)
            }

            // section item
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_section, parent, false)
            return SectionViewHolder(view)
        }

        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // get element from your dataset at this position
            // replace the contents of the view with that element
            val entry = model.sections.entryAt(position)
            // The guards skip binding when the entry does not match the holder kind, or when its
            // data position is missing or past the end of items, which can happen if items shrank
            // before the adapter was notified.
            if (holder is ItemViewHolder) {
                if (entry.type != ItemList.EntryType.Item) {
                    return
                }
                if (entry.datapos == -1) {
                    return
                }
                if (model.items.size <= entry.datapos) {
                    return
                }

                val item = model.items[entry.datapos]
                val tag = item.getString("tag")
                val title = item.getString("title")

                val spannable = SpannableStringBuilder()
                var pos = spannable.length
                spannable.append(title)
                // Both spans cover only the title; the colour has a full alpha byte, so the text
                // is opaque black.
                spannable.setSpan(StyleSpan(Typeface.NORMAL), pos, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(0xFF000000.toInt()), pos, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                holder.textView.setText(spannable)
            } else if (holder is SectionViewHolder) {
                if (entry.type != ItemList.EntryType.Section) {
                    return
                }

                // The header text comes from the section map by the entry's section index.
                val section = model.sections.sectionTitle(entry.section)
                holder.textView.setText(section)
            }
        }

        companion object
    }

    override fun scrollToTop(): Boolean {
        val recycler = requireView().findViewById<MyRecyclerView>(R.id.recycler)
        val manager = recycler.layoutManager as LinearLayoutManager
        // Returns false when the list is already at the top, and true when it starts a smooth
        // scroll to row 0.
        if (recycler.computeVerticalScrollOffset() != 0) {
            manager.smoothScrollToPosition(recycler, null, 0)
            return true
        }
        return false
    }

    override fun setupToolbar() {
        if (!isViewAvailable()) {
            return
        }

        // The title is set before super.setupToolbar runs.
        setTitle("Topics")
        setItems(null)
        super.setupToolbar()
    }

    override fun onItemSwiped(position: Int, v: View) {
        // pass
    }

    override fun onItemReleased(position: Int, v: View) {
        // pass
    }

    /**
     * Positions outside the map and section headers are ignored. A loading row only clears the
     * search focus, because just "item" rows deliver a tag.
     */
    override fun onItemPressed(position: Int, v: View) {
        val max = viewModel.sections.count() - 1
        if (position < 0 || max < position) {
            return
        }
        val entry = viewModel.sections.entryAt(position)
        if (entry.type == ItemList.EntryType.Section) {
            return
        }
        // Any entry that is not a section header is taken to have a valid data position.
        val item = viewModel.items[entry.datapos]
        val type = item.getString("type")

        val search = requireView().findViewById<SearchView>(R.id.search)
        search.clearFocus()

        if (type == "item") {
            val selectedTag = item.getString("tag")

            // With no listener it only navigates back; no tag is delivered.
            val top = getListener()
            if (top !is TopicSelectListener) {
                Navigation2.goBack(v)
                return
            }
            // The listener (the page that opened this one) receives the tag and closes this page.
            // Picking ALL delivers an empty tag.
            top.onTagSelected(selectedTag)
        }
    }

    override fun onEditingChanged() {
        // pass
    }

    override fun onDragStarted() {
        // Dragging the list takes focus away from the search field.
        val search = requireView().findViewById<SearchView>(R.id.search)
        search.clearFocus()
    }

    override fun onDragEnded() {
        // pass
    }

    override fun onScrolledTo(position: Int, offset: Int) {
        // pass
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    override fun isDeletable(position: Int): Boolean {
        return false
    }

    /**
     * Called when the empty fragment changes, so the empty message is filled in once that
     * fragment's view exists.
     */
    override fun onChildFragmentUpdated(fragment: EmptyFragment) {
        refreshViews()
    }

    private class QueryListener(private val that: TalkTopicFragment) : SearchView.OnQueryTextListener {
        /**
         * Submitting adds nothing, since every keystroke already reaches onQueryTextChange.
         */
        override fun onQueryTextSubmit(query: String?): Boolean {
            return true
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            // A null text counts as an empty query, which shows every option and tag.
            that.applySearchQuery(newText ?: "")
            return true
        }

    }

    override fun onChildFragmentFocus(empty: EmptyFragment) {
        val search = requireView().findViewById<SearchView>(R.id.search)
        // Collapsing and then expanding the search view reopens it with the cursor in the field.
        search.setIconified(true)
        search.setIconified(false)
    }

    /**
     * The adapter needs the view model made in onCreate. updateState runs last, so that the
     * recycler, the refresh and the search listeners are in place before any result arrives.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = TopicAdapter(viewModel)

        val recycler = requireView().findViewById<MyRecyclerView>(R.id.recycler)
        val manager = LinearLayoutManager(requireActivity())
        recycler.setLayoutManager(manager)
        recycler.setAdapter(adapter)
        recycler.setListener(this)

        val refresh = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
        refresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        refresh.setOnRefreshListener(RefreshListener2(this))
        refresh.setOnTouchListener(TouchListener2(this))

        val search = requireView().findViewById<SearchView>(R.id.search)
        search.setQueryHint("Search")
        search.setOnQueryTextListener(QueryListener(this))

        updateState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so it lasts through configuration changes for
        // this screen.
        viewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)
        arguments?.let {

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The child panels are attached only when the host is a HostActivity; refreshViews still
        // looks up their containers either way.
        val v = inflater.inflate(R.layout.fragment_language, container, false)
        val a = activity
        if (a is HostActivity) {
            val mgr = childFragmentManager
            val trans = mgr.beginTransaction()
            trans.replace(R.id.loading, loadingFragment)
            trans.replace(R.id.empty, emptyFragment)
            trans.commit()
        }
        return v
    }

    override fun onDestroyView() {
        val a = activity
        if (a is HostActivity) {
            val mgr = childFragmentManager
            val trans = mgr.beginTransaction()
            trans.remove(emptyFragment)
            trans.remove(loadingFragment)
            // Allowing state loss lets the removal go through even when the view is destroyed
            // after the activity state was saved.
            trans.commitAllowingStateLoss()
        }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        val search = requireView().findViewById<SearchView>(R.id.search)
        search.clearFocus()

        // Nulling the position means a later refreshViews does not re-apply an old restored
        // position; saveState reads the live position from the recycler.
        viewModel.scrollState = null

        saveState()
    }

    override fun onResume() {
        super.onResume()

        val search = requireView().findViewById<SearchView>(R.id.search)
        // The stored query already equals the text being set, so the change listener returns early
        // and no reload happens.
        search.setQuery(viewModel.query, false)

        refreshViews()
        setupToolbar()
    }

    companion object
}
