package app.ui;

import android.graphics.Typeface;

public final class FontHolder {
    private final kotlin.Lazy primaryFont = kotlin.LazyKt.lazy(PrimaryFontLoader.INSTANCE);
    private final kotlin.Lazy secondaryFont = kotlin.LazyKt.lazy(SecondaryFontLoader.INSTANCE);

    /**
     * Returns the wrapped loader's value; the loader needs the activity registered in AppContext.
     */
    public final Typeface getPrimaryFont() {
        return (Typeface) this.primaryFont.getValue();
    }

    public final Typeface getSecondaryFont() {
        return (Typeface) this.secondaryFont.getValue();
    }

    // The secondary font is the text font (dejavu_sans), the primary one the icon font
    // (fontawesome); the panels name them by use.
    public final Typeface regular() {
        return getSecondaryFont();
    }

    public final Typeface textTypeface() {
        return getSecondaryFont();
    }

    public final Typeface getTypeface() {
        return getSecondaryFont();
    }

    /** The text font in its bold style. */
    public final Typeface bold() {
        return Typeface.create(getSecondaryFont(), Typeface.BOLD);
    }

    public final Typeface getDefaultTypeface() {
        return getSecondaryFont();
    }

    public final Typeface typeface() {
        return getSecondaryFont();
    }

    public final Typeface iconTypeface() {
        return getPrimaryFont();
    }

    public final Typeface getRegular() {
        return regular();
    }

    public final Typeface getBold() {
        return bold();
    }

    public final Typeface getDefault() {
        return getSecondaryFont();
    }
}
