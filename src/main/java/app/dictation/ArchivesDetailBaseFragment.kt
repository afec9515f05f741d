/*
 * Shows a sectioned, searchable list of archive entries for one day or a date range taken from the
 * fragment arguments: movies, dictations, dictation words to review and vocabulary words. Loading
 * is a small state machine kept in the retained view model. dispatchLoad either rebuilds every
 * entry from the activity logs on a worker thread, optionally syncing stored items while reporting
 * progress, or only re-filters the already built pendingItems by the search query. Either path
 * posts its result to the host handler, which copies it into arrItems, rebuilds rowList and marks
 * the state Loaded. The adapter reads rowList and arrItems directly, so both lists change only on
 * the main thread, followed by a reload. Scroll position and query are written to a preference
 * file on pause and read back on the next load if they are recent enough.
 */
package app.dictation

import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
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
import androidx.appcompat.widget.SearchView
import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.talk2.DictionaryPanel
import app.talk2.WordUtils
import app.ui.DeckItem
import app.ui.EditableRecyclerView
import app.ui.EmptyStateFragment
import app.ui.HostActivity
import app.ui.KeyboardUtils
import app.ui.PrefsStore
import app.ui.ProgressFragment
import app.ui.Screen
import app.ui.SectionIndex
import app.ui.SectionViewHolder
import app.ui.ThumbnailAdapter
import app.ui.TypefaceSpan
import app.ui.ViewUtils
import app.ui.dpToPx
import app.ui.debugAssert
import app.ui.ellipsize
import app.ui.fileExists
import app.ui.deleteFile
import app.ui.splitWords
import app.ui.dateFromJson
import app.ui.dateToJson
import app.ui.formatLongDate
import app.ui.formatShortDate
import app.ui.isNewerThan
import app.ui.parseIsoDate
import app.talk.AppContext as AppCore
import app.talk.AppFiles
import app.talk.BookmarkStore
import app.talk.LayoutIds
import app.talk.StringRes
import app.talk.TalkItem
import app.talk.ViewIds
import app.talk.WordLookupHandler
import com.dalvizo.base.MyLinearLayoutManager
import com.dalvizo.base.MyRecyclerView
import java.util.Date

/**
 * Base screen for the archive detail list; a subclass only chooses the section name of movie
 * entries through sectionNameFor. The fragment is its own listener for the recycler's edit
 * callbacks, the empty-state and progress child fragments and the dictionary panel, and most of
 * those callbacks are no-ops here.
 */
