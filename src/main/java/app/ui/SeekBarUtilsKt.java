/*
 * Tints a SeekBar's progress drawable and thumb with one colour using SRC_IN, which keeps each
 * drawable's shape but replaces its colours.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

public abstract class SeekBarUtilsKt {
  public static final void tintSeekBar(SeekBar seekBar, int color) {
    Drawable progress = seekBar.getProgressDrawable();
    PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
    progress.setColorFilter(color, mode);
    Drawable thumb = seekBar.getThumb();
    thumb.setColorFilter(color, mode);
  }
}
