/*
 * A single shared callback, created once in the static initializer, that ignores the seek result
 * and returns Unit. The combined controller hands it to the audio child whenever that child does
 * not own the timeline.
 */
package app.media;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class NoOpCallbackAudio extends Lambda implements Function1 {

    public static final NoOpCallbackAudio INSTANCE;

    public final void invokeBoolean(boolean value) {
    }

    @Override
    public Object invoke(Object value) {
        this.invokeBoolean((Boolean) value);
        return Unit.INSTANCE;
    }

    NoOpCallbackAudio() {
        super(1);
    }

    static {
        NoOpCallbackAudio instance = new NoOpCallbackAudio();
        INSTANCE = instance;
    }
}
