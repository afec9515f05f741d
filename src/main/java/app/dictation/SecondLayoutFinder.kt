/*
 * Each call looks up the second LinearLayout by id under the given view.
 */
package app.dictation

import android.view.View
import android.widget.LinearLayout
import app.talk.ViewIds

class SecondLayoutFinder(val p: View) : Function0<LinearLayout> {
    override fun invoke(): LinearLayout {
        return this.p.findViewById(ViewIds.secondLayout)
    }
}
