/*
 * Runs a word-order dictation test: each segment of the dictation text becomes a button, and the
 * user taps the words in sentence order. checkTestCompleted rebuilds every button into the area
 * layout, records each one in buttonModel and sorts that list by word text. It then calls onPlay,
 * which toggles between the word area and the result layout. While the test is unfinished, onPlay
 * lays the buttons out through placeButtons and schedules a delayed second layout. Touches go to
 * ButtonTouchListener: a tap is checked against the current word in handleTap, and a 500 ms hold
 * opens the context menu for that word.
 */
package app.dictation

import android.app.Activity
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders

import com.dalvizo.MyButton

import app.talk.AppContext
import app.talk.DictationType
import app.talk.LayoutIds
import app.talk.TalkItem
import app.talk.ViewIds

import app.talk2.TalkCardView

import app.ui.HostActivity
import app.ui.RectInterpolator
import app.ui.TextAnimation
import app.ui.dpToPx
import app.ui.isHanOrKanaOnly
import app.ui.isRemoved
import app.ui.localRect
import app.ui.maxInt
import app.ui.measureWrappedText
import app.ui.setBounds
import app.ui.visibleRect

import org.json.JSONObject

import java.util.Comparator
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

class WordTestFragment : DictationFragment() {

    /**
     * Each entry maps "index" to a segment index, "button" to its MyButton and, once placed,
     * "frame" to its last target Rect. The list is ordered by word text, not by segment index, so
     * positions and "index" values differ.
     */
    lateinit var buttonModel: ButtonViewModel
    private val touchListener: ButtonTouchListener = ButtonTouchListener()

    /**
     * onRefresh replaces this with a height derived from the current text size.
     */
    private var buttonHeight: Int = dpToPx(50)
    /**
     * onActivityCreated sets both gaps to 16 dp on tablets and 8 dp otherwise.
     */
    private var horizontalGap: Int = dpToPx(8)
    private var verticalGap: Int = dpToPx(8)
    /**
     * handleTap sets this on the first tap, and from then on it skips the step that records the
     * word to the stats tracker.
     */
    var inputLocked: Boolean = false


    /**
     * Obtained through ViewModelProviders in onCreate, so one instance is scoped to this fragment.
     */
    class ButtonViewModel : ViewModel() {

        val buttons: ArrayList<ArrayMap<String, Any>> = ArrayList()
    }

    override fun getCursorPosition(): Int {
        val cursorPosition: Int = super.getCursorPosition()

        // Snap the cursor to the start of the word it falls into
        for (index: Int in 0 until viewModel.dictation.segments.size) {
            val segment = viewModel.dictation.segments[index]
            val start = segment.offset

            // The range is half-open. With segments "Hello" at 0 and "world" at 6, cursor 8
            // returns 6, while cursor 5 (the space) matches neither and is returned unchanged.
            if (cursorPosition >= start && cursorPosition < start + segment.text.length) return start
        }

        return cursorPosition
    }

    /**
     * Each layout refresh rebuilds the buttons and reruns onPlay through checkTestCompleted.
     */
    override fun onLayoutRefresh() {

        checkTestCompleted()
    }

    /**
     * Fills typedText with a hint as long as content1, with "*" at even positions and a space at
     * odd ones. A 5-character text gives "* * *".
     */
    override fun prepareLayout() {

        val test: JSONObject = parentMap["test"] as JSONObject
        var text = test.getString("content1")

        val hint = StringBuffer()

        for (index:Int in 0 until text.length) {
            hint.append(if ((index and 1) == 0) "*" else " ")
        }
        viewModel.typedText = hint.toString()
    }

