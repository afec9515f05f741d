/*
 * Drives a caption web view that plays a YouTube video and turns its callbacks into a smaller
 * listener interface of ready, ended and playing-changed events. load parses the video id from the
 * URI, discards any previous view and creates a fresh one with this object as its listener. Every
 * other control and query then works on whichever view the last load made. Before the first load
 * and after release the view is null, so controls do nothing and queries return neutral defaults.
 * The playing flag remembers the last reported state so listeners hear only real changes.
 */
package captions;

import android.net.Uri;

import app.talk.CaptionWebView;
import app.ui.HostActivity;

public final class PlayerController implements YouTubePlayerView.PlayerListener {
    private final PlayerListener listener;

    private final HostActivity activity;
    private String videoId;
    /**
     * Null until load and again after release; getPlayer exposes it as the view to display.
     */
    private CaptionWebView player = null;
    /**
     * Last playing value sent to the listener, used to suppress repeated notifications.
     */
    private boolean playing = false;

    public interface PlayerListener {
        void onReady(PlayerController player, boolean isReady);
        void onEnded(PlayerController player);
        void onPlayingChanged(PlayerController player, boolean isPlaying);
    }

    public PlayerController(PlayerListener listener, HostActivity act) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act, "act");
        this.listener = listener;
        this.activity = act;
    }

    @Override
    public void onStateChanged(YouTubePlayerView player, YouTubePlayerView.PlayerState state) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(player, "a");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(state, "state");
        boolean isPlaying = state == YouTubePlayerView.PlayerState.Playing;
        // Ended is reported on its own and leaves the playing flag untouched. Any other state maps
        // to playing or not. For example, with the flag false, a Playing state sets it true and
        // notifies once, and a second Playing state sends nothing.
        switch (state) {
            case Ended:
                this.listener.onEnded(this);
                return;
            default:
                if (this.playing != isPlaying) {
                    this.playing = isPlaying;
                    this.listener.onPlayingChanged(this, isPlaying);
                    return;
                }
                return;
        }
    }

    /**
     * Quality changes, errors and time updates are not acted on; only the parameter checks run.
     */
    @Override
    public void onPlaybackQualityChanged(YouTubePlayerView player, YouTubePlayerView.PlaybackQuality quality) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(player, "a");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(quality, "quality");
    }

    @Override
    public void onReady(YouTubePlayerView player) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(player, "a");
        this.listener.onReady(this, true);
    }

    @Override
    public void onError(YouTubePlayerView player, YouTubePlayerView.PlayerError error) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(player, "a");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "error");
    }

    @Override
    public void onCurrentTime(YouTubePlayerView player, double time) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(player, "a");
    }

    public double getDuration() {
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            return player1.getDuration();
        }
        return 0.0;
    }

    public final CaptionWebView getPlayer() {
        return this.player;
    }

    public boolean isReady() {
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            return player1.isReady();
        }
        return false;
    }

    public boolean isPlaying() {
        YouTubePlayerView player1 = this.player;
        return (player1 != null ? player1.getPlayerState() : null) == YouTubePlayerView.PlayerState.Playing;
    }

    public final void load(Uri uri, double startTime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
        String parseVideoId = YouTubeUrlParser.parseVideoId(uri);
        // A URI with no recognisable id falls back to an empty id, which is still passed to
        // loadVideo.
        if (parseVideoId == null) {
            parseVideoId = "";
        }
        this.videoId = parseVideoId;
        // The previous view is reset before its reference is overwritten by the new one.
        release();
        CaptionWebView captionWebView = new CaptionWebView(this, this.activity, null, 4, null);
        this.player = captionWebView;
        String videoId = this.videoId;
        if (videoId == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("videoId");
            videoId = null;
        }
        captionWebView.loadVideo(videoId, startTime);
    }

    public void pause() {
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            player1.pauseVideo();
        }
    }

    public void play() {
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            player1.playVideo();
        }
    }

    public double getCurrentTime() {
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            return player1.getCurrentTime();
        }
        return 0.0;
    }

    public float getPlaybackRate() {
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            return player1.getPlaybackRate();
        }
        // Without a view, the rate reads as normal speed, 1.0.
        return 1.0f;
    }

    public void setMuted(boolean muted) {
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            player1.setMuted(muted);
        }
    }

    public void seekTo(double t, kotlin.jvm.functions.Function1 onFinished) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onFinished, "onFinished");
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            // The wrapper turns the view's no-argument completion into onFinished(true). With no
            // view the seek is dropped and onFinished is never called.
            player1.seekTo(t, new FinishedCallback(onFinished));
        }
    }

    public void setPlaybackRate(float value) {
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            player1.setPlaybackRate(value);
        }
    }

    public void release() {
        YouTubePlayerView player1 = this.player;
        if (player1 != null) {
            // reset runs before the reference is cleared; a second release finds the field null
            // and does nothing.
            player1.reset();
        }
        this.player = null;
    }
}
