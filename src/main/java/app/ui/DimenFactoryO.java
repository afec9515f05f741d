/*
 * Lazy initializer for one Dimens field: invoke reads DIMEN_O from the activity the app currently
 * tracks and wraps that pixel float in a new DimenValue.
 */
package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import app.talk.AppContext;
import app.talk.DimenIds;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DimenFactoryO extends Lambda implements Function0 {
    public static final DimenFactoryO INSTANCE = new DimenFactoryO();

    DimenFactoryO() {
        super(0);
    }

    @Override
    public final Dimens.DimenValue invoke() {
        AppCompatActivity activity = AppContext.instance.getActivityTracker().getCurrent();
        // Throws when no activity is current at first access.
        Intrinsics.checkNotNull(activity);
        float value = activity.getResources().getDimension(DimenIds.DIMEN_O);
        return new Dimens.DimenValue(value);
    }
}