    /**
     * Rebuilds all buttons on every call, so callers can invoke it repeatedly (onRefresh,
     * onLayoutRefresh, onActivityCreated) without stale buttons.
     */
    override fun checkTestCompleted() {

        super.checkTestCompleted()
        // The finished line is logged even under the modal's open settings list; the buttons are
        // rebuilt only for the current screen.
        if (!AppContext.instance.router.isCurrent(this)) return

        val firstAvailableWord: Int = findCurrentWordIndex()
        val activity: Activity? = activity

        if (activity !is HostActivity) return

        // Both the model list and the area's views are emptied first, otherwise each call would
        // add a second set of buttons.
        buttonModel.buttons.clear()
        val area: RelativeLayout = findCachedView(ViewIds.area) as RelativeLayout
        area.removeAllViews()
        for (index:Int in 0 until viewModel.dictation.segments.size) {
            val info: ArrayMap<String, Any> = ArrayMap()
            val text = viewModel.dictation.segments[index].text

            val button: MyButton = activity.layoutInflater.inflate(LayoutIds.wordButton, null) as MyButton

            button.setType(MyButton.ButtonType.Word)
            button.setText(text)
            button.setTextSize(AppContext.instance.textStyle.textSize.toFloat())
            button.setTypeface(AppContext.instance.fonts.typeface)
            // Words before the current one are already answered, so they are created disabled and
            // GONE.
            button.setEnabled(index >= firstAvailableWord)
            button.visibility = if (button.isEnabled) View.VISIBLE else View.GONE
            button.setOnTouchListener(touchListener)

            val area: RelativeLayout = findCachedView(ViewIds.area) as RelativeLayout
            area.addView(button)

            info["index"] = index
            info["button"] = button
            buttonModel.buttons.add(info)
        }

        // Orders by text ignoring case, so "apple", "Banana", "cat" appear in that order whatever
        // their sentence positions. sortWith is stable, so equal words keep their segment order.
        val comparator: Comparator<ArrayMap<String, Any>> = Comparator { button1, button2 ->

            val index1: Int = button1.get("index") as Int
            val index2: Int = button2.get("index") as Int
            val segment1 = viewModel.dictation.segments[index1]

            val segment2 = viewModel.dictation.segments[index2]
            val text1 = segment1.text
            val text2 = segment2.text

            text1.compareTo(text2, true)
        }

        buttonModel.buttons.sortWith(comparator)
        // The list was just rebuilt, so onPlay must run again to lay out the new buttons.
        onPlay()
    }

