/*
 * Hosts a navigation graph in an activity whose layout a subclass resolves through getViewById.
 * The typed getters cast the views found under fixed ids from ViewIds. onCreate inflates the
 * layout and installs the toolbar as the action bar. It then builds the graph, with an optional
 * start destination and arguments from the launching intent, and ties the toolbar to the
 * NavController. Back presses go to handleBackPressed first.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import app.talk.LayoutIds;
import app.talk.StyleResources;
import app.talk.ViewIds;

import com.dalvizo.base.MySegmentedGroup;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseNavActivity extends NavActivity {
    public Map viewCache = new LinkedHashMap();

    /**
     * Each typed getter below casts this result, so the layout must hold views of exactly those
     * types under those ids, or a ClassCastException follows.
     */
    public abstract View getViewById(int id);

    @Override
    public Toolbar getToolbar() {
        View v = getViewById(ViewIds.toolbar);
        return (Toolbar) v;
    }

    @Override
    public LinearLayout getSectionOneContainer() {
        View v = getViewById(ViewIds.sectionOneContainer);
        return (LinearLayout) v;
    }

    @Override
    public LinearLayout getSectionTwoContainer() {
        View v = getViewById(ViewIds.sectionTwoContainer);
        return (LinearLayout) v;
    }

    @Override
    public MySegmentedGroup getSegmentedGroup() {
        View v = getViewById(ViewIds.segmentedGroup);
        return (MySegmentedGroup) v;
    }

    @Override
    public TextView getTitleView() {
        View v = getViewById(ViewIds.titleView);
        return (TextView) v;
    }

    @Override
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(ViewIds.navHostFragment);
    }

    @Override
    public ViewGroup getPopHost() {
        View v = getViewById(ViewIds.popHost);
        ViewGroup group = (FrameLayout) v;
        // Throws NullPointerException when the layout has no pop host view.
        Intrinsics.checkNotNullExpressionValue(group, "POP_HOST");
        return group;
    }

    @Override
    public void onBackPressed() {
        // A true result means the press was consumed, so the default back handling is skipped.
        if (handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before getToolbar, since the view lookups need the inflated layout.
        setContentView(LayoutIds.activityNav);
        Toolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        // 0 is the default when the extra is absent, and it keeps the graph's own start
        // destination.
        int startDestIntent = getIntent().getIntExtra("startDestination", 0);
        Bundle startDestArgs = getIntent().getBundleExtra("startDestinationArgs");
        Fragment fragment = getSupportFragmentManager().findFragmentById(ViewIds.navHostFragment);
        if (fragment instanceof NavHostFragment) {
            NavHostFragment navHostFragment = (NavHostFragment) fragment;
            NavController navController = navHostFragment.getNavController();
            NavGraph graph = navController.getNavInflater().inflate(StyleResources.styleResId);
            Intrinsics.checkNotNullExpressionValue(graph, "navInflater.inflate(R.na\u2026gation.mobile_navigation)");
            if (startDestIntent != 0) {
                // Set before setGraph, because setGraph navigates to the start destination it
                // finds in the graph.
                graph.setStartDestination(startDestIntent);
            }
            if (startDestArgs != null) {
                navController.setGraph(graph, startDestArgs);
            } else {
                navController.setGraph(graph, null);
            }
            // Wired after setGraph, since setupWithNavController reads the graph to decide which
            // destinations are top-level.
            Toolbar toolbar2 = getToolbar();
            NavController navController2 = navHostFragment.getNavController();
            NavigationUI.setupWithNavController(toolbar2, navController2);
        }
    }
}
