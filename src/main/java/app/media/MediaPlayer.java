/*
 * Abstract, engine-independent contract for playback that subclasses fill in: state queries,
 * transport control, timing in seconds, and an asynchronous seek whose Kotlin callback takes a
 * Boolean result. The nested listener interface carries state changes back with the player that
 * raised them.
 */
package app.media;

import kotlin.jvm.functions.Function1;

public abstract class MediaPlayer {


    public interface MediaPlayerListener {
        void onPlayingChanged(MediaPlayer mediaPlayer, boolean playing);
        void onReady(MediaPlayer mediaPlayer, boolean ready);
        void onEnded(MediaPlayer mediaPlayer);
    }

    public abstract boolean isReady();

    public abstract boolean isBuffering();

    public abstract void play();

    public abstract void pause();

    public abstract double getPositionSeconds();

    public abstract double getDurationSeconds();

    public abstract boolean isPlaying();

    public abstract float getPlaybackRate();

    public abstract void setPlaybackRate(float rate);

    public abstract void seekTo(double positionSeconds, Function1<? super Boolean, kotlin.Unit> onFinished);

    public abstract void setMuted(boolean muted);

    public abstract void release();
}
