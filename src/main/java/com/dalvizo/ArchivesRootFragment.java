/*
 * Root fragment of a bottom tab built on HistoryCalendarFragment. After the activity is created it
 * makes the root layout visible and then hands the saved state and this fragment to a
 * BottomTabsCoordinator. The coordinator is told of each resume as well. Child views are cached by
 * id until the view is destroyed, and dismissal scrolls to the end instead of closing anything.
 */
package com.dalvizo;

import android.os.Bundle;
import android.view.View;

import app.dictation.HistoryCalendarFragment;

import app.talk.BottomTabsCoordinator;
import app.talk.ViewIds;

import app.ui.Dismissable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ArchivesRootFragment extends HistoryCalendarFragment implements Dismissable {
    /**
     * One coordinator per fragment instance, given this fragment on both callbacks so it sees the
     * creation and every resume.
     */
    private final BottomTabsCoordinator lifecycleHelper = new BottomTabsCoordinator();
    public Map viewCache = new LinkedHashMap();

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDismiss() {
        scrollToEnd();
    }

    // looks the view up once and keeps it in the cache
    @Override
    public View findCachedView(int resId) {
        View findViewById;
        Map map = this.viewCache;
        Integer valueOf = Integer.valueOf(resId);
        View view = (View) map.get(valueOf);
        if (view == null) {
            View view2 = getView();
            // A null view or a missing id returns null without caching, so a later call retries
            // the lookup.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The result is not null-checked, so rootLayout must exist in this fragment's view when
        // the activity is created.
        findCachedView(ViewIds.rootLayout).setVisibility(View.VISIBLE);
        this.lifecycleHelper.onActivityCreated(savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleHelper.onResume(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super, so a recreated view starts with an empty cache.
        clearViewCache();
    }
}
