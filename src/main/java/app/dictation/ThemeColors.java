/*
 * Supplies the dictation view's colors, choosing the background, text and highlight colors from
 * the shared environment's dark-mode flag, with a fixed accent color and a default color taken
 * from the base class.
 */
package app.dictation;

import android.graphics.Color;

import app.talk.AppContext;

import app.dictation2.DictationBase;

public abstract class ThemeColors extends DictationBase {
    public final int getDefaultColor() {
        return this.getBaseColor();
    }

    public final int getBackgroundColor() {
        // In dark mode this is a fixed color int; in light mode the color is parsed from a hex
        // string.
        return AppContext.shared.getEnvironment().isDarkMode() ? -16777216 : Color.parseColor("#fff7f7f7");
    }

    public final int getTextColor() {
        // Text is white in dark mode and near-black otherwise, the reverse of the background
        // choice.
        return Color.parseColor(AppContext.shared.getEnvironment().isDarkMode() ? "#ffffffff" : "#ff111111");
    }

    public final int getAccentColor() {
        return Color.parseColor("#1abd9c");
    }

    public final int getHighlightColor() {
        AppContext app = AppContext.shared;
        // In dark mode the highlight comes from the shared palette; in light mode a fixed hex
        // color is used.
        return app.getEnvironment().isDarkMode() ? app.getPalette().getHighlight() : Color.parseColor("#e67d22");
    }
}
