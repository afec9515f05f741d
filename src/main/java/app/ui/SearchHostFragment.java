/*
 * Hosts a NavPageFragment inside a layout with a title, two button rows and a segmented control.
 * The content fragment must be set with setContentFragment before onCreateView, which commits it
 * into the child container and links it back to this host; onDestroyView removes it again. The
 * ButtonBarBuilder is created in onActivityCreated, so the update methods work only after that
 * point; each looks up its target view through a per-id cache and passes it to the builder.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.talk.LayoutIds;
import app.talk.ViewIds;

import com.dalvizo.base.MySegmentedGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class SearchHostFragment extends Fragment {

    private NavPageFragment contentFragment;
    public ButtonBarBuilder navHelper;

    /**
     * Before onActivityCreated has run, navHelper is null and this throws
     * UninitializedPropertyAccessException, so the return null after that call is never reached.
     */
    public final ButtonBarBuilder getNavHelper() {
        ButtonBarBuilder buttonBarBuilder = this.navHelper;
        if (buttonBarBuilder != null) {
            return buttonBarBuilder;
        }
        Intrinsics.throwUninitializedPropertyAccessException("navHelper");
        return null;
    }

    public final void setNavHelper(ButtonBarBuilder buttonBarBuilder) {
        Intrinsics.checkNotNullParameter(buttonBarBuilder, "<set-?>");
        this.navHelper = buttonBarBuilder;
    }

    public Map cachedViews = new LinkedHashMap();

    public void clearViewCache() {
        cachedViews.clear();
    }

    /**
     * Returns the cached view for id if there is one; otherwise looks it up in the root view and
     * caches it when found. Returns null without caching when the view is absent or there is no
     * root view yet, so a later call tries again.
     */
    public View findCachedView(int id) {
        Map viewCache = cachedViews;
        View cached = (View) viewCache.get(id);
        if (cached != null) {
            return cached;
        }
        View rootView = getView();
        if (rootView != null) {
            View findViewById = rootView.findViewById(id);
            if (findViewById != null) {
                viewCache.put(id, findViewById);
            } else {
                findViewById = null;
            }
            return findViewById;
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        this.setNavHelper(new ButtonBarBuilder(requireContext));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View o = inflater.inflate(LayoutIds.fragment_nav_host, viewGroup, false);

        getArguments();
        // The content fragment is attached only when the activity is a HostActivity and a content
        // fragment was set; otherwise the inflated layout is returned empty.
        if (getActivity() instanceof HostActivity) {
            if (contentFragment != null) {
                FragmentTransaction f = getChildFragmentManager().beginTransaction();
                Intrinsics.checkNotNullExpressionValue(f, "childFragmentManager.beginTransaction()");
                f.replace(ViewIds.childContainer, contentFragment);
                f.commit();
                contentFragment.setHostFragment(this);
            }
        }

        return o;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof HostActivity) {
            if (contentFragment != null) {
                FragmentTransaction f = getChildFragmentManager().beginTransaction();
                Intrinsics.checkNotNullExpressionValue(f, "childFragmentManager.beginTransaction()");
                f.remove(contentFragment);
                f.commitAllowingStateLoss();
            }
        }
        // The cache is cleared once the view is destroyed, so lookups on a later view never return
        // views from the old one.
        super.onDestroyView();
        clearViewCache();
    }

    public final void setContentFragment(NavPageFragment fragment) {
        contentFragment = fragment;
    }

    public final void updateLinks(ArrayList buttons) {
        getNavHelper().setPrimaryButtons((LinearLayout) findCachedView(ViewIds.primaryButtons), buttons);
    }

    public final void updateCards(ArrayList buttons) {
        getNavHelper().setSecondaryButtons((LinearLayout) findCachedView(ViewIds.secondaryButtons), buttons);
    }

    public final void updateSegments(ArrayList option) {
        getNavHelper().setSegmentedOptions((MySegmentedGroup) findCachedView(ViewIds.segmentedGroup), option);
    }

    public final void updateTitle(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        getNavHelper().setLabelText(((TextView) findCachedView(ViewIds.titleText)), s);
    }
}
