/*
 * A stateless singleton no-argument function that does nothing and returns Unit; TtsBannerView
 * closes with it one second after every target word has been heard.
 */
package app.talk2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class FinishedAction extends Lambda implements Function0 {
    public static final FinishedAction INSTANCE = new FinishedAction();

    FinishedAction() {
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
