/*
 * Shows the words of a dictation test as rows of buttons in a scrolling area, and swaps that area
 * for a finished message once the test is complete. onTestChanged rebuilds one MyButton per entry
 * of vm.words into vm1.buttons and then calls refreshItem. refreshItem picks the finished message
 * or the buttons; for the buttons it calls arrangeButtons, which wraps them into rows and animates
 * each one from its last frame to its new one. Views are looked up through findCachedView, whose
 * cache is emptied when the view is destroyed. updateFontSize sets buttonHeight, so onResume runs
 * it before any layout.
 */
package com.dalvizo.talkdict

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dalvizo.ButtonAnimation
import com.dalvizo.HostActivity
import com.dalvizo.MyButton
import com.dalvizo.Navigation2
import com.dalvizo.TextUtils
import com.dalvizo.Utils
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class DictationWordFragment : DictationUnlockedFragment() {
    companion object {
        /**
         * Passed unchanged to every ButtonAnimation that arrangeButtons starts.
         */
        private var animationScale = 0.3f

        /**
         * Size of the runs in which earlier words are collapsed when grouping; with 3, passed
         * words leave the view three at a time.
         */
        private var groupSize = 3
    }

    /**
     * Maps view ids to looked-up views; findCachedView creates it lazily and clearViewCache
     * empties it.
     */
    private var viewCache4: HashMap<Int, View?>? = null

    class MyViewModel : ViewModel() {
        /**
         * One map per word, kept in ascending "index" order: "index" is the position in vm.words,
         * "button" is its MyButton, and "frame" is the Rect that arrangeButtons last placed it at.
         */
        val buttons: ArrayList<HashMap<String, Any>> = ArrayList()
    }

    lateinit var vm1: MyViewModel

    /**
     * Row height in pixels; updateFontSize raises it when the font needs more than 50dp.
     */
    private var buttonHeight = Utils.dp(50)
    /**
     * Gaps between buttons in a row and between rows; onActivityCreated sets both to 16dp on wide
     * layouts.
     */
    private var horizontalSpacing = Utils.dp(8)
    private var verticalSpacing = Utils.dp(8)

    private var hideTimer: Timer? = null
    private var revealed = false

    // Shared touch listener for the word buttons
    private val buttonTouchListener: View.OnTouchListener = ButtonTouchListener(this)

    private fun cancelHideTimer() {
        hideTimer?.cancel()
        hideTimer = null
    }

    /**
     * Any pending timer is cancelled first, so at most one is ever scheduled. After 7000 ms the
     * task clears hideTimer on the Timer's own thread.
     */
    private fun startHideTimer() {
        cancelHideTimer()
        hideTimer = Timer()
        hideTimer?.schedule(
            object : TimerTask() {
                override fun run() {
                    cancelHideTimer()
                }
            },
            7000)
    }

    override fun clearViewCache() {
        viewCache4?.clear()
    }

    override fun onWordsChanged() {
        onTestChanged()
    }

    override fun updateFontSize() {
        super.updateFontSize()
        Utils.log(this, "DictationWordFragment -updateFontSize: " + App.AppContext.settings().fontSize())

        val tv = findCachedView(R.id.done) as TextView
        tv.textSize = App.AppContext.settings().fontSize()
        // Four times the measured height of "Qq", but never below 50dp; for example, a 30 px text
        // height gives 120 px if that is more than 50dp.
        buttonHeight =
            Utils.max((4.0 * TextUtils.measure("Qq",
                App.AppContext.fontFactory().typeface(),
                App.AppContext.settings().fontSize(),
                -1).height()).toInt(), Utils.dp(50))
        Utils.log(this, "DictationWordFragment - BUTTON_HEIGHT: $buttonHeight, DpToPx(50): " + Utils.dp(50))

        // Rebuilds the buttons so that they take the new text size and row height.
        onTestChanged()

    }

    override fun refreshItem() {
        super.refreshItem()

        val a = activity

        if (a is HostActivity) {
            val vg = a.findViewById<ViewGroup>(R.id.POP_HOST)
            // The bottom strip gets 30% of the host's height, for example 600 px of a 2000 px
            // host.
            val h = (Navigation2.boundsOf(vg).height() * 0.3).toInt()
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h)

            (findCachedView(R.id.controlBottom) as FrameLayout).layoutParams = layoutParams
            // Cancelled before either branch, so a finished test leaves no timer pending.
            cancelHideTimer()

            val testComplete = isTestComplete()

            if (testComplete) {
                (findCachedView(R.id.areaScroll) as ScrollView).visibility = View.INVISIBLE
                (findCachedView(R.id.done) as TextView).visibility = View.VISIBLE
            } else {
                (findCachedView(R.id.areaScroll) as ScrollView).visibility = View.VISIBLE
                (findCachedView(R.id.done) as TextView).visibility = View.INVISIBLE
                // Grouping is only requested when the button area is taller than its scroll view,
                // that is, when the buttons overflow.
                arrangeButtons(
                    (findCachedView(R.id.area) as RelativeLayout).height >
                            (findCachedView(R.id.areaScroll) as ScrollView).height,
                    true)

                startHideTimer()
            }
        }
    }

    fun arrangeButtons(withGrouping: Boolean, withAnimation: Boolean) {
        if (!App.AppContext.router().canShow(this)) return

        val a = activity as? HostActivity ?: return
        // After the loop below, i is the lowest index among the buttons still shown. It starts at
        // the last index, so if no button is shown it stays there.
        var i = vm1.buttons.size - 1

        // when the buttons don't fit in the scroll view,
        // reveal only so many buttons, by grouping
        if (withGrouping && withAnimation) {
            for (h in vm1.buttons) {
                val index = h["index"] as Int
                val b = h["button"] as MyButton

                if (!Navigation2.isHidden(b) && (i > index)) i = index
            }
        }

        val wordIndex = findWordIndex()

        val vg = a.findViewById<ViewGroup>(R.id.POP_HOST)
        val phRc = Navigation2.boundsOf(vg)
        val cs = findCachedView(R.id.area) as RelativeLayout
        val csRc = Navigation2.boundsIn(cs, phRc)
        // Leaves a 10dp margin on each side of the area.
        val availWidth = csRc.width() - Utils.dp(10) - Utils.dp(10)
        var x = 0
        var y = 0

        for (h in vm1.buttons) {
            val b = h["button"] as MyButton
            val index = h["index"] as Int
            val word = (vm.words[index] as JSONObject).getString("text")

            // Passed words are disabled but keep their place unless the grouping below hides them.
            b.setEnabled(index >= wordIndex)

            // A button that is already hidden when this pass starts is skipped. It stays hidden
            // and takes no room in the rows.
            if (Navigation2.isHidden(b)) continue

            // Example with groupSize 3: if i is 0 and wordIndex is 7, then group is 2, so with
            // animation indexes 0 to 5 are hidden and index 6 onward stays. Without animation,
            // grouping hides every index below 7.
            val group = (wordIndex - i) / groupSize
            val partialShow = withGrouping && (if (withAnimation) index - i < group * groupSize else index < wordIndex)

            b.setVisibility(if (partialShow) View.GONE else View.VISIBLE)

            if (Navigation2.isHidden(b)) continue

            val m = TextUtils.measure(word,
                b.getTypeface(),
                b.getTextSize(),
                -1)
            // Text that is 100 px wide gives 120 px plus 30dp, and the result is never below 60dp.
            val w = Utils.max((m.width() * 1.2).toInt() + Utils.dp(30), Utils.dp(60))

            // When a button would pass the right edge, it starts a new row one row height plus the
            // vertical gap lower.
            if (x + w > availWidth) {
                y += buttonHeight + verticalSpacing
                x = 0
            }

            val rc = Rect(x, y, x + w, y + buttonHeight)

            x += rc.width() + horizontalSpacing

            var frame = h["frame"]

            // On the first layout, the animation starts from where the button currently sits in
            // the area.
            if (frame !is Rect) frame = Navigation2.boundsIn(b, csRc)

            val sz = Rect()

            val animation = ButtonAnimation(animationScale, AnimationListener(sz, frame, rc, b),
                AnimationEndListener(b, word))

            b.startAnimation(animation)

            // Saved so that the next pass animates from this position.
            h["frame"] = rc
        }
    }

    override fun findCachedView(viewId: Int): View? {
        val viewCache = viewCache4

        // Creates the map and retries; the second call finds it.
        if (null == viewCache) {
            viewCache4 = HashMap()
            return findCachedView(viewId)
        }

        var v: View? = viewCache[viewId]

        if (null != v) return v

        // With no root view, nothing is cached.
        val root = view ?: return null

        v = root.findViewById(viewId)
        // A missing view is stored as null, which reads back as null, so it is searched for again
        // on the next call.
        viewCache[viewId] = v

        return v
    }

    override fun onTestChanged() {
        super.onTestChanged()

        val index = findWordIndex()
        // super still runs without a HostActivity, but no buttons are rebuilt then.
        val a = activity as? HostActivity ?: return

        // Old buttons leave both the list and the area, so each rebuild starts empty.
        vm1.buttons.clear()
        (findCachedView(R.id.area) as RelativeLayout).removeAllViews()

        for (i in 0 until vm.words.size) {
            val h = HashMap<String, Any>()
            val word = (vm.words[i] as JSONObject).getString("text")
            val b = a.layoutInflater.inflate(R.layout.mybutton, null) as MyButton
            b.setType(MyButton.ButtonType.Default)
            b.text = word
            b.textSize = App.AppContext.settings().fontSize()
            b.setTypeface(App.AppContext.fontFactory().typeface())
            // Words before the current one start disabled and gone.
            b.isEnabled = i >= index
            b.visibility = if (b.isEnabled) View.VISIBLE else View.GONE
            b.setOnTouchListener(buttonTouchListener)

            (findCachedView(R.id.area) as RelativeLayout).addView(b)
            h["index"] = i
            h["button"] = b
            vm1.buttons.add(h)
        }

        // arrangeButtons places buttons in list order, so this ascending index order sets the
        // reading order of the rows.
        vm1.buttons.sortWith(Comparator<Map<String, Any>> { m1, m2 ->
            val r1 = m1["index"] as Int
            val r2 = m2["index"] as Int

            if (r1 > r2)
                1
            else
                if (r1 < r2) -1 else 0
        })

        refreshItem()
    }

    fun setRevealed(x: Boolean) {
        revealed = x
    }

    fun isRevealed(): Boolean {
        return revealed
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Callbacks from the parent fragment are preferred; the activity is used otherwise.
        val pop = (parentFragment as? DictationChildFragment.DictationCallbacks)
            ?: (activity as? DictationChildFragment.DictationCallbacks)

        if (null != pop && pop.isPlaying()) {
            val a = activity

            if (a is HostActivity) {
                (findCachedView(R.id.controlBottom) as FrameLayout).visibility = View.VISIBLE
                (findCachedView(R.id.keyboard) as LinearLayout).visibility = View.GONE
                (findCachedView(R.id.done) as TextView).typeface =
                    App.AppContext.fontFactory().regular()
                (findCachedView(R.id.done) as TextView).text =
                    "Complete. You may move to the next page or reset by ${a.resources.getString(R.string.fa_undo)} button."
                // Wide layouts get 16dp gaps; other layouts keep 8dp.
                horizontalSpacing =
                    if (App.AppContext.layoutSettings().isWide()) Utils.dp(16) else Utils.dp(8)
                verticalSpacing =
                    if (App.AppContext.layoutSettings().isWide()) Utils.dp(16) else Utils.dp(8)

                val test = getItemData()["test"] as JSONObject
                val maskText = test.getString("content1")
                val s = StringBuffer()

                // Even positions become '*' and odd positions become a space, so a 5-character
                // content1 gives "* * *".
                for (i in 0 until maskText.length) {
                    s.append(if ((i and 1) != 0) " " else "*")
                }

                vm.setText2(s.toString())
            }

            onTestChanged()
        } else {
            val v = view

            // When nothing is playing, the whole view is hidden instead of built.
            if (null != v) Navigation2.hide(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the list can outlive a destroyed view.
        vm1 = ViewModelProviders.of(this).get(MyViewModel::class.java)

        arguments
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view returned by super is discarded; this fragment's own inflated layout is what
        // gets shown.
        val view = inflater.inflate(R.layout.fragment_dictation_unlocked, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        val isTablet = (activity is HostActivity)

        return view
    }

    override fun onDestroyView() {
        // Runs before super, while findCachedView can still reach the area. The list is also
        // cleared because vm1 outlives the view.
        if (activity is HostActivity)
            (findCachedView(R.id.area) as RelativeLayout).removeAllViews()
        vm1.buttons.clear()
        super.onDestroyView()
        // Runs after super, so views cached from the old view are never reused.
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        // Stops any pending timer while the fragment is not in the foreground.
        cancelHideTimer()
    }

    override fun onResume() {
        super.onResume()

        // The font goes first so that buttonHeight is current. updateFontSize already reaches
        // refreshItem through onTestChanged, and refreshItem then runs once more here.
        updateFontSize()
        refreshItem()
        refreshControls()
    }
}
