/*
 * Shows the recorded activity for one day or a date range as one sectioned, searchable list, with
 * talk playback, dictation progress, dictation words to review and vocabulary entries. The dates
 * come from the fragment arguments and are kept in a view model together with the query and three
 * lists: all rows, the rows that pass the query, and a sectioned index over those rows. buildItems
 * flattens three archive maps into uniform row maps, filterItems narrows them by query, and
 * resetEntries groups them into sections. loadIfNeeded starts background work according to
 * LoadState. The adapter turns each indexed entry into an image row, a two-text row or a section
 * header.
 */
package com.dalvizo.talkdict

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dalvizo.BaseFragment3
import com.dalvizo.DateUtils
import com.dalvizo.EmptyFragment
import com.dalvizo.FragmentRecyclerAdapter
import com.dalvizo.HostActivity
import com.dalvizo.ItemList
import com.dalvizo.LoadingFragment
import com.dalvizo.MyRecyclerView
import com.dalvizo.Navigation2
import com.dalvizo.RecyclerFragment
import com.dalvizo.TextUtils
import com.dalvizo.Utils
import java.util.Date
import java.util.HashMap
import java.util.HashSet

/**
 * The fragment is its own listener for recycler, empty-view and loading-view callbacks. vm must be
 * set in onCreate before onActivityCreated builds the adapter, because both lateinit fields are
 * read from then on.
 */
