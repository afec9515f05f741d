/*
 * Tints a MyImageButton while it is pressed and passes every touch on to the listener the button
 * holds. The pressed filter is applied and the timer restarted on ACTION_DOWN. The filter is
 * restored on both ACTION_UP and ACTION_CANCEL, so a cancelled gesture does not leave the button
 * tinted.
 */
package com.dalvizo;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler of a MyImageButton: tints the image on press and restores it on release or cancel,
 * then hands the touch on to the listener set from outside (false when there is none, so clicks
 * still work).
 */
final class TouchHandler implements View.OnTouchListener {
    private final MyImageButton button;

    TouchHandler(MyImageButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getActionMasked strips the pointer index, so extra-finger actions such as
        // ACTION_POINTER_DOWN fall to the default branch and change nothing.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                MyImageButton.access$applyPressedFilter(button);
                MyImageButton.access$restartTimer(button);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MyImageButton.access$restoreFilter(button);
                break;
            default:
                break;
        }
        // The listener is read again on every touch, so one set later takes effect at once.
        View.OnTouchListener listener = MyImageButton.access$getTouchListener$p(button);
        return listener != null && listener.onTouch(v, event);
    }
}
