/*
 * Static tint helpers, with apply and applyTint as aliases of tint. SRC_IN draws the colour only
 * where the drawable has pixels, keeps the drawable's alpha, and replaces any earlier colour
 * filter.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Colors a drawable (popup and panel backgrounds, icons) in one color, keeping its shape and alpha.
 */
public abstract class DrawableTint {
    public static final void tint(Drawable drawable, int color) {
        // A missing drawable is left alone.
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static final void apply(Drawable drawable, int color) {
        tint(drawable, color);
    }

    public static final void applyTint(Drawable drawable, int color) {
        tint(drawable, color);
    }
}
