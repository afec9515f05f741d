/*
 * Drives a VideoPlayer and shows it in an ExoPlayer PlayerView with the built-in controls turned
 * off. loadVideo releases any current media and records the URI, start position and visibility;
 * attachPlayer then opens the player and binds its SimpleExoPlayer to the view. Commands go
 * straight to the player. Its callbacks come back through the VideoPlayerListener methods, which
 * report them to the listener with this controller as the source. The start position is applied in
 * onBufferingChanged once the media reports ready.
 */
package app.media;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import app.ui.MathUtilsKt;
import app.ui.HostActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class VideoController extends VideoBase implements VideoPlayer.VideoPlayerListener {

    private final HostActivity act;
    private final PlayerView playerView;
    private final VideoPlayer player;
    private Uri uri;
    private double startPosition;

    private void releasePlayer() {
        this.player.release();
    }

    /**
     * Opens only when a URI is stored and the player holds no instance, so a call with a player
     * already open changes nothing. The visible flag from VideoBase is passed to open as its third
     * argument.
     */
    private void attachPlayer() {
        this.playerView.setUseController(false);

        if (this.uri != null && this.player.getPlayer() == null) {
            this.player.open(this.uri, true, this.isVisible());
            SimpleExoPlayer exoPlayer = this.player.getPlayer();

            // The view is bound only if open produced an instance; otherwise the view is left as
            // it was.
            if (exoPlayer != null) {
                this.playerView.setPlayer(exoPlayer);
            }
        }
    }

    public int getVideoWidth() {
        return this.player.getVideoWidth();
    }

    public int getVideoHeight() {
        return this.player.getVideoHeight();
    }

    public VideoController(MediaPlayerListener listener, HostActivity act) {
        super(listener);

        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(act, "act");

        this.act = act;
        // The view is created once per controller and outlives release and reload; only its player
        // binding changes.
        this.playerView = new PlayerView(act);
        // This controller listens to its own player, so player events arrive at the callbacks
        // below.
        this.player = new VideoPlayer(this, this.act);
    }

    public void onEnded(VideoPlayer a) {
        Intrinsics.checkNotNullParameter(a, "a");
        this.getListener().onEnded(this);
    }

    /**
     * As in the audio controller, the player's playing flag goes on as playing, and its buffering
     * flag (set once the media is ready) as ready.
     */
    public void onPlayingChanged(VideoPlayer a, boolean b) {
        Intrinsics.checkNotNullParameter(a, "a");
        this.getListener().onPlayingChanged(this, b);
    }

    public void onBufferingChanged(VideoPlayer a, final boolean b) {
        Intrinsics.checkNotNullParameter(a, "a");
        // Seek to the start position first, then report to the listener
        if (b && !MathUtilsKt.isZeroExactDouble(this, this.startPosition)) {
            // Captures b and this controller; it ignores the seek's own result flag and passes b
            // to onReady. Example: with a start position of 8.0 and b true, seekTo(8.0) runs, and
            // when it finishes onReady(this, true) is called.
            class SeekCallback extends Lambda implements Function1 {

                public SeekCallback() {
                    super(1);
                }

                public final void invokeBoolean(boolean value) {
                    getListener().onReady(VideoController.this, b);
                }

                @Override
                public Object invoke(Object value) {
                    invokeBoolean((Boolean) value);
                    return Unit.INSTANCE;
                }
            }

            this.player.seekTo(this.startPosition, new SeekCallback());
        } else {
            // Reached when b is false, or when the start position counts as zero; readiness is
            // reported at once without seeking.
            this.getListener().onReady(this, b);
        }
    }

    public double getDurationSeconds() {
        return this.player.getDurationSeconds();
    }

    public boolean isReady() {
        return this.player.isBuffering();
    }

    public boolean isBuffering() {
        return this.player.isBuffering();
    }

    public void play() {
        this.player.play();
    }

    @Override
    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public void pause() {
        this.player.pause();
    }

    public double getPositionSeconds() {
        return this.player.getPositionSeconds();
    }

    public float getPlaybackRate() {
        return this.player.getVolume();
    }

    public void setMuted(boolean muted) {
        this.player.setMuted(muted);
    }

    public void seekTo(double seconds, Function1<? super Boolean, Unit> onFinished) {
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");
        this.player.seekTo(seconds, onFinished);
    }

    public void setPlaybackRate(float volume) {
        this.player.setVolume(volume);
    }

    /**
     * Clearing uri means attachPlayer opens nothing until loadVideo stores a new URI.
     */
    public void release() {
        this.releasePlayer();
        this.uri = null;
    }

    public View getView() {
        return this.playerView;
    }

    public final void loadVideo(Uri uri, double startPosition, boolean visible) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // Release runs before the new fields are stored; attachPlayer opens nothing if the player
        // still holds an instance afterwards.
        this.releasePlayer();
        this.uri = uri;
        this.startPosition = startPosition;
        // Visibility must be set before attachPlayer, which passes it to open.
        this.setVisible(visible);
        this.attachPlayer();
    }

    /**
     * True when the player reports a video frame; the combined controller answers hasVideo from
     * this.
     */
    public boolean hasVideoOutput() {
        return this.player.hasVideoFrame();
    }
}
