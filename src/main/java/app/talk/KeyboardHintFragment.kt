/*
 * Watches the answer field as the user types. If nothing typed looks like usable input for the
 * answer's language, it shows a toast, at most once per 60 clock units, asking the user to switch
 * to the keyboard for the item's default language. View lookups are cached by id, and the cache is
 * dropped along with the view. After each change the pending span is first cleared, then either
 * closed on an accepted answer or redrawn for the partial input.
 */
package app.talk

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.dictation.HintTypingFragment
import app.ui.DeckItem
import app.ui.beforeDash
import app.ui.isDigit
import app.ui.isPrintable

class KeyboardHintFragment : HintTypingFragment() {
    var viewCache = mutableMapOf<Int, View>()
    private var lastHintTime = 0.0

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Only views that are found get stored, so a missing id is looked up again on the next call.
     */
    override fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun hintId(): Int {
        return -2147483647
    }

    override fun onDestroyView() {
        // Dropping the cache here stops lookups from handing back views from a destroyed layout.
        super.onDestroyView()
        clearViewCache()
    }

    // No fullscreen extract editor, so the sentence and its hint stay visible while typing.
    override val imeOptions: Int = EditorInfo.IME_FLAG_NO_EXTRACT_UI

    override fun onInputChanged() {
        val s = (findCachedView(IdRes.editInput) as EditText).text.toString()
        if (s.isNotEmpty()) {
            val lang = beforeDash(this.answerText)
            val item = parentMap["item"] as TalkItem
            val now = AppContext.x.clock().now()
            // lastHintTime starts at 0.0, so the first hint can appear only once now exceeds 60,
            // and the timer is reset only when a toast is actually shown.
            if (lastHintTime < now - 60) {
                val noAnswer = s.indices.none {
                        (isPrintable(s[it]) || isDigit(s[it])
                                || AppContext.x.scripts().forLanguage(lang).matchesAt(s, it))
                    }
                // For Japanese or Chinese items, at least three such characters are needed before
                // the hint appears; for any other language one is enough.
                if (noAnswer && (s.length >= 3 ||
                            !(item.defaultLanguage == "ja"
                                    || item.defaultLanguage == "zh"))) {
                    var name = AppContext.x.inputMethods()
                        .displayName(item.defaultLanguage)
                    if (name.isEmpty()) {
                        name = item.defaultLanguage
                    }
                    DeckItem.showToast(this, "Use $name Keyboard" +
                            "\nYou can add it" +
                            "\n(System Settings > Languages & Input)")
                    lastHintTime = now
                }
            }
        }
        // The span is cleared before the input is judged, so a span for the old text never stays
        // after a change.
        clearPendingSpan(false)
        if (acceptInput(s)) {
            onCancelInput()
            clearPendingSpan(true)
        } else if (s.isNotEmpty()) {
            showPendingSpan(s, this.answerText)
            onCancelInput()
        }
    }
}
