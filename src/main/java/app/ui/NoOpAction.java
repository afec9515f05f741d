/*
 * Shared do-nothing Function0 for callers that need a non-null completion callback. instance and
 * INSTANCE refer to the same single object, and invoking it only returns Unit.
 */
package app.ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpAction extends Lambda<Unit> implements Function0<Unit> {
    public static final NoOpAction instance = new NoOpAction();
    public static final NoOpAction INSTANCE = instance;

    NoOpAction() {
        super(0);
    }

    public final void perform() {
    }

    @Override // kotlin.jvm.functions.Function0
    public Unit invoke() {
        perform();
        return Unit.INSTANCE;
    }
}
