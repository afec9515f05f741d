/*
 * Builds gray ARGB colors from fractions in 0..1, with a Kotlin default-argument entry point.
 */
package app.ui;

import android.graphics.Color;

public abstract class ColorUtils2 {
    public static final int makeGrayColor(float gray, float alpha) {
        // Truncates rather than rounds: a gray of 0.5 gives (int)127.5, which is 127 per channel.
        int level = (int) (gray * 255.0f);
        return Color.argb((int) (alpha * 255.0f), level, level, level);
    }

    public static int makeGrayColorDefaults(float gray, float alpha, int mask, Object marker) {
        // Bit 2 marks alpha as omitted, so it becomes 1.0, fully opaque.
        if ((mask & 2) != 0) {
            alpha = 1.0f;
        }
        return makeGrayColor(gray, alpha);
    }
}
