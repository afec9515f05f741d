/*
 * Shows a message banner popup whose colours, typeface and text size are configurable and are
 * applied on every show. showMessage styles and sizes the text, picks an anchor and passes a
 * ShowAction to showFrom. When that action runs, it schedules a timed hide for a positive delay
 * and then calls the caller's onComplete. The timer field is shared state: showing, scheduling and
 * hiding each cancel it first, so at most one delayed hide is pending. A fired timer hides through
 * hideThen with the no-op EmptyAction.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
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
import kotlin.jvm.internal.Lambda;

public class LinearTip extends PopupView {
    /**
     * The style fields hold defaults until a setter changes them; they are read only in
     * showMessage, so a change shows on the next message, not the current one.
     */
    private int backgroundColor;
    private final TextView messageView;
    private final int padding;
    private int textColor;
    private float textSize;
    /**
     * Pending delayed hide or null; cancelled and replaced on every reschedule.
     */
    private Timer timer;
    private Typeface typeface;

    // Default-argument bridge: bit 4 drops view, bit 8 drops onComplete.
    public static void showMessage$default(LinearTip linearTip, String s, float delay, View view, Function0 onComplete, int mask, Object marker) {
        // A non-null marker signals a super call with defaults, which this bridge rejects.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: show");
        }
        if ((mask & 4) != 0) {
            view = null;
        }
        if ((mask & 8) != 0) {
            onComplete = null;
        }
        // No other mask bits are checked: s and delay are always passed through as given.
        linearTip.showMessage(s, delay, view, onComplete);
    }

    public boolean isDismissible() {
        return false;
    }

    public LinearTip(HostActivity act, ViewGroup parent) {
        super(act, parent, new ContainerView(act, new LinearLayout(act)));
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        this.messageView = new TextView(act);
        this.padding = MathUtilsKt.dpToPx(8);
        this.backgroundColor = Color.argb(144, 202, 8, 8);
        this.textColor = -1;
        this.typeface = AppContext.INSTANCE.getFonts2().getRegular();
        this.textSize = AppContext.INSTANCE.getImageLoader().getLarge().getSize();
        // The container's view group is the LinearLayout created in the super call.
        LinearLayout linearLayout = (LinearLayout) ((ContainerView) getContainer()).getVg();
        this.messageView.setText("");
        this.messageView.setGravity(17);
        linearLayout.addView(this.messageView);
        // The message gets a padding-sized margin on every side inside the layout.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.setMargins(this.padding, this.padding, this.padding, this.padding);
        this.messageView.setLayoutParams(layoutParams);
    }

    public static final TextView getMessageView(LinearTip tip) {
        return tip.messageView;
    }

    /**
     * Static bridge used by ShowAction to reach the private scheduleHide; delay is in seconds.
     */
    public static final void hideAfter(LinearTip tip, float delay) {
        tip.scheduleHide(delay);
    }

    public final void setBackgroundColor(int i) {
        this.backgroundColor = i;
    }

    public final void setTextColor(int i) {
        this.textColor = i;
    }

    public final void setTextSize(float f) {
        this.textSize = f;
    }

    public final void setTypeface(Typeface typeface2) {
        Intrinsics.checkNotNullParameter(typeface2, "<set-?>");
        this.typeface = typeface2;
    }

    private final void cancelTimer() {
        Timer timer2 = this.timer;
        if (timer2 != null) {
            timer2.cancel();
            this.timer = null;
        }
    }

    /**
     * Converts seconds to milliseconds, so 2.5 becomes 2500. The task runs on the Timer's own
     * thread, so it posts the hide to the host activity's Handler instead of touching views
     * directly.
     */
    private final void scheduleHide(float delay) {
        cancelTimer();
        this.timer = new Timer();
        Timer timer2 = this.timer;
        Intrinsics.checkNotNull(timer2);
        timer2.schedule(new TimerTask() {
            private static final void hideTip(LinearTip this$0) {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.hideThen(EmptyAction.INSTANCE);
            }

            @Override
            public void run() {
                Handler handler = LinearTip.this.getHostActivity().getHandler();
                LinearTip tip = LinearTip.this;
                handler.post(() -> hideTip(tip));
            }
        }, (long) (1000.0f * delay));
    }

    /**
     * delay is in seconds; a value of 0 or less leaves the tip up until hideThen is called. A null
     * view falls back to getAnchorView(), then to the parent.
     */
    public final void showMessage(String s, float delay, View view, Function0<Unit> onComplete) {
        Intrinsics.checkNotNullParameter(s, "s");
        View container = (LinearLayout) ((ContainerView) getContainer()).getVg();
        // The background is re-tinted on each show, so a colour set through setBackgroundColor
        // since the last message is picked up.
        Drawable background = AppContext.INSTANCE.getTabIcons().getBackground();
        DrawableTint.tint(background, this.backgroundColor);
        container.setBackground(background);
        // Cancelled before the text changes, so a hide scheduled for an earlier message cannot cut
        // this one short.
        cancelTimer();
        this.messageView.setText(s);
        this.messageView.setTextColor(this.textColor);
        this.messageView.setTypeface(this.typeface);
        this.messageView.setTextSize(this.textSize);
        PopupSize size = StringUtilsKt.measureWithView(s, this.messageView, -1);
        // Height is the text height plus four paddings; width takes the same padding but is never
        // less than the height, so short text gives a square. With padding 24 px, a 10 by 30 text
        // gives 126 by 126, and a 200 by 30 text gives 296 by 126.
        int height = size.getHeight() + this.padding + this.padding + this.padding + this.padding;
        setContentSize(MathUtilsKt.maxInt(size.getWidth() + this.padding + this.padding + this.padding + this.padding, height), height);
        // No anchor yet (a first message with no view): the tip centres on the parent it shows over.
        View anchor = view != null ? view : getAnchorView() != null ? getAnchorView() : getParentView();
        super.showFrom(anchor, null, new ShowAction(delay, this, onComplete));
    }

    /**
     * Cancels any pending timed hide, then animates out; the text is cleared and then onComplete
     * is called, both only through the ClearThenAction passed to animateOut.
     */
    public void hideThen(Function0<Unit> onComplete) {
        Intrinsics.checkNotNullParameter(onComplete, "onComplete");
        cancelTimer();
        final class ClearThenAction extends Lambda implements Function0 {
            ClearThenAction() {
                super(0);
            }

            public final void clearThen() {
                LinearTip.getMessageView(LinearTip.this).setText("");
                onComplete.invoke();
            }

            @Override
            public Object invoke() {
                clearThen();
                return Unit.INSTANCE;
            }
        }
        super.animateOut(null, new ClearThenAction());
    }
}
