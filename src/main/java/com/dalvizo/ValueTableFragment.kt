/*
 * Shows a list of strings passed in through the fragment arguments, lets the user filter it with a
 * search box, and hands the tapped string to the listener that opened the page. The strings, the
 * filter text, the load state and the built rows all live in MyViewModel, which the fragment and
 * ValueTableAdapter share. A change of query clears the rows and sets the state to Load0;
 * refreshState then starts a background filter pass, whose results are added to the rows on the UI
 * thread before updateViews picks which of the spinner, empty message and list is shown.
 */
package com.dalvizo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.SearchView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.HostActivity
import com.dalvizo.talkdict.LayoutIds
import com.dalvizo.talkdict.StringIds
import com.dalvizo.talkdict.ViewIds
import org.json.JSONObject

class ValueTableFragment : BaseFragment3(), MyRecyclerView.RecyclerEventListener, EmptyFragment
.EmptyFragmentListener {

    // Load0 means the rows must be rebuilt; refreshState turns it into Loading by starting a pass,
    // and the pass's UI-thread step sets Loaded.
    enum class State {
        Load0, Loading, Loaded
    }

    // Holds the page's data in a ViewModel scoped to the fragment, so the strings, query and built
    // rows are kept across view re-creation instead of being filtered again.
    class MyViewModel : ViewModel() {
        /**
         * Only compared by exact, case-sensitive equality in the adapter to decide which row shows
         * the check mark.
         */
        lateinit var selectedString: String
        lateinit var arrBase: ArrayList<String>
        var searchable: Boolean = false
        var sectioned: Boolean = false
        var state: ValueTableFragment.State = ValueTableFragment.State.Load0
        /**
         * Filtered rows, each a JSONObject with one "string" key; the reference can only be set
         * here, but the fragment adds to and clears its contents.
         */
        var arrItems: ArrayList<JSONObject> = java.util.ArrayList()
            private set
        /**
         * Maps list positions to entries (item or section); for items, dataPosition indexes into
         * arrItems.
         */
        val rows: ItemList = ItemList()
        var query: String = ""
        /**
         * Raised by each startLoad; a finished pass whose number no longer matches discards its
         * results.
         */
        var loadGeneration: Int = 0
    }

    /**
     * Gets the chosen string and its position. The openers name the callback differently; each
     * default hands on to the next name, so the one overridden is reached.
     */
    interface Listener {
        fun onTextEdited(selectedString: String, position: Int) { onOptionSelected(selectedString, position) }
        fun onOptionSelected(selectedString: String, position: Int) { onSelected(selectedString, position) }
        fun onSelected(selectedString: String, position: Int) {}
    }

    // Adds nothing to Listener, so an opener that implements it is still matched by the "is
    // Listener" check in onItemPressed.
    interface OptionListener : Listener

    private lateinit var adapter: ValueTableAdapter
    private val loadingFragment: LoadingFragment = LoadingFragment()
    private val emptyFragment: EmptyFragment = EmptyFragment()

    lateinit var viewModel: MyViewModel

    companion object

    // Starts a pass only from Load0; in every state it then brings the views in line, so it is
    // safe to call repeatedly.
    private fun refreshState() {
        when (viewModel.state) {
            ValueTableFragment.State.Load0 -> {
                startLoad()
                updateViews()
            }
            ValueTableFragment.State.Loading, ValueTableFragment.State.Loaded -> {
                updateViews()
            }
        }
    }

    // Sets Loading before the thread starts, so a second refreshState during the pass only updates
    // views instead of starting another one.
    private fun startLoad() {
        viewModel.state = ValueTableFragment.State.Loading
        val generation = ++viewModel.loadGeneration
        // Builds the rows in the background, then finishes on the UI thread
        val thread = Thread {
            val query = viewModel.query
            val found = ArrayList<String>()
            for (s in viewModel.arrBase) {
                // The match ignores case; with base ["Apple", "Banana", "Cherry"] and query "AN",
                // only "Banana" is kept, and an empty query keeps all three.
                if (query.isEmpty() || s.contains(query, true)) {
                    found.add(s)
                }
            }
            activity?.runOnUiThread {
                // A reloadList during this pass has bumped the generation, so stale results are
                // dropped rather than appended to the newer rows.
                if (generation != viewModel.loadGeneration) return@runOnUiThread
                for (s in found) {
                    val item = JSONObject()
                    item.put("string", s)
                    viewModel.arrItems.add(item)
                    // Each row records the index its JSONObject just got in arrItems, which is how
                    // later lookups find the string.
                    viewModel.rows.addItem(viewModel.arrItems.size - 1)
                }
                viewModel.state = ValueTableFragment.State.Loaded
                refreshState()
            }
        }
        thread.start()
    }

    // Returns early without a view; when Loaded, an empty result shows the empty fragment,
    // otherwise the list, and the search box is hidden (GONE) unless the arguments made it
    // searchable.
    private fun updateViews() {
        if (!isViewAvailable()) return
        if (viewModel.state == ValueTableFragment.State.Loaded) {
            requireView().findViewById<View>(ViewIds.loading).visibility = View.INVISIBLE
            if (viewModel.arrItems.size <= 0) {
                requireView().findViewById<View>(ViewIds.recycler).visibility = View.INVISIBLE
                requireView().findViewById<View>(ViewIds.empty).visibility = View.VISIBLE
                // The empty fragment's text view can still be null here; onStatusReady calls
                // updateViews again, and the text is set then.
                val emptyText = emptyFragment.textView
                if (emptyText != null) {
                    if (viewModel.query.isEmpty()) {
                        emptyText.setText(StringIds.empty_list_default)
                    } else {
                        emptyText.setText(StringIds.empty_search_1)
                    }
                }
            } else {
                requireView().findViewById<View>(ViewIds.empty).visibility = View.INVISIBLE
                requireView().findViewById<View>(ViewIds.recycler).visibility = View.VISIBLE
            }
        } else {
            // While still Loading, any rows already in the list are shown instead
            // of the spinner.
            if (viewModel.arrItems.size <= 0) {
                requireView().findViewById<View>(ViewIds.loading).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.empty).visibility = View.INVISIBLE
                requireView().findViewById<View>(ViewIds.recycler).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<View>(ViewIds.loading).visibility = View.INVISIBLE
                requireView().findViewById<View>(ViewIds.empty).visibility = View.INVISIBLE
                requireView().findViewById<View>(ViewIds.recycler).visibility = View.VISIBLE
            }
        }
        requireView().findViewById<SearchView>(ViewIds.search).visibility =
                if (viewModel.searchable) View.VISIBLE else View.GONE
        // The list is reloaded on every call, so any state change also redraws the rows and their
        // check marks.
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).reloadData()
    }

    // Trimming means " an " and "an" count as the same query, and an unchanged query does not
    // restart the load.
    private fun applyQuery(text: String) {
        val query = text.trim()
        if (query != viewModel.query) {
            viewModel.query = query
            reloadList()
        }
    }

    // Clears the rows before the adapter is refreshed, so the list never binds positions whose
    // data is gone; refreshState then starts a new pass from Load0.
    override fun reloadList() {
        viewModel.state = ValueTableFragment.State.Load0
        viewModel.arrItems.clear()
        viewModel.rows.clear()
        if (isViewAvailable())
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).refreshAdapter()
        refreshState()
    }

    // Returns true only when it started a smooth scroll; at offset 0 it does nothing and returns
    // false.
    override fun scrollToTop(): Boolean {
        val rv = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        val ls = rv.layoutManager as LinearLayoutManager
        if (rv.computeVerticalScrollOffset() != 0) {
            ls.smoothScrollToPosition(rv, null, 0)
            return true
        }
        return false
    }

    // Sets the host's title to "Options" and clears its items before the base class applies its
    // own setup; skipped when there is no view.
    override fun configureHostActivity() {
        if (!isViewAvailable()) return
        setTitle("Options")
        setItems(null)
        super.configureHostActivity()
    }

    // The empty fragment's views now exist, so this re-runs updateViews to fill in its message.
    override fun onStatusReady(fragment: EmptyFragment) {
        updateViews()
    }

    // Collapsing and then expanding the search view leaves it open when the empty message is
    // shown.
    override fun onStatusShown(fragment: EmptyFragment) {
        requireView().findViewById<SearchView>(ViewIds.search).setIconified(true)
        requireView().findViewById<SearchView>(ViewIds.search).setIconified(false)
    }

    override fun onScrolledTo(which: Int, offset: Int) {}

    // The bounds check rejects every position when the list is empty, since len is then -1.
    override fun onItemPressed(e: Int, v: View) {
        val len = viewModel.rows.size() - 1
        if (e < 0 || len < e) {
            return
        }
        val info = viewModel.rows.entryAt(e)
        // Section headers are not choices, so pressing one does nothing.
        if (info.type == ItemList.EntryType.Section) return
        val msg = viewModel.arrItems[info.dataPosition]

        // The keyboard focus is dropped before the result is handed on, since the page may close
        // next.
        requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
        val s = msg.getString("string")
        // The choice goes to the listener that opened this page, which closes it. With no
        // listener, navigation only goes back.
        val pg = getListener()
        if (pg is Listener) {
            // The position reported is the index in the filtered list. With query "an" in the
            // example above, pressing "Banana" reports 0.
            pg.onTextEdited(s, info.dataPosition)
        } else {
            Navigation2.goBack(v)
        }
    }

    override fun onItemSwiped(e: Int, v: View) {
    }

    override fun onItemReleased(e: Int, v: View) {
    }

    override fun onEditingChanged() {
    }

    override fun isSwipeable(e: Int): Boolean {
        return false
    }

    override fun onDragStarted() {
        requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
    }

    override fun onDragEnded() {
    }

    override fun isDeletable(e: Int): Boolean {
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter reads the same view model, so rows added by a pass appear on the next
        // reloadData without copying.
        adapter = ValueTableFragment.ValueTableAdapter(viewModel)

        val layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).layoutManager = layoutManager
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).adapter = adapter
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).setListener(this)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh)
                .setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light, android.R
                        .color.holo_orange_light, android.R.color.holo_red_light)
        // The refresh spinner is turned off at once, because the new pass runs on its own thread
        // and updates the views when it finishes.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh)
                .setOnRefreshListener {
                    reloadList()
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).isRefreshing = false
                }
        // Returning false lets the touch carry on to the list; the listener only takes focus away
        // from the search box.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh)
                .setOnTouchListener { _, _ ->
                    requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
                    false
                }
        requireView().findViewById<SearchView>(ViewIds.search).queryHint = "Search"
        // Both typing and submitting go through applyQuery, so the list filters as the user types;
        // returning false leaves the search view's default handling in place.
        requireView().findViewById<SearchView>(ViewIds.search)
                .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        applyQuery(query)
                        return false
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        applyQuery(newText)
                        return false
                    }
                })
        // Runs after all views are wired, so the first pass or a finished earlier pass is shown
        // right away.
        refreshState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model outlives the fragment's view, so fields set earlier are still here when
        // the fragment is created again.
        viewModel = ViewModelProviders.of(this).get(ValueTableFragment.MyViewModel::class.java)
        // A load left running by an earlier instance of this fragment is started again here.
        if (viewModel.state == ValueTableFragment.State.Loading) viewModel.state = ValueTableFragment.State.Load0
        val bundle = arguments
        // A missing or empty "arr" gives an empty base list and a missing "selectedString" gives
        // "", so with arguments present both lateinit fields are set.
        if (bundle != null) {
            val arr = bundle.getStringArrayList("arr")
            if (arr != null && arr.size > 0) {
                viewModel.arrBase = arr
            } else {
                viewModel.arrBase = ArrayList()
            }
            val stringSelectedString = bundle.getString("selectedString")
            if (stringSelectedString != null && stringSelectedString.isNotEmpty()) {
                viewModel.selectedString = stringSelectedString
            } else {
                viewModel.selectedString = ""
            }
            // A missing flag reads as false, so the search box stays hidden unless "searchable" is
            // passed.
            viewModel.searchable = bundle.getBoolean("searchable")
            viewModel.sectioned = bundle.getBoolean("sectioned")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.fragment_language, container, false)
        val host = activity
        // The loading and empty fragments are only placed in their containers when the host is a
        // HostActivity; onDestroyView removes them under the same check.
        if (host is HostActivity) {
            val fm = childFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(ViewIds.loading, loadingFragment)
            ft.replace(ViewIds.empty, emptyFragment)
            ft.commit()
        }
        return view
    }

    override fun onDestroyView() {
        val host = activity
        if (host is HostActivity) {
            val fm = childFragmentManager
            val ft = fm.beginTransaction()
            ft.remove(emptyFragment)
            ft.remove(loadingFragment)
            // Allows the removal even if the host has already saved its state while the view is
            // being torn down.
            ft.commitAllowingStateLoss()
        }
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
    }

    override fun onResume() {
        super.onResume()
        // Puts the kept query back into the search box without submitting it; if this fires the
        // text listener, applyQuery sees the same query and does not reload.
        requireView().findViewById<SearchView>(ViewIds.search).setQuery(viewModel.query, false)
        updateViews()
        configureHostActivity()
    }

    // Binds ItemList entries to rows: items show their string and a check mark, and sections show
    // their header text.
    class ValueTableAdapter(private val viewModel: ValueTableFragment.MyViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {}

        override fun getItemCount(): Int {
            return viewModel.rows.size()
        }

        /**
         * Each position is its own view type, so onCreateViewHolder gets the position and can look
         * up that entry to pick a layout.
         */
        override fun getItemViewType(e: Int): Int {
            return e
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, e: Int) {

            val info = viewModel.rows.entryAt(e)
            if (holder is ItemViewHolder) {
                val itemViewHolder = holder
                // A holder is only filled when its kind matches the entry and dataPosition points
                // inside arrItems; otherwise it is left as it was.
                if (info.type != ItemList.EntryType.Item) {
                    return
                }
                if (info.dataPosition == -1) {
                    return
                }
                if (viewModel.arrItems.size <= info.dataPosition) {
                    return
                }
                val msg = viewModel.arrItems[info.dataPosition]
                val s = msg.getString("string")

                Utils.log(this, arrayOf("ValueTableFragment.Adapter -$s"))
                val sb = SpannableStringBuilder()
                val start = sb.length
                sb.append(s)
                val end = sb.length
                // The spans cover the whole string (start is 0 in a fresh builder), drawing it in
                // normal style and black.
                sb.setSpan(StyleSpan(Typeface.NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val color = Color.BLACK
                sb.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                itemViewHolder.textView.text = sb

                // Only the row whose string equals selectedString shows the check; all others hide
                // it, which resets it on reuse.
                itemViewHolder.check.visibility = if (viewModel.selectedString == s) View.VISIBLE else View.INVISIBLE
            } else if (holder is SectionViewHolder) {
                val sectionViewHolder = holder
                if (info.type != ItemList.EntryType.Section) {
                    return
                }
                val s = viewModel.rows.sectionText(info.sectionIndex)
                sectionViewHolder.textView.text = s
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType is the position returned by getItemViewType, so this is the entry at that
            // position.
            val info = viewModel.rows.entryAt(viewType)
            return if (info.type == ItemList.EntryType.Item) {
                val v1 = LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_text1_check, viewGroup, false)
                ItemViewHolder(v1)
            } else {
                val v1 = LayoutInflater.from(viewGroup.context).inflate(LayoutIds
                        .item_section, viewGroup, false)
                SectionViewHolder(v1)
            }
        }

        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * Each view is looked up once, on first use, and kept for later binds.
             */
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.textView) }
            val check: ImageView by lazy { v.findViewById<ImageView>(ViewIds.check) }
        }

        class SectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.textView) }
        }

    }

}
