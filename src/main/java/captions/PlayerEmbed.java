/*
 * Sits between the media-player layer and PlayerController. It owns a controller built with itself
 * as listener and forwards every playback control and query to it. It re-raises the controller's
 * ready, ended and playing events to its own listener with this object as the source. The view it
 * exposes is the controller's current caption web view, which is null until load has run. Size,
 * inline support and buffering are fixed answers rather than values read from the video.
 */
package captions;

import android.net.Uri;
import android.view.View;

import app.media.MediaPlayer;
import app.media.VideoBase;
import app.ui.HostActivity;

public final class PlayerEmbed extends VideoBase implements PlayerController.PlayerListener {
    private final PlayerController player;

    private final HostActivity activity;
    private Uri videoUri;
    private double startTime;

    public PlayerEmbed(MediaPlayer.MediaPlayerListener listener, HostActivity act) {
        super(listener);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act, "act");
        this.activity = act;
        this.player = new PlayerController(this, act);
    }

    public int getHeight() {
        return 1920;
    }

    @Override
    public void onReady(PlayerController player, boolean isReady) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(player, "a");
        getListener().onReady(this, isReady);
    }

    @Override
    public void onEnded(PlayerController player) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(player, "a");
        getListener().onEnded(this);
    }

    @Override
    public void onPlayingChanged(PlayerController player, boolean isPlaying) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(player, "a");
        getListener().onPlayingChanged(this, isPlaying);
    }

    @Override
    public double getDurationSeconds() {
        // Reads 0.0 until the controller has a view.
        return this.player.getDuration();
    }

    @Override
    public boolean isReady() {
        return this.player.isReady();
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
        // Position comes from the controller's current time, which is also 0.0 without a view.
        return this.player.getCurrentTime();
    }

    @Override
    public float getPlaybackRate() {
        return this.player.getPlaybackRate();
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
    public void setPlaybackRate(float value) {
        this.player.setPlaybackRate(value);
    }

    @Override
    public boolean isBuffering() {
        // Always reports not buffering, whatever the controller's state.
        return false;
    }

    @Override
    public void release() {
        this.player.release();
    }

    @Override
    public View getView() {
        // Returns null before load and after release, since the controller drops its view then.
        return this.player.getPlayer();
    }

    public final void load(Uri uri, double startTime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
        this.videoUri = uri;
        this.startTime = startTime;
        // Each call makes the controller reset its old view and create a new one.
        this.player.load(uri, startTime);
    }

    public boolean supportsInline() {
        return true;
    }

    public int getWidth() {
        return 1080;
    }
}
