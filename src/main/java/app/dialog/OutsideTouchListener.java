/*
 * Forwards touches that land outside a dialog's content area to the dialog as outside touches. The
 * content box is the content view's bounds shifted by the given rectangle's left and top. Touches
 * inside it return false and are handled normally. Any other touch is copied and rewritten so that
 * Dialog.onTouchEvent sees it as outside its window.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class OutsideTouchListener implements View.OnTouchListener {

    private final Dialog dialog;
    private final int rectLeft;
    private final int rectTop;
    private final int touchSlop;

    public OutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        rectLeft = rect.left;
        rectTop = rect.top;
        touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View contentView = v.findViewById(android.R.id.content);

        int left = contentView.getLeft() + rectLeft;
        int right = left + contentView.getWidth();
        int top = contentView.getTop() + rectTop;
        int bottom = top + contentView.getHeight();

        if (new RectF(left, top, right, bottom).contains(event.getX(), event.getY())) {
            return false;
        }

        MotionEvent ev = MotionEvent.obtain(event);

        // On Android P and later, a release outside the box becomes ACTION_OUTSIDE.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ev.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ev.setAction(MotionEvent.ACTION_DOWN);
            // Before Android P, the copy becomes a down event just beyond the slop above and left
            // of the window, so it counts as outside; for example, a slop of 16 gives (-17, -17).
            ev.setLocation(-(touchSlop + 1), -(touchSlop + 1));
        }

        v.performClick();
        return dialog.onTouchEvent(ev);
    }
}
