/*
 * Adapts a possibly null Function0 into a non-null one: invoking it runs the wrapped callback when
 * there is one and returns Unit in every case.
 */
package app.dictation2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class CompletionCallback extends Lambda implements Function0 {
    final Function0 callback;

    CompletionCallback(Function0 callback) {
        super(0);
        this.callback = callback;
    }

    void invokeCallback() {
        if (callback != null) {
            callback.invoke();
        }
    }

    @Override
    public Object invoke() {
        invokeCallback();
        return Unit.INSTANCE;
    }
}
