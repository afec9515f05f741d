/*
 * Adapts a PlayerEmbed to the media-controller interface. Every playback control and query goes
 * straight to the embedded player. The player's ready, playing and ended events come back through
 * the listener methods here, which re-raise them to this controller's own listener with this
 * object as the source. Callers must call load before startLoad, because startLoad reads the
 * stored URI and start time and hands them to the player.
 */
package captions;

import android.net.Uri;
import android.view.View;

import app.ui.HostActivity;

public final class DirectVideoEmbed extends app.media.MediaController implements app.media.MediaPlayer.MediaPlayerListener {
    /**
     * Built in the constructor with this object as its listener, so its events arrive at onReady,
     * onPlayingChanged and onEnded below.
     */
    private final PlayerEmbed player;

    private final HostActivity activity;
    private Uri videoUri;
    private double startTime;

    public DirectVideoEmbed(app.media.MediaPlayer.MediaPlayerListener listener, HostActivity act) {
        super(listener);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act, "act");
        this.activity = act;
        this.player = new PlayerEmbed(this, act);
    }

    @Override
    public View getView() {
        return this.player.getView();
    }

    /**
     * Stores the URI and start offset before anything else, because startLoad reads both fields;
     * it then loads in video mode.
     */
    public final void load(Uri uri, double startTime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
        this.videoUri = uri;
        this.startTime = startTime;
        startLoad(LoadMode.Video);
    }

    /**
     * Records the mode with the base class before loading. The not-null check fails if load has
     * never set the URI, so a direct call to this method must come after a load.
     */
    public void startLoad(LoadMode loadMode) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(loadMode, "loadMode");
        setLoadMode(loadMode);
        PlayerEmbed playerEmbed = this.player;
        Uri uri = this.videoUri;
        kotlin.jvm.internal.Intrinsics.checkNotNull(uri);
        playerEmbed.load(uri, startTime);
    }

    @Override
    public void onPlayingChanged(app.media.MediaPlayer mediaPlayer, boolean isPlaying) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaPlayer, "a");
        // Replaces the inner player with this object as the event source, so the listener only
        // ever sees the outer controller.
        getListener().onPlayingChanged(this, isPlaying);
    }

    @Override
    public void onReady(app.media.MediaPlayer mediaPlayer, boolean isReady) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaPlayer, "a");
        getListener().onReady(this, isReady);
    }

    @Override
    public double getDurationSeconds() {
        return this.player.getDurationSeconds();
    }

    @Override
    public boolean isReady() {
        return this.player.isReady();
    }

    @Override
    public void onEnded(app.media.MediaPlayer mediaPlayer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaPlayer, "a");
        getListener().onEnded(this);
    }

    @Override
    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    @Override
    public void pause() {
        this.player.pause();
    }

    @Override
    public void play() {
        this.player.play();
    }

    @Override
    public double getPositionSeconds() {
        return this.player.getPositionSeconds();
    }

    @Override
    public void setMuted(boolean muted) {
        this.player.setMuted(muted);
    }

    @Override
    public void seekTo(double t, kotlin.jvm.functions.Function1 method) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(method, "onFinished");
        this.player.seekTo(t, method);
    }

    @Override
    public float getPlaybackRate() {
        return this.player.getPlaybackRate();
    }

    @Override
    public void setPlaybackRate(float value) {
        this.player.setPlaybackRate(value);
    }

    @Override
    public boolean isBuffering() {
        return this.player.isBuffering();
    }

    @Override
    public void release() {
        this.player.release();
    }

    /**
     * Reports video whenever the embedded player supports inline display, which PlayerEmbed always
     * does.
     */
    @Override
    public boolean hasVideo() {
        return this.player.supportsInline();
    }

    @Override
    public int getVideoWidth() {
        return this.player.getWidth();
    }

    @Override
    public int getVideoHeight() {
        return this.player.getHeight();
    }
}
