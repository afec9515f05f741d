/*
 * Shows a bold message offset 70 dp upward and dismisses it on a one-shot timer. When show runs
 * FadeInAction, the caller's completion runs first. An alpha animation lasting getDuration then
 * starts on the content, and a timer for the same interval is scheduled. When the timer fires it
 * posts back to the activity handler, dismisses the view and cancels the timer. The dismissal's
 * out animation calls the listener's onTimeout.
 */
package app.dictation;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

import app.ui.MathUtilsKt;
import app.common.MessageOverlayBase;
import app.ui.HostActivity;
import app.ui.TextAnimation;

public final class TimedMessageView
    extends MessageOverlayBase
{
    public interface TimedMessageListener
    {
        void onTimeout(TimedMessageView source);
    }

    private Timer timer;

    /**
     * One interval of 1.0 serves both as the fade animation's duration and, times 1000, as the
     * timer delay in milliseconds.
     */
    private final float timeoutInterval;

    private TimedMessageListener listener;

    public TimedMessageView(HostActivity act, ViewGroup parent)
    {
        super(act, parent);

        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");

        this.timeoutInterval = 1.0f;

        this.getOffset().x = 0;
        // The negative y moves both the message and its animation start 70 dp up, converted to
        // pixels for the current density.
        this.getOffset().y = -MathUtilsKt.dpToPx(70);

        this.getAnimationOffset().x = 0.0f;
        this.getAnimationOffset().y = -(float) MathUtilsKt.dpToPx(70);
    }

    private final void startTimer()
    {
        // Cancelling first means a repeated show replaces a pending timeout instead of adding a
        // second one.
        this.cancelTimer();

        this.timer = new Timer();

        this.timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // A TimerTask runs on the Timer's own background thread, so the dismissal is
                // posted to the activity's handler before it touches the view.
                Handler handler = (TimedMessageView.this
                    .getActivity()
                    .getHandler());

                handler.post(() -> finishTimer(TimedMessageView.this));
            }

            private static final void finishTimer(TimedMessageView this$0)
            {
                Intrinsics.checkNotNullParameter(this$0, "this$0");

                TimedMessageView.hideFromTimer(this$0);

                // The timer is cancelled and cleared after firing, which ends its thread; calling
                // cancel after the task ran only stops that thread.
                TimedMessageView.cancelFromTimer(this$0);
            }
        },
        (long)(this.timeoutInterval * 1000));
    }

    private final void cancelTimer()
    {
        if (this.timer != null)
        {
            this.timer.cancel();
            this.timer = null;
        }
    }

    public final float getDuration()
    {
        return this.timeoutInterval;
    }

    public final TimedMessageListener getListener()
    {
        return this.listener;
    }

    public final void setListener(TimedMessageListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void dismiss()
    {
        // The listener is read only when animateOut invokes this action, so a listener set in
        // between is the one notified. Every call to dismiss, not only the timed one, leads to
        // onTimeout.
        Function0 action = new Function0()
        {
            public final void notifyListener()
            {
                TimedMessageListener current = TimedMessageView.this.getListener();
                if (current != null)
                {
                    current.onTimeout(TimedMessageView.this);
                }
            }

            @Override
            public Object invoke()
            {
                this.notifyListener();
                return Unit.INSTANCE;
            }
        };

        super.animateOut(action);
    }

    public final void showMessage(View sender, String text,
        float initialDelay, Function0 completion)
    {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(text, "text");

        Typeface scale = (Typeface.defaultFromStyle(Typeface.BOLD));

        Intrinsics.checkNotNullExpressionValue(scale, "defaultFromStyle(Typeface.BOLD)");

        this.setTypeface(scale);
        this.setInitialDelay(initialDelay);

        super.show(text, 0.0f, sender, new FadeInAction(completion, this));
    }

    static final class FadeInAction
        extends Lambda
        implements Function0
    {
        final Function0 callback;

        final TimedMessageView view;

        FadeInAction(Function0 callback, TimedMessageView view)
        {
            super(0);
            this.callback = callback;
            this.view = view;
        }

        @Override
        public Object invoke()
        {
            this.fadeIn();
            return Unit.INSTANCE;
        }

        public final void fadeIn()
        {
            // The caller's completion, which may be null, runs before the fade and the timer
            // start.
            if (this.callback != null)
            {
                this.callback.invoke();
            }

            TextAnimation animation = new TextAnimation(
                this.view.getDuration(),
                new AlphaUpdateListener(this.view), null, null, 12, null);

            this.view.getContentView().startAnimation(animation);

            TimedMessageView.onTimerFired(this.view);
        }

        static final class AlphaUpdateListener
            extends Lambda
            implements Function1
        {
            final TimedMessageView view;

            AlphaUpdateListener(TimedMessageView view)
            {
                super(1);
                this.view = view;
            }

            @Override
            public Object invoke(Object obj)
            {
                this.applyAlpha(((Number) obj).floatValue());
                return Unit.INSTANCE;
            }

            public final void applyAlpha(float f)
            {
                // Each progress value f is mapped through lerpFloat, with 1 and 0 as end values,
                // and applied as the content's alpha.
                this.view
                    .getContentView()
                    .setAlpha(MathUtilsKt.lerpFloat(1.0f, 0.0f, f));
            }
        }
    }

    /**
     * Static bridges that let the timer task and FadeInAction reach the private dismissView,
     * cancelTimer and startTimer.
     */
    public static final void hideFromTimer(TimedMessageView view)
    {
        view.dismissView();
    }

    public static final void cancelFromTimer(TimedMessageView view)
    {
        view.cancelTimer();
    }

    public static final void onTimerFired(TimedMessageView view)
    {
        view.startTimer();
    }

    private void dismissView()
    {
        this.dismiss();
    }

    @Override
    public void refresh()
    {
        super.refresh();
    }
}