abstract class ArchivesDetailBaseFragment : Screen(),
    EditableRecyclerView.EditListener,
    EmptyStateFragment.Listener,
    ProgressFragment.ProgressListener,
    DictionaryPanel.PanelListener {

    /**
     * Load0 asks dispatchLoad for a full rebuild from the logs, and Load1 asks only for a
     * re-filter of pendingItems. Loading means a worker pass is running, and Loaded means the
     * lists are ready; in both of these dispatchLoad starts nothing and only updates visibility.
     */
    enum class LoadState { Load0, Load1, Loading, Loaded }
    /**
     * None skips the sync step of a full load. Data syncs the names of movie and dictation
     * entries, and DataAndImage first deletes their local data and image files. Swipe-to-refresh
     * sets the mode and onPause resets it to None.
     */
    enum class DownloadMode { None, Data, DataAndImage }

    /**
     * Kept by ViewModelProviders across configuration changes, so loaded lists, query and load
     * state survive a rotation. fromDate must be set before a full load, because buildSearchItems
     * dereferences it with !!.
     */
    class MyViewModel : ViewModel() {
        var fromDate: Date? = null
        var toDate: Date? = null

        /**
         * A pending scroll position that updateVisibility applies once, after the next layout, and
         * then clears.
         */
        var recyclerState: MyRecyclerView.ScrollState? = null
        /**
         * Time of the last swipe refresh; a second swipe while this still passes isNewerThan(15)
         * upgrades the sync to DataAndImage.
         */
        var lastUpdated: Date? = null
        /**
         * Last value reported by the sync callback; getProgress hands it to the progress fragment.
         */
        var progress = 0.0f
        var loadState: LoadState = LoadState.Load0
        var downloadMode: DownloadMode = DownloadMode.None
        /**
         * Always stored trimmed by applySearchQuery, so the comparison there ignores leading and
         * trailing spaces.
         */
        var searchQuery: String = ""

        /**
         * Unfiltered result of the last full load; a Load1 pass filters a copy of this list
         * without touching the logs.
         */
        val pendingItems = ArrayList<ArrayMap<String, Any?>>()
        /**
         * Filtered entries currently shown; SectionIndex rows point into this list through
         * datapos.
         */
        val arrItems = ArrayList<ArrayMap<String, Any?>>()
        /**
         * Section and item rows built from arrItems by refreshSections; the adapter's count and
         * positions come from here.
         */
        val rowList = SectionIndex()
    }

    // 사전 참조.
    private var lookupHandler: WordLookupHandler? = null
    // 목록 상태 저장용 프리퍼런스.
    private var stateStore: PrefsStore? = null

    /**
     * Assigned in onCreate, so nothing may touch vm before that callback.
     */
    lateinit var vm: MyViewModel
    private lateinit var adapter: ArchiveAdapter
    // Incremented on the main thread each time a load pass starts.
    private var filterGeneration = 0

    /**
     * Progress view placed in progressContainer; it reads getMessage, getProgress,
     * isProgressVisible and getColor back from this fragment.
     */
    private val listFragment = ProgressFragment().apply {
        setProgressListener(this@ArchivesDetailBaseFragment)
    }
    /**
     * Placed in emptyContainer; updateVisibility sets its message for the empty list and the empty
     * search result.
     */
    private val emptyFragment = EmptyStateFragment()

    // 하위클래스에서 구현하는 섹션 결정함수.
    abstract fun sectionNameFor(name: String): String

    /**
     * Keeps an entry only if every keyword from splitWords occurs in its "search" string, ignoring
     * case. Example: for the query "big cat", an entry whose search text is "MOVIE Big Cats"
     * passes, while "MOVIE Big Dog" fails. It runs on a worker thread and reads vm.searchQuery at
     * that moment.
     */
    private fun filterBySearch(base: ArrayList<ArrayMap<String, Any?>>)
            : ArrayList<ArrayMap<String, Any?>> {
        val results = ArrayList<ArrayMap<String, Any?>>()

        val keywords = splitWords(vm.searchQuery)
        if (keywords.size > 0) {
            base.forEach { item ->
                val search = item["search"] as String
                val containsAll = keywords.all { keyword ->
                    search.indexOf(keyword, ignoreCase = true) != -1
                }
                if (containsAll) results.add(item)
            }
        } else {
            // With no keywords every entry is kept, in the same order.
            results.addAll(base)
        }

        return results
    }

    // 이미 저장돼 있는 아이템배열 pendingItems를 가지고 검색필터 처리.
    private fun startLoading() {
        // Marked Loading before the thread starts, so a dispatchLoad call in the meantime does not
        // start a second pass.
        vm.loadState = LoadState.Loading

        val me = this
        // The worker reads this copy, because refresh and publishResults clear and refill
        // pendingItems on the main thread.
        val snapshot = ArrayList(vm.pendingItems)
        val generation = ++filterGeneration
        // The filter runs off the main thread on a copy of pendingItems. The result is handed back
        // only through the host handler; if the activity is no longer a HostActivity, the result
        // is dropped and the state stays Loading. A result from an older pass is also dropped.
        Thread(Runnable {
            val results = me.filterBySearch(snapshot)

            (me.activity as? HostActivity)?.handler?.post {
                // refresh, resetAndReload and startFullLoad can all run while this worker is busy;
                // only the latest pass may write arrItems.
                if (generation == me.filterGeneration) {
                    me.vm.arrItems.clear()
                    me.vm.arrItems.addAll(results)
                    // rowList has to be rebuilt right after arrItems changes, because each row's
                    // datapos indexes arrItems.
                    me.refreshSections()
                    me.vm.loadState = LoadState.Loaded
                    // With the state now Loaded, dispatchLoad only updates visibility and applies
                    // any pending scroll position.
                    me.dispatchLoad()
                }
            }
        }).start()
    }

    /**
     * Rebuilds rowList from arrItems. The first extractor gives each entry's "section" value as
     * the header, and the second gives the lowercased first letter as the index key, or " " for an
     * empty section. For example, "DICTATION" gives the key "d".
     */
    private fun refreshSections() {
        vm.rowList.clear()
        vm.rowList.buildSections(vm.arrItems,
            0,
            { a, i -> val item = a[i] as ArrayMap<String, Any?>
                item["section"] as String },
            { a, i -> val item = a[i] as ArrayMap<String, Any?>
                val section = item["section"] as String
                if (section.length > 0) { section.substring(0, 1).lowercase() }
                else { " " } })
    }

    // 검색처리 메서드.
    private fun applySearchQuery(query: String) {
        // Only a trimmed query that differs from the stored one triggers a reload. Typing "cat "
        // after "cat" starts no new filter pass.
        val trimmed = query.trim()
        if (trimmed != vm.searchQuery) {
            vm.searchQuery = trimmed
            // Load1 re-filters the already built pendingItems and does not read the logs again.
            resetAndReload()
        }
    }

    /**
     * Shows exactly one of the progress container, the empty container and the list. Once loaded,
     * an empty result shows a message that depends on whether a search is active. While loading,
     * entries that are already present stay visible instead of the spinner.
     */
    private fun updateVisibility() {
        // Returns early while the navigator does not report this fragment as attached, because
        // requireView needs a view.
        if (!AppCore.shared.navigator.isAttached(this)) return

        val rootView = requireView()
        val recycler = rootView.findViewById<MyRecyclerView>(ViewIds.recycler)
        if (vm.loadState == LoadState.Loaded) {
            rootView.findViewById<LinearLayout>(ViewIds.progressContainer).visibility = View.INVISIBLE

            if (vm.arrItems.size <= 0) {
                recycler.visibility = View.INVISIBLE
                rootView.findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.VISIBLE

                // messageView is null-checked because the child fragment's view may not exist yet.
                val textView = emptyFragment.messageView
                if (vm.searchQuery.length == 0) {
                    textView?.setText(StringRes.archivesEmpty)
                } else {
                    textView?.setText(StringRes.searchNoResult)
                }
            } else {
                rootView.findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.INVISIBLE
                recycler.visibility = View.VISIBLE
            }

        } else {
            if (vm.arrItems.size <= 0) {
                rootView.findViewById<LinearLayout>(ViewIds.progressContainer).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.INVISIBLE
                recycler.visibility = View.INVISIBLE
            } else {
                rootView.findViewById<LinearLayout>(ViewIds.progressContainer).visibility = View.INVISIBLE
                rootView.findViewById<LinearLayout>(ViewIds.emptyContainer).visibility = View.INVISIBLE
                recycler.visibility = View.VISIBLE
            }
        }

        // 저장된 스크롤 위치가 있으면 복원.
        recycler.runAfterLayout {
            // Applied once and then cleared, so later visibility updates do not jump back to the
            // saved position.
            val state = vm.recyclerState
            if (state != null) {
                recycler.restoreScrollState(state, false)
                vm.recyclerState = null
            }
        }
    }

    /**
     * Creates the preference store on first use and reuses it for every later read and write.
     */
    private fun getStateStore(): PrefsStore {
        if (stateStore == null) {
            val path = AppFiles.prefsFile("ArchivesDetailBaseFragment.1")
            stateStore = PrefsStore(path)
        }
        return stateStore!!
    }

    /**
     * Restores scroll position and query only if the saved "at" time passes isNewerThan(600). Each
     * missing value ends the restore early. The store is cleared only after a query has also been
     * applied.
     */
    private fun restoreState() {
        val jsonTime = getStateStore().getObject("at")
        if (jsonTime == null) return

        val at = dateFromJson(jsonTime)
        if (!at.isNewerThan(600)) return

        val jsonState = getStateStore().getObject("sp")
        if (jsonState == null) return

        // Starts from an empty position that load then fills from the saved JSON; vm holds the
        // same object, so the order of these two lines does not matter.
        val state = MyRecyclerView.ScrollState(0, 0)
        vm.recyclerState = state
        state.load(jsonState)

        val query = getStateStore().getString("query")
        if (query == null) return
        // vm.searchQuery is set before setQuery, so the change callback that setQuery can fire
        // finds an equal trimmed query in applySearchQuery and starts no extra reload.
        vm.searchQuery = query
        val searchView: SearchView = view!!.findViewById(ViewIds.search)
        searchView.setQuery(query, false)
        getStateStore().clear()
    }

    /**
     * Drops the shown lists but keeps pendingItems, so dispatchLoad only re-filters.
     */
    private fun resetAndReload() {
        vm.loadState = LoadState.Load1
        vm.arrItems.clear()
        vm.rowList.clear()
        if (AppCore.shared.navigator.isAttached(this)) {
            // The recycler is reloaded right after the clear, so the adapter does not bind rows
            // against emptied lists with an old count.
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).reloadData()
        }
        dispatchLoad()
    }

    /**
     * Writes the current time, scroll state and query, which restoreState reads back under the
     * same keys.
     */
    private fun saveState() {
        val recycler: MyRecyclerView = requireView().findViewById(ViewIds.recycler)
        val state = recycler.saveScrollState()
        getStateStore().putObject("at", dateToJson(Date()))
        getStateStore().putObject("sp", state.toJson())
        getStateStore().putString("query", vm.searchQuery)
        getStateStore().commit()
    }

    // 기본 데이터로딩.
    private fun dispatchLoad() {
        // Central dispatcher, called after every state change; only Load0 and Load1 start work,
        // and each path ends in updateVisibility.
        when (vm.loadState) {
            LoadState.Load0 -> { // 0부터 전체 처리
                // Restoring first puts the saved query into vm before the worker filters with it.
                restoreState()
                startFullLoad()
            }
            LoadState.Load1 -> { // pendingItems 재필터링
                restoreState()
                startLoading()
            }
            // loading-OK, loaded-OK
            LoadState.Loading, LoadState.Loaded -> {}
        }
        updateVisibility()
    }

    // 로딩시작.
    private fun startFullLoad() {
        // Marked Loading before the worker starts, for the same reason as in startLoading.
        vm.loadState = LoadState.Loading
        // Bumping the counter makes any re-filter that is still running discard its result once it
        // posts.
        filterGeneration++
        val items: ArrayList<ArrayMap<String, Any?>> = buildSearchItems()

        // The entry list is built on the main thread from the logs, and only the sync and filter
        // steps run on the worker.
        Thread(Runnable {
            this.buildAndPublishItems(this, items)
        }).start()
    }

    /**
     * Worker-thread body of a full load. When a download mode is set it first syncs the movie and
     * dictation names. It then filters all entries by the current query and posts both lists to
     * publishResults on the main thread.
     */
    private fun buildAndPublishItems(me: ArchivesDetailBaseFragment,
                                     items: ArrayList<ArrayMap<String, Any?>>) {
        var forcedUpdated = false
        if (me.vm.downloadMode != DownloadMode.None) {
            val names = ArrayList<String>()

            items.forEach { item ->
                val type = item["type"] as String
                // Only movie and dictation entries carry a TalkItem; the word entries are not
                // synced.
                if (type == "movie" || type == "dictation") {
                    val n: TalkItem = item["item"] as TalkItem
                    val name = n.name
                    // In DataAndImage mode the existing local data and image files for the name
                    // are removed before the sync.
                    if (me.vm.downloadMode == DownloadMode.DataAndImage) {
                        val mp4 = AppFiles.dataPathFor(name)
                        if (mp4.fileExists())
                            mp4.deleteFile()
                        val img = AppFiles.imagePathFor(name)
                        if (img.fileExists())
                            img.deleteFile()
                    }

                    names.add(name)
                }
            }

            me.vm.progress = 0.0f
            // The host is looked up once, so beginList and endList go through the same handler, in
            // posting order, when a host exists.
            val host = me.activity as? HostActivity
            host?.handler?.post {
                me.notifyListStart()
            }

            // sync runs on this worker thread and returns whether the item store should be saved.
            // Progress updates are stored in vm and redrawn through posts to the handler.
            forcedUpdated = BookmarkStore.sync(names,
                me.vm.downloadMode == DownloadMode.DataAndImage,
                true) { progress ->

                me.vm.progress = progress
                (me.activity as? HostActivity)?.handler?.post {
                    me.listFragment.refresh()
                }
            }

            host?.handler?.post {
                me.notifyListEnd()
            }
        }

        // Filters with the query as it is now, since it may have changed while the sync was
        // running.
        val results = me.filterBySearch(items)
        (me.activity as? HostActivity)?.handler?.post {
            me.publishResults(forcedUpdated, me, items, results)
        }
    }

    private fun notifyListStart() {
        AppCore.shared.listTracker.beginList()
    }

    private fun notifyListEnd() {
        AppCore.shared.listTracker.endList()
    }

    /**
     * Runs on the main thread. It saves the item store when the sync asked for it, replaces
     * pendingItems and arrItems, rebuilds sections and marks the state Loaded. The final
     * dispatchLoad then only updates visibility.
     */
    private fun publishResults(forcedUpdated: Boolean,
                               me: ArchivesDetailBaseFragment,
                               items: ArrayList<ArrayMap<String, Any?>>,
                               results: ArrayList<ArrayMap<String, Any?>>) {
        if (forcedUpdated) {
            AppCore.shared.itemStore.save()
        }

        me.vm.pendingItems.clear()
        me.vm.pendingItems.addAll(items)
        me.vm.arrItems.clear()
        me.vm.arrItems.addAll(results)
        me.refreshSections()

        me.vm.loadState = LoadState.Loaded
        me.dispatchLoad()
    }

    // 아이템 목록 빌드.
    private fun buildSearchItems() : ArrayList<ArrayMap<String, Any?>> {
        // Each entry is an ArrayMap with "section", "type", "dict" and "search", plus "item" for
        // movies and dictations or "word" and "text" for word entries. The "search" string is what
        // filterBySearch matches against.
        val items = ArrayList<ArrayMap<String, Any?>>()

        val from: Date = vm.fromDate!!
        val to: Date? = vm.toDate
        val logs = AppCore.shared.logs

        // With a toDate the stats cover the range from fromDate to toDate; without one they cover
        // the single day fromDate.
        val movies : Map<String, Any?> = if (to != null) {
            logs.movieLog.getRangeStats(from, to!!)
        } else {
            logs.movieLog.getDayStats(from)
        }

        val dictations : Map<String, Any?> = if (to != null) {
            logs.dictationLog.getRangeStats(from, to!!)
        } else {
            logs.dictationLog.getDayStats(from)
        }

        val vocabulary : Map<String, Any?> = if (to != null) {
            logs.vocabularyLog.getRangeStats(from, to!!)
        } else {
            logs.vocabularyLog.getDayStats(from)
        }

        // Movie entries take their section from the subclass and are searchable by that section
        // name together with the item's search text.
        movies.keys.forEach { name ->
            val dict = movies[name]
            if (dict != null) {
                val talkItem = AppCore.shared.itemStore.getOrCreate(name)
                val item: ArrayMap<String, Any?> = ArrayMap()
                item["section"] = sectionNameFor(name)
                item["type"] = "movie"
                item["item"] = talkItem
                item["dict"] = dict
                item["search"] = "${item["section"]} ${talkItem.getSearchText()}"
                items.add(item)
            }
        }

        dictations.keys.forEach { name ->
            if (name != "words") {
                val dict = dictations[name]
                if (dict != null) {
                    val talkItem = AppCore.shared.itemStore.getOrCreate(name)
                    val item: ArrayMap<String, Any?> = ArrayMap()
                    item["section"] = "DICTATION"
                    item["type"] = "dictation"
                    item["item"] = talkItem
                    item["dict"] = dict
                    item["search"] = "${item["section"]} ${talkItem.getSearchText()}"
                    items.add(item)
                }
            }
        }

        // 받아쓰기에서 복습할 단어 목록.
        run {
            // Words are ordered by SectionScoreComparator, so the word with the largest total of
            // wrong, replayed and skipped counts comes first.
            val wd: ArrayMap<String, Any?>? = dictations["words"] as ArrayMap<String, Any?>?
            if (wd != null) {
                val keys = wd.keys.toMutableList()
                keys.sortWith(ArchiveAdapter.SectionScoreComparator(wd))

                keys.forEach { key ->
                    val dict = wd[key]
                    if (dict != null) {
                        val item = ArrayMap<String, Any?>()
                        item["section"] = "DICTATION - WORDS TO REVIEW"
                        item["type"] = "dword"
                        item["word"] = key
                        item["dict"] = dict

                        val text = StringBuilder()
                        // bitCount records whether both the WRONG and REPLAYED parts were written.
                        // Example: incorrected 2, replayed 1, skipped 3 gives "2 WRONG, 1
                        // REPLAYED,\n3 SKIPPED", while replayed 1 and skipped 3 alone give "1
                        // REPLAYED, 3 SKIPPED".
                        var bitCount = 0
                        val the_map = dict as ArrayMap<String, Any?>

                        if (the_map.containsKey("incorrected")) {
                            // A present key whose value is not an Int is shown as 0.
                            text.append("${(the_map.get("incorrected") as? Int) ?: 0} WRONG")
                            bitCount += 1
                        }
                        if (the_map.containsKey("replayed")) {
                            if (text.isNotEmpty()) { text.append(", ") }
                            text.append("${(the_map.get("replayed") as? Int) ?: 0} REPLAYED")
                            bitCount += 1
                        }
                        if (the_map.containsKey("skipped")) {
                            if (bitCount >= 2) { text.append(",\n") }
                            else if (text.isNotEmpty()) { text.append(", ") }
                            text.append("${(the_map.get("skipped") as? Int) ?: 0} SKIPPED")
                        }
                        item["text"] = text.toString()

                        // Section, word and detail text are all searchable, so the query "wrong"
                        // matches every word that has a WRONG count.
                        item["search"] = "${item["section"]} $key ${item["text"]}"
                        items.add(item)
                    }
                }
            }
        }

        // Vocabulary words are sorted alphabetically, ignoring case.
        vocabulary.keys.toMutableList().apply { sortWith(ArchiveAdapter.AlphabeticComparator) }
            .forEach { key ->
                val dict = vocabulary[key]
                if (dict != null) {
                    val item = ArrayMap<String, Any?>()
                    item["section"] = "VOCABULARY"
                    item["type"] = "word"
                    item["word"] = key
                    item["dict"] = dict

                    // Example: a word that was searched and repeat-played in two items gives
                    // "SEARCHED,\nREPEATPLAY (2 ITEM(s))".
                    val text = StringBuilder()
                    val the_map = dict as ArrayMap<String, Any?>
                    if (the_map.containsKey("searched")) {
                        text.append("SEARCHED")
                    }
                    if (the_map.containsKey("bookmarked")) {
                        if (text.isNotEmpty()) { text.append(", ") }
                        text.append("BOOKMARKED")
                    }
                    if (the_map.containsKey("repeatPlayed")) {
                        if (text.isNotEmpty()) { text.append(",\n") }
                        // repeatPlayed must hold an ArraySet, or this cast throws; only its size
                        // is shown.
                        val set = the_map.get("repeatPlayed") as ArraySet<*>
                        text.append("REPEATPLAY (${set.size} ITEM(s))")
                    }
                    item["text"] = text.toString()

                    item["search"] = "${item["section"]} $key ${item["text"]}"
                    items.add(item)
                }
            }

        return items
    }

    /**
     * Message shown by the progress child fragment while loading.
     */
    override fun getMessage(): String {
        return "LOADING"
    }

    /**
     * Hides the keyboard of the search field whenever the empty-state view appears.
     */
    override fun onEmptyShown(fragment: EmptyStateFragment) {
        KeyboardUtils.hideKeyboard(requireView().findViewById<SearchView>(ViewIds.search))
    }

    override fun onEmptyHidden(fragment: EmptyStateFragment) {
        updateVisibility()
    }

    override fun onEditingChanged() {
    }

    /**
     * Rows in this list cannot be deleted, swiped or long-pressed, so these edit callbacks refuse
     * or do nothing.
     */
    override fun canDeleteAt(position: Int): Boolean {
        return false
    }

    override fun onItemLongClick(position: Int, view: View) {
        return
    }

    override fun onDeleteStarted() {
        val searchView: SearchView = requireView().findViewById(ViewIds.search)
        searchView.clearFocus()
    }

    override fun onItemDeleteClick(position: Int, view: View) {
        return
    }

    override fun onSelectionCleared() {
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
    }

    // 홈화면에서 리스트컨텐츠 새로고침 명령을 수신하면 자신의 로딩을 초기화 상태로 전환.
    override fun refresh() {
        // A full reset: Load0 makes dispatchLoad rebuild everything from the logs, unlike
        // resetAndReload, which keeps pendingItems.
        vm.loadState = LoadState.Load0
        vm.pendingItems.clear()
        vm.arrItems.clear()
        vm.rowList.clear()
        if (AppCore.shared.navigator.isAttached(this)) {
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).reloadData()
        }
        dispatchLoad()
    }

    // 스크롤돼 있으면 맨 위로 이동.
    override fun handleBackPress(): Boolean {
        // An open lookup dialog consumes back first; otherwise a scrolled list returns to the top
        // before back leaves the screen.
        if (handleBack()) return true
        val recycler = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        if (recycler.computeVerticalScrollOffset() != 0) {
            recycler.scrollToTop(true)
            return true
        }

        return false
    }

    override fun onSelectionChanged(panel: DictionaryPanel) {
        // Runs dispatchLoad with the current state; when the list is loaded this only refreshes
        // visibility.
        dispatchLoad()
    }

    /**
     * Created on first use and only when the activity is a HostActivity; with any other activity
     * the !! below throws.
     */
    fun getPopupHelper(): WordLookupHandler {
        if (lookupHandler == null) {
            (activity as? HostActivity)?.let {
                lookupHandler = WordLookupHandler(it).apply { setListener(this@ArchivesDetailBaseFragment) }
            }
        }
        return lookupHandler!!
    }

    override fun onItemClick(position: Int, view: View) {
        // Positions outside rowList are ignored, for example a click that arrives while the list
        // is being rebuilt.
        if (position < 0 || position > vm.rowList.getCount() - 1) return
        val row = vm.rowList.getEntry(position)

        if (row.type == SectionIndex.RowType.Section) { return }

        // datapos is taken from the same rowList that refreshSections built from arrItems, so it
        // indexes arrItems.
        val item = vm.arrItems[row.datapos]
        val type = item["type"] as String

        // The scroll position is kept in vm so that updateVisibility can put it back after the
        // next layout.
        vm.recyclerState = requireView().findViewById<MyRecyclerView>(ViewIds.recycler).saveScrollState()

        if (type == "word" || type == "dword") {
            // Word entries built by buildSearchItems have no "item", so obj is null and the
            // language is always inferred from the word itself.
            val obj: TalkItem? = item["item"] as? TalkItem
            val word: String = item["word"] as String

            (activity as? HostActivity)?.let {
                // 언어코드비어있을시 자동추론.
                val langCode = obj?.getDefaultLanguage() ?: ""
                getPopupHelper().lookup(view,
                    word, if (langCode.isNotEmpty()) {
                                langCode
                            } else {
                                // An empty default language falls back to findSingleMatch on the
                                // normalized word, and to an empty string when that finds nothing.
                                val langs = TextUtilsKt.findSingleMatch(
                                    WordUtils.normalizeWord(word))
                                if (langs != null) { langs } else { "" }
                            },true)
            }

            val searchView: SearchView = requireView().findViewById(ViewIds.search)
            searchView.clearFocus()
        }
        else if (type == "dictation" || type == "movie") {
            (activity as? HostActivity)?.let {
                val name = (item["item"] as TalkItem).name
                val packet = Bundle().apply { putString("name", name) }
                // Opens the movie detail screen with the item name passed as "name".
                it.openScreen(ViewIds.movieDetail, null, packet)
            }

            val searchView: SearchView = requireView().findViewById(ViewIds.search)
            searchView.clearFocus()
        } else {
            val searchView: SearchView = requireView().findViewById(ViewIds.search)
            searchView.clearFocus()
            return
        }
    }

    override fun onItemTouch(recycler: RecyclerView, e: MotionEvent, position: Int): Boolean {
        return false
    }

    /**
     * The next four callbacks feed the progress fragment; the bar is visible only while a download
     * mode is set.
     */
    override fun getProgress(): Float {
        return vm.progress
    }

    override fun isProgressVisible(): Boolean {
        return vm.downloadMode != DownloadMode.None
    }

    override fun getColor(): Int {
        return AppCore.shared.theme.getAccentColor()
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    /**
     * Title example: with both dates it shows "from - to" in the long format, with only fromDate
     * the short format, and with no date an empty title.
     */
    override fun refreshHeader() {
        super.refreshHeader()

        if (!AppCore.shared.navigator.isAttached(this)) return

        val from: Date? = vm.fromDate
        val to: Date? = vm.toDate

        val title = if (from != null && to != null) {
            "${from.formatLongDate()} - ${to.formatLongDate()}"
        } else if (from != null) {
            from.formatShortDate()
        } else { "" }

        setTitle(title)
        setSubtitle(null)
        setLeftButton(null)
        setRightButton(null)

        updateMenu()
    }

    override fun handleBack(): Boolean {
        // Back is consumed while the superclass handles it or the lookup dialog is showing.
        if (super.handleBack()) { return true }

        lookupHandler?.let {
            if (it.isDialogShowing()) { return true }
        }

        return false
    }

    /**
     * Wires the adapter, layout manager, swipe refresh, touch forwarding and search listeners. It
     * then calls dispatchLoad, which starts the first load because a new vm begins in Load0.
     */
    override fun onActivityCreated(state: Bundle?) {
        super.onActivityCreated(state)

        AppCore.shared.languageInfo.attach(requireActivity())
        adapter = ArchiveAdapter(vm, this@ArchivesDetailBaseFragment)

        val recycler = view!!.findViewById<MyRecyclerView>(ViewIds.recycler)
        recycler.attachAdapter(adapter, this@ArchivesDetailBaseFragment)
        recycler.layoutManager = MyLinearLayoutManager(requireActivity())

        val swipeLayout = view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)
        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The swipe spinner stops at once; the list's own progress view shows the loading
                // instead.
                swipeLayout.isRefreshing = false
                vm.recyclerState = null // state 초기화
                // With a query active, clearing it fires onQueryTextChange with "", which
                // re-filters pendingItems without a log rebuild.
                if (vm.searchQuery.length > 0) { // 검색결과 초기화
                    val searchView: SearchView = view!!.findViewById(ViewIds.search)
                    searchView.clearFocus()
                    searchView.setQuery("", true)
                } else {
                    // 직전 새로고침 직후면 이미지도 새로고침처리
                    // 수신 시각이 유효하지 않으면 데이터만 새로고침처리
                    vm.downloadMode = when (vm.downloadMode) {
                        DownloadMode.Data, DownloadMode.DataAndImage -> {
                            val at = vm.lastUpdated
                            if (at != null && at.isNewerThan(15)) {
                                DownloadMode.DataAndImage
                            } else {
                                DownloadMode.Data
                            }
                        }
                        else -> DownloadMode.Data
                    }
                    vm.lastUpdated = Date()
                    refresh()
                }
            }
        })
        swipeLayout.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val recycler = view!!.findViewById<MyRecyclerView>(ViewIds.recycler)
                // While the recycler is locked, only the swipe layout sees the touch; otherwise
                // the recycler gets the event first.
                return if (ViewUtils.isLocked(recycler)) {
                    return v.onTouchEvent(event)
                } else {
                    return if (recycler.onTouchEvent(event)) true else v.onTouchEvent(event)
                }
            }
        })

        val searchView: SearchView = view!!.findViewById(ViewIds.search)
            searchView.queryHint = "Search"
            searchView.setOnQueryTextListener(
                object : SearchView.OnQueryTextListener {
                    // Every text change re-filters, but applySearchQuery ignores changes that
                    // leave the trimmed query the same.
                    override fun onQueryTextChange(query: String?): Boolean {
                        if (query != null) {
                            applySearchQuery(query)
                            return true
                        }
                        return false
                    }

                    override fun onQueryTextSubmit(query: String?): Boolean {
                        if (query != null) {
                            applySearchQuery(query)
                            val searchView: SearchView = view!!.findViewById(ViewIds.search)
                            searchView.clearFocus()
                            return true
                        }
                        return false
                    }
                })
        dispatchLoad()
    }

    override fun onConfigurationChanged(cfg: Configuration) {
        super.onConfigurationChanged(cfg)

        // Passes the new configuration on to the lookup helper, if one was created.
        lookupHandler?.onConfigChanged(cfg)
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)

        // Scoped to this fragment, so the lists and state outlive configuration changes of the
        // fragment instance.
        vm = ViewModelProviders.of(this@ArchivesDetailBaseFragment)
            .get(MyViewModel::class.java)

        // "date1" and "date2" are ISO date strings; only "date1" is needed for loading.
        arguments?.let {
            val from: String? = it.getString("date1")
            val to: String? = it.getString("date2")
            if (from != null) {
                vm.fromDate = from!!.parseIsoDate()
            }
            if (to != null) {
                vm.toDate = to!!.parseIsoDate()
            }
        }
    }

    /**
     * The progress and empty child fragments are placed only when the activity is a HostActivity,
     * the same condition onDestroyView checks before removing them.
     */
    override fun onCreateView(inflater: LayoutInflater, root: ViewGroup?, state: Bundle?): View {
        val view: View = inflater.inflate(LayoutIds.archivesDetail, root, false)

        if (activity is HostActivity) {
            val trans = childFragmentManager.beginTransaction().apply {
                replace(ViewIds.progressContainer, listFragment)
                replace(ViewIds.emptyContainer, emptyFragment)
            }
            trans.commit()
        }

        return view
    }

    /**
     * The lookup helper is released and dropped, so getPopupHelper builds a new one for the next
     * view. The child fragments are removed with commitAllowingStateLoss because this can run
     * after the state has been saved.
     */
    override fun onDestroyView() {
        lookupHandler?.onRelease()
        lookupHandler = null

        if (activity is HostActivity) {
            val trans = childFragmentManager.beginTransaction().apply {
                remove(emptyFragment)
                remove(listFragment)
            }
            trans.commitAllowingStateLoss()
        }

        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        val searchView: SearchView = view!!.findViewById(ViewIds.search)
        searchView.clearFocus()
        // Clearing the mode keeps the refresh in onResume from syncing again.
        vm.downloadMode = DownloadMode.None
        vm.recyclerState = null

        // Saves the scroll position the list has now, so restoreState can bring it back when the
        // screen loads again soon.
        saveState()
    }

    override fun onResume() {
        super.onResume()

        val searchView: SearchView = view!!.findViewById(ViewIds.search)
        // false only fills the field; the text-change callback finds an equal query and starts no
        // reload.
        searchView.setQuery(vm.searchQuery, false)

        // Every resume rebuilds from the logs, and restoreState inside dispatchLoad reapplies the
        // state that onPause saved.
        refresh()
        refreshHeader()
    }

    /**
     * Reads vm.rowList and vm.arrItems directly at bind time, so it relies on the fragment to
     * reload it whenever they change.
     */
    class ArchiveAdapter(private val vm: MyViewModel, fragment: DeckItem)
        : ThumbnailAdapter(fragment) {

        /**
         * Ordinals are used as view types; invalid (0) is returned for section rows and for item
         * rows of an unknown type.
         */
        enum class RowType { invalid, movie, dictation, dword, word }

        /**
         * Orders words by the sum of incorrected, skipped and replayed, largest first. Example: a
         * total of 5 against a total of 3 returns -1, so the first word leads. Ties return 0 and
         * keep the map order, because sortWith is stable.
         */
        class SectionScoreComparator(val keys: ArrayMap<String, Any?>)
            : Comparator<String> {

            override fun compare(a1: String, a2: String): Int {
                // Each compared key must map to an ArrayMap, or the cast throws.
                val me = keys[a1] as ArrayMap<*, *>
                val you = keys[a2] as ArrayMap<*, *>

                val inc = (me["incorrected"] as? Int) ?: 0
                val skip = (me["skipped"] as? Int) ?: 0
                val replay = (me["replayed"] as? Int) ?: 0

                val inc1 = (you["incorrected"] as? Int) ?: 0
                val skip1 = (you["skipped"] as? Int) ?: 0
                val replay1 = (you["replayed"] as? Int) ?: 0

                // 오답, 건너뛰기, 재생 횟수의 합이 큰 순으로 정렬
                val t1 = inc + skip + replay
                val t2 = inc1 + skip1 + replay1
                if (t1 < t2) {
                    return 1
                } else if (t1 > t2) {
                    return -1
                } else {
                    return 0
                }
            }
        }

        object AlphabeticComparator : Comparator<String> {

            override fun compare(a1: String, a2: String): Int {
                return a1.compareTo(a2, ignoreCase = true)
            }
        }

        override fun getItemCount(): Int {
            return vm.rowList.getCount()
        }

        /**
         * Item rows map their "type" to a RowType ordinal; every section row gives invalid.
         */
        override fun getItemViewType(position: Int): Int {
            val row = vm.rowList.getEntry(position)

            if (row.type == SectionIndex.RowType.Item) {
                debugAssert(this, row.datapos != -1)
                val rowItem: ArrayMap<*, *> = vm.arrItems[row.datapos]
                val type = rowItem["type"]

                type?.let {
                    return when (it) {
                        "movie" -> RowType.movie.ordinal
                        "dictation" -> RowType.dictation.ordinal
                        "dword" -> RowType.dword.ordinal
                        "word" -> RowType.word.ordinal
                        else -> RowType.invalid.ordinal
                    }
                }

                return RowType.invalid.ordinal // 0
            }

            return RowType.invalid.ordinal
        }

        /**
         * Holds the thumbnail and text of a movie or dictation row; each view is looked up the
         * first time it is used.
         */
        class MovieViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            // Its getter is named apart from the explicit getImageView below (same JVM name).
            @get:JvmName("imageViewLazy")
            private val imageView: ImageView by lazy {
                itemView.findViewById(ViewIds.imageView)
            }
            // Its getter is named apart from the explicit getTextView below (same JVM name).
            @get:JvmName("textViewLazy")
            private val textView: TextView by lazy {
                itemView.findViewById(ViewIds.textView)
            }
            fun getImageView(): ImageView = imageView
            fun getTextView(): TextView = textView
        }

        /**
         * Holds the word line and the detail line of a vocabulary or words-to-review row.
         */
        class WordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            // Its getter is named apart from the explicit getTextView below (same JVM name).
            @get:JvmName("textViewLazy")
            private val textView: TextView by lazy {
                itemView.findViewById(ViewIds.textView)
            }
            // Its getter is named apart from the explicit getTextView2 below (same JVM name).
            @get:JvmName("textView2Lazy")
            private val textView2: TextView by lazy {
                itemView.findViewById(ViewIds.textView2)
            }

            fun getTextView(): TextView = textView
            fun getTextView2(): TextView = textView2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                : RecyclerView.ViewHolder {
            lateinit var viewHolder: RecyclerView.ViewHolder

            // Any view type other than the four item kinds, including invalid, gets the section
            // row layout.
            if (viewType == RowType.movie.ordinal || viewType == RowType.dictation.ordinal) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(LayoutIds.movieRow, parent, false)
                view.background = AppCore.shared.drawables.getCardBackground()
                viewHolder = MovieViewHolder(view)
            } else if (viewType == RowType.dword.ordinal || viewType == RowType.word.ordinal) {
                val view = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.wordRow, parent, false)
                viewHolder = WordViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context)
                .inflate(LayoutIds.sectionRow, parent, false)
                viewHolder = SectionViewHolder(view)
            }

            return viewHolder
        }

        /**
         * Binds by holder type. Item holders skip section rows and positions whose datapos is
         * outside arrItems, which can happen while the lists are being replaced.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = vm.rowList.getEntry(position)

            if (holder is MovieViewHolder) {
                if (row.type != SectionIndex.RowType.Item) { return }
                if (row.datapos == -1 || vm.arrItems.size <= row.datapos) { return }

                val item = vm.arrItems[row.datapos]
                val type = item["type"] as String
                val dict = item["dict"] as ArrayMap<String, Any?>
                val obj = item["item"] as TalkItem

                // count is the number of status fragments shown under the title, and the title
                // gets 5 - count lines. A movie has up to two such fragments; a dictation counts
                // each nonzero or true value among its six fields.
                var count = 0
                if (type == "movie") {
                    count = if (dict.containsKey("progress")) {
                        1
                    } else { 0 }
                    if (dict.containsKey("repeated")) {
                        count += 1
                    }
                } else if (type == "dictation") {
                    var n = 0
                    val finished = (dict["finished-char"] as? Int) ?: 0
                    val started = (dict["started-char"] as? Int) ?: 0
                    val completed = (dict["completed-char"] as? Boolean) ?: false

                    if (finished > 0) {
                        n += 1
                    }
                    if (started > 0) {
                        n += 1
                    }
                    if (completed) {
                        n += 1
                    }

                    val finished1 = (dict["finished-word"] as? Int) ?: 0
                    val started1 = (dict["started-word"] as? Int) ?: 0
                    val completed1 = (dict["completed-word"] as? Boolean) ?: false

                    if (finished1 > 0) {
                        n += 1
                    }
                    if (started1 > 0) {
                        n += 1
                    }
                    if (completed1) {
                        n += 1
                    }
                    count = n
                }

                val core = AppCore.shared
                val sb = SpannableStringBuilder()

                // The search text is shortened to fit 200dp and the line budget left over by the
                // status lines.
                val text = obj.getSearchText().ellipsize(holder.getTextView(),
                    200.dpToPx(), 5 - count)
                val start = sb.length
                sb.append(text)
                sb.setSpan(StyleSpan(Typeface.NORMAL), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.setSpan(ForegroundColorSpan(core.theme.getAccentColor()), start, sb.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                if (type == "movie") {
                    if (dict.containsKey("progress")) {
                        sb.append("\n")
                        // progress is a fraction. Example: 0.995 shows "99.5% PLAYED" in the high
                        // color, and 0.5 shows "50.0% PLAYED" in the low color.
                        val percentage = dict["progress"] as Double
                        val color = if (percentage > 0.99) {
                            core.theme.getHighColor()
                        } else {
                            core.theme.getLowColor()
                        }
                        val start = sb.length
                        sb.append(String.format("%.1f%%", percentage * 100) + " PLAYED")
                        sb.setSpan(RelativeSizeSpan(0.8f), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(StyleSpan(Typeface.ITALIC), start, sb.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(ForegroundColorSpan(color), start, sb.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    if (dict.containsKey("repeated")) {
                        sb.append("\n")
                        val length = dict["repeated"] as ArraySet<Int>
                        val start = sb.length
                        sb.append("REPEATPLAY (${length.size} ITEM(s))")
                        sb.setSpan(RelativeSizeSpan(0.8f), start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(StyleSpan(Typeface.ITALIC), start, sb.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        sb.setSpan(ForegroundColorSpan(core.theme.getLowColor()), start, sb.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } else if (type == "dictation") {
                    // A dictation always starts a second line, even when none of its counters are
                    // set.
                    sb.append("\n")
                    val start: Int = sb.length

                    val finished = (dict["finished-char"] as? Int) ?: 0
                    val started = (dict["started-char"] as? Int) ?: 0
                    val completed = (dict["completed-char"] as? Boolean) ?: false

                    // Example: completed true, finished 3 and started 5 give "<label>: COMPLETED,
                    // 3 FINISHED / 5 TRIED". Without completed, the line ends in a space after the
                    // label, so no comma is added: "<label>: 3 FINISHED / 5 TRIED".
                    if (finished > 0 || started > 0 || completed) {
                        sb.append(core.strings.getSentencesLabel() + ": ")
                        if (completed) {
                            sb.append("COMPLETED")
                        }
                        if (finished > 0) {
                            if (sb.isNotEmpty() && sb[sb.length - 1] != ' ') {
                                sb.append(", ")
                            }
                            sb.append("$finished FINISHED")
                        }
                        if (started > 0) {
                            if (finished > 0) {
                                sb.append(" / ")
                            }
                            sb.append("$started TRIED")
                        }
                    }
                    val finished1 = (dict["finished-word"] as? Int) ?: 0
                    val started1 = (dict["started-word"] as? Int) ?: 0
                    val completed1 = (dict["completed-word"] as? Boolean) ?: false
                    if (finished1 > 0 || started1 > 0 || completed1) {
                        // No newline is added when the text already ends in one, so with no
                        // sentence counters the words line uses the line started above.
                        if (sb.isNotEmpty() && sb[sb.length - 1] != '\n') {
                            sb.append("\n")
                        }
                        sb.append(core.strings.getWordsLabel() + ": ")
                        if (completed1) {
                            sb.append("COMPLETED")
                        }
                        if (finished1 > 0) {
                            if (sb.isNotEmpty() && sb[sb.length - 1] != ' ') {
                                sb.append(", ")
                            }
                            sb.append("$finished1 FINISHED")
                        }
                        if (started1 > 0) {
                            if (finished1 > 0) {
                                sb.append(" / ")
                            }
                            sb.append("$started1 TRIED")
                        }
                    }
                    val end = sb.length
                    // The whole status block is drawn small and italic, in the high color if
                    // either the sentences or the words are completed.
                    val color = if (completed || completed1) {
                        core.theme.getHighColor()
                    } else {
                        core.theme.getLowColor()
                    }
                    sb.setSpan(RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sb.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sb.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                holder.getTextView().text = sb

                // A non-empty thumbnail URL is displayed directly; otherwise the image is loaded
                // by item name.
                val imageUrl = obj.getThumbUrl()
                if (imageUrl.length > 0) {
                    displayImageUrl(imageUrl, false,
                        obj.name, holder.getImageView())
                } else {
                    loadImageByName(obj.name, holder.getImageView())
                }
            } else if (holder is WordViewHolder) {
                if (row.type != SectionIndex.RowType.Item) { return }
                if (row.datapos == -1 || vm.arrItems.size <= row.datapos) { return }

                val item = vm.arrItems[row.datapos]
                val type = item["type"] as String
                val dict = item["dict"] as ArrayMap<String, Any?>

                val word = item["word"] as String
                val detail = item["text"] as String

                val core = AppCore.shared
                // Words found in the built-in dictionary get a label before them in the warning
                // color and the app typeface.
                val dictItem = core.lookup.getDictionary().contains(word)
                val sb = SpannableStringBuilder()

                if (dictItem) {
                    val start = sb.length
                    sb.append(core.strings.getBuiltInLabel() + " ")
                    sb.setSpan(ForegroundColorSpan(core.theme.getWarnColor()),
                        start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sb.setSpan(TypefaceSpan(core.fonts.getTypeface()),
                        start, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                run {
                    val start = sb.length
                    sb.append(word)
                    sb.setSpan(StyleSpan(Typeface.NORMAL), start, sb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    sb.setSpan(ForegroundColorSpan(core.theme.getAccentColor()), start, sb.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                holder.getTextView().text = sb

                // The second line shows the "text" built in buildSearchItems, in the theme's text
                // color and body size.
                holder.getTextView2().setTextColor(core.theme.getTextColor())
                holder.getTextView2().text = detail
                holder.getTextView2().textSize = core.typography.getBodyStyle().getTextSize()

            } else if (holder is SectionViewHolder) {
                // Section holders show the name stored in rowList for the row's section position.
                if (row.type != SectionIndex.RowType.Section) { return }
                val section = vm.rowList.getSectionName(row.sectionPosition)
                holder.textView.text = section
            }
        }
    }
}
