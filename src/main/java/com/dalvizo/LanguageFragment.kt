/*
 * Shows a searchable list of languages under a "Recent" header and an "All" header, and hands the
 * tapped language code to whoever opened the page. onCreate copies the allowed codes and the
 * current selection from the arguments into a retained MyViewModel. onCreateView then builds the
 * full sorted list (arrBase) and up to 20 recent entries (arrLocalized0), and onActivityCreated
 * wires the adapter and search box before calling checkLoadState. Loading moves vm.state from
 * Load0 to Loading, and a LoadTask thread posts buildItems back to the UI thread and marks the
 * state Loaded; updateViews then shows the loading, empty or list panel. Each change of query
 * resets the state and rebuilds the rows, and the adapter reads arrItems and sections straight
 * from the view model.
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
import android.view.MotionEvent
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.talk.AppContext
import app.ui.HostActivity
import com.dalvizo.talkdict.R
import org.json.JSONObject
import java.lang.ref.WeakReference

class LanguageFragment : BaseFragment3(), MyRecyclerView.RecyclerEventListener, EmptyFragment.EmptyFragmentListener {
    /**
     * Load0 means the rows must be built, Loading means a LoadTask is pending, and Loaded means
     * buildItems has run for the current query.
     */
    enum class LoadState {
        Load0, Loading, Loaded
    }
    /**
     * Kept by ViewModelProviders across configuration changes; onCreate fills limitedCodes and
     * selectedCode, onCreateView fills arrBase and arrLocalized0, and reading a lateinit field
     * before then throws.
     */
    class MyViewModel : ViewModel() {
        lateinit var limitedCodes: ArrayList<String>
        lateinit var selectedCode: String
        var state: LoadState = LanguageFragment.LoadState.Load0
        /**
         * sections maps each adapter position to either a header or an index (datapos) into
         * arrItems, so the two lists are always cleared and filled together.
         */
        val arrItems = ArrayList<JSONObject>()
        val sections = ItemList()

        /**
         * Stored trimmed; an empty query means no filtering and shows the Recent section.
         */
        var query: String = ""

        lateinit var arrBase: ArrayList<JSONObject>
        lateinit var arrLocalized0: ArrayList<JSONObject>

    }
    companion object {

    }

    lateinit var vm: MyViewModel

    private lateinit var adapter: LanguageFragment.LanguageAdapter


    /**
     * Placed into the loading and empty containers by onCreateView and removed again in
     * onDestroyView.
     */
    private val loadingFragment = LoadingFragment()
    private val emptyFragment = EmptyFragment()


    override fun onScrolledTo(position: Int, offset: Int) {

    }

    override fun onItemPressed(position: Int, v: View) {

        // Positions outside the sections and positions of headers are ignored, so only real
        // language rows are delivered.
        val maxItemPosition = vm.sections.count()-1
        if (position < 0 || maxItemPosition < position) {
            return
        }

        val section = vm.sections.entry(position)
        if (section.type == ItemList.EntryType.Section) {
            return
        }
        val obj = vm.arrItems[section.datapos]

        val searchView = view!!.findViewById<SearchView>(R.id.search)
        searchView.clearFocus()

        val oi = AppContext.instance.languageManager

        // Every row built in onCreateView has a "code" key, so this lookup finds a value.
        val code = obj.getString("code")

        // The choice is recorded and saved before it is delivered.
        oi.addRecent(code)
        oi.save()

        // The selection goes to the listener that opened this page, with the identifier it gave;
        // the listener closes the page. With no listener, navigation goes back.
        val currentPage = getListener()
        if (currentPage is Listener) {
            // The identifier falls back to an empty string when the opener passed none.
            currentPage.onLanguageChosen(code, arguments?.getString("identifier") ?: "")
        } else {
            Navigation2.goBack(v)
        }
    }

    /**
     * Called on attach, on reload and again by LoadTask after loading; only Load0 starts a load,
     * so repeated calls just refresh the views.
     */
    private fun checkLoadState() {
        when(vm.state) {
            LoadState.Load0 -> {
                startLoading()

                updateViews()
            }
            LoadState.Loading, LoadState.Loaded -> {
                updateViews()
            }
        }
    }

    /**
     * Fills the rows: the recent languages while no query is typed, then all languages whose name
     * or code contains the query (ignoring case).
     */
    private fun buildItems() {
        // Example: with no query, two recents and three languages, sections become header Recent,
        // items 0 and 1, header All, items 2 to 4, for seven positions. The All header is always
        // added, so sections is never empty even when arrItems is.
        vm.arrItems.clear()
        vm.sections.clear()
        if (vm.query.isEmpty() && vm.arrLocalized0.isNotEmpty()) {
            vm.sections.addSection("Recent")
            for (item in vm.arrLocalized0) {
                vm.arrItems.add(item)
                vm.sections.addItem(vm.arrItems.size - 1)
            }
        }
        vm.sections.addSection("All")
        for (item in vm.arrBase) {
            // Both checks ignore case, so "EN" matches code "en" and any name containing "en".
            if (vm.query.isEmpty() || item.getString("name").contains(vm.query, true) || item.getString("code").contains(vm.query, true)) {
                vm.arrItems.add(item)
                vm.sections.addItem(vm.arrItems.size - 1)
            }
        }
    }

    private fun startLoading() {
        // The state is set before the thread starts, so a second checkLoadState does not start
        // another load.
        vm.state = LoadState.Loading
        Thread(LoadTask(this)).start()
    }

    /**
     * Picks one panel: when Loaded with no rows the empty panel, when not Loaded with no rows the
     * loading panel, otherwise the list; the adapter is refreshed in every branch.
     */
    private fun updateViews() {
        if (!isViewAvailable()) {
            return
        }

        if (vm.state == LoadState.Loaded) {
            view!!.findViewById<LinearLayout>(R.id.loading).visibility = INVISIBLE

            if (vm.arrItems.size <= 0) {
                view!!.findViewById<RecyclerView>(R.id.recycler).visibility = INVISIBLE
                view!!.findViewById<LinearLayout>(R.id.empty).visibility = VISIBLE

                // The message tells an empty list apart from a search with no matches.
                if (vm.query.length == 0) {
                    emptyFragment.emptyTextView()?.setText(R.string.empty_list_default)
                } else {
                    emptyFragment.emptyTextView()?.setText(R.string.empty_search_1)
                }

                view!!.findViewById<MyRecyclerView>(R.id.recycler).refreshAdapter()

                return
            }
        } else {
            // While not Loaded but rows already exist, the list stays visible and only the loading
            // panel is hidden.
            if (vm.arrItems.size <= 0) { // Not yet loaded
                view!!.findViewById<LinearLayout>(R.id.loading).visibility = VISIBLE
                view!!.findViewById<LinearLayout>(R.id.empty).visibility = INVISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycler).visibility = INVISIBLE

                view!!.findViewById<MyRecyclerView>(R.id.recycler).refreshAdapter()

                return
            } else {
                view!!.findViewById<LinearLayout>(R.id.loading).visibility = INVISIBLE
            }
        }

        view!!.findViewById<LinearLayout>(R.id.empty).visibility = INVISIBLE
        view!!.findViewById<RecyclerView>(R.id.recycler).visibility = VISIBLE

        view!!.findViewById<MyRecyclerView>(R.id.recycler).refreshAdapter()
    }

    private fun updateSearchQuery(q: String) {
        // Whitespace-only edits leave the trimmed query unchanged, so "en " after "en" does not
        // rebuild the rows.
        val trimmedQuery = q.trim()
        if (trimmedQuery != vm.query) {
            vm.query = trimmedQuery
            reload()
        }
    }

    override fun reload() {
        // The rows are emptied and the adapter refreshed before reloading, so the recycler does
        // not bind positions from the old lists.
        vm.state = LoadState.Load0
        vm.arrItems.clear()
        vm.sections.clear()

        if (isViewAvailable()) {
            view!!.findViewById<MyRecyclerView>(R.id.recycler).refreshAdapter()
        }

        checkLoadState()
    }

    override fun scrollToTop() : Boolean {
        val rv = view!!.findViewById<MyRecyclerView>(R.id.recycler) as RecyclerView
        val lm = rv.layoutManager as LinearLayoutManager
        // Returns true only when the list was scrolled away from the top and a smooth scroll to
        // position 0 was started.
        val offs = rv.computeVerticalScrollOffset()
        if (offs != 0) {
            val adapterPosition = 0
            lm.smoothScrollToPosition(rv, null, adapterPosition)
            return true
        }
        return false
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    override fun onItemSwiped(position: Int, v: View) {

    }

    override fun onItemReleased(position: Int, v: View) {

    }

    override fun resetSearchView(frg: EmptyFragment) {
        val searchView = view!!.findViewById<SearchView>(R.id.search)
        // Collapsing and then expanding again leaves the search box open.
        searchView.setIconified(true)
        searchView.setIconified(false)
    }

    override fun onFragmentRefresh(frg: EmptyFragment) {
        updateViews()
    }

    override fun isDeletable(position: Int): Boolean {
        return false
    }

    override fun setupToolbar() {
        if (!isViewAvailable()) {
            return
        }

        // The toolbar gets a fixed title and no menu items before the base setup runs.
        setTitle("Languages")
        setItems(null)

        super.setupToolbar()
    }

    override fun onEditingChanged() {

    }

    override fun onDragStarted() {
        // Dragging the list takes focus away from the search box.
        val searchView = view!!.findViewById<SearchView>(R.id.search)
        searchView.clearFocus()
    }

    override fun onDragEnded() {

    }

    /**
     * Holds no copy of the data: it reads the view model on every call, so refreshAdapter is
     * needed after each change to arrItems or sections.
     */
    class LanguageAdapter(private val vm: MyViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType_: Int): RecyclerView.ViewHolder {
            // The view type tells the entry kind: 0 for items, 1 for section headers.
            if (viewType_ == 0) {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_text1_check, viewGroup, false)
                return LanguageFragment.LanguageAdapter.ItemViewHolder(v)
            } else {
                val v = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_section, viewGroup, false)
                return LanguageFragment.LanguageAdapter.SectionViewHolder(v)
            }

        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val section = vm.sections.entry(position)
            when(viewHolder) {
                is ItemViewHolder -> {
                    // A holder is left unchanged when its entry kind does not match, datapos is -1
                    // or datapos lies past the end of arrItems.
                    if (section.type != ItemList.EntryType.Item) {
                        return
                    }
                    if (section.datapos == -1) {
                        return
                    }
                    if (vm.arrItems.size <= section.datapos) {
                        return
                    }
                    val obj = vm.arrItems[section.datapos]
                    val code = obj.getString("code")
                    val name = obj.getString("name")
                    // Example: name "German" with native name "Deutsch" gives two lines, the
                    // second italic and dark gray; when both are equal only one line is shown.
                    val langName = AppContext.instance.languageManager.getNativeName(code)
                    Utils.log(this, "LanguageFragment.Adapter -$name, $code")
                    val span1 = SpannableStringBuilder()
                    // nextIndex and nextNextIndex bracket each appended run for its spans;
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking that style.
                    var nextIndex = span1.length
                    span1.append(name)
                    var nextNextIndex = span1.length
                    span1.setSpan(StyleSpan(Typeface.NORMAL), nextIndex, nextNextIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    span1.setSpan(ForegroundColorSpan(Color.BLACK), nextIndex, nextNextIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    if (name != langName) {
                        span1.append("\n")
                        nextIndex = span1.length
                        span1.append(langName)
                        nextNextIndex = span1.length
                        span1.setSpan(StyleSpan(Typeface.ITALIC), nextIndex, nextNextIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        span1.setSpan(ForegroundColorSpan(Color.DKGRAY), nextIndex, nextNextIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    viewHolder.textView.setText(span1)
                    // The check mark appears only on rows whose code equals selectedCode.
                    viewHolder.check.visibility = if (vm.selectedCode != code) INVISIBLE else VISIBLE
                }
                is SectionViewHolder -> {
                    if (section.type != ItemList.EntryType.Section) {
                        return
                    }
                    val name = vm.sections.sectionName(section.section)
                    viewHolder.textView.setText(name)
                }
            }

        }

        /**
         * Returning the entry kind as the view type lets onCreateViewHolder pick the layout,
         * and holders are reused only for entries of the same kind.
         */
        override fun getItemViewType(position: Int): Int {
            return if (vm.sections.entry(position).type == ItemList.EntryType.Item) 0 else 1
        }

        override fun getItemCount(): Int {
            return vm.sections.count()
        }

        companion object {
        }

        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * Each view is looked up once per holder, on first use.
             */
            val textView: TextView by lazy { v.findViewById<TextView>(R.id.text1) }
            val check: ImageView by lazy { v.findViewById<ImageView>(R.id.check) }
        }

        class SectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val textView: TextView by lazy { v.findViewById<TextView>(R.id.text1) }
        }
    }

    /**
     * Gets the chosen language code and the identifier the opener passed. The openers name the
     * callback differently; each default hands on to the next name, so the one overridden is reached.
     */
    interface Listener {
        fun onLanguageChosen(code: String, identifier: String) { onSelectionChanged(code, identifier) }
        fun onSelectionChanged(code: String, identifier: String) { onTranslateLanguageChanged(code, identifier) }
        fun onTranslateLanguageChanged(code: String, identifier: String) { onLanguageSelected(code, identifier) }
        fun onLanguageSelected(code: String, identifier: String) {}
    }

    /**
     * Implementing this subtype also satisfies the Listener check in onItemPressed.
     */
    interface LanguageListener : Listener

    // Lifecycle
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Set up here because onCreate and onCreateView have already filled the view model fields
        // the adapter reads.
        adapter = LanguageFragment.LanguageAdapter(vm)
        view!!.findViewById<MyRecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(requireActivity())
        view!!.findViewById<MyRecyclerView>(R.id.recycler).adapter = adapter
        view!!.findViewById<MyRecyclerView>(R.id.recycler).setListener(this)

        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).setColorSchemeResources(
            android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light
        )

        // Pulling down calls Refresh, which reloads the rows.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnRefreshListener(Refresh(this) )
        // Touch always returns false, so touches go on to the refresh layout.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh).setOnTouchListener( Touch(this) )

        view!!.findViewById<SearchView>(R.id.search).queryHint = "Search"
        view!!.findViewById<SearchView>(R.id.search).setOnQueryTextListener( QueryChange(this)
        )

        // On first creation the state is Load0 and a load starts; when a retained view model is
        // already Loaded, only the views are updated.
        checkLoadState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)
        // A load left running by an earlier instance of this fragment is started again here.
        if (vm.state == LoadState.Loading) vm.state = LoadState.Load0

        // The arguments must be present: without them limitedCodes and selectedCode stay unset,
        // and onCreateView and the adapter read them.
        val args = arguments
        if (args != null) {

            val limitedCodes_ = args.getStringArrayList("limitedCodes")
            // A missing or empty list means no limit, and onCreateView then lists every key of
            // primaryMap.
            if (limitedCodes_ != null && limitedCodes_.size > 0) {
                vm.limitedCodes = limitedCodes_
            } else {
                vm.limitedCodes = ArrayList()
            }

            val selectedCode_ = args.getString("selectedCode")
            if (selectedCode_ != null && selectedCode_.isNotEmpty()) {
                vm.selectedCode = selectedCode_
            } else {
                vm.selectedCode = ""
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ret = inflater.inflate(R.layout.fragment_language, container, false)

        // Child fragments are placed only when hosted by HostActivity; onDestroyView removes them
        // under the same check.
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.loading, loadingFragment)
            transaction.replace(R.id.empty, emptyFragment)
            transaction.commit()
        }

        run {
            // A code with an empty localized name is shown by its code, so "xx" with no name gets
            // the name "xx".
            val arrBase = ArrayList<JSONObject>()
            if (vm.limitedCodes.size > 0) {
                for (code in vm.limitedCodes) {
                    val name = AppContext.instance.languageManager.getLocalizedName(code).let { if (it.isEmpty()) code else it }
                    val item = JSONObject(mapOf("code" to code, "name" to name))
                    arrBase.add(item)
                }
            } else {
                // The casts need string keys and map values in primaryMap; any other shape throws
                // ClassCastException.
                val iso2Map = AppContext.instance.languageManager.primaryMap as Map<*, *>
                for (code in iso2Map.keys) {
                    code as String
                    val obj = iso2Map[code] as Map<*, *>
                    // The "iso" entry of each language map is used as its name, falling back to
                    // the code when absent or empty.
                    val name = (obj["iso"] as String?).let { if (it.isNullOrEmpty()) code else it }
                    val item = JSONObject(mapOf("code" to code, "name" to name))
                    arrBase.add(item)
                }
            }

            vm.arrBase = arrBase
            // Sorting uses plain String order, which is case-sensitive.
            vm.arrBase.sortBy { it.getString("name") }
        }

        run {
            // recents is a JSON array of codes, read in its saved order.
            Utils.log(this, "LanguageFragment -recents: ${AppContext.instance.languageManager.recents}")
            if (vm.limitedCodes.size > 0) {
                val arrLocalized = ArrayList<JSONObject>()
                val len = AppContext.instance.languageManager.recents.length()
                for (i in 0 until len) {
                    val code = AppContext.instance.languageManager.recents.getString(i)
                    // With a limit, recents outside limitedCodes are skipped; recent rows use the
                    // native name while the All rows use the names chosen above.
                    if (vm.limitedCodes.contains(code)) {
                        val name = AppContext.instance.languageManager.getNativeName(code).let { if (it.isEmpty()) code else it }
                        val item = JSONObject(mapOf("code" to code, "name" to name))
                        arrLocalized.add(item)
                    }
                    // The count is checked after each code, so at most 20 recent rows are kept.
                    if (arrLocalized.size >= 20) {
                        break
                    }
                }

                vm.arrLocalized0 = arrLocalized
            } else {
                val arrLocalized = ArrayList<JSONObject>()
                val len = AppContext.instance.languageManager.recents.length()
                for (i in 0 until len) {
                    val code = AppContext.instance.languageManager.recents.getString(i)
                    val name = AppContext.instance.languageManager.getNativeName(code).let { if (it.isEmpty()) code else it }
                    val item = JSONObject(mapOf("code" to code, "name" to name))
                    arrLocalized.add(item)
                    // Without a limit every recent code is listed, up to the same count of 20.
                    if (arrLocalized.size >= 20) {
                        break
                    }
                }

                vm.arrLocalized0 = arrLocalized
            }
        }

        return ret
    }

    override fun onDestroyView() {
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(emptyFragment).remove(loadingFragment)
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved.
            transaction.commitAllowingStateLoss()
        }

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Leaving the page drops focus from the search box.
        val searchView = view!!.findViewById<SearchView>(R.id.search)
        searchView.clearFocus()
    }

    override fun onResume() {
        super.onResume()

        val searchView = view!!.findViewById<SearchView>(R.id.search)
        // Restores the saved query; the resulting text change reaches updateSearchQuery, which
        // does nothing because the text equals vm.query.
        searchView.setQuery(vm.query, false)

        updateViews()

        setupToolbar()
    }

