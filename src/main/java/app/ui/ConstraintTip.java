/*
 * Shows a tooltip-style overlay: one message in a ConstraintLayout over a tinted background with
 * an arrow, using TOP placement unless a show call sets another. showSticky and showTimed both
 * route into showMessage, which sizes the overlay from the measured text and hands showFrom an
 * AutoHideAction. For timed tips, that action calls back through hideAfter into scheduleHide. The
 * single timer field is shared by every path: each show, schedule and hide cancels it first, so at
 * most one delayed hide is pending. hide passes a text-clearing action to animateOut.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.talk.AppContext;
import java.util.Timer;
import java.util.TimerTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConstraintTip extends OverlayBase {
    private final TextView messageView;
    private final int padding;
    /**
     * Pending delayed hide, or null when none; replaced on each scheduleHide and cleared by
     * cancelTimer.
     */
    private Timer timer;

    public ConstraintTip(HostActivity act, ViewGroup parent) {
        super(act, parent, new ContainerView(act, new ConstraintLayout(act)));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        this.messageView = new TextView(act);
        this.padding = MathUtilsKt.dpToPx(8);
        // The container's view group is the ConstraintLayout created in the super call, so the
        // cast holds.
        ConstraintLayout constraintLayout = (ConstraintLayout) ((ContainerView) getContainer()).getVg();
        // The background drawable from AppContext is tinted in place and then installed as the
        // layout's background.
        Drawable background = AppContext.INSTANCE.getTabIcons().getBackground();
        DrawableTint.tint(background, Color.parseColor("#3576ae"));
        constraintLayout.setBackground(background);
        setPlacement(Placement.TOP);
        setArrowColor(Color.parseColor("#3576ae"));
        setAnchorOffset(0.05f);
        // ConstraintSet addresses views by id, so without a generated id the constraints below
        // could not target the message view.
        this.messageView.setId(View.generateViewId());
        this.messageView.setText("");
        this.messageView.setTypeface(AppContext.INSTANCE.getFonts2().getRegular());
        this.messageView.setTextSize(AppContext.INSTANCE.getImageLoader().getMedium().getSize());
        this.messageView.setTextColor(-1);
        constraintLayout.addView(this.messageView);
        // Each of the four connect calls links a side of the message view to the same side
        // constant on target id 0; applyTo installs all the constraints in one step.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.constrainHeight(this.messageView.getId(), -2);
        constraintSet.constrainWidth(this.messageView.getId(), -2);
        constraintSet.connect(this.messageView.getId(), 1, 0, 1);
        constraintSet.connect(this.messageView.getId(), 3, 0, 3);
        constraintSet.connect(this.messageView.getId(), 2, 0, 2);
        constraintSet.connect(this.messageView.getId(), 4, 0, 4);
        constraintSet.applyTo(constraintLayout);
        this.messageView.requestLayout();
    }

    /**
     * Static accessor that the local ClearTextAction class uses to reach the message view.
     */
    public static final TextView getMessageView(ConstraintTip tip) {
        return tip.messageView;
    }

    /**
     * Entry point AutoHideAction uses to reach the private scheduleHide; delay is in seconds.
     */
    public static final void hideAfter(ConstraintTip tip, float delay) {
        tip.scheduleHide(delay);
    }

    /**
     * Stops any pending hide and forgets the timer; it does nothing when no timer is set, so
     * callers may call it unconditionally.
     */
    private final void cancelTimer() {
        Timer timer2 = this.timer;
        if (timer2 != null) {
            timer2.cancel();
            this.timer = null;
        }
    }

    /**
     * Converts delay from seconds to milliseconds, so 0.5 becomes 500, and fires once.
     * java.util.Timer runs the task on its own background thread, so run() only posts hideTip to
     * the host activity's Handler, and hide() then works on the views from that handler's thread.
     */
    private final void scheduleHide(float delay) {
        // Cancel first so an earlier pending hide cannot fire after this one is rescheduled.
        cancelTimer();
        this.timer = new Timer();
        Timer timer2 = this.timer;
        Intrinsics.checkNotNull(timer2);
        timer2.schedule(new TimerTask() {
            private static final void hideTip(ConstraintTip this$0) {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.hide();
            }

            @Override
            public void run() {
                Handler handler = ConstraintTip.this.getHostActivity().getHandler();
                ConstraintTip tip = ConstraintTip.this;
                handler.post(() -> hideTip(tip));
            }
        }, (long) (1000.0f * delay));
    }

    /**
     * Common path for both public show methods: the timer is cancelled before the text changes, so
     * a hide scheduled for the previous message does not close this one. The content size is the
     * measured text plus four paddings per axis; with a padding of 24 px, a 200 by 50 text block
     * gives 296 by 146.
     */
    private final void showMessage(View view, String s, Placement placement, boolean timed) {
        setPlacement(placement);
        cancelTimer();
        this.messageView.setText(s);
        PopupSize size = StringUtilsKt.measureWithView(s, this.messageView, -1);
        setContentSize(size.getWidth() + this.padding + this.padding + this.padding + this.padding, size.getHeight() + this.padding + this.padding + this.padding + this.padding);
        // showFrom receives an AutoHideAction; when that action is invoked, timed decides whether
        // a 0.5 s hide gets scheduled.
        showFrom(view, null, new AutoHideAction(timed, this));
    }

    /**
     * Shows the message without this class scheduling any automatic hide.
     */
    public final void showSticky(View sender, String s, Placement gravity) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(gravity, "gravity");
        showMessage(sender, s, gravity, false);
    }

    /**
     * Like showSticky, but the tip schedules its own hide half a second after AutoHideAction runs.
     */
    public final void showTimed(View sender, String s, Placement gravity) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(gravity, "gravity");
        showMessage(sender, s, gravity, true);
    }

    /**
     * Cancels any pending hide before animating out; the text is emptied through the
     * ClearTextAction passed to animateOut rather than immediately.
     */
    @Override
    public void hide() {
        cancelTimer();
        final class ClearTextAction extends Lambda implements Function0 {
            ClearTextAction() {
                super(0);
            }

            public final void clearText() {
                ConstraintTip.getMessageView(ConstraintTip.this).setText("");
            }

            @Override
            public Object invoke() {
                clearText();
                return Unit.INSTANCE;
            }
        }
        super.animateOut(null, new ClearTextAction());
    }
}
