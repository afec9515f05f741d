/*
 * Recent-list root fragment for a bottom tab, built on TalkDictationBaseFragment. It sets up a tab
 * bar of Recent and Bookmark with Recent marked selected, and caches child views by id alongside
 * the base's own cache. Dismissal tries back handling first, then clears a non-empty search, then
 * navigates to the bookmark list. After the activity is created the root layout is made visible
 * and lifecycle events go to a BottomTabsCoordinator.
 */
package com.dalvizo;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalvizo.base.MyRecyclerView;

import app.talk.AppContext;
import app.talk.BottomTabsCoordinator;
import app.talk.TalkDictationBaseFragment;
import app.talk.ViewIds;

import app.ui.Dismissable;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TalkDictationRootFragment extends TalkDictationBaseFragment implements Dismissable {
    private final BottomTabsCoordinator lifecycleHelper = new BottomTabsCoordinator();
    public Map viewCache;

    public TalkDictationRootFragment() {
        super();
        // Cache made in the constructor, before any callback can look up a view.
        this.viewCache = new LinkedHashMap();
    }

    @Override
    public void clearViewCache() {
        // The list's own lookups (the base's cache) go with the view too.
        super.clearViewCache();
        // Cleared after the base's cache; onDestroyView calls this after super, so both caches are
        // empty once the view goes.
        this.viewCache.clear();
    }

    @Override
    protected void setupTabs() {
        super.setupTabs();
        // Without access, no title or custom tab items are set.
        if (!AppContext.instance.getAccessPolicy().isAllowed(this)) {
            return;
        }
        setTitle("");
        // "Recent" tab (the current one): leave editing mode
        final class RecentTabAction extends Lambda implements Function2 {
            RecentTabAction() {
                // Arity 2: the action gets the tab's map and the tapped view.
                super(2);
            }

            public final void onAction(Map m, View v) {
                Intrinsics.checkNotNullParameter(m, "m");
                Intrinsics.checkNotNullParameter(v, "v");
                // Editing is turned off before handleBack, so the back step runs on a list that is
                // no longer editing.
                if (((MyRecyclerView) TalkDictationRootFragment.this.findViewCached(ViewIds.recyclerView)).getEditing()) {
                    ((MyRecyclerView) TalkDictationRootFragment.this.findViewCached(ViewIds.recyclerView)).setEditing(false);
                }
                TalkDictationRootFragment.this.handleBack();
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                onAction((Map) obj, (View) obj2);
                return Unit.INSTANCE;
            }
        }
        // "Bookmark" tab: go to the bookmark list
        final class BookmarkTabAction extends Lambda implements Function2 {
            BookmarkTabAction() {
                super(2);
            }

            public final void onAction(Map m, View v) {
                Intrinsics.checkNotNullParameter(m, "m");
                Intrinsics.checkNotNullParameter(v, "v");
                View view = TalkDictationRootFragment.this.getView();
                if (view != null) {
                    // Plain navigation by action id; does nothing if the view is gone.
                    Navigation.findNavController(view).navigate(ViewIds.actionRecentToBookmark, null, null);
                }
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                onAction((Map) obj, (View) obj2);
                return Unit.INSTANCE;
            }
        }
        // Only the Recent map has selected=true, marking it as the current tab; list order is tab
        // order.
        setItems(CollectionsKt.arrayListOf(new Map[]{MapsKt.mapOf(TuplesKt.to("title", "Recent"), TuplesKt.to("selected", Boolean.TRUE),
                TuplesKt.to("action", new RecentTabAction())), MapsKt.mapOf(TuplesKt.to("title", "Bookmark"), TuplesKt.to("action", new BookmarkTabAction()))}));
        // Runs after setItems, so the host gets the finished list.
        pushToHost();
    }

    // a non-empty search is cleared first; otherwise go to the bookmark list
    @Override
    public void onDismiss() {
        // A true result means the base used up the back step.
        if (handleBack()) {
            return;
        }
        CharSequence query = ((SearchView) findViewCached(ViewIds.search)).getQuery();
        Intrinsics.checkNotNullExpressionValue(query, "search.query");
        if (query.length() > 0) {
            ((SearchView) findViewCached(ViewIds.search)).clearFocus();
            ((SearchView) findViewCached(ViewIds.search)).setQuery("", true);
            return;
        }
        View view = getView();
        if (view != null) {
            NavController navController = Navigation.findNavController(view);
            navController.navigate(ViewIds.actionRecentToBookmark, null, null);
        }
    }

    // looks the view up once and keeps it in the cache
    @Override
    public View findViewCached(int resId) {
        View findViewById;
        Map map = this.viewCache;
        Integer valueOf = Integer.valueOf(resId);
        View view = (View) map.get(valueOf);
        if (view == null) {
            View view2 = getView();
            if (view2 != null && (findViewById = view2.findViewById(resId)) != null) {
                // Only found views are stored; misses return null and are retried next time.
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
        // rootLayout must exist here, since the lookup result is used without a null check.
        findViewCached(ViewIds.rootLayout).setVisibility(View.VISIBLE);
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
        // After super, clearing both this cache and the base's.
        clearViewCache();
    }
}
