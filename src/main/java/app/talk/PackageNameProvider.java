/*
 * Supplies AppContext's lazy package name from the activity that is currently tracked. Reading it
 * before any activity is set fails the null check. Once read, the lazy keeps the value.
 */
package app.talk;

import android.content.Context;

import androidx.annotation.NonNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PackageNameProvider extends Lambda implements Function0 {

    public static final PackageNameProvider INSTANCE = new PackageNameProvider();

    PackageNameProvider() {
        super(0);
    }

    @NonNull
    @Override
    public final String invoke() {
        Context act = AppContext.INSTANCE.getActivityRef().get();
        Intrinsics.checkNotNull(act);
        return act.getPackageName();
    }
}
