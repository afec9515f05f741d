/*
 * Presents one MediaPlayer built from two children, an AudioController and a VideoController, both
 * of which report back to this object as their listener. The load mode decides which child owns
 * the timeline. In Audio and AudioVideoSeparately the audio child answers for position, duration,
 * readiness and buffering, and its events are passed on; in Video the video child does this.
 * Events from the other child are dropped, except that the video child is muted when it starts
 * playing in the audio modes. Call load, or applyLoadMode after a load, before playing.
 */
package app.media;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

import android.net.Uri;
import android.view.View;

import app.ui.HostActivity;
import app.ui.UriUtils;

public final class CombinedMediaController extends MediaController implements MediaPlayer.MediaPlayerListener {

    private final HostActivity act;
    private final AudioController audioController;
    private final VideoController videoController;

    private Uri uri;
    private double startPosition;
    /**
     * uri feeds the audio child and currentUri the video child; load sets both to the same value.
     */
    private Uri currentUri;

    public CombinedMediaController(MediaPlayerListener nonAvListener,
                                   HostActivity act) {
        super(nonAvListener);
        Intrinsics.checkNotNullParameter(nonAvListener, "listener");
        Intrinsics.checkNotNullParameter(act, "act");

        this.act = act;
        // Passing this as the listener routes both children's events through onReady,
        // onPlayingChanged and onEnded here, where they are filtered by mode.
        this.audioController = new AudioController(this, this.act);
        this.videoController = new VideoController(this, this.act);
    }

    @Override
    public View getView() {
        return this.videoController.getView();
    }

    public final void load(Uri uri, double startPosition) {
        Intrinsics.checkNotNullParameter(uri, "uri");

        this.uri = uri;
        this.currentUri = uri;
        this.startPosition = startPosition;

        // When UriUtils.hasSeparateAudio accepts the URI, both children load; otherwise only the
        // video child loads, and it loads visibly.
        this.applyLoadMode(UriUtils.hasSeparateAudio(this.currentUri)
                ? LoadMode.AudioVideoSeparately
                : LoadMode.Video);
    }

    public void applyLoadMode(LoadMode loadMode) {
        Intrinsics.checkNotNullParameter(loadMode, "loadMode");

        // The mode is stored before the children load, so any callback they raise from then on is
        // filtered by the new mode.
        this.setLoadMode(loadMode);
        switch (loadMode) {
            case AudioVideoSeparately:
                // checkNotNull throws if no URI has been stored by load yet.
                Intrinsics.checkNotNull(this.uri);
                this.audioController
                        .loadAudio(this.uri, this.startPosition);
                Intrinsics.checkNotNull(this.currentUri);
                // In this mode the video child loads with visible false, and the audio child holds
                // the timeline.
                this.videoController
                        .loadVideo(this.currentUri, this.startPosition, false);
                break;
            // Audio mode loads only the audio child; this method does not touch the video child.
            case Audio:
                Intrinsics.checkNotNull(this.uri);
                this.audioController
                        .loadAudio(this.uri, this.startPosition);
                break;
            case Video:
                Intrinsics.checkNotNull(this.currentUri);
                // Video mode loads only the video child, with visible true; the audio child is
                // left untouched.
                this.videoController
                        .loadVideo(this.currentUri, this.startPosition, true);
                break;
        }
    }

    /**
     * Forwards readiness only from the child that owns the timeline in the current mode, and
     * reports this controller as the source. For example, in AudioVideoSeparately a ready report
     * from the video child is dropped.
     */
    public void onReady(MediaPlayer a, boolean b) {
        Intrinsics.checkNotNullParameter(a, "a");

        switch (this.getLoadMode()) {
            case Audio:
            case AudioVideoSeparately:
                if (!(a instanceof AudioBase)) return;
                break;
            case Video:
                if (!(a instanceof VideoBase)) return;
                break;
            default:
                return;
        }

        this.getListener().onReady(this, b);
    }

    public void onPlayingChanged(MediaPlayer a, boolean b) {
        Intrinsics.checkNotNullParameter(a, "a");
        switch (this.getLoadMode()) {
            case Audio:
            case AudioVideoSeparately:
                if (!(a instanceof AudioBase)) {
                    // In the audio modes play() also starts the video child, so that child is
                    // muted whenever it reports playing, and its state is not forwarded.
                    if (a instanceof VideoBase && b) {
                        this.videoController.setMuted(true);
                    }

                    return;
                }
                break;
            case Video:
                if (!(a instanceof VideoBase)) {
                    return;
                }
                break;
            default:
                return;
        }

        this.getListener().onPlayingChanged(this, b);
    }

