/*
 * Each call looks up the dictation text view by id, typed as a plain TextView.
 */
package app.dictation

import android.view.View
import android.widget.TextView
import app.talk.ViewIds

class TextViewFinder(val p: View) : Function0<TextView> {
    override fun invoke(): TextView {
        return this.p.findViewById(ViewIds.dictationText)
    }
}
