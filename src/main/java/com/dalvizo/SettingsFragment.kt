/*
 * Shows settings as a RecyclerView of rows, each a string-keyed map with a "type" and, by type,
 * keys such as "key", "label", "default", "default0" and "options". Rows come from
 * SettingsListener.getItems on a worker thread and are kept in MyViewModel. refreshState moves
 * LoadState from Load0 to Loading to Loaded, and updateViews picks the loading, empty or list
 * view, then rebinds the adapter. SettingsAdapter builds one holder per row and writes each user
 * change back into the row map. It then calls onItemEdited to save the scroll position and reports
 * the change through the listener. reload resets the state to Load0 and the cycle runs again.
 */
package com.dalvizo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import app.talk.AppContext
import app.ui.HostActivity
import app.ui.ItemAction
import app.ui.parseActionPrefix
import com.dalvizo.talkdict.LayoutIds
import com.dalvizo.talkdict.StringIds
import com.dalvizo.talkdict.ViewIds

/** Told by a settings row just before it reports a change. */
interface SettingsChangeListener {
    fun onItemEdited()
}

/**
 * List of settings rows (section, switch, radio, slider, right, button, info, sync timing,
 * purchase). The rows come from the SettingsListener its opener sets with setListener, which also
 * gets each change.
 */
open class SettingsFragment : BaseFragment3(), MyRecyclerView.RecyclerEventListener, EmptyFragment.EmptyFragmentListener, SettingsChangeListener {
    // Views of the layout, found by id (they were kotlinx.android.synthetic properties).
    private val recycler get() = requireView().findViewById<MyRecyclerView>(ViewIds.recycler)
    /**
     * Each of these looks its view up again on every access, and requireView throws once the view
     * is gone, so they work only between onCreateView and onDestroyView.
     */
    private val refresh get() = requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(ViewIds.refresh)
    private val loading get() = requireView().findViewById<View>(ViewIds.loading)
    private val empty get() = requireView().findViewById<View>(ViewIds.empty)

    fun onScrollStarted() {
    }

    override fun onItemPressed(position: Int, view:View) {
        // Guards against a click arriving for a position outside the list, e.g. one delivered
        // while the list is being cleared by reload.
        val items = vm.arrItems
        val last = items.count() - 1
        // With 3 rows last is 2, so positions 0 to 2 pass; with no rows last is -1 and every
        // position is rejected.
        if (position < 0 || last < position) {
            return
        }
        val item = vm.arrItems[position]

        // The cast throws if a row has no String "type", so every row map must carry one.
        val type = item["type"] as String
        // Only rows without their own widget are forwarded on click; the clicked view is passed as
        // the value, unlike widget rows, which pass the new setting.
        if (type == "right" || type == "button") {
            val key = item["key"] as String
            settingsListener?.onValueChanged(key, view)
        }
    }

    fun onItemMoved(position: Int, offset: Int) {
    }

    fun onScrollStopped() {
    }

    fun onReachedBottom() {
    }

    fun onItemDoubleClick(position: Int, view: View) {
    }

    fun onItemLongClick(position: Int, view: View?) {
    }

    override fun isSwipeable(position:Int):Boolean {
        return false
    }

    fun canMoveItem(position:Int):Boolean {
        return false
    }

    // Returns true only when a scroll was started, so the caller can tell whether the list was
    // already at the top.
    override fun scrollToTop():Boolean {
        val rc = recycler
        // Relies on the LinearLayoutManager set in onActivityCreated; the cast throws before that.
        val lm = rc.layoutManager as LinearLayoutManager

        // computeVerticalScrollOffset is the number of pixels scrolled from the content top, so 0
        // means the list is already at the top.
        val scrollPos = rc.computeVerticalScrollOffset()
        if (scrollPos != 0) {
            // The smooth scroll only starts here; the method returns before it ends.
            lm.smoothScrollToPosition(rc, null, 0)
            return true
        }
        else {
            return false
        }
    }

