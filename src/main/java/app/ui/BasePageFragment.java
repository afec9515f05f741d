package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Page base with a view cache that is emptied when its view is destroyed; it never handles back
 * itself.
 */
public abstract class BasePageFragment extends NavPageFragment {
    public Map cachedViews;

    public BasePageFragment() {
        cachedViews = new LinkedHashMap<>();
    }

    @Override
    public void clearCachedViews() {
        cachedViews.clear();
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after super so no stale views are kept.
        clearCachedViews();
    }

}