class ArchivesDetailFragment : BaseFragment3(), MyRecyclerView.RecyclerEventListener, EmptyFragment.EmptyFragmentListener, LoadingFragment.LoadingFragmentListener {
    // Views of the layout, found by id (they were kotlinx.android.synthetic properties).
    private val recycler get() = requireView().findViewById<MyRecyclerView>(R.id.recycler)
    private val refresh get() = requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.refresh)
    private val loading get() = requireView().findViewById<View>(R.id.loading)
    private val empty get() = requireView().findViewById<View>(R.id.empty)
    private val search get() = requireView().findViewById<androidx.appcompat.widget.SearchView>(R.id.search)

    /**
     * Load0 asks for a full rebuild from the archives and Load1 for a load after only the query
     * changed. Loading and Loaded make loadIfNeeded do nothing, so a second call cannot start a
     * second thread.
     */
    enum class LoadState {
        Load0, Load1, Loading, Loaded
    }

    /**
     * Any value other than None makes showsLoadingDetail return true and loadingText add
     * downloader progress. onPause puts it back to None.
     */
    enum class DisplayState {
        None, Data, DataAndImage
    }

    /**
     * Taken from ViewModelProviders, so the dates, query, lists and states outlive a configuration
     * change of the fragment.
     */
    class MyViewModel : ViewModel() {
        /**
         * buildItems needs startDate set; a null endDate means the single day startDate.
         */
        var startDate: Date? = null
        var endDate:Date? = null
        var scrollPosition: MyRecyclerView.ScrollPosition? = null
        var lastDate: Date? = null
        var scrollFraction: Float = 0f
        var loadState = LoadState.Load0

        /**
         * Every row built from the archives, before filtering; only reload empties it.
         */
        val items = kotlin.collections.ArrayList<HashMap<String, Any>>()
        /**
         * The rows on screen after filtering; entry.datapos values index into this list.
         */
        val arrItems = kotlin.collections.ArrayList<HashMap<String, Any>>()
        /**
         * Sectioned view of arrItems; the adapter counts and positions rows by this list, not by
         * arrItems.
         */
        val entries = ItemList()

        /**
         * Stored trimmed by applySearch, so comparing against it ignores surrounding spaces.
         */
        var query = ""
        var displayState = DisplayState.None
    }

    /**
     * Reads vm directly on every call, so the adapter's contents follow whatever the fragment last
     * put into entries.
     */
    class ArchivesAdapter(private val vm: MyViewModel, fragment: RecyclerFragment) : FragmentRecyclerAdapter(fragment) {

        override fun getItemCount(): Int {
            return this.vm.entries.count()
        }

        /**
         * Returning the position makes every row its own view type. onCreateViewHolder therefore
         * receives a position and can pick the layout from the entry, and holders are never reused
         * for another position.
         */
        override fun getItemViewType(pos: Int): Int {
            return pos
        }

        class ImageTextViewHolder : RecyclerView.ViewHolder {
            val imageView: ImageView by lazy { itemView.findViewById<ImageView>(R.id.imageView) }
            val textView: TextView by lazy { itemView.findViewById<TextView>(R.id.textView) }

            constructor(itemView: View) : super(itemView)
        }

        class SectionViewHolder : RecyclerView.ViewHolder {
            val textView: TextView by lazy { itemView.findViewById<TextView>(R.id.textView) }

            constructor(itemView: View) : super(itemView)
        }

        class TextViewHolder : RecyclerView.ViewHolder {
            val textView: TextView by lazy { itemView.findViewById<TextView>(R.id.textView) }
            val textView2: TextView by lazy { itemView.findViewById<TextView>(R.id.textView2) }

            constructor(itemView: View) : super(itemView)
        }

        /**
         * The second parameter is the view type, which equals the adapter position because of
         * getItemViewType.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): RecyclerView.ViewHolder {
            val entry = this.vm.entries.entry(position)
            if (entry.type == ItemList.EntryType.Item) {
                // An item entry must point into arrItems; section entries carry no data position.
                Utils.assertTrue(this, entry.datapos != -1)

                val item = this.vm.arrItems[entry.datapos]
                val typeText = item["type"] as String
                // Talk rows (movie, dictation) get the image-and-text layout and word rows (dword,
                // word) the two-text layout. If the assertion for any other type returns, the row
                // falls through to the section layout.
                if (typeText == "movie" || typeText == "dictation") {
                    val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_image_text1_detail, viewGroup, false)
                    return ImageTextViewHolder(v)
                } else if (typeText == "dword" || typeText == "word") {
                    val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_text1_righttext, viewGroup, false)
                    return TextViewHolder(v)
                }

                Utils.assertTrue(this, false)
            }

            val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_section, viewGroup, false)
            return SectionViewHolder(v)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val entry = this.vm.entries.entry(position)
            if (viewHolder is ImageTextViewHolder) {
                if (entry.type != ItemList.EntryType.Item) {
                    return
                }
                // Guards against an entry that is stale relative to arrItems, for example while
                // the lists are being cleared and refilled.
                if (entry.datapos == -1 || this.vm.arrItems.count() <= entry.datapos) {
                    return
                }
                val e = this.vm.arrItems[entry.datapos]

                var typeText = e["type"] as String

                @Suppress("UNCHECKED_CAST")
                val dict = e["dict"] as HashMap<String, Any>
                val item = e["item"] as TalkItem

                // Counts the status lines that may appear under the title, so the title is cut to
                // 5 minus offset lines. A movie with both progress and repeated gives offset 2, so
                // the title gets at most 3 lines.
                var offset = 0
                when (typeText) {
                    "movie" -> {
                        if (dict.containsKey("progress"))
                            offset += 1
                        if (dict.containsKey("repeated"))
                            offset += 1
                    }
                    "dictation" -> {
                        val finishedChar = dict["finished-char"] as? Int ?: 0
                        val startedChar = dict["started-char"] as? Int ?: 0
                        val completedChar = dict["completed-char"] as? Boolean ?: false
                        if (finishedChar > 0)
                            offset += 1
                        if (startedChar > 0)
                            offset += 1
                        if (completedChar)
                            offset += 1

                        val finishedWord = dict["finished-word"] as? Int ?: 0
                        val startedWord = dict["started-word"] as? Int ?: 0
                        val completedWord = dict["completed-word"] as? Boolean ?: false
                        if (finishedWord > 0)
                            offset += 1
                        if (startedWord > 0)
                            offset += 1
                        if (completedWord)
                            offset += 1
                    }
                    else -> {
                    }
                }

                var itemTextView = viewHolder.textView
                var tag = item.title()
                // Fits the title to 200dp of width before any status text is appended.
                tag = TextUtils.fitLines(tag, itemTextView, Utils.dp(200), 5 - offset)

                val ssb = SpannableStringBuilder()
                var start = ssb.length
                ssb.append(tag)
                var end = ssb.length
                ssb.setSpan(StyleSpan(Typeface.NORMAL), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                ssb.setSpan(ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                if (typeText == "movie") {
                    if (dict.containsKey("progress")) {
                        ssb.append("\n")
                        val progress = dict["progress"] as Double
                        // Progress is a fraction. 0.995 becomes 99.5% PLAYED in green, while 0.42
                        // becomes 42.0% PLAYED in orange; only values above 0.99 turn green.
                        val color = if (progress > 0.99) Color.parseColor("#1abd9c") else Color.parseColor("#e67d22")
                        start = ssb.length
                        tag = String.format("%.1f", progress * 100) + "% PLAYED"
                        ssb.append(tag)
                        end = ssb.length
                        ssb.setSpan(RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ssb.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ssb.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }

                    // Shows how many entries the stored set holds, not their values.
                    if (dict.containsKey("repeated")) {
                        ssb.append("\n")
                        @Suppress("UNCHECKED_CAST")
                        val set = dict["repeated"] as HashSet<Int>
                        start = ssb.length
                        tag = "REPEATPLAY (" + set.size.toString() + " ITEM(s))"
                        ssb.append(tag)
                        end = ssb.length
                        val color = Color.parseColor("#e67d22")
                        ssb.setSpan(RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ssb.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ssb.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } else if (typeText == "dictation") {
                    // A dictation row always gets a line break and a status span, even when every
                    // count is zero and the span is empty.
                    ssb.append("\n")
                    start = ssb.length

                    val finishedChar = dict["finished-char"] as? Int ?: 0
                    val startedChar = dict["started-char"] as? Int ?: 0
                    val completedChar = dict["completed-char"] as? Boolean ?: false

                    // The label ends in a space, so the comma is only added after COMPLETED.
                    // Completed with 3 finished and 5 started gives COMPLETED, 3 FINISHED / 5
                    // TRIED; only 2 started gives 2 TRIED.
                    if (finishedChar > 0 || startedChar > 0 || completedChar) {
                        ssb.append("TEDICT: ")
                        if (completedChar)
                            ssb.append("COMPLETED")
                        if (finishedChar > 0) {
                            if (ssb.isNotEmpty() && ssb[ssb.length-1] != ' ')
                                ssb.append(", ")
                            ssb.append("$finishedChar FINISHED")
                        }
                        if (startedChar > 0) {
                            if (finishedChar > 0) {
                                ssb.append(" / ")
                            }
                            ssb.append("$startedChar TRIED")
                        }
                    }

                    val finishedWord = dict["finished-word"] as? Int ?: 0
                    val startedWord = dict["started-word"] as? Int ?: 0
                    val completedWord = dict["completed-word"] as? Boolean ?: false

                    if (finishedWord > 0 || startedWord > 0 || completedWord) {
                        // The word summary starts a new line unless the text already ends in one,
                        // which happens only when no character summary was written.
                        if (ssb.isNotEmpty() && ssb.last() != '\n')
                            ssb.append("\n")
                        ssb.append("TEDICTisy: ")
                        if (completedWord)
                            ssb.append("COMPLETED")
                        if (finishedWord > 0) {
                            if (ssb.isNotEmpty() && ssb[ssb.length-1] != ' ')
                                ssb.append(", ")
                            ssb.append("$finishedWord FINISHED")
                        }
                        if (startedWord > 0) {
                            if (finishedWord > 0) {
                                ssb.append(" / ")
                            }
                            ssb.append("$startedWord TRIED")
                        }
                    }

                    end = ssb.length

                    // One color covers both summaries: green if either part is completed,
                    // otherwise orange.
                    val color = if (completedChar || completedWord) Color.parseColor("#1abd9c") else Color.parseColor("#e67d22")
                    ssb.setSpan(RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ssb.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ssb.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                itemTextView.text = ssb

                // The image is only requested when the item has a non-empty URL; otherwise the
                // image view keeps whatever the layout gives it.
                tag = item.imageUrl()
                if (tag.count() > 0) {
                    val imageView = viewHolder.imageView
                    loadImage(tag, false, item.name(), imageView)
                }
            } else if (viewHolder is TextViewHolder) {
                if (entry.type != ItemList.EntryType.Item) {
                    return
                }
                if (entry.datapos == -1 || this.vm.arrItems.count() <= entry.datapos) {
                    return
                }
                val e = this.vm.arrItems[entry.datapos]

                val typeText = e["type"] as String
                @Suppress("UNCHECKED_CAST")
                val dict = e["dict"] as HashMap<String, Any>
                val key = e["word"] as String
                val value = e["text"] as String
                val textView1 = viewHolder.textView
                textView1.text = key
                val textView2 = viewHolder.textView2
                textView2.text = value
                // The text size preference only applies to the right-hand detail text, not to the
                // word itself.
                val n = App.AppContext.preferences().detailTextSize().value()
                textView2.textSize = n
            } else if (viewHolder is SectionViewHolder) {
                // A section holder bound to a non-section entry is left as it is.
                if (entry.type != ItemList.EntryType.Section) {
                    return
                }
                val str = this.vm.entries.sectionTitle(entry.section)
                val textView = viewHolder.textView
                textView.text = str
            }
        }

        companion object
    }

    /**
     * Full reset: back to Load0 and all three lists emptied. The adapter is refreshed only while
     * the fragment is alive, so no view is touched after it is gone. onResume calls this, so the
     * data is rebuilt on every resume.
     */
    override fun reload() {
        this.vm.loadState = LoadState.Load0
        this.vm.items.clear()
        this.vm.arrItems.clear()
        this.vm.entries.clear()

        if (App.AppContext.fragments().isAlive(this)) {
            recycler.refreshAdapter()
        }

        loadIfNeeded()
    }

    /**
     * Unlike reload, this keeps items and empties only arrItems and entries, setting Load1 for a
     * load after the query changed.
     */
    private fun reloadData() {
        this.vm.loadState = LoadState.Load1
        this.vm.arrItems.clear()
        this.vm.entries.clear()

        if (App.AppContext.fragments().isAlive(this)) {
            recycler.refreshAdapter()
        }

        loadIfNeeded()
    }

    /**
     * Dispatches on the load state, then always refreshes visibility so the loading view appears
     * at once.
     */
    private fun loadIfNeeded() {
        when (this.vm.loadState) {
        LoadState.Load0 -> startLoadingArchives()
        LoadState.Load1 -> startLoadingDictation()
        LoadState.Loading, LoadState.Loaded -> {
        }
    }

        updateViews()
    }

    /**
     * The state becomes Loading before the thread starts, so a load call that overlaps it falls
     * into the no-op branch.
     */
    private fun startLoadingArchives() {
        this.vm.loadState = LoadState.Loading
        Thread(LoadTask(this)).start()
    }

    /**
     * Builds every row from the three archives, using the range when endDate is set and the single
     * day otherwise. Rows come in this order: talk playback, dictation per talk, dictation words,
     * vocabulary. Only the two word groups are sorted; the first two follow the maps' own key
     * order. Each row holds section, type, dict and a search string, plus either item or word and
     * text.
     */
    private fun buildItems(): kotlin.collections.ArrayList<HashMap<String, Any>> {
        val items = kotlin.collections.ArrayList<HashMap<String, Any>>()

        val dicts1 = if (this.vm.endDate != null) App.AppContext.archives().talkArchive().between(this.vm.startDate!!, this.vm.endDate!!) else App.AppContext.archives().talkArchive().onDay(this.vm.startDate!!)
        val dicts2 = if (this.vm.endDate != null) App.AppContext.archives().dictationArchive().between(this.vm.startDate!!, this.vm.endDate!!) else App.AppContext.archives().dictationArchive().onDay(this.vm.startDate!!)
        val dicts3 = if (this.vm.endDate != null) App.AppContext.archives().vocabularyArchive().between(this.vm.startDate!!, this.vm.endDate!!) else App.AppContext.archives().vocabularyArchive().onDay(this.vm.startDate!!)

        for (key in dicts1.keys) {
            val value = dicts1[key] ?: continue
            val dict = value
            // Each archive key is resolved through the talk store to get the title, name and image
            // URL used by the adapter.
            val item = App.AppContext.talkStore().find(key)
            val newItem = HashMap<String, Any>()
            newItem["section"] = "TED TALK"
            newItem["type"] = "movie"
            newItem["item"] = item
            newItem["dict"] = dict
            // filterItems matches against this section-plus-title text, so a query can hit a
            // section name as well as a title.
            newItem["search"] = newItem["section"].toString() + " " + item.title()

            items.add(newItem)
        }

        for (key in dicts2.keys) {
            // This key holds a nested map of per-word statistics, not a talk, so it is skipped
            // here and expanded below.
            if (key == "words")
                continue

            val value = dicts2[key] ?: continue
            val dict = value
            val item = App.AppContext.talkStore().find(key)
            val newItem = HashMap<String, Any>()
            newItem["section"] = "DICTATION"
            newItem["type"] = "dictation"
            newItem["item"] = item
            newItem["dict"] = dict
            newItem["search"] = newItem["section"].toString() + " " + item.title()

            items.add(newItem)
        }

        val value = dicts2["words"]
        if (value != null) {
            @Suppress("UNCHECKED_CAST")
            val dicts = value as HashMap<String, Any>
            val keys = kotlin.collections.ArrayList<String>()
            keys.addAll(dicts.keys)
            // WordOrder receives the statistics map, so the order can depend on each word's values
            // and not only on the word.
            keys.sortWith(WordOrder(dicts))

            for (key in keys) {
                val dict = dicts[key] ?: continue

                val newItem = HashMap<String, Any>()
                newItem["section"] = "DICTATION - WORDS TO REVIEW"
                newItem["type"] = "dword"
                newItem["word"] = key
                newItem["dict"] = dict

                var text: String
                var count = 0

                // Builds the right-hand text. With 2 incorrected, 1 replayed and 4 skipped, count
                // reaches 2 and the text is 2 WRONG, 1 REPLAYED, line break, 4 SKIPPED. With only
                // 3 skipped it is just 3 SKIPPED.
                @Suppress("UNCHECKED_CAST")
                val mr = dict as HashMap<String, Any>
                val sb = StringBuffer()
                if (mr.containsKey("incorrected")) {
                    count += 1
                    // A present key whose value is not an Int is shown as 0.
                    sb.append(mr["incorrected"] as? Int ?: 0).append(" WRONG")
                }
                if (mr.containsKey("replayed")) {
                    count += 1
                    if (sb.isNotEmpty())
                        sb.append(", ")
                    sb.append(mr["replayed"] as? Int ?: 0).append(" REPLAYED")
                }
                if (mr.containsKey("skipped")) {
                    // count counts only the first two parts, so skipped moves to a second line
                    // only when both precede it.
                    if (count >= 2)
                        sb.append(",\n")
                    else {
                        if (sb.isNotEmpty())
                            sb.append(", ")
                    }
                    sb.append(mr["skipped"] as? Int ?: 0).append(" SKIPPED")
                }
                text = sb.toString()

                newItem["text"] = text
                newItem["search"] = newItem["section"].toString() + " " + key + " " + newItem["text"]

                items.add(newItem)
            }
        }

        val keys2 = kotlin.collections.ArrayList<String>()
        keys2.addAll(dicts3.keys)
        keys2.sortWith(WordOrderVocabulary())

        for (key2 in keys2) {
            val dict = dicts3[key2] ?: continue

            val newItem = HashMap<String, Any>()
            newItem["section"] = "VOCABULARY"
            newItem["type"] = "word"
            newItem["word"] = key2
            newItem["dict"] = dict

            var text = ""

            @Suppress("UNCHECKED_CAST")
            val mr = dict as HashMap<String, Any>
            val sb = StringBuffer()

            // Searched and bookmarked share a line and the repeat count always starts a new one.
            // All three with a set of 2 give SEARCHED, BOOKMARKED, line break, REPEATPLAY (2
            // ITEM(s)).
            if (mr.containsKey("searched")) {
                sb.append("SEARCHED")
            }
            if (mr.containsKey("bookmarked")) {
                if (sb.isNotEmpty())
                    sb.append(", ")
                sb.append("BOOKMARKED")
            }
            if (mr.containsKey("repeatPlayed")) {
                if (sb.isNotEmpty())
                    sb.append(",\n")
                @Suppress("UNCHECKED_CAST")
                val set = mr["repeatPlayed"] as HashSet<String>
                sb.append("REPEATPLAY (" + set.size.toString() + " ITEM(s))")
            }
            text = sb.toString()
            newItem["text"] = text
            // The search text includes the generated status text, so queries such as bookmarked
            // also match.
            newItem["search"] = newItem["section"].toString() + " " + key2 + " " + newItem["text"]

            items.add(newItem)
        }

        return items
    }

    /**
     * Same guard as startLoadingArchives, but runs the task used after a query change.
     */
    private fun startLoadingDictation() {
        this.vm.loadState = LoadState.Loading
        Thread(LoadDictionaryTask(this)).start()
    }

    /**
     * Rebuilds the sectioned index from arrItems, grouping by each row's section string and using
     * that string as the header title.
     */
    private fun resetEntries() {
        this.vm.entries.clear()
        this.vm.entries.addAll(this.vm.arrItems, 0, { item -> item["section"] as String }, { section -> section })
    }

    /**
     * Does nothing without a live fragment. When loaded, an empty list shows the empty view with a
     * message that depends on the query. While loading, the spinner shows only when no rows exist
     * yet, so rows already loaded stay visible.
     */
    private fun updateViews() {
        if (!App.AppContext.fragments().isAlive(this)) {
            return
        }

        if (this.vm.loadState == LoadState.Loaded) {
            loading.visibility = View.INVISIBLE
            if (this.vm.arrItems.count() <= 0) {
                recycler.visibility = View.INVISIBLE
                empty.visibility = View.VISIBLE

                val msgId: Int
                if (this.vm.query.isEmpty()) {
                    msgId = R.string.empty_list_default
                } else {
                    msgId = R.string.empty_search_1
                }

                // The empty fragment's text view can be missing before its view exists;
                // onEmptyFragmentReady calls this again to set the message.
                val emptyTextView = this.emptyFragment.textView()
                emptyTextView?.setText(msgId)
            } else {
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.VISIBLE
            }
        } else {
            if (this.vm.arrItems.count() <= 0) {
                loading.visibility = View.VISIBLE
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.INVISIBLE
            } else {
                loading.visibility = View.INVISIBLE
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.VISIBLE
            }
        }

        // Scroll handling is deferred until after the next layout so it works on rows that are
        // already laid out.
        recycler.runAfterLayout(ArchivesAdapterScrollHandler(this))
    }

    /**
     * Returns a new list and leaves the input untouched. A row is kept only if every query token
     * occurs, ignoring case, in its search text. For example, dict wrong matches a words-to-review
     * row whose text holds 2 WRONG. An empty query keeps every row.
     */
    private fun filterItems(arrItems: kotlin.collections.ArrayList<HashMap<String, Any>>): kotlin.collections.ArrayList<HashMap<String, Any>> {
        val items = kotlin.collections.ArrayList<HashMap<String, Any>>()
        val query = this.vm.query
        val queryTokens = TextUtils.splitWords(query)

        if (queryTokens.count() > 0) {
            for (i in 0..arrItems.count() - 1) {
                val entry = arrItems[i]
                val entryString = entry["search"] as String
                var include = true
                for (queryToken in queryTokens) {
                    if (entryString.indexOf(queryToken, 0, true) == -1) {
                        include = false
                        break
                    }
                }

                if (include) {
                    items.add(entry)
                }
            }
        } else {
            for (i in 0..arrItems.count() - 1) {
                val entry = arrItems[i]
                items.add(entry)
            }
        }

        return items
    }

    /**
     * Only a query that differs after trimming triggers reloadData, so adding trailing spaces
     * causes no reload.
     */
    private fun applySearch(newText: String?) {
        val query = (newText as CharSequence).trim().toString()
        if (query != this.vm.query) {
            this.vm.query = query
            this.reloadData()
        }
    }

    override fun scrollFraction(): Float {
        return this.vm.scrollFraction
    }

    override fun showsLoadingDetail(): Boolean {
        return this.vm.displayState != DisplayState.None
    }

    /**
     * Returns true only when there was an offset to scroll back, letting the caller act on a tap
     * at the top.
     */
    override fun scrollToTop(): Boolean {
        val manager = recycler.layoutManager as LinearLayoutManager
        if (recycler.computeVerticalScrollOffset() != 0) {
            manager.smoothScrollToPosition(recycler, null, 0)
            return true
        }
        return false
    }

    /**
     * tag is an adapter position. Out-of-range positions and section headers are ignored. Talk
     * rows open the detail screen by item name, word rows open the word menu when the host is a
     * HostActivity, and the search field loses focus in each remaining branch.
     */
    override fun onItemClick(tag: Int, view: View) {
        val lastIndex = this.vm.entries.count() - 1
        if (tag < 0 || tag > lastIndex) {
            return
        }

        val entry = this.vm.entries.entry(tag)
        if (entry.type == ItemList.EntryType.Section) {
            return
        }
        val row = this.vm.arrItems[entry.datapos]

        @Suppress("UNCHECKED_CAST")
        val rowx = row as HashMap<String, Any>
        val type = rowx["type"] as String
        if (type == "movie" || type == "dictation") {
            val item = rowx["item"] as TalkItem
            val args = Bundle()
            args.putString("name", item.name())
            Navigation2.navigate(view, R.id.fragment_talk_detail, args)

            search.clearFocus()
        } else if (type == "word" || type == "dword") {
            val key = rowx["word"] as String
            val activity = this.getActivity()
            if (activity is HostActivity) {
                Strings.showWordMenu(key, activity, view, SearchOnClick(this))
            }
            search.clearFocus()
        } else {
            search.clearFocus()
        }
    }

    override fun onItemLongClick(tag: Int, view: View?) {

    }

    override fun onItemAccessoryClick(tag: Int, view: View) {

    }

    override fun canMoveItem(tag: Int): Boolean {
        return false
    }

    override fun canDeleteItem(tag: Int): Boolean {
        return false
    }

    override fun onScrollChanged(xPos: Int, yPos: Int) {

    }

    override fun onTouchDown() {
        search.clearFocus()
    }

    override fun onScrollStarted() {

    }

    override fun onScrollStopped() {

    }

    /**
     * Collapsing and then expanding the search view reopens it, so a tap on the empty view leads
     * straight to a new search.
     */
    override fun onEmptyFragmentClick(fragment: EmptyFragment) {
        search.setIconified(true)
        search.setIconified(false)
    }

    /**
     * Runs when the empty fragment's view exists, so the message and visibility are set now that
     * its text view can be found.
     */
    override fun onEmptyFragmentReady(fragment: EmptyFragment) {
        updateViews()
    }

    /**
     * With a detail display state the text adds the downloader's formatted current progress on a
     * second line.
     */
    override fun loadingText(): String {
        if (this.vm.displayState != DisplayState.None) {
            return "LOADING\n" + App.AppContext.downloader().progressText(App.AppContext.downloader().progress())
        } else {
            return "LOADING"
        }
    }

    /**
     * The view hierarchy exists here, so the recycler, refresh control and search view are wired
     * before the first load. This is also where the lateinit adapter is assigned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.adapter = ArchivesAdapter(this.vm, this)

        recycler.layoutManager = LinearLayoutManager(this.requireActivity())
        recycler.adapter = this.adapter
        recycler.setListener(this)

        refresh.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light)
        refresh.setOnRefreshListener(RefreshOnListener(this))
        refresh.setOnTouchListener(TouchOnListener(this))

        search.setQueryHint("Search")
        search.setOnQueryTextListener(QueryOnListener(this))

        loadIfNeeded()
    }

    /**
     * date1 and date2 are parsed by DateUtils. If date2 is missing, endDate stays null and the
     * screen shows a single day.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModelFactory = ViewModelProviders.of(this)
        this.vm = viewModelFactory.get(MyViewModel::class.java)
        val args = getArguments()
        if (args != null) {
            val dateText1 = args.getString("date1")
            val dateText2 = args.getString("date2")
            if (dateText1 != null)
                this.vm.startDate = DateUtils.parse(dateText1)
            if (dateText2 != null)
                this.vm.endDate = DateUtils.parse(dateText2)
        }
    }

    /**
     * The loading and empty child fragments are placed into their containers only under a
     * HostActivity; onDestroyView removes them under the same check.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId: Int = R.layout.fragment_archives_detail
        val view = inflater.inflate(layoutId, container, false)

        if (this.getActivity() is HostActivity) {
            val childFragmentManager = this.getChildFragmentManager()
            val childTransaction = childFragmentManager.beginTransaction()
            childTransaction.replace(R.id.loading, this.loadingFragment)
            childTransaction.replace(R.id.empty, this.emptyFragment)
            childTransaction.commit()
        }

        return view
    }

    /**
     * Removal uses commitAllowingStateLoss because the view can be destroyed after the fragment
     * state has been saved, when a plain commit would throw.
     */
    override fun onDestroyView() {
        if (this.getActivity() is HostActivity) {
            val childFragmentManager = this.getChildFragmentManager()
            val childTransaction = childFragmentManager.beginTransaction()

            childTransaction.remove(this.emptyFragment)
            childTransaction.remove(this.loadingFragment)
            childTransaction.commitAllowingStateLoss()
        }

        super.onDestroyView()
    }

    /**
     * Clears the saved scroll position and display state, so returning to the screen does not
     * restore them.
     */
    override fun onPause() {
        super.onPause()

        this.vm.displayState = DisplayState.None
        this.vm.scrollPosition = null

        search.clearFocus()
    }
    
    /**
     * Puts the stored query back into the search view without submitting it, then calls reload for
     * a full rebuild and updates the title.
     */
    override fun onResume() {
        super.onResume()
        search.setQuery(this.vm.query, false)
        reload()
        updateActivityTitle()
    }

    /**
     * A range is shown as two short dates joined by a dash, a single day in the long format, and
     * no date as an empty title. Subtitle and nav items are cleared for this screen.
     */
    override fun updateActivityTitle() {
        if (!App.AppContext.fragments().isAlive(this))
            return

        val activity = this.getActivity()
        if (activity is HostActivity) {
            var result: String
            val startDate = this.vm.startDate
            val endDate = this.vm.endDate
            if (startDate != null && endDate != null) {
                result = DateUtils.formatShort(startDate) + " - " + DateUtils.formatShort(endDate)
            } else if (startDate != null) {
                result = DateUtils.formatLong(startDate)
            } else {
                result = ""
            }
            activity.setNavTitle(result)
            activity.setNavSubtitle(null)
            activity.setNavItems(null)
        }

        super.updateActivityTitle()
    }

    companion object

    /**
     * Assigned in onActivityCreated; vm is assigned in onCreate from the view model provider.
     */
    private lateinit var adapter: ArchivesAdapter
    lateinit var vm: MyViewModel
    /**
     * The child fragments are created once per fragment instance and reused each time the view is
     * rebuilt.
     */
    private val loadingFragment = LoadingFragment()
    private val emptyFragment = EmptyFragment()
}