// Async
    class LoadTask(owner: LanguageFragment) : Runnable {
        /**
         * A weak reference lets a pending task not keep a destroyed fragment; when the fragment or
         * its activity is gone, the task does nothing.
         */
        private val owner: WeakReference<LanguageFragment> = WeakReference<LanguageFragment>(owner)

        override fun run() {
            owner.get()?.run {
                // buildItems runs on the UI thread because the adapter reads arrItems and sections
                // there.
                activity?.runOnUiThread { // loop back to UI thread
                    buildItems()
                    vm.state = LoadState.Loaded
                    // With the state now Loaded, this call only updates the views.
                    checkLoadState()
                }
            }

        }
    }

    internal class Refresh(private val owner: LanguageFragment) :
        SwipeRefreshLayout.OnRefreshListener
    {
        override fun onRefresh() {
            // reload only starts a new load, so the spinner is turned off at once rather than when
            // loading ends.
            owner.reload()
            owner.view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = false
        }
    }

    internal class Touch(private val owner: LanguageFragment) : View.OnTouchListener
    {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return false
        }
    }

    private class QueryChange(private val owner: LanguageFragment)
        : SearchView.OnQueryTextListener
    {
        override fun onQueryTextSubmit(query: String?): Boolean {
            // Returning false leaves submit handling to the SearchView itself.
            return false
        }

        override fun onQueryTextChange(newText: String?): Boolean {
            // Every text change, including clearing the box, goes through updateSearchQuery; a
            // null text counts as empty.
            owner.updateSearchQuery(newText ?:"")

            return false
        }

    }

}
