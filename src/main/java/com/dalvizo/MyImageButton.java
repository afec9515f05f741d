/*
 * Image button that tints its image while pressed and restores the earlier color filter
 * afterwards, with a 300 ms Timer that runs a PressTimeoutTask. The constructor installs its own
 * TouchHandler as the real touch listener, while setOnTouchListener only stores a caller's
 * listener. The static access methods expose the private filter, timer and stored-listener members
 * to other classes in the package.
 */
package com.dalvizo;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;

public final class MyImageButton extends ImageButton {

    private final void applyPressedFilter() {
        if (!isEnabled()) {
            return;
        }
        // Saving only when no filter is saved yet keeps the pre-press filter even across repeated
        // calls.
        if (!this.filterSaved) {
            this.savedColorFilter = getColorFilter();
            this.filterSaved = true;
        }
        setColorFilter(-3355444);
    }

    private final void restoreFilter() {
        if (!isEnabled()) {
            return;
        }
        // A null saved filter, such as an image that had none before the press, clears the pressed
        // tint.
        if (this.filterSaved) {
            setColorFilter(this.savedColorFilter);
            this.filterSaved = false;
        }
    }

    private final void cancelTimer() {
        if (this.timer != null) {
            Timer timer2 = this.timer;
            if (timer2 != null) {
                timer2.cancel();
            }
            this.timer = null;
        }
    }

    /**
     * Cancelling first leaves at most one pending timeout; a Timer's cancel drops its scheduled
     * task, which then never runs.
     */
    private final void restartTimer() {
        cancelTimer();
        this.timer = new Timer();
        Timer timer2 = this.timer;
        if (timer2 != null) {
            // The task runs 300 ms later on the Timer's own background thread, not on the UI
            // thread.
            timer2.schedule(new PressTimeoutTask(this), 300);
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // Stores the listener instead of installing it, so the TouchHandler set in the constructor
        // stays attached.
        this.touchListener = l;
    }

    private boolean filterSaved;
    private Timer timer;
    private ColorFilter savedColorFilter;
    private View.OnTouchListener touchListener;
    /**
     * Initialized before the constructor body runs, so it already exists when the constructor
     * installs it.
     */
    private final TouchHandler touchHandler = new TouchHandler(this);

    public MyImageButton(Context context) {
        this(context,null);
    }

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Crops the image to fill the view and gives a transparent background, so only the image
        // and its tint show.
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setBackgroundColor(0);
        super.setOnTouchListener(touchHandler);
    }

    // The default-arguments form the panels call: bit 2 of mask leaves attrs out.
    public MyImageButton(Context context, AttributeSet attrs, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    public static final void access$applyPressedFilter(MyImageButton button) {
        button.applyPressedFilter();
    }

    public static final void access$restartTimer(MyImageButton button) {
        button.restartTimer();
    }

    public static final void access$restoreFilter(MyImageButton button) {
        button.restoreFilter();
    }

    public static final View.OnTouchListener access$getTouchListener$p(MyImageButton button) {
        return button.touchListener;
    }
}