    /**
     * Sets the button height to four times the measured height of "Qq" at the current text size,
     * with dpToPx(50) as a floor. A 20 px line gives 80 px, while a 10 px line gives 40 px, which
     * is raised to the floor.
     */
    override fun onRefresh() {
        super.onRefresh()

        val baseTextSize = AppContext.instance.textStyle.textSize.toFloat()
        val title = "Qq"
        val scale = 4.0

        val size = measureWrappedText(title, AppContext.instance.fonts.typeface, baseTextSize, -1)
        val heightCheck = (size.height * scale).toInt()
        val height = maxInt(heightCheck, dpToPx(50))

        buttonHeight = height
        checkTestCompleted()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity: Activity? = activity

        // as? binds tighter than ?:, so a parent fragment that is a ParentHost wins, and the
        // activity is only the fallback.
        val parent: ParentHost? = parentFragment as? ParentHost ?: activity as? ParentHost

        // Without a ready host the test is not built and the empty state is shown instead.
        if (parent != null && parent.isHostReady()) {

            if (activity is HostActivity) {
                val statusText: FrameLayout = findCachedView(ViewIds.statusFrame) as FrameLayout
                statusText.visibility = View.VISIBLE

                val top: LinearLayout = findCachedView(ViewIds.topBar) as LinearLayout
                top.visibility = View.GONE

                val editText: EditText = findCachedView(ViewIds.editText) as EditText
                editText.visibility = View.GONE

                val display = AppContext.instance.display
                val isTablet = display.isTablet()

                horizontalGap = if (isTablet) dpToPx(16) else dpToPx(8)
                verticalGap = if (isTablet) dpToPx(16) else dpToPx(8)

                // The hint is written before checkTestCompleted builds the buttons.
                prepareLayout()
            }
            checkTestCompleted()
        } else {
            showEmptyState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this fragment, so the button list is shared by onDestroyView, checkTestCompleted
        // and the listener.
        val model: ButtonViewModel = ViewModelProviders.of(this).get(ButtonViewModel::class.java)

        buttonModel = model
        val arguments = arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(LayoutIds.wordTestFragment, container, false)

        // The super call's return value is discarded; the view inflated above is the one returned.
        super.onCreateView(inflater, container, savedInstanceState)

        val activity: Activity? = activity
        val landscape: Boolean = activity is HostActivity

        return view
    }

    /**
     * Views and model entries are dropped before super. clearCache comes last so that
     * findCachedView cannot later return views from the destroyed hierarchy.
     */
    override fun onDestroyView() {
        val activity: Activity? = activity

        if (activity is HostActivity) {
            val area: RelativeLayout = findCachedView(ViewIds.area) as RelativeLayout
            area.removeAllViews()
        }
        buttonModel.buttons.clear()
        super.onDestroyView()
        clearCache()
    }

    override fun onPause() {
        super.onPause()
        // Cancels the delayed relayout so it does not fire while the fragment is paused.
        cancelTimer()
    }

    override fun onResume() {
        super.onResume()
        // onRefresh already leads to onPlay through checkTestCompleted. The explicit calls below
        // run it again, and the posted call repeats it after 300 ms only if this fragment is still
        // the router's current one.
        onRefresh()
        onPlay()
        onListRefresh()
        val activity: Activity? = activity
        val base: Long = 300
        if (activity is HostActivity) {
            val fragment = this
            activity.handler.postDelayed({
                if (AppContext.instance.router.isCurrent(fragment)) fragment.onPlay()
            }, base)
        }
    }

    /**
     * Sizes the status frame to 30% of the visible screen height, for example 300 px on a 1000 px
     * visible area, and then switches views by completion state.
     */
    override fun onPlay() {
        super.onPlay()

        var base: Int = 0
        val activity: Activity? = activity

        if (activity !is HostActivity) return

        val r: Rect = visibleRect(activity.screenArea())
        val proportion: Double = 0.30
        val height: Double = r.height() * proportion
        val statusParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(-1, height.toInt())
        val statusText: FrameLayout = findCachedView(ViewIds.statusFrame) as FrameLayout

        statusText.layoutParams = statusParams
        // Any earlier delayed relayout is dropped before a new layout pass, so at most one timer
        // is pending.
        cancelTimer()
        if (isTestComplete()) {
            base = View.INVISIBLE

            val view: ScrollView = findCachedView(ViewIds.scrollView) as ScrollView
            // A finished test hides the word area and shows the results, and an unfinished test
            // does the reverse.
            view.visibility = base

            val buttons: ConstraintLayout = findCachedView(ViewIds.resultLayout) as ConstraintLayout
            buttons.visibility = View.VISIBLE
        } else
        {
            base = View.VISIBLE
            val scrollVisibility: ScrollView = findCachedView(ViewIds.scrollView) as ScrollView
            scrollVisibility.visibility = base

            val buttonsVisibility: ConstraintLayout = findCachedView(ViewIds.resultLayout) as ConstraintLayout
            buttonsVisibility.visibility = View.INVISIBLE

            val area: RelativeLayout = findCachedView(ViewIds.area) as RelativeLayout

            // The area counts as partially hidden when it is taller than its scroll view. Only
            // then does placeButtons hide answered words in groups of three.
            val isPartiallyHidden = area.height > (findCachedView(ViewIds.scrollView) as ScrollView).height
            val start: Boolean = if (isPartiallyHidden) true else false

            placeButtons(start, true)

            // After a pause, lay the buttons out again without the answered ones
            cancelTimer()
            val timer: Timer? = Timer()

            holdTimer = timer
            // The task runs on the Timer's own thread, so it posts back through the activity's
            // handler. The delayed call uses check = false, which hides every word before the
            // current one rather than whole groups.
            timer?.schedule(object : TimerTask() {

                override fun run() {
                    val activity: Activity? = this@WordTestFragment.activity

                    if (activity !is HostActivity) return
                    cancelTimer()

                    val handler: Handler = activity.handler
                    handler.post({

                        placeButtons(true, false)
                    })
                }

            }, 7000)
        }
    }

    /**
     * Flows the buttons in list order left to right, wrapping to a new row when the next one would
     * pass the area's width minus 20 dp, and animates each from its previous frame to the new one.
     * start decides whether answered words are hidden, and check chooses grouped hiding over
     * hiding all of them.
     */
    fun placeButtons(start: Boolean, check: Boolean) {

        if (!AppContext.instance.router.isCurrent(this)) return

        val activity: Activity? = activity

        if (activity !is HostActivity) return

        var firstVisibleIndex: Int = buttonModel.buttons.size - 1

        // firstVisibleIndex becomes the smallest segment index among buttons for which isRemoved
        // does not hold. If start and check are not both true, it stays at the last list position.
        if (start && check) {

            for (position: Int in 0 until buttonModel.buttons.size) {
                val entry: ArrayMap<String, Any> = buttonModel.buttons[position]

                val intKey: Int = entry.get("index") as Int
                val button: MyButton = entry.get("button") as MyButton

                if (!isRemoved(button) && firstVisibleIndex > intKey)
                    firstVisibleIndex = intKey
            }
        }

        val currentWordIndex: Int = findCurrentWordIndex()
        val r: Rect = visibleRect(activity.screenArea())
        val layout: RelativeLayout = findCachedView(ViewIds.area) as RelativeLayout
        val local: Rect = localRect(layout, r)

        val maxWidth = local.width() - dpToPx(10) - dpToPx(10)

        var left = 0
        var top = 0

        for (position: Int in 0 until buttonModel.buttons.size) {
            val listEntry: ArrayMap<String, Any> = buttonModel.buttons[position]

            val button: MyButton = listEntry.get("button") as MyButton
            val index: Int = listEntry.get("index") as Int
            val segment = viewModel.dictation.segments[index]
            val text: String = segment.text

            button.isEnabled = index >= currentWordIndex

            if (isRemoved(button)) continue

            // Grouped case: with firstVisibleIndex 0 and current word 7, (7 / 3) * 3 = 6, so
            // indices 0 to 5 are hidden and 6 onward stay visible. When start is false, every
            // button is made visible.
            if (start && (if (check) index - firstVisibleIndex < ((currentWordIndex - firstVisibleIndex) / 3) * 3 else index < currentWordIndex))
                button.setVisibility(View.GONE) else button.setVisibility(View.VISIBLE)
            // Checked again because the visibility just set can change the result. Buttons skipped
            // here keep their old frame.
            if (isRemoved(button)) continue

            val typeface = button.getTypeface()
            val buttonTextSize = button.getTextSize()
            val ruler = measureWrappedText(text, typeface, buttonTextSize, -1)
            // Width is 1.2 times the text width plus 30 dp, at least 60 dp. A 100 px word at 1 px
            // per dp gives 150 px.
            val width: Int = maxInt((ruler.width * 1.2).toInt() + dpToPx(30), dpToPx(60))

            // On wrap, the row height plus the vertical gap is added to top, and left restarts at
            // 0.
            if (left + width > maxWidth) {

                left = 0
                top += (buttonHeight + verticalGap)
            }
            val buttonFrame: Rect = Rect(left, top, left + width, top + buttonHeight)
            val deltaX: Int = left + width

            left = deltaX + horizontalGap
            val animatedRect: Rect = Rect()
            val animationDuration: Float = 0.3.toFloat()

            val originalRect: Rect? = listEntry.get("frame") as? Rect
            // The first placement animates from the button's current bounds. Later ones start from
            // the stored target, not from a mid-animation position.
            val mapRect: Rect = originalRect ?: localRect(button, local)
            button.startAnimation(TextAnimation(animationDuration, {

                RectInterpolator.interpolate(animatedRect, mapRect, buttonFrame, it)
                setBounds(button, animatedRect)
            },
            {

                button.setTextAnimated(text)
            }))
            // Stored as soon as the animation starts, so a relayout during the animation starts
            // from this target.
            listEntry["frame"] = buttonFrame
        }
    }

    /**
     * The fragment's relayout timer, separate from the listener's own hold timer field.
     */
    private var holdTimer: Timer? = null

    /**
     * Looks up a view by id once and caches it. If the fragment has no view or the id is not
     * found, it returns null and caches nothing.
     */
    override fun findCachedView(id: Int): View? {
        var cachedView: View? = viewCache3.get(id)
        if (cachedView == null) {

            val layout: View? = view
            if (layout == null) return null
            cachedView = layout.findViewById(id)
            if (cachedView == null) return null
            viewCache3[id] = cachedView
        }
        return cachedView
    }

    /**
     * Every path returns false, so the event still reaches the button's own handling. ACTION_DOWN
     * runs handleTap and, if the tap was not handled, arms the hold timer. UP and CANCEL disarm
     * it, and other actions do nothing.
     */
    private inner class ButtonTouchListener : View.OnTouchListener {

        private var pressedView: View? = null
        private var holdTimer: Timer? = null

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val action: Int = event.action

            if (action != MotionEvent.ACTION_DOWN) {
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    pressedView = null
                    cancelHoldTimer()
                    return false
                }
            } else
            {
                val value: Boolean = handleTap(v)

                if (value) return false
                pressedView = v
                startHoldTimer()
                return false
            }
            return false
        }

