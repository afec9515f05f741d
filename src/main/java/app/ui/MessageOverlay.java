/*
 * Shows a short text message in a tinted bubble over the screen and can hide it after a delay.
 * showMessage styles and sizes the bubble and shows it; once showing completes with a positive
 * duration, it starts a java.util.Timer. The timer task runs on the timer's own thread and posts
 * to the screen's handler, which calls hideThen. hideThen and each new message first cancel any
 * pending timer, and the text is cleared in the dismissal's completion.
 */
package app.ui;

import android.graphics.Color;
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

public final class MessageOverlay extends OverlayBase {
    private Timer hideTimer;
    private final TextView messageView;
    private final int padding;
    private int backgroundColor = Color.argb(144, 202, 8, 8);
    private int textColor = Color.WHITE;
    private int gravity = Gravity.CENTER_VERTICAL;

    public MessageOverlay(HostActivity act, ViewGroup parent) {
        super(act, parent, new ContainerView(act, new LinearLayout(act)));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");

        this.messageView = new TextView(act);
        this.padding = MathUtilsKt.dpToPx(8);
        final LinearLayout vg = (LinearLayout) ((ContainerView) (getContentView())).getVg();
        this.messageView.setText("");
        AppConfig appConfig = AppContext.current;

        this.messageView.setTypeface(appConfig.getFonts().getTypeface());
        this.messageView.setTextSize(appConfig.getTextStyles().getBody().getSize());
        this.messageView.setGravity(this.gravity);
        vg.addView(this.messageView);
        // -1 is MATCH_PARENT, so the text fills the bubble inside a margin of one padding on each
        // side.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.setMargins(this.padding, this.padding, this.padding, this.padding);
        this.messageView.setLayoutParams(params);
    }

    public static final TextView access$getMessageView$p(MessageOverlay overlay) {
        return overlay.messageView;
    }

    /**
     * These static bridges let the lambdas reach the private view and the private timer method.
     */
    public static final void access$startHideTimer(MessageOverlay overlay, float seconds) {
        overlay.scheduleHide(seconds);
    }

    private final void cancelMessageTimer() {
        Timer timer = this.hideTimer;
        if (timer != null) {
            // Cancelling discards the pending hide, and clearing the field lets later calls skip
            // this step.
            timer.cancel();
            this.hideTimer = null;
        }
    }

    private final void scheduleHide(float seconds) {
        cancelMessageTimer();
        Timer timer = new Timer();
        this.hideTimer = timer;
        Intrinsics.checkNotNull(timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Handler handler = MessageOverlay.this.getScreen().getHandler();
                final MessageOverlay overlay = MessageOverlay.this;
                // The task runs off the main thread, so the hide is posted to the screen's handler
                // before any view is touched.
                handler.post(() -> hideFromTimer(overlay));
            }
        }, (long) (seconds * 1000));
    }

    // Runs on the screen's handler once the hide timer has fired.
    private static final void hideFromTimer(MessageOverlay messageOverlay) {
        Intrinsics.checkNotNullParameter(messageOverlay, "this$0");
        messageOverlay.hideThen(() -> Unit.INSTANCE);
    }

    public final void hideThen(final Function0<Unit> onComplete) {
        Intrinsics.checkNotNullParameter(onComplete, "onComplete");
        cancelMessageTimer();
        super.dismissWith(null, () -> {
            access$getMessageView$p(MessageOverlay.this).setText("");
            onComplete.invoke();
            return Unit.INSTANCE;
        });
    }

    public boolean canDismiss() {
        return false;
    }

    public final void setMessageBackgroundColor(int i) {
        this.backgroundColor = i;
    }

    /** The bubble colour, used from the next showMessage. */
    @Override
    public void setBackgroundColor(int i) {
        this.backgroundColor = i;
    }

    public final void setTextColor(int i) {
        this.textColor = i;
    }

    public final void showMessage(View sender, String s, final float seconds) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(s, "s");
        final LinearLayout vg = (LinearLayout) ((ContainerView) (getContentView())).getVg();
        AppContext appContext = AppContext.current;
        Drawable d = appContext.getStyles().getMessageBackground();
        DrawableTint.tint(d, this.backgroundColor);
        vg.setBackground(d);
        cancelMessageTimer();
        this.messageView.setText(s);
        this.messageView.setTextColor(this.textColor);
        this.messageView.setGravity(this.gravity);

        int w = MathUtilsKt.dpToPx(300);
        // The display width goes through dpToPx as a dp value: at density 2 with width 360 the cap
        // is minInt(600, 720 - 40) = 600 px.
        int maxWidth = MathUtilsKt.minInt(w, MathUtilsKt.dpToPx(appContext.getDisplay().getWidth()) - MathUtilsKt.dpToPx(20));
        PopupSize size = StringUtilsKt.measureWithView(s, this.messageView, maxWidth);
        // Width and height add four paddings to the measured text; at density 2 the padding is 16
        // px, so text 200 px wide gets 264 px, capped at maxWidth.
        setContentSize(MathUtilsKt.minInt(maxWidth, (size.getWidth() + this.padding) + this.padding + this.padding + this.padding), (size.getHeight() + this.padding) + this.padding + this.padding + this.padding);

        final MessageOverlay me = this;
        super.show(sender, null, () -> {
            // A zero or negative duration leaves the message up until hideThen is called.
            if (seconds > 0.0f) {
                access$startHideTimer(me, seconds);
            }
            return Unit.INSTANCE;
        });

    }
}
