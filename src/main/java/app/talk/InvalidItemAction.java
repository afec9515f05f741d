/*
 * Shared callback whose invoke does nothing and returns Unit; TalkSearchFragment passes INSTANCE
 * as the OK action of its invalid-item alert.
 */
package app.talk;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InvalidItemAction extends Lambda implements Function0 {
    public static final InvalidItemAction INSTANCE = new InvalidItemAction();

    InvalidItemAction() {
        super(0);
    }

    public final void doNothing() {
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
