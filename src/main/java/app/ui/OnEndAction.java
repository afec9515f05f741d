/*
 * Wraps an optional Function0 so it can be passed where a non-null callback is expected. Invoking
 * it runs the wrapped action if there is one and otherwise does nothing. SlidePanel uses it as the
 * end callback of its fade-in.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class OnEndAction extends Lambda<Unit> implements Function0<Unit> {
    final Function0<Unit> action;

    OnEndAction(Function0<Unit> function0) {
        super(0);
        this.action = function0;
    }

    public final void runAction() {
        Function0<Unit> function0 = this.action;
        if (function0 != null) {
            function0.invoke();
        }
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        runAction();
        return Unit.INSTANCE;
    }
}
