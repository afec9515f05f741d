/*
 * Looks up localized UI labels from the current activity's resources, mixing app strings from
 * StringRes with framework strings from android.R. Every lookup fetches the activity from
 * AppContext's listeners at call time rather than caching it, so the labels come from whichever
 * activity is current then. The short-named methods are aliases that delegate to the Text-suffixed
 * lookups.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.talk.AppContext;
import app.talk.StringRes;
import kotlin.jvm.internal.Intrinsics;

public abstract class StringProvider {
    /**
     * Intrinsics.checkNotNull throws a NullPointerException when no activity is registered, so
     * these lookups must run only while an activity is current; the resource id selects the string
     * for the activity's current configuration.
     */
    public final String getYesText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(StringRes.yes);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(R.string.yes)");
        return string;
    }

    /**
     * Same pattern as getYesText; only the resource id differs.
     */
    public final String getNoText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(StringRes.no);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(R.string.no)");
        return string;
    }

    /**
     * getSecondaryLabel returns this value, so changing it also changes the search page's done
     * button.
     */
    public final String getDoneText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(StringRes.done);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(R.string.done)");
        return string;
    }

    public final String getEditText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(StringRes.edit);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(R.string.edit)");
        return string;
    }

    public final String getCancelText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        // Cancel, OK and search-go come from the platform's own strings, not the app's resources,
        // so their wording follows the system translation.
        String string = activity.getResources().getString(android.R.string.cancel);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(android.R.string.cancel)");
        return string;
    }

    public final String getOkText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(android.R.string.ok);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(android.R.string.ok)");
        return string;
    }

    public final String getShadowingText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(StringRes.shadowing_and_more);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(\u2026ited_shadowing_and_more_)");
        return string;
    }

    public final String getVolumeUpText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(StringRes.fa_volume_up);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(R.string.fa_volume_up)");
        return string;
    }

    public final String getMicrophoneText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(StringRes.fa_microphone);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(R.string.fa_microphone)");
        return string;
    }

    public final String getSearchGoText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(android.R.string.search_go);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(\u2026droid.R.string.search_go)");
        return string;
    }

    /**
     * Unlike the Text-suffixed getters, this returns the resource string directly, without the
     * non-null result check.
     */
    public final String getSave() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        return activity.getResources().getString(StringRes.label_save);
    }

    /**
     * Alias of getCancelText, so the cancel label is the platform string.
     */
    public final String getCancel() {
        return getCancelText();
    }

    // The confirm popup's answers and the dialogs' confirm button.
    public final String getYes() {
        return getYesText();
    }

    /**
     * Delegates to getNoText, so both share the StringRes.no resource.
     */
    public final String getNo() {
        return getNoText();
    }

    /**
     * The confirm button uses the platform OK string.
     */
    public final String getConfirm() {
        return getOkText();
    }

    // The search page's two buttons: go (search), and done (the listener's onConfirm).
    public final String getPrimaryLabel() {
        return getSearchGoText();
    }

    public final String getSecondaryLabel() {
        return getDoneText();
    }

    /** The question the purchase flow asks before it starts a purchase. */
    public final String getBuyPrompt() {
        // Same activity lookup as the other getters; the string is returned without a result
        // check.
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        return activity.getResources().getString(StringRes.buy_prompt);
    }

    public final String getEnableBackgroundText() {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        String string = activity.getResources().getString(StringRes.enable_background);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(\u2026ion_to_enable_background)");
        return string;
    }
}
