package captions;

import android.net.Uri;

public abstract class StreamResolver {
    /**
     * Returns null when parseVideoId finds no id in the parsed URL.
     */
    public static final String getVideoId(String url) {
        Z1.l_2.e(url, "<this>");
        Uri u = Uri.parse(url);
        Z1.l_2.d(u, "u");
        return YouTubeUrlParser.parseVideoId(u);
    }
}
