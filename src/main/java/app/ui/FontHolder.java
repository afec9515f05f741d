package app.ui;

import android.graphics.Typeface;

public final class FontHolder {
    private final O1.e_2 primaryFont = O1.f_2.a(PrimaryFontLoader.INSTANCE);
    private final O1.e_2 secondaryFont = O1.f_2.a(SecondaryFontLoader.INSTANCE);

    /**
     * Returns the wrapped loader's value; the loader needs the activity registered in AppContext.
     */
    public final Typeface getPrimaryFont() {
        return (Typeface) this.primaryFont.getValue();
    }

    public final Typeface getSecondaryFont() {
        return (Typeface) this.secondaryFont.getValue();
    }
}
