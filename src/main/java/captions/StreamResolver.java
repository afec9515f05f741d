package captions;

import android.net.Uri;

public abstract class StreamResolver {
    /**
     * Returns null when parseVideoId finds no id in the parsed URL.
     */
    public static final String getVideoId(String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "<this>");
        Uri u = Uri.parse(url);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(u, "u");
        return YouTubeUrlParser.parseVideoId(u);
    }

    /** The YouTube video id the stream URL names; null when it names none. */
    public static final String resolve(String url) {
        return getVideoId(url);
    }
}
