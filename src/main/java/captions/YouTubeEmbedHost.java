/*
 * Hosts a YouTube video behind the media-controller interface and restarts it if playback stalls.
 * load records the URI, video id, start time and size, and creates a DirectVideoEmbed when none
 * exists. Every control and query then goes to that embed, and its events come back through the
 * listener methods to be re-raised with this object as the source. While playing, a one-second
 * timer posted to the activity's handler compares the last position read by getPositionSeconds
 * with the one seen before. After more than maxStalls equal ticks, the embed is released and
 * rebuilt at the stored start time, but only while a per-video counter in a preferences file is
 * below one.
 */
package captions;

import android.net.Uri;
import android.os.Handler;
import android.view.View;

import app.media.CombinedMediaController;
import app.talk.AppFiles;
import app.ui.HostActivity;
import app.ui.JsonStore;
import app.ui.MathUtilsKt;
import app.ui.PopupSize;
import app.ui.PrefsStore;

import java.util.Timer;
import java.util.TimerTask;

public final class YouTubeEmbedHost extends app.media.MediaController implements app.media.MediaPlayer.MediaPlayerListener {
    private PopupSize videoSize;

    private final HostActivity activity;
    private DirectVideoEmbed loader;
    /**
     * The active controller. It is null before the first load and after release, and every
     * delegating method checks for that.
     */
    private app.media.MediaController embed;
    private CombinedMediaController ownEmbed;
    private Timer timer;
    /**
     * Number of consecutive equal-position ticks tolerated before a restart is tried.
     */
    private final int maxStalls = 10;
    private int stallCount;
    /**
     * Last position handed out by getPositionSeconds; the stall check only sees movement when
     * something polls the position.
     */
    private double currentPosition;
    /**
     * Position at the last tick where movement was seen.
     */
    private double previousPosition;
    private Uri lastUri;
    /**
     * Where a new embed starts; seekTo updates it so a restart resumes at the last sought
     * position.
     */
    private double startTime;
    /**
     * Key for the restart counter. Set by load, which must run before the counter is read or
     * written.
     */
    private String tubeId;
    private PrefsStore store;

