/*
 * Adapts a VideoPlayer, opened for audio, to the MediaPlayer interface that the combined
 * controller drives. Commands such as play, pause, seek and mute go straight to that player. Its
 * callbacks come back through the VideoPlayerListener methods, which report them to this object's
 * listener with this controller as the source. loadAudio must run before playback: it releases any
 * previous media, records the URI and start position, and opens the player. onBufferingChanged
 * applies the start position once the media reports ready.
 */
package app.media;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.net.Uri;

import app.ui.MathUtilsKt;
import app.ui.HostActivity;

public final class AudioController extends AudioBase implements VideoPlayer.VideoPlayerListener {

    private final HostActivity act;
    private final VideoPlayer player;

    private Uri uri;
    private double startPosition;

    public AudioController(MediaPlayerListener listener, HostActivity act) {
        super(listener);
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(act, "act");

        this.act = act;
        // The controller is the player's listener, so every player event arrives at the three
        // callbacks below.
        this.player = new VideoPlayer(this, this.act);
    }

    public void onEnded(VideoPlayer a) {
        Intrinsics.checkNotNullParameter(a, "a");
        this.getListener().onEnded(this);
    }

    /**
     * The player's playing flag is passed on as playing, and the buffering flag below (set once
     * the media is ready) as ready.
     */
    public void onPlayingChanged(VideoPlayer a, boolean b) {
        Intrinsics.checkNotNullParameter(a, "a");
        this.getListener().onPlayingChanged(this, b);
    }

    public void onBufferingChanged(VideoPlayer a, final boolean b) {
        Intrinsics.checkNotNullParameter(a, "a");

        // Seek to the start position first, then report to the listener
        if (b && !MathUtilsKt.isZeroExactDouble(this, this.startPosition)) {
            // Local callback that captures b and this controller; it ignores the seek's own result
            // flag and always passes b to onReady. Example: with a start position of 30.0 and b
            // true, seekTo(30.0) runs, and when it finishes onReady(this, true) is called.
            class SeekCallback extends Lambda implements Function1 {

                public final void invokeBoolean(boolean value) {
                    getListener().onReady(AudioController.this, b);
                }

                public SeekCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object value) {
                    invokeBoolean((Boolean) value);
                    return Unit.INSTANCE;
                }
            }

            this.player.seekTo(this.startPosition, new SeekCallback());
        } else {
            // Reached when b is false, or when the start position counts as zero so no seek is
            // needed; readiness is reported at once.
            this.getListener().onReady(this, b);
        }
    }

    public double getDurationSeconds() {
        return this.player.getDurationSeconds();
    }

    public boolean isReady() {
        return this.player.isBuffering();
    }

    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    public float getPlaybackRate() {
        return this.player.getVolume();
    }

    public boolean isBuffering() {
        return this.player.isBuffering();
    }

    public void play() {
        this.player.play();
    }

    public void pause() {
        this.player.pause();
    }

    public double getPositionSeconds() {
        return this.player.getPositionSeconds();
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

    public void release() {
        this.player.release();
        this.uri = null;
    }

    public final void loadAudio(Uri uri, double startPosition) {
        Intrinsics.checkNotNullParameter(uri, "uri");

        // Releasing first drops the previous media and clears uri before the new values are
        // stored.
        this.release();
        this.uri = uri;
        this.startPosition = startPosition;

        // The player is opened only if it holds no instance after release; otherwise no new media
        // is opened here.
        if (this.player.getPlayer() == null)
            this.player.open(uri, false, true);
    }
}
