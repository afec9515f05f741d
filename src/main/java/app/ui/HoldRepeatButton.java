/*
 * A button that reports press and release to a subclass from its own touch listener, while still
 * handing each event to any listener set by callers. A cancelled touch or a hover exit does not
 * release at once. It starts a one-shot timer that later posts onRelease onto the current
 * MainActivity's handler.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import app.talk.AppContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

public abstract class HoldRepeatButton extends AppCompatButton {
    private Timer holdTimer;
    private View.OnTouchListener touchListener;

    public Map extras;

    /**
     * Returning false when no outside listener is set lets the button's own touch handling, such
     * as clicks and pressed state, still run.
     */
    private final View.OnTouchListener holdListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Intrinsics.checkNotNullParameter(v, "v");
            Intrinsics.checkNotNullParameter(event, "event");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onPress();
                    break;
                case MotionEvent.ACTION_UP:
                    onRelease();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_HOVER_EXIT:
                    scheduleHoldTimer();
                    break;
            }
            if (touchListener != null) {
                View.OnTouchListener listener = touchListener;
                Intrinsics.checkNotNull(listener);
                return listener.onTouch(v, event);
            }
            return false;
        }
    };

    public HoldRepeatButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        extras = new LinkedHashMap();
        // Goes through super because the override below only stores the listener; this keeps
        // holdListener installed for the button's whole life.
        super.setOnTouchListener(holdListener);
    }

    protected abstract void onPress();

    protected abstract void onRelease();

    // Releases the button on the UI thread after a short delay.
    private final void scheduleHoldTimer() {
        // Cancelling first keeps at most one pending release per button.
        cancelHoldTimer();
        holdTimer = new Timer();
        holdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the release is posted to the UI thread; if
                // the current activity is not a MainActivity, no release happens.
                BaseActivity aCtx = AppContext.instance.getActivityTracker().getCurrentActivity();
                if (aCtx instanceof MainActivity) {
                    Handler handler = ((MainActivity) aCtx).getHandler();
                    handler.post(() -> {
                        onRelease();
                    });
                }
            }
        }, 300L);
    }

    private void cancelHoldTimer() {
        if (holdTimer != null) {
            holdTimer.cancel();
            holdTimer = null;
        }
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }
}
