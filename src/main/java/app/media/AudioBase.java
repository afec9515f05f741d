/*
 * Base for audio-side players: stores the listener given at construction, rejecting null with a
 * Kotlin check, and exposes it read-only.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

public abstract class AudioBase extends MediaPlayer {
    public AudioBase(MediaPlayerListener listener) {
        super();
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    public final MediaPlayerListener getListener() {
        return this.listener;
    }

    private final MediaPlayerListener listener;
}
