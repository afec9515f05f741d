/*
 * Wraps an ExoPlayer SimpleExoPlayer for one URI at a time and turns its callbacks into
 * VideoPlayerListener notifications. open builds a media source matched to the URI's inferred
 * type, then a fresh track selector and player, and registers this object as both player and
 * analytics listener; release undoes that. State reaches the listener through setPlaying and
 * setBuffering, which notify on a change or when a pending flag forces it. play and pause record
 * the requested state and start a 500 ms timer that confirms, on the host's handler, that the
 * player matches. Seeks report completion through a one-shot callback.
 */
package app.media;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import kotlin.jvm.functions.Function1;

import app.ui.HostActivity;
import app.ui.MathUtilsKt;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * No field is synchronized; the timer hops onto the host handler before it touches any state.
 */
public final class VideoPlayer implements Player.EventListener, AnalyticsListener {

    /**
     * isBuffering is true once the player reached state 3 or finished its first load, and false in
     * state 1 or after an early source error.
     */
    public interface VideoPlayerListener {
        void onPlayingChanged(VideoPlayer player, boolean isPlaying);
        void onBufferingChanged(VideoPlayer player, boolean isBuffering);
        void onEnded(VideoPlayer player);
    }

    private final VideoPlayerListener listener;
    private final HostActivity context;
    /**
     * One meter is shared by every source this instance builds, so the DASH, SmoothStreaming and
     * HLS loaders feed a single bandwidth estimate.
     */
    private final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Replaced on every open and cleared by release; onPlayerStateChanged hands it to
     * applyTrackSelection.
     */
    private DefaultTrackSelector trackSelector;
    private boolean started; // set once the first load finished or the first source error arrived
    /**
     * Null before open and after release; methods that touch the player check it first and skip
     * the call, or return 0, while it is null.
     */
    private SimpleExoPlayer player;
    /**
     * Raw Function1 for the latest seekTo; invoked with true and cleared in onSeekProcessed. A
     * newer seek overwrites it without invoking the old one.
     */
    private Function1 seekCallback;

    /**
     * Last values sent to the listener; setPlaying and setBuffering compare against them.
     */
    private boolean playing;
    private boolean buffering;
    /**
     * State most recently requested by play or pause; the timer compares the player's own flag
     * against it.
     */
    private boolean playWhenReady;
    private boolean videoEnabled = true, audioEnabled = true;
    /**
     * At most one is live, because startTimer cancels the previous one first.
     */
    private Timer positionTimer;
    /**
     * Defaults to 1.0 and is re-applied on every state-3 callback, so a value set before open
     * takes effect once the player is ready.
     */
    private float volume = 1.0f;
    /**
     * When true, the next setPlaying notifies even if playing is unchanged; set by play and pause
     * and cleared on that notification.
     */
    private boolean pendingPlayingUpdate;
    /**
     * Set by prepare so the first buffering report after an open is always delivered.
     */
    private boolean pendingBufferingUpdate;

    /**
     * Creates no player; nothing plays until open.
     */
    public VideoPlayer(VideoPlayerListener listener, HostActivity context) {
        this.listener = listener;
        this.context = context;
    }

    public final SimpleExoPlayer getPlayer() {
        return player;
    }

    public final HostActivity getContext() {
        return context;
    }

