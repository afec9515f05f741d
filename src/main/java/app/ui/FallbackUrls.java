/*
 * Keeps an ordered list of candidate Uris and a cursor into it, so a load that gets no response
 * can move on to the next candidate. setUrls must run first: it wraps each Uri in a map under
 * "url" and rewinds the cursor. The other two methods read the entry at the cursor or advance it
 * and warn with a toast.
 */
package app.ui;

import android.net.Uri;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;

public final class FallbackUrls {
    private ArrayList urls;
    private int urlIndex;

    public final Uri getCurrentUrl() {
        // Before setUrls there is no list, so the current url is null.
        ArrayList arrayList = this.urls;
        if (arrayList != null) {
            MathUtilsKt.ensure(this, arrayList.size() > this.urlIndex);
            Object entry = arrayList.get(this.urlIndex);
            Object url = ((ArrayMap) entry).get("url");
            // An entry whose "url" value is not a Uri, such as a null element of the list given to
            // setUrls, reads as null.
            if (!(url instanceof Uri)) {
                url = null;
            }
            return (Uri) url;
        }
        return null;
    }

    public final boolean retryWithNextUrl(HostActivity hostActivity, boolean syncing) {
        boolean isUri = false;
        MathUtilsKt.ensure(this, this.urls != null);
        ArrayList arrayList = this.urls;
        if (arrayList == null) {
            return false;
        }
        // With urls [a, b] and index 0, the first retry moves to b and returns true; the second
        // finds 2 < 2 false and returns false, leaving the index at 1.
        if (this.urlIndex + 1 < arrayList.size()) {
            int nextIndex = this.urlIndex + 1;
            this.urlIndex = nextIndex;
            // The cursor advances before the type check, so a null entry is stepped past but still
            // ends this retry with false.
            Object entry = arrayList.get(nextIndex);
            Object url = ((ArrayMap) entry).get("url");
            if (url instanceof Uri) {
                isUri = true;
            }
            if (isUri) {
                String str = "Loading: No Response.\nTrying again with alternative URL.";
                if (syncing) {
                    str = str + "\nSync Timing may not accurate.";
                }
                Uri uri = (Uri) url;
                // Remote here means the Uri's path is not an existing file.
                if (UriUtils.isRemote(uri)) {
                    str = str + "\n'New Dictation(Non-Streaming)' might be helpful";
                }
                ContextUtilsKt.showToast(hostActivity, str, false, 10000);
                return true;
            }
        }
        return false;
    }

    public final void setUrls(ArrayList arrayList) {
        MathUtilsKt.ensure(this, !arrayList.isEmpty());
        ArrayList list = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Object uri = (Uri) it.next();
            ArrayMap arrayMap = new ArrayMap();
            arrayMap.put("url", uri);
            list.add(arrayMap);
        }
        this.urls = list;
        this.urlIndex = 0;
    }
}
