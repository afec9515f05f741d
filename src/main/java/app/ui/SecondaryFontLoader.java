/*
 * Lazy source of FontHolder's secondary font: on first use it takes the activity registered in
 * AppContext and loads font resource DrawableIds.iconPrimary through ResourcesCompat.
 */
package app.ui;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import app.talk.AppContext;
import app.talk.DrawableIds;

final class SecondaryFontLoader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final SecondaryFontLoader INSTANCE = new SecondaryFontLoader();

    SecondaryFontLoader() {
        super(0);
    }

    @Override
    public final Typeface invoke() {
        MainActivity activity = AppContext.instance.getListeners().getActivity();
        // The activity must be non-null when FontHolder first asks, because the Lazy runs this
        // only once.
        Typeface font = ResourcesCompat.getFont(activity, DrawableIds.iconPrimary);
        return font;
    }
}
