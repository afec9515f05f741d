/*
 * Caches view lookups by id for a fragment. findCachedView returns a stored view, or searches the
 * fragment's root view and stores any hit. The cache is emptied when the fragment's view is
 * destroyed, so no old views outlive it.
 */
package app.talk2;

import android.view.View;

import app.talk.ViewFragmentBase;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CachedViewFragment extends ViewFragmentBase {

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    @Override
    public View findCachedView(int id) {
        View v = viewCache.get(id);
        if (v != null) return v;
        View root = getView();
        if (root == null) return null;
        View found = root.findViewById(id);
        // Misses are not stored, so an id that is absent now is searched again on the next call.
        if (found != null) viewCache.put(id, found);
        return found;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
