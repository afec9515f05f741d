/*
 * Shows dictated text in an accent-colored popup over a DictationTextView, selects a range in that
 * view, and later repositions the popup for a highlight range and animates it out. show() styles
 * the popup, selects the start..end range and hands the text to the base class with the caller's
 * completion wrapped in CompletionCallback. setHighlight() stores the range and the completion to
 * run after the exit animation, applying them at once or after a 200 ms timer whose task posts
 * back to the activity's Handler. When the animation ends, or the view is already gone, the
 * Listener hears that the popup was dismissed.
 */
package app.dictation2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvizo.dictbase.DictationTextView;

import java.util.Timer;
import java.util.TimerTask;

import app.talk.AppContext;
import app.ui.BasePopup;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;

public final class DictationTextPopup extends BasePopup {

    /**
     * Delay used by startTimer; 0.2 seconds becomes 200 ms after the multiplication by 1000.
     */
    private final float delaySeconds;
    /**
     * A value of -1 in both fields means no highlight: applyHighlight then skips selection and
     * repositioning but still animates out.
     */
    private int highlightStart;
    private int highlightEnd;
    private int startIndex;
    private int endIndex;
    /**
     * Copied from show()'s boolean argument; applyLayout offsets the window by half the popup
     * height when it is set.
     */
    private boolean centered;
    private Timer timer;
    @Nullable
    private Listener listener;
    @Nullable
    private Function0 onComplete;

    public DictationTextPopup(@NonNull HostActivity act, @NonNull ViewGroup parent) {
        super(act, parent);

        this.delaySeconds = 0.2f;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final Listener getListener() {
        return listener;
    }

    private void applyHighlight() {
        // With no view or an already dismissed popup there is nothing to animate, so the listener
        // is notified directly; onComplete does not run on this path.
        if (getView() == null || isDismissed()) {
            if (listener != null) {
                listener.onDismissed(this);
            }
            return;
        }

        // A view of any other type ends the call with no animation and no listener callback.
        DictationTextView textView = getView() instanceof DictationTextView ? (DictationTextView) getView() : null;
        if (textView == null) {
            return;
        }

        if (highlightStart != -1 && highlightEnd != -1) {
            // Start is passed through minInt with the last index, and end with the text length, so
            // both are bounded by the view's current text.
            int start = MathUtilsKt.minInt(textView.getText().length() - 1, highlightStart);
            int end = MathUtilsKt.minInt(textView.getText().length(), highlightEnd);

            textView.selectRange(start, end);

            Rect bounds = getBounds();

            // Sets the offset to the anchor center minus the popup bounds center; e.g. an anchor
            // center x of 300 and a bounds center x of 120 give x = 180.
            getLayoutParams().x = getAnchorBounds().centerX() - bounds.centerX();
            getLayoutParams().y = getAnchorBounds().centerY() - bounds.centerY();
        }

        animateOut(new OnAnimationEnd());
    }

    private void startTimer() {
        // Cancelling first means a second request within the delay replaces the pending one
        // instead of firing twice.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new OnTimerTask(), (long) (1000 * delaySeconds));
    }

    public final void setHighlight(int start, int end, boolean schedule, @NonNull Function0 onComplete) {
        this.highlightStart = start;
        this.highlightEnd = end;
        this.onComplete = onComplete;

        if (schedule) {
            startTimer();
        } else {
            applyHighlight();
        }
    }

    @Override
    public void applyLayout() {
        // Set before the base implementation runs; integer division means a height of 81 gives y =
        // 40 when centered.
        getWindowParams().y = centered ? getPopupHeight() / 2 : 0;
        super.applyLayout();
    }

    public final void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public final void show(@NonNull DictationTextView textView, @NonNull String text, @NonNull Typeface currentTypeface, float textSize, int start, int end, boolean show, @Nullable Function0 callback) {
        setTypeface(currentTypeface);
        setTextSize(textSize);
        startIndex = start;
        endIndex = end;
        this.centered = show;

        setTextColor(AppContext.config.getDictationBase().accentColor());

        int start2 = MathUtilsKt.minInt(textView.getText().length() - 1, startIndex);
        int end2 = MathUtilsKt.minInt(textView.getText().length(), endIndex);

        textView.selectRange(start2, end2);

        // The callback is wrapped so a null callback is accepted.
        super.showTextInView(text, 0.0f, textView, new CompletionCallback(callback));
    }

    public interface Listener {
        void onDismissed(@NonNull DictationTextPopup popup);
    }

    private class OnAnimationEnd extends Lambda implements Function0 {
        OnAnimationEnd() {
            super(0);
        }

        /**
         * Runs the stored completion, then clears it before notifying the listener, so a repeated
         * end callback cannot run it a second time.
         */
        void invokeCallback() {
            if (onComplete != null) {
                onComplete.invoke();
            }
            onComplete = null;
            if (listener != null) {
                listener.onDismissed(DictationTextPopup.this);
            }
        }

        @Override
        public Object invoke() {
            invokeCallback();
            return Unit.INSTANCE;
        }

    }

    private class OnTimerTask extends TimerTask {
        /**
         * Applies the highlight and then drops the finished timer; the method is static, so the
         * popup instance is passed in.
         */
        private static void onTimerFired(DictationTextPopup session) {
            Intrinsics.checkNotNullParameter(session, "this$0");
            session.applyHighlight();
            session.cancelTimer();
        }

        @Override
        public void run() {
            // java.util.Timer runs this on its own background thread, so the view work is posted
            // to the activity's Handler.
            Handler handler = DictationTextPopup.this.getActivity().getHandler();
            handler.post(() -> {
                DictationTextPopup.OnTimerTask.onTimerFired(DictationTextPopup.this);
            });
        }
    }
}
