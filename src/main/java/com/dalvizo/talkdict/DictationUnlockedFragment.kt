/*
 * Runs one dictation exercise: the user types what they hear into txtDictation, and the typed
 * tokens are matched word by word against the expected text content1 from itemData["test"] to move
 * a cursor forward. The cursor is the position field of the TalkTestStatus.Item. It is read
 * through getCursorPosition, which clamps it with computeAllowedIndex, and findWordIndex, title
 * and isTestComplete build on that reading. advanceIfFinished writes it after typing, skipping and
 * setup, and status.advance moves it on wrong answers and skips. Playback, rate and navigation go
 * through DictationCallbacks, looked up on the parent fragment first and then on the activity,
 * while three popups are created lazily and dropped in onDestroyView.
 */
package com.dalvizo.talkdict

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.dalvizo.ButtonAnimation
import com.dalvizo.DateUtils
import com.dalvizo.HostActivity
import com.dalvizo.MyButton
import com.dalvizo.MyImageButton
import com.dalvizo.Navigation2
import com.dalvizo.TextUtils
import com.dalvizo.Tooltips
import com.dalvizo.toast

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses share this logic, and a DictationCharFragment instance switches every mode-dependent
 * choice (skip and translation settings, CharType) from the word variant to the char variant.
 */
abstract class DictationUnlockedFragment : DictationChildFragment(), PlayPopupController.Listener, VolumePopupController.Listener, VoicePopupController.Listener, DictationMarkFragment.StarCountProvider, SelectionCallback.SelectionHost {

    /**
     * Obtained from ViewModelProviders scoped to this fragment in onCreate, so its contents
     * outlive view recreation and configuration changes.
     */
    class MyViewModel : ViewModel() {
        var position: Int = 0
        /**
         * refreshItem shows this string from the cursor position onward, after the expected text
         * up to the cursor.
         */
        var text: String = ""

        /**
         * Expected words as JSONObjects with an int "pos" (start offset in content1) and a string
         * "text", rebuilt by WordParser.parseInto in onActivityCreated; index 0 is taken as the
         * earliest word.
         */
        val words = ArrayList<JSONObject>()
    }

    lateinit var vm: MyViewModel

    /**
     * One instance for the fragment's whole life, added to R.id.mark in onCreateView and removed
     * in onDestroyView, so it is re-added after each view recreation.
     */
    private val markFragment : DictationMarkFragment
    private var rcController: PlayPopupController? = null  // this is returned by obtainPopupRc(); don't assume one time creation.
    private var ocController: VolumePopupController? = null
    private var zcController: VoicePopupController? = null

    /**
     * Created once per fragment and installed on btnPlayPause both by onActivityCreated and by
     * attachPlayPauseTouch.
     */
    private val touchListener = PlayPauseTouchHandler(this)
    /**
     * Time of the last cursor progress or reported wrong answer, used by onTextTyped to space out
     * wrong-answer reports.
     */
    private var lastInputTime = Date()

