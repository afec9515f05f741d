/*
 * Static wrapper that forwards the existence check unchanged to StringUtilsKt.fileExists.
 */
package app.ui;

/** File checks under the item classes' name. */
public final class FileHelper {
    private FileHelper() {
    }

    public static boolean fileExists(String path) {
        return StringUtilsKt.fileExists(path);
    }
}
