/*
 * Drives one popup display of a text range: it owns a DictationTextPopup, shows it at once or
 * after a short timer, forwards highlight requests to it, and reports completion. show() records
 * the view, typeface, size and flags that showText() needs later, and the popup's end-of-show
 * callback runs the caller's onComplete once. The session registers itself as the popup's
 * listener, so a popup dismissal makes it tell its own Listener the session finished and then
 * release the popup.
 */
package app.dictation2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvizo.dictbase.DictationTextView;

import java.util.Timer;
import java.util.TimerTask;

import app.ui.HostActivity;

public final class DictationTextSession implements DictationTextPopup.Listener {

    /**
     * getDelayMillis is only tested for being positive; the result picks between the two fixed
     * delays in startTimer.
     */
    public interface Listener {
        void onFinished(DictationTextSession session);

        int getDelayMillis(DictationTextSession session);
    }

    private final HostActivity activity;
    @NonNull
    private final DictationTextPopup popup;
    @NonNull
    private final String text;
    private final int startIndex;
    private final int endIndex;
    private Timer timer;
    @Nullable
    private DictationTextView view;
    @Nullable
    private Typeface typeface;
    private float textSize;
    /**
     * Passed to the popup as its centered flag, which shifts the window down by half the popup
     * height.
     */
    private boolean highlighted;
    @Nullable
    private Function0 onComplete;
    @Nullable
    private DictationTextSession.Listener listener;

    public DictationTextSession(@NonNull HostActivity act, @NonNull ViewGroup parent, @NonNull String text, int startIndex, int endIndex) {
        super();

        this.activity = act;
        this.text = text;
        this.startIndex = startIndex;
        this.endIndex = endIndex;

        // Registering as listener here means every dismissal the popup reports, including one
        // caused by dismiss(), reaches onDismissed.
        popup = new DictationTextPopup(act, parent);

        popup.setListener(this);
    }

    @NonNull
    public final HostActivity getActivity() {
        return activity;
    }

    public final void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public final void show(@NonNull DictationTextView sender, @NonNull Typeface typeface, float textSize, boolean scheduleShow, boolean highlighted, @Nullable Function0 onComplete) {
        this.view = sender;
        this.typeface = typeface;
        this.textSize = textSize;
        this.highlighted = highlighted;
        this.onComplete = onComplete;

        if (scheduleShow) {
            startTimer();
        } else {
            showText();
        }
    }

    /**
     * The third argument chooses whether the popup waits on its own 200 ms timer before applying
     * the range.
     */
    public final void highlightRange(int start, int start2, boolean isReversed) {
        popup.setHighlight(start, start2, isReversed, NoOpCallbackA.INSTANCE);
    }

    public final void clearHighlight() {
        // The -1 pair makes the popup skip selection and repositioning, act immediately and
        // animate out.
        popup.setHighlight(-1, -1, false, NoOpCallbackB.INSTANCE);
    }

    public final void dismiss() {
        popup.dismiss();
    }

    private void showText() {
        DictationTextView textView = view;
        // Returns silently until show() has stored a view and a typeface.
        if (textView == null || typeface == null) {
            return;
        }

        Typeface currentTypeface = typeface;

        popup.show(textView, text, currentTypeface, textSize, startIndex, endIndex, highlighted, new OnFinished());
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer() {
        cancelTimer();

        final double delaySeconds;

        // With a positive listener delay the wait is 0.1 s (100 ms); with no listener, or a zero
        // or negative delay, it is 0.01 s (10 ms).
        if (listener != null && listener.getDelayMillis(this) > 0) {
            delaySeconds = 0.1;
        } else {
            delaySeconds = 0.01;
        }

        timer = new Timer();

        timer.schedule(new TimerTask() {
            // Shows the text, then drops the finished timer.
            private static void onTimerFired(DictationTextSession session) {
                Intrinsics.checkNotNullParameter(session, "this$0");
                session.showText();
                session.cancelTimer();
            }

            @Override
            public void run() {
                // java.util.Timer runs this on its background thread, so showing is posted to the
                // activity's Handler.
                Handler handler = DictationTextSession.this.getActivity().getHandler();
                handler.post(() -> {
                    onTimerFired(DictationTextSession.this);
                });
            }
        }, (long) (1000 * delaySeconds));
    }

    @Override
    public void onDismissed(@NonNull DictationTextPopup sender) {
        // The listener is told before the popup is released, so it still sees the session with its
        // popup intact.
        if (listener != null) {
            listener.onFinished(this);
        }
        popup.release();
    }

    private class OnFinished extends Lambda implements Function0 {
        OnFinished() {
            super(0);
        }

        /**
         * Clearing after the call means onComplete runs at most once per show, even if the popup
         * reports completion again.
         */
        void invokeCallback() {
            if (onComplete != null) {
                onComplete.invoke();
            }
            onComplete = null;
        }

        @Override
        public Object invoke() {
            invokeCallback();
            return Unit.INSTANCE;
        }
    }

}
