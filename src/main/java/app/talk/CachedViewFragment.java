/*
 * A fragment base that caches child views by id, so repeated lookups skip findViewById. It drops
 * the cache when the view is destroyed, and uses AppContext's shared ServerRequest as its talk
 * store.
 */
package app.talk;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

import app.talk2.VocabularyFragment;
import app.ui.CachedJsonStore;

public abstract class CachedViewFragment extends VocabularyFragment {
    public Map viewCache14;

    public CachedViewFragment() {
        super();
        viewCache14 = new LinkedHashMap();
    }

    @Override
    public void clearViewCache() {
        viewCache14.clear();
    }

    /**
     * On a cache miss it searches the current view and caches only a view it finds. With no view
     * or no match it returns null and caches nothing, so a later call searches again.
     */
    @Override
    public View findChildView(int id) {
        Map cache = viewCache14;
        View v = (View) cache.get(id);

        if (v == null) {
            View view = this.getView();
            if (view != null) {
                v = view.findViewById(id);
                if (v != null) {
                    cache.put(id, v);
                    return v;
                }
            }

            v = null;
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is torn down, so views from an old hierarchy are never returned
        // for a new one.
        this.clearViewCache();
    }

    @NonNull
    @Override
    public CachedJsonStore getTalkStore() {
        return AppContext.INSTANCE.getPreferences();
    }

}