    // disables the renderers of the switched-off video / audio tracks and every other renderer
    private void applyTrackSelection(DefaultTrackSelector it) {
        // Runs only when at least one of video or audio is switched off; with both on, the
        // selector's parameters are left as they are.
        if (!this.videoEnabled || !this.audioEnabled) {
            DefaultTrackSelector.Parameters parameters = it.getParameters();
            ArrayList vides = new ArrayList();
            ArrayList auds = new ArrayList();
            ArrayList others = new ArrayList();
            SimpleExoPlayer exoPlayer = this.player;
            Integer count = exoPlayer != null ? exoPlayer.getRendererCount() : null;
            int rendererCount = count;

            for (int i = 0; i < rendererCount; ++i) {
                SimpleExoPlayer currentPlayer = this.player;
                Integer type = currentPlayer != null ? currentPlayer.getRendererType(i) : null;
                // Type 2 is ExoPlayer's video track type and 1 its audio type; everything else,
                // including a null type when the player is gone mid-loop, goes to others. Example:
                // renderers typed [2, 1, 3, 5] give vides [0], auds [1], others [2, 3].
                if (type == null || type != 2) {
                    if (type == null || type != 1) {
                        others.add(i);
                    } else {
                        auds.add(i);
                    }
                } else {
                    vides.add(i);
                }
            }

            // The builder starts from the current parameters, so other selector settings carry
            // over. With videoEnabled false and audioEnabled true, the example disables renderers
            // 0, 2 and 3 and leaves 1 enabled.
            DefaultTrackSelector.ParametersBuilder trackSelection = parameters.buildUpon();
            Iterator iterator = vides.iterator();

            Object element;
            while(iterator.hasNext()) {
                element = iterator.next();
                Integer i = (Integer) element;
                trackSelection.setRendererDisabled(i, !this.videoEnabled);
            }

            iterator = auds.iterator();

            while(iterator.hasNext()) {
                element = iterator.next();
                Integer i = (Integer) element;
                trackSelection.setRendererDisabled(i, !this.audioEnabled);
            }

            iterator = others.iterator();

            while(iterator.hasNext()) {
                element = iterator.next();
                Integer i = (Integer) element;
                trackSelection.setRendererDisabled(i, true);
            }

            DefaultTrackSelector.Parameters overrides = trackSelection.build();
            // Setting new parameters makes the selector re-select tracks for the running player.
            it.setParameters(overrides);
        }

    }

    private final MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // The inferred type picks the source builder (ExoPlayer 2.14: 0 DASH, 1 SS, 2 HLS, 4 other,
        // i.e. progressive); any other type (3 is RTSP) throws instead of falling back.
        int type = Util.inferContentType(uri, overrideExtension);

        Object mediaSource;
        switch (type) {
            case 1:
                mediaSource = this.buildSmoothStreamingSource(uri);
                break;
            case 2:
                mediaSource = this.buildHlsSource(uri);
                break;
            case 4:
                mediaSource = this.buildProgressiveSource(uri);
                break;
            case 0:
                mediaSource = this.buildDashSource(uri);
                break;
            default:
                // Thrown before any player is created; prepare has already stored the video and
                // audio flags, and any previous player stays as it was.
                throw new IllegalStateException("Unsupported type: " + type);
        }


