/*
 * Adapts an optional end callback to `Function0` for `OverlayBase.animateOut`; a null callback
 * makes it do nothing.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class OverlayBase$animateOut$2 extends Lambda implements Function0 {
    final Function0 onEnd;

    OverlayBase$animateOut$2(Function0 onEnd) {
        super(0);
        this.onEnd = onEnd;
    }

    /**
     * Runs the wrapped callback once per invocation, if there is one.
     */
    public final void finish() {
        Function0 onEnd = this.onEnd;
        if (onEnd != null) {
            onEnd.invoke();
        }
    }

    @Override
    public Object invoke() {
        finish();
        return Unit.INSTANCE;
    }
}
