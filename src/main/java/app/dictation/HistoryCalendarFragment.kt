/*
 * Shows the history as a scrolling calendar grid, month by month, from seven days before the
 * history's start date through the current month, and opens the history entries screen for a
 * tapped day or month. startLoading builds a flat list of month headers, blank padding cells and
 * day cells on a background thread. It then publishes that list into CalendarViewModel through the
 * host activity's handler. The view model's load state drives dispatchLoadState and
 * updateVisibility. CalendarAdapter draws the list in a seven-column grid where a month header
 * fills a whole row. The scroll position is saved on pause and restored once on the next load when
 * it passes the age check; otherwise the grid scrolls toward the end after loading.
 */
package app.dictation

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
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
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.talk.AppContext
import app.talk.AppFiles
import app.talk.LayoutIds
import app.talk.StringRes
import app.talk.ViewIds
import app.ui.BaseScreen
import app.ui.EditableRecyclerView
import app.ui.HostActivity
import app.ui.PrefsStore
import app.ui.ProgressFragment
import app.ui.Screen
import app.ui.EmptyStateFragment as StatusFragment
import app.ui.ThumbnailAdapter
import app.ui.ViewUtils
import app.ui.addDays
import app.ui.dateFromJson
import app.ui.dateToJson
import app.ui.dpToPx
import app.ui.formatIsoDate
import app.ui.isNewerThan
import com.dalvizo.base.MyGridLayoutManager
import com.dalvizo.base.MyRecyclerView
import java.util.Calendar
import java.util.Date

abstract class HistoryCalendarFragment : Screen(), EditableRecyclerView.EditListener, StatusFragment.Listener {
    /**
     * Obtained in onCreate from ViewModelProviders, so the built list and load state survive a
     * recreated view instead of being rebuilt.
     */
    lateinit var viewModel: CalendarViewModel
    /**
     * Created in onActivityCreated; the load callback checks isInitialized because loading can
     * finish before the adapter exists.
     */
    private lateinit var adapter: CalendarAdapter
    /**
     * Created lazily by getSavedState; it holds the saved scroll position between pauses.
     */
    private var savedState: PrefsStore? = null

    /**
     * Both child fragments are placed into their holders in onCreateView and removed again in
     * onDestroyView.
     */
    private val loadingFragment = ProgressFragment()
    private val emptyFragment = StatusFragment()

    /**
     * Load0 means nothing has been built yet, and dispatchLoadState starts a load from it. Loading
     * blocks a second load, and Loaded means viewModel.items holds the finished grid.
     */
    enum class LoadState {
        Load0,
        Loading,
        Loaded
    }

    /**
     * Holds the grid rows, the cell size and the scroll bookkeeping that the fragment and
     * CalendarAdapter share.
     */
    class CalendarViewModel : ViewModel() {
        var loadState = LoadState.Load0
        /**
         * Each row is a map with a "type" of "month", "blank" or "date" plus that type's fields,
         * in the order they appear in the grid.
         */
        val items = ArrayList<ArrayMap<String, Any?>>()
        /**
         * Width and height of a square day or blank cell. updateVisibility recomputes it from the
         * screen width, and only view holders created afterwards pick up the new value.
         */
        var cellSize = dpToPx(70)
        /**
         * Scroll position waiting to be applied after the next layout; updateVisibility sets it
         * back to null once it has been applied.
         */
        var pendingScroll: MyRecyclerView.ScrollPosition? = null
        /**
         * Becomes true after the first Loaded dispatch, so the delayed scroll to the end is
         * scheduled at most once per view model.
         */
        var isScrollPending = false
    }

    /**
     * Maps a zero-based Calendar month index, 0 for January through 11 for December, to its header
     * name; any other value gives "Unknown".
     */
    private fun monthName(monthIndex: Int): String {
        return when (monthIndex) {
            0 -> "JANUARY"
            1 -> "FEBRUARY"
            2 -> "MARCH"
            3 -> "APRIL"
            4 -> "MAY"
            5 -> "JUNE"
            6 -> "JULY"
            7 -> "AUGUST"
            8 -> "SEPTEMBER"
            9 -> "OCTOBER"
            10 -> "NOVEMBER"
            11 -> "DECEMBER"
            else -> "Unknown"
        }
    }

    /**
     * Calendar cells are never deletable, so the edit callbacks here and below do nothing.
     */
    override fun canDeleteAt(position: Int): Boolean {
        return false
    }

