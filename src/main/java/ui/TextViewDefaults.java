/*
 * Keeps a banner's text to a single line that ends in an ellipsis when too long.
 */
package ui;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * The settings the one-line banners give their text: a single line, cut with an ellipsis at the
 * end when it does not fit.
 */
public final class TextViewDefaults {
    /**
     * Only the static apply is used; no instance is ever created.
     */
    private TextViewDefaults() {
    }

    public static void apply(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }
}
