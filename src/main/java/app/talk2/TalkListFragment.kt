/*
 * Shows a searchable list of talk items for the keywords passed in the arguments, and filters them
 * by the search text and by two toggles, favorites and dictation. The list state lives in
 * TalkViewModel. refresh() clears it, and refreshState() moves it through three load states: Load0
 * starts a background thread running loadTalkItems, which filters the candidates and posts them to
 * the UI thread. There applyLoadedItems fills items and section rows and marks the state Loaded,
 * unless a newer load has bumped the generation counter in the meantime. TalkAdapter binds cells
 * from the rows and items in the view model, and updateViewVisibility and updateActions redraw the
 * containers and toolbar from the same state.
 */
package app.talk2

import android.content.res.Configuration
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
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dictation.DictationModal
import app.dictation.DictationSession
import app.dictation.KeywordTalkItems
import app.dictation.TextUtilsKt.splitNonBlank
import app.talk.AppContext
import app.talk.LayoutIds
import app.talk.MovieItem
import app.talk.StringRes
import app.talk.ViewIds
import app.talk.WordLookupHandler
import app.ui.DeckItem
import app.ui.EditableRecyclerView
import app.ui.EmptyStateFragment
import app.ui.HostActivity
import app.ui.KeywordFormatter
import app.ui.ModalType
import app.ui.ProgressFragment
import app.ui.SearchViewUtils
import app.ui.Screen
import app.ui.SectionIndex
import app.ui.SectionViewHolder
import app.ui.ThumbnailAdapter
import app.ui.ViewUtils
import app.ui.isNewerThan
import com.dalvizo.base.MyLinearLayoutManager
import com.dalvizo.base.MyRecyclerView
import org.json.JSONObject

/**
 * Subclasses add only getEmptyText. Many of the listener callbacks below are empty or return
 * constants, so rows cannot be deleted, swiped, moved or long-clicked.
 */
