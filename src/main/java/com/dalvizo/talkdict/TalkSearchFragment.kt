/*
 * Shows a searchable list of talk entries held as JSON objects, loading them on background threads
 * and saving a short-lived snapshot so the list can be rebuilt without reloading. A ViewModel owns
 * the rows, pending rows, page, query and load state, and it outlives the fragment's views.
 * updateState drives a three-step state machine: Load0 picks between restoring the snapshot,
 * showing the empty view and starting a load; Loading and Loaded only refresh visibility.
 * onActivityCreated must wire the adapter and listeners before it first calls updateState, and
 * onPause writes the snapshot that restoreState reads back.
 */
package com.dalvizo.talkdict

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.graphics.Color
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
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvizo.EmptyFragment
import com.dalvizo.FragmentRecyclerAdapter
import com.dalvizo.HostActivity
import com.dalvizo.ImageCache
import com.dalvizo.JsonStateStore
import com.dalvizo.LoadingFragment
import com.dalvizo.MyRecyclerView
import com.dalvizo.Navigation2
import com.dalvizo.RecyclerFragment
import com.dalvizo.DateUtils
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class TalkSearchFragment : BaseFragment(), MyRecyclerView.RecyclerEventListener, EmptyFragment.EmptyFragmentListener {

    /**
     * Created on first use by getStore; every read and write of the saved snapshot goes through
     * that method.
     */
    private var store: JsonStateStore? = null
    /**
     * Remembers which recycler view already has a ScrollListener, so updateViews adds only one per
     * view; onDestroyView clears it so a recreated view gets its own listener.
     */
    private var scrollListenerRecycler: MyRecyclerView? = null

    companion object

    lateinit var vm: MyViewModel

    private lateinit var adapter: TalkAdapter
    private val loadingFragment = LoadingFragment()
    private val emptyFragment = EmptyFragment()

    /**
     * Load0 means no decision has been made yet, and updateState must resolve it; onDragEnded and
     * reload return to Load0 to trigger another pass.
     */
    enum class LoadState {
        Load0, Loading, Loaded
    }

    /**
     * arrItems are the rows on screen, including any trailing row of type "loading"; moreItems
     * being non-empty makes startLoad call loadMore instead of loadFirstPage.
     */
    class MyViewModel : ViewModel() {
        var state: LoadState = LoadState.Load0
        var arrItems: ArrayList<JSONObject> = ArrayList()
        var moreItems: ArrayList<JSONObject> = ArrayList()
        var query: String = ""
        var page = 0

        /**
         * imageTimestamps maps an image cache key to when its cached image was last cleared; stale
         * set to true stops saveState from writing.
         */
        var lastUpdate: Date? = null
        var scrolling = false
        var cacheEnabled = false
        var scrollState: MyRecyclerView.ScrollPosition? = null
        var stale = false
        val imageTimestamps = HashMap<String, Date>()
    }

    class TalkAdapter(private val vm: MyViewModel, fragment: RecyclerFragment) : FragmentRecyclerAdapter(fragment) {

        companion object

        override fun getItemCount(): Int {
            return vm.arrItems.size
        }

        /**
         * The view type is the position itself, so onCreateViewHolder can index arrItems with it;
         * for example, position 5 gives type 5, and the layout is chosen from arrItems[5]'s
         * "type".
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ItemViewHolder) {
                val jo = vm.arrItems[position]
                val name: String = TalkFormatter.title(jo)
                // Styles the whole title, from its start offset to the builder's length after
                // appending, as normal weight in black.
                val spannable = SpannableStringBuilder()
                val spannableStart = spannable.length
                spannable.append(name)
                val spannableLen1 = spannable.length
                spannable.setSpan(StyleSpan(Typeface.NORMAL), spannableStart, spannableLen1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(Color.BLACK), spannableStart, spannableLen1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                viewHolder.textView.text = spannable

                val remoteAddr = if (jo.has("remoteAddr")) jo.getString("remoteAddr") else ""
                val address = Strings.normalizeAddress(remoteAddr)

                // An image is loaded only when the normalized address and the image URL are both
                // non-empty.
                if (address.isNotEmpty() && jo.has("imageUrl")) {
                    val imageUrl = jo.getString("imageUrl")
                    if (!imageUrl.isEmpty()) {
                        if (vm.cacheEnabled) {
                            val key = Strings.toCacheKey(address)
                            var at = vm.imageTimestamps[key]
                            // While caching is enabled, the cached image for a key is deleted when
                            // it has no timestamp or the timestamp is no longer recent for the
                            // 3600 passed to isRecent, so each key is cleared at most once per
                            // that window.
                            if (at == null || !DateUtils.isRecent(at, 3600)) {
                                if (ImageCache.exists(key)) {
                                    ImageCache.delete(key)
                                }
                                vm.imageTimestamps[key] = Date()
                            }
                        }
                        loadImage(imageUrl, true, address, viewHolder.imageView)
                    }
                }

            } else if (viewHolder is LoadingViewHolder) {
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val jo = vm.arrItems[viewType]
            // Rows of type "item" get the image-and-text layout; any other type, such as the
            // loading placeholder, gets the loading layout.
            when (jo.getString("type")) {
                "item" -> {
                    val view = LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.item_image_text1_detail, viewGroup, false
                    )
                    return ItemViewHolder(view)
                }
                else -> {
                    val view = LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.fragment_loading, viewGroup, false
                    )
                    return LoadingViewHolder(view)
                }
            }
        }

        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val imageView: ImageView by lazy(FindImageView(v))
            val textView: TextView by lazy(FindTextView(v))
        }

        class LoadingViewHolder(v: View) : RecyclerView.ViewHolder(v)


    }

    private fun getStore(): JsonStateStore {
        if (store == null) {
            store = JsonStateStore(Strings.text("TalkSearchFragment.1"))
        }
        return store!!
    }

    /**
     * Returns true only when a recent snapshot yields items, pending items and a string query. If
     * rows are already in memory, it discards the snapshot and returns false so the in-memory list
     * wins.
     */
    private fun restoreState(): Boolean {
        if (vm.arrItems.isNotEmpty()) {
            getStore().clear()
            return false
        }

        val at = getStore().get("at")
        if (at !is JSONObject) {
            return false
        }
        // A snapshot is used only if its "at" time is recent for the 600 passed to isRecent.
        if (!DateUtils.isRecent(DateUtils.toDate(at), 600)) {
            return false
        }

        val items = getStore().get("items")
        if (items !is JSONArray) {
            return false
        }
        for (i in 0 until items.length()) {
            vm.arrItems.add(items.getJSONObject(i))
        }

        val more = getStore().get("more")
        if (more !is JSONArray) {
            return false
        }
        for (i in 0 until more.length()) {
            vm.moreItems.add(more.getJSONObject(i))
        }

        var page = getStore().get("page")
        // page and sp are optional: a missing or wrongly typed value leaves the ViewModel's
        // current value in place.
        if (page is Int) {
            vm.page = page
        }

        var sp = getStore().get("sp")
        if (sp is JSONObject) {
            vm.scrollState = MyRecyclerView.ScrollPosition(0, 0)
            vm.scrollState?.fromJson(sp)
        }

        var query = getStore().get("query")
        if (query !is String) {
            return false
        }
        vm.query = query
        // Puts the restored query back into the search box without submitting it.
        requireView().findViewById<SearchView>(R.id.search).setQuery(query, false)

        // Clearing after a successful restore means the snapshot is used once.
        getStore().clear()
        return true
    }

    /**
     * Adds a trailing "loading" row unless the last row already is one, so repeated load-more
     * calls do not stack placeholders.
     */
    private fun addLoadingItem() {
        if (vm.arrItems.size > 0) {
            val last = vm.arrItems[vm.arrItems.size - 1]
            if (last.getString("type") == "loading") {
                return
            }
        }

        val item = JSONObject()
        item.put("type", "loading")
        vm.arrItems.add(item)
    }

    /**
     * Nothing is saved for an empty list or while stale is set. The scroll position comes straight
     * from the recycler view, not from vm.scrollState, which onPause has just cleared.
     */
    private fun saveState() {
        if (vm.arrItems.size <= 0) {
            return
        }
        if (vm.stale) {
            return
        }

        getStore().put("at", DateUtils.toJson(Date()))

        val items: JSONArray = JSONArray()
        for (item in vm.arrItems) {
            items.put(item)
        }
        getStore().put("items", items)

        val more: JSONArray = JSONArray()
        for (item in vm.moreItems) {
            more.put(item)
        }
        getStore().put("more", more)

        getStore().put("page", vm.page)
        getStore().put("sp", requireView().findViewById<MyRecyclerView>(R.id.recycler).getScrollPosition().toJson())
        getStore().put("query", vm.query)

        getStore().commit()
    }

    private fun updateState() {
        when (vm.state) {
            // Load0 leads either to Loaded, with a recursive call that then takes the Loaded
            // branch, or to a load that sets Loading.
            LoadState.Load0 -> {
                if (restoreState()) {
                    // Treat as if loading is done!
                    vm.state = LoadState.Loaded
                    updateState()
                } else {
                    // With no query there is nothing to search, so it skips loading and goes to
                    // Loaded, which shows the empty view.
                    if (vm.query.isEmpty()) {
                        // Show empty view (only).
                        vm.state = LoadState.Loaded
                        updateState()
                    } else {
                        startLoad()
                        updateViews()
                    }
                }
            }
            LoadState.Loading -> {
                updateViews()
            }
            LoadState.Loaded -> {
                updateViews()
                val activity = activity
                if (activity is HostActivity) {
                    // Posts DelayedScrollRunnable with a delay of 300 on the host activity's
                    // handler, and only when the host is a HostActivity.
                    activity.handler.postDelayed(DelayedScrollRunnable(this), 300)
                }
            }
        }
    }

    /**
     * Sets Loading before branching, so the updateState call inside loadMore or loadFirstPage only
     * refreshes views rather than starting another load.
     */
    private fun startLoad() {
        vm.state = LoadState.Loading

        if (vm.moreItems.size > 0) {
            loadMore()
        } else {
            loadFirstPage()
        }
    }

    private fun loadMore() {
        addLoadingItem()

        updateState()

        val task = LoadMoreTask(this)
        Thread(task).start()
    }

    private fun loadFirstPage() {
        updateState()

        val task = LoadFirstPageTask(this)
        Thread(task).start()
    }

    /**
     * Does nothing unless this fragment is the current one. When Loaded, it shows either the list
     * or the empty view with one of two messages chosen by whether the query is empty. Otherwise
     * it shows the spinner only while no rows exist, so rows already shown stay visible during a
     * load-more.
     */
    private fun updateViews() {
        if (!App.AppContext.currentFragment().isCurrent(this)) {
            return
        }

        val loading: LinearLayout = requireView().findViewById(R.id.loading)
        val empty: LinearLayout = requireView().findViewById(R.id.empty)
        val recycler: MyRecyclerView = requireView().findViewById(R.id.recycler)

        if (vm.state == LoadState.Loaded) {
            loading.visibility = View.INVISIBLE

            if (vm.arrItems.size <= 0) {
                recycler.visibility = View.INVISIBLE
                empty.visibility = View.VISIBLE

                val stringId = if (vm.query.isEmpty()) {
                    R.string.empty_search_0
                } else {
                    R.string.empty_search_1
                }
                emptyFragment.textView?.setText(stringId)
            } else {
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.VISIBLE
            }
        } else {
            if (vm.arrItems.size <= 0) {
                loading.visibility = View.VISIBLE
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.INVISIBLE
            } else {
                loading.visibility = View.INVISIBLE
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.VISIBLE
            }
        }

        // A ScrollListener is added once per recycler view.
        if (scrollListenerRecycler !== recycler) {
            recycler.addScrollListener(ScrollListener(this))
            scrollListenerRecycler = recycler
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)

        if (arguments != null) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_talk_search, container, false)

        // The loading and empty child fragments are placed only under a HostActivity;
        // onDestroyView removes them under the same condition.
        if (activity is HostActivity) {
            val ft = childFragmentManager.beginTransaction()
            ft.replace(R.id.loading, loadingFragment)
            ft.replace(R.id.empty, emptyFragment)
            ft.commit()
        }

        return rootView
    }

    override fun onDestroyView() {
        scrollListenerRecycler = null
        if (activity is HostActivity) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(emptyFragment)
            ft.remove(loadingFragment)
            // State loss is allowed because this commit can run while the view is being torn down
            // after the state has been saved.
            ft.commitAllowingStateLoss()
        }
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = TalkAdapter(vm, this)
        requireView().findViewById<MyRecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<MyRecyclerView>(R.id.recycler).setAdapter(adapter)
        requireView().findViewById<MyRecyclerView>(R.id.recycler).setListener(this)

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setColorSchemeResources(
            android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(RefreshListener(this))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh).setOnTouchListener(TouchListener(this))

        requireView().findViewById<SearchView>(R.id.search).setQueryHint("Search")
        requireView().findViewById<SearchView>(R.id.search).setOnQueryTextListener(QueryListener(this))

        // Starts the state machine once the adapter, refresh, touch and query listeners are in
        // place.
        updateState()
    }

    override fun handleBack() {
        if (scrollToTop()) {
            // NOOP
        }
    }

    /**
     * Returns true and starts a smooth scroll to position 0 when the list is scrolled away from
     * the top; returns false if it is already at the top.
     */
    override fun scrollToTop(): Boolean {
        val manager = requireView().findViewById<MyRecyclerView>(R.id.recycler).layoutManager as LinearLayoutManager
        if (requireView().findViewById<MyRecyclerView>(R.id.recycler).computeVerticalScrollOffset() != 0) {
            manager.smoothScrollToPosition(requireView().findViewById<MyRecyclerView>(R.id.recycler), null, 0)
            return true
        }
        return false
    }

    override fun updateTitle() {
        if (!App.AppContext.currentFragment().isCurrent(this)) {
            return
        }
        val activity = activity
        if (activity is HostActivity) {
            activity.setTitle("Search Talks")
            activity.setMenu(null)
            activity.setButtons(null)
        }
        super.updateTitle()
    }

    override fun onPause() {
        super.onPause()

        // caching is turned off and scrollState is cleared before saving, so the saved scroll
        // position comes only from the live recycler view.
        vm.cacheEnabled = false
        requireView().findViewById<SearchView>(R.id.search).clearFocus()
        vm.scrollState = null

        saveState()
    }

    override fun onResume() {
        super.onResume()
        // Refills the search box from the ViewModel, since the view may have been recreated while
        // the ViewModel kept the query.
        requireView().findViewById<SearchView>(R.id.search).setQuery(vm.query, false)
        updateViews()

        updateTitle()
    }

    /**
     * Clears the snapshot and resets rows, pending rows and page. updateState then reruns the
     * Load0 branch, and because moreItems is now empty, any load it starts goes through
     * loadFirstPage.
     */
    override fun reload() {
        getStore().clear()
        vm.state = LoadState.Load0
        vm.arrItems.clear()
        vm.moreItems.clear()
        vm.page = 0

        if (App.AppContext.currentFragment().isCurrent(this)) {
            requireView().findViewById<MyRecyclerView>(R.id.recycler).refreshAdapter()
        }

        updateState()
    }

    // MARK: - RecyclerEventListener
    override fun onScrolledTo(dx: Int, dy: Int) {
        // NOOP
    }

    override fun onItemPressed(pos: Int, v: View) {
        val min = 0
        val max = vm.arrItems.size - 1
        // Ignores positions outside 0..size-1; with an empty list, max is -1, so every position is
        // rejected.
        if (pos < min || max < pos) {
            return
        }

        val item = vm.arrItems.get(pos)

        requireView().findViewById<SearchView>(R.id.search).clearFocus()

        // Only "item" rows with a remoteAddr open the detail screen; loading rows do nothing.
        if (item.get("type") == "item" && item.has("remoteAddr")) {
            val remoteAddr = item.getString("remoteAddr")
            val name = Strings.normalizeAddress(remoteAddr)
            val id = R.id.fragment_talk_detail
            val args = Bundle()
            args.putString("name", name)
            Navigation2.navigate(v, id, args)
        }
    }

    override fun isDeletable(i: Int): Boolean {
        return false
    }

    override fun isSwipeable(i: Int): Boolean {
        return false
    }

    override fun onItemReleased(pos: Int, v: View) {
    }

    override fun onItemSwiped(pos: Int, v: View) {
    }

    // MARK: - Listener
    override fun onDragStarted() {
        requireView().findViewById<SearchView>(R.id.search).clearFocus()
    }

    /**
     * When a drag ends after loading, with pending rows left, the state goes back to Load0.
     * restoreState then clears the snapshot and returns false because rows exist, and a non-empty
     * query leads to loadMore, which appends a loading row and starts LoadMoreTask.
     */
    override fun onDragEnded() {
        if (vm.state == LoadState.Loaded) {
            if (vm.moreItems.size > 0) {
                vm.state = LoadState.Load0
                updateState()
            }
        }
    }

    override fun onEditingChanged() {
        // NOOP
    }

    // MARK: - EmptyFragmentListener
    override fun refreshSearchIcon(fragment: EmptyFragment) {
        // Setting iconified to true and then false collapses the search view and expands it again.
        requireView().findViewById<SearchView>(R.id.search).isIconified = true
        requireView().findViewById<SearchView>(R.id.search).isIconified = false
    }

    override fun onFragmentChanged(fragment: EmptyFragment) {
        updateViews()
    }
}
