/*
 * Theme color palette for the UI. Nearly every getter reads the dark-mode setting from AppContext
 * on each call and picks one of two fixed colors, so results follow a settings change at once.
 * getPrimaryColor instead reads a color resource once through a lazy loader and keeps it for the
 * object's life. Several getters alias others, and getBackgroundColor and getTextColor stay open
 * for subclasses.
 */
package app.ui;

import android.graphics.Color;

import app.talk.AppContext;

public abstract class ThemeColors {
    private final kotlin.Lazy backgroundColor = kotlin.LazyKt.lazy(BackgroundColorLoader.INSTANCE);
    private final kotlin.Lazy borderColor = kotlin.LazyKt.lazy(BorderColorLoader.INSTANCE);
    private final kotlin.Lazy accentColor = kotlin.LazyKt.lazy(AccentColorLoader.INSTANCE);
    private final kotlin.Lazy highlightColor = kotlin.LazyKt.lazy(HighlightColorLoader.INSTANCE);
    /**
     * Resolved on the first getPrimaryColor call through the activity held at that moment and
     * cached afterwards, so later theme or activity changes do not alter it.
     */
    private final kotlin.Lazy primaryColor = kotlin.LazyKt.lazy(PrimaryColorLoader.INSTANCE);
    private final kotlin.Lazy dividerColor = kotlin.LazyKt.lazy(DividerColorLoader.INSTANCE);
    private final kotlin.Lazy accentBlueColor = kotlin.LazyKt.lazy(AccentBlueColorLoader.INSTANCE);
    private final kotlin.Lazy linkColor = kotlin.LazyKt.lazy(LinkColorLoader.INSTANCE);

    public int getBackgroundColor() {
        return Color.parseColor(AppContext.instance.getSettings().isDarkMode() ? "#101010" : "#efefef");
    }

    public final int getBorderColor() {
        return Color.parseColor(AppContext.instance.getSettings().isDarkMode() ? "#ff333333" : "#ffdfdfdf");
    }

    public final int getCardColor() {
        boolean dark = AppContext.instance.getSettings().isDarkMode();
        // Dark mode gives rgb(28, 28, 30) and light mode rgb(242, 242, 247); in both, blue sits
        // slightly above the other channels.
        return Color.rgb(dark ? 28 : 242, dark ? 28 : 242, dark ? 30 : 247);
    }

    public final int getDisabledColor() {
        return AppContext.instance.getSettings().isDarkMode() ? Color.rgb(209, 209, 214) : -12303292;
    }

    public final int getDividerColor() {
        boolean dark = AppContext.instance.getSettings().isDarkMode();
        return Color.rgb(dark ? 72 : 199, dark ? 72 : 199, dark ? 74 : 204);
    }

    public final int getErrorColor() {
        AppContext.instance.getSettings().isDarkMode();
        return Color.parseColor("#d75452");
    }

    public final int getGrayColor() {
        AppContext.instance.getSettings().isDarkMode();
        return Color.rgb(142, 142, 147);
    }

    public final int getInactiveColor() {
        // Inactive, muted and gray share one value, so changing getGrayColor changes all three.
        return getGrayColor();
    }

    public final int getInverseTextColor() {
        // As ARGB ints, -1 is opaque white and -16777216 (0xFF000000) is opaque black.
        return AppContext.instance.getSettings().isDarkMode() ? -1 : -16777216;
    }

    public final int getLineColor() {
        return getDividerColor();
    }

    public final int getLinkColor() {
        return Color.parseColor(AppContext.instance.getSettings().isDarkMode() ? "#0c62b8" : "#0f82ff");
    }

    public final int getMutedColor() {
        return getGrayColor();
    }

    public final int getOnPrimaryColor() {
        return AppContext.instance.getSettings().isDarkMode() ? -1 : -16777216;
    }

    public final int getOnSurfaceColor() {
        return AppContext.instance.getSettings().isDarkMode() ? -1 : -16777216;
    }

    public final int getOrangeColor() {
        AppContext.instance.getSettings().isDarkMode();
        return Color.parseColor("#FF8C00");
    }

    public final int getOverlayColor() {
        // In dark mode, mask 2 forces alpha to 1.0, so the result is opaque gray 51, 51, 51 from
        // 0.2 × 255; light mode gives -1, opaque white.
        return AppContext.instance.getSettings().isDarkMode() ? ColorUtils2.makeGrayColorDefaults(0.2f, 0.0f, 2, (Object) null) : -1;
    }

    public final int getPrimaryColor() {
        return ((Number) this.primaryColor.getValue()).intValue();
    }

    public final int getPrimaryTextColor() {
        return AppContext.instance.getSettings().isDarkMode() ? -1 : -16777216;
    }

    public final int getShadowColor() {
        boolean dark = AppContext.instance.getSettings().isDarkMode();
        return Color.rgb(dark ? 99 : 174, dark ? 99 : 174, dark ? 102 : 178);
    }

    public final int getSuccessColor() {
        AppContext.instance.getSettings().isDarkMode();
        return Color.parseColor("#ff34c759");
    }

    public final int getSurfaceColor() {
        return Color.parseColor(AppContext.instance.getSettings().isDarkMode() ? "#121212" : "#fefefe");
    }

    public int getTextColor() {
        return getPrimaryTextColor();
    }

    public final int getWarningColor() {
        boolean dark = AppContext.instance.getSettings().isDarkMode();
        // Red stays 255: dark mode gives rgb(255, 159, 10), light mode rgb(255, 149, 0).
        return Color.rgb(255, dark ? 159 : 149, dark ? 10 : 0);
    }
}
