package app.ui;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import app.AppContext;
import app.talk.DrawableIds;

final class SecondaryFontLoader extends Z1.m_2 implements Y1.a_2 {
    public static final SecondaryFontLoader INSTANCE = new SecondaryFontLoader();

    SecondaryFontLoader() {
        super(0);
    }

    @Override
    public final Typeface invoke() {
        // Needs the activity registered in AppContext listeners; getFont throws if the font
        // resource cannot be found.
        MainActivity activity = AppContext.instance.getListeners().getActivity();
        Typeface font = ResourcesCompat.getFont(activity, DrawableIds.iconPrimary);
        return font;
    }
}
