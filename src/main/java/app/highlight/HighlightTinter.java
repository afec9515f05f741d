/*
 * Tints colors toward a theme highlight color by an amount that grows with distance, but only when
 * the theme enables it and the color's RGB equals a theme target color. The constructor resolves
 * the flag, both colors and the display density once, and applyHighlight checks them before
 * calling blendColor.
 */
package app.highlight;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;
import app.res.ThemeAttrs;
import themeutils.MaterialColors;

public class HighlightTinter {
    private final int highlightColor;
    private final int targetColor;
    private final float density;
    private final boolean enabled;

    public HighlightTinter(Context context) {
        this.enabled = MaterialAttributes.resolveBoolean(context, ThemeAttrs.highlightEnabledAttr, false);
        this.highlightColor = MaterialColors.resolveThemeValue(context, ThemeAttrs.highlightColorAttr, Color.TRANSPARENT);
        this.targetColor = MaterialColors.resolveThemeValue(context, ThemeAttrs.targetColorAttr, Color.TRANSPARENT);
        this.density = context.getResources().getDisplayMetrics().density;
    }

    private boolean matchesTargetColor(@ColorInt int color) {
        // Alpha is forced to 255 before comparing, so only RGB must match; if the target attribute
        // is unresolved, its transparent default has alpha 0 and nothing matches.
        return ColorUtils.setAlphaComponent(color, 255) == targetColor;
    }

    // Blend fraction grows logarithmically with the density-independent distance, capped at 1.
    public float scaleForDistance(float distance) {
        final double divisor = 100.0d;
        float displayDensity = this.density;
        if (!(displayDensity <= 0.0f) && !(distance <= 0.0f)) {
            // E.g. distance 30 at density 3: log1p(10) ≈ 2.398, times 4.5 plus 2 ≈ 12.79, and
            // dividing by 100 gives about 0.128.
            float scale = (float) Math.log1p(distance / displayDensity) * 4.5f + 2.0f;
            return Math.min(scale / ((float) divisor), 1.0f);
        }

        return 0.0f;
    }

    @ColorInt
    public int blendColor(@ColorInt int color, float distance) {
        float amount = scaleForDistance(distance);
        int alpha = Color.alpha(color);
        // Blends the opaque color and then restores the original alpha, so a translucent input
        // stays translucent.
        int opaque = ColorUtils.setAlphaComponent(color, 255);
        int blended = MaterialColors.blendWithAlpha(opaque, highlightColor, amount);
        return ColorUtils.setAlphaComponent(blended, alpha);
    }

    @ColorInt
    public int applyHighlight(@ColorInt int color, float distance) {
        if (!enabled || !matchesTargetColor(color)) {
            return color;
        }

        return blendColor(color, distance);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
