/*
 * A deck item with a per-instance insertion-ordered map that is emptied when its view is
 * destroyed; shouldKeepState defaults to false.
 */
package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapStateFragment extends DeckItem {
    public Map cache;

    public MapStateFragment() {
        this.cache = new LinkedHashMap();
    }

    /**
     * Empties the cache.
     */
    @Override
    public void clearViewCache() {
        this.cache.clear();
    }

    public boolean shouldKeepState() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
