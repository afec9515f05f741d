/*
 * Lists the keywords of the shared vocabulary index, each with the number of talks it appears in,
 * filtered as the user types. loadContent indexes and copies the dictionary on a background
 * thread, then posts the sorted result to the view. There, all is replaced and applyFilter
 * rebuilds shown and refreshes the adapter, the progress view, the empty state and its message.
 * Subclasses supply view lookup and the config store. Of the edit-listener callbacks, only
 * onItemClick does anything.
 */
package app.talk2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.talk.AppContext
import app.talk.LayoutIds
import app.talk.StringRes
import app.talk.ViewIds
import app.ui.CachedJsonStore
import app.ui.EmptyStateFragment
import app.ui.EditableRecyclerView
import app.ui.HostActivity
import app.ui.Screen
import com.dalvizo.base.MyLinearLayoutManager
import com.dalvizo.base.MyRecyclerView
import java.util.Locale

/**
 * The vocabulary tab: the keywords indexed from the saved talks' transcripts, each with the number
 * of talks it occurs in, filtered by the search box. A keyword opens its sentences (listModal).
 */
abstract class VocabularyFragment : Screen(), EditableRecyclerView.EditListener {

    abstract override fun clearViewCache()

    abstract fun findChildView(id: Int): View?

    /** The config store of the screen. */
    abstract fun getTalkStore(): CachedJsonStore

    /** Keyword and the number of talks holding it. */
    class Keyword(val word: String, val talks: Int)

    /**
     * Every keyword from the last load, sorted by word. shown is the filtered subset the adapter
     * displays, and both are changed only on the main thread.
     */
    private val all = ArrayList<Keyword>()
    private val shown = ArrayList<Keyword>()
    /**
     * Trimmed and lower-cased with Locale.ROOT, so " Home " becomes "home". An empty query shows
     * every keyword.
     */
    private var query = ""
    private val emptyFragment = EmptyStateFragment()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = shown.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(LayoutIds.wordRow, parent, false)
            // An anonymous holder, so each bind looks the row's text views up again with
            // findViewById.
            return object : RecyclerView.ViewHolder(v) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val k = shown[position]
            holder.itemView.findViewById<TextView>(ViewIds.textView).text = k.word
            holder.itemView.findViewById<TextView>(ViewIds.textView2).text = k.talks.toString()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root-screen list layout: the search box and list with the tab bar the bottom tabs set up.
        val view = inflater.inflate(LayoutIds.talkListFragment, container, false)
        // An empty list says why, as the other lists do.
        childFragmentManager.beginTransaction().replace(ViewIds.emptyContainer, emptyFragment).commit()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val recycler = findChildView(ViewIds.recycler) as MyRecyclerView
        recycler.setup(adapter, this)
        recycler.layoutManager = MyLinearLayoutManager(requireActivity())
        val swipe = findChildView(ViewIds.swipeRefresh) as SwipeRefreshLayout
        swipe.setOnRefreshListener {
            // The swipe spinner is cleared at once; the progress container that loadContent shows
            // marks the reload instead.
            swipe.isRefreshing = false
            loadContent()
        }
        val search = findChildView(ViewIds.search) as SearchView
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(text: String?): Boolean {
                search.clearFocus()
                // Submitting filters the same way as typing, after clearing focus to hide the
                // keyboard.
                return onQueryTextChange(text)
            }

            override fun onQueryTextChange(text: String?): Boolean {
                query = (text ?: "").trim().lowercase(Locale.ROOT)
                applyFilter()
                return true
            }
        })
        loadContent()
    }

    override fun onResume() {
        super.onResume()
        updateToolbar()
    }

    /** The tab's own title with no bar buttons, so the bars of the tab shown before go. */
    override fun setupToolbar() {
        super.setupToolbar()
        setTitle("Vocabulary")
        setNavigationItem(null)
        setLeftItem(null)
        setRightItem(null)
        applyToolbar()
    }

    /** Indexes the saved talks not yet indexed (off the main thread), then lists the keywords. */
    override fun loadContent() {
        (findChildView(ViewIds.progressContainer) as LinearLayout?)?.visibility = View.VISIBLE
        // Indexing runs on a plain thread, and results reach the lists only through view.post. If
        // the view is already gone, view is null and the result is dropped.
        Thread {
            val voca = AppContext.instance.getVocabulary()
            voca.indexNames()
            val words = ArrayList<Keyword>()
            // Reads the dictionary by index as key and value pairs. The size of each value is the
            // number of talks that hold the word, and blank words are skipped.
            for (i in 0 until voca.dictionary.size) {
                val word = voca.dictionary.keyAt(i) as String
                val talks = voca.dictionary.valueAt(i) as Map<*, *>
                if (word.isNotBlank()) words.add(Keyword(word, talks.size))
            }
            // Plain string order, so "Zoo" sorts before "apple".
            words.sortBy { it.word }
            view?.post {
                all.clear()
                all.addAll(words)
                applyFilter()
            }
        }.start()
    }

    private fun applyFilter() {
        shown.clear()
        // A substring match, so the query "at" keeps both "that" and "water".
        all.filterTo(shown) { query.isEmpty() || it.word.contains(query) }
        adapter.notifyDataSetChanged()
        (findChildView(ViewIds.progressContainer) as LinearLayout?)?.visibility = View.INVISIBLE
        (findChildView(ViewIds.emptyContainer) as LinearLayout?)?.visibility =
            if (shown.isEmpty()) View.VISIBLE else View.INVISIBLE
        // With no query, an empty list means nothing has been indexed yet; with a query, it means
        // nothing matched. Before messageView exists, the call does nothing.
        emptyFragment.messageView()?.setText(if (query.isEmpty()) StringRes.doNewDictationFirst else StringRes.noResults)
    }

    override fun handleBackPress(): Boolean {
        val recycler = findChildView(ViewIds.recycler) as MyRecyclerView? ?: return false
        // If the list is scrolled, back scrolls it to the top and consumes the press. At the top,
        // the press is passed on.
        if (recycler.computeVerticalScrollOffset() != 0) {
            recycler.scrollToTop(true)
            return true
        }
        return false
    }

    override fun onItemClick(index: Int, view: View) {
        // Ignores positions that are no longer valid, such as a click on a row after shown has
        // shrunk.
        if (index < 0 || index >= shown.size) return
        val host = activity as? HostActivity ?: return
        val args = Bundle()
        // Opens listModal with this single keyword as its list and the searchable flag set.
        args.putStringArrayList("keywords", arrayListOf(shown[index].word))
        args.putBoolean("searchable", true)
        host.navigateWithAnimations(ViewIds.listModal, null, args)
    }

    /**
     * Rows can't be deleted or swiped, so the edit callbacks below are left empty.
     */
    override fun canDeleteAt(index: Int): Boolean = false

    override fun isSwipeable(index: Int): Boolean = false

    override fun onDeleteStarted() {}

    override fun onEditingChanged() {}

    override fun onItemDeleteClick(index: Int, view: View) {}

    override fun onItemLongClick(index: Int, view: View) {}

    override fun onItemMoved(index: Int, index2: Int) {}

    override fun onItemTouch(recyclerView: RecyclerView, motionEvent: MotionEvent, index: Int): Boolean = false

    override fun onSelectionCleared() {}
}
