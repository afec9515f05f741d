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

    // The caption loader's names: the track list of a video, and one track's transcript.
    public final ArrayList fetchTracks(String vid) {
        return loadCaptions(vid);
    }

    public final org.json.JSONArray fetchCaptions(ArrayList tracks, String vid, String sid) {
        return buildTranscript(tracks, vid, sid);
    }
}
