/*
 * Answers the pull gesture by reloading the web fragment and clearing the pull spinner straight
 * away.
 */
package com.dalvizo;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull to refresh on WebFragment: loads the page again; the loading panel shows the progress. */
final class RefreshListener2 implements SwipeRefreshLayout.OnRefreshListener {
    private final WebFragment fragment;

    RefreshListener2(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.reload();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.findCachedView(com.dalvizo.talkdict.ViewIds.refresh);
        // The view comes from the fragment's cache; when it is not there, the spinner is left as
        // it is.
        if (refresh != null) refresh.setRefreshing(false);
    }
}
