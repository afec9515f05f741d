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
}
