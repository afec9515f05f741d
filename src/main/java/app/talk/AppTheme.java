package app.talk;

import android.graphics.Color;

import app.dictation.ThemeColors;

/**
 * [AppTheme] — app-level extensions over dictation's [ThemeColors].
 */
public final class AppTheme extends ThemeColors {

    public final int getIndex() {
        return getThemeIndex();
    }

    public final int getAccentColor2() { return Color.rgb(250, 185, 64); }

    /** The popups' background shape, which they tint. */
    public final android.graphics.drawable.Drawable popupBackground() {
        return AppContext.instance.getTabIcons().popupBackground();
    }
}
