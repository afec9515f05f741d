/*
 * Root fragment of a bottom tab built on TalkRemoteBaseFragment. Dismissal is left entirely to the
 * base's back handling, and child views are cached by id until the view is destroyed. After the
 * activity is created the root layout is made visible, and the creation and each resume are then
 * passed to a BottomTabsCoordinator.
 */
package com.dalvizo;

import android.os.Bundle;
import android.view.View;

import app.talk.BottomTabsCoordinator;
import app.talk.TalkRemoteBaseFragment;
import app.talk.ViewIds;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.Dismissable;

public final class TalkRemoteRootFragment extends TalkRemoteBaseFragment implements Dismissable {
    private final BottomTabsCoordinator lifecycleHelper = new BottomTabsCoordinator();
    public Map viewCache;

    public TalkRemoteRootFragment() {
        super();
        // Cache made in the constructor, before any lifecycle callback can use it.
        this.viewCache = new LinkedHashMap();
    }

    @Override
    public void clearViewCache() {
        this.viewCache.clear();
    }

    @Override
    public void onDismiss() {
        // The result of handleBack is ignored; dismissal always goes to the base.
        handleBack();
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
            // Misses (no view yet, or an id not in the hierarchy) return null without being
            // cached.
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
        // rootLayout must exist in this view; the returned view is used without a null check.
        findCachedView(ViewIds.rootLayout).setVisibility(View.VISIBLE);
        this.lifecycleHelper.onActivityCreated(savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The coordinator is told after the base has resumed.
        this.lifecycleHelper.onResume(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After super, so a recreated view starts with an empty cache.
        clearViewCache();
    }
}
