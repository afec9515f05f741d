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
}
