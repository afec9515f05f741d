package com.dalvizo;

import android.os.Bundle;

import app.talk.BottomTabsCoordinator;
import app.talk2.ViewCacheFragment;

/**
 * Root of the Vocabulary tab: the keyword list, with the bottom tabs selecting this tab.
 */
public final class VocaRootFragment extends ViewCacheFragment {
    private final BottomTabsCoordinator lifecycleHelper = new BottomTabsCoordinator();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.lifecycleHelper.onActivityCreated(savedInstanceState, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleHelper.onResume(this);
    }
}
