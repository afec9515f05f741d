/*
 * Fragment base that lazily opens one PrefsStore for the path resolved from AA.1 and keeps it for
 * the instance's life; the first getScope call creates it and later calls return the same store.
 */
package app.ui;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import app.talk.AppFiles;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class ScopedActivity extends MappedBaseFragment {
    private final ArrayMap arrayCache = new ArrayMap();
    public Map cache3;

    private PrefsStore scope;

    public ScopedActivity() {
        this.cache3 = (Map) (new LinkedHashMap());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final PrefsStore getScope() {
        if (this.scope == null) {
            this.scope = new PrefsStore(AppFiles.resolvePath$default("AA.1",
                    null, 1, (Object) null));
        }

        PrefsStore store = this.scope;
        // This cannot fail here, since the field was filled just above whenever it was null.
        Intrinsics.checkNotNull(store);
        return store;
    }
}
