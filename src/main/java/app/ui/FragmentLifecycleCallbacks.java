/*
 * Default hooks for Screen fragments that subclasses can extend: onResume only checks its
 * argument, and onActivityCreated sets the bottom navigation bar in the fragment's view to label
 * visibility mode 1, skipping a fragment that has no view yet.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.talk.ViewIds;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentLifecycleCallbacks {
    public void onResume(Screen fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
    }

    public void onActivityCreated(Bundle bundle, Screen fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        View view = fragment.getView();
        if (view != null) {
            ((BottomNavigationView) view.findViewById(ViewIds.bottomNavigation)).setLabelVisibilityMode(1);
        }
    }
}
