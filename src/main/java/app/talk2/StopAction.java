/*
 * A stateless singleton no-argument function that does nothing and returns Unit; TtsBannerView
 * closes with it when the dimmed scrim is tapped.
 */
package app.talk2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class StopAction extends Lambda implements Function0 {
    public static final StopAction INSTANCE = new StopAction();

    StopAction() {
        super(0);
    }

    public final void call() {
    }

    @Override
    public Object invoke() {
        this.call();
        return Unit.INSTANCE;
    }
}
