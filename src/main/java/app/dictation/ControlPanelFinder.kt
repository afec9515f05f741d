/*
 * Each call looks up the control panel ConstraintLayout by id under the given view.
 */
package app.dictation

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.talk.ViewIds

class ControlPanelFinder(val p: View) : Function0<ConstraintLayout> {
    override fun invoke(): ConstraintLayout {
        return this.p.findViewById(ViewIds.controlPanel)
    }
}
