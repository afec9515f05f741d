/*
 * Contract for a playable item: entries, text fields, release and reload hooks, plus the key,
 * URLs, paths and callbacks its download uses.
 */
package app.ui;

import java.util.ArrayList;

public interface Playable {
    ArrayList getItems();

    String getDescription();

    String getPath();

    String getName();

    String getTag();

    void release();

    void reload();

    // Download of the item's media file (DownloadQueue).
    String getKey();

    ArrayList<String> getUrls();

    String getTempPath();

    String getFinalPath();

    void onFinished();

    void onCleanup();
}
