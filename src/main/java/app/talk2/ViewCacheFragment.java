/*
 * Finds child views by id and memoises them per fragment, dropping the memo when the view
 * hierarchy is destroyed.
 */
package app.talk2;

import android.view.View;

import app.talk.CachedViewFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ViewCacheFragment extends CachedViewFragment {
    public Map cache;

    public ViewCacheFragment() {
        super();
        this.cache = new LinkedHashMap();
    }

    @Override
    public void clearViewCache() {
        this.cache.clear();
    }

    @Override
    public View findChildView(final int n) {
        final Map cache = this.cache;
        Object o;
        // Only hits are stored; an id that is not found, or is asked for before the view exists,
        // returns null and is looked up again next time.
        if ((o = cache.get(n)) == null) {
            final View view = this.getView();
            View view2;
            if (view != null && (view2 = view.findViewById(n)) != null) {
                cache.put(n, view2);
                o = view2;
            } else {
                o = null;
            }
        }
        return (View) o;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after teardown so a later hierarchy never gets views from the old one.
        this.clearViewCache();
    }
}