    public YouTubeEmbedHost(app.media.MediaPlayer.MediaPlayerListener listener, HostActivity act) {
        super(listener);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listener, "listener");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act, "act");
        this.activity = act;
    }

    /**
     * Reached from the timer through the activity handler, so the stall check runs on the
     * handler's thread rather than the timer thread.
     */
    public static final void onTimerTick(YouTubeEmbedHost youTubeEmbedHost) {
        youTubeEmbedHost.checkStall();
    }

    /**
     * Records the attempt before restarting, so for the same video id a later stall finds a count
     * of one and does nothing.
     */
    private final void retryLoad() {
        int count = readCount();
        if (count < 1) {
            writeCount(count + 1);
            restartEmbed();
        }
    }

    /**
     * Opens the preferences file lazily on first use and reuses it afterwards.
     */
    private final PrefsStore getStore() {
        if (this.store == null) {
            this.store = new PrefsStore(AppFiles.dataFile("AudioPlayerEmbedHostYouTube.1", null, 1, null));
        }
        PrefsStore prefsStore = this.store;
        kotlin.jvm.internal.Intrinsics.checkNotNull(prefsStore);
        return prefsStore;
    }

    private final int readCount() {
        JsonStore store = getStore();
        String str = this.tubeId;
        if (str == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("tubeId");
            str = null;
        }
        // A missing entry, or a value that is not an Integer, counts as zero.
        Number n = store.getNumber(str);
        if (n instanceof Integer) {
            return n.intValue();
        }
        return 0;
    }

    private final void ensureEmbed() {
        createEmbed();
    }

    /**
     * Does nothing while an embed exists; load releases it first when the URI changes.
     * lastUri must be set first.
     */
    private final void createEmbed() {
        if (this.embed == null) {
            DirectVideoEmbed direct = new DirectVideoEmbed(this, this.activity);
            Uri uri1 = this.lastUri;
            if (uri1 == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("lastUri");
                uri1 = null;
            }
            // Starts at startTime, which is either the load offset or the last seek target.
            direct.load(uri1, startTime);
            this.loader = direct;
            this.embed = direct;
        }
    }

    private final void checkStall() {
        // The approximate comparison tolerates tiny floating differences between reads. For
        // example, if the position stays at 12.0 for eleven ticks in a row, stallCount reaches 11,
        // which exceeds maxStalls of 10, and a retry is attempted. Any tick that shows movement
        // resets the count.
        if (MathUtilsKt.isApproxEqualDouble(previousPosition, currentPosition)) {
            int count = stallCount + 1;
            this.stallCount = count;
            if (count > this.maxStalls) {
                retryLoad();
                return;
            }
            return;
        }
        previousPosition = currentPosition;
        stallCount = 0;
    }

    /**
     * release stops the timer and clears the embed, so ensureEmbed then builds a fresh one from
     * lastUri and startTime. The timer only runs again on the next play.
     */
    private final void restartEmbed() {
        release();
        ensureEmbed();
    }

    private final void cancelTimer() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Cancels any running timer first, so at most one schedule exists. The task fires at once and
     * then every 1000 ms on the Timer's own thread, and it only posts the check to the handler.
     */
    private final void startTimer() {
        cancelTimer();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = getActivity().getHandler();
                YouTubeEmbedHost youTubeEmbedHost = YouTubeEmbedHost.this;
                handler.post(() -> onTimerTick(youTubeEmbedHost));
            }
        }, 0L, 1000L);
        this.timer = timer;
    }

    /**
     * Saves the store right after updating the entry.
     */
    private final void writeCount(int count) {
        JsonStore store = getStore();
        String str = this.tubeId;
        if (str == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("tubeId");
            str = null;
        }
        store.putNumber(str, count);
        getStore().save();
    }

    @Override
    public View getView() {
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            return mediaController.getView();
        }
        return null;
    }

    public final HostActivity getActivity() {
        return this.activity;
    }

    @Override
    public void onPlayingChanged(app.media.MediaPlayer mediaPlayer, boolean isPlaying) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaPlayer, "a");
        getListener().onPlayingChanged(this, isPlaying);
    }

    public final void load(Uri uri, PopupSize vcSize, double startTime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uri, "uri");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(vcSize, "vcSize");
        // An existing embed is kept when the same URI is loaded again, so the new start time and
        // size are stored but not applied. A different URI releases the embed first.
        if (this.embed != null && !uri.equals(this.lastUri)) {
            release();
        }
        // lastUri and tubeId must be set before ensureEmbed, which reads lastUri, and before any
        // stall retry, which keys the counter by tubeId.
        this.lastUri = uri;
        String parseVideoId = YouTubeUrlParser.parseVideoId(uri);
        if (parseVideoId == null) {
            parseVideoId = "";
        }
        this.tubeId = parseVideoId;
        this.startTime = startTime;
        this.videoSize = vcSize;
        ensureEmbed();
    }

    @Override
    public void onReady(app.media.MediaPlayer mediaPlayer, boolean isReady) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaPlayer, "a");
        getListener().onReady(this, isReady);
    }

    @Override
    public double getDurationSeconds() {
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            return mediaController.getDurationSeconds();
        }
        return 0.0;
    }

    @Override
    public boolean isReady() {
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            return mediaController.isReady();
        }
        return false;
    }

    @Override
    public void onEnded(app.media.MediaPlayer mediaPlayer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mediaPlayer, "a");
        getListener().onEnded(this);
    }

    @Override
    public boolean isPlaying() {
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            return mediaController.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        cancelTimer();
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            mediaController.pause();
        }
    }

    @Override
    public void play() {
        // Stall monitoring starts only when an embed exists; pause and release cancel it.
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            if (mediaController != null) {
                mediaController.play();
            }
            // watch for a stalled position while playing
            startTimer();
        }
    }

    @Override
    public double getPositionSeconds() {
        app.media.MediaController mediaController = this.embed;
        double positionSeconds = mediaController != null ? mediaController.getPositionSeconds() : 0.0;
        this.currentPosition = positionSeconds;
        return positionSeconds;
    }

    @Override
    public void setMuted(boolean muted) {
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            mediaController.setMuted(muted);
        }
    }

    @Override
    public void seekTo(double t, kotlin.jvm.functions.Function1 method) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(method, "onFinished");
        // Stored even without an embed, so the next embed created starts there.
        this.startTime = t;
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            mediaController.seekTo(t, method);
        }
    }

    @Override
    public float getPlaybackRate() {
        app.media.MediaController mediaController = this.embed;
        // Reports normal speed, 1.0, when no embed exists.
        return mediaController != null ? mediaController.getPlaybackRate() : 1.0f;
    }

    @Override
    public void setPlaybackRate(float value) {
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            mediaController.setPlaybackRate(value);
        }
    }

    @Override
    public boolean isBuffering() {
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            return mediaController.isBuffering();
        }
        return false;
    }

    @Override
    public void release() {
        // Stops stall checks, releases the embed and clears every reference to it; the next load
        // or restart creates a new one.
        cancelTimer();
        app.media.MediaController mediaController = this.embed;
        if (mediaController != null) {
            mediaController.release();
        }
        this.embed = null;
        this.loader = null;
        this.ownEmbed = null;
    }

    @Override
    public boolean hasVideo() {
        // Reports video even before an embed exists.
        return true;
    }

    @Override
    public int getVideoWidth() {
        app.media.MediaController mediaController = this.embed;
        // Falls back to fixed dimensions when no embed exists.
        return mediaController != null ? mediaController.getVideoWidth() : 1080;
    }

    @Override
    public int getVideoHeight() {
        app.media.MediaController mediaController = this.embed;
        return mediaController != null ? mediaController.getVideoHeight() : 1920;
    }
}
