/*
 * Taps into the raw touch stream: subclasses get onPressed on ACTION_DOWN and onReleased on
 * ACTION_UP or ACTION_CANCEL. Every event still goes to the normal button handling afterwards, so
 * clicks work as usual.
 */
package com.dalvizo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that reports the start and end of a press to its subclass (MyButton, MyIconButton), which
 * changes its look while pressed. The touch itself is handled as usual afterwards.
 */
public abstract class PressableButton extends AppCompatButton {

    public PressableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void onPressed();

    protected abstract void onReleased();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPressed();
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL counts as a release, so a press that a parent takes over, such as a scrolling
            // list, still restores the look.
            case MotionEvent.ACTION_CANCEL:
                onReleased();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
