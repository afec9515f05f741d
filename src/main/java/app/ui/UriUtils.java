package app.ui;

import android.net.Uri;

public abstract class UriUtils {
    /**
     * A Uri without a path, or whose path is not an existing file, counts as remote.
     */
    public static final boolean isLocal(Uri uri) {
        String path = uri.getPath();
        return path != null && StringUtilsKt.fileExists(path);
    }

    public static final boolean isRemote(Uri uri) {
        return !isLocal(uri);
    }

    /** A stream is any Uri that is not a downloaded file. */
    public static final boolean isStreamUri(Uri uri) {
        return isRemote(uri);
    }

    /**
     * A downloaded (local) file can be opened twice at no cost, so the combined player plays its
     * sound through the audio player beside the video; a stream plays through the video player
     * alone.
     */
    public static final boolean hasSeparateAudio(Uri uri) {
        return isLocal(uri);
    }
}
