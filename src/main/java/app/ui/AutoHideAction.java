/*
 * Completion action that ConstraintTip.showMessage hands to showFrom; when invoked, a timed tip
 * schedules its own hide after half a second, while a sticky tip schedules nothing.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AutoHideAction extends Lambda implements Function0 {
    final boolean $timed;
    final ConstraintTip this$0;

    AutoHideAction(boolean timed, ConstraintTip constraintTip) {
        super(0);
        this.$timed = timed;
        this.this$0 = constraintTip;
    }

    @Override
    public Object invoke() {
        hideIfTimed();
        return Unit.INSTANCE;
    }

    public final void hideIfTimed() {
        if (this.$timed) {
            ConstraintTip.hideAfter(this.this$0, 0.5f);
        }
    }
}
