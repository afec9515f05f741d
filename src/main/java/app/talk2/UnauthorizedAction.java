package app.talk2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * A stateless singleton no-argument function that does nothing and returns Unit; TtsBannerView
 * closes with it when record permission is denied, before opening app settings.
 */
final class UnauthorizedAction extends Lambda implements Function0 {
    public static final UnauthorizedAction INSTANCE = new UnauthorizedAction();

    UnauthorizedAction() {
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
