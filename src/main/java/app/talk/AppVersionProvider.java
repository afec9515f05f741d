/*
 * Supplies the version name for AppContext's lazy appVersion. It reads the package manager's info
 * for the current activity's own package, and any failure is rethrown as it is instead of being
 * wrapped.
 */
package app.talk;

import android.content.Context;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppVersionProvider extends Lambda implements Function0 {

    public static final AppVersionProvider INSTANCE = new AppVersionProvider();

    AppVersionProvider() {
        super(0);
    }

    @NonNull
    @Override
    public final String invoke() {
        try {
            Context act = AppContext.INSTANCE.getActivityRef().get();
            Intrinsics.checkNotNull(act);
            String ver = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
            return ver;
        } catch (Exception e) {
            // The generic rethrow lets a checked exception such as
            // PackageManager.NameNotFoundException leave invoke without a throws clause or a
            // wrapper exception.
            throw AppVersionProvider.<RuntimeException>rethrow(e);
        }
    }

    // Passes a checked exception through unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
