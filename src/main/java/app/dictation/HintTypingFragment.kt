package app.dictation

import android.view.View
import android.widget.EditText
import app.dictation2.CachedDictationBase
import app.dictation2.DictationTextSession
import app.talk.AppContext
import app.talk.MovieItem
import app.talk.R
import app.ui.HostActivity
import app.ui.KeyboardUtils
import app.ui.beforeDash
import app.ui.containsHanOrKana
import app.ui.debugAssert

abstract class HintTypingFragment : TypingFragment() {

    @JvmField
    val hintViewCache: MutableMap<Int, View> = LinkedHashMap()

    // ── Protocol: clearCache ────────────────────────────────────────────

    override fun clearCache() {
        hintViewCache.clear()
    }

    // ── State ───────────────────────────────────────────────────────────

    /** Primary language of the current item. */
    protected var answerText: String = ""
        private set

    /**
     * The currently pending dictation span; cleared when
     * the sequence is confirmed or cancelled.
     */
    private var pendingSpan: DictationTextSession? = null

    // ── Shared validation & acceptance ──────────────────────────────────

    /**
     * Validates the input against the language's required count.
     *
     * @return `true` if the input was counted.
     */
    protected fun checkInput(string: String): Boolean {
        // Han or kana input is always counted, without the cache length check.
        if (containsHanOrKana(string)) {
            advanceCounter(string, answerText)
            return true
        }

        debugAssert(answerText.isNotEmpty())
        val character: String = answerText.beforeDash()
        debugAssert(character.isNotEmpty())
        val x: CachedDictationBase = AppContext.shared
        val status = x.cache.getLength(character)
        // Input counts only when it is longer than the length the cache requires for the language
        // before the dash.
        if (string.length > status) {
            advanceCounter(string, answerText)
            return x.cache.shouldReset(character)
        }

        return false
    }

    /**
     * Validates the input and, if it matches, commits the pending span
     * and advances the word.
     *
     * @return `true` if the input was accepted and processed.
     */
    protected fun acceptInput(string: String): Boolean {
        debugAssert(answerText.isNotEmpty())

        // Empty or whitespace-only input is rejected before any matching or counting.
        if (string.isEmpty()) return false

        if (string.trim().isEmpty()) return false

        // Cursor advancement, or -1 if the input does not match.
        val nextPos: Int = matchBackward(string, answerText)

        // On a match the pending span is reported as completed, covering from the cursor to cursor
        // plus the string length, before the cursor moves.
        if (nextPos > 0) {
            val span = pendingSpan
            if (span != null) {
                notifyProgress(span, cursorPosition, cursorPosition + string.length, true)
                pendingSpan = null
            }

            if (nextPos > 0) advanceWord(nextPos, answerText)
            return true
        }

        // Input that does not match may still count towards the word through the length rule.
        return checkInput(string)
    }

    /**
     * Cancels the current input and clears the pending span.
     */
    protected fun onCancelInput() {
        val editor = findCachedView(R.id.txtBuffer) as EditText
        KeyboardUtils.clearText(editor)
        clearPendingSpan(true)
    }

    /**
     * Confirms the current input and clears the pending span.
     */
    protected fun onConfirmInput() {
        val editor = findCachedView(R.id.txtBuffer) as EditText
        KeyboardUtils.hideKeyboard(editor)
        clearPendingSpan(true)
    }

    // ── Progress notification helpers ───────────────────────────────────

    protected fun clearPendingSpan(completedToServer: Boolean) {
        val span = pendingSpan
        if (span != null) {
            // Positions of -1 report the span with no range, as it was closed without a match.
            notifyProgress(span, -1, -1, completedToServer)
            pendingSpan = null
        }
    }

    override fun onInputFinished() {
        onConfirmInput()
        super.onInputFinished()
    }

    // ── Cleanup overrides ───────────────────────────────────────────────

    override fun onDestroyView() {
        val isHostActivity = activity is HostActivity
        // The span is dropped without any notification, since the view is going away.
        pendingSpan = null
        super.onDestroyView()
        clearCache()
    }

    override fun recordTypingStart(): Boolean {
        super.recordTypingStart()
        // The answer language is set from the item the first time it is needed.
        if (answerText.beforeDash().isEmpty()) {
            val item = parentMap["item"] as MovieItem
            answerText = item.defaultLanguage
        }
        return true
    }

    override fun findCachedView(resId: Int): View? {
        val map = hintViewCache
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
}
