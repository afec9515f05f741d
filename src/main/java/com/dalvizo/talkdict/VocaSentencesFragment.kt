/*
 * Lists the sentences that contain one word, taken from the results of Utils.query, and offers
 * playback and repeat actions for the item each sentence belongs to. onCreate reads the word into
 * a MyViewModel, and onActivityCreated wires up the recycler, the adapter and swipe-to-refresh
 * before calling refreshState. refreshState starts a LoadRunnable on a worker thread only while
 * the state is Load0. The runnable filters sentences off the main thread, then posts two
 * main-thread tasks: the first fills the view model lists, the second marks the state Loaded and
 * refreshes the views. updateViews switches between the loading, empty and list containers based
 * on the state and item count, and SentenceAdapter renders rows from the view model's items and
 * sentenceList.
 */
package com.dalvizo.talkdict

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.dalvizo.CharUtils
import com.dalvizo.EmptyFragment
import com.dalvizo.FragmentRecyclerAdapter
import com.dalvizo.HostActivity
import com.dalvizo.ItemList
import com.dalvizo.LoadingFragment
import com.dalvizo.MyRecyclerView
import com.dalvizo.RecyclerFragment
import com.dalvizo.TextUtils
import com.dalvizo.Utils

import org.json.JSONObject

/**
 * Acts as its own recycler event listener and empty-view listener; vm must be set in onCreate
 * before onActivityCreated or any listener reads it.
 */
