/*
 * Runs a character dictation test: each key is checked against the next character of the test's
 * content1 string, and the cursor moves on when they match. Keys come from a KeyboardFragment
 * child or from hardware key events. Hardware keys are handled only while the callbacks' playback
 * controller state equals playState().id. A view model keeps the try count and a masked copy of
 * the text. refreshItem sizes the keyboard area and switches between the scroll area and the done
 * view once the test is complete.
 */
package com.dalvizo.talkdict

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dalvizo.CharUtils
import com.dalvizo.HostActivity
import com.dalvizo.KeyboardFragment
import com.dalvizo.Navigation2
import com.dalvizo.TextUtils
import com.dalvizo.clamp
import com.dalvizo.dpToPx
import com.dalvizo.log
import org.json.JSONObject

class DictationCharFragment : DictationUnlockedFragment(), KeyboardFragment.KeyListener, HostActivity.HostListener {
    /**
     * Obtained through ViewModelProviders in onCreate, so its fields outlive a recreated fragment
     * instance.
     */
    class MyViewModel : ViewModel() {
        var tries = 0
        /**
         * Filled in onActivityCreated as a mask of content1 with the same length: symbols become
         * '*', digits '#', word characters stay as they are and anything else becomes a space.
         */
        var text2 = ""
    }

    /**
     * Assigned in onCreate, so it must not be read before that callback.
     */
    lateinit var viewModel3: MyViewModel

    override fun refresh() {
        onTestChanged()
    }

    companion object {
    }

    override fun onExit() {
        super.onExit()
        // Restores the settings text size on the done view; onResume calls this before refreshing.
        done.let { it.textSize = App.AppContext.getSettings().getTextSize() }
    }

