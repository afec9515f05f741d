/*
 * Gathers three theme attribute ids as constants, each equal to its R.attr entry.
 */
package app.res;

import app.talk.R;

/**
 * Theme attribute resource ids read by HighlightTinter.
 */
public abstract class ThemeAttrs {
    public static final int highlightColorAttr = R.attr.highlightColorAttr;
    public static final int highlightEnabledAttr = R.attr.highlightEnabledAttr;
    public static final int targetColorAttr = R.attr.targetColorAttr;
}
