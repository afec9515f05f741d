/*
 * Turns raw touches on a view into single-tap, double-tap and four-direction swipe callbacks for
 * subclasses. onTouch copies each event, remembers the view, and feeds a lazily built
 * GestureDetector whose SwipeGestureListener reports flings and sets the swiped flag. On a
 * non-swipe release, handleTouch either starts a 300 ms Timer or, if one is pending, cancels it
 * and reports a double tap. When the timer fires, the single tap is posted to the current
 * HostActivity's handler. The fields are shared between the touch thread and the timer thread.
 */
package app.ui;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import app.talk.AppContext;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class SwipeTouchListener implements View.OnTouchListener {
    private MotionEvent lastEvent;
    private View lastView;
    /**
     * Non-null while a single tap is waiting; handleTouch uses it to tell a second tap from a
     * first.
     */
    private Timer pendingTimer;
    /**
     * Set by onFling and cleared on ACTION_DOWN; it suppresses tap handling for the release that
     * ended a swipe.
     */
    private boolean swiped;

    /**
     * Built on first touch by DetectorInitializer, with whichever activity the tracker holds as
     * current at that moment.
     */
    private final Lazy gestureDetector;

    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private final int distanceThreshold;
        private final int velocityThreshold;

        SwipeGestureListener(SwipeTouchListener listener) {
            super();
            this.listener = listener;
            // A fling must move more than 100 pixels along its main axis and be faster than 100
            // pixels per second on that axis.
            this.distanceThreshold = 100;
            this.velocityThreshold = 100;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector report ACTION_DOWN as handled, so onTouch returns
            // true and the view keeps delivering the rest of the gesture, including the fling.
            Intrinsics.checkNotNullParameter(e, "e");
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Intrinsics.checkNotNullParameter(e2, "e2");

            if (e1 == null) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();

            View view = null;
            boolean handled = false;
            // The dominant axis alone decides. For example, dx 150, dy 40 and vx 300 is a swipe
            // right; dx 80 with dy 40 returns false without testing the vertical axis.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > this.distanceThreshold && Math.abs(velocityX) > this.velocityThreshold) {
                    // Set before the callback, so the release that produced this fling skips tap
                    // handling in onTouch.
                    this.listener.swiped = true;
                    if (diffX > 0) {
                        SwipeTouchListener target = this.listener;
                        View current = SwipeTouchListener.getLastView(target);
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("lastView");
                        } else {
                            view = current;
                        }

                        target.onSwipeRight(view);
                        handled = true;
                        return handled;
                    } else {
                        SwipeTouchListener target = this.listener;
                        View current = SwipeTouchListener.getLastView(target);
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("lastView");
                        } else {
                            view = current;
                        }

                        target.onSwipeLeft(view);
                        handled = true;
                        return handled;
                    }
                }
            } else if (Math.abs(diffY) > this.distanceThreshold && Math.abs(velocityY) > this.velocityThreshold) {
                this.listener.swiped = true;
                // Screen y grows downward, so a positive dy is a swipe down.
                if (diffY > 0) {
                    SwipeTouchListener target = this.listener;
                    View current = SwipeTouchListener.getLastView(target);
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("lastView");
                    } else {
                        view = current;
                    }

                    target.onSwipeDown(view);
                    handled = true;
                    return handled;
                } else {
                    SwipeTouchListener target = this.listener;
                    View current = SwipeTouchListener.getLastView(target);
                    if (current == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("lastView");
                    } else {
                        view = current;
                    }

                    target.onSwipeUp(view);
                    handled = true;
                    return handled;
                }
            }

            return false;
        }

        final SwipeTouchListener listener;
    }

    public abstract void onDoubleTap(View v, MotionEvent lastEvent);

    public abstract void onSingleTap(View v, MotionEvent lastEvent);

    public abstract void onSwipeLeft(View v);

    public abstract void onSwipeRight(View v);

    /**
     * Vertical swipes are optional to override, while taps and horizontal swipes are abstract.
     */
    public void onSwipeUp(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
    }

    public void onSwipeDown(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
    }

    public SwipeTouchListener() {
        super();

        Function0 detectorInitializer = new SwipeTouchListener.DetectorInitializer();

        this.gestureDetector = LazyKt.lazy(detectorInitializer);
    }

    // Accessors used by the gesture listener and the delayed single-tap task.
    public static final MotionEvent getLastEvent(SwipeTouchListener listener) {
        return listener.lastEvent;
    }

    public static final View getLastView(SwipeTouchListener listener) {
        return listener.lastView;
    }

    public static final void cancelPending(SwipeTouchListener listener) {
        listener.cancelTimer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(event, "event");
        // The event is copied because the framework reuses the object after dispatch, while the
        // tap callbacks read lastEvent later.
        this.lastEvent = MotionEvent.obtain(event);

        // 0 is ACTION_DOWN, so a new gesture clears the swipe flag left by the previous one.
        if (event.getAction() == 0) {
            this.swiped = false;
        }
        // Action 1 is ACTION_UP, so taps are counted on release. lastView is set before the
        // detector runs, so it is already set when onFling reads it.
        this.lastView = v;
        // The detector runs before the release check so that onFling can set swiped for this same
        // release.
        boolean result = this.getGestureDetector().onTouchEvent(event);
        if (event.getAction() == 1 && !this.swiped) {
            this.handleTouch(v);
        }

        return result;
    }

    public final GestureDetector getGestureDetector() {
        Lazy detector = this.gestureDetector;
        return (GestureDetector) detector.getValue();
    }

    private final void cancelTimer() {
        Timer timer = this.pendingTimer;
        if (timer != null) {
            timer.cancel();
            this.pendingTimer = (Timer) null;
        }
    }

    // Waits briefly for a second tap before reporting a single tap.
    private final void scheduleTimer() {
        // Any earlier timer is cancelled first, so only one wait runs.
        this.cancelTimer();
        this.pendingTimer = new Timer();
        Timer timer = this.pendingTimer;
        Intrinsics.checkNotNull(timer);
        TimerTask task = new TimerTask() {
            private void dispatchSingleTap(SwipeTouchListener listener) {
                Intrinsics.checkNotNullParameter(listener, "this$0");
                View view = SwipeTouchListener.getLastView(listener);
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lastView");
                }
                listener.onSingleTap(view, SwipeTouchListener.getLastEvent(listener));
            }

            @Override
            public void run() {
                // pendingTimer is cleared before posting, so a tap after the 300 ms starts a new
                // wait instead of counting as a double tap.
                SwipeTouchListener.cancelPending(SwipeTouchListener.this);
                BaseActivity current = AppContext.shared.getActivityTracker().getCurrent();
                // Timer tasks run on a background thread, so the callback is posted to the
                // activity's handler. If the tracked current activity is not a host (the player is
                // one, and is no MainActivity), the single tap is dropped.
                if (current instanceof HostActivity) {
                    Handler handler = ((HostActivity) current).getHandler();
                    SwipeTouchListener listener = SwipeTouchListener.this;
                    handler.post(() -> dispatchSingleTap(listener));
                }
            }
        };
        timer.schedule(task, 300L);
    }

    /**
     * A tap while the wait is pending reports onDoubleTap with the latest event, and the pair's
     * single tap is never reported. For example, releases at 0 and 200 ms give one double tap,
     * while releases at 0 and 400 ms give two single taps.
     */
    public final void handleTouch(View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        this.lastView = v;
        if (this.pendingTimer != null) {
            this.cancelTimer();
            View view = this.lastView;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lastView");
            }
            this.onDoubleTap(view, this.lastEvent);
        } else {
            this.scheduleTimer();
        }

    }

    private final class DetectorInitializer extends Lambda implements Function0 {
        DetectorInitializer() {
            super(0);
        }

        @Override
        public final GestureDetector invoke() {
            BaseActivity current = AppContext.shared.getActivityTracker().getCurrent();
            boolean isMainActivity = current instanceof MainActivity;

            GestureDetector detector = new GestureDetector(current, new SwipeTouchListener.SwipeGestureListener(SwipeTouchListener.this));
            return detector;
        }
    }
}
