/*
 * Completion action that LinearTip.showMessage passes to showFrom; on invoke, it schedules the
 * tip's hide when delay is positive and then runs the caller's optional onComplete.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShowAction extends Lambda implements Function0 {
    final float $delay;
    final Function0<Unit> $onComplete;
    final LinearTip this$0;

    ShowAction(float delay, LinearTip linearTip, Function0<Unit> function0) {
        super(0);
        this.$delay = delay;
        this.this$0 = linearTip;
        this.$onComplete = function0;
    }

    @Override
    public Object invoke() {
        onShown();
        return Unit.INSTANCE;
    }

    /**
     * A delay of 0 or less schedules nothing and leaves the tip up; onComplete runs right after
     * scheduling, not after the hide.
     */
    public final void onShown() {
        if (this.$delay > 0.0f) {
            LinearTip.hideAfter(this.this$0, this.$delay);
        }
        Function0<Unit> function0 = this.$onComplete;
        if (function0 != null) {
            function0.invoke();
        }
    }
}
