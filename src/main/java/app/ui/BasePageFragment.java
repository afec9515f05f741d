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

    public void clearCachedViews() {
        cachedViews.clear();
    }

    public boolean canGoBack() {
        return false;
    }

    public void onShown() {
    }

    // The deck's calls: loading the page is showing it, and back goes where canGoBack says.
    @Override
    public void loadContent() {
        onShown();
    }

    @Override
    public boolean handleBackPress() {
        return canGoBack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after super so no stale views are kept.
        clearCachedViews();
    }

}