    // reload may be called before onCreate has set vm; it does nothing then.
    override fun reload() {
        if (!::vm.isInitialized) {
            return
        }
        // Resetting to Load0 makes refreshState start a fresh load.
        vm.state = LoadState.Load0
        // Clearing the rows makes updateViews show the spinner alone, because Loading with no rows
        // hides the list.
        vm.arrItems.clear()
        if (isViewAvailable()) {
            // A new adapter is set only while the fragment is active; otherwise refreshState's
            // updateViews also returns early.
            recycler.replaceAdapter(SettingsAdapter(vm, settingsListener, this))
        }
        // Since the state is now Load0, this starts a new fetch and draws the loading view.
        refreshState()
    }

    // Kept in a ViewModel so the loaded rows, spinner values and saved scroll position survive
    // configuration changes.
    class MyViewModel : ViewModel() {
        var state = LoadState.Load0
        /**
         * Each map is one row, and the adapter indexes this list by position, so its order is the
         * display order.
         */
        var arrItems = ArrayList<MutableMap<String, Any>>()
        /**
         * Last value seen per spinner key, used to tell binding-time selections from user choices.
         */
        val values = HashMap<String, Any>()
        /**
         * Null until the first onItemEdited; while it is null DataObserver leaves the scroll
         * alone.
         */
        var scrollPosition: MyRecyclerView.ScrollPosition? = null
    }

    /**
     * Reading it before onCreate throws, which is why reload checks isInitialized.
     */
    lateinit var vm: MyViewModel

    enum class LoadState {
        /**
         * No load has started yet, or reload asked for a new one; only this state makes
         * refreshState fetch.
         */
        Load0,
        Loading,
        Loaded
    }

    // getItems runs on a worker thread; results are applied on the UI thread so arrItems is only
    // changed there.
    private fun startLoading() {
        // Set before the thread starts, so a refreshState during the fetch redraws instead of
        // starting a second load.
        vm.state = LoadState.Loading

        Thread {
            // settingsListener and getItems both run on this worker thread, so an implementation
            // of getItems must not touch views.
            val items = settingsListener?.getItems()
            // When the fragment has no activity by then, the result is dropped and the state stays
            // Loading.
            activity?.runOnUiThread {
                // Clearing again drops any rows added since the load began, so the list holds only
                // this result.
                vm.arrItems.clear()
                // A null listener yields an empty list, which still ends in Loaded and shows the
                // empty view.
                if (items != null) {
                    // The listener's own maps are stored, so write-backs such as item["default"]
                    // change the maps the listener returned.
                    vm.arrItems.addAll(items)
                }
                vm.state = LoadState.Loaded
                // The state is now Loaded, so this only redraws; no new fetch starts.
                refreshState()
            }
        }.start()
    }

    companion object

    // Only Load0 starts a load, so calling this while Loading or Loaded just redraws.
    private fun refreshState() {
        when (vm.state) {
            LoadState.Load0 -> {
                // startLoading sets Loading first, so this first draw already shows the spinner.
                startLoading()
                updateViews()
            }
            LoadState.Loading -> {
                updateViews()
            }
            LoadState.Loaded -> {
                updateViews()
            }
        }
    }

    // After the adapter's data changes, scrolls back to the position saved by onItemEdited so
    // editing a row does not jump the list.
    class DataObserver(fragment: SettingsFragment) : RecyclerView.AdapterDataObserver() {
        private val fragment: SettingsFragment

        init {
            this.fragment = fragment
        }

        /**
         * Called from inside notifyDataSetChanged when updateViews refreshes the adapter, so it
         * runs on every redraw.
         */
        override fun onChanged() {
            super.onChanged()

            val vm = fragment.vm
            val rc = fragment.recycler
            val lm = rc.layoutManager as LinearLayoutManager
            if (vm.scrollPosition != null) {
                // The saved position stays in vm after use, so every later refresh scrolls back to
                // it, not only the one right after the edit.
                lm.scrollToPositionWithOffset(vm.scrollPosition!!.position, vm.scrollPosition!!.offset)
            }
        }
    }

