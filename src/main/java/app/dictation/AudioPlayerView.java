/*
 * Plays a list of audio URLs back to back through ExoPlayer inside a loading overlay, and measures
 * elapsed time from the app clock rather than from the player. Subclasses fill the list returned
 * by getUrls. startPlayback then builds a fresh player over one concatenated source, and
 * pausePlayback and resumePlayback switch play-when-ready while shifting the clock bookkeeping.
 * releasePlayer tears the player down and puts the overlay back to Loading. The player's state
 * callback feeds listenerState, which isPlaybackActive and isPlayingVisible combine with the
 * overlay state. onPause and onResume both release the player, so playback must be started again
 * after either.
 */
package app.dictation;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import app.talk.AppContext;

import java.io.IOException;
import java.util.ArrayList;

import app.ui.HostActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class AudioPlayerView
    extends LoadingOverlay
{
    public enum PlaybackState
    {
        Unknown, NotPlaying, Playing
    }

    private SimpleExoPlayer player;

    /**
     * Last play-when-ready value reported by the player listener. It is Unknown from construction,
     * and again after each startPlayback until the first callback.
     */
    private PlaybackState listenerState;

    /**
     * Clock reading from which elapsed time is counted; resumePlayback moves it by the paused
     * span.
     */
    private double startTime;

    /**
     * Elapsed time frozen at the last pause. Zero means running or not started, and getElapsedTime
     * picks its branch on that.
     */
    private double elapsedAtPause;

    private final ArrayList urls = new ArrayList();

    /**
     * Receives load errors of each URL's source and ignores them, so a failing URL produces no
     * callback here.
     */
    private static final class PlayerErrorListener
        implements ExtractorMediaSource.EventListener
    {
        PlayerErrorListener() { }

        @Override
        public void onLoadError(IOException e) { }
    }

    public AudioPlayerView(HostActivity act, ViewGroup parent)
    {
        super(act, parent);

        this.listenerState = PlaybackState.Unknown;

        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
    }

    @Override
    public boolean isPlayingVisible()
    {
        return !this.isPlaybackActive();
    }

    @Override
    public void onPressed(View sender, Function0 action)
    {
        Intrinsics.checkNotNullParameter(sender, "sender");

        super.onPressed(sender, action);
    }

    protected final ArrayList getUrls()
    {
        // Returns the live list, not a copy, so whatever a subclass adds is exactly what
        // startPlayback iterates.
        return this.urls;
    }

    public final boolean isPlaybackActive()
    {
        // True while the overlay is Playing and the listener has not reported play-when-ready
        // true. That holds right after startPlayback (Unknown) and after a reported pause
        // (NotPlaying), and turns false once the player reports true. isPlayingVisible returns the
        // opposite.
        return this.getState() == LoadingState.Playing
                && this.listenerState != PlaybackState.Playing;
    }

    @Override
    public void onResume()
    {
        this.releasePlayer();

        super.onResume();
    }

    @Override
    public void onPause()
    {
        this.releasePlayer();

        super.onPause();
    }

    public void startPlayback()
    {
        this.listenerState = PlaybackState.Unknown;

        DefaultRenderersFactory factory = new DefaultRenderersFactory(this.getActivity());

        // ExoPlayer 2.14 hands the player's bandwidth meter to the selector itself.
        AdaptiveTrackSelection.Factory factory2 = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector selector = new DefaultTrackSelector(factory2);

        DefaultLoadControl control = new DefaultLoadControl();

        // The old player is released before its only reference is overwritten; otherwise nothing
        // here could release it any more.
        if (this.player != null)
        {
            this.player.release();
        }

        SimpleExoPlayer pl = this.player = ExoPlayerFactory.newSimpleInstance(
            this.getActivity(), factory, selector, control);

        // Sources are appended in list order and play as one timeline; an empty list gives a
        // source with nothing to play.
        ConcatenatingMediaSource source = new ConcatenatingMediaSource();

        for (String url : (ArrayList<String>) this.urls)
        {
            Uri uri = Uri.parse(url);

            // Each URL gets its own data source factory with a fixed user agent, and its events
            // are delivered on the activity's handler.
            DefaultDataSourceFactory factory3 = new DefaultDataSourceFactory(this.getActivity(), "ua");

            ExtractorMediaSource source2 = new ExtractorMediaSource(
                uri, factory3, new DefaultExtractorsFactory(), this.getActivity().getHandler(),
                new AudioPlayerView.PlayerErrorListener());

            source.addMediaSource(source2);
        }

        if (pl != null)
        {
            // The listener is attached before prepare, so it sees the state changes that preparing
            // causes.
            pl.addListener(new Player.EventListener()
            {
                @Override
                public void onTimelineChanged(Timeline tl, Object mf, int rs) { }

                @Override
                public void onTracksChanged(TrackGroupArray ta, TrackSelectionArray ts) { }

                @Override
                public void onLoadingChanged(boolean b) { }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
                {
                    // The early returns only skip storing the value already held, so after every
                    // callback listenerState matches playWhenReady. Example: Unknown then true
                    // stores Playing, a second true returns early, and false stores NotPlaying.
                    PlaybackState recorded = AudioPlayerView.this.listenerState;

                    if (recorded != PlaybackState.Unknown)
                    {
                        if (playWhenReady)
                        {
                            if (recorded == PlaybackState.Playing)
                            {
                                return;
                            }
                        }
                        else
                        {
                            if (recorded == PlaybackState.NotPlaying)
                            {
                                return;
                            }
                        }
                    }

                    AudioPlayerView.this.listenerState = (playWhenReady
                        ? PlaybackState.Playing
                        : PlaybackState.NotPlaying);
                }

                @Override
                public void onPositionDiscontinuity(int p) { }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters pp) { }

                @Override
                public void onRepeatModeChanged(int repeatMode) { }

                @Override
                public void onSeekProcessed() { }

                @Override
                public void onPlayerError(ExoPlaybackException playbackError) { }
            });
        }

        if (pl != null)
        {
            pl.prepare(source);
        }

        if (pl != null)
        {
            pl.setPlayWhenReady(true);
        }

        AppContext ctx = AppContext.INSTANCE;

        this.setState(LoadingState.Playing);

        this.startTime = ctx.getClock().now();

        this.elapsedAtPause = 0.0;

        this.updateLabel();
    }

    public void pausePlayback()
    {
        SimpleExoPlayer pl = this.player;

        if (pl != null)
        {
            pl.setPlayWhenReady(false);
        }

        // Freezes the elapsed span even when no player exists. Example: started at clock 10 and
        // paused at 25, this stores 15.
        this.elapsedAtPause = (
            AppContext.INSTANCE.getClock()
                .now() - this.startTime);

        this.updateLabel();
    }

    public double getElapsedTime()
    {
        // Zero when no player exists, as after releasePlayer. Otherwise it is the frozen pause
        // value when positive, else now minus startTime. A pause taken at exactly zero elapsed
        // falls into the running branch.
        double result = 0.0;

        if (this.player != null)
        {
            result = 0.0;

            if (this.elapsedAtPause > 0.0)
            {
                result = this.elapsedAtPause;
            }
            else
            {
                result = (
                    AppContext.INSTANCE.getClock()
                        .now() - this.startTime);
            }
        }

        return result;
    }

    public void resumePlayback()
    {
        SimpleExoPlayer pl = this.player;

        if (pl != null)
        {
            pl.setPlayWhenReady(true);
        }

        // Moves startTime back by the frozen span so counting continues from it. Example: paused
        // at 15 and resumed at clock 40, startTime becomes 25, and at clock 50 getElapsedTime
        // gives 25.
        double r = this.elapsedAtPause;

        this.elapsedAtPause = 0.0;

        this.startTime = (AppContext.INSTANCE.getClock().now() - r);

        this.updateLabel();
    }

    public void releasePlayer()
    {
        SimpleExoPlayer pl = this.player;

        if (pl != null)
        {
            pl.release();
        }

        // Clearing the field makes getElapsedTime return zero and lets startPlayback skip its own
        // release. listenerState and startTime keep their values until the next start.
        this.player = null;

        this.setState(LoadingState.Loading);

        this.elapsedAtPause = 0.0;

        this.updateLabel();
    }
}