    override fun onDeleteStarted() {
    }

    private fun getSavedState(): PrefsStore {
        if (savedState == null)
            // The store is opened on first use and the same instance is reused afterwards.
            savedState = PrefsStore(AppFiles.prefsPath("ArchivesBaseFragment.1"))
        return savedState!!
    }

    /**
     * Runs only from the Load0 branch of dispatchLoadState, before the list is built, so the
     * position is waiting when the first layout happens.
     */
    private fun restoreScrollPosition() {
        val atSaved = getSavedState().getJson("at")
        if (atSaved == null)
            return
        val at = dateFromJson(atSaved)
        // A saved position that fails the isNewerThan check against 600 is ignored, and the grid
        // falls back to scrolling toward the end.
        if (!isNewerThan(at, 600))
            return
        val sp = getSavedState().getJson("sp")
        if (sp == null)
            return
        // Only stored here; updateVisibility applies it in its afterLayout callback once the rows
        // exist.
        viewModel.pendingScroll = MyRecyclerView.ScrollPosition(0, 0).apply {
            load(sp)
        }
        // Clearing after a successful restore makes the saved position a one-time value, so a
        // later load does not jump back to it again.
        getSavedState().clear()
    }

    /**
     * Called from onPause. It records the time together with the position so that
     * restoreScrollPosition can judge how old the position is.
     */
    private fun saveScrollPosition() {
        val recyclerView = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        val position = recyclerView.scrollPosition()
        getSavedState().putJson("at", dateToJson(Date()))
        getSavedState().putJson("sp", position.toJson())
        getSavedState().save()
    }

    /**
     * Moves the screen forward according to the load state and then always refreshes which holder
     * is visible.
     */
    private fun dispatchLoadState() {
        when (viewModel.loadState) {
            LoadState.Load0, LoadState.Loaded -> {
                // On a fresh view model, the saved position is read before loading starts.
                // startLoading then switches to Loading and calls back into this method.
                if (viewModel.loadState == LoadState.Load0) {
                    restoreScrollPosition()
                    startLoading()
                } else if (!viewModel.isScrollPending) {
                    if (viewModel.pendingScroll == null) {
                        val hostActivity = activity
                        if (hostActivity is HostActivity)
                            hostActivity.handler().postDelayed({ scrollToEnd() }, 1000L)
                    }
                    viewModel.isScrollPending = true
                }
            }

            LoadState.Loading -> {}
        }
        updateVisibility()
    }

    /**
     * The state is set to Loading before the thread starts, so a swipe refresh during the build
     * returns early instead of starting a second load.
     */
    private fun startLoading() {
        viewModel.loadState = LoadState.Loading
        dispatchLoadState()
        Thread {
            val items = ArrayList<ArrayMap<String, Any?>>()
            // The range starts seven days before the history start, so the month holding that
            // earlier date is also shown.
            val availableStartDate = addDays(AppContext.instance.history().startDate(), -7)
            val availableEndDate = Date()
            val startDate = Calendar.getInstance().apply { time = availableStartDate }
            val endDate = Calendar.getInstance().apply { time = availableEndDate }
            val startYear = startDate.get(Calendar.YEAR)
            val endYear = endDate.get(Calendar.YEAR)
            val startMonth = startDate.get(Calendar.MONTH)
            val endMonth = endDate.get(Calendar.MONTH)
            // Walks every year from the start year to the end year. Only the first year is cut at
            // its start month and only the last year at its end month. For example, a range from
            // November 2023 to February 2024 produces November and December 2023, then January and
            // February 2024.
            for (year in startYear..endYear) {
                if (startYear == endYear) {
                    for (month in startMonth..endMonth) {
                        addMonthItems(year, month, items)
                    }
                } else {
                    if (year == startYear) {
                        for (month in startMonth..11) {
                            addMonthItems(year, month, items)
                        }
                    } else if (year == endYear) {
                        for (month in 0..endMonth) {
                            addMonthItems(year, month, items)
                        }
                    } else {
                        for (month in 0..11) {
                            addMonthItems(year, month, items)
                        }
                    }
                }
            }
            // The rows are built off the main thread and published on the activity's handler, so
            // viewModel.items and the adapter change only on that thread.
            val hostActivity = activity
            if (hostActivity is HostActivity)
                hostActivity.handler().postDelayed({
                    // The list is replaced in place because the adapter holds the same ArrayList
                    // through the view model.
                    viewModel.items.clear()
                    viewModel.items.addAll(items)
                    if (::adapter.isInitialized) adapter.notifyDataSetChanged()
                    viewModel.loadState = LoadState.Loaded
                    dispatchLoadState()
                }, 500L)
        }.start()
    }

