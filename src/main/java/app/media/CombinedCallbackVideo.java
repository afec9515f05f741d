/*
 * Wraps the caller's seek-finished callback for the video child and passes its Boolean result on
 * unchanged. invoke casts its argument to Boolean, so a non-Boolean argument throws
 * ClassCastException, and null fails on unboxing.
 */
package app.media;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class CombinedCallbackVideo extends Lambda implements Function1 {
    CombinedCallbackVideo(Function1 onFinished) {
        super(1);
        this.onFinished = onFinished;
    }

    public final void invokeBoolean(boolean value) {
        this.onFinished.invoke(value);
    }

    @Override
    public Object invoke(Object value) {
        this.invokeBoolean((Boolean) value);
        return Unit.INSTANCE;
    }

    final Function1 onFinished;
}