        private fun cancelHoldTimer() {

            val timer: Timer? = holdTimer
            if (timer != null) {

                timer.cancel()
                holdTimer = null
            }
        }

        /**
         * Any previous timer is cancelled first, so only the latest press can fire a hold.
         */
        private fun startHoldTimer() {
            cancelHoldTimer()
            val timer: Timer? = Timer()
            holdTimer = timer

            timer?.schedule(HoldTimerTask(), 500)
        }

        /**
         * Shows the context menu for the held word unless its text is empty or isHanOrKanaOnly
         * holds for it. Any selection on the parent host is cleared first.
         */
        private fun fireHold() {

            val current: Activity? = activity

            val button: View? = pressedView
            if (button is MyButton && current is HostActivity) {

                val candidate: String = button.text.toString()
                if (candidate.length > 0 && !isHanOrKanaOnly(candidate)) {
                    val item: TalkItem = parentMap["item"] as TalkItem
                    val host: ParentHost? = parentHost

                    if (host != null && host.hasSelection()) {
                        val root: ParentHost? = this@WordTestFragment.parentHost

                        root?.clearSelection()
                    }
                    contextMenu.showFor(button, candidate, item.defaultLanguage, false)
                }
            }
        }

        /**
         * Returns true only when the tap was accepted and the cursor moved on, which keeps onTouch
         * from arming the hold timer. A button not found in the list yields buttons.size, and then
         * only the hint and onPlay run.
         */
        private fun handleTap(view: View): Boolean {
            var handled = false

            if (view !is MyButton) return false

            if (!inputLocked) {
                val content1 = (parentMap["test"] as JSONObject).getString("content1")
                if (getCursorPosition() < content1.length) {

                    val item: BaseItem = parentMap["item"] as TalkItem
                    val wordIndex: Int = parentMap["index"] as Int
                    val uid = item.itemId()
                    AppContext.instance.stats.tracker.recordWord(uid, DictationType.Word, wordIndex)
                }
                inputLocked = true
            }
            val index = indexOfButton(view)
            showVoiceHint()
            val talkItem: TalkItem = parentMap["item"] as TalkItem
            val language = AppContext.instance.languages.languageFor(talkItem.defaultLanguage)
            if (index < buttonModel.buttons.size) {

                // wordIndex here counts taps on the current word. It is incremented before the
                // check below, so the eleventh tap is accepted, and it is reset to 0 when a tap is
                // accepted.
                viewModel.wordIndex = viewModel.wordIndex + 1
                // After more than ten attempts the tap is accepted anyway
                val tooManyAttempts: Boolean = viewModel.wordIndex > 10
                val currentIndex: Int = findCurrentWordIndex()
                var matched: Boolean = index == currentIndex
                if (!matched) {
                    val entryIndex: Int = findButtonIndexByWord(currentIndex)
                    val clickedEntryIndex: Int = findButtonIndexByWord(index)
                    val currentEntry: ArrayMap<String, Any> = buttonModel.buttons[entryIndex]
                    val clickedEntry: ArrayMap<String, Any> = buttonModel.buttons[clickedEntryIndex]
                    val currentButton: MyButton = currentEntry.get("button") as MyButton
                    val clickedButton: MyButton = clickedEntry.get("button") as MyButton

                    // A different button can still count when answerStyleFor accepts its text
                    // against the current word's text, for example a word that occurs twice in the
                    // sentence. The two entries then swap their "index" values, so the tapped
                    // button takes the current position.
                    matched = language.answerStyleFor(currentButton.text.toString(), clickedButton.text.toString())
                    if (matched) {

                        val currentEntryIndex: Int = currentEntry.get("index") as Int
                        val clickedEntryActualIndex: Int = clickedEntry.get("index") as Int

                        currentEntry.put("index", clickedEntryActualIndex)
                        clickedEntry.put("index", currentEntryIndex)
                    }
                }

                if (!tooManyAttempts && !matched) {
                    onWordSkipped()
                } else {
                    viewModel.wordIndex = 0
                    val nextWordIndex: Int = currentIndex + 1

                    // With segment offsets 0 and 6, accepting word 0 moves the cursor to 6.
                    // Accepting the last word moves it to the length of content1.
                    val nextTextStart: Int = if (nextWordIndex < viewModel.dictation.segments.size) {
                        viewModel.dictation.segments[nextWordIndex].offset
                    } else {
                        (parentMap["test"] as JSONObject).getString("content1").length
                    }

                    if (advanceToWord(nextTextStart, AdvanceMode.normal)) {
                        recordCurrentWord()
                    }
                    handled = true
                }
            }
            // Runs after every tap, accepted or not, so visibility and layout follow the new
            // cursor.
            onPlay()
            return handled
        }

