/*
 * Supplies the primary theme color to a kotlin Lazy: each invoke resolves ColorRes.primary through
 * the resources of the activity AppContext currently holds.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.talk.AppContext;
import app.talk.ColorRes;

final class PrimaryColorLoader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final PrimaryColorLoader INSTANCE = new PrimaryColorLoader();

    PrimaryColorLoader() {
        super(0);
    }

    @Override
    public final Integer invoke() {
        AppCompatActivity activity = AppContext.instance.getListeners().getActivity();
        // The activity must be non-null at call time; the ARGB int is boxed because Function0
        // returns an object.
        return Integer.valueOf(activity.getResources().getColor(ColorRes.primary));
    }
}
