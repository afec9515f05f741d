package app.dictation2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Shared stateless callback that does nothing; clearHighlight passes it to
 * DictationTextPopup.setHighlight as the completion to run.
 */
final class NoOpCallbackB extends Lambda implements Function0 {
    public static final NoOpCallbackB INSTANCE = new NoOpCallbackB();

    NoOpCallbackB() {
        super(0);
    }

    void doNothing() {
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }
}
