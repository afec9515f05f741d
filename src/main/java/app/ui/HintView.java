/*
 * Tutorial bubble built on OverlayBase. showHint tints a background drawable, sets the text, sizes
 * the bubble from the measured text and shows it at the sender, and its show callback can start a
 * hide timer. That timer fires on its own thread and posts hideThen to the screen's handler;
 * hideThen and every new showHint cancel the previous timer first.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.talk.AppContext;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Tutorial hint bubble: a short text with an arrow pointing at a view. The bubble itself is the
 * click target that moves the tutorial on (see TutorialController).
 */
public final class HintView extends OverlayBase {
    private final TextView messageView;
    private final int padding;
    /**
     * The bubble colour, applied to the background drawable on each showHint; setColor changes it.
     */
    private int color = -16777216;
    /**
     * Non-null only while a timed hide is pending; each timed show gets one Timer and its thread.
     */
    private Timer hideTimer;

    public HintView(HostActivity act, ViewGroup parent) {
        super(act, parent, new ContainerView(act, new LinearLayout(act)));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        this.messageView = new TextView(act);
        this.padding = MathUtilsKt.dpToPx(8);
        LinearLayout vg = (LinearLayout) ((ContainerView) getContentView()).getVg();
        this.messageView.setText("");
        this.messageView.setTypeface(AppContext.INSTANCE.getFonts2().getRegular());
        this.messageView.setTextSize(AppContext.INSTANCE.getImageLoader().getMedium().getSize());
        this.messageView.setTextColor(-1);
        this.messageView.setGravity(Gravity.CENTER);
        vg.addView(this.messageView);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.setMargins(this.padding, this.padding, this.padding, this.padding);
        this.messageView.setLayoutParams(params);
        setPlacement(Placement.TOP);
    }

    /** The view whose click moves the tutorial on: the bubble. */
    public final View getClickTarget() {
        return ((ContainerView) getContentView()).getVg();
    }

    /** Colour of the bubble and its arrow, used from the next showHint. */
    public final void setColor(int color) {
        this.color = color;
        setArrowColor(color);
    }

    private void cancelHideTimer2() {
        if (this.hideTimer != null) {
            this.hideTimer.cancel();
            this.hideTimer = null;
        }
    }

    /** seconds of 0 or less keeps the hint up until hideThen or hide. */
    public final void showHint(String s, float seconds, View sender) {
        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(sender, "sender");
        LinearLayout vg = (LinearLayout) ((ContainerView) getContentView()).getVg();
        Drawable d = AppContext.INSTANCE.getTabIcons().getBackground();
        DrawableTint.tint(d, this.color);
        vg.setBackground(d);
        cancelHideTimer2();
        this.messageView.setText(s);
        PopupSize size = StringUtilsKt.measureWithView(s, this.messageView, -1);
        // Each side gets twice the padding, one for the text's margin and one spare. Example: text
        // 120 by 40 px with padding 24 px gives a content size of 216 by 136.
        setContentSize(size.getWidth() + 4 * this.padding, size.getHeight() + 4 * this.padding);
        final HintView me = this;
        // The timer is started inside the callback handed to show, so the countdown begins when
        // show runs that callback rather than at this call.
        super.show(sender, null, () -> {
            if (seconds > 0.0f) {
                me.cancelHideTimer2();
                me.hideTimer = new Timer();
                me.hideTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Handler handler = me.getScreen().getHandler();
                        // The Timer thread must not touch views, so the hide is posted to the
                        // main-thread handler.
                        handler.post(() -> me.hideThen(() -> Unit.INSTANCE));
                    }
                }, (long) (seconds * 1000));
            }
            return Unit.INSTANCE;
        });
    }

    /** Cancels a pending timed hide, hides, clears the text, then runs onComplete. */
    public final void hideThen(final Function0<Unit> onComplete) {
        Intrinsics.checkNotNullParameter(onComplete, "onComplete");
        cancelHideTimer2();
        super.dismissWith(null, () -> {
            // The text is cleared and onComplete run from dismissWith's callback, so the bubble
            // keeps its text until dismissWith calls it.
            messageView.setText("");
            onComplete.invoke();
            return Unit.INSTANCE;
        });
    }
}