    override fun refreshItem() {
        super.refreshItem()

        val hostActivity = activity
        if (hostActivity is HostActivity) {
            val popHost: ViewGroup = hostActivity.findViewById<ViewGroup>(ViewIds.POP_HOST)
            val bounds = Navigation2.getBounds(popHost)
            // The keyboard gets 35 percent of the pop host height, kept between the pixel values
            // of 120 and 210 dp; a 1000 px host asks for 350 px, which is then clamped to that
            // range.
            val keyboardHeight = clamp(bounds.height()*0.35, dpToPx(120).toDouble(), dpToPx(210).toDouble())
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    keyboardHeight.toInt()
            )

            controlBottom.let { it.layoutParams = layoutParams }
            // On completion only the done view shows; otherwise only the scroll area shows.
            if (isTestComplete()) {
                areaScroll.let { it.visibility = View.INVISIBLE }
                done.let { it.visibility = View.VISIBLE }
            }
            else {
                areaScroll.let { it.visibility = View.VISIBLE }
                done.let { it.visibility = View.INVISIBLE }
            }
        }
    }

    /**
     * Makes the stats record run once per fragment instance, on the first key that lands inside
     * content1.
     */
    private var logged=false

    override fun onKeyPressed(ch: Char, view : View) {
        inputChar(ch)
    }

    fun inputChar(ch: Char) {
        // The callbacks are looked up on the parent fragment first, then on the activity; onRepeat
        // runs for every key, even one past the end.
        val listener = parentFragment as? DictationChildFragment.DictationCallbacks
                ?: activity as? DictationChildFragment.DictationCallbacks
        listener?.onRepeat()

        val targetPos = getCursorPosition()
        val test = getItemData()["test"] as JSONObject
        val content1 = test.getString("content1")
        // Once the cursor has reached the end of content1, keys change nothing.
        if (targetPos < content1.length) {
            if (!logged) {
                val item = getItemData()["item"] as TalkItem
                val index = getItemData()["index"] as Int
                App.AppContext.getDatabase().getStats().record(item.getId(), CharType.Char, index)
                logged = true
            }

            val userChar = ch.toString()
            val model = viewModel3
            // The view model try count counts tries at the current character; it is incremented
            // before the check, so the tenth wrong key is still rejected and the eleventh is
            // accepted.
            model.tries = model.tries + 1
            // After ten tries at the same character any key is accepted.
            if (model.tries <= 10) {
                // Compares a one-character substring at the cursor with the key through
                // TextUtils.isSame.
                val targetChar = content1.substring(targetPos, targetPos + 1)
                val isValid = TextUtils.isSame(targetChar, userChar)
                if (!isValid) {
                    onWrongAnswer()
                    return
                }
            }
            // An accepted key clears the try count, so the next character starts again at zero.
            viewModel3.tries = 0
            // The next position is passed in; when this reports the test finished, the answer is
            // recorded before the view is refreshed.
            val doneTest = advanceIfFinished(targetPos + 1)
            if (doneTest) {
                recordAnswer()
            }
            refreshItem()
        }
    }

    override fun onTestChanged() {
        super.onTestChanged()
        refreshItem()
    }

    /**
     * Acts only on ACTION_UP during the play state and always returns false, so the event is never
     * consumed here.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val listener = parentFragment as? DictationChildFragment.DictationCallbacks
                ?: activity as? DictationChildFragment.DictationCallbacks
        if (listener != null
                && listener.getPlaybackController().state == playState().id) {
            log(this, "DictationCharFragment - dispatchKeyEvent - keyCode: " + event.keyCode + ", keyChar: " + keyCharMap.get(event.keyCode) + ", event: " + event)
            if (event.getAction() == KeyEvent.ACTION_UP) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        listener.onNext()
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        listener.onPlaybackStop()
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // Steps the rate by 0.1 within 0.4 to 2.1; a rate of 2.05 plus 0.1 gives
                        // 2.15, which is clamped to 2.1.
                        listener.setPlaybackRate(clamp(listener.getPlaybackRate() + 0.1f, 0.4f, 2.1f))
                        this.refreshItem()
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        listener.setPlaybackRate(clamp(listener.getPlaybackRate() - 0.1f, 0.4f, 2.1f))
                        this.refreshItem()
                    }
                    KeyEvent.KEYCODE_ENTER -> {
                        attachPlayPauseTouch()
                    }
                }
            }
        }
        return false
    }

    /**
     * Made once per fragment instance. It is placed into the keyboard container in onCreateView
     * and removed in onDestroyView.
     */
    private val keyboardFragment = KeyboardFragment()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val listener = parentFragment as? DictationChildFragment.DictationCallbacks
                ?: activity as? DictationChildFragment.DictationCallbacks
        // If nothing is playing, the view is hidden and the mask and refresh steps are skipped.
        if (listener != null && listener.isPlaying()) {
            if (activity is HostActivity) {
                controlBottom.let { it.visibility = View.VISIBLE }
                areaScroll.let { it.visibility = View.GONE }

                val test = getItemData()["test"] as JSONObject
                val content1 = test.getString("content1")
                val answer2 = StringBuffer()
                for (ch in content1) {
                    var symbol =
                        if (CharClassifier.isSymbol(ch, false))
                            "*"
                        else if (CharClassifier.isDigit(ch))
                            "#"
                        else if (CharUtils.isWordChar(ch)) {
                            // continue skips the shared append below, so a word character goes in
                            // unchanged.
                            answer2.append(ch)
                            continue
                        }
                        else " "
                    answer2.append(symbol)
                }
                viewModel3.text2 = answer2.toString()
            }
            onTestChanged()
        }
        else {
            (view)?.let { Navigation2.hideView(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel3 = ViewModelProviders.of(this).get(MyViewModel::class.java)
        arguments?.let {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment's own layout is returned; the view made by super.onCreateView is not used.
        val root = inflater.inflate(LayoutIds.fragment_dictation_unlocked, container, false)
        super.onCreateView(inflater, container, savedInstanceState)

        if (activity is HostActivity) {
            val ft = childFragmentManager.beginTransaction()
            ft.replace(ViewIds.keyboard, keyboardFragment)
            ft.commit()
        }

        return root
    }

    override fun onDestroyView() {
        if (activity is HostActivity) {
            val ft = childFragmentManager.beginTransaction()
            ft.remove(keyboardFragment)
            // Allows state loss so that the removal still commits if state has already been saved.
            ft.commitAllowingStateLoss()
        }
        super.onDestroyView()
    }

    // Hardware key codes of letters and digits mapped to their characters.
    private val keyCharMap = HashMap<Int, Char>().apply {
        // Relies on KEYCODE_A to KEYCODE_Z and KEYCODE_0 to KEYCODE_9 being consecutive; KEYCODE_C
        // is two past KEYCODE_A and maps to 'c'.
        val offset1 = KeyEvent.KEYCODE_A
        for (kc in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z) {
            this[kc] = ('a' + (kc - offset1))
        }
        val offset2 = KeyEvent.KEYCODE_0
        for (kc in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
            this[kc] = ('0' + (kc - offset2))
        }
    }

    /**
     * On key down a letter or digit only shows its popup; other keys act as shortcuts. The method
     * returns false in every case.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val listener = parentFragment as? DictationChildFragment.DictationCallbacks
                ?: activity as? DictationChildFragment.DictationCallbacks
        if (listener != null
                && listener.getPlaybackController().state == playState().id) {
            log(this, "DictationCharFragment - onKeyDown - keyCode: " + keyCode + ", keyChar: " + keyCharMap.get(keyCode) + ", event: " + event)
            val char = keyCharMap.get(keyCode)
            if (char != null) {
                keyboardFragment.showPopupFor(char)
                return false
            }
            when (event.keyCode) {
                KeyEvent.KEYCODE_GRAVE, KeyEvent.KEYCODE_APOSTROPHE -> {
                    // Shift with grave or apostrophe skips the word; without shift the voice is
                    // toggled.
                    if (event.isShiftPressed)
                        skipWord()
                    else
                        toggleVoice()
                }
                KeyEvent.KEYCODE_BOOKMARK -> {
                    checkHost()
                }
                KeyEvent.KEYCODE_TAB -> {
                    // Shift+Tab runs onEnter, and a plain Tab runs checkHost.
                    if (event.isShiftPressed) {
                        onEnter()
                    } else {
                        checkHost()
                    }
                }
                KeyEvent.KEYCODE_CLEAR -> {
                        onEnter()
                }
                KeyEvent.KEYCODE_BACKSLASH -> {
                    // A backslash without shift does nothing.
                    if (event.isShiftPressed) {
                        onEnter()
                    }
                }
            }
        }
        return false
    }

    /**
     * The character is handed to the keyboard fragment on key up, after key down showed its popup.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val listener = parentFragment as? DictationChildFragment.DictationCallbacks
                ?: activity as? DictationChildFragment.DictationCallbacks
        if (listener != null
                && listener.getPlaybackController().state == playState().id) {
            log(this, "DictationCharFragment - onKeyUp - keyCode: " + keyCode + ", keyChar: " + keyCharMap.get(keyCode) + ", event: " + event)
            val char = keyCharMap.get(keyCode)
            if (char != null) {
                keyboardFragment.notifyKeyListener(char)
                return false
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resets the text size first, then lays out the views and resumes the test.
        onExit()
        refreshItem()
        resumeTest()
    }
}
