/*
 * Supplies the dictation accent color, parsed from a fixed ARGB hex string on each call.
 */
package app.dictation2;

import android.graphics.Color;

import app.ui.BaseView;

public abstract class DictationBase extends BaseView {
    public final int accentColor() {
        return Color.parseColor("#ff5bbfde");
    }
}
