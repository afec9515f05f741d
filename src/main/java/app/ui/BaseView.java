/*
 * Maps UI roles to colours: each role getter forwards to a ThemeColors getter, and many roles
 * share one, so changing a ThemeColors getter recolours every role that reads it. The accent and
 * highlight alone come from loader objects through Kotlin lazies.
 */
package app.ui;

import app.talk.AppContext;

/**
 * Base of the app's colour holder (AppTheme): the colours the screens read by role, each taken from
 * the shared ThemeColors palette, so they follow dark mode on every read as those do.
 */
public abstract class BaseView extends ThemeColors {
    /**
     * Each lazy runs its loader once, on the first read, and returns that value for the life of
     * the object, so accent and highlight do not follow later theme changes the way the
     * ThemeColors reads can.
     */
    private final kotlin.Lazy accent = kotlin.LazyKt.lazy(AccentColorLoader.INSTANCE);
    private final kotlin.Lazy highlight = kotlin.LazyKt.lazy(HighlightColorLoader.INSTANCE);

    /** 1 for the dark theme, 0 for the light one. */
    public final int getThemeIndex() {
        // Read from the settings on every call, so it changes as soon as dark mode is switched.
        return AppContext.instance.getSettings().isDarkMode() ? 1 : 0;
    }

    // The screens' default background (Screen.applyBackground paints it behind every page).
    public final int getBaseColor() {
        return getBackgroundColor();
    }

    public final int getForegroundColor() {
        return getOnSurfaceColor();
    }

    public final int getText() {
        return getOnSurfaceColor();
    }

    public final int getTitle() {
        return getOnSurfaceColor();
    }

    public final int contentColor() {
        return getOnSurfaceColor();
    }

    public final int getInfo() {
        return getGrayColor();
    }

    public final int subTextColor() {
        return getGrayColor();
    }

    public final int secondaryColor() {
        return getGrayColor();
    }

    public final int getAccent() {
        // The lazy holds an Object, so the value is cast to Number and unboxed; a loader that
        // yields anything else throws ClassCastException here.
        return ((Number) accent.getValue()).intValue();
    }

    public final int getHighlight() {
        return ((Number) highlight.getValue()).intValue();
    }

    public final int getPrimary() {
        return getPrimaryColor();
    }

    public final int primaryColor() {
        return getPrimaryColor();
    }

    public final int buttonColor() {
        return getPrimaryColor();
    }

    public final int disabledColor() {
        return getDisabledColor();
    }

    public final int getControlColor() {
        return getPrimaryColor();
    }

    public final int getSpinnerColor() {
        return getPrimaryColor();
    }

    public final int getProgressColor() {
        return getPrimaryColor();
    }

    /** Panels and popups: the card colour. */
    public final int getBackground() {
        return getCardColor();
    }

    public final int getPanelColor() {
        return getCardColor();
    }

    public final int getTintColor() {
        return getCardColor();
    }

    public final int zoomColor() {
        return getCardColor();
    }

    public final int dictationColor() {
        return getCardColor();
    }

    public final int getPressedColor() {
        return getDividerColor();
    }

    /** Icons: gray, or the accent when active. */
    public final int getIconColor() {
        // This getter itself always returns gray; the active variants are the separate
        // activeIconColor and activeTint below.
        return getGrayColor();
    }

    public final int icon() {
        return getIconColor();
    }

    public final int getIconTint() {
        return getIconColor();
    }

    public final int toolbarIconColor() {
        return getIconColor();
    }

    public final int activeIconColor() {
        return getAccent();
    }

    public final int activeTint() {
        return getAccent();
    }

    /** Switch: primary when on, divider/surface colours when off. */
    public final int getThumbOnColor() {
        // The on-state thumb and track both use the primary colour, so thumb and track differ only
        // in the off state.
        return getPrimaryColor();
    }

    public final int getTrackOnColor() {
        return getPrimaryColor();
    }

    public final int getThumbOffColor() {
        return getSurfaceColor();
    }

    public final int getTrackOffColor() {
        return getDividerColor();
    }

    // The Kotlin screens call these by role name.
    public final int textColor() {
        // textColor reads getTextColor, while text and getText read the on-surface colour, so the
        // two can differ.
        return getTextColor();
    }

    public final int text() {
        return getText();
    }

    public final int accent() {
        return getAccent();
    }

    public final int highlight() {
        return getHighlight();
    }

    public final int primary() {
        return getPrimary();
    }

    public final int background() {
        return getBackground();
    }

    public final int iconTint() {
        return getIconTint();
    }
}
