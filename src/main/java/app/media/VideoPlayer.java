package app.media;

import G0.n_2;
import G0.q_2;
import G0.r_2;
import G0.z_2;

import L0.j_2;

import Y1.l_2;

import a1.p_2;

import app.ui.HostActivity;
import app.ui.MathUtilsKt;

import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import b1.A_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import m0.F_2;
import m0.G_2;
import m0.h_2;
import m0.w_2;
import m0.y_2;

/**
 * Wraps one player instance and turns its callbacks into playing, buffering and ended
 * notifications; create it with open and drop it with release.
 */
public final class VideoPlayer implements y_2.b_2, n0.b_2 {

    public interface VideoPlayerListener {
        void d(VideoPlayer player, boolean isPlaying);
        void f(VideoPlayer player, boolean isBuffering);
        void c(VideoPlayer player);
    }

    private final VideoPlayerListener listener;
    private final HostActivity context;
    private final a1.l_2 bandwidthMeter = new a1.l_2();
    private Y0.c_2 trackSelector;
    private boolean started; // set once the first load finished or the first source error arrived
    private F_2 player;
    private l_2 seekCallback;

    private boolean playing;
    private boolean buffering;
    private boolean playWhenReady;
    private boolean videoEnabled = true, audioEnabled = true;
    private Timer positionTimer;
    private float volume = 1.0f;
    private boolean pendingPlayingUpdate;
    private boolean pendingBufferingUpdate;

    public VideoPlayer(VideoPlayerListener listener, HostActivity context) {
        this.listener = listener;
        this.context = context;
    }

    public final F_2 getPlayer() {
        return player;
    }

    public final HostActivity getContext() {
        return context;
    }

