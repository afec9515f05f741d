/*
 * Tints a ProgressBar with one color, picking the indeterminate drawable or the progress drawable
 * by the bar's current mode.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.widget.ProgressBar;

public abstract class ProgressTinter {

    public static final void tintProgress(ProgressBar progressBar, int color) {
        if (progressBar.isIndeterminate()) {
            // SRC_IN keeps the drawable's shape and alpha but replaces its colors.
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    // Callers use these names for tintProgress.
    public static final void tint(ProgressBar progressBar, int color) {
        tintProgress(progressBar, color);
    }

    public static final void setColor(ProgressBar progressBar, int color) {
        tintProgress(progressBar, color);
    }
}
