package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Stand-in for ExoPlayer's ExoPlayerFactory, which ExoPlayer 2.14.2 no longer has: it hands on to
 * {@link SimpleExoPlayer.Builder} of 2.14.2. Players of that older API only warned when used from another
 * thread (the app reads the position from its timer threads); 2.14.2 throws unless told otherwise.
 */
public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
            TrackSelector trackSelector, LoadControl loadControl) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, renderersFactory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        player.setThrowsWhenUsingWrongThread(false);
        return player;
    }
}