abstract class TalkListFragment : Screen(), EditableRecyclerView.EditListener, EmptyStateFragment.Listener,
    DictionaryPanel.PanelListener, TalkCardView.TalkCardListener {
    lateinit var viewModel: TalkViewModel

    private val loadingFragment = ProgressFragment()
    private val emptyFragment = EmptyStateFragment()

    /**
     * Built on demand by getHelper and set back to null in onDestroyView, so each new view gets
     * its own KeywordPanelHost.
     */
    private var helper: KeywordPanelHost? = null
    /**
     * Creates and attaches the host on the first call only if the activity is a HostActivity.
     * Otherwise helper stays null and the !! throws, so callers need the fragment attached to a
     * HostActivity.
     */
    private fun getHelper(): KeywordPanelHost {
        if (helper == null) {
            val activity = activity
            if (activity is HostActivity) {
                val h = KeywordPanelHost(activity).also { it.attach(this) }
                h.setListener(this as TalkCardView.TalkCardListener)
                h.setDictionaryListener(this)
                helper = h
            }
        }
        return helper!!
    }

    /**
     * Hands cards the same KeywordPanelHost that item taps use, so both work through one host.
     */
    override fun getLookupHandler(card: TalkCardView): WordLookupHandler? {
        return getHelper()
    }

    override fun onFragmentAttached(fragment: EmptyStateFragment) {
        // Made again (a rotation), the page's status child attaches before the page has its view.
        val searchView = view?.findViewById<SearchView>(ViewIds.search) ?: return
        SearchViewUtils.hideKeyboard(searchView)
    }


    override fun canDeleteAt(i: Int): Boolean {
        return false
    }

    /**
     * Drops search focus so the keyboard does not stay up during a delete gesture.
     */
    override fun onDeleteStarted() {
        requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
    }

    /**
     * Load0 means no data and no load running, Loading means a loader thread is in flight, and
     * Loaded means applyLoadedItems has filled items and rows.
     */
    enum class LoadState { Load0, Loading, Loaded }

    /**
     * Held by the ViewModel provider, so the loaded list, filters and keyword survive the fragment
     * being made again.
     */
    class TalkViewModel : ViewModel() {
        /**
         * Set in onCreate from the arguments. The loader, the adapter and the title all read it.
         */
        lateinit var keywords: ArrayList<String>
        var searchable = false
        var loadState: LoadState = LoadState.Load0
        /**
         * Whether it is empty decides whether updateActions shows any toolbar actions.
         */
        var pinnedItems = ArrayList<ArrayMap<String, Any?>>()
        val items = ArrayList<ArrayMap<String, Any?>>()
        /**
         * Maps adapter positions to entries that are either section headers or items pointing into
         * items.
         */
        val rows = SectionIndex()

        var keyword = ""
        var favoritesOnly: Boolean = false
        var dictationOnly: Boolean = false
        /**
         * Time of the last pull-to-refresh made while a filter was on. The next pull compares
         * against it.
         */
        var lastRefresh: java.util.Date? = null
        /**
         * Incremented by each startLoading. A loader's result is applied only if the counter still
         * equals the value the loader captured.
         */
        var loadGeneration = 0
    }



    /**
     * Empties all data and sets Load0, so the refreshState call at the end starts a new load. The
     * list view is reset only while the navigator reports this screen as active.
     */
    override fun refresh() {
        viewModel.loadState = LoadState.Load0
        viewModel.items.clear()
        viewModel.pinnedItems.clear()
        viewModel.rows.clear()
        if (AppContext.instance.navigator.isActive(this)) {
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).reset()
        }
        refreshState()
    }

    /**
     * The panel or super gets the back press first. Otherwise a scrolled list, for example at
     * offset 350, is scrolled to the top and the press is consumed. Only a list already at offset
     * 0 returns false.
     */
    override fun handleBackPress(): Boolean {
        if (onBackPressed()) return true
        val f = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        if (f.computeVerticalScrollOffset() != 0) {
            f.scrollToTop(true)
            return true
        }
        return false
    }

    abstract fun getEmptyText(): String

    /**
     * Adapter positions index rows, not items. Item entries carry a position into items, and
     * section entries carry a sectionPosition.
     */
    class TalkAdapter(private val viewModel: TalkViewModel, fragment: DeckItem) : ThumbnailAdapter(fragment) {
        /**
         * Item rows map to ordinal 1. Every other row maps to invalid, ordinal 0, which
         * onCreateViewHolder inflates as a section cell.
         */
        override fun getItemViewType(i: Int): Int {
            val entry = viewModel.rows.getEntry(i)
            return when (entry.type) {
                SectionIndex.RowType.Item -> ViewType.item
                else -> ViewType.invalid
            }.ordinal
        }

        class TalkViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * The lookups are lazy, so findViewById runs once per holder, at its first bind.
             */
            val textView: TextView by lazy { itemView.findViewById<TextView>(ViewIds.text) }
            val imageView: ImageView by lazy { itemView.findViewById<ImageView>(ViewIds.image) }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            if (i == ViewType.item.ordinal) {
                val viewItem = LayoutInflater.from(viewGroup.context)
                    .inflate(LayoutIds.cellTalk, viewGroup, false)
                viewItem.background = AppContext.instance.icons.cardBackground()
                holder = TalkViewHolder(viewItem)
            } else {
                val viewItem = LayoutInflater.from(viewGroup.context)
                    .inflate(LayoutIds.cellSection, viewGroup, false)
                holder = SectionViewHolder(viewItem)
            }
            return holder
        }

        /**
         * When the holder kind and the entry type disagree, the cell is left unbound.
         */
        override fun onBindViewHolder(vh: RecyclerView.ViewHolder, i: Int) {
            val entry = viewModel.rows.getEntry(i)
            if (vh is TalkViewHolder) {
                if (entry.type != SectionIndex.RowType.Item) {
                    return
                }
                // Guards against entries with no item (-1) and against entries that point past
                // items, such as stale rows read after refresh cleared the list.
                if (entry.position == -1 || viewModel.items.size <= entry.position) {
                    return
                } else {
                    val item = viewModel.items[entry.position]
                    TextSpanUtils.bindSearchResult(item, this, vh.textView, vh.imageView,
                        viewModel.keywords)
                }
            } else if (vh is SectionViewHolder) {
                if (entry.type != SectionIndex.RowType.Section) {
                    return
                }
                val s = viewModel.rows.getSectionName(entry.sectionPosition)
                vh.textView.text = s
            }
        }

        /**
         * The count comes from rows, so it includes section headers as well as items.
         */
        override fun getItemCount(): Int {
            return viewModel.rows.count
        }

        internal enum class ViewType { invalid, item }

        companion object

    }

    /**
     * Consumed when super handles it or when the keyword panel is open. Only then does
     * handleBackPress stop before its scroll check.
     */
    override fun onBackPressed(): Boolean {
        if (super.onBackPressed()) return true
        helper?.let {
            if (it.isPanelOpen()) { return true }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A provider keyed to this fragment returns the same TalkViewModel across re-creation, so
        // loaded data is kept.
        viewModel = ViewModelProviders.of(this).get(TalkViewModel::class.java)
        // A load still running belongs to the previous instance and its result is not applied here.
        if (viewModel.loadState == LoadState.Loading) {
            viewModel.loadState = LoadState.Load0
        }

        // Keywords are copied into a new list, and a missing list becomes empty. With no arguments
        // bundle, neither keywords nor searchable is set here.
        arguments?.let { bundle ->
            viewModel.keywords = ArrayList<String>().also{
                    bundle.getStringArrayList("keywords")?.let { x -> it.addAll(x) } }
            viewModel.searchable = bundle.getBoolean("searchable")
        }

    }

    /**
     * The progress and empty child fragments are put into their containers only when hosted by a
     * HostActivity, matching the removal in onDestroyView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.fragmentTalkList, container, false)
        if (activity is HostActivity) {
            val fragmentManager = childFragmentManager
            fragmentManager.beginTransaction()
                .replace(ViewIds.progressContainer, loadingFragment)
                .replace(ViewIds.emptyContainer, emptyFragment)
                .commit()
        }
        return view
    }

    /**
     * commitAllowingStateLoss lets the removal commit even after state has been saved, without
     * throwing. The helper is detached and cleared so it does not outlive the view.
     */
    override fun onDestroyView() {
        if (activity is HostActivity) {
            val fragmentManager = childFragmentManager
            val transaction1 = fragmentManager.beginTransaction()
            transaction1.remove(emptyFragment)
            transaction1.remove(loadingFragment)
            transaction1.commitAllowingStateLoss()
        }
        helper?.let {
            it.detach()
        }
        helper = null
        super.onDestroyView()
    }

    private lateinit var adapter: TalkAdapter

    /**
     * Wires the list, pull-to-refresh and search once the view exists, then calls refreshState to
     * load or redraw.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = TalkAdapter(viewModel, this)

        val recyclerView = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        recyclerView.attachAdapter(adapter, this)
        recyclerView.layoutManager = MyLinearLayoutManager(requireActivity())

        val swipeContainer = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeContainer)
        swipeContainer.setColorSchemeResources(
            android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light)
        // The spinner is stopped at once, and pulls are ignored while a load runs. If search text
        // exists, setQuery("", true) is submitted, which reaches onSearchQueryChanged and reloads.
        // Otherwise a pull made while the previous timestamp still passes isNewerThan(2) turns the
        // active filter off, and each pull then reloads.
        swipeContainer.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeContainer).isRefreshing = false
                if (viewModel.loadState == LoadState.Loading)
                    return
                if (viewModel.keyword.isNotEmpty()) {
                    val searchView = requireView().findViewById<SearchView>(ViewIds.search)
                    searchView.clearFocus()
                    searchView.setQuery("", true)
                } else {
                    if (viewModel.favoritesOnly) {
                        if (viewModel.lastRefresh?.isNewerThan(2) ?: false) {
                            viewModel.favoritesOnly = false
                            updateActions()
                        }
                        viewModel.lastRefresh = java.util.Date()
                    } else if (viewModel.dictationOnly) {
                        if (viewModel.lastRefresh?.isNewerThan(2) ?: false) {
                            viewModel.dictationOnly = false
                            updateActions()
                        }
                        viewModel.lastRefresh = java.util.Date()
                    }

                    refresh()
                }
            }
        })
        // Touches go to the list first when it is not hidden, and fall back to the refresh layout
        // when the list does not consume them.
        swipeContainer.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val rv = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
                if (!ViewUtils.isHidden(rv) && rv.onTouchEvent(event))
                    return true
                return v.onTouchEvent(event)
            }
        })

        val searchView = requireView().findViewById<SearchView>(ViewIds.search)
        searchView.queryHint = ""
        // Submit and typing both end in onSearchQueryChanged, which reloads only when the trimmed
        // text differs. A submit after typing the same text therefore causes no second load.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let {
                    onSearchQueryChanged(it)
                    searchView.clearFocus()
                    return true
                }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                newText?.let {
                    onSearchQueryChanged(it)
                    return true
                }
                return false
            }
        })

        // Runs last, so a load starts only after the adapter and listeners exist. A re-created
        // screen with Loaded data only redraws.
        refreshState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        helper?.onConfigurationChanged(newConfig)
    }

    /**
     * Puts the saved keyword back without submitting. Any text-change callback this raises finds
     * the same trimmed keyword, so nothing reloads.
     */
    override fun onResume() {
        super.onResume()

        val searchView = requireView().findViewById<SearchView>(ViewIds.search)
        searchView.setQuery(viewModel.keyword, false)
        updateViewVisibility()
        updateActions()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<SearchView>(ViewIds.search).clearFocus()
    }

    /**
     * Load0 starts a load, Loading only redraws visibility, and Loaded also rebuilds the toolbar.
     */
    private fun refreshState() {
        when (viewModel.loadState) {
            LoadState.Load0 -> {
                startLoading()
                updateViewVisibility()
            }
            LoadState.Loading -> {
                updateViewVisibility()
            }
            LoadState.Loaded -> {
                updateViewVisibility()
                updateActions()
            }
        }
    }

    /**
     * The state and generation change on the UI thread before the thread starts. A second call
     * thus makes any earlier in-flight result stale.
     */
    private fun startLoading() {
        viewModel.loadState = LoadState.Loading
        viewModel.loadGeneration++
        val a = this
        Thread { loadTalkItems(a) }.start()
    }

    /**
     * Given the item list and an index, returns that entry's MovieItem display text. It is passed
     * to rows.buildWithOffset.
     */
    private val ItemTextSelector =
        fun(items: ArrayList<ArrayMap<String, Any?>>, order: Int): String {
            val item = items[order]["item"] as MovieItem
            return item.displayText()
        }

    /**
     * Does nothing unless the screen is active. The title joins the keyword-title string with the
     * formatted keywords.
     */
    override fun updateActions() {
        super.updateActions()
        val ctx = AppContext.instance
        if (!ctx.navigator.isActive(this))
            return

        setTitleText("${resources.getString(StringRes.keywordTitle)}: ${KeywordFormatter.format(viewModel.keywords)}")
        setSubtitleText(null)

        // Actions appear only when pinnedItems is non-empty. The done action is enabled only when
        // items is non-empty, and each toggle shows the accent colour while on and the primary
        // colour while off.
        if (viewModel.pinnedItems.isNotEmpty()) {
            val leftActions = ArrayList<Map<String, Any>>()
            leftActions.add(mapOf(
                "image" to ctx.icons.talkIcon(),
                "action" to fun(_: Map<String, Any>, _: View) { onDoneClick() },
                "enabled" to !viewModel.items.isEmpty()
            ))
            setLeftActions(leftActions)

            val rightActions = ArrayList<Map<String, Any>>()
            val dictationOnly = viewModel.dictationOnly
            rightActions.add(mapOf(
                "image" to ctx.icons.keywordIcon(),
                "color" to if (dictationOnly) ctx.colors.accent() else ctx.colors.primary(),
                "action" to fun(_: Map<String, Any>, _: View) { onDictationClick() }
            ))
            val favoritesOnly = viewModel.favoritesOnly
            rightActions.add(mapOf(
                "image" to ctx.icons.deleteIcon(),
                "color" to if (favoritesOnly) ctx.colors.accent() else ctx.colors.primary(),
                "action" to fun(_: Map<String, Any>, _: View) { onFavoritesClick() }
            ))
            setRightActions(rightActions)
        } else {
            setLeftActions(null)
            setRightActions(null)
        }

        applyActions()
    }

    /**
     * Flips the favorites filter and reloads. It can be on together with dictationOnly, and the
     * loader then applies both.
     */
    private fun onFavoritesClick() {
        val searchView = requireView().findViewById<SearchView>(ViewIds.search)
        SearchViewUtils.hideKeyboard(searchView)
        viewModel.favoritesOnly = !viewModel.favoritesOnly
        refresh()
        updateActions()
    }

    /**
     * Flips the dictation filter and reloads, with the keyboard hidden first.
     */
    private fun onDictationClick() {
        val searchView = requireView().findViewById<SearchView>(ViewIds.search)
        SearchViewUtils.hideKeyboard(searchView)
        viewModel.dictationOnly = !viewModel.dictationOnly
        refresh()
        updateActions()
    }

    /**
     * Stores a new DictationSession built from the items now shown, and from the keywords, in
     * AppContext. It then opens the dictation modal as type Done, and the modal is dismissed when
     * the session reports done.
     */
    private fun onDoneClick() {
        val searchView = requireView().findViewById<SearchView>(ViewIds.search)
        SearchViewUtils.hideKeyboard(searchView)
        val activity = activity
        if (activity is HostActivity) {
            AppContext.instance.dictationSession = DictationSession(viewModel.items).also {
                it.setKeywords(viewModel.keywords)
            }
            val args = Bundle().also { it.putString("modalType", ModalType.Done.toString()) }
            val dblock = object : DictationModal.SessionListener {
                override fun onDone() {
                    activity.dismissModal()
                }
            }
            activity.showModal(ViewIds.dictationModal, dblock, args)
        }
    }

    /**
     * Skipped when the screen is not active. The search bar tint follows the theme: white on dark,
     * black otherwise.
     */
    private fun updateViewVisibility() {
        val ctx = AppContext.instance
        if (!ctx.navigator.isActive(this))
            return

        val searchBar = requireView().findViewById<SearchView>(ViewIds.search)
        val tint = if (ctx.theme.isDark()) Color.WHITE else Color.BLACK
        SearchViewUtils.setTint(searchBar, tint)

        // When Loaded with no items, the empty container is shown. With search text the message is
        // noResults. Without it, the message is noFavorites, getEmptyText(), or the fixed text,
        // checked in that order.
        when(viewModel.loadState) {
            LoadState.Loaded -> {
                requireView().findViewById<LinearLayout>(ViewIds.progressContainer).visibility = View.INVISIBLE
                if (viewModel.items.size <= 0) {
                    requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.VISIBLE
                    if (viewModel.keyword.isEmpty()) {
                        if (viewModel.favoritesOnly) {
                            emptyFragment.emptyText?.setText(StringRes.noFavorites)
                        } else if (viewModel.dictationOnly) {
                            emptyFragment.emptyText?.setText(getEmptyText())
                        } else {
                            emptyFragment.emptyText?.text = "No Dictation"
                        }
                    } else {
                        emptyFragment.emptyText?.setText(StringRes.noResults)
                    }
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.INVISIBLE
                    requireView().findViewById<MyRecyclerView>(ViewIds.recycler).apply {
                        visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                if (viewModel.items.size <= 0) {
                    requireView().findViewById<LinearLayout>(ViewIds.progressContainer).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.INVISIBLE
                    requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.progressContainer).visibility = View.INVISIBLE
                    requireView().findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.INVISIBLE
                    requireView().findViewById<MyRecyclerView>(ViewIds.recycler).apply {
                        visibility = View.VISIBLE
                    }
                }
            }
        }

        // Non-searchable screens remove the search bar from layout entirely, not just hide it.
        searchBar.visibility = if (!viewModel.searchable) View.GONE else View.VISIBLE

        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).apply {
            updateLayout()
        }
    }

    /**
     * Every card counts as visible and allows copy and mark.
     */
    override fun onItemVisible(card: TalkCardView): Boolean {
        return true
    }

    override fun onLayoutChanged() {
    }

    override fun isCopyEnabled(card: TalkCardView): Boolean {
        return true
    }

    override fun isMarkEnabled(card: TalkCardView): Boolean {
        return true
    }

    override fun onItemLongClick(i: Int, view: View) {
    }

    /**
     * Trims before comparing, so "cat " after "cat" does not reload. "cat" after "" stores the
     * keyword and starts a fresh load.
     */
    private fun onSearchQueryChanged(s: String) {
        val s1 = s.trim()
        if (s1 != viewModel.keyword) {
            viewModel.keyword = s1

            refresh()
        }
    }

    /**
     * Drops search focus. Taps outside rows or on section headers do nothing. An item tap passes
     * the item, its index in items, the full list, the keywords and the helper to TextSpanUtils.
     */
    override fun onItemClick(i: Int, view: View) {
        val searchView = requireView().findViewById<SearchView>(ViewIds.search)
        searchView.clearFocus()
        if (i < 0 || i > viewModel.rows.count - 1) {
            return
        }
        val entry = viewModel.rows.getEntry(i)
        when (entry.type) {
            SectionIndex.RowType.Section -> {
                return
            }
            else -> {
                viewModel.items[entry.position].let {
                    TextSpanUtils.dispatchItemTap(
                        it, view, viewModel.items, entry.position,
                        viewModel.keywords, getHelper())
                }
            }
        }
    }

    override fun onItemDeleteClick(i: Int, view: View) {
    }

    override fun onItemTouch(recyclerView: RecyclerView, motionEvent: MotionEvent, i: Int): Boolean {
        return false
    }

    override fun isSwipeable(i: Int): Boolean {
        return false
    }

    override fun onItemMoved(i: Int, i1: Int) {
    }

    override fun onEditingChanged() {
    }

    override fun onSelectionCleared() {
    }

    /** The deck's load request: the keyword's lines are loaded anew. */
    override fun loadContent() {
        refresh()
    }

    /**
     * The empty child fragment reports here when it updates, so visibility and the empty message
     * are applied again.
     */
    override fun onFragmentUpdated(fragment: EmptyStateFragment) {
        updateViewVisibility()
    }

    override fun onSelectionChanged(panel: DictionaryPanel) {
    }

    /**
     * A changed card can change what is shown, so visibility is recomputed.
     */
    override fun onItemChanged(card: TalkCardView) {
        updateViewVisibility()
    }

    companion object {
        /**
         * Runs on the UI thread. Each loaded card is tagged "type" = "item" and appended to items,
         * which refresh emptied. Rows are then rebuilt from offset 0 with the selector and 2, and
         * the Loaded state redraws the screen.
         */
        private fun applyLoadedItems(
            fragment: TalkListFragment, pinned: ArrayList<ArrayMap<String, Any?>>,
            cardItems: ArrayList<ArrayMap<String, Any?>>) {
            fragment.viewModel.pinnedItems = pinned
            cardItems.forEachIndexed{ index, item ->
                item["type"] = "item"
                fragment.viewModel.items.add(item)
            }
            fragment.viewModel.rows.buildWithOffset(fragment.viewModel.items, 0, fragment.ItemTextSelector, 2)

            fragment.viewModel.loadState = LoadState.Loaded
            fragment.refreshState()
        }

        /**
         * Runs on the loader thread. Candidates come from KeywordTalkItems for the argument
         * keywords, and a null result becomes an empty list.
         */
        private fun loadTalkItems(fragment: TalkListFragment) {
            val cardItems1 = ArrayList<ArrayMap<String, Any?>>()
            // Captured first, so it can be checked against the counter when the result is posted
            // back.
            val generation = fragment.viewModel.loadGeneration

            val keywordTalkItems = KeywordTalkItems(fragment.viewModel.keywords).build()
            val found = keywordTalkItems?.first as ArrayList<ArrayMap<String, Any?>>? ?: ArrayList()

            // Every search word must occur in the card's content1, ignoring case, in any order.
            // For example, "red car" keeps "Car is RED" because both words are found, but drops
            // "red bus".
            val keywords = splitNonBlank(fragment.viewModel.keyword, null) as ArrayList<String>
            if (keywords.isNotEmpty()) {
                found.forEach { card ->
                    val item = card["item"] as MovieItem
                    val test = card["test"] as JSONObject
                    val index = card["index"] as Int
                    val content1 = test.getString("content1")
                    val keywordRange = keywords.fold(true) { r, s ->
                        r && content1.indexOf(
                            s, 0, ignoreCase = true) != -1
                    }
                    var cardItem = keywordRange
                    // With favorites on, the variant at the card's index must be available. With
                    // dictation on, the item must be local.
                    if (cardItem && fragment.viewModel.favoritesOnly && !item.variants()[index].isAvailable()) { cardItem = false }
                    if (cardItem && fragment.viewModel.dictationOnly && !(item.isLocal())) {     cardItem = false }

                    if (cardItem) { cardItems1.add(card) }
                }
            } else if (!fragment.viewModel.favoritesOnly && !fragment.viewModel.dictationOnly) {
                cardItems1.addAll(found)
            } else {
                found.forEach { card ->
                    val item = card["item"] as MovieItem
                    val index = card["index"] as Int
                    var cardItem = true
                    if (cardItem && fragment.viewModel.favoritesOnly && !item.variants()[index].isAvailable()) { cardItem = false }
                    if (cardItem && fragment.viewModel.dictationOnly && !(item.isLocal())) {     cardItem = false }
                    if (cardItem) { cardItems1.add(card) }
                }
            }

            // Results are posted only through a HostActivity's UI handler. With no such activity
            // nothing is posted.
            val activity = fragment.activity
            if (activity is HostActivity) {
                activity.uiHandler().post {
                    // If another load started meanwhile, for example generation 4 after 3, the
                    // counter has moved and load 3's result is dropped. Only load 4's result is
                    // applied.
                    if (generation == fragment.viewModel.loadGeneration) {
                        applyLoadedItems(fragment, found, cardItems1)
                    }
                }
            }
        }
    }
}
