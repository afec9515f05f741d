/*
 * Each call looks up the line pulse view by id under the given view.
 */
package app.dictation

import android.view.View
import app.talk.ViewIds
import com.dalvizo.base.LinePulseView

class PulseViewFinder(val p: View) : Function0<LinePulseView> {
    override fun invoke(): LinePulseView {
        return this.p.findViewById(ViewIds.pulseView)
    }
}
