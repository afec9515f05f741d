package app.talk;

import java.util.ArrayList;

import captions.CaptionTrackCache;

import kotlin.jvm.internal.Intrinsics;

/**
 * Caption tracks are fetched through the shared preferences store under "/yt/c".
 */
public final class YoutubeCaptionLoader extends CaptionTrackCache {

    public final ArrayList loadCaptions(String vid) {
        Intrinsics.checkNotNullParameter(vid, "vid");
        return super.fetchTracks(vid, AppContext.INSTANCE.getPreferences(), "/yt/c");
    }
}
