/*
 * Touch listener that runs its callback on a quick tap. ACTION_DOWN stores the current time in
 * seconds, and ACTION_UP invokes onUpAction with the view and event only when the press lasted
 * under 0.2 seconds. It always returns false, so the event is never consumed and other handlers
 * still receive it.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import app.talk.AppContext;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TapUpListener implements View.OnTouchListener {
    private double downValue;
    private final Function2 onUpAction;

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        if (v != null && m != null) {
            switch (m.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downValue = AppContext.config.device().timeSeconds();
                    break;
                case MotionEvent.ACTION_UP:
                    double upTime = AppContext.config.device().timeSeconds();
                    if (downValue > upTime - 0.2) {
                        this.onUpAction.invoke(v, m);
                        return false;
                    }
                    break;
            }
        }

        return false;
    }

    public TapUpListener(Function2<? super View, ? super MotionEvent, kotlin.Unit> onUp) {
        Intrinsics.checkNotNullParameter(onUp, "onUp");
        this.onUpAction = onUp;
    }

}