    /**
     * Appends one month: a header row, then blank cells that push day 1 into its weekday column,
     * then one cell per day, then blanks that fill out the last week row.
     */
    private fun addMonthItems(year: Int, month: Int, items: ArrayList<ArrayMap<String, Any?>>) {
        val item = ArrayMap<String, Any?>()
        item["type"] = "month"
        item["text"] = "${monthName(month)} $year"
        val date = Calendar.getInstance().apply {
            set(year, month, 1)
        }
        // date1 and date2 are the first and last day of the month; onItemClick passes both when
        // the header is tapped.
        item["date1"] = date.time
        // Calendar numbers Sunday as 1 through Saturday as 7, so modulo 7 makes Saturday column 0
        // and Friday column 6. For example, a month starting on a Wednesday (4) gets four leading
        // blanks.
        val firstDayOfMonth = date.get(Calendar.DAY_OF_WEEK) % 7
        val startDay = date.get(Calendar.DAY_OF_MONTH)
        // Moving forward one month and back one day lands on the month's last day. For example,
        // February 1, 2024 goes to March 1 and then back to February 29.
        date.add(Calendar.MONTH, 1)
        date.add(Calendar.DAY_OF_MONTH, -1)
        item["date2"] = date.time
        val lastDayOfWeek = date.get(Calendar.DAY_OF_WEEK) % 7
        val lastDay = date.get(Calendar.DAY_OF_MONTH)
        items.add(item)
        // Blank cells before the first day so it lands in its weekday column
        for (dayOfWeek in 0..firstDayOfMonth - 1) {
            val blankItem = ArrayMap<String, Any?>()
            blankItem["type"] = "blank"
            items.add(blankItem)
        }
        for (day in startDay..lastDay) {
            val dayItem = ArrayMap<String, Any?>()
            dayItem["type"] = "date"
            dayItem["year"] = year
            dayItem["month"] = month
            dayItem["day"] = day
            val date = Calendar.getInstance().apply {
                set(year, month, day)
            }
            dayItem["date"] = date.time
            items.add(dayItem)
        }
        // Fills the columns after the last day up to column 6. A month ending on Saturday (column
        // 0) gets six blanks, and one ending on Friday (column 6) gets none.
        for (dayOfWeek in lastDayOfWeek + 1..6) {
            val blankItem = ArrayMap<String, Any?>()
            blankItem["type"] = "blank"
            items.add(blankItem)
        }
    }

