package app.dictation2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

/**
 * Shared stateless callback that does nothing; highlightRange passes it to
 * DictationTextPopup.setHighlight as the completion to run.
 */
final class NoOpCallbackA extends Lambda implements Function0 {
    public static final NoOpCallbackA INSTANCE = new NoOpCallbackA();

    NoOpCallbackA() {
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
