/*
 * A stateless singleton no-argument function that does nothing and returns Unit; TtsBannerView
 * closes with it three seconds after speech input reports error code 8.
 */
package app.talk2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class BusyRetryAction extends Lambda implements Function0 {
    public static final BusyRetryAction INSTANCE = new BusyRetryAction();

    BusyRetryAction() {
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
