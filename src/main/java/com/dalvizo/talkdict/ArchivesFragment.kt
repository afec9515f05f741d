/*
 * Shows a seven-column calendar grid covering every month from the vocabulary's start date through
 * the current month, and opens a detail screen for a tapped month or day. A background LoadTask
 * builds a flat list of item maps (month header, blank padding cell, date cell) through addMonth
 * and hands it to the view model on the UI thread. dispatchState then moves the LoadState from
 * Load0 through Loading to Loaded and switches between the loading, empty and list views.
 * ArchivesAdapter and SpanSizeProvider both index into that same view-model list, which is
 * replaced on the UI thread and then followed by an adapter refresh. The scroll position is saved
 * to a JsonStateStore on pause and restored only when a fresh view model starts loading.
 */
package com.dalvizo.talkdict

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import com.dalvizo.DateUtils
import com.dalvizo.EmptyFragment
import com.dalvizo.HostActivity
import com.dalvizo.JsonStateStore
import com.dalvizo.LoadingFragment
import com.dalvizo.MyRecyclerView
import com.dalvizo.Navigation2
import com.dalvizo.Utils
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

class ArchivesFragment : BaseFragment(), MyRecyclerView.RecyclerEventListener,
        EmptyFragment.EmptyFragmentListener {
    // Views of the layout, found by id (they were kotlinx.android.synthetic properties).
    private val recycler get() = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
    private val refresh get() = requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(ViewIds.refresh)
    private val loading get() = requireView().findViewById<View>(ViewIds.loading)
    private val empty get() = requireView().findViewById<View>(ViewIds.empty)
    /**
     * Child fragments placed into the loading and empty containers in onCreateView and removed in
     * onDestroyView; the same instances are reused across view recreations.
     */
    private val loadingFragment = LoadingFragment()
    private val emptyFragment = EmptyFragment()
    private lateinit var adapter: ArchivesAdapter
    lateinit var vm: MyViewModel

    /**
     * Load0 means nothing has been requested yet, Loading means LoadTask is running, and Loaded
     * means arrItems holds the built grid.
     */
    enum class LoadState {
        Load0,
        Loading,
        Loaded
    }

    /**
     * Survives view recreation, so a rotated fragment keeps its list and load state and does not
     * start a second LoadTask.
     */
    class MyViewModel : ViewModel() {
        /**
         * Set once the Loaded branch of dispatchState has scheduled the scroll to the end or
         * restored a scroll position. It is never cleared, so later dispatches in the same view
         * model skip that step.
         */
        var busy : Boolean = false
        /**
         * Filled only by restoreState and consumed in dispatchState. onPause nulls it so a
         * resumed, already-loaded view model does not jump back to an old position.
         */
        var scrollState: MyRecyclerView.ScrollPosition? = null
        var loadState = LoadState.Load0
        /**
         * Each map has a "type" key of "month", "blank" or "date" plus type-specific fields. The
         * adapter, the span lookup and onItemPressed all index this list by adapter position.
         */
        val arrItems = ArrayList<HashMap<String, Any>>()
        /**
         * The dp(70) value is only a starting point. updateViews overwrites it with the display
         * width in pixels divided by 7, and the adapter uses it as the side of each square cell.
         */
        var columnCount = Utils.dp(70)
    }

    private var storage: JsonStateStore? = null
    /**
     * Creates the store on first use and reuses it afterwards, so restoreState, saveState and
     * reload all work on one instance.
     */
    private fun storage(): JsonStateStore {
        if (storage == null) {
            storage = JsonStateStore(Strings.get("ArchivesFragment.1"))
        }
        return storage!!
    }

    /**
     * Restores the saved scroll only if both the "at" timestamp and the "sp" position are JSON
     * objects and the timestamp passes DateUtils.isRecent with 600; otherwise it returns with the
     * store untouched. On success it clears the store, so a saved position is applied at most
     * once.
     */
    private fun restoreState() {
        val atJson = storage().get("at")
        if (atJson !is JSONObject) return
        val ts = DateUtils.fromJson(atJson)
        if (!DateUtils.isRecent(ts, 600)) return
        val spJson = storage().get("sp")
        if (spJson !is JSONObject) return
        // The placeholder position is overwritten by fromJson on the next line.
        vm.scrollState = MyRecyclerView.ScrollPosition(0, 0)
        vm.scrollState?.fromJson(spJson)
        storage().clear()
    }

    private fun saveState() {
        // Runs from onPause, while the view still exists, so the recycler getter can be used here.
        val sp = recycler.getScrollPosition()
        storage().put("at", DateUtils.toJson(Date()))
        storage().put("sp", sp.toJson())
        storage().save()
    }

    /**
     * Central state step, called from onActivityCreated, startLoad, reload and the LoadTask
     * callback. Every branch ends in updateViews so the visible views match the new state.
     */
    private fun dispatchState() {
        when (vm.loadState) {
            LoadState.Load0 -> {
                // restoreState must run before startLoad so that vm.scrollState is already set
                // when the Loaded branch later decides between restoring and scrolling to the end.
                restoreState()
                startLoad()
            }
            // Nothing to do while the background task runs; updateViews below shows the loading
            // view.
            LoadState.Loading -> {
            }
            LoadState.Loaded -> {
                // busy makes sure the delayed scroll to the latest month is scheduled only once
                // per view model. A restored scroll position is applied in its place.
                if (!vm.busy) {
                    if (vm.scrollState == null) {
                        if (activity is HostActivity) {
                            (activity as HostActivity).handler().postDelayed(DelayedUpdate(this), 1000)
                        }
                    } else {
                        recycler.restoreScrollPosition { vm.scrollState }
                    }
                    vm.busy = true
                }
            }
        }
        updateViews()
    }

    /**
     * The state is set to Loading and dispatched before the thread starts, so the loading view is
     * visible before any work begins. That recursive dispatch lands in the no-op Loading branch
     * and cannot start a second load.
     */
    private fun startLoad() {
        vm.loadState = LoadState.Loading
        dispatchState()
        Thread(LoadTask(this)).start()
    }

    /**
     * Returns early when the fragment is not alive, because the view getters below would throw
     * without a view.
     */
    private fun updateViews() {
        if (!App.AppContext.lifecycle().isAlive(this)) return

        if (vm.loadState == LoadState.Loaded) {
            loading.visibility = View.INVISIBLE
            if (vm.arrItems.size > 0) {
                empty.visibility = View.INVISIBLE
                recycler.visibility = View.VISIBLE
            } else {
                recycler.visibility = View.INVISIBLE
                empty.visibility = View.VISIBLE
                // messageView() may be null until the empty fragment has its view; onFragmentAdded
                // calls this method again to cover that case.
                emptyFragment.messageView()?.setText(StringIds.empty_list_default)
            }
        } else {
            loading.visibility = View.VISIBLE
            empty.visibility = View.INVISIBLE
            recycler.visibility = View.INVISIBLE
        }

        if (activity is HostActivity) {
            val recyclerView = recycler
            val layoutManager = recyclerView.getLayoutManager() as GridLayoutManager
            val size = Point()
            (activity as HostActivity).getWindowManager().getDefaultDisplay().getSize(size)
            // Example: a display 1080 px wide gives 1080 / 7 = 154 px per cell. Only cells created
            // after this point pick up the new size, since the adapter reads columnCount in
            // onCreateViewHolder.
            vm.columnCount = size.x / 7
            layoutManager.setSpanCount(7)
        }

        recycler.setViewCreatedListener(ViewUpdateListener(this))
    }

    /**
     * Appends one month to items: a header, blanks up to the first weekday, one cell per day, then
     * blanks to fill the last row. Months are zero-based as in Calendar, so 0 is January.
     */
    private fun addMonth(year: Int, month: Int, items: ArrayList<HashMap<String, Any>>) {
        val item = HashMap<String, Any>()
        item["type"] = "month"
        item["text"] = getMonthName(month) + " " + year
        // set(year, month, 1) changes only the date fields, so the instance keeps the current time
        // of day in date1 and date2.
        val calendar = Calendar.getInstance()
        calendar.set(year, month, 1)
        val date1 = calendar.time
        item["date1"] = date1
        // The column is DAY_OF_WEEK mod 7, so Saturday (7) maps to column 0, Sunday to 1 and
        // Friday to 6. A month starting on a Wednesday (4) gets four leading blanks.
        val dw0 = calendar.get(Calendar.DAY_OF_WEEK) % 7
        // Always 1 here, because the calendar was just set to the first day.
        val d0 = calendar.get(Calendar.DATE)
        // Going forward one month and back one day gives the last day of the month, e.g. 28 or 29
        // for February, so d1 is the month length.
        calendar.add(Calendar.MONTH, 1)
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val date2 = calendar.time
        item["date2"] = date2
        val dw1 = calendar.get(Calendar.DAY_OF_WEEK) % 7
        val d1 = calendar.get(Calendar.DATE)

        items.add(item)
        // When the month starts on a Saturday, dw0 is 0 and the range 0..-1 adds no blanks.
        for (i in 0..dw0 - 1) {
            val item = HashMap<String, Any>()
            item["type"] = "blank"
            items.add(item)
        }
        for (i in d0..d1) {
            val item = HashMap<String, Any>()
            item["type"] = "date"
            item["year"] = year
            item["month"] = month
            item["day"] = i
            val calendar = Calendar.getInstance()
            calendar.set(year, month, i)
            val date = calendar.time
            item["date"] = date
            items.add(item)
        }
        // Pads the last row to seven cells. When the last day falls on a Friday, dw1 is 6 and the
        // range 7..6 is empty.
        for (i in dw1 + 1..6) {
            val item = HashMap<String, Any>()
            item["type"] = "blank"
            items.add(item)
        }

        Utils.log(this, "ArchivesFragment - year: $year, month: ${getMonthName(month)} dw0: ${getWeekdayName(dw0)}, dw1: ${getWeekdayName(dw1)}")
    }

    /**
     * Maps a zero-based Calendar month to an upper-case English name used in the header text; any
     * other value yields "Unknown".
     */
    private fun getMonthName(month: Int): String {
        when (month) {
            0 -> {
                return "JANUARY"
            }
            1 -> {
                return "FEBRUARY"
            }
            2 -> {
                return "MARCH"
            }
            3 -> {
                return "APRIL"
            }
            4 -> {
                return "MAY"
            }
            5 -> {
                return "JUNE"
            }
            6 -> {
                return "JULY"
            }
            7 -> {
                return "AUGUST"
            }
            8 -> {
                return "SEPTEMBER"
            }
            9 -> {
                return "OCTOBER"
            }
            10 -> {
                return "NOVEMBER"
            }
            11 -> {
                return "DECEMBER"
            }
            else -> {
                return "Unknown"
            }
        }
    }

    /**
     * Maps Calendar DAY_OF_WEEK values 1 to 7 to names for the log line in addMonth; any other
     * value yields "Unknown".
     */
    private fun getWeekdayName(dw: Int): String {
        when (dw) {
            1 -> {
                return "SUNDAY"
            }
            2 -> {
                return "MONDAY"
            }
            3 -> {
                return "TUESDAY"
            }
            4 -> {
                return "WEDNESDAY"
            }
            5 -> {
                return "THURSDAY"
            }
            6 -> {
                return "FRIDAY"
            }
            7 -> {
                return "SATURDAY"
            }
            else -> {
                return "Unknown"
            }
        }
    }

    /**
     * Builds the whole item list off the main thread, then applies it on the UI thread. It holds
     * the fragment strongly until the posted block has run.
     */
    class LoadTask internal constructor(private val fragment: ArchivesFragment) : Runnable {
        override fun run() {
            val items = ArrayList<HashMap<String, Any>>()
            val d1 = App.AppContext.vocabulary().startDate()
            // java.util.Date counts years from 1900 and months from 0, so both endpoints are
            // converted to the same form that addMonth expects.
            val d1y = d1.year + 1900
            val d1m = d1.month
            val d2 = Date()
            val d2y = d2.year + 1900
            val d2m = d2.month
            // Both endpoints are inclusive. Example: a start in month 2 of one year and a current
            // month 0 of the next gives months 2 to 11 and then 0, eleven months in all.
            for (year in d1y..d2y) {
                for (month in 0..11) {
                    if (year == d1y && month < d1m) continue
                    if (year == d2y && month > d2m) continue
                    fragment.addMonth(year, month, items)
                }
            }
            // If the fragment has no activity by now, the block is not posted and the view model
            // stays in Loading.
            fragment.activity?.runOnUiThread {
                // The shared list is replaced here, on the UI thread, because the adapter and span
                // lookup read it during layout.
                fragment.vm.arrItems.clear()
                fragment.vm.arrItems.addAll(items)
                // The adapter is refreshed only when the fragment is alive; the state still
                // becomes Loaded so the next dispatch shows the list.
                if (App.AppContext.lifecycle().isAlive(fragment)) {
                    fragment.recycler?.refreshAdapter()
                }
                fragment.vm.loadState = LoadState.Loaded
                fragment.dispatchState()
            }
        }
    }

    /**
     * Discards any saved scroll, empties the list and returns to Load0, so the dispatch at the end
     * runs a fresh LoadTask. The adapter is refreshed before that so it never shows items that are
     * no longer in the list.
     */
    override fun reload() {
        storage().clear()
        vm.loadState = LoadState.Load0
        vm.arrItems.clear()
        if (App.AppContext.lifecycle().isAlive(this)) {
            recycler.refreshAdapter()
        }
        dispatchState()
    }

    /**
     * The GridLayoutManager set in onActivityCreated is a LinearLayoutManager subclass, so this
     * cast holds. Returns true only when a scroll was started, i.e. the list was not already at
     * offset 0.
     */
    override fun scrollToTop(): Boolean {
        val recyclerView = recycler
        val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
        if (recyclerView.computeVerticalScrollOffset() != 0) {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0)
            return true
        }
        return false
    }

    override fun updateActionBar() {
        if (!App.AppContext.lifecycle().isAlive(this)) return

        if (activity is HostActivity) {
            (activity as HostActivity).setBarTitle("Archives")
            (activity as HostActivity).setLeftBarItems(null)
            (activity as HostActivity).setRightBarItems(listOf(mapOf("title" to "Today", "bold" to true, "action" to TodayAction(this))))
        }

        super.updateActionBar()
    }

    override fun onScrollRequested() {
        scrollToEnd()
    }

    /**
     * The newest month is built last, so the end of the list is the current month. Used by the
     * Today bar item, by onScrollRequested and by the delayed first scroll.
     */
    fun scrollToEnd() {
        if (!App.AppContext.lifecycle().isAlive(this)) return

        val recyclerView = recycler
        val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
        // The scroll is skipped when the vertical offset already equals the scroll range.
        if (recyclerView.computeVerticalScrollOffset() != recyclerView.computeVerticalScrollRange()) {
            layoutManager.smoothScrollToPosition(recyclerView, null,
                    recyclerView.computeVerticalScrollRange())
        }
    }

    override fun onScrolledTo(x: Int, y: Int) {
    }

    /**
     * Positions outside the list are ignored, which also covers an empty list (maxIndex -1).
     */
    override fun onItemPressed(position: Int, v: View) {
        val maxIndex = vm.arrItems.size - 1
        if (position < 0 || maxIndex < position) return
        val item = vm.arrItems[position]
        val type = item["type"] as String

        when (type) {
            "month" -> {
                val date1 = item["date1"] as Date
                val date2 = item["date2"] as Date
                Navigation2.navigate(v, ViewIds.fragment_archives_detail,
                        Bundle().apply {
                            putString("date1", DateUtils.formatDate(date1))
                            putString("date2", DateUtils.formatDate(date2))
                        })
            }
            "date" -> {
                val year = item["year"] as Int
                val month = item["month"] as Int
                val day = item["day"] as Int
                val date = item["date"] as Date
                Navigation2.navigate(v, ViewIds.fragment_archives_detail,
                        Bundle().apply {
                            putString("date1", DateUtils.formatDate(date))
                        })
            }
            else -> {
            }
        }

    }

    override fun onItemReleased(id: Int, v: View) {
    }

    override fun onItemSwiped(id: Int, v: View) {
    }

    override fun isSwipeable(id: Int): Boolean {
        return false
    }

    override fun isDeletable(id: Int): Boolean {
        return false
    }

    override fun onEditingChanged() {
    }

    override fun onDragStarted() {
    }

    override fun onDragEnded() {
    }

    /**
     * Rerunning updateViews once the empty fragment is attached lets it set the empty message,
     * which could not be set while messageView() was still null.
     */
    override fun onFragmentAdded(fragment: EmptyFragment) {
        updateViews()
    }

    override fun onFragmentRemoved(fragment: EmptyFragment) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter shares the view model's list, so later changes to arrItems are reflected
        // after refreshAdapter.
        adapter = ArchivesAdapter(vm)

        val activity = requireActivity()
        // Seven spans, one per weekday column; SpanSizeProvider lets month headers take all seven.
        val layoutManager1 = GridLayoutManager(activity, 7)
        layoutManager1.setSpanSizeLookup(SpanSizeProvider(this))
        recycler.setLayoutManager(layoutManager1)
        recycler.adapter = adapter
        recycler.setListener(this)
        val swipeRefreshLayout = refresh
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        swipeRefreshLayout.setOnRefreshListener(RefreshListener(this))
        swipeRefreshLayout.setOnTouchListener(TouchListener(this))
        // The first dispatch for this view; with a fresh view model this starts the load, and with
        // a retained one it only updates the views.
        dispatchState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same MyViewModel comes back after a configuration
        // change.
        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)
        arguments?.let {
        }
    }

    /**
     * Reads items straight from the view model's list; every position is both the index into
     * arrItems and its own view type.
     */
    class ArchivesAdapter(private val vm: MyViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        class DateViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            /**
             * Lookups are lazy, so each view is found once per holder and then cached.
             */
            val textView by lazy { v.findViewById<TextView>(ViewIds.fragment_calendar_item_textview) }
            val dot1 by lazy { v.findViewById<ImageView>(ViewIds.dot1) }
            val dot2 by lazy { v.findViewById<ImageView>(ViewIds.dot2) }
            val dot3 by lazy { v.findViewById<ImageView>(ViewIds.dot3) }
            val holder by lazy { v.findViewById<LinearLayout>(ViewIds.holder) }
            val layout by lazy { v.findViewById<ConstraintLayout>(ViewIds.fragment_calendar_item_layout) }
        }

        class MonthViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val textView by lazy { v.findViewById<TextView>(ViewIds.textview) }
        }

        class BlankViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // This works only because getItemViewType returns the position, so viewType is a valid
            // index into arrItems here.
            val item = vm.arrItems[viewType]
            val type = item["type"] as String

            when (type) {
                "month" -> {
                    val v = LayoutInflater.from(viewGroup.context)
                            .inflate(LayoutIds.item_calendar_month, viewGroup, false)
                    // Month headers span the whole row at a fixed 50 dp height, while date and
                    // blank cells are square with side columnCount.
                    val lp = GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp(50))
                    v.layoutParams = lp
                    return MonthViewHolder(v)
                }
                "date" -> {
                    val v = LayoutInflater.from(viewGroup.context)
                            .inflate(LayoutIds.item_calendar_date, viewGroup, false)
                    val lp = GridLayoutManager.LayoutParams(vm.columnCount, vm.columnCount)
                    v.layoutParams = lp
                    return DateViewHolder(v)
                }
                else -> {
                    val v = LayoutInflater.from(viewGroup.context)
                            .inflate(LayoutIds.item_calendar_blank, viewGroup, false)
                    val lp = GridLayoutManager.LayoutParams(vm.columnCount, vm.columnCount)
                    v.layoutParams = lp
                    return BlankViewHolder(v)
                }
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val item = vm.arrItems[position]
            if (viewHolder is DateViewHolder) {
                // Holders are created per position, so the type checks here guard against a holder
                // and item of different kinds, returning without binding.
                val type = item["type"] as String
                if (type != "date") return
                val day = item["day"] as Int
                val date = item["date"] as Date
                // Each vocabulary list is asked whether it has entries for this date; the answers
                // drive the three dot indicators below.
                val reviewed = App.AppContext.vocabulary().reviewed().hasDate(date)
                val learning = App.AppContext.vocabulary().learning().hasDate(date)
                val pending = App.AppContext.vocabulary().pending().hasDate(date)

                val today = Date()
                viewHolder.textView.text = "$day"
                if (App.AppContext.settings().isLargeText()) {
                    viewHolder.textView.setTextSize(App.AppContext.fontSizes().large().value())
                } else {
                    viewHolder.textView.setTextSize(App.AppContext.fontSizes().regular().value())
                }
                // Comparing formatted dates ignores the time of day, so any Date on the current
                // day counts as today.
                if (DateUtils.formatDate(today) == DateUtils.formatDate(date)) {
                    viewHolder.holder.setBackgroundColor(Color.parseColor("#efefef"))
                    viewHolder.textView.setTextColor(Color.BLACK)
                } else {
                    viewHolder.holder.setBackgroundColor(Color.TRANSPARENT)
                    // Days after today or before the vocabulary start date are shown in light
                    // gray.
                    if (date > today || date < App.AppContext.vocabulary().startDate()) {
                        viewHolder.textView.setTextColor(Color.LTGRAY)
                    } else {
                        viewHolder.textView.setTextColor(Color.BLACK)
                    }
                }

                viewHolder.dot1.setColorFilter(Color.parseColor("#a6c73c"))
                viewHolder.dot2.setColorFilter(Color.parseColor("#1abd9c"))
                viewHolder.dot3.setColorFilter(Color.parseColor("#a38671"))
                // GONE rather than INVISIBLE, so hidden dots take no space in the holder.
                viewHolder.dot1.visibility = if (reviewed) View.VISIBLE else View.GONE
                viewHolder.dot2.visibility = if (learning) View.VISIBLE else View.GONE
                viewHolder.dot3.visibility = if (pending) View.VISIBLE else View.GONE
            } else if (viewHolder is BlankViewHolder) {
                val type = item["type"] as String
                if (type != "blank") return
            } else if (viewHolder is MonthViewHolder) {
                val type = item["type"] as String
                if (type != "month") return
                val text = item["text"] as String
                val span = SpannableStringBuilder()
                run {
                    val pos1 = span.length
                    span.append(text)
                    val pos2 = span.length
                    // The spans cover the whole text: a normal style in black.
                    span.setSpan(StyleSpan(Typeface.NORMAL), pos1, pos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    span.setSpan(ForegroundColorSpan(Color.BLACK), pos1, pos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                viewHolder.textView.text = span
                if (App.AppContext.settings().isLargeText()) {
                    viewHolder.textView.setTextSize(App.AppContext.fontSizes().large().value())
                } else {
                    viewHolder.textView.setTextSize(App.AppContext.fontSizes().regular().value())
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Returning the position gives every item its own view type, so a holder is reused
            // only for the same position and onCreateViewHolder can look up the item by type.
            return position
        }

        override fun getItemCount(): Int {
            return vm.arrItems.size
        }

        companion object
    }

    /**
     * Month headers take all 7 spans so each month starts on a new row; day and blank cells take
     * one span each.
     */
    class SpanSizeProvider(val fragment: ArchivesFragment) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val item = fragment.vm.arrItems[position]
            val type = item["type"] as String
            return if (type == "month") 7 else 1
        }
    }

    /**
     * A pull-to-refresh only rebinds the existing items and hides the spinner at once; it does not
     * run LoadTask again.
     */
    class RefreshListener(val fragment: ArchivesFragment) : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            if (App.AppContext.lifecycle().isAlive(fragment)) {
                fragment.recycler?.refreshAdapter()
            }
            fragment.refresh?.isRefreshing = false
        }
    }

    /**
     * Forwards touch down and up or cancel to the activity as drag start and end, when the
     * activity implements RecyclerEventListener. Returning false leaves the event to the normal
     * touch handling.
     */
    class TouchListener(val fragment: ArchivesFragment) : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    val listener = fragment.activity
                    if (listener is MyRecyclerView.RecyclerEventListener) {
                        listener.onDragStarted()
                    }
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    val listener = fragment.activity
                    if (listener is MyRecyclerView.RecyclerEventListener) {
                        listener.onDragEnded()
                    }
                }
            }
            return false
        }
    }

    /**
     * Posted 1000 ms after the first Loaded dispatch so that the initial scroll to the newest
     * month runs once the list has been laid out.
     */
    class DelayedUpdate(val fragment: ArchivesFragment) : Runnable {
        override fun run() {
            fragment.scrollToEnd()
        }
    }

    /**
     * Invoked from the "Today" right bar item set in updateActionBar.
     */
    class TodayAction(val fragment: ArchivesFragment) : () -> Unit {
        override fun invoke() {
            fragment.scrollToEnd()
        }
    }

    class ViewUpdateListener(val fragment: ArchivesFragment) : MyRecyclerView.RecyclerViewListener {
        /**
         * Acts only on a view whose type equals the item count plus one. Such a view gets a 60 dp
         * height, and on screens at least 600 dp tall a 60 dp spacer is added, which assumes that
         * view is a LinearLayout.
         */
        override fun onViewCreated(id: Int, itemView: View?, viewType: Int?) {
            if (viewType == null) return
            if (itemView == null) return
            val rc = itemView.context.resources.configuration

            if (viewType == fragment.vm.arrItems.size + 1) {
                val itemParams2 = GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, Utils.dp(60))
                itemView.layoutParams = itemParams2
                if (rc.screenHeightDp >= 600) {
                    val space = Space(itemView.context)
                    val spaceParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            Utils.dp(60))
                    space.layoutParams = spaceParams
                    (itemView as LinearLayout).addView(space)
                }
            }
        }
    }

    class ConfigurationUpdate(val fragment: ArchivesFragment) : Runnable {
        override fun run() {
            fragment.updateViews()
        }
    }

    /**
     * Recalculation of the cell width from the display size is posted 500 ms later through
     * ConfigurationUpdate.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (activity is HostActivity) {
            (activity as HostActivity).handler().postDelayed(ConfigurationUpdate(this), 500)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The loading and empty child fragments are only installed when hosted by a HostActivity.
        val v = inflater.inflate(LayoutIds.fragment_archives, container, false)
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(ViewIds.loading, loadingFragment)
            transaction.replace(ViewIds.empty, emptyFragment)
            transaction.commit()
        }
        return v
    }

    override fun onDestroyView() {
        if (activity is HostActivity) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(emptyFragment)
            transaction.remove(loadingFragment)
            // commitAllowingStateLoss lets this removal go through even if the activity state has
            // already been saved.
            transaction.commitAllowingStateLoss()
        }
        super.onDestroyView()
    }

    /**
     * The scroll position is saved on every pause, while vm.scrollState is cleared so that a
     * resume in the same view model does not reapply an old position.
     */
    override fun onPause() {
        super.onPause()
        vm.scrollState = null
        saveState()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the views and the cell width, then the bar title and the Today action.
        updateViews()
        updateActionBar()
    }

    companion object
}
