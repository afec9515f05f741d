/*
 * Subclass of ArchivesDetailBaseFragment that gives one fixed section label for every name and
 * keeps a lazily filled lookup table of child views keyed by resource id. The table is filled from
 * the fragment's root view on first request and emptied when the view is destroyed, so no entry
 * outlives the hierarchy it came from.
 */
package com.dalvizo;

import android.view.View;

import app.dictation.ArchivesDetailBaseFragment;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ArchivesDetailFragment extends ArchivesDetailBaseFragment {
    public Map viewCache = new LinkedHashMap();

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public String sectionNameFor(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // Every name maps to the same constant; the argument is only null-checked.
        return "TED TALK";
    }

    // looks the view up once and keeps it in the cache
    @Override
    public View getCachedView(int resId) {
        View findViewById;
        Map map = this.viewCache;
        Integer valueOf = Integer.valueOf(resId);
        View view = (View) map.get(valueOf);
        if (view == null) {
            View view2 = getView();
            // Misses are not cached: with no view yet, or an id absent from the hierarchy, null is
            // returned and the next call runs findViewById again.
            if (view2 != null && (findViewById = view2.findViewById(resId)) != null) {
                this.viewCache.put(valueOf, findViewById);
                view = findViewById;
            } else {
                view = null;
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super, so views from the destroyed hierarchy are never returned once a new
        // view is built.
        clearViewCache();
    }
}
