/*
 * Intercepts opening the dictation modal on a talk card. When the user is unpaid and the item at
 * the card's position is streaming only, it shows an alert instead; every other case falls through
 * to the base card behavior.
 */
package app.talk

import android.view.View
import android.view.ViewGroup
import app.talk2.TalkCardView
import app.ui.MainActivity
import app.ui.debugAssert

class TalkItemHolder(act: MainActivity, parent: ViewGroup, g : TalkCardView.TalkCardListener?) : TalkCardView(act, parent, g) {

    override fun openModal(view: View, type: DictationType) {
        // Paid users skip this check and always reach super.openModal.
        if (!activity().billing().isPaid()) {
            debugAssert(index < arr.size)
            val map = arr[index]
            val item = map["item"] as TalkItem
            val index = map["index"] as Int
            if (item.isStreamingOnly) {
                val act = activity()
                // The message is the char or word label, a colon, then the doNewDictationFirst
                // string with FREE or LITE filled in from the billing state.
                val msg = when (type) {
                    DictationType.Char -> AppContext.x.labels.charLabel()
                    DictationType.Word -> AppContext.x.labels.wordLabel()
                } + ": " + String.format(
                    activity().getString(StringRes.doNewDictationFirst),
                    if (activity().billing().isFree()) "FREE" else "LITE"
                )
                act.showAlert(msg, {})
                return
            }
        }
        super.openModal(view, type)
    }
}
