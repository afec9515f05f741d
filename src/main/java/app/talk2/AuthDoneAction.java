/*
 * A stateless singleton no-argument function whose invoke does nothing and returns Unit;
 * TtsBannerView passes it to close when speech input reports error code 6.
 */
package app.talk2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class AuthDoneAction extends Lambda implements Function0 {
    public static final AuthDoneAction INSTANCE = new AuthDoneAction();

    AuthDoneAction() {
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
