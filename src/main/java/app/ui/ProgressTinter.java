package app.ui;

import android.graphics.PorterDuff;
import android.widget.ProgressBar;

public abstract class ProgressTinter {

    /**
     * Tints whichever drawable is in use. SRC_IN keeps the drawable's shape and alpha but replaces
     * its colour.
     */
    public static final void tintProgress(ProgressBar progressBar, int color) {
        if (progressBar.isIndeterminate()) {
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
