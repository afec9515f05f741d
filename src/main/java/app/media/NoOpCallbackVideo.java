/*
 * A single shared callback, created once in the static initializer, that ignores the seek result
 * and returns Unit. The combined controller hands it to the video child whenever that child does
 * not own the timeline.
 */
package app.media;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class NoOpCallbackVideo extends Lambda implements Function1 {
    public static final NoOpCallbackVideo INSTANCE;

    public final void invokeBoolean(boolean value) {
    }

    @Override
    public Object invoke(Object value) {
        this.invokeBoolean((Boolean) value);
        return Unit.INSTANCE;
    }

    NoOpCallbackVideo() {
        super(1);
    }

    static {
        NoOpCallbackVideo instance = new NoOpCallbackVideo();
        INSTANCE = instance;
    }
}