    /**
     * Shows exactly one of the loading holder, the empty holder or the grid. It also resizes cells
     * to the current screen and applies any pending scroll once layout is done.
     */
    private fun updateVisibility() {
        // It is skipped while this screen is not showing, because the view lookups below rely on
        // the view being present.
        if (!AppContext.instance.screens().isShowing(this))
            return
        if (viewModel.loadState == LoadState.Loaded) {
            requireView().findViewById<LinearLayout>(ViewIds.loadingHolder).visibility =
                View.INVISIBLE
            if (viewModel.items.size > 0) {
                requireView().findViewById<LinearLayout>(ViewIds.emptyHolder).visibility =
                    View.INVISIBLE
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.VISIBLE
            } else {
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(ViewIds.emptyHolder).visibility = View.VISIBLE
                emptyFragment.messageView()?.setText(StringRes.noHistory)
            }
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.loadingHolder).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.emptyHolder).visibility = View.INVISIBLE
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).visibility = View.INVISIBLE
        }
        val hostActivity = activity
        if (hostActivity is HostActivity) {
            val listManager = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
                .layoutManager as GridLayoutManager
            val display = Point()
            @Suppress("DEPRECATION")
            hostActivity.windowManager.defaultDisplay.getSize(display)
            // Seven equal columns across the screen width, using integer division. For example,
            // 1080 pixels gives cells of 154.
            viewModel.cellSize = display.x / 7
            listManager.spanCount = 7
        }
        // The scroll is restored only after layout, so the rows it refers to exist. pendingScroll
        // is cleared afterwards so a later layout does not jump again.
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).afterLayout {
            if (viewModel.pendingScroll != null) {
                requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
                    .restoreScrollPosition(viewModel.pendingScroll!!, false)
                viewModel.pendingScroll = null
            }
        }
    }

    override fun onStatusClick(fragment: StatusFragment) {
    }

    /**
     * Clears the saved position so the fresh load does not restore it. It then resets to Load0 so
     * that dispatchLoadState rebuilds the list.
     */
    override fun refresh() {
        getSavedState().clear()
        viewModel.loadState = LoadState.Load0
        viewModel.items.clear()
        if (AppContext.instance.screens().isShowing(this)) {
            requireView().findViewById<MyRecyclerView>(ViewIds.recycler).reload()
        }
        dispatchLoadState()
    }

    /**
     * Returns true and scrolls to the top when the grid is scrolled down. At the top it returns
     * false, so the back press goes on to the host.
     */
    override fun handleBackPress(): Boolean {
        var ret = false
        val recyclerView = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
        if (recyclerView.computeVerticalScrollOffset() != 0) {
            recyclerView.scrollToTop(true)
            ret = true
        }
        return ret
    }

    override fun onItemTouch(
        recyclerView: RecyclerView,
        event: MotionEvent,
        position: Int
    ): Boolean {
        return false
    }

    override fun onItemDeleteClick(position: Int, menuStripView: View) {
    }

    override fun updateToolbar() {
        super.updateToolbar()
        if (!AppContext.instance.screens().isShowing(this))
            return
        // The single right-hand item, "Today", scrolls the grid toward its end, where the current
        // month is.
        setToolbarTitle("History")
        setToolbarSubtitle(null)
        setLeftToolbarItems(null)
        setRightToolbarItems(
            listOf(
                mapOf<String, Any>(
                    "title" to "Today",
                    "bold" to true,
                    "action" to { _: Map<String, Any>, _: View -> scrollToEnd() }
                )
            )
        )
        applyToolbar()
    }

    /**
     * Positions outside the list are ignored. Blank cells fall through both branches and do
     * nothing.
     */
    override fun onItemClick(position: Int, view: View) {
        if (position < 0 || position >= viewModel.items.size)
            return
        val item = viewModel.items[position]
        if (item["type"] as String == "date") {
            val hostActivity = activity
            val id = ViewIds.historyEntries
            if (hostActivity is HostActivity) {
                val year = item["year"] as Int
                val month = item["month"] as Int
                val day = item["day"] as Int
                val date = item["date"] as Date
                val headerText: CharSequence? = null
                val args = Bundle().apply {
                    // A day opens the entries screen with only date1, set to that day.
                    putString("date1", formatIsoDate(date))
                }
                hostActivity.navigate(id, headerText, args)
            }
        } else if (item["type"] as String == "month") {
            val hostActivity = activity
            val id = ViewIds.historyEntries
            if (hostActivity is HostActivity) {
                val startDate = item["date1"] as Date
                val endDate = item["date2"] as Date
                val headerText: CharSequence? = null
                val args = Bundle().apply {
                    // A month header passes date1 and date2, the first and last day of that month,
                    // as its range.
                    putString("date1", formatIsoDate(startDate))
                    putString("date2", formatIsoDate(endDate))
                }
                hostActivity.navigate(id, headerText, args)
            }
        }
    }

    override fun onItemLongClick(position: Int, itemView: View) {
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
    }

    override fun isSwipeable(position: Int): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so it survives a recreated view but not the
        // fragment itself.
        viewModel = ViewModelProviders.of(this).get(CalendarViewModel::class.java)
        val args = arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(LayoutIds.fragmentHistoryCalendar, container, false)
        val hostActivity = activity
        if (hostActivity is HostActivity) {
            val t = childFragmentManager.beginTransaction()
            t.replace(ViewIds.loadingHolder, loadingFragment)
            t.replace(ViewIds.emptyHolder, emptyFragment)
            t.commit()
        }
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is created here rather than in onCreate, and it reads rows straight from the
        // view model.
        adapter = CalendarAdapter(viewModel, this)
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
            .attachAdapter(adapter, this)

        val activity1 = requireActivity()
        val listManager = MyGridLayoutManager(activity1, 7)
        // Month headers take all 7 spans so each month starts on a new row. Blank and day cells
        // take 1 span each.
        listManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = viewModel.items[position]
                val spanSize = if (item["type"] as String == "month") 7 else 1
                return spanSize
            }
        })
        requireView().findViewById<MyRecyclerView>(ViewIds.recycler).layoutManager = listManager

        val swipeToRefreshView = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
        swipeToRefreshView.setColorSchemeResources(
            android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light
        )
        swipeToRefreshView.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is hidden right away, and the grid's own loading holder shows
                // progress instead.
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing =
                    false // Turning off the refreshing circle
                // Dropping the pending position makes the reload scroll toward the end instead of
                // back to a restored spot.
                viewModel.pendingScroll = null
                if (viewModel.loadState == LoadState.Loading)
                    return
                refresh()
            }
        })
        // Touches go to the grid first unless ViewUtils reports it as blocked. The swipe layout
        // handles a touch only when the grid does not consume it.
        swipeToRefreshView.setOnTouchListener { touchedView, event ->
            val recyclerView = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)

            // Pass the touch event to the list
            if (!ViewUtils.isTouchBlocked(recyclerView) && recyclerView.onTouchEvent(event))
                true
            else // Or let the parent handle it
                touchedView.onTouchEvent(event)
        }

        // Starts the first load, or shows already loaded rows when the view model survived from an
        // earlier view.
        dispatchLoadState()
    }

    /**
     * The empty holder's message view exists only after the status fragment has made its view, so
     * visibility is applied again then.
     */
    override fun onStatusViewCreated(fragment: StatusFragment) {
        updateVisibility()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val hostActivity = activity
        if (hostActivity is HostActivity)
            // Delayed so the new screen width is in place before cells are resized and the span
            // count is set again.
            hostActivity.handler().postDelayed({ updateVisibility() }, 500L)
    }

    /**
     * Does nothing while the screen is not showing, or when the scroll offset already equals the
     * scroll range.
     */
    fun scrollToEnd() {
        if (!AppContext.instance.screens().isShowing(this))
            return
        val recyclerView: MyRecyclerView = requireView().findViewById(ViewIds.recycler)
        val listManager = recyclerView.layoutManager as GridLayoutManager
        if (recyclerView.computeVerticalScrollOffset() != recyclerView.computeVerticalScrollRange()) {
            listManager.smoothScrollToPosition(
                recyclerView,
                null,
                recyclerView.computeVerticalScrollRange()
            )
        }
    }

    override fun onDestroyView() {
        // The child fragments are removed with commitAllowingStateLoss, so tearing down the view
        // does not fail after state has been saved.
        if (activity is HostActivity) {
            val t = childFragmentManager.beginTransaction()
            t.remove(emptyFragment)
            t.remove(loadingFragment)
            t.commitAllowingStateLoss()
        }
        super.onDestroyView()
    }

    override fun onEditingChanged() {
    }

    override fun onPause() {
        super.onPause()
        // Any unapplied restored position is dropped before the current position is saved in its
        // place.
        viewModel.pendingScroll = null
        saveScrollPosition()
    }

    override fun onResume() {
        super.onResume()
        updateVisibility()
        updateToolbar()
    }

    /**
     * Draws viewModel.items directly, so every change to that list must be followed by a notify
     * call from the fragment.
     */
    class CalendarAdapter(
        private val viewModel: CalendarViewModel,
        fragment: Screen
    ) :
        ThumbnailAdapter(fragment) {
        companion object {}

        enum class ItemType {
            invalid,
            date,
            month,
        }

        /**
         * Rows of type "blank" have no type of their own and map to invalid, which
         * onCreateViewHolder draws as a blank cell.
         */
        override fun getItemViewType(position: Int): Int {
            val item = viewModel.items[position]
            if (item["type"] == "date") return ItemType.date.ordinal
            if (item["type"] == "month") return ItemType.month.ordinal
            return ItemType.invalid.ordinal
        }

        override fun getItemCount(): Int {
            return viewModel.items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            if (viewType == ItemType.date.ordinal) {
                val v = LayoutInflater.from(parent.context)
                    .inflate(LayoutIds.cellDate, parent, false)
                // Day and blank cells are squares of cellSize, so every column has the same width.
                v.layoutParams = GridLayoutManager.LayoutParams(viewModel.cellSize, viewModel.cellSize)
                holder = DateViewHolder(v)
            } else if (viewType == ItemType.month.ordinal) {
                val v =
                    LayoutInflater.from(parent.context)
                        .inflate(LayoutIds.cellMonth, parent, false)
                val params = GridLayoutManager.LayoutParams(
                    GridLayoutManager.LayoutParams.MATCH_PARENT, dpToPx(50)
                )
                v.background = AppContext.instance.backgrounds().header()
                v.layoutParams = params
                holder = MonthViewHolder(v)
            } else {
                val v =
                    LayoutInflater.from(parent.context)
                        .inflate(LayoutIds.cellBlank, parent, false)
                v.layoutParams = GridLayoutManager.LayoutParams(viewModel.cellSize, viewModel.cellSize)
                holder = BlankViewHolder(v)
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = viewModel.items[position]
            // Each branch checks the row type against the holder kind and returns without drawing
            // when they differ.
            if (holder is DateViewHolder) {
                if (item["type"] as String != "date")
                    return
                val day = item["day"] as Int
                val date = item["date"] as Date
                val ac = AppContext.instance
                // Each dot is shown only when this day's Date is in the matching history date set.
                val dot1 = ac.history().dot1Dates().contains(date)
                val dot2 = ac.history().dot2Dates().contains(date)
                val dot3 = ac.history().dot3Dates().contains(date)
                val today = Date()
                holder.textView.text = day.toString()
                holder.textView.textSize =
                    (if (ac.settings().largeText()) ac.textSizes().large() else ac.textSizes().normal()).size()
                // Today is matched by its formatted ISO date, not by the Date value, so the time
                // of day does not matter.
                if (formatIsoDate(today) == formatIsoDate(date)) {
                    holder.holder.setBackgroundColor(ac.colors().highlight())
                    holder.textView.setTextColor(ac.colors().text())
                } else {
                    holder.holder.setBackgroundColor(Color.TRANSPARENT)
                    // Days after now or before the history start are greyed out, but they still
                    // stay tappable.
                    if (date > today || date < ac.history().startDate())
                        holder.textView.setTextColor(Color.LTGRAY)
                    else
                        holder.textView.setTextColor(ac.colors().text())
                }
                holder.dot1.setColorFilter(Color.parseColor("#a6c73c"))
                holder.dot2.setColorFilter(Color.parseColor("#1abd9c"))
                holder.dot3.setColorFilter(Color.parseColor("#a38671"))

                // GONE rather than INVISIBLE, so the space of a hidden dot is removed from the
                // cell layout.
                holder.dot1.visibility = if (dot1) View.VISIBLE else View.GONE
                holder.dot2.visibility = if (dot2) View.VISIBLE else View.GONE
                holder.dot3.visibility = if (dot3) View.VISIBLE else View.GONE
            } else if (holder is BlankViewHolder) {
                if (item["type"] as String != "blank")
                    return
            } else if (holder is MonthViewHolder) {
                if (item["type"] as String != "month")
                    return
                val text = item["text"] as String
                val stringBuilder = SpannableStringBuilder()
                var start = stringBuilder.length
                stringBuilder.append(text)
                var end = stringBuilder.length
                // Both spans cover the whole header text, from start to end.
                stringBuilder.setSpan(
                    StyleSpan(Typeface.NORMAL),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                val ac = AppContext.instance
                stringBuilder.setSpan(
                    ForegroundColorSpan(ac.colors().text()),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                holder.textView.text = stringBuilder
                // The same large or normal size rule as day cells, driven by the largeText
                // setting.
                holder.textView.textSize =
                    (if (ac.settings().largeText()) ac.textSizes().large() else ac.textSizes().normal()).size()
            }
        }

        /**
         * Child views are looked up on first access and kept for the life of the holder.
         */
        class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView by lazy { itemView.findViewById<TextView>(ViewIds.textView) }
            val dot1 by lazy { itemView.findViewById<ImageView>(ViewIds.dot1) }
            val dot2 by lazy { itemView.findViewById<ImageView>(ViewIds.dot2) }
            val dot3 by lazy { itemView.findViewById<ImageView>(ViewIds.dot3) }
            private val root by lazy { itemView.findViewById<ConstraintLayout>(ViewIds.root) }
            val holder by lazy { itemView.findViewById<LinearLayout>(ViewIds.holder) }
        }

        /**
         * Has no child views; it only takes up a cell.
         */
        class BlankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        }

        /**
         * Holds only the header label, which is bound in onBindViewHolder.
         */
        class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView by lazy { itemView.findViewById<TextView>(ViewIds.textView) }
        }
    }

    override fun onSelectionCleared() {
    }
}