    // disables the renderers of the switched-off video / audio tracks and every other renderer
    private void applyTrackSelection(Y0.c_2 it) {
        // Does nothing while both tracks are enabled, so no earlier override is ever cleared by
        // this method.
        if (!this.videoEnabled || !this.audioEnabled) {
            Y0.c_2.d_2 parameters = it.u();
            ArrayList vides = new ArrayList();
            ArrayList auds = new ArrayList();
            ArrayList others = new ArrayList();
            F_2 exoPlayer = this.player;
            Integer count = exoPlayer != null ? exoPlayer.h() : null;
            // Unboxing throws a NullPointerException when no player exists, so this must run only
            // after prepare has created one.
            int rendererCount = count;

            for (int i = 0; i < rendererCount; ++i) {
                F_2 currentPlayer = this.player;
                Integer type = currentPlayer != null ? currentPlayer.G(i) : null;
                // Renderer type 2 is treated as video and 1 as audio; any other type, or a null
                // type, goes to the others list and is always disabled.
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

            Y0.c_2.e_2 trackSelection = parameters.h();
            Iterator iterator = vides.iterator();

            Object element;
            while(iterator.hasNext()) {
                element = iterator.next();
                Integer i = (Integer) element;
                trackSelection.c(i, !this.videoEnabled);
            }

            iterator = auds.iterator();

            while(iterator.hasNext()) {
                element = iterator.next();
                Integer i = (Integer) element;
                trackSelection.c(i, !this.audioEnabled);
            }

            iterator = others.iterator();

            while(iterator.hasNext()) {
                element = iterator.next();
                Integer i = (Integer) element;
                trackSelection.c(i, true);
            }

            // The overrides take effect only once handed back to the selector; building them alone
            // changes nothing.
            Y0.c_2.d_2 overrides = trackSelection.a();
            it.I(overrides);
        }

    }

    private final q_2 buildMediaSource(Uri uri, String overrideExtension) {
        // The inferred type picks the source builder; any type other than 0 to 3 throws instead of
        // falling back.
        int type = A_2.G(uri, overrideExtension);

        Object mediaSource;
        switch (type) {
            case 1:
                mediaSource = this.buildSmoothStreamingSource(uri);
                break;
            case 2:
                mediaSource = this.buildHlsSource(uri);
                break;
            case 3:
                mediaSource = this.buildProgressiveSource(uri);
                break;
            case 0:
                mediaSource = this.buildDashSource(uri);
                break;
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }


        return (q_2)mediaSource;
    }

    private q_2 buildDashSource(Uri uri) {
        p_2 http = new p_2("ua");
        J0.g_2.a_2 cs = new J0.g_2.a_2(new p_2("ua", bandwidthMeter));
        J0.d_2 mediaSource = new J0.d_2.e_2(cs, http).a(uri);
        return mediaSource;
    }

    private q_2 buildProgressiveSource(Uri uri) {
        n_2 dataSource = new n_2(uri, new a1.n_2(this.context, "ua"),  new r0.c_2(), context.s(), (n_2.a_2)(new LoadErrorHandler()));
        return dataSource;
    }

    private q_2 buildHlsSource(Uri uri) {
        a1.n_2 factory = new a1.n_2(this.context, A_2.D(this.context, "ua"), bandwidthMeter);


        q_2 mediaSource = new j_2(uri, factory, context.s(), (r_2)(new app.media.MediaEventHandler()));
        return mediaSource;
    }

    private q_2 buildSmoothStreamingSource(Uri uri) {
        p_2 http = new p_2("ua");
        N0.a_2.a_3 cs = new N0.a_2.a_3(new p_2("ua", bandwidthMeter));
        N0.d_2 mediaSource = new N0.d_2.b_2(cs, http).a(uri);
        return (q_2)mediaSource;
    }

    private void setBuffering(boolean value) {
        // A pending flag forces one callback even when the value is unchanged, so listeners hear
        // the first state after prepare.
        if (this.buffering != value || this.pendingBufferingUpdate) {
            this.buffering = value;
            this.pendingBufferingUpdate = false;
            this.listener.f(this, this.buffering);
        }
    }

    private void setPlaying(boolean value) {
        // Same rule as buffering: the pending flag forces one listener call after play or pause
        // even if playing is unchanged.
        if (this.playing != value || this.pendingPlayingUpdate) {
            this.playing = value;
            this.pendingPlayingUpdate = false;
            this.listener.d(this, this.playing);
        }
    }

    private void prepare(Uri uri, boolean video, boolean audio) {
        this.videoEnabled = video;
        this.audioEnabled = audio;

        q_2 mediaSource  = this.buildMediaSource(uri, null);

        // A new selector and player are built on every open; the previous player is not released
        // here, so callers should call release first.
        this.trackSelector = new Y0.c_2(new Y0.a_2.a_3(bandwidthMeter));
        this.playing = false;
        // Buffering is reset to false but marked pending, so the first buffering report reaches
        // the listener even if it is false.
        this.pendingBufferingUpdate = true;
        this.buffering = false;
        m0.g_2 renderersFactory = new m0.g_2(this.context);
        F_2 createdPlayer = m0.j_2.a(renderersFactory, this.trackSelector, new m0.e_2());
        this.player = createdPlayer;
        F_2 yPlayer = player;
        if(yPlayer != null) {
            yPlayer.n((y_2.b_2)this);
            yPlayer.W((n0.b_2)this);
            // Listeners are attached before the source is handed to the player, so no early state
            // change is missed.
            yPlayer.v(mediaSource, true, false);
        }
    }

    private void cancelTimer() {
        Timer timer = this.positionTimer;
        if(null != timer) {
            timer.cancel();
            this.positionTimer = null;
        }
    }

    // polls every 500 ms until the player's play-when-ready matches the requested state
    private void startTimer() {
        // Only one poll timer runs at a time; a second play or pause replaces the first.
        this.cancelTimer();
        Timer timer = this.positionTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The check runs on the host handler rather than the timer thread, so it is
                // ordered with the player callbacks.
                Handler hc = VideoPlayer.this.getContext().s();
                hc.post(() -> checkPlayingState(VideoPlayer.this));
            }

            private static final void checkPlayingState(VideoPlayer videoPlayer) {
                F_2 player = videoPlayer.getPlayer();
                boolean playWhenReady = player != null && player.f();
                // The timer stops only once the player reflects the request; until then it keeps
                // firing, with the first tick after 500 ms.
                if(playWhenReady == videoPlayer.playWhenReady) {
                    videoPlayer.cancelTimer();
                    videoPlayer.setPlaying(playWhenReady);
                }

            }
        }, 500L, 500L);
    }

    public double getDurationSeconds() {
        F_2 yPlayer = player;
        if(yPlayer != null) {
            long dur = yPlayer.getDuration();
            // Milliseconds become seconds, for example 90500 ms gives 90.5 s.
            return MathUtilsKt.minDouble((((double)dur) / 1000), 0.0);
        }
        return 0.0;
    }

    public boolean isBuffering() {
        return this.buffering;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setMuted(boolean muted) {
        F_2 yPlayer = player;
        if(yPlayer != null) {
            // Muting sets the player value to 0 and unmuting to 1; the stored volume is left
            // untouched.
            yPlayer.g0(muted ? 0 : 1);
        }
    }

    public boolean hasVideoFrame() {
        return  this.getVideoWidth() > 0 && this.getVideoHeight() > 0;
    }

    public final void open(Uri uri, boolean video, boolean audio) {
        this.prepare(uri, video, audio);
    }

    public void pause() {
        F_2 yPlayer = player;
        if(yPlayer != null) {
            this.playWhenReady = false;
            this.startTimer();
            // Marked pending so the next setPlaying call notifies the listener even if the value
            // matches.
            this.pendingPlayingUpdate = true;
            yPlayer.q(false);
        }
    }

    public void play() {
        F_2 yPlayer = player;
        if(yPlayer != null) {
            this.playWhenReady = true;
            this.startTimer();
            this.pendingPlayingUpdate = true;
            yPlayer.q(true);
        }
    }

    public double getPositionSeconds() {
        F_2 yPlayer = player;
        if(yPlayer != null) {
            long pos = yPlayer.H();
            return MathUtilsKt.minDouble((((double)pos) / 1000), 0.0);
        }
        return 0.0;
    }

    public float getVolume() {
        return this.volume;
    }

    public int getVideoWidth() {
        F_2 yPlayer = player;
        if(yPlayer != null) {
            m0.n_2 format = yPlayer.a0();
            if(null != format) {
                return format.r;
            }
        }
        return 0;
    }

    public int getVideoHeight() {
        F_2 yPlayer = player;
        if(yPlayer != null) {
            m0.n_2 format = yPlayer.a0();
            if(null != format) {
                return format.s;
            }
        }
        return 0;
    }

    public void setVolume(float value) {
        this.volume = value;
        F_2 exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.a(new w_2(this.volume));
        }

    }

    public void seekTo(double positionSeconds, l_2 onFinished) {
        F_2 exoPlayer = this.player;
        if (exoPlayer != null) {
            // Only one callback is kept; a new seek before the last finishes replaces the earlier
            // callback, which is never called.
            this.seekCallback = onFinished;
            // Seconds become whole milliseconds, for example 12.3456 s gives 12345 ms with the
            // fraction cut off.
            exoPlayer.seekTo((long)(positionSeconds * (double)1000));
        }

    }


    public void release() {
        this.cancelTimer();
        F_2 yPlayer = this.player;
        if(null != yPlayer) {
            yPlayer.o((y_2.b_2)this);
            yPlayer.c0((n0.b_2)this);
            yPlayer.release();
            // Clearing the started flag lets the next open report its first load or first error
            // again.
            player = null;
            trackSelector = null;
            started = false;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void A(n0.b_2.a_2 eventTime, int droppedFrames, long elapsedMs) {
    }

    @Override
    public void B(n0.b_2.a_2 eventTime, int state) {
    }

    @Override
    public void C(n0.b_2.a_2 eventTime, boolean shuffleModeEnabled) {
    }

    @Override
    public void D(n0.b_2.a_2 eventTime, int track, p0.g_2 counters) {
    }

    @Override
    public void E(n0.b_2.a_2 eventTime, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void F(n0.b_2.a_2 eventTime) {
    }

    @Override
    public void G(n0.b_2.a_2 eventTime, int width, m0.n_2 format) {
    }

    @Override
    public void H(n0.b_2.a_2 eventTime, C0.a_2 metadata) {
    }

    @Override
    public void I(n0.b_2.a_2 eventTime, int playbackState) {
    }

    @Override
    public void J(n0.b_2.a_2 eventTime, int state) {
    }

    @Override
    public void K(n0.b_2.a_2 eventTime, int outputBufferSize, long outputBufferCount, long elapsedSinceLastFeedMs) {
    }

    @Override
    public void L(n0.b_2.a_2 eventTime, int repeatMode, int shuffleMode, int enabledChanged, float audioVolume) {
    }

    @Override
    public void M(n0.b_2.a_2 eventTime, int outputMode, String decoderName, long initializedMs) {
    }

    @Override
    public void N(n0.b_2.a_2 eventTime) {
    }

    @Override
    public void a(n0.b_2.a_2 eventTime, h_2 error) {
    }

    @Override
    public void b(w_2 playbackParameters) {
    }

    @Override
    public void c(n0.b_2.a_2 eventTime, int inputBufferSize, p0.g_2 counters) {
    }

    @Override
    public void d(G_2 timeline, Object manifest, int reason) {
    }

    @Override
    public void e(boolean isLoading) {
        // The first time loading stops, buffering is reported as true; later loading changes are
        // ignored.
        if(!this.started && !isLoading) {
            this.started = true;
            this.setBuffering(true);
        }
    }

    @Override
    public void f(int repeatMode) {
    }

    @Override
    public void g(n0.b_2.a_2 eventTime, r_2.b_2 loadEventInfo, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void h(n0.b_2.a_2 eventTime, int mediaPeriodIndex) {
    }

    @Override
    public void i(n0.b_2.a_2 eventTime, int totalLoads, long bytesLoaded, long totalDurationMs) {
    }

    // reports a finished seek to the pending callback
    @Override
    public void j() {
        // After release the player is null, so a late seek event does not invoke a stale callback.
        if (this.player != null) {
            l_2 callback = this.seekCallback;
            if (callback != null) {
                if (callback != null) {
                    callback.invoke(true);
                }

                this.seekCallback = null;
            }
        }

    }

    @Override
    public void k(n0.b_2.a_2 eventTime, boolean playWhenReady, int playbackState) {
    }

    @Override
    public void l(n0.b_2.a_2 eventTime) {
    }

    @Override
    public void m(z_2 trackGroups, Y0.g_2 trackSelections) {
    }

    @Override
    public void n(h_2 error) {
        // Only a source error of type 0 that arrives before the first load is reported, as
        // buffering false; later errors are ignored.
        if(null != error && !this.started && error.h == 0) {
            this.started = true;
            this.setBuffering(false);
        }
    }

    @Override
    public void o(n0.b_2.a_2 eventTime, w_2 playbackParameters) {
    }

    @Override
    public void p(n0.b_2.a_2 eventTime, boolean loading) {
    }

    @Override
    public void q(n0.b_2.a_2 eventTime, Surface surface) {
    }

    @Override
    public void r(n0.b_2.a_2 eventTime, r_2.b_2 loadEventInfo, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void s(n0.b_2.a_2 eventTime) {
    }

    @Override
    public void t(boolean shuffleModeEnabled) {
    }

    @Override
    public void u(n0.b_2.a_2 eventTime) {
    }

    @Override
    public void v(n0.b_2.a_2 eventTime, z_2 trackGroups, Y0.g_2 trackSelections) {
    }

    @Override
    public void w(n0.b_2.a_2 eventTime, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void x(n0.b_2.a_2 eventTime, r_2.b_2 loadEventInfo, r_2.c_2 mediaLoadData) {
    }

    @Override
    public void y(boolean playWhenReady, int playbackState) {
        switch(playbackState) {
            case 1:
                this.setBuffering(false);
                break;
            case 3:
                // Track choices are applied once the player reports ready, after the renderers are
                // known; volume is re-sent at that point too.
                if(null != trackSelector) {
                    applyTrackSelection(trackSelector);
                }

                this.setVolume(this.volume);
                this.setBuffering(true);
                break;
            case 4:
                // State 4 reports the end to the listener; playing is still updated right after.
                this.listener.c(this);
                break;
            default:
                break;
        }

        // Runs for every state, so the playing flag follows the player's play-when-ready value.
        this.setPlaying(playWhenReady);
    }

    @Override
    public void z(n0.b_2.a_2 eventTime, r_2.b_2 loadEventInfo, r_2.c_2 mediaLoadData, IOException error, boolean wasCanceled) {
    }


}
