/*
 * Shows a spinner centred on a sender view, tinted with the player's progress colour. `showAt`
 * tints, lays out, places the bar without animation, then shows the popup. `showFor` also stores a
 * callback and starts a `Timer` that, on the UI thread, hides the popup and runs that callback
 * once. `hide` always clears the callback and timer, so a manual hide cancels any pending timeout
 * and its callback.
 */
package app.ui;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.talk.AppContext;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public class ProgressPopup extends BaseOverlay {
    private View anchor;
    /**
     * Non-null only while a timed hide is pending; at most one timer exists at a time.
     */
    private Timer hideTimer;
    private Function0 onHidden;
    private final ProgressBar progressBar;
    private Rect anchorBounds;

    public ProgressPopup(HostActivity act, ViewGroup parent) {
        super(act, parent, new RelativeLayout(act));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        progressBar = new ProgressBar(act);
        anchorBounds = new Rect();
        getBackground().addView(progressBar);
    }

    public static final Function0 access$getOnHidden$p(ProgressPopup popup) {
        return popup.onHidden;
    }

    public static final ProgressBar access$getProgressBar$p(ProgressPopup popup) {
        return popup.progressBar;
    }

    public static final void access$setOnHidden$p(ProgressPopup popup, Function0 onHidden) {
        popup.onHidden = onHidden;
    }

    private final void clearCallback() {
        onHidden = null;
        // Cancelling the timer also discards its scheduled task, so the timeout never runs after
        // this call.
        cancelTimer();
    }

    private final void cancelTimer() {
        Timer hideTimer = this.hideTimer;
        if (hideTimer != null) {
            hideTimer.cancel();
            this.hideTimer = null;
        }
    }

    // Hides the popup after the given number of seconds, on the UI thread.
    private final void scheduleHide(double seconds) {
        // Cancels any earlier timer, so repeated `showFor` calls keep only the latest deadline.
        cancelTimer();
        (hideTimer = new Timer()).schedule(new TimerTask() {
            private static final void onTimeout(ProgressPopup this$0) {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The callback is read before `hide()`, because `hide()` clears `onHidden` through
                // `clearCallback`; reading it afterwards would always yield null.
                Function0 callback = ProgressPopup.access$getOnHidden$p(this$0);
                this$0.hide();
                if (callback != null) {
                    callback.invoke();
                }
                ProgressPopup.access$setOnHidden$p(this$0, null);
            }

            @Override
            public void run() {
                // `Timer` tasks run on the timer's own thread, so the hide is posted to the
                // activity's handler to touch views on the UI thread.
                Handler handler = ProgressPopup.this.getActivity().getHandler();
                ProgressPopup popup = ProgressPopup.this;
                handler.post(() -> onTimeout(popup));
            }
        }, (long) (seconds * 1000));
    }

    @Override
    public void animateVisibility(boolean animated) {
        // Without an anchor there is no target rectangle, so nothing moves.
        if (anchor != null) {
            if (animated) {
                Rect windowRect = ViewUtils.getWindowRect(getParentView());
                Rect barRect = ViewUtils.getRectRelativeTo(progressBar, windowRect);
                Rect bounds = this.anchorBounds;
                Rect current = new Rect();
                progressBar.startAnimation(new TextAnimation(0.3F, new ProgressPopup$animateVisibility$1(current, barRect, bounds, this), null, null, 12, null));
            } else {
                ViewUtils.placeAt(progressBar, this.anchorBounds);
            }
        }
    }

    @Override
    public void hide() {
        // Clearing first means a manual hide, or the timeout's own hide, leaves no callback or
        // timer behind.
        clearCallback();
        super.hide();
        anchor = null;
    }

    @Override
    public void updateLayout() {
        View sender = this.anchor;
        if (sender != null) {
            Rect r = ViewUtils.getRectRelativeTo(sender, ViewUtils.getWindowRect(getParentView()));
            // Builds a fresh 40 dp square and centres it on the sender's centre in window-relative
            // coordinates; the bar's size does not depend on the sender's size.
            RectInterpolator.centerAt(anchorBounds = new Rect(0, 0, MathUtilsKt.dpToPx(40), MathUtilsKt.dpToPx(40)), r.centerX(), r.centerY());
        }
    }

    public void showAt(View sender) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        anchor = sender;
        ProgressTinter.tintProgress(progressBar, AppContext.instance.getPlayerState().getProgressColor());
        updateLayout();
        // The bar is placed directly at its target, without animation, before the popup is shown.
        animateVisibility(false);
        super.show();
    }

    public final void showFor(View sender, double duration, Function0 onHidden) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        // Set before `showAt`, which does not touch it. `scheduleHide` then starts the countdown
        // after the popup is visible.
        this.onHidden = onHidden;
        showAt(sender);
        scheduleHide(duration);
    }
}
