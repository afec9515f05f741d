/*
 * Collects the app's colour ids as constants, each equal to its R.color entry, so other code can
 * read them from one place.
 */
package app.talk;

/**
 * Colour resource ids read by the colour loaders.
 */
public abstract class ColorRes {
    public static final int accent = R.color.accent;
    public static final int accentBlue = R.color.accentBlue;
    public static final int background = R.color.background;
    public static final int border = R.color.border;
    public static final int divider = R.color.divider;
    public static final int highlight = R.color.highlight;
    public static final int primary = R.color.primary;
}