        return (MediaSource)mediaSource;
    }

    /**
     * The manifest is fetched with a plain HTTP factory, while segment loads go through a second
     * one that reports transfers to the shared bandwidthMeter for adaptive selection.
     */
    private MediaSource buildDashSource(Uri uri) {
        DefaultHttpDataSourceFactory http = new DefaultHttpDataSourceFactory("ua");
        DefaultDashChunkSource.Factory cs = new DefaultDashChunkSource.Factory(new DefaultHttpDataSourceFactory("ua", bandwidthMeter));
        DashMediaSource mediaSource = new DashMediaSource.Factory(cs, http).createMediaSource(uri);
        return mediaSource;
    }

    private MediaSource buildProgressiveSource(Uri uri) {
        // DefaultDataSourceFactory built with the context also reads local file, asset and content
        // URIs, not only HTTP. Load errors go to a LoadErrorHandler on the host's handler, which
        // ignores them.
        ExtractorMediaSource dataSource = new ExtractorMediaSource(uri, new DefaultDataSourceFactory(this.context, "ua"),  new DefaultExtractorsFactory(), context.getHandler(), (ExtractorMediaSource.EventListener)(new LoadErrorHandler()));
        return dataSource;
    }

    private MediaSource buildHlsSource(Uri uri) {
        // Unlike the other builders, the user agent comes from Util.getUserAgent, and the meter is
        // attached to the one factory used for both playlists and segments.
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, "ua"), bandwidthMeter);


        // ExoPlayer 2.14 builds HLS sources through their factory; the handler and listener are added after.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(factory).createMediaSource(uri);
        mediaSource.addEventListener(context.getHandler(), (MediaSourceEventListener)(new app.media.MediaEventHandler()));
        return mediaSource;
    }

    /**
     * Same split as DASH: the manifest goes over plain HTTP and chunks go through the metered
     * factory.
     */
    private MediaSource buildSmoothStreamingSource(Uri uri) {
        DefaultHttpDataSourceFactory http = new DefaultHttpDataSourceFactory("ua");
        DefaultSsChunkSource.Factory cs = new DefaultSsChunkSource.Factory(new DefaultHttpDataSourceFactory("ua", bandwidthMeter));
        SsMediaSource mediaSource = new SsMediaSource.Factory(cs, http).createMediaSource(uri);
        return (MediaSource)mediaSource;
    }

    /**
     * Notifies only on a real change or when pendingBufferingUpdate forces it. The flag is cleared
     * before the listener runs, so a re-entrant call with the same value stays silent. Example:
     * right after open, buffering is false with the flag set, so a first setBuffering(false) still
     * notifies.
     */
    private void setBuffering(boolean value) {
        if (this.buffering != value || this.pendingBufferingUpdate) {
            this.buffering = value;
            this.pendingBufferingUpdate = false;
            this.listener.onBufferingChanged(this, this.buffering);
        }
    }

    /**
     * Same rule as setBuffering, forced by the pendingPlayingUpdate that play and pause set.
     */
    private void setPlaying(boolean value) {
        if (this.playing != value || this.pendingPlayingUpdate) {
            this.playing = value;
            this.pendingPlayingUpdate = false;
            this.listener.onPlayingChanged(this, this.playing);
        }
    }

    private void prepare(Uri uri, boolean video, boolean audio) {
        // Stored first; applyTrackSelection reads them each time the player reaches state 3.
        this.videoEnabled = video;
        this.audioEnabled = audio;

        // A null extension makes inferContentType judge from the URI alone.
        MediaSource mediaSource  = this.buildMediaSource(uri, null);

        // A new selector and player are built on every open; the previous player is not released
        // here, so callers should call release first.
        // ExoPlayer 2.14 hands the player's bandwidth meter to the selector itself.
        this.trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        // Resetting playing and forcing the next buffering report give the listener a fresh start
        // for the new media.
        this.playing = false;
        this.pendingBufferingUpdate = true;
        this.buffering = false;
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.context);
        // A new DefaultLoadControl per player uses the library's default buffer sizes.
        SimpleExoPlayer createdPlayer = ExoPlayerFactory.newSimpleInstance(this.context, renderersFactory, this.trackSelector, new DefaultLoadControl());
        this.player = createdPlayer;
        SimpleExoPlayer yPlayer = player;
        if(yPlayer != null) {
            // Listeners are registered before prepare so the first state changes are seen.
            yPlayer.addListener((Player.EventListener)this);
            yPlayer.addAnalyticsListener((AnalyticsListener)this);
            // resetPosition true starts from the default position; resetState false keeps the
            // player's other state.
            yPlayer.prepare(mediaSource, true, false);
        }
    }

    /**
     * Does nothing when no timer exists; nulling the field makes later calls do nothing too.
     */
    private void cancelTimer() {
        Timer timer = this.positionTimer;
        if(null != timer) {
            timer.cancel();
            this.positionTimer = null;
        }
    }

    // polls every 500 ms until the player's play-when-ready matches the requested state
    private void startTimer() {
        // Cancelling first keeps at most one poller alive when play and pause alternate quickly.
        this.cancelTimer();
        Timer timer = this.positionTimer = new Timer();
        // The first check comes after 500 ms, then one every 500 ms, on the Timer's own background
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The work is posted to the host handler, so player and field access happen there
                // rather than on the timer thread.
                Handler hc = VideoPlayer.this.getContext().getHandler();
                hc.post(() -> checkPlayingState(VideoPlayer.this));
            }

            private static final void checkPlayingState(VideoPlayer videoPlayer) {
                SimpleExoPlayer player = videoPlayer.getPlayer();
                // A null player counts as play-when-ready false.
                boolean playWhenReady = player != null && player.getPlayWhenReady();
                // Example: after play(), playWhenReady is true. Once the player also reports true,
                // the timer stops, and setPlaying(true) notifies only if onPlayerStateChanged has
                // not already done so.
                if(playWhenReady == videoPlayer.playWhenReady) {
                    videoPlayer.cancelTimer();
                    videoPlayer.setPlaying(playWhenReady);
                }

            }
        }, 500L, 500L);
    }

    public double getDurationSeconds() {
        SimpleExoPlayer yPlayer = player;
        if(yPlayer != null) {
            // Milliseconds to seconds, e.g. 90500 ms gives 90.5; the library's unknown-duration
            // value, a large negative number, is passed with 0.0 to maxDouble.
            long dur = yPlayer.getDuration();
            return MathUtilsKt.maxDouble((((double)dur) / 1000), 0.0);
        }
        return 0.0;
    }

    /**
     * A cached value; no player call is made.
     */
    public boolean isBuffering() {
        return this.buffering;
    }

    /**
     * Follows the play-when-ready flag reported in state changes and by the timer, not whether
     * frames are advancing.
     */
    public boolean isPlaying() {
        return this.playing;
    }

    public void setMuted(boolean muted) {
        SimpleExoPlayer yPlayer = player;
        if(yPlayer != null) {
            // Sets the player volume directly to 0 or 1; the stored volume field is left
            // untouched.
            yPlayer.setVolume(muted ? 0 : 1);
        }
    }

    /**
     * False until the player has a video format with both dimensions above zero, and always false
     * with no player.
     */
    public boolean hasVideoFrame() {
        return  this.getVideoWidth() > 0 && this.getVideoHeight() > 0;
    }

    /**
     * A thin public entry to prepare; the content type is inferred from the URI and is never
     * passed in.
     */
    public final void open(Uri uri, boolean video, boolean audio) {
        this.prepare(uri, video, audio);
    }

    public void pause() {
        SimpleExoPlayer yPlayer = player;
        if(yPlayer != null) {
            // The target is recorded before the timer starts, because the timer compares against
            // it.
            this.playWhenReady = false;
            this.startTimer();
            // Set before setPlayWhenReady so the onPlayerStateChanged that may follow notifies
            // even if playing already holds false.
            this.pendingPlayingUpdate = true;
            yPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Mirror of pause with true; with no player the call is ignored and no timer starts.
     */
    public void play() {
        SimpleExoPlayer yPlayer = player;
        if(yPlayer != null) {
            this.playWhenReady = true;
            this.startTimer();
            this.pendingPlayingUpdate = true;
            yPlayer.setPlayWhenReady(true);
        }
    }

    public double getPositionSeconds() {
        SimpleExoPlayer yPlayer = player;
        if(yPlayer != null) {
            long pos = yPlayer.getCurrentPosition();
            // Same conversion as the duration: 1500 ms gives 1.5.
            return MathUtilsKt.maxDouble((((double)pos) / 1000), 0.0);
        }
        return 0.0;
    }

    public float getVolume() {
        return this.volume;
    }

    /**
     * Returns 0 when there is no player or no video format yet; getVideoHeight follows the same
     * rule.
     */
    public int getVideoWidth() {
        SimpleExoPlayer yPlayer = player;
        if(yPlayer != null) {
            Format format = yPlayer.getVideoFormat();
            if(null != format) {
                return format.width;
            }
        }
        return 0;
    }

    public int getVideoHeight() {
        SimpleExoPlayer yPlayer = player;
        if(yPlayer != null) {
            Format format = yPlayer.getVideoFormat();
            if(null != format) {
                return format.height;
            }
        }
        return 0;
    }

    public void setVolume(float value) {
        // Stored even without a player; onPlayerStateChanged re-applies it on every state-3
        // callback.
        this.volume = value;
        SimpleExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.setPlaybackParameters(new PlaybackParameters(this.volume));
        }

    }

    public void seekTo(double positionSeconds, Function1 onFinished) {
        SimpleExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            // Stored before the seek call so onSeekProcessed finds it. Without a player the
            // callback is neither stored nor invoked.
            this.seekCallback = onFinished;
            // A truncating cast from seconds to milliseconds: 2.0005 s gives 2000 ms.
            exoPlayer.seekTo((long)(positionSeconds * (double)1000));
        }

    }


    public void release() {
        // The timer is cancelled even when no player exists.
        this.cancelTimer();
        SimpleExoPlayer yPlayer = this.player;
        if(null != yPlayer) {
            // Removed before release so this object stops receiving the player's events.
            yPlayer.removeListener((Player.EventListener)this);
            yPlayer.removeAnalyticsListener((AnalyticsListener)this);
            yPlayer.release();
            player = null;
            trackSelector = null;
            // Resetting started makes the next open again wait for its first finished load or
            // source error.
            started = false;
        }
    }

    /**
     * This and the other overrides with empty bodies do nothing. Only onLoadingChanged,
     * onSeekProcessed, onPlayerError and onPlayerStateChanged, the variants without an EventTime,
     * change state.
     */
    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs) {
    }

    @Override
    public void onTimelineChanged(AnalyticsListener.EventTime eventTime, int state) {
    }

    @Override
    public void onShuffleModeChanged(AnalyticsListener.EventTime eventTime, boolean shuffleModeEnabled) {
    }

    @Override
    public void onDecoderDisabled(AnalyticsListener.EventTime eventTime, int track, DecoderCounters counters) {
    }

    @Override
    public void onUpstreamDiscarded(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onSeekStarted(AnalyticsListener.EventTime eventTime) {
    }

    @Override
    public void onDecoderInputFormatChanged(AnalyticsListener.EventTime eventTime, int width, Format format) {
    }

    @Override
    public void onMetadata(AnalyticsListener.EventTime eventTime, Metadata metadata) {
    }

    @Override
    public void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int playbackState) {
    }

    @Override
    public void onRepeatModeChanged(AnalyticsListener.EventTime eventTime, int state) {
    }

    @Override
    public void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int outputBufferSize, long outputBufferCount, long elapsedSinceLastFeedMs) {
    }

    @Override
    public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int repeatMode, int shuffleMode, int enabledChanged, float audioVolume) {
    }

    @Override
    public void onDecoderInitialized(AnalyticsListener.EventTime eventTime, int outputMode, String decoderName, long initializedMs) {
    }

    @Override
    public void onSeekProcessed(AnalyticsListener.EventTime eventTime) {
    }

    @Override
    public void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onDecoderEnabled(AnalyticsListener.EventTime eventTime, int inputBufferSize, DecoderCounters counters) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Acts once per player: the first time loading stops before started is set, buffering is
        // reported true; later loading changes are ignored.
        if(!this.started && !isLoading) {
            this.started = true;
            this.setBuffering(true);
        }
    }

    @Override
    public void onPositionDiscontinuity(int repeatMode) {
    }

    @Override
    public void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onAudioSessionIdChanged(AnalyticsListener.EventTime eventTime, int mediaPeriodIndex) {
    }

    @Override
    public void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoads, long bytesLoaded, long totalDurationMs) {
    }

    // reports a finished seek to the pending callback
    @Override
    public void onSeekProcessed() {
        // Invokes only the latest seek's callback, with true, then clears it so a later seek event
        // cannot call it again; with no player the callback stays pending.
        if (this.player != null) {
            Function1 callback = this.seekCallback;
            if (callback != null) {
                if (callback != null) {
                    callback.invoke(true);
                }

                this.seekCallback = null;
            }
        }

    }

    @Override
    public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
    }

    @Override
    public void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Only a source-type error (type 0) arriving before the first finished load marks the
        // start and reports buffering false; other error types, or any error after the start,
        // change nothing here.
        if(null != error && !this.started && error.type == 0) {
            this.started = true;
            this.setBuffering(false);
        }
    }

    @Override
    public void onPlaybackParametersChanged(AnalyticsListener.EventTime eventTime, PlaybackParameters playbackParameters) {
    }

    @Override
    public void onLoadingChanged(AnalyticsListener.EventTime eventTime, boolean loading) {
    }

    @Override
    public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object surface, long renderTimeMs) {
    }

    @Override
    public void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onDrmKeysRestored(AnalyticsListener.EventTime eventTime) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onDrmKeysRemoved(AnalyticsListener.EventTime eventTime) {
    }

    @Override
    public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // State 1 (idle) reports buffering false. State 3 (ready) applies renderer disabling and
        // the stored volume before reporting buffering true. State 4 (ended) calls onEnded. State
        // 2 (buffering) takes the default branch and changes nothing.
        switch(playbackState) {
            case 1:
                this.setBuffering(false);
                break;
            case 3:
                // Runs on every callback that reports state 3, including ones caused only by a
                // play or pause while ready, so the parameters are set again each time.
                if(null != trackSelector) {
                    applyTrackSelection(trackSelector);
                }

                this.setVolume(this.volume);
                this.setBuffering(true);
                break;
            case 4:
                // Called on every callback that reports state 4, so a play or pause after the end
                // triggers onEnded again.
                this.listener.onEnded(this);
                break;
            default:
                break;
        }

        // Runs for every state, so playing tracks the play-when-ready flag; the
        // pendingPlayingUpdate set by play and pause guarantees one notification.
        this.setPlaying(playWhenReady);
    }

    /**
     * Load errors seen through analytics are ignored; only onPlayerError affects state.
     */
    @Override
    public void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }


}
