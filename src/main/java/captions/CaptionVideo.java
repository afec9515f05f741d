/*
 * Presents a PlayerEmbed through the VideoBase and MediaPlayer interfaces. Every command and query
 * checks delegate and either forwards or falls back to a default, so the wrapper can be held and
 * called before load and after release. Player events arrive through the MediaPlayerListener
 * methods and go on to the constructor's listener with this object as the player, so listeners see
 * the wrapper and not the embed. load records the URI, video id, start time and size, then builds
 * the embed once; release tears it down so the next load builds a new one.
 */
package captions;

import android.net.Uri;
import android.view.View;

import app.media.MediaPlayer;
import app.media.VideoBase;
import app.ui.HostActivity;
import app.ui.PopupSize;

/**
 * Creates its PlayerEmbed only on load. Before that, and after release, queries return defaults
 * and commands do nothing.
 */
public final class CaptionVideo extends app.media.VideoBase implements app.media.MediaPlayer.MediaPlayerListener {
    private PopupSize videoSize;

    private final HostActivity activity;
    /**
     * Points to the same object as embed. Both are set and cleared together.
     */
    private VideoBase delegate;
    private PlayerEmbed embed;
    /**
     * The value getPositionSeconds last returned; 0 when that call ran with no delegate.
     */
    private double currentPosition;
    private Uri lastUri;
    private double startTime;
    /**
     * Taken from the URI on each load; an empty string when the URI yields no id.
     */
    private String videoId;

    /**
     * The listener goes to VideoBase, and the event methods below forward to it through
     * getListener().
     */
    public CaptionVideo(MediaPlayer.MediaPlayerListener listener, HostActivity act) {
        super(listener);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act, "act");
        this.activity = act;
    }

    private final void ensureEmbed() {
        createEmbed();
    }

    /**
     * Does nothing while a delegate exists, so loading a different URI keeps the current player
     * until release. lastUri must be set first.
     */
    private final void createEmbed() {
        if (this.delegate == null) {
            PlayerEmbed playerEmbed = new PlayerEmbed(this, this.activity);
            Uri uri1 = this.lastUri;
            if (uri1 == null) {
                // Reached only when load was never called, since load sets lastUri before
                // ensureEmbed; the call throws UninitializedPropertyAccessException.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("lastUri");
                uri1 = null;
            }
            // The embed is loaded before either field is set, so if load throws, delegate stays
            // null and the next load tries again.
            playerEmbed.load(uri1, startTime);
            this.embed = playerEmbed;
            this.delegate = playerEmbed;
        }
    }

    @Override
    public void onPlayingChanged(MediaPlayer mediaPlayer, boolean isPlaying) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaPlayer, "a");
        // Forwards this rather than mediaPlayer as the player, so listeners see the wrapper.
        getListener().onPlayingChanged(this, isPlaying);
    }

    @Override
    public void onReady(MediaPlayer mediaPlayer, boolean isReady) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaPlayer, "a");
        getListener().onReady(this, isReady);
    }

    @Override
    public double getDurationSeconds() {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            return mediaPlayer.getDurationSeconds();
        }
        return 0.0;
    }

    @Override
    public boolean isReady() {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            return mediaPlayer.isReady();
        }
        return false;
    }

    @Override
    public void onEnded(MediaPlayer mediaPlayer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaPlayer, "a");
        getListener().onEnded(this);
    }

    @Override
    public boolean isPlaying() {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void play() {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null && mediaPlayer != null) {
            mediaPlayer.play();
        }
    }

    @Override
    public double getPositionSeconds() {
        MediaPlayer mediaPlayer = this.delegate;
        double positionSeconds = mediaPlayer != null ? mediaPlayer.getPositionSeconds() : 0.0;
        this.currentPosition = positionSeconds;
        return positionSeconds;
    }

    @Override
    public float getPlaybackRate() {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            return mediaPlayer.getPlaybackRate();
        }
        // Returns 0 with no delegate, whereas PlayerController reports 1.0 when it has no view.
        return 0.0f;
    }

    @Override
    public void seekTo(double t, kotlin.jvm.functions.Function1 onFinished) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onFinished, "onFinished");
        // Kept so that a later embed starts at the sought time.
        this.startTime = t;
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(t, onFinished);
        }
    }

    @Override
    public void setPlaybackRate(float value) {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            mediaPlayer.setPlaybackRate(value);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            mediaPlayer.setMuted(muted);
        }
    }

    @Override
    public boolean isBuffering() {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            return mediaPlayer.isBuffering();
        }
        return false;
    }

    @Override
    public void release() {
        MediaPlayer mediaPlayer = this.delegate;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Clearing both lets the next load create a fresh PlayerEmbed.
        this.delegate = null;
        this.embed = null;
    }

    @Override
    public View getView() {
        VideoBase videoBase = this.delegate;
        if (videoBase != null) {
            return videoBase.getView();
        }
        // Null before load and after release.
        return null;
    }

    /**
     * The fields used by createEmbed are set before ensureEmbed runs.
     */
    public final void load(Uri uri, PopupSize vc_size, double startTime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vc_size, "vcSize");
        this.lastUri = uri;
        String parseVideoId = YouTubeUrlParser.parseVideoId(uri);
        if (parseVideoId == null) {
            parseVideoId = "";
        }
        this.videoId = parseVideoId;
        // Replaces any time stored by an earlier seekTo.
        this.startTime = startTime;
        this.videoSize = vc_size;
        ensureEmbed();
    }
}