    private fun updateViews()
    {
        // Views from the synthetic layout and child fragments may not exist when the fragment is
        // not active.
        if (!isViewAvailable()) {
            return
        }
        // the adapter is refreshed whichever views are shown
        run list@{
            when (vm.state) {
                LoadState.Loaded -> {
                    // The spinner is hidden as soon as loading ends, whether rows arrived or not.
                    loading.visibility = View.INVISIBLE
                    // Empty view is shown only once loading has finished with no rows.
                    if (vm.arrItems.count() <= 0) {
                        recycler.visibility = View.INVISIBLE
                        empty.visibility = View.VISIBLE
                        // The null check covers the empty fragment's view not existing yet; the
                        // text is set on a later call once it does.
                        emptyFragment.messageView()?.setText(StringIds.empty_list_default)
                        return@list
                    }

                }
                else /* prepare, loading */ -> {
                    // While loading with no rows yet, only the spinner is shown; rows already
                    // present stay visible instead.
                    if (vm.arrItems.count() <= 0) {
                        loading.visibility = View.VISIBLE
                        empty.visibility = View.INVISIBLE
                        recycler.visibility = View.INVISIBLE
                        return@list
                    }
                    else {
                        loading.visibility = View.INVISIBLE
                    }
                }
            }
            // Reached when rows exist, in any state: the empty view is hidden and the list is
            // shown.
            empty.visibility = View.INVISIBLE
            recycler.visibility = View.VISIBLE
        }

        // Runs on every call, even after an early return from the block above.
        recycler.refreshAdapter(DataObserver(this))
    }

    // Called by rows before they report a change, so the scroll position can be restored after the
    // resulting reload.
    override fun onItemEdited() {
        // Captures the first visible row and its offset from the padded top, which DataObserver
        // replays on the next refresh.
        vm.scrollPosition = recycler.getScrollPosition()

        // The row reports its change right after this call: posted, the reload (its rows are read
        // on another thread) starts once the change is applied, not racing it.
        recycler.post { settingsListener?.onSettingsChanged() }
    }

    // The empty message view exists only once the child fragment is created, so the views are
    // redrawn then.
    override fun onEmptyViewCreated(fragment: EmptyFragment) {
        updateViews()
    }

    override fun onEmptyViewDestroyed(fragment: EmptyFragment) {
    }

    /**
     * Supplies the rows and gets the changes. The openers name the calls differently; each default
     * hands on to the next name, so the one overridden is reached.
     */
    interface SettingsListener {
        /**
         * Example: a listener that overrides only getSettingsData is reached through getItems and
         * then buildSettings. One that overrides none returns an empty list, so loading ends on
         * the empty view.
         */
        fun getItems(): ArrayList<out MutableMap<String, Any>> = buildSettings()
        fun buildSettings(): ArrayList<out MutableMap<String, Any>> = getSettingsData()
        fun getSettingsData(): ArrayList<out MutableMap<String, Any>> = ArrayList()
        fun onValueChanged(key: String, value: Any) { onSettingChanged(key, value) }
        fun onSettingChanged(key: String, value: Any) {}
        /**
         * onItemEdited posts this call. With no overrides the chain ends in refreshOptions, which
         * does nothing.
         */
        fun onSettingsChanged() { showPopupContent() }
        fun showPopupContent() { refreshOptions() }
        fun refreshOptions() {}
    }

