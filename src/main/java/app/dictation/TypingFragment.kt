/*
 * Runs a typing screen for one dictation line, where subclasses judge the input through
 * onInputChanged, matchBackward, advanceCounter and advanceWord. Input arrives in three ways: as
 * text changes on txtBuffer, as key events mapped through keyMap, or as keypad choices written
 * into the buffer, which reach the same text watcher. Layout depends on whether pinyin input is
 * used and whether the test is complete. applyLayout is reached through a short Timer that posts
 * back to the host handler, and the animating flag, set by hideKeyboard and cleared by
 * showKeyboard, onPause and onResume, keeps it from toggling the keyboard. cursorPosition,
 * wordIndex and the content1 text from the parent map tie matching, counting and moving together.
 */
package app.dictation

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import app.talk.AppContext
import app.talk.DictationType
import app.talk.MovieItem
import app.talk.R
import app.ui.HostActivity
import app.ui.KeyboardUtils
import app.ui.KeypadFragment
import app.ui.ViewUtils
import app.ui.clampDoubleOrDefault
import app.ui.debugAssert
import app.ui.dpToPx
import app.ui.isIdentifierChar
import app.ui.maxInt
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

abstract class TypingFragment : DictationFragment(), KeypadFragment.KeypadListener {

    /**
     * Holds no state of its own; it is obtained in onCreate, so typingViewModel must not be read
     * before onCreate has run.
     */
    class TypingViewModel : ViewModel()

    lateinit var typingViewModel: TypingViewModel

    /**
     * View lookups by resource id, filled lazily by findCachedView and emptied by clearCache once
     * the view is destroyed, so views of an old hierarchy are not handed out again.
     */
    @JvmField
    val viewCache2: MutableMap<Int, View> = LinkedHashMap()

    /**
     * At most one pending layout timer, because scheduleTimer cancels the previous one before
     * storing a new one.
     */
    private var timerObj: Timer? = null
    /**
     * True from hideKeyboard until the next showKeyboard, onPause or onResume; while set,
     * applyLayout leaves keyboard visibility alone and isTypingAllowed can report true.
     */
    private var animating: Boolean = false
    /**
     * Makes recordTypingStart write its history entry at most once per fragment instance.
     */
    private var initialized: Boolean = false

