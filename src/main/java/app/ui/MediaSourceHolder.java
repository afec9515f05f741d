/*
 * Keeps an ordered list of media Uris and a cursor into it. setUris replaces the whole list and
 * rewinds the cursor to the first entry. getCurrentUri reads at the cursor, and advance moves it
 * forward or wraps it back to the start.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The player's media addresses in the order to try them, and which one is current.
 */
public final class MediaSourceHolder {
    private final ArrayList<Uri> uris = new ArrayList<>();
    private int index;

    public final void setUris(ArrayList uris) {
        this.uris.clear();
        for (Object uri : uris) {
            // Items that are not Uris are parsed from their string form, so a list of Strings and
            // a list of Uris both work.
            this.uris.add(uri instanceof Uri ? (Uri) uri : Uri.parse(String.valueOf(uri)));
        }
        this.index = 0;
    }

    /** The address in use, or null when there is none. */
    public final Uri getCurrentUri() {
        return this.index < this.uris.size() ? this.uris.get(this.index) : null;
    }

    /**
     * Moves on to the next address; true when there is one. With wrap, the last one is followed
     * by the first again.
     */
    public final boolean advance(Context context, boolean wrap) {
        if (this.index + 1 < this.uris.size()) {
            this.index++;
            return true;
        }
        // On an empty list even wrap returns false and index stays 0, so getCurrentUri keeps
        // returning null.
        if (wrap && !this.uris.isEmpty()) {
            this.index = 0;
            return true;
        }
        return false;
    }
}