    public double getDurationSeconds() {
        double duration;
        switch (this.getLoadMode()) {
            case Audio:
            case AudioVideoSeparately:
                duration = this.audioController.getDurationSeconds();
                break;
            case Video:
                duration = this.videoController.getDurationSeconds();
                break;
            default:
                // Unreachable with the three current modes, because switching on a null mode
                // throws before the branches are reached.
                throw new NoWhenBranchMatchedException();
        }

        return duration;
    }

    public boolean isReady() {
        boolean ready;
        switch (this.getLoadMode()) {
            case Audio:
            case AudioVideoSeparately:
                ready = this.audioController.isReady();
                break;
            case Video:
                ready = this.videoController.isReady();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return ready;
    }

    /**
     * Only the timeline owner reports an end. In AudioVideoSeparately, the video finishing first
     * does not end playback for the listener.
     */
    public void onEnded(MediaPlayer a) {
        Intrinsics.checkNotNullParameter(a, "a");
        switch (this.getLoadMode()) {
            case Audio:
            case AudioVideoSeparately:
                if (!(a instanceof AudioBase))
                    return;
                break;
            case Video:
                if (!(a instanceof VideoBase))
                    return;
                break;
            default:
                return;
        }

        this.getListener().onEnded(this);
    }

    @Override
    public boolean isPlaying() {
        // The child that owns the timeline in the current mode tells.
        return this.getLoadMode() == LoadMode.Video ? this.videoController.isPlaying() : this.audioController.isPlaying();
    }

    public boolean isBuffering() {
        boolean buffering;
        switch (this.getLoadMode()) {
            case Audio:
            case AudioVideoSeparately:
                buffering = this.audioController.isBuffering();
                break;
            case Video:
                buffering = this.videoController.isBuffering();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return buffering;
    }

    /**
     * Both children are started and stopped together in every mode, including a child that was
     * never loaded for the current mode.
     */
    public void play() {
        this.audioController.play();
        this.videoController.play();
    }

    public void pause() {
        this.audioController.pause();
        this.videoController.pause();
    }

    public double getPositionSeconds() {
        double position;
        switch (this.getLoadMode()) {
            case Audio:
            case AudioVideoSeparately:
                position = this.audioController.getPositionSeconds();
                break;
            case Video:
                position = this.videoController.getPositionSeconds();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        return position;
    }

    /**
     * Mute applies only to the timeline owner; in the audio modes the video child is muted by
     * onPlayingChanged instead.
     */
    public void setMuted(boolean muted) {
        switch (this.getLoadMode()) {
            case Audio:
            case AudioVideoSeparately:
                this.audioController.setMuted(muted);
                break;
            case Video:
                this.videoController.setMuted(muted);
                break;
        }

    }

    /**
     * Only the timeline owner's seek calls the caller back, through a wrapper. The other child
     * seeks to the same time with a no-op callback, so onFinished is tied to the owner's seek
     * alone.
     */
    public void seekTo(double seconds, Function1<? super Boolean, Unit> onFinished) {
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");

        switch (this.getLoadMode()) {
            case Audio:
            case AudioVideoSeparately:
                this.audioController.seekTo(seconds, new CombinedCallbackAudio(onFinished));
                this.videoController.seekTo(seconds, NoOpCallbackVideo.INSTANCE);
                break;
            case Video:
                this.audioController.seekTo(seconds, NoOpCallbackAudio.INSTANCE);
                this.videoController.seekTo(seconds, new CombinedCallbackVideo(onFinished));
                break;
        }

    }

    public float getPlaybackRate() {
        return this.getLoadMode() == LoadMode.Video ? this.videoController.getPlaybackRate() : this.audioController.getPlaybackRate();
    }

    public void setPlaybackRate(float volume) {
        this.audioController.setPlaybackRate(volume);
        this.videoController.setPlaybackRate(volume);
    }

    /**
     * Each child forgets its own URI on release, but uri and currentUri here stay set, so
     * applyLoadMode can load them again.
     */
    public void release() {
        this.audioController.release();
        this.videoController.release();
    }

    /**
     * Video facts come from the video child in every mode.
     */
    public boolean hasVideo() {
        return this.videoController.hasVideoOutput();
    }

    public int getVideoWidth() {
        return this.videoController.getVideoWidth();
    }

    public int getVideoHeight() {
        return this.videoController.getVideoHeight();
    }
}
