/*
 * Base for the app's screen fragments, with hooks that the host and the ad code call (ad shown,
 * banner updated, refresh, reset, host paused or resumed), all empty by default. Between onStart
 * and onStop each item is in the app's fragment list, which is how InterstitialCallback reaches
 * it. It keeps a per-view cache that is cleared when its view is destroyed, and it routes toasts
 * and confirm alerts through the hosting activity.
 */
package app.ui;

import kotlin.jvm.functions.Function0;

import app.talk.AppContext;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DeckItem extends Fragment {

    /**
     * Emptied in onDestroyView so that no view from a destroyed layout is reused.
     */
    public Map viewCache;

    {
        this.viewCache = new LinkedHashMap();
    }

    public abstract void loadContent();
    public abstract boolean handleBackPress();

    public void onAdShown() {
    }

    public void onBannerUpdated() {
    }

    public void onRefresh() {
    }

    /** Brings the item up to date (after a purchase, or from the toolbar); subclasses redraw. */
    public void refresh() {
        onRefresh();
    }

    public void onReset() {
    }

    /**
     * The Application's notices that the hosting activity paused or resumed.
     */
    public void onHostPaused() {
    }

    public void onHostResumed() {
    }

    /**
     * Does nothing when the item is not attached to a HostActivity.
     */
    protected final void requestBack() {
        FragmentActivity activity = getActivity();

        if (activity instanceof HostActivity hostActivity) {
            hostActivity.scheduleRefresh();
        }
    }

    /**
     * Bit 2 of mask replaces flag with false and bit 4 replaces duration with 1; a non-null last
     * argument throws.
     */
    public static void toast$default(DeckItem item, String str, boolean flag, int duration, int mask, Object obj) {
        boolean jBool;
        int jInt;

        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: toast");
        }

        jBool = (mask & 2) == 0 ? flag : false;
        jInt = (mask & 4) == 0 ? duration : 1;

        item.showToast(str, jBool, jInt);
    }

    /** The call with both defaults left out. */
    public static void showToast(DeckItem item, String str) {
        // Mask 6 sets both bits, so this shows str with flag false and duration 1.
        toast$default(item, str, false, 0, 6, null);
    }

    public final void showToast(String s, boolean flag, int duration) {
        FragmentActivity activity = getActivity();

        // A detached item shows no toast.
        if (activity != null) {
            ContextUtilsKt.showToast(activity, s, flag, duration);
        }
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    public final void showConfirmDialog(String msg, Function0 okAction) {
        FragmentActivity act = getActivity();

        if (act instanceof HostActivity hostAct) {
            // Mask 4 leaves the alert's third parameter at its default, so only the OK action is
            // set.
            HostActivity.showAlert$default(hostAct, msg, (Function0) okAction, (Function0) null, 4, (Object) null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onStart() {
        AppContext.instance.getFragments().add(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AppContext.instance.getFragments().remove(this);
        super.onStop();
    }

    public final View getContentView() {
        // requireActivity throws when the item is not attached.
        View view = (View)requireActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        return view;
    }
}
