/*
 * Shows a paged list of remote talks in a RecyclerView, filtered by language, topic tag, duration
 * and sort order, with a loading panel, an empty panel and filter buttons above it. A three-state
 * machine in MyViewModel (Load0, Loading, Loaded) drives loading. dispatchLoadState either
 * restores a recent JSON snapshot from the state store or starts a background thread that fetches
 * the first or the next page. Every filter change saves the setting and calls reload, which clears
 * the snapshot, the lists and the page and starts again from Load0. onPause writes the lists,
 * paging, filters and scroll position, so a return within ten minutes in the same language can
 * skip fetching.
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
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dalvizo.DateUtils
import com.dalvizo.EmptyFragment
import com.dalvizo.HostActivity
import com.dalvizo.JsonStateStore
import com.dalvizo.LanguageFragment
import com.dalvizo.LoadingFragment
import com.dalvizo.MyButton
import com.dalvizo.MyRecyclerView
import com.dalvizo.Navigation2
import com.dalvizo.TextUtils
import com.dalvizo.Utils
import com.dalvizo.ValueTableFragment
import com.dalvizo.FragmentRecyclerAdapter
import com.dalvizo.RecyclerFragment

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class TalkRemoteFragment : BaseFragment(),
    MyRecyclerView.RecyclerEventListener, EmptyFragment.EmptyFragmentListener, LanguageFragment.LanguageListener, TalkTopicFragment.TopicListener, ValueTableFragment.ValueListener {
    /**
     * Assigned in onCreate. onCreateView and onActivityCreated read it, so it must be set before
     * either of them runs.
     */
    lateinit var viewModel: MyViewModel

    private var stateStore: JsonStateStore? = null
    /**
     * Creates the store on first use and then reuses it, so restoreState, saveState and reload all
     * act on the same instance.
     */
    private fun getStateStore() : JsonStateStore {
        var s = stateStore
        if (s == null) {
            s = JsonStateStore(Strings.key("TalkRemoteFragment.1"))
            stateStore = s
        }
        return s
    }

    /**
     * Reads the ViewModel's items list directly, so the row count and the row content follow that
     * list as it is at bind time.
     */
    class TalkAdapter(vm: MyViewModel, fragment: RecyclerFragment) :
        FragmentRecyclerAdapter(fragment) {

        private val viewModel = vm

        /**
         * Returning the position makes every row its own view type. onCreateViewHolder can then
         * use viewType as an index into items and pick a layout from that item's "type" field.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun getItemCount(): Int {
            return viewModel.items.size
        }

        companion object

        class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * Both views are looked up on first access rather than when the holder is built.
             */
            val imageView: ImageView by lazy(ImageViewFinder(v))
            val textView: TextView by lazy(TextViewFinder(v))
        }

        class LoadingViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is ItemViewHolder) {
                val item = viewModel.items[position]
                val s1 = TalkText.title(item)
                // TextUtils.fitToWidth shortens the title against the text view at 200 dp before
                // any styling is applied.
                val s2 = TextUtils.fitToWidth(s1, viewHolder.textView, Utils.dp(200), 4)
                val spannable = SpannableStringBuilder()

                // c0 and c1 mark the start and end of each appended segment, so each span covers
                // only that segment. For example, title "Hello" gives 0..5, and subtitle "Bob"
                // after the newline gives 6..9.
                var c0 = spannable.length
                spannable.append(s2)

                var c1 = spannable.length
                // SPAN_EXCLUSIVE_EXCLUSIVE stops text appended later at c1, such as the newline
                // and subtitle, from taking on the title's black colour.
                spannable.setSpan(StyleSpan(Typeface.NORMAL), c0, c1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(Color.BLACK), c0, c1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                val s3 = TalkText.subtitle(item)
                // With an empty subtitle, no newline is added and the row shows only the title.
                if (s3.isNotEmpty()) {
                    spannable.append("\n")
                    c0 = spannable.length
                    spannable.append(s3)

                    c1 = spannable.length
                    spannable.setSpan(RelativeSizeSpan(0.7f), c0, c1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(StyleSpan(Typeface.NORMAL), c0, c1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannable.setSpan(ForegroundColorSpan(Color.GRAY), c0, c1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                viewHolder.textView.setText(spannable)

                // A missing remoteAddr becomes an empty string. The image is loaded only when the
                // derived name is non-empty and the item has a non-empty imageUrl.
                val remoteAddr = if (item.has("remoteAddr")) item.getString("remoteAddr") else ""
                val name = Strings.nameFromAddr(remoteAddr)
                if (name.isNotEmpty() && item.has("imageUrl")) {
                    val imageUrl = item.getString("imageUrl")
                    if (imageUrl.isNotEmpty()) {
                        // imagesEnabled is cleared in onPause. imageDates lives in the ViewModel,
                        // so after a configuration change it still holds the times a key was last
                        // refreshed. The first time a key is seen, any existing file for it is
                        // deleted.
                        if (viewModel.imagesEnabled) {
                            // Drop a cached image that has not been refreshed within the last hour
                            val key = Strings.imageKey(name)
                            val date = viewModel.imageDates[key]
                            if (date == null || !DateUtils.isWithin(date, 3600)) {
                                if (TextUtils.exists(key)) {
                                    TextUtils.delete(key)
                                }
                                viewModel.imageDates[key] = Date()
                            }
                        }
                        // Runs whenever the name and URL are present, whether or not imagesEnabled
                        // triggered a cache purge above.
                        loadImage(imageUrl, true, name, viewHolder.imageView)
                    }
                }
            } else if (viewHolder is LoadingViewHolder) {
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // viewType equals the position, as set in getItemViewType. Any type other than
            // "loading" or "item" falls back to the loading layout.
            val item = viewModel.items[viewType]
            val type = item.getString("type")
            var viewHolder : RecyclerView.ViewHolder
            when (type) {
                "loading" -> {
                    val layoutType = LayoutIds.fragment_loading
                    val v = LayoutInflater.from(viewGroup.context).inflate(layoutType, viewGroup, false)
                    viewHolder = LoadingViewHolder(v)
                }
                "item" -> {
                    val layoutType = LayoutIds.item_image_text1_detail
                    val v = LayoutInflater.from(viewGroup.context).inflate(layoutType, viewGroup, false)
                    viewHolder = ItemViewHolder(v)
                }
                else -> {
                    val layoutType = LayoutIds.fragment_loading
                    val v = LayoutInflater.from(viewGroup.context).inflate(layoutType, viewGroup, false)
                    viewHolder = LoadingViewHolder(v)
                }
            }
            return viewHolder
        }
    }

    /**
     * Load0 means nothing is decided yet, Loading means a background fetch is in flight, and
     * Loaded means results are in items and moreItems.
     */
    enum class LoadState {
        Load0,
        Loading,
        Loaded
    }

    private lateinit var adapter: TalkAdapter

    /**
     * Set by loadFirstPage and cleared the first time dispatchLoadState reaches Loaded, so only a
     * first-page load scrolls to the top.
     */
    private var scrollToTopPending = false

    /**
     * Created together with this fragment. onCreateView places them into the loading and empty
     * containers, and onDestroyView removes them.
     */
    private val loadingFragment = LoadingFragment()
    private val emptyFragment = EmptyFragment()

    /**
     * Scoped to the fragment through ViewModelProviders, so lists, paging and filters outlive a
     * recreated view.
     */
    class MyViewModel : ViewModel() {
        var page : Int = 0
        var cacheTime: Date? = null
        var visible = false
        var imagesEnabled = false
        var scrollState: MyRecyclerView.ScrollPosition? = null
        var stateSaved = false
        var loadState = LoadState.Load0
        // While another page is being fetched, the last entry may be a placeholder with type
        // "loading" that addLoadingItem appended.
        val items = ArrayList<JSONObject>()
        // A non-empty list means more pages remain, and startLoad then chooses loadMore instead of
        // loadFirstPage.
        var moreItems = ArrayList<JSONObject>()
        var tag = ""
        var sort = ""
        var duration = ""
        var optionType = OptionType.Sort
        // Maps an image key to the time its cached file was last dropped. The adapter reads and
        // writes it only while imagesEnabled is true.
        val imageDates : HashMap<String, Date> = HashMap()
    }

    // Restores the saved list when it is at most ten minutes old and for the current language
    private fun restoreState() : Boolean {
        // Returns true only when the at, items and more entries are all valid. A missing lang
        // entry does not reject the snapshot.
        var result = false
        // Items already in memory mean this ViewModel survived, so the stored snapshot is
        // discarded instead of being appended twice.
        if (viewModel.items.isNotEmpty()) {
            getStateStore().clear()
            return result
        }
        var o = getStateStore().get("at")
        if (o !is JSONObject) {
            return result
        }
        val at = DateUtils.fromJson(o)
        // The limit is 600 seconds. A snapshot saved 9 minutes ago passes, while one saved 11
        // minutes ago falls through to a fresh load.
        if (!DateUtils.isWithin(at, 600)) {
            return result
        }
        o = getStateStore().get("lang")
        if (o is String) {
            val lang = App.AppContext.language().code()
            if (lang != o) {
                return result
            }
        }
        o = getStateStore().get("items")
        var a : JSONArray
        if (o is JSONArray) {
            a = o
        } else {
            return result
        }
        var n = a.length()
        for (i in 0 until n) {
            val item = a.getJSONObject(i)
            viewModel.items.add(item)
        }
        o = getStateStore().get("more")
        if (o is JSONArray) {
            a = o
        } else {
            return result
        }
        n = a.length()
        for (i in 0 until n) {
            val item = a.getJSONObject(i)
            viewModel.moreItems.add(item)
        }
        o = getStateStore().get("page")
        // page is applied only when stored as an Int. Otherwise the ViewModel keeps its current
        // page.
        if (o is Int) {
            viewModel.page = o
        }
        o = getStateStore().get("dur")
        if (o is String) {
            viewModel.duration = o
        }
        o = getStateStore().get("sort")
        if (o is String) {
            viewModel.sort = o
        }
        o = getStateStore().get("tag")
        if (o is String) {
            viewModel.tag = o
        }
        o = getStateStore().get("sp")
        if (o is JSONObject) {
            // Starts from position 0, offset 0, and fromJson then overwrites it with the saved
            // values.
            viewModel.scrollState = MyRecyclerView.ScrollPosition(0, 0)
            viewModel.scrollState?.fromJson(o)
        }
        // Clearing after a successful restore means a snapshot is used at most once.
        getStateStore().clear()

        result = true
        return result
    }

    /**
     * Appends a loading placeholder unless the last item already is one, so repeated loadMore
     * calls do not stack placeholders. Every item must carry a "type" field, because getString
     * throws on a missing key.
     */
    private fun addLoadingItem() {
        if (viewModel.items.size > 0) {
            val item0 = viewModel.items[viewModel.items.size - 1]
            val type = item0.getString("type")
            if (type == "loading") {
                return
            }
        }

        val item = JSONObject()
        item.put("type", "loading")
        viewModel.items.add(item)
    }

    /**
     * Does nothing when the list is empty or stateSaved is true. The snapshot may include a
     * trailing loading placeholder. It needs the fragment's view to read the scroll position.
     */
    private fun saveState() {
        if (viewModel.items.size > 0) {
            if (!viewModel.stateSaved) {
                getStateStore().put("at", DateUtils.toJson(Date()))
                getStateStore().put("lang", App.AppContext.language().code())
                val a1 = JSONArray()
                for (item in viewModel.items) {
                    a1.put(item)
                }
                getStateStore().put("items", a1)
                val a2 = JSONArray()
                for (item in viewModel.moreItems) {
                    a2.put(item)
                }
                getStateStore().put("more", a2)
                getStateStore().put("page", viewModel.page)
                getStateStore().put("dur", viewModel.duration)
                getStateStore().put("sort", viewModel.sort)
                getStateStore().put("tag", viewModel.tag)
                val scrollPosition = requireView().findViewById<MyRecyclerView>(ViewIds.recycler).getScrollPosition()
                getStateStore().put("sp", scrollPosition.toJson())
                getStateStore().save()
            }
        }
    }

    /**
     * In Load0, a successful restore moves straight to Loaded and re-enters once. Otherwise
     * startLoad begins a fetch and, through loadMore or loadFirstPage, re-enters in the Loading
     * state.
     */
    private fun dispatchLoadState() {
        when(viewModel.loadState) {
            LoadState.Load0 -> {
                if (restoreState()) {
                    viewModel.loadState = LoadState.Loaded
                    dispatchLoadState()
                } else {
                    startLoad()
                    updateViews()
                }
            }
            LoadState.Loading -> {
                updateViews()
            }
            LoadState.Loaded -> {
                updateViews()

                val activity = getActivity()
                if (activity is HostActivity && scrollToTopPending) {
                    scrollToTopPending = false
                    val handler = activity.handler()
                    // The scroll-to-top runs 300 ms later, giving the recycler time to lay out
                    // a freshly loaded first page first.
                    handler.postDelayed(ScrollToTopRunnable(this), 300)
                }
            }
        }
    }

    /**
     * loadState must be Loading before loadMore or loadFirstPage call dispatchLoadState. Left in
     * Load0, that call would run restoreState and startLoad again and recurse.
     */
    private fun startLoad() {
        viewModel.loadState = LoadState.Loading
        if (viewModel.moreItems.size > 0) {
            loadMore()
        } else {
            loadFirstPage()
        }
    }

    /**
     * The placeholder is added before dispatching, so updateViews sees a non-empty list and keeps
     * the recycler visible with the loading row at its end.
     */
    private fun loadMore() {
        addLoadingItem()
        dispatchLoadState()
        Thread(LoadMoreRunnable(this)).start()
    }

    /**
     * The pending flag is set before the fetch starts, so the Loaded branch scrolls to the top
     * once the first page arrives.
     */
    private fun loadFirstPage() {
        scrollToTopPending = true
        dispatchLoadState()
        Thread(LoadFirstPageRunnable(this)).start()
    }

    /**
     * Returns early when the lifecycle reports the fragment is not alive, since requireView would
     * throw without a view. Loaded with no items shows the empty panel, and Loaded with items
     * shows the list. Not loaded with no items shows the loading panel, and not loaded with items
     * still shows the list.
     */
    private fun updateViews() {
        if (!App.AppContext.lifecycle().isAlive(this))
            return

        if (viewModel.loadState == LoadState.Loaded) {
            requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.INVISIBLE
            if (viewModel.items.size <= 0) {
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.VISIBLE
                // With no topic or duration filter, a fixed string resource is shown. Otherwise
                // the message names the language and each active filter, with '+' in the tag
                // turned into spaces before capitalising.
                if (viewModel.tag.isEmpty() && viewModel.duration.isEmpty()) {
                    val view = emptyFragment.messageView()
                    view?.setText(StringIds.empty_list_ted)
                } else {
                    val sb = StringBuffer()
                    sb.append("No Talks in ")
                    val language = App.AppContext.language().displayName(App.AppContext.language().code())
                    sb.append("Language: ${language}")
                    if (viewModel.tag.isNotEmpty()) {
                        sb.append(", Topic: ${TextUtils.capitalize(viewModel.tag.replace('+', ' '))}")
                    }
                    if (viewModel.duration.isNotEmpty()) {
                        sb.append(", Duration: ${formatDuration(viewModel.duration)}")
                    }
                    val view = emptyFragment.messageView()
                    view?.text = sb.toString()
                }
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
            }
        } else {
            if (viewModel.items.size <= 0) {
                requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.loading).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.empty).visibility = View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
            }
        }

        run {
            val flag = App.AppContext.language().label()
            // The language label is truncated with a limit of 20 on tablets and 12 otherwise.
            requireView().findViewById<MyButton>(ViewIds.btnLanguage).setText(TextUtils.truncate(flag, if (App.AppContext.device().isTablet()) 20 else 12))
            requireView().findViewById<MyButton>(ViewIds.btnLanguage).type = MyButton.ButtonType.Default
            requireView().findViewById<MyButton>(ViewIds.btnLanguage).setRoundCorner(false)
        }

        run {
            // The Info button type marks an active filter, and Default means no filter. The topic
            // limit is 30 on tablets and 15 otherwise.
            if (viewModel.tag.isEmpty()) {
                requireView().findViewById<MyButton>(ViewIds.btnTopic).setText("Topic: ALL")
                requireView().findViewById<MyButton>(ViewIds.btnTopic).type = MyButton.ButtonType.Default
            } else {
                val tag = TextUtils.capitalize(viewModel.tag.replace('+', ' '))
                requireView().findViewById<MyButton>(ViewIds.btnTopic).setText(TextUtils.truncate(tag, if (App.AppContext.device().isTablet()) 30 else 15))
                requireView().findViewById<MyButton>(ViewIds.btnTopic).type = MyButton.ButtonType.Info
            }
            requireView().findViewById<MyButton>(ViewIds.btnTopic).setRoundCorner(false)
        }

        run {
            if (viewModel.duration.isEmpty()) {
                requireView().findViewById<MyButton>(ViewIds.btnDuration).setText("Duration")
                requireView().findViewById<MyButton>(ViewIds.btnDuration).type = MyButton.ButtonType.Default
            } else {
                val dur = formatDuration(viewModel.duration)
                requireView().findViewById<MyButton>(ViewIds.btnDuration).setText(TextUtils.truncate(dur, 10))
                requireView().findViewById<MyButton>(ViewIds.btnDuration).type = MyButton.ButtonType.Info
            }
            requireView().findViewById<MyButton>(ViewIds.btnDuration).setRoundCorner(false)
        }

        // Registers a ScrollCallback to run after the recycler's next layout on every refresh of
        // the views.
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).afterLayout( ScrollCallback(this) )
    }

    /**
     * Config options are [id, label] pairs. The first pair whose id matches gives the label, and
     * an id with no match is returned unchanged, so ["a","b"] turns "a" into "b" and leaves "c" as
     * "c".
     */
    private fun formatDuration(duration: String) : String {
        var s = duration

        val array = App.AppContext.config().section("list").getJSONObject("args").getJSONObject("dur").getJSONArray("options")
        val a0 = array.length()
        for (i0 in 0 until a0) {
            val a1 = array.getJSONArray(i0)
            val id = a1.getString(0)
            val label = a1.getString(1)
            if (id == duration) {
                s = label
                break
            }
        }
        return s
    }

    /**
     * Clears the snapshot first so the Load0 dispatch cannot restore stale data. With items and
     * moreItems empty, the dispatch then reaches loadFirstPage. The adapter is refreshed only
     * while a view exists.
     */
    override fun reload() {
        getStateStore().clear()
        viewModel.loadState = LoadState.Load0
        viewModel.items.clear()
        viewModel.moreItems.clear()
        viewModel.page = 0
        if (App.AppContext.lifecycle().isAlive(this)) {
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).refreshAdapter()
        }
        dispatchLoadState()
    }

    /**
     * Returns true only when the list is scrolled away from the top and a smooth scroll to
     * position 0 was started. At offset 0 it returns false.
     */
    override fun scrollToTop() : Boolean {
        var result = false
        val recycler = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        val layoutManager = recycler.layoutManager as LinearLayoutManager

        Utils.log(this, arrayOf("TalkRemoteFragment - recycler.computeVerticalScrollOffset(): ${recycler.computeVerticalScrollOffset()}"))
        if (recycler.computeVerticalScrollOffset() != 0) {
            layoutManager.smoothScrollToPosition(recycler, null, 0)
            result = true
        }

        return result
    }

    /**
     * The bar title is the label of the option whose id equals the current sort, or empty if none
     * matches. The bar gets a single bold "Sort" action on the right.
     */
    override fun showSortDialog() {
        if (!App.AppContext.lifecycle().isAlive(this))
            return
        val activity = getActivity()
        if (activity is HostActivity) {
            val array = App.AppContext.config().section("list").getJSONObject("args").getJSONObject("sort").getJSONArray("options")
            val a0 = array.length()
            var label = ""
            for (i0 in 0 until a0) {
                val a1 = array.getJSONArray(i0)
                val id = a1.getString(0)
                val mlabel = a1.getString(1)
                if (id == viewModel.sort) {
                    label = mlabel
                    continue
                }
            }

            activity.setBarTitle(label)

            activity.setBarLeftItems(null)

            activity.setBarRightItems( listOf(
                mapOf("title" to "Sort",
                    "bold" to true,
                    "action" to SortAction(this)))
            )
        }
        super.showSortDialog()
    }

    override fun scrollToTopIfNeeded() {
        if (scrollToTop()) {
        }
    }

    override fun onScrolledTo(slot: Int, offset: Int) {

    }

    /**
     * Ignores positions outside items and rows whose type is not "item", such as the loading
     * placeholder. The detail screen receives the name derived from remoteAddr under the key
     * "name".
     */
    override fun onItemPressed(position: Int, view: View) {
        val n = viewModel.items.size - 1

        if (position >= 0 && n >= position) {
            val item = viewModel.items[position]
            val type = item.get("type")
            if (type == "item") {
                var remoteAddr = item.getString("remoteAddr")
                val name = Strings.nameFromAddr(remoteAddr)
                val finalId = ViewIds.fragment_talk_detail
                val bundle = Bundle()
                bundle.putString("name", name)
                Navigation2.navigate(view, finalId, bundle)
            }
        }
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    override fun onItemReleased(position: Int, view: View?) {

    }

    override fun onEmptyFragmentAttached(fragment: EmptyFragment) {

    }

    /**
     * Selecting the current tag again does nothing, so no reload happens.
     */
    override fun onTopicSelected(tag: String) {
        if (viewModel.tag != tag) {
            viewModel.tag = tag
            App.AppContext.settings().current().saveTag(viewModel.tag)
            reload()
        }
    }

    /**
     * string is a display label that is mapped back to its id through the config options, where
     * the last matching label wins. A label with no match yields an empty id, which clears that
     * filter if it was set.
     */
    override fun onValueSelected(string: String, position: Int) {
        var s = ""
        when (viewModel.optionType) {
            OptionType.Dur -> {
                val array = App.AppContext.config().section("list").getJSONObject("args").getJSONObject("dur").getJSONArray("options")
                val a0 = array.length()
                for (i0 in 0 until a0) {
                    val a1 = array.getJSONArray(i0)
                    val value = a1.getString(0)
                    if (a1.getString(1) == string) {
                        s = value
                    }
                }
                if (viewModel.duration != s) {
                    viewModel.duration = s
                    App.AppContext.settings().current().saveDuration(viewModel.duration)
                    reload()
                }
            }
            OptionType.Sort -> {
                val array = App.AppContext.config().section("list").getJSONObject("args").getJSONObject("sort").getJSONArray("options")
                val a0 = array.length()
                for (i0 in 0 until a0) {
                    val a1 = array.getJSONArray(i0)
                    val value = a1.getString(0)
                    if (a1.getString(1) == string) {
                        s = value
                    }
                }
                if (viewModel.sort != s) {
                    viewModel.sort = s
                    App.AppContext.settings().current().saveSort(viewModel.sort)
                    reload()
                    // After a sort change, the bar is rebuilt so its title shows the new sort
                    // label.
                    showSortDialog()
                }
            }
        }
    }

    /**
     * The language is switched, recorded in settings and persisted before the reload, so the
     * reload and its fetch use the new code.
     */
    override fun onLanguageSelected(code: String) {
        val originLanguage = App.AppContext.language().code()
        if (code != originLanguage) {
            App.AppContext.language().select(code)
            App.AppContext.settings().current().saveLanguage(App.AppContext.language().code())
            App.AppContext.language().save()
            reload()
        }
    }

    override fun onEmptyFragmentReady(fragment: EmptyFragment) {
        updateViews()
    }

    override fun isDeletable(position: Int): Boolean {
        return false
    }

    override fun onItemSwiped(position: Int, view: View) {
    }

    enum class OptionType {
        Sort, Dur
    }

    override fun onEditingChanged() {

    }

    override fun onDragStarted() {

    }

    /**
     * Releasing a drag while Loaded with pages remaining resets to Load0. restoreState then sees
     * items, clears the store and returns false, so startLoad calls loadMore.
     */
    override fun onDragEnded() {
        if (viewModel.loadState == LoadState.Loaded) {
            if (viewModel.moreItems.size > 0) {
               viewModel.loadState = LoadState.Load0
               dispatchLoadState()
            }
        }
    }

    /**
     * The adapter shares this fragment's ViewModel. The recycler, refresh layout and buttons are
     * wired before the first dispatchLoadState, which may show restored data at once.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        adapter = TalkAdapter(viewModel, this)

        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).adapter = adapter
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).setListener(this)

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).setOnRefreshListener( RefreshAction(this) )
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh).setOnTouchListener( RefreshTouchAction(this) )

        requireView().findViewById<MyButton>(ViewIds.btnLanguage).setOnClickListener( LanguageClickAction(this) )

        requireView().findViewById<MyButton>(ViewIds.btnTopic).setOnClickListener( TopicClickAction(this) )

        requireView().findViewById<MyButton>(ViewIds.btnDuration).setOnClickListener( DurationClickAction(this) )

        dispatchLoadState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)
        arguments
    }

    /**
     * The child fragments are placed only when hosted by a HostActivity. The default sort comes
     * from config only while sort is empty, and a later restore may overwrite it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(LayoutIds.fragment_talk_remote, container, false)

        val activity = getActivity()
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(ViewIds.loading, loadingFragment)
            transaction.replace(ViewIds.empty, emptyFragment)
            transaction.commit()
        }

        if (viewModel.sort.isEmpty()) {
            val obj = App.AppContext.config().section("list").getJSONObject("args").getJSONObject("sort")
            val sort = obj.getString("default")
            viewModel.sort = sort
        }

        return view
    }

    /**
     * commitAllowingStateLoss lets the removal go through even when the view is torn down after
     * the host's state has been saved.
     */
    override fun onDestroyView() {
        val activity = getActivity()
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(emptyFragment)
            transaction.remove(loadingFragment)
            transaction.commitAllowingStateLoss()
        }

        super.onDestroyView()
    }

    /**
     * Turns off the image cache purge and drops the in-memory scroll state before saving a
     * snapshot of the current list.
     */
    override fun onPause() {
        super.onPause()
        viewModel.imagesEnabled = false
        viewModel.scrollState = null
        saveState()
    }

    /**
     * Refreshes the visible state and rebuilds the bar title and sort action each time the
     * fragment returns to the foreground.
     */
    override fun onResume() {
        super.onResume()

        updateViews()

        showSortDialog()
    }

    /**
     * Exposes the private adapter and dispatchLoadState to callers outside the instance, such as
     * the runnables created above.
     */
    companion object {
        fun getAdapter2(fragment: TalkRemoteFragment) : TalkAdapter {
            return fragment.adapter
        }

        fun refreshLoadState(fragment: TalkRemoteFragment) {
            fragment.dispatchLoadState()
        }
    }
}