    /**
     * One keypad instance is kept for the fragment's life and attached to keypadContainer each
     * time the view is created.
     */
    private val remoteKeypad: KeypadFragment = KeypadFragment()

    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // Any other change, including multi-character text, counts as typing: recordTypingStart
        // runs first, so the history entry exists before the subclass reacts in onInputChanged.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Single punctuation characters typed into the buffer are forwarded as key codes
            if (s.length == 1) {
                // Backtick and tilde send the same code and differ only in the shift flag, and the
                // two quote characters do the same with another code.
                when (s[0]) {
                    '`' -> {
                        dispatchKeyWithShift(68, false)
                        return
                    }
                    '\'' -> {
                        dispatchKeyWithShift(75, false)
                        return
                    }
                    '~' -> {
                        dispatchKeyWithShift(68, true)
                        return
                    }
                    '"' -> {
                        dispatchKeyWithShift(75, true)
                        return
                    }
                    '|' -> {
                        dispatchKeyWithShift(73, true)
                        return
                    }
                }
            }
            recordTypingStart()
            onInputChanged()
        }
    }

    // Key codes of the letter keys map to 'a'..'z', those of the digit keys to '0'..'9'
    private val keyMap: ArrayMap<Int, Char> = ArrayMap<Int, Char>().also { map ->
        for (code in 29 until 55) {
            // Example: code 29 gives 29 + 68 = 97, which is 'a', and code 54 gives 122, which is
            // 'z'.
            map[code] = (code + 68).toChar()
        }
        for (code in 7 until 17) {
            // Example: code 7 gives 48, which is '0', and code 16 gives 57, which is '9'.
            map[code] = (code + 41).toChar()
        }
    }

    /**
     * The host is looked up as the parent fragment first, then the activity; without one, nothing
     * is scheduled. The timer starts only when the host's phase equals this page's position.
     */
    private fun startTimerIfCurrent() {
        val host = parentFragment as? ParentHost
            ?: activity as? ParentHost
            ?: return
        if (host.getPhase() == viewModel.position) {
            scheduleTimer()
        }
    }

    /**
     * Complete: content hidden, completion panel shown, keypad gone. Not complete: content shown,
     * and the keypad is visible only with pinyin off; with pinyin on, control falls through to the
     * final line, which hides it.
     */
    private fun updateLayoutVisibility() {
        if (isTestComplete()) {
            (findCachedView(R.id.scrollContent) as ScrollView).setVisibility(View.INVISIBLE)
            (findCachedView(R.id.layoutComplete) as ConstraintLayout).setVisibility(View.VISIBLE)
        } else {
            (findCachedView(R.id.scrollContent) as ScrollView).setVisibility(View.VISIBLE)
            (findCachedView(R.id.layoutComplete) as ConstraintLayout).setVisibility(View.INVISIBLE)
            if (!AppContext.shared.dictation.getUsePinyin()) {
                (findCachedView(R.id.keypadContainer) as LinearLayout).setVisibility(View.VISIBLE)
                return
            }
        }
        (findCachedView(R.id.keypadContainer) as LinearLayout).setVisibility(View.GONE)
    }

    private fun applyLayout() {
        // Stops without a HostActivity or when the navigator does not report this fragment as
        // current, so a fragment that is not current never shows or hides the keyboard here.
        val hostActivity = activity as? HostActivity ?: return
        val app = AppContext.shared
        if (!app.navigator.isCurrent(this)) {
            return
        }
        // The keypad area is 35% of the content root's displayed height, passed to
        // clampDoubleOrDefault with 120 dp and 210 dp bounds; for example, 800 px of height gives
        // 280 px before those bounds apply.
        val keyboardHeight = clampDoubleOrDefault(
            ViewUtils.displayRect(hostActivity.contentRoot).height() * 0.35,
            dpToPx(120).toDouble(),
            dpToPx(210).toDouble(),
        )
        // In pinyin mode the buffer stays visible but fully transparent, so it can hold focus and
        // take system keyboard input without being seen.
        if (app.dictation.getUsePinyin()) {
            (findCachedView(R.id.txtBuffer) as EditText).setVisibility(View.VISIBLE)
            (findCachedView(R.id.txtBuffer) as EditText).setAlpha(0.0f)
        } else {
            (findCachedView(R.id.txtBuffer) as EditText).setVisibility(View.INVISIBLE)
        }
        updateLayoutVisibility()

        // With the system keyboard in use no space is reserved for the keypad
        val targetHeight =
            if (!isTestComplete() && app.dictation.getUsePinyin()) 0.0 else keyboardHeight
        (findCachedView(R.id.keyboardSpace) as FrameLayout).setLayoutParams(
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                targetHeight.toInt(),
            )
        )

        // Skipped while animating, so a delayed layout pass does not undo a pending hide.
        if (!animating) {
            if (isTestComplete()) {
                if (app.dictation.getUsePinyin()) {
                    (findCachedView(R.id.txtBuffer) as EditText).requestFocus()
                }
                KeyboardUtils.hideKeyboard(findCachedView(R.id.txtBuffer) as EditText)
            } else if (app.dictation.getUsePinyin()) {
                KeyboardUtils.showKeyboard(findCachedView(R.id.txtBuffer) as EditText)
            } else {
                KeyboardUtils.hideKeyboard(findCachedView(R.id.txtBuffer) as EditText)
            }
            schedulePostLayout()
        }
    }

    private fun schedulePostLayout() {
        val hostActivity = activity
        if (hostActivity is HostActivity) {
            // After 40 ms the host's refreshAll runs; when findHost() returns null, nothing
            // happens.
            hostActivity.handler.postDelayed({
                findHost()?.refreshAll()
            }, 40L)
        }
    }

    private fun scheduleTimer() {
        cancelTimer()
        // java.util.Timer runs its task on a background thread, so the task only posts applyLayout
        // to the host handler, and it does nothing if the activity is no longer a HostActivity.
        val timer = Timer()
        timerObj = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                val hostActivity = this@TypingFragment.activity
                if (hostActivity is HostActivity) {
                    hostActivity.handler.post {
                        applyLayout()
                    }
                }
            }
        }, 10L)
    }

    /**
     * Cancelling also ends the timer's thread, but an applyLayout already posted to the handler
     * still runs.
     */
    private fun cancelTimer() {
        val tmr = timerObj
        if (tmr != null) {
            tmr.cancel()
            timerObj = null
        }
    }

    override fun clearCache() {
        viewCache2.clear()
    }

    override fun onDictationUpdated() {
        checkTestCompleted()
    }

    /**
     * Events go to the keypad only for the page whose position equals the host's phase. Unmapped
     * codes go to the superclass. A mapped letter or digit shows a key tip and is consumed while
     * the test is open and typing is not allowed. Every other case returns false.
     */
    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        val host = parentFragment as? ParentHost
            ?: activity as? ParentHost
            ?: return false
        if (host.getPhase() == viewModel.position) {
            val ch = keyMap[keyCode] ?: return super.onKeyEvent(keyCode, event)
            if (!isTestComplete() && !isTypingAllowed()) {
                remoteKeypad.showKeyTip(ch)
                return true
            }
        }
        return false
    }

    /**
     * Only without pinyin does the chosen character replace the buffer text; this fires
     * mTextWatcher and so follows the same path as typed text.
     */
    override fun onKeyChosen(keyCode: Char, keypadView: View) {
        if (!AppContext.shared.dictation.getUsePinyin()) {
            val charStr = keyCode.toString()
            (findCachedView(R.id.txtBuffer) as EditText).setText(charStr)
        }
    }

    /**
     * Builds viewModel.typedText with exactly one character for each character of content1, so
     * indices in it line up with the content.
     */
    override fun prepareLayout() {
        val app = AppContext.shared
        val sb: StringBuffer
        if (app.dictation.getUseFurigana()) {
            val item = parentMap["item"] as MovieItem
            val content = (parentMap["test"] as JSONObject).getString("content1")
            val lang = app.languageRegistry.langOf(item.defaultLanguage)
            sb = StringBuffer()
            val len = content.length
            for (idx in 0 until len) {
                // Only hintable characters can be masked; all others are copied unchanged.
                if (lang.isHintable(content, idx)) {
                    // Characters inside a segment are masked
                    var found = false
                    // Every segment is checked, with no early exit; a character is masked if its
                    // index lies in [offset, offset + text.length) of any segment.
                    for (seg in viewModel.dictation.segments) {
                        val segStart = (seg as TextSegments.Segment).offset
                        val segText = seg.text
                        if (idx >= segStart && idx < segStart + segText.length) {
                            found = true
                        }
                    }
                    if (found) {
                        // Example: content 'abc' with one segment at offset 1 and length 1 gives
                        // 'a#c' when 'b' passes isIdentifierChar and 'a*c' otherwise, provided
                        // index 1 is hintable.
                        if (isIdentifierChar(content[idx])) {
                            sb.append("#")
                            continue
                        }
                        sb.append("*")
                        continue
                    }
                }
                sb.append(content[idx])
            }
        } else {
            val content = (parentMap["test"] as JSONObject).getString("content1")
            sb = StringBuffer()
            val len = content.length
            var i = 0
            while (i < len) {
                // Without furigana the whole line is masked: even indices become '*' and odd ones
                // a space, so content of length 5 gives '* * *'.
                if ((i and 1) == 0) {
                    sb.append("*")
                } else {
                    sb.append(" ")
                }
                i++
            }
        }
        viewModel.typedText = sb.toString()
    }

    override fun checkTestCompleted() {
        super.checkTestCompleted()
        // The finished line is logged even under the modal's open settings list; visibility and
        // playback change only for the current screen.
        if (!AppContext.shared.navigator.isCurrent(this)) return

        // onPlay restarts the layout timer through startTimerIfCurrent, so applyLayout runs again
        // with the new completion state.
        updateLayoutVisibility()
        onPlay()
    }

    override fun hideKeyboard(completion: (() -> Unit)?) {
        // Set before hiding, so any applyLayout already scheduled does not show the keyboard
        // again.
        animating = true
        KeyboardUtils.hideKeyboard(findCachedView(R.id.txtBuffer) as EditText)
        // The completion runs 100 ms later on the host handler, or at once when the activity is
        // not a HostActivity.
        if (completion != null) {
            val hostActivity = activity
            if (hostActivity is HostActivity) {
                hostActivity.handler.postDelayed({ completion() }, 100L)
            } else {
                completion()
            }
        }
    }

    override fun showKeyboard(completion: (() -> Unit)?) {
        // Clearing animating first lets the applyLayout reached through startTimerIfCurrent change
        // the keyboard again.
        animating = false
        startTimerIfCurrent()
        if (completion != null) {
            val hostActivity = activity
            if (hostActivity is HostActivity) {
                hostActivity.handler.postDelayed({ completion() }, 100L)
            } else {
                completion()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val host = parentFragment as? ParentHost
            ?: activity as? ParentHost

        // Without a ready host the fragment dismisses itself instead of setting up its input.
        if (host != null && host.isHostReady()) {
            if (activity is HostActivity) {
                (findCachedView(R.id.keyboardSpace) as FrameLayout).setVisibility(View.VISIBLE)
                (findCachedView(R.id.scrollContent) as ScrollView).setVisibility(View.GONE)

                val editField = findCachedView(R.id.txtBuffer) as EditText
                // Plain text input; the IME options come from the subclass through imeOptions.
                editField.setInputType(InputType.TYPE_CLASS_TEXT)
                editField.setImeOptions(imeOptions)
                editField.addTextChangedListener(mTextWatcher)

                val listener = object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                        // Action id 0 is forwarded as key code 66; any other action is forwarded
                        // only when it carries a KeyEvent, and returning false leaves the editor's
                        // default handling in place.
                        if (actionId == 0) {
                            dispatchKey(66)
                        } else {
                            if (event == null) {
                                return false
                            }
                            dispatchKey(event.keyCode)
                        }
                        return false
                    }
                }

                editField.setOnEditorActionListener(listener)
                prepareLayout()
            }

            // Runs for any ready host, whether or not the activity is a HostActivity.
            checkTestCompleted()
            return
        }

        dismissSelf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance is returned across configuration changes
        // while the fragment lives.
        typingViewModel = ViewModelProviders.of(this).get(TypingViewModel::class.java)
        arguments
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated before super.onCreateView, and the superclass's return value is not
        // used.
        val rootView = inflater.inflate(R.layout.fragment_typing, container, false)
        super.onCreateView(inflater, container, savedInstanceState)

        if (activity is HostActivity) {
            val ft = childFragmentManager.beginTransaction()
            // replace, rather than add, keeps a single keypad in the container when the view is
            // recreated.
            ft.replace(R.id.keypadContainer, remoteKeypad)
            ft.commit()
        }

        return rootView
    }

    override fun onDestroyView() {
        if (activity is HostActivity) {
            val tx = childFragmentManager.beginTransaction()
            tx.remove(remoteKeypad)
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved.
            tx.commitAllowingStateLoss()
        }

        // The watcher is removed while the buffer can still be found, before super tears the view
        // down and the cache is cleared.
        val editField = findCachedView(R.id.txtBuffer) as EditText
        editField.removeTextChangedListener(mTextWatcher)
        super.onDestroyView()
        clearCache()
    }

    override fun onPause() {
        super.onPause()
        animating = false
    }

    override fun onResume() {
        super.onResume()
        // Resetting animating here means a hide that never got a matching show does not block
        // later layout; onPlay may then schedule applyLayout before restoreSession runs.
        animating = false
        onRefresh()
        onPlay()
        restoreSession()
    }

    override fun onStop() {
        hideKeyboard()
        super.onStop()
    }

    override fun onPlay() {
        super.onPlay()
        startTimerIfCurrent()
    }

    /**
     * False without pinyin or once the test is complete; otherwise it mirrors animating, so mapped
     * keys go to the keypad except between hideKeyboard and showKeyboard.
     */
    open fun isTypingAllowed(): Boolean {
        if (!AppContext.shared.dictation.getUsePinyin()) {
            return false
        }
        if (isTestComplete()) {
            return false
        }
        return animating
    }

    protected open fun recordTypingStart(): Boolean {
        // Only the first call can write history, and only while cursorPosition lies inside
        // content1; the flag is set even when nothing was written, and the result is always true.
        if (!initialized) {
            val content = (parentMap["test"] as JSONObject).getString("content1")
            if (cursorPosition < content.length) {
                val item = parentMap["item"] as MovieItem
                val idx = parentMap["index"] as Int
                AppContext.shared.history.entries.record(item.name, DictationType.Char, idx)
            }
            initialized = true
        }
        return true
    }

    /**
     * Same gate as onKeyEvent, except that a mapped key is sent to the keypad as a tap instead of
     * a tip.
     */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val host = parentFragment as? ParentHost
            ?: activity as? ParentHost
            ?: return false
        if (host.getPhase() == viewModel.position) {
            val ch = keyMap[keyCode] ?: return super.handleKeyDown(keyCode, event)
            if (!isTestComplete() && !isTypingAllowed()) {
                remoteKeypad.notifyKeyTapped(ch)
                return true
            }
        }
        return false
    }

    protected fun advanceCounter(string: String, primaryLanguage: String) {
        val index = cursorPosition
        val test = parentMap["test"] as JSONObject
        // Does nothing once the cursor is at or past the end of content1.
        if (test.getString("content1").length <= index) {
            return
        }

        val state = viewModel
        state.wordIndex = state.wordIndex + 1
        // A counted input is a miss: the line's tries go up (its score) and the word is logged.
        onWordSkipped()
        // Eleven counted inputs at one position move the cursor on by one: wordIndex goes from 1
        // to 10 with a save and replay each time, and the eleventh call reaches 11 and calls
        // advanceWord, which resets it to 0.
        if (state.wordIndex > 10) {
            advanceWord(1, primaryLanguage)
        } else {
            saveRecord()
            onPlay()
        }
    }

    /**
     * Resets wordIndex and moves the cursor by step. onWordAdvanced follows 100 ms later only when
     * moveTo succeeds and the activity is a HostActivity, while onPlay runs either way.
     */
    protected fun advanceWord(step: Int, primaryLanguage: String) {
        val index = cursorPosition
        val test = parentMap["test"] as JSONObject
        if (test.getString("content1").length <= index) {
            return
        }

        viewModel.wordIndex = 0
        if (moveTo(index + step, DictationFragment.AdvanceMode.none)) {
            val hostActivity = activity
            if (hostActivity is HostActivity) {
                hostActivity.handler.postDelayed({
                    onWordAdvanced()
                }, 100L)
            }
        }

        onPlay()
    }

    /**
     * A lookup that finds nothing is not cached and is tried again on the next call; with no root
     * view the result is null.
     */
    override fun findCachedView(resId: Int): View? {
        val map = viewCache2
        var cached = map[resId]
        if (cached == null) {
            val rootView = view
            if (rootView != null) {
                cached = rootView.findViewById<View>(resId)
                if (cached != null) {
                    map[resId] = cached
                    return cached
                }
            }
            cached = null
        }
        return cached
    }

    // Returns how far the cursor advances when the typed text matches the content before it, or -1
    protected fun matchBackward(string: String, primaryLanguage: String): Int {
        val start = cursorPosition
        val content = (parentMap["test"] as JSONObject).getString("content1")
        if (content.length <= start) {
            return -1
        }

        val item = parentMap["item"] as MovieItem
        val lang = AppContext.shared.languageRegistry.langOf(item.defaultLanguage)
        // With a given off, the first off typed characters fall before the cursor and the rest at
        // or after it. off starts at 0 when the text fits after the cursor, and otherwise at the
        // overflow, so the region never runs past the end. Small offsets are tried first, which
        // favours the largest advance.
        for (off in maxInt(0, string.length + start - content.length) until string.length) {
            val matchStart = start - off
            if (content.length - matchStart >= string.length) {
                // A placement that would begin before the start of the content ends the search
                // with -1 instead of trying larger offsets.
                if (matchStart < 0) {
                    return -1
                }

                debugAssert(string.length + matchStart <= content.length)
                val regionStr = content.substring(matchStart, string.length + matchStart)
                if (lang.matches(regionStr, string)) {
                    // Example: content1 'abcdef', cursor 2, input 'bcd': off 0 compares 'cde' and
                    // fails, then off 1 compares 'bcd' and matches, returning 3 - 1 = 2. An empty
                    // input skips the loop and returns -1.
                    return string.length - off
                }
            }
        }

        return -1
    }

    abstract val imeOptions: Int

    protected abstract fun onInputChanged()
}
