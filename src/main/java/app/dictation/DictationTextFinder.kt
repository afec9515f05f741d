/*
 * Each call looks up the dictation text view by id under the given view.
 */
package app.dictation

import android.view.View
import app.talk.ViewIds
import com.dalvizo.dictbase.DictationTextView

class DictationTextFinder(private val p: View) : Function0<DictationTextView> {
    override fun invoke(): DictationTextView {
        return this.p.findViewById(ViewIds.dictationText)
    }
}