        /**
         * Timer tasks run off the handler's thread, so fireHold is posted through the activity's
         * handler.
         */
        private inner class HoldTimerTask : TimerTask() {

            override fun run() {
                val handle: Activity? = activity

                if (handle !is HostActivity) return
                handle.handler.post({

                    fireHold()
                })
            }
        }

        /**
         * Returns the segment index stored with the given button, or buttons.size when the button
         * is not in the list.
         */
        fun indexOfButton(button: MyButton): Int {

            for (position: Int in 0 until buttonModel.buttons.size) {
                val pair: ArrayMap<String, Any> = buttonModel.buttons[position]
                val currentButton = pair.get("button") as MyButton

                if (button == currentButton) {

                    return pair.get("index") as Int
                }
            }
            return buttonModel.buttons.size
        }

        /**
         * Maps a segment index to the entry's position in the sorted list, or -1 when no entry
         * holds it.
         */
        fun findButtonIndexByWord(wordIndex: Int): Int {

            for (index: Int in 0 until buttonModel.buttons.size) {

                val entry: ArrayMap<String, Any> = buttonModel.buttons[index]

                if ((entry.get("index") as Int) == wordIndex) {
                    return index
                }
            }
            return -1
        }
    }

    override fun isPlayEnabled(talkCard: TalkCardView): Boolean = false

    /**
     * Cancels and forgets the fragment's relayout timer. Calling it with no timer pending does
     * nothing.
     */
    private fun cancelTimer() {

        val timer: Timer? = holdTimer
        if (timer != null) {

            timer.cancel()
            holdTimer = null
        }
    }

    override fun clearCache() {
        viewCache3.clear()
    }

    /**
     * View cache keyed by view id, filled by findCachedView and emptied by clearCache in
     * onDestroyView.
     */
    val viewCache3: MutableMap<Int, View> = LinkedHashMap()

}