    /** The opener's listener; a page opened without one (the drawer header's) lists the app's settings. */
    val settingsListener: SettingsListener? get() = getListener() as? SettingsListener ?: AppContext.instance.settings()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Needed because scrollToTop, DataObserver and MyRecyclerView's scroll-position helpers
        // all cast to LinearLayoutManager or skip without it.
        recycler.layoutManager = LinearLayoutManager(requireActivity())
        // Row taps arrive through MyRecyclerView as onItemPressed calls on this fragment.
        recycler.setListener(this)
        refresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        )
        refresh.setOnRefreshListener {
            // The adapter's own loading view is used instead of the pull-to-refresh spinner.
            refresh.isRefreshing = false
            reload()
        }
        // TouchListener returns false, so every touch still reaches the refresh layout's own
        // handling.
        refresh.setOnTouchListener(TouchListener(this))

        // The adapter reads vm directly, so rows loaded later appear after refreshAdapter without
        // replacing the adapter.
        val adapter = SettingsAdapter(vm, settingsListener, this)
        // settingsListener is read once here; the adapter keeps that listener until reload builds
        // a new adapter.
        recycler.adapter = adapter

        // With a recreated view, vm may already be Loaded; refreshState then only redraws and
        // fetches nothing.
        refreshState()
    }

    class TouchListener(private val fragment: SettingsFragment) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProviders.of(this) scopes the model to this fragment, so a recreated instance
        // gets the same MyViewModel with its rows.
        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)
        if (arguments != null) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(LayoutIds.fragment_settings_dict, container, false)
        // Child fragments for the loading and empty views are only added under a HostActivity;
        // updateViews assumes they exist when active.
        if (getActivity() is HostActivity) {
            val tm = childFragmentManager.beginTransaction()
            // Each child fragment is put into the placeholder view with the same id, which
            // updateViews later shows or hides as loading or empty.
            tm.replace(ViewIds.loading, loadingFragment)
            tm.replace(ViewIds.empty, emptyFragment)
            // commit runs later, so the child views appear after this method returns;
            // onEmptyViewCreated redraws once the empty view exists.
            tm.commit()
        }

        return v
    }

    override fun onDestroyView() {
        if (activity is HostActivity) {
            val tm = childFragmentManager.beginTransaction()
            tm.remove(emptyFragment)
            tm.remove(loadingFragment)
            // State loss is allowed because the view is already being torn down and the child
            // fragments are rebuilt in onCreateView.
            tm.commitAllowingStateLoss()
        }

        super.onDestroyView()
    }

    // Created once per fragment instance and re-added each time the view is recreated.
    private val loadingFragment = LoadingFragment()
    private val emptyFragment = EmptyFragment()

    override fun onResume() {
        super.onResume()

        // Redraws on every resume, so the visible views match a state that changed while the
        // fragment was paused.
        updateViews()
        // Opened from the drawer (a page of the nav host, not a popup's list): its own bar.
        if (parentFragment is androidx.navigation.fragment.NavHostFragment) {
            setTitle("Settings")
            updateToolbar()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * Reads rows from vm on every call, so changing arrItems and then refreshing is enough to
     * change what is shown. The listeners are fixed when the adapter is built.
     */
    class SettingsAdapter(
            private val vm: MyViewModel,
            private val listener: SettingsListener?,
            private val changeListener: SettingsChangeListener?)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {}

        override fun getItemCount(): Int {
            return vm.arrItems.count()
        }

        /**
         * Each position is its own view type, so onCreateViewHolder can read the row's "type" by
         * indexing arrItems with viewType; holders are therefore never shared between rows.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        class SectionHolder(v: View) : RecyclerView.ViewHolder(v)
        {
            /**
             * Views are looked up on first use and then kept. Each holder serves a single
             * position, so the cached views always belong to the same kind of row.
             */
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.text1) }
        }

        class SwitchHolder(v: View) : RecyclerView.ViewHolder(v)
        {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.text1) }
            val sw: Switch by lazy { v.findViewById<Switch>(ViewIds.widget1) }
        }

        class RightTextHolder(v: View) : RecyclerView.ViewHolder(v)
        {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.text1) }
            val textView2: TextView by lazy { v.findViewById<TextView>(ViewIds.text2) }
        }

        class SpinnerHolder(v: View) : RecyclerView.ViewHolder(v)
        {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.text1) }
            val spinner: MySpinner by lazy { v.findViewById<MySpinner>(ViewIds.widget1) }
        }

        class SeekBarHolder(v: View) : RecyclerView.ViewHolder(v)
        {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.text1) }
            val seekBar: SeekBar by lazy { v.findViewById<SeekBar>(ViewIds.widget1) }
        }

        class ButtonHolder(v: View) : RecyclerView.ViewHolder(v)
        {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.text1) }
        }

        class InfoHolder(v: View) : RecyclerView.ViewHolder(v)
        {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.text1) }
        }

        class SyncTimingHolder(v: View) : RecyclerView.ViewHolder(v)
        {
            val textView: TextView by lazy { v.findViewById<TextView>(ViewIds.text1) }
            val textValue:TextView by lazy { v.findViewById<TextView>(ViewIds.text2) }
            val stepper:MyStepper by lazy { v.findViewById<MyStepper>(ViewIds.stepper) }
            val button1:Button by lazy { v.findViewById<Button>(ViewIds.widget1) }
            val button2:Button by lazy { v.findViewById<Button>(ViewIds.widget2) }
            val button3:Button by lazy { v.findViewById<Button>(ViewIds.widget3) }
            val button4:Button by lazy { v.findViewById<Button>(ViewIds.widget4) }
        }

        class PurchaseHolder(v: View) : RecyclerView.ViewHolder(v)
        {
            val buy:MyButton by lazy { v.findViewById<MyButton>(ViewIds.widget1) }
            val restore:MyButton by lazy { v.findViewById<MyButton>(ViewIds.widget2) }
        }

        override fun onCreateViewHolder(viewGroup:ViewGroup, viewType:Int):RecyclerView.ViewHolder
        {
            // viewType is a position (see getItemViewType), so this only works while arrItems
            // still holds the row that asked for a holder; an unknown type falls back to a section
            // row.
            val type = vm.arrItems[viewType]["type"] as String
            return when (type)
            {
                "section"       -> SectionHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_section, viewGroup, false))
                "switch"        -> SwitchHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_text1_switch, viewGroup, false))
                "right"         -> RightTextHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_text1_righttext, viewGroup, false))
                "radio"         -> SpinnerHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_text1_spinner, viewGroup, false))
                "slider"        -> SeekBarHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_text1_seekbar, viewGroup, false))
                "button"        -> ButtonHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_text1, viewGroup, false))
                "info"          -> InfoHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_text1_info, viewGroup, false))
                "syncTiming"    -> SyncTimingHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_sync_timing, viewGroup, false))
                "inAppPurchase" -> PurchaseHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_inapp_purchase, viewGroup, false))
                else            -> SectionHolder(LayoutInflater.from(viewGroup.context).inflate(LayoutIds.item_section, viewGroup, false))
            }
        }

        override fun onBindViewHolder(viewHolder:RecyclerView.ViewHolder, position:Int)
        {
            // The map is read at bind time, so values that listeners wrote back appear on the next
            // bind.
            val item = vm.arrItems[position]
            val type = item["type"] as String
            // Dispatches on the holder class and then checks the row type again. A row of an
            // unknown type got a SectionHolder, fails the "section" check and binds nothing,
            // keeping the layout's own text.
            when (viewHolder)
            {
                is SectionHolder ->
                    when (type)
                    {
                        "section" ->
                        {
                            // Section rows show only a label; they have no key and report nothing.
                            val label = item["label"] as String
                            viewHolder.textView.text = label
                            viewHolder.textView.typeface = AppContext.instance.fonts().primaryFont
                            // primarySize goes in as a float and is taken as sp, the default unit
                            // of TextView.setTextSize.
                            viewHolder.textView.textSize = AppContext.instance.textSizes().primarySize.toFloat()
                        }
                    }
                is SwitchHolder ->
                    when (type)
                    {
                        "switch" ->
                        {
                            val key = item["key"] as String
                            val label = item["label"] as String
                            // Must be a Boolean. It holds the current state, because clicks write
                            // the new state back into it.
                            val def = item["default"] as Boolean
                            val ofs0 = 0
                                val ssb = SpannableStringBuilder()
                                ssb.append(label)
                                val ofs1 = ssb.length
                                // Both spans cover the whole label, from offset 0 to its length.
                                ssb.setSpan(StyleSpan(Typeface.NORMAL), ofs0, ofs1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                ssb.setSpan(ForegroundColorSpan(Color.BLACK), ofs0, ofs1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            viewHolder.textView.typeface = AppContext.instance.fonts().primaryFont
                            viewHolder.textView.textSize = AppContext.instance.textSizes().primarySize.toFloat()
                            viewHolder.textView.text = ssb
                            // Setting isChecked in code does not call the click listener, so
                            // binding reports nothing.
                            viewHolder.sw.isChecked = def
                            // A click listener reacts only to user taps. isChecked already holds
                            // the toggled state when it runs.
                            viewHolder.sw.setOnClickListener {
                                val v = viewHolder.sw.isChecked

                                // The new state is written back into the row map so a rebind after
                                // scrolling shows it instead of the original default.
                                item["default"] = v

                                // Scroll position is saved before the listener runs, because
                                // onSettingsChanged may reload the list and DataObserver restores
                                // the position from vm.
                                changeListener?.onItemEdited()
                                listener?.onValueChanged(key, v)
                            }
                        }
                    }
                is SpinnerHolder ->
                    when (type)
                    {
                        "radio" ->
                        {
                            val key = item["key"] as String
                            val label = item["label"] as String
                            @Suppress("UNCHECKED_CAST")
                            val options = item["options"] as ArrayList<String>
                            val def = item["default"] as String
                            // indexOf compares with equals, so the stored default must match an
                            // option exactly, including case.
                            val idx = options.indexOf(def)
                            viewHolder.textView.typeface = AppContext.instance.fonts().primaryFont
                            viewHolder.textView.textSize = AppContext.instance.textSizes().primarySize.toFloat()
                            viewHolder.textView.text = label
                            viewHolder.spinner.adapter = ArrayAdapter(viewHolder.itemView.context, LayoutIds.spinner_item_text1, options)
                            // Replaced on every bind, so the listener always holds this row's key,
                            // options and map.
                            viewHolder.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onNothingSelected(adapterView:AdapterView<*>?)
                                {
                                }
                                override fun onItemSelected(adapterView:AdapterView<*>?, view:View?, index:Int, id:Long)
                                {
                                    // getOrNull keeps an out-of-range index from throwing; such a
                                    // selection is dropped.
                                    val v = options.getOrNull(index)
                                    v ?: return

                                    // skips the selection already stored, e.g. the one made while binding
                                    if (vm.values[key] == v) {
                                        return
                                    }
                                    vm.values[key] = v
                                    // Both the per-key record and the row map change, so the next
                                    // bind starts from the new choice, and its own setSelection is
                                    // ignored as already stored.
                                    item["default"] = v

                                    // Unlike switch and stepper rows, spinner rows report without
                                    // onItemEdited, so no scroll position is saved for them.
                                    listener?.onValueChanged(key, v)
                                }
                            }
                            // Must come before setSelection so the listener above sees the bound
                            // value as already stored and ignores it.
                            vm.values[key] = def
                            // A default missing from options gives indexOf -1; the first option is
                            // shown then, and its value is reported as a change because it differs
                            // from vm.values[key].
                            viewHolder.spinner.setSelection(if (idx == -1) 0 else idx)
                        }
                    }
                is SeekBarHolder ->
                    when (type)
                    {
                        "slider" ->
                        {
                            val key = item["key"] as String
                            val label = item["label"] as String
                            // Must be a Float; a Double in the map makes this cast throw.
                            val def = item["default"] as Float
                            viewHolder.textView.typeface = AppContext.instance.fonts().primaryFont
                            viewHolder.textView.textSize = AppContext.instance.textSizes().primarySize.toFloat()
                            viewHolder.textView.text = label
                            // The slider stores a Float scaled by 1000 in progress, e.g. 0.25
                            // becomes 250; the range is whatever max the seekbar layout sets.
                            viewHolder.seekBar.progress = (1000 * def.toFloat()).toInt()
                            viewHolder.seekBar.setOnSeekBarChangeListener(object:SeekBar.OnSeekBarChangeListener {
                                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean)
                                {
                                    // Programmatic progress changes, including the one just above
                                    // while binding, are not reported back.
                                    if (!fromUser) { return }
                                    // Inverse of the binding scale: progress 250 gives 0.25.
                                    val v = progress.toFloat() / 1000.0f
                                    // Written back so a rebind puts the thumb where the user left
                                    // it.
                                    item["default"] = v
                                    // Every step of a drag is reported, not only the final value,
                                    // and without onItemEdited.
                                    listener?.onValueChanged(key, v)
                                }

                                override fun onStartTrackingTouch(seekBar: SeekBar?)
                                {
                                }

                                override fun onStopTrackingTouch(seekBar: SeekBar?)
                                {
                                }
                            })
                        }
                    }
                is RightTextHolder ->
                    when (type)
                    {
                        "right" ->
                        {
                            val key = item["key"] as String
                            val label = item["label"] as String
                            // Shown as the right-hand text. The row has no widget, so its taps
                            // reach the listener through onItemPressed instead.
                            val def = item["default"] as String
                            viewHolder.textView.typeface = AppContext.instance.fonts().primaryFont
                            viewHolder.textView.textSize = AppContext.instance.textSizes().primarySize.toFloat()
                            viewHolder.textView.text = label
                            viewHolder.textView2.text = def
                        }
                    }
                is ButtonHolder ->
                    when (type)
                    {
                        "button" ->
                        {
                            val key = item["key"] as String
                            val value = item["label"] as String
                            // The label is split into an ItemAction, which only picks the colour,
                            // and the text that is shown.
                            val (bt, text) = parseActionPrefix(value)
                            viewHolder.textView.typeface = AppContext.instance.fonts().primaryFont
                            viewHolder.textView.textSize = AppContext.instance.textSizes().primarySize.toFloat()
                            viewHolder.textView.text = text
                            // The when has no else branch, so it must name every ItemAction value.
                            viewHolder.textView.setTextColor(
                                when (bt)
                                {
                                    ItemAction.Normal , ItemAction.Cancel -> Color.BLACK
                                    ItemAction.Delete -> Color.RED
                                }
                            )
                            viewHolder.textView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                        }
                    }
                is InfoHolder ->
                    when (type)
                    {
                        "info" ->
                        {
                            val value = item["label"] as String
                            viewHolder.textView.typeface = AppContext.instance.fonts().primaryFont
                            // Info rows use the small size; every other row uses the primary size.
                            viewHolder.textView.textSize = AppContext.instance.textSizes().smallSize.toFloat()
                            viewHolder.textView.text = value
                            // "align" is optional; any value other than the String "center" keeps
                            // the layout's alignment.
                            val align = item["align"]
                            when (align) {
                                is String -> when {
                                    align == "center" -> {
                                        viewHolder.textView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
                                    }
                                }
                            }
                        }
                    }
                is SyncTimingHolder ->
                    when (type)
                    {
                        "syncTiming" ->
                        {
                            val key = item["key"] as String
                            val label = item["label"] as String
                            // "default" holds the current value and "default0" the reset value
                            // used by button1; both must be Double or the cast throws.
                            val value = item["default"] as Double
                            val def = item["default0"] as Double
                            viewHolder.textView.typeface = AppContext.instance.fonts().primaryFont
                            viewHolder.textView.textSize = AppContext.instance.textSizes().primarySize.toFloat()
                            viewHolder.textView.text = label
                            // Shown with two decimals, e.g. 1.5 becomes "1.50 (sec)".
                            viewHolder.textValue.text = java.lang.String.format("%.02f (sec)", value)
                            // On a holder's first bind this runs before the bounds and callback
                            // are set, so the value is neither clamped nor reported. On a rebind
                            // the earlier callback is still attached and fires only if the value
                            // differs.
                            viewHolder.stepper.setValue(value)
                            viewHolder.stepper.setStepValue(0.1)
                            // Double.MIN_VALUE is the smallest positive Double, not the most
                            // negative, so the stepper's lower bound sits just above zero.
                            viewHolder.stepper.setMinValue(Double.MIN_VALUE)
                            viewHolder.stepper.setMaxValue(Double.MAX_VALUE)
                            // Runs for every real change, from a button or from setValue. In order
                            // it updates the label, the row map, the saved scroll position and the
                            // listener.
                            viewHolder.stepper.setOnValueChanged { newValue ->
                                viewHolder.textValue.text = java.lang.String.format("%.02f (sec)", newValue)

                                item["default"] = newValue

                                changeListener?.onItemEdited()
                                listener?.onValueChanged(key, newValue)
                            }

                            // One listener serves all four buttons and tells them apart by view
                            // id; each button changes the value only through the stepper, so the
                            // stepper's change callback does the display update and reporting.
                            val listener2 = object:View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val view = v
                                    val stepper = viewHolder.stepper

                                    when (view?.id) {
                                        ViewIds.widget1 -> {
                                            // Resets the value to the row's "default0".
                                            stepper.setValue(def)
                                        }
                                        ViewIds.widget2 -> {
                                            var nVal = stepper.getValue()
                                            // Steps down by 0.1, so 1.50 becomes 1.40. From 0.05
                                            // the result -0.05 is clamped to the Double.MIN_VALUE
                                            // bound and shown as 0.00.
                                            stepper.setValue(nVal - 0.1)
                                        }
                                        ViewIds.widget3 -> {
                                            var nVal = stepper.getValue()
                                            stepper.setValue(nVal + 0.1)
                                        }
                                        ViewIds.widget4 -> {
                                            // button4 sets a fixed 2.00 regardless of the row's
                                            // default0.
                                            stepper.setValue(2.00)
                                        }
                                        else -> {
                                            // Any other view id leaves the value unchanged.
                                            return
                                        }
                                    }
                                }
                            }
                            viewHolder.button1.setOnClickListener(listener2)
                            viewHolder.button2.setOnClickListener(listener2)
                            viewHolder.button3.setOnClickListener(listener2)
                            viewHolder.button4.setOnClickListener(listener2)
                        }
                    }
                is PurchaseHolder ->
                {
                    // The purchase row is matched on holder type alone; both buttons report the
                    // same key and differ only in the value, "purchase" or "restore".
                    val key = item["key"] as String

                    viewHolder.buy.setRoundCorner(true)
                    viewHolder.buy.setType(MyButton.ButtonType.Primary)
                    viewHolder.buy.setOnClickListener {
                        // onItemEdited saves the scroll position and queues onSettingsChanged, so
                        // that call runs only after this onValueChanged returns.
                        changeListener?.onItemEdited()
                        listener?.onValueChanged(key, "purchase")
                    }
                    viewHolder.restore.setRoundCorner(true)
                    viewHolder.restore.setType(MyButton.ButtonType.Info)
                    viewHolder.restore.setOnClickListener {
                        changeListener?.onItemEdited()
                        listener?.onValueChanged(key, "restore")
                    }
                }

            }
        }
    }
}