class VocaSentencesFragment
    : BaseFragment3()
    , MyRecyclerView.RecyclerEventListener
    , EmptyFragment.EmptyFragmentListener
{

    // Assigned in onCreate from ViewModelProviders, so the word, state and loaded lists are kept
    // with the view model rather than with this fragment instance.
    lateinit var vm: MyViewModel
    private lateinit var adapter: SentenceAdapter
    // Child fragments shown in the loading and empty containers; they are added in onCreateView
    // and removed in onDestroyView, and only when the host is a HostActivity.
    private val loadingFragment: LoadingFragment = LoadingFragment()
    private val emptyFragment: EmptyFragment = EmptyFragment()

    // Load0 means no load has started; refreshState starts a load only from this state, and reload
    // returns to it.
    enum class LoadState {
        Load0,
        Loading,
        Loaded
    }

    class MyViewModel : ViewModel() {
        lateinit var word: String
        var state: LoadState = LoadState.Load0
        /**
         * One map per matching sentence, with keys item (a TalkItem), test (a JSONObject holding
         * content1) and index (an Int).
         */
        val items: ArrayList<HashMap<String, Any>> = ArrayList()
        /**
         * Row layout over items: a Sentences section header first, then one item entry per element
         * of items, whose datapos is its index in items.
         */
        val sentenceList: ItemList = ItemList()
    }

    companion object

    // With Load0 it starts the worker and shows the loading view; in any other state it only
    // updates views, so calling it during or after a load never starts a second load.
    private fun refreshState() {
        when (vm.state) {
            LoadState.Load0 -> {
                startLoading()
                updateViews()
            }
            LoadState.Loading, LoadState.Loaded -> updateViews()
            else -> {
            }
        }
    }


    // The state becomes Loading before the thread starts, so a refreshState call in between does
    // not start another thread.
    private fun startLoading() = with(vm) {
        state = LoadState.Loading
        Thread(LoadRunnable(this@VocaSentencesFragment)).start()
    }

    // Holds the fragment for the whole load; every view access is guarded by isAlive, because the
    // fragment may be gone by the time the posts run.
    class LoadRunnable(val fragment: VocaSentencesFragment) :Runnable {
        override fun run() {
            if (App.AppContext.ui().isAlive(fragment)) {
                // run executes on the worker thread, so the spinner is switched on through
                // runOnUiThread.
                fragment.requireActivity().runOnUiThread {
                    with(fragment) {
                        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh)
                                .isRefreshing = true
                    }
                }
            }

            with(fragment) {

                // Inside with(fragment) this still resolves to LoadRunnable's own private
                // loadItems, which runs the query on this worker thread.
                loadItems()

                // Set on the main thread after the posted list update; refreshState then sees
                // Loaded, so it only updates views and does not load again.
                Handler(Looper.getMainLooper()).post {
                    vm.state = LoadState.Loaded
                    if (App.AppContext.ui().isAlive(fragment)) {
                        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh)
                                .isRefreshing = false
                        fragment.refreshState()
                    }
                }
            }
        }

        /**
         * Reads word from the worker thread; onCreate sets word before any load can start.
         */
        private fun loadItems() = with(fragment.vm) {
            // Runs on the worker thread started by startLoading; the view model lists are only
            // written on the main thread, where the adapter reads them.
            val contentList = Utils.query("sentences", word)
            val resultList = ArrayList<HashMap<String, Any>>()
            // Each query result is a map with its sentences under content1, content2 and so on;
            // ent.size only bounds the loop, which stops at the first missing or non-string key.
            // For a map with item, content1 and content2, size is 3, so content1 and content2 are
            // read and content3 ends the loop.
            for (ent in contentList) {
                for (i in 0 until ent.size) {
                    val c = ent["content"+(i+1)] as? String ?: break
                    // Every sentence that contains the word is kept; the adapter trims long ones
                    // to start near the word.
                    if (TextUtils.containsWord(c, word)) {
                        val map = HashMap<String, Any>()
                        // A matching entry whose item is missing or not a TalkItem throws here,
                        // ending the worker thread before either post below is queued.
                        map["item"] = ent["item"]!! as TalkItem
                        // The sentence is wrapped as content1 in a JSONObject, which
                        // onBindViewHolder reads back with getString.
                        val test = JSONObject()
                        test.put("content1", c)
                        map["test"] = test
                        // index is always 0 here, so the adapter's prefix of index plus one reads
                        // #1 on every row.
                        map["index"] = 0
                        resultList.add(map)
                    }
                }
            }

            // Both lists are replaced together in one main-thread task, so the adapter never sees
            // items and sentenceList out of step.
            Handler(Looper.getMainLooper()).post {
                items.clear()
                sentenceList.clear()
                items.addAll(resultList)

                var index = 0
                for (item in items) {
                    // The header is added only before the first item, so an empty result leaves
                    // sentenceList empty and the adapter reports zero rows.
                    if (index == 0) sentenceList.addSection(0, "Sentences")
                    sentenceList.addItem(0, index)
                    index += 1
                }
            }
        }
    }

    // Returns at once when the fragment is not alive, since every branch reads requireView.
    private fun updateViews() = with(vm) {
        if (!App.AppContext.ui().isAlive(this@VocaSentencesFragment)) return
        // Loaded: hide the loading view and show either the list or the empty view with the
        // default message.
        if (state == LoadState.Loaded) {
            requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.INVISIBLE
            if (items.size > 0) {
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).reloadData()
            } else {
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.VISIBLE
                // messageView can be null before the empty fragment has a view; onFragmentResumed
                // calls updateViews again so the message can be set then.
                val fmt = emptyFragment.messageView()
                fmt?.setText(StringIds.empty_list_default)
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).reloadData()
            }
        } else if (items.size <= 0) {
            requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).reloadData()
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).reloadData()
        }
    }

    // Binds rows from vm.sentenceList and uses each entry's datapos to reach the row data in
    // vm.items.
    class SentenceAdapter(private val vm: MyViewModel, fragment: RecyclerFragment)
        : FragmentRecyclerAdapter(fragment) {

        companion object Companion {
        }

        override fun getItemCount(): Int {
            return vm.sentenceList.count()
        }

        /**
         * Each position is its own view type, so onCreateViewHolder receives the position and
         * looks up its entry to pick a layout; a holder is only reused for the same position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        class SectionHolder(v: View) : RecyclerView.ViewHolder(v) {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.textView) }
        }

        class ItemHolder(v: View) : RecyclerView.ViewHolder(v) {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.textView) }
            val imageView: ImageView by lazy { v.findViewById<ImageView>(ViewIds.imageView) }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                      position: Int) {
            // The checks below return without binding when the holder kind and entry type
            // disagree, or when datapos falls outside items.
            val entry = vm.sentenceList.entryAt(position)

            if (holder is ItemHolder) {
                if (entry.type != ItemList.EntryType.Item) return
                if (entry.datapos == -1 || vm.items.size <= entry.datapos) return
                val map = vm.items[entry.datapos]
                val talkItem = map["item"] as TalkItem
                val test = map["test"] as JSONObject
                val idx = map["index"] as Int

                val c1 = test.getString("content1")
                // If the word appears in the text as ellipsized to two lines at 150dp, the full
                // sentence is shown; otherwise the text is cut to start near the word.
                val c2 = if (TextUtils.containsWord(TextUtils.ellipsize(c1, holder.textView, Utils.dp(150), 2), vm.word)) "#${idx + 1}. $c1" else {
                    // Start shortly before the word, moved to a nearby word boundary
                    var begin = Utils.clamp(
                            TextUtils.indexOfWord(c1, vm.word) - 30, 0, c1.length - 1)
                    val end = c1.length - 1
                    var newBegin = begin
                    // Scans forward for the first break character; at a space the cut keeps the
                    // space, and at any other break it starts just after it.
                    for (i in begin until end) {
                        val ch = c1[i]
                        if (CharUtils.isBreak(ch)) {
                            newBegin = i
                            if (ch != ' ') newBegin += 1
                            break
                        }
                    }
                    // If the forward break is more than 10 characters past begin, a break at most
                    // 10 characters before begin is used instead, or else begin is kept. Example:
                    // begin 70, forward break at 85, and a non-space break at 65 gives 66, which
                    // is kept; a break at 50 gives 51, so begin stays 70. With no forward break,
                    // newBegin equals begin and the cut stays at begin.
                    if (newBegin > begin + 10) {
                        newBegin = begin
                        for (i in begin-1 downTo 0) {
                            val ch = c1[i]
                            if (CharUtils.isBreak(ch)) {
                                newBegin = i
                                if (ch != ' ') newBegin += 1
                                break
                            }
                        }
                        if (newBegin >= begin - 10) begin = newBegin
                    } else {
                        begin = newBegin
                    }
                    val c1r = c1.substring(begin)
                    "#${idx + 1}. ...$c1r"
                }

                val ellipsized = c2
                val desc = ellipsized
                val builder = SpannableStringBuilder()
                var begin = builder.length
                builder.append(desc)
                var end = builder.length
                // The whole text gets normal style and black colour, then each occurrence of the
                // word is recoloured on top with the theme highlight.
                builder.setSpan(StyleSpan(Typeface.NORMAL), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.setSpan(ForegroundColorSpan(Color.BLACK), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (vm.word.isNotEmpty()) {
                    // Ranges are found in desc itself, so they already account for the #n. and ...
                    // prefix; endInclusive + 1 turns each range into the exclusive end that
                    // setSpan expects.
                    for (range in TextUtils.wordRanges(desc, vm.word)) {
                        begin = range.start
                        end = range.endInclusive + 1
                        builder.setSpan(ForegroundColorSpan(App.AppContext.theme().highlightColor()), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
                holder.textView.text = builder

                // The thumbnail comes from the item's file path and media URL through the base
                // adapter's loadThumbnail.
                loadThumbnail(talkItem.filepath(), false, talkItem.mediaUrl(), holder.imageView)
            }

            if (holder is SectionHolder) {
                if (entry.type != ItemList.EntryType.Section) return
                val sectionLabel = vm.sentenceList.sectionTitle(entry.section)

                holder.textView.text = sectionLabel
            }

        }

        /**
         * viewType holds a position here (see getItemViewType), so the entry at that position
         * picks the layout; any entry other than an Item gets the section layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val entry = vm.sentenceList.entryAt(viewType)
            when (entry.type) {
                ItemList.EntryType.Item -> {
                    val inflater = LayoutInflater.from(parent.context)
                    val v = inflater.inflate(LayoutIds.item_voca_sentences, parent, false)
                    return ItemHolder(v)
                }
                else -> {
                    val inflater = LayoutInflater.from(parent.context)
                    val v = inflater.inflate(LayoutIds.item_section, parent, false)
                    return SectionHolder(v)
                }
            }
        }
    }

    // Clears both lists and returns to Load0 before refreshState, so updateViews shows the loading
    // view and a new worker load starts.
    override fun reload() {
        vm.state = LoadState.Load0
        vm.items.clear()
        vm.sentenceList.clear()
        if (App.AppContext.ui().isAlive(this)) {
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).refreshAdapter()
        }
        refreshState()
    }

    // Returns true when it starts a smooth scroll to the first row, and false when the list is
    // already at offset 0.
    override fun scrollToTop(): Boolean {
        val recyclerView = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val offset = recyclerView.computeVerticalScrollOffset()
        if (offset != 0) {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0)
            return true
        }
        return false
    }

    // Sets the bar title only when the host is a HostActivity, with no subtitle and no buttons.
    override fun updateTitle() {
        if (!App.AppContext.ui().isAlive(this)) return
        val host = activity
        if (host is HostActivity) {
            host.setBarTitle("Word: ${vm.word}")
            host.setBarSubtitle(null)
            host.setBarButtons(null)
        }
        return super.updateTitle()
    }

    // Plays the pressed row's item and ignores section entries. Under a HostActivity it first
    // saves the item with SaveHistoryOperation on the UI thread; under any other host it only
    // plays. Playback errors are shown as alerts.
    class TedictAction(val fragment: VocaSentencesFragment, val view: View, val entry: ItemList.Entry) : () -> Unit {
        override fun invoke() {
            if (entry.type == ItemList.EntryType.Section) return
            val listMap = fragment.vm.items
            val itemMap = listMap[entry.datapos]
            val talkItem = itemMap["item"] as TalkItem
            val host = fragment.activity
            if (host is HostActivity) {
                host.runOnUiThread {
                    // getIdFilepath is asserted non-null, so an item without one throws before
                    // playback starts.
                    val op = SaveHistoryOperation(
                            talkItem.getIdFilepath()!!,
                            talkItem.mediaUrl())
                    op.execute(null)
                    PlayerService.getInstance().play(talkItem) { error ->
                        if (error != null)
                            Utils.showAlert(fragment, "Error", error, "")
                    }
                }
            } else {
                PlayerService.getInstance().play(talkItem) { error ->
                    if (error != null)
                        Utils.showAlert(fragment, "Error", error, "")
                }
            }
        }
    }

    // Same flow as TedictAction, but playback goes through playIsy.
    class TedictIsyAction(val fragment: VocaSentencesFragment, val view: View, val entry: ItemList.Entry) : () -> Unit {
        override fun invoke() {
            if (entry.type == ItemList.EntryType.Section) return
            val listMap = fragment.vm.items
            val itemMap = listMap[entry.datapos]
            val talkItem = itemMap["item"] as TalkItem
            val host = fragment.activity
            if (host is HostActivity) {
                host.runOnUiThread {
                    val op = SaveHistoryOperation(
                            talkItem.getIdFilepath()!!,
                            talkItem.mediaUrl())
                    op.execute(null)
                    PlayerService.getInstance().playIsy(talkItem) { error ->
                        if (error != null)
                            Utils.showAlert(fragment, "Error", error, "")
                    }
                }
            } else {
                PlayerService.getInstance().playIsy(talkItem) { error ->
                    if (error != null)
                        Utils.showAlert(fragment, "Error", error, "")
                }
            }
        }
    }

    // If a Repeater review already exists for the file, offers four choices: open the recorder,
    // repeat from the start, repeat from the last player time, or open the review history.
    // Otherwise it starts repeating at the last player time.
    class RepeatPlayerAction(val fragment: VocaSentencesFragment, val view: View, val entry: ItemList.Entry) : () -> Unit {
        override fun invoke() {
            if (entry.type == ItemList.EntryType.Section) return
            val listMap = fragment.vm.items
            val itemMap = listMap[entry.datapos]
            val talkItem = itemMap["item"] as TalkItem
            val rt = TalkItem.getReviewByReviewId(RecorderType.Repeater.id, talkItem.filepath())
            val playerTime = talkItem.getHistoryPlayerTime()
            if (rt != null) {
                Utils.showChoices(fragment, "Warning",
                        "You've already recorded it. What will you do?",
                        "Open Recorder" to {
                            // The review reaches RecorderActivity through
                            // HostActivity.recorderItem, which is set before the activity is
                            // started.
                            HostActivity.recorderItem = rt
                            fragment.startActivity(Intent(fragment.app(), RecorderActivity::class.java))
                        },
                        "Begin Repeat" to { TalkItem.beginRepeat(fragment, talkItem, view, entry) },
                        "Begin Repeat at Last" to { TalkItem.beginRepeat(fragment, talkItem, view, entry, playerTime) },
                        "Review History" to {
                            fragment.startActivity(Intent(fragment.app(), HostActivity::class.java)
                                    .putExtra("fragment_id", FragmentType.TalkReviews2.id)
                                    .putExtra("filepath", talkItem.filepath()))
                        })
            } else {
                fragment.requireActivity().runOnUiThread {
                    TalkItem.beginRepeat(fragment, talkItem, view, entry, playerTime)
                }
            }
        }
    }

    // Stops the spinner at once and calls refreshState; once the state is Loaded, this only
    // updates views and does not query again.
    class RefreshListener(val fragment: VocaSentencesFragment) : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            fragment.run {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).isRefreshing = false
                refreshState()
            }
        }
    }

    // Returns false so touches on the refresh layout pass on to its normal handling.
    class TouchListener(val fragment: VocaSentencesFragment) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return false
        }
    }

    // Runs after onCreateView, so the recycler and refresh layout exist, and after onCreate, so
    // the adapter can take vm. The final refreshState starts the first load when the state is
    // Load0, or otherwise just redraws the results the view model holds.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = SentenceAdapter(vm, this)
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
                .layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
                .adapter = adapter
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
                .listener = this
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh)
                .setColorSchemeResources(android.R.color.holo_blue_bright,
                        android.R.color.holo_green_light,
                        android.R.color.holo_orange_light,
                        android.R.color.holo_red_light)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh)
                .setOnRefreshListener(RefreshListener(this))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh)
                .setOnTouchListener(TouchListener(this))

        refreshState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view model is scoped to this fragment, so its word, state and lists are shared
        // across calls to this method for the same scope.
        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)

        arguments?.run {
            // A missing word argument becomes an empty string; with no arguments at all, word
            // stays uninitialized and the first read of it throws.
            vm.word = this.getString("word") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(LayoutIds.fragment_voca_sentences, container, false)
        val host = this.activity
        if (host is HostActivity) {
            val fmgr = this.childFragmentManager
            fmgr.beginTransaction().run {
                // These child fragments fill the containers that updateViews shows and hides.
                replace(ViewIds.loading, loadingFragment)
                replace(ViewIds.empty, emptyFragment)
                commit()
            }
        }
        return v
    }

    override fun onDestroyView() {
        val host = this.activity
        if (host is HostActivity) {
            val fmgr = this.childFragmentManager
            fmgr.beginTransaction().run {
                remove(emptyFragment)
                remove(loadingFragment)
                // commitAllowingStateLoss lets the removal go through even after the fragment
                // state has been saved.
                commitAllowingStateLoss()
            }
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Redraws from the current state and item count, and resets the bar title, each time the
        // fragment resumes.
        updateViews()
        updateTitle()
    }

    override fun onItemPressed(position: Int, itemView: View) {
        with(vm) {
            // Presses outside the row range and on the section header are ignored; an item row
            // opens a menu of three actions, each holding the pressed entry.
            if (position >= 0 && sentenceList.count() - 1 >= position) {
                val entry = sentenceList.entryAt(position)
                if (entry.type == ItemList.EntryType.Section) return
                val listMap = items[entry.datapos]
                showActionMenu(itemView, "Action", listOf(
                        "TEDICT" to TedictAction(fragment = this@VocaSentencesFragment,
                                view = itemView, entry = entry),
                        "TEDICTisy" to TedictIsyAction(fragment = this@VocaSentencesFragment,
                                view = itemView, entry = entry),
                        "Repeat Player" to RepeatPlayerAction(fragment = this@VocaSentencesFragment,
                                view = itemView, entry = entry)
                ))
            }
        }
    }

    override fun onItemReleased(position: Int, itemView: View) { }

    override fun onDragStarted() {
    }

    override fun onDragEnded() { }

    // Rows can be neither swiped nor deleted.
    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    override fun isDeletable(position: Int): Boolean {
        return false
    }

    override fun onItemSwiped(position: Int, itemView: View) {
    }

    override fun onEditingChanged() {
    }

    override fun onScrolledTo(newPosition: Int, firstPosition: Int) {
    }

    override fun onFragmentAdded(fmt: EmptyFragment) { }

    // Redraws when the empty fragment resumes, so the empty message set in updateViews can reach
    // its view.
    override fun onFragmentResumed(fmt: EmptyFragment) { updateViews() }
}
