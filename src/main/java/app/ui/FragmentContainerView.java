/*
 * Wraps a fragment in a view. The constructor adds an inner LinearLayout with a generated id and 8
 * dp margins, then commits a transaction that replaces whatever occupies that container with the
 * fragment. clearContent undoes this by removing the fragment and then detaching the container.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public class FragmentContainerView extends BaseActivityView {
    private final LinearLayout container;
    private final Fragment fragment;
    public Map containerCache;

    public final Fragment getFragment() {
        return fragment;
    }

    @Override
    public void clearContent() {
        FragmentTransaction f = this.getAct().getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(f, "act.supportFragmentManager.beginTransaction()");
        f.remove(fragment);
        // commitAllowingStateLoss lets the removal go ahead even after the activity has saved its
        // state, where a plain commit would throw.
        f.commitAllowingStateLoss();
        this.removeView(container);
    }

    public FragmentContainerView(HostActivity act, Fragment fragment) {
        super(act);
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        containerCache = new LinkedHashMap();
        this.fragment = fragment;
        this.container = new LinearLayout(act);
        // The fragment transaction finds its container by id, so the layout needs a unique one
        // before replace is called.
        this.container.setId(View.generateViewId());
        this.addView(this.container);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.setMargins(MathUtilsKt.dpToPx(8), MathUtilsKt.dpToPx(8), MathUtilsKt.dpToPx(8), MathUtilsKt.dpToPx(8));
        this.container.setLayoutParams(params);
        FragmentTransaction f = act.getSupportFragmentManager().beginTransaction();
        Intrinsics.checkNotNullExpressionValue(f, "act.supportFragmentManager.beginTransaction()");
        f.replace(this.container.getId(), fragment);
        f.commit();
    }
}