    init {
        // Carries an empty arguments Bundle from creation.
        this.markFragment = DictationMarkFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Clamps a cursor offset so it never lies before the first expected word, then lets
     * WordParser.allowedIndex adjust it against content1. Example: if vm.words[0] has pos 3, an
     * input of 0 becomes 3 before the WordParser call; with an empty word list no clamp happens.
     */
    private fun computeAllowedIndex(idx: Int): Int {
        var idx = idx

        if (vm.words.size > 0) {
            val first = vm.words[0].getInt("pos")
            if (idx < first)
                idx = first
        }

        val item = (itemData["test"] as JSONObject)
        val content1 = item.getString("content1")
        return com.dalvizo.talkdict.WordParser.allowedIndex(idx, content1)
    }

    /**
     * Builds the controller on first use inside the activity's R.id.POP_HOST container, anchored
     * above its target, with this fragment as listener; the `!!` on return throws when no
     * HostActivity is attached at creation time.
     */
    private fun obtainPopupRc(): PlayPopupController {
        if (rcController == null) {
            val activity = activity
            if (activity is HostActivity) {
                val vgroup = activity.findViewById<View>(R.id.POP_HOST) as ViewGroup
                rcController = PlayPopupController(activity, vgroup)
                rcController!!.setPosition(Tooltips.TooltipPosition.TOP)
                rcController!!.setListener(this)
            }
        }
        return rcController!!
    }

    /**
     * Same lazy pattern as obtainPopupRc for the voice popup; startVoice, stopVoice, toggleVoice,
     * onPause and onTextTyped all reach it through here.
     */
    private fun obtainPopupZc(): VoicePopupController {
        if (zcController == null) {
            val activity = activity
            if (activity is HostActivity) {
                val vgroup = activity.findViewById<View>(R.id.POP_HOST) as ViewGroup
                zcController = VoicePopupController(activity, vgroup)
                zcController!!.setPosition(Tooltips.TooltipPosition.TOP)
                zcController!!.setListener(this)

            }
        }
        return zcController!!
    }

    /**
     * Same lazy pattern for the volume popup, reporting back through onVolumeChanged.
     */
    private fun obtainPopupOc(): VolumePopupController {
        if (ocController == null) {
            val activity = activity
            if (activity is HostActivity) {
                val hostView = activity.findViewById<View>(R.id.POP_HOST) as ViewGroup
                ocController = VolumePopupController(activity, hostView)
                ocController!!.setPosition(Tooltips.TooltipPosition.TOP)
                ocController!!.setListener(this)
            }
        }
        return ocController!!
    }

    private fun refreshMarkFragment() {
        markFragment.updateStars()
    }

    override fun onBackPressed(): Boolean {
        if (rcController != null && !rcController!!.isVisible) {
            rcController!!.hide()
            return true
        }
        if (ocController != null && !ocController!!.isVisible) {
            ocController!!.hide()
            return true
        }
        if (zcController != null && !zcController!!.isVisible) {
            zcController!!.hide()
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Flips the bookmark flag on itemData["bookmark"], toasts the new state, persists it with
     * save(), and only then tells the callbacks that playback starts; without callbacks the toggle
     * still happens.
     */
    override fun setupContent() {
        val bookmarketem = itemData["bookmark"] as TalkTestBookmark.Item
        val body: String
        if (bookmarketem.isBookmarked()) {
            bookmarketem.setBookmarked(false)
            body = "Unbookmarked"
        } else {
            bookmarketem.setBookmarked(true)
            body = "Bookmarked!"
        }
        toast(body)
        bookmarketem.save()

        val parch = (parentFragment as? DictationChildFragment.DictationCallbacks) ?: (activity as? DictationChildFragment.DictationCallbacks)
        parch?.onPlaybackStart()
    }

    override val title: String
        get() {
            // The title is the text of the word under the cursor, or "" when the cursor sits on no
            // word (see findWordIndex).
            val wi = findWordIndex()

            if (wi < vm.words.size) {
                val word = vm.words[wi]
                val text = word.getString("text")
                return text

            } else {
                return ""
            }
        }

    override fun createContentView(): View {
        return requireView().findViewById<LinearLayout>(R.id.holder)
    }

    /**
     * Commits the status before onTestChanged so subclass hooks see the committed state.
     */
    override fun onEnter() {

        val status = itemData["status"] as TalkTestStatus.Item
        status.commit()

        onTestChanged()
    }

    override fun onExit() {
        // Resets both text fields to the configured font size when leaving this child.
        requireView().findViewById<EditText>(R.id.txtDictation).setTextSize(App.AppContext.settings().fontSize)
        requireView().findViewById<EditText>(R.id.txtTranslation).setTextSize(App.AppContext.settings().fontSize)
    }

    /**
     * Re-renders every control from current state, and is called after rate, volume, typing, skip
     * and translation changes. It quietly does nothing without a HostActivity or without
     * DictationCallbacks.
     */
    override fun refreshItem() {

        val activity = activity
        if (activity !is HostActivity) return

        val parch = (parentFragment as? DictationChildFragment.DictationCallbacks) ?: (activity as? DictationChildFragment.DictationCallbacks)
        if (parch == null)
            return

        val manager = parch.playbackController
        val settings = App.AppContext.settings()
        val icons = App.AppContext.icons()
        val audio = App.AppContext.audio()

        val isCharMode = (this is DictationCharFragment)

        val btnSpeed = requireView().findViewById<MyButton>(R.id.btnSpeed)
        btnSpeed.type = MyButton.ButtonType.Info
        btnSpeed.roundCorner = true
        // Rate shown with one decimal in the default locale, e.g. 1.5 gives "x 1.5".
        btnSpeed.text = String.format("x %.1f", parch.playbackRate)

        requireView().findViewById<MyImageButton>(R.id.btnVolume).setImageDrawable(if (audio.volume(activity) > 0) icons.volumeOn else icons.volumeOff)
        requireView().findViewById<MyImageButton>(R.id.btnPlayPause).setImageDrawable(if (manager.isPlayingNow()) icons.pauseIcon else icons.playIcon)
        requireView().findViewById<MyImageButton>(R.id.btnVoice).setImageDrawable(icons.voiceIcon)
        requireView().findViewById<MyImageButton>(R.id.btnSkip).setImageDrawable(icons.skipIcon)
        requireView().findViewById<MyImageButton>(R.id.btnVolume).setColorFilter(Color.parseColor("#5b729c"))
        requireView().findViewById<MyImageButton>(R.id.btnPlayPause).setColorFilter(Color.parseColor("#5b729c"))
        requireView().findViewById<MyImageButton>(R.id.btnVoice).setColorFilter(Color.parseColor("#5b729c"))
        requireView().findViewById<MyImageButton>(R.id.btnSkip).setColorFilter(Color.parseColor("#5b729c"))

        run {
            // Skip is hidden with INVISIBLE rather than GONE, so the button keeps its space in the
            // row.
            val skipEnabled = if (isCharMode) settings.isCharSkipEnabled else settings.isWordSkipEnabled
            requireView().findViewById<MyImageButton>(R.id.btnSkip).visibility = if (skipEnabled) View.VISIBLE else View.INVISIBLE
        }

        val item = (itemData["test"] as JSONObject)
        val content1 = item.getString("content1")
        // content2 is optional and drives the translation section below; missing means "".
        val content2 = if (item.has("content2")) item.getString("content2") else ""

        val pos = getCursorPosition()

        // build text
        val sb = StringBuffer()
        // Builds the shown text from the expected content1 up to the cursor plus the stored typed
        // text from the cursor on. Example: content1 "hello world", cursor 6, vm.text "hello wor"
        // gives "hello " + "wor" = "hello wor". A cursor past content1's end is capped by minOf,
        // and a vm.text shorter than the cursor adds nothing.
        val end1 = minOf(pos, content1.length)
        if (end1 > 0) {
            val head = content1.substring(0, end1)
            sb.append(head)
        }
        run {
            val typed = vm.text
            if (pos < typed.length) {
                val tail = typed.substring(pos)
                sb.append(tail)
            }
        }

        requireView().findViewById<EditText>(R.id.txtDictation).setText(sb.toString())

        // translation
        if (content2.isNotEmpty()) {
            val btnTranslation = requireView().findViewById<MyImageButton>(R.id.btnTranslation)
            // The translation button is hidden when audio reports restricted and not unrestricted,
            // but the translation text itself still follows the visibility setting below.
            btnTranslation.visibility = if (audio.isRestricted() && !audio.isUnrestricted()) View.GONE else View.VISIBLE

            requireView().findViewById<EditText>(R.id.txtTranslation).setText(content2)

            // visibility
            val vivible = if (isCharMode) settings.isCharTranslationVisible else settings.isWordTranslationVisible
            requireView().findViewById<FrameLayout>(R.id.llTranslation).visibility = if (vivible) View.VISIBLE else View.GONE

            val d = if (vivible) icons.translationOn else icons.translationOff
            btnTranslation.setImageDrawable(d)
            btnTranslation.setColorFilter(Color.parseColor("#000000"))
        } else {
            requireView().findViewById<MyImageButton>(R.id.btnTranslation).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.llTranslation).visibility = View.GONE
        }

        // Stars depend on isTestComplete, so they are refreshed after every re-render.
        refreshMarkFragment()
    }

    /**
     * Stops playback, records the answer for this item, marks the mode done only if the item has
     * that CharType, then navigates with onPrevious; nothing happens without DictationCallbacks.
     */
    fun recordAnswer() {

        val parch = (parentFragment as? DictationChildFragment.DictationCallbacks) ?: (activity as? DictationChildFragment.DictationCallbacks)
        if (parch == null)
            return

        parch.playbackController.stopPlayback()

        val item = itemData["item"] as TalkItem
        val index = itemData["index"] as Int

        val isCharMode = this is DictationCharFragment
        val mode = if (isCharMode) CharType.Char else CharType.Word
        App.AppContext.learning().voiceEngine().record(item.word(), mode, index)

        if (item.hasType(mode)) {
            App.AppContext.learning().voiceEngine().markDone(item.word(), mode)
        }

        parch.onPrevious()
    }

    fun findWordIndex(): Int {

        val pos = getCursorPosition()

        var i = 0
        while (i < vm.words.size) {
            val word = vm.words[i]
            val s = word.getInt("pos")
            val text = word.getString("text")
            if ((pos >= s) && (pos < (s + text.length))) {
                return i
            }
            i++
        }
        return vm.words.size
    }

    /**
     * The only reader of the stored position, always clamped by computeAllowedIndex, so all
     * cursor-based methods see the same adjusted value.
     */
    fun getCursorPosition(): Int {
        val status = itemData["status"] as TalkTestStatus.Item
        return computeAllowedIndex(status.position)
    }

    @Throws(JSONException::class)
    fun onWrongAnswer() {

        // A finished test never counts wrong answers.
        if (isTestComplete()) return

        val activity = activity
        if (activity is HostActivity) {

            // Turns the text orange and has WrongAnswerRunnable run 300 ms later on the activity's
            // handler; this only happens with a HostActivity, while recording and advancing below
            // happen regardless.
            requireView().findViewById<EditText>(R.id.txtDictation).setTextColor(Color.parseColor("#ffa500"))
            activity.handler().postDelayed(WrongAnswerRunnable(this), 300)
        }

        val item = (itemData["item"] as TalkItem)

        val isCharMode = (this is DictationCharFragment)
        // title is read before status.advance, so the wrong answer is recorded against the word
        // the cursor was on.
        App.AppContext.learning().voiceEngine().recordAnswer(item.word(), if (isCharMode) CharType.Char else CharType.Word, title)

        val status = itemData["status"] as TalkTestStatus.Item
        status.advance()
    }

    /**
     * Popup callback: stores the new rate on the callbacks and re-renders so btnSpeed shows it.
     */
    override fun onSpeedChanged(speed: Float, v: View) {

        val parch = (parentFragment as? DictationChildFragment.DictationCallbacks) ?: (activity as? DictationChildFragment.DictationCallbacks)
        if (parch != null) {
            parch.playbackRate = speed
            refreshItem()
        }
    }

    /**
     * True once the clamped cursor reaches content1's length, so an empty content1 counts as
     * complete from the start.
     */
    fun isTestComplete(): Boolean {
        val item = (itemData["test"] as JSONObject)
        val content1 = item.getString("content1")
        val pos = getCursorPosition()
        return pos >= content1.length
    }

    /**
     * Popup callback: applies the volume through the audio service, then re-renders so the volume
     * icon switches between on and off at zero.
     */
    override fun onVolumeChanged(volume: Float, v: View) {
        val activity = activity
        if (activity is HostActivity) {
            App.AppContext.audio().setVolume(activity, volume)
            refreshItem()
        }
    }

    open fun attachPlayPauseTouch() {
        touchListener.attach(requireView().findViewById<MyImageButton>(R.id.btnPlayPause))
    }

    /**
     * Falls back to 1 when no DictationCallbacks are reachable.
     */
    override val speed: Float
        get() {
            val parch = (parentFragment as? DictationChildFragment.DictationCallbacks) ?: (activity as? DictationChildFragment.DictationCallbacks)
            if (parch != null)
                return parch.playbackRate
            else
                return 1.toFloat()
        }

    /**
     * Matches the whole typed value against the expected words from the current word on, computes
     * the new cursor, and either advances or, without progress, reports a wrong answer.
     */
    override fun onTextTyped(value: String) {
        val oldPos = getCursorPosition()
        var wordIndex = findWordIndex()

        // 1. Split the input into tokens
        val list = ArrayList<JSONObject>()
        // Uses the same WordParser as the expected words, so tokens and expected words are split
        // the same way.
        com.dalvizo.talkdict.WordParser.parseInto(value, list)
        val candidateWords = ArrayList<String>()
        for (item in list) {
            val s = item.getString("text")
            candidateWords.add(s)
        }

        // 2. Match the tokens against the expected words, starting at the current word
        var firstUnmatchedIndex = -1
        var i = 0
        // Each token is compared only with the current expected word: a match advances wordIndex
        // and clears firstUnmatchedIndex, and a miss records the first missing token's index once.
        // Example: expected "ice","cream", typed "ice crem": "ice" moves wordIndex to 1, "crem"
        // misses, so firstUnmatchedIndex becomes 1. A later matching token clears it again.
        while (i < candidateWords.size) {
            val candidate = candidateWords[i]

            while (wordIndex < vm.words.size) {
                val correct = vm.words[wordIndex].getString("text")
                if (TextUtils.isWordMatch(correct, candidate)) {
                    wordIndex++
                    firstUnmatchedIndex = -1
                    break
                }
                if (firstUnmatchedIndex == -1) {
                    firstUnmatchedIndex = i
                }
                break
            }
            i++
        }

        // 3. From the first unmatched token on, try it joined with up to five following tokens
        if (firstUnmatchedIndex != -1 && firstUnmatchedIndex < candidateWords.size) {
            var found = false
            // Each pass starts at one token and builds joined forms with up to five following
            // tokens, e.g. tokens a,b,c give combine(a,b) and combine(combine(a,b),c). The token
            // alone is not retried. A variant that matches may advance over several expected words
            // in the inner while. Without a match the pass moves on one token, and a last token
            // with no followers produces no variants and ends the loop.
            while (!found && firstUnmatchedIndex < candidateWords.size) {
                val variations = ArrayList<String>()
                var current = candidateWords[firstUnmatchedIndex]
                val startCheck = firstUnmatchedIndex + 1
                val endCheck = minOf(startCheck + 5, candidateWords.size)
                for (j in startCheck until endCheck) {
                    current = TextUtils.combine(current, candidateWords[j])
                    variations.add(current)
                }

                for (variant in variations) {
                    while (wordIndex < vm.words.size) {
                        val correct = vm.words[wordIndex].getString("text")
                        if (!TextUtils.isWordMatch(correct, variant)) break
                        found = true
                        wordIndex++
                    }
                    // stop at the first variant that matches an expected word
                    if (found) break
                }

                firstUnmatchedIndex = startCheck
            }
        }

        // 4. New position: start of the first word not matched yet
        val newPos = if (wordIndex < vm.words.size) {
             // The cursor goes to the start of the first word still unmatched, or to the end of
             // content1 when all words matched, e.g. wordIndex 1 with word 1 at pos 4 gives 4.
             vm.words[wordIndex].getInt("pos")
        } else {
             (itemData["test"] as JSONObject).getString("content1").length
        }

        if (newPos > oldPos) {
            lastInputTime = Date()

            // advanceIfFinished stores the new position before refreshItem renders it. On
            // completion the voice popup runs CompletionAction.
            val completed = advanceIfFinished(newPos)
            refreshItem()

            if (completed) {
                obtainPopupZc().perform(CompletionAction(this))
            }
        } else {
            // No progress made (wrong answer)
            if (!DateUtils.isWithin(lastInputTime, 3)) {
                lastInputTime = Date()
                onWrongAnswer()
            }
        }
    }

    open fun skipWord() {
        val isCharMode = (this is DictationCharFragment)

        val settings = App.AppContext.settings()
        // Does nothing when skipping is disabled for the current mode, matching the button
        // visibility set in refreshItem.
        if (if (isCharMode) !settings.isCharSkipEnabled else !settings.isWordSkipEnabled) return

        if (!isTestComplete()) {
            val i = findWordIndex()
            var pos: Int
            // The target is the start of the next word, or the end of content1 when the cursor is
            // on the last word or on no word.
            if (i + 1 < vm.words.size) {
                val word = vm.words[i + 1]
                pos = word.getInt("pos")
            } else {
                val item = (itemData["test"] as JSONObject)
                pos = item.getString("content1").length
            }

            val oldPos = getCursorPosition()
            val status = itemData["status"] as TalkTestStatus.Item
            // Char mode advances the status by the character distance, at least 1, e.g. oldPos 4
            // and target 9 advance by 5. Word mode advances by 1.
            status.advance(if (isCharMode) maxOf(1, pos - oldPos) else 1)

            // Reaching the end through a skip also records the answer and navigates via
            // recordAnswer.
            if (advanceIfFinished(pos))
                recordAnswer()

            val item = (itemData["item"] as TalkItem)
            // title is read after the cursor moved, so the skip is recorded with the text of the
            // word now under the cursor.
            App.AppContext.learning().voiceEngine().recordSkip(item.word(), if (isCharMode) CharType.Char else CharType.Word, title)

            refreshItem()

            showFeedback("SKIP!", 1.toFloat(), requireView().findViewById<EditText>(R.id.txtDictation))
        }
    }

    /**
     * Persists the mode's translation setting and animates the change. An unchanged value returns
     * early without saving or animating.
     */
    fun setTranslationVisible(visible: Boolean) {

        val isCharMode = (this is DictationCharFragment)

        val settings = App.AppContext.settings()
        if (isCharMode) {
            if (settings.isCharTranslationVisible == visible) return
            settings.isCharTranslationVisible = visible
        } else {
            if (settings.isWordTranslationVisible == visible) return
            settings.isWordTranslationVisible = visible
        }
        settings.save()

        val anim: ButtonAnimation
        val view1: View
        if (visible) {
            // Showing re-renders first so llTranslation is VISIBLE before its 0.3 animation
            // starts. Hiding animates the still-visible view and leaves the end step to
            // TranslationHiddenEnd.
            refreshItem()
            view1 = requireView().findViewById<FrameLayout>(R.id.llTranslation)
            anim = ButtonAnimation(0.3.toFloat(), TranslationShown(this), NoopAction)

        } else {
            view1 = requireView().findViewById<FrameLayout>(R.id.llTranslation)
            anim = ButtonAnimation(0.3.toFloat(), TranslationHidden(this), TranslationHiddenEnd(this))
        }

        view1.startAnimation(anim)
    }

    @Throws(JSONException::class)
    fun advanceIfFinished(new: Int): Boolean {
        val new2 = computeAllowedIndex(new)

        val status = itemData["status"] as TalkTestStatus.Item
        status.position = new2

        val item = (itemData["test"] as JSONObject)
        val content1 = item.getString("content1")
        if (content1.length <= new2) {
            status.save()
            return true
        }
        return false
    }

    /**
     * Hook run by onEnter after the status is committed; empty here.
     */
    open fun onTestChanged() {
    }

    open fun toggleVoice() {
        if (obtainPopupZc().isVisible) {
            startVoice()
        } else {
            stopVoice()
        }
    }

    fun startVoice() {
        val controller = obtainPopupZc()
        val button = requireView().findViewById<MyImageButton>(R.id.btnVoice)
        controller.attach(button)
    }

    override val volume: Float
        get() {

            val activity = activity
            if (activity is HostActivity) {
                val settings = App.AppContext.audio()
                return settings.volume(activity)
            }
            return 0.0f
        }

    fun stopVoice() {
        obtainPopupZc().perform(StopVoice)
    }

    /**
     * Input wiring happens only while the callbacks report playing and the activity is a
     * HostActivity; otherwise the keyboard is dismissed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val parch = (parentFragment as? DictationChildFragment.DictationCallbacks) ?: (activity as? DictationChildFragment.DictationCallbacks)

        if ((parch != null) && (parch.isPlaying())) {

            val activity = activity
            if (activity is HostActivity) {

                requireView().findViewById<EditText>(R.id.txtDictation).addTextChangedListener(TextChangeWatcher(this))
                requireView().findViewById<EditText>(R.id.txtDictation).customSelectionActionModeCallback = SelectionCallback(activity, requireView().findViewById<EditText>(R.id.txtDictation), this)
                requireView().findViewById<EditText>(R.id.txtTranslation).customSelectionActionModeCallback = SelectionCallback(activity, requireView().findViewById<EditText>(R.id.txtTranslation), this)

                requireView().findViewById<MyButton>(R.id.btnSpeed).setOnClickListener(SpeedClick(this))
                requireView().findViewById<MyImageButton>(R.id.btnVolume).setOnClickListener(VolumeClick(this))
                requireView().findViewById<MyImageButton>(R.id.btnSkip).setOnClickListener(SkipClick(this))
                requireView().findViewById<MyImageButton>(R.id.btnVoice).setOnClickListener(VoiceClick(this))
                requireView().findViewById<MyImageButton>(R.id.btnPlayPause).setOnTouchListener(touchListener)
                requireView().findViewById<MyImageButton>(R.id.btnTranslation).setOnClickListener(TranslationClick(this))
                requireView().findViewById<LinearLayout>(R.id.holder).setOnTouchListener(HolderTouch(this))

                val item = (itemData["test"] as JSONObject)
                val content1 = item.getString("content1")
                val pos = getCursorPosition()
                // The cursor is raised to at least WordParser.count(content1) and saved if that
                // reaches the end. This runs before vm.words is rebuilt below, so
                // computeAllowedIndex sees the list's previous contents, which is empty for a new
                // ViewModel.
                advanceIfFinished(maxOf(com.dalvizo.talkdict.WordParser.count(content1), pos))

                // prepare the word list
                vm.words.clear()
                com.dalvizo.talkdict.WordParser.parseInto(content1, vm.words)
            }
        } else {
            val view = view
            if (view != null)
                Navigation2.dismissKeyboard(view)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val activity = activity
        if (activity is HostActivity) {
            // Lets ConfigChangeRunnable run 500 ms after the change. Only popups that already
            // exist update their layout, and none are created here.
            activity.handler().postDelayed(ConfigChangeRunnable(this), 500)
        }

        rcController?.updateLayout()
        ocController?.updateLayout()
        zcController?.updateLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this fragment, so the word list and typed text come back after recreation.
        vm = ViewModelProviders.of(this).get(MyViewModel::class.java)

        arguments?.also { bundle ->
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (activity is HostActivity) {
            val markManager = childFragmentManager
            // Places the shared mark fragment in R.id.mark only when hosted by a HostActivity.
            val markJob = markManager.beginTransaction().apply {
                replace(R.id.mark, markFragment)
            }
            markJob.commit()
        }

        return null
    }

    override fun onDestroyView() {

        // The selection callbacks hold the text views and this fragment, so they are cleared with
        // the view.
        requireView().findViewById<EditText>(R.id.txtDictation).customSelectionActionModeCallback = null
        requireView().findViewById<EditText>(R.id.txtTranslation).customSelectionActionModeCallback = null

        rcController?.dismiss()
        // Nulling the fields makes the obtain* methods build fresh popups for the next view.
        rcController = null
        ocController?.dismiss()
        ocController = null
        zcController?.dismiss()
        zcController = null

        if (activity is HostActivity) {
            val markManager = childFragmentManager
            val markJob = markManager.beginTransaction().apply {
                remove(markFragment)
            }
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // was saved.
            markJob.commitAllowingStateLoss()
        }

        super.onDestroyView()

        this.clearViewCache()
    }

    override fun onPause() {
        super.onPause()

        if (!obtainPopupZc().isVisible) {
            obtainPopupZc().perform(PauseVoice)
        }

        // Persists the cursor whenever the fragment pauses, including positions that
        // advanceIfFinished did not save.
        val status = itemData["status"] as TalkTestStatus.Item
        status.save()
    }

    override fun onFinished() {

        val parch = (parentFragment as? DictationChildFragment.DictationCallbacks) ?: (activity as? DictationChildFragment.DictationCallbacks)
        // Finishing asks the callbacks to repeat.
        parch?.onRepeat()
    }

    /**
     * Shows no stars until the test is complete, then takes them from the item for the current
     * mode and itemData["index"].
     */
    override fun getStarCount(): Int {
        return if (isTestComplete()) {
            val item = itemData["item"] as TalkItem
            val index = itemData["index"] as Int
            val isCharMode = this is DictationCharFragment
            item.starsFor(if (isCharMode) CharType.Char else CharType.Word, index)
        } else {
            0
        }
    }

    companion object
}
