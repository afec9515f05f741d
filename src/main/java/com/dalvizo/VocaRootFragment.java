/*
 * A cached-view fragment that forwards onActivityCreated and onResume to a BottomTabsCoordinator,
 * each after the superclass call, and answers onDismiss with handleBackPress.
 */
package com.dalvizo;

import android.os.Bundle;

import app.talk.BottomTabsCoordinator;
import app.talk2.ViewCacheFragment;
import app.ui.Dismissable;

/**
 * Root of the Vocabulary tab: the keyword list, with the bottom tabs selecting this tab.
 */
public final class VocaRootFragment extends ViewCacheFragment implements Dismissable {
    /**
     * One coordinator per fragment instance; it is handed this fragment with each lifecycle call.
     */
    private final BottomTabsCoordinator lifecycleHelper = new BottomTabsCoordinator();

    @Override
    public void onDismiss() {
        // The tab tapped again scrolls the keywords to the top, as the other tabs do.
        handleBackPress();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after super, so the coordinator runs once the superclass has handled the restored
        // state.
        this.lifecycleHelper.onActivityCreated(savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleHelper.onResume(this);
    }
}
