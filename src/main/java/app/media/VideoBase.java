/*
 * Base for video-side players: keeps the listener and a visible flag, which starts true and is
 * read by the video controller when it opens its player.
 */
package app.media;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

public abstract class VideoBase extends MediaPlayer {

    public VideoBase(MediaPlayerListener listener) {
        super();
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
        this.visible = true;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final MediaPlayerListener getListener() {
        return this.listener;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The view that shows the video; the combined controller hands it out as its own.
     */
    public abstract View getView();

    private boolean visible;

    private final MediaPlayerListener listener;
}
