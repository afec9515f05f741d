/*
 * Supplies AppContext's lazy app name. It reads the app_name string resource through the activity
 * that the activity tracker holds at the first read.
 */
package app.talk;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppNameProvider extends Lambda implements Function0 {

    public static final AppNameProvider INSTANCE = new AppNameProvider();

    AppNameProvider() {
        super(0);
    }

    @NonNull
    @Override
    public final String invoke() {
        AppCompatActivity act = AppContext.INSTANCE.getActivityRef().get();
        // This throws if no activity is tracked yet, so the name can only be read after one has
        // been set.
        Intrinsics.checkNotNull(act);
        String string = act.getResources().getString(StringRes.app_name);
        Intrinsics.checkNotNullExpressionValue(string, "act.resources.getString(R.string.app_name)");
        return string;
    }
}
