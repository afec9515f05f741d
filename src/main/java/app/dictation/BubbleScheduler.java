/*
 * Queues text messages and shows them one at a time as TimedMessageView bubbles anchored to the
 * container. enqueueText adds text to pendingTexts and starts a repeating timer if none is
 * running. Every 200 ms the timer posts advanceQueue to the activity's main handler, which moves
 * the oldest text into a new bubble or, once the queue is empty, cancels the timer. Shown bubbles
 * stay in activeBubbles until onTimeout removes and closes them or dismissAll dismisses them.
 */
package app.dictation;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;

import java.util.TimerTask;

public final class BubbleScheduler implements app.dictation.TimedMessageView.TimedMessageListener {
    private final app.ui.HostActivity activity;
    private final android.view.ViewGroup parent;
    private final android.view.View container;
    private final float offset;
    /**
     * Bubbles currently on screen, shared by showBubble, onTimeout, dismissAll and resumeAll.
     */
    private final java.util.ArrayList<app.dictation.TimedMessageView> activeBubbles;
    private final java.util.ArrayList<String> pendingTexts;
    /**
     * Non-null only while the queue is being drained; isTimerRunning relies on this, so
     * cancelTimer must set it back to null.
     */
    private java.util.Timer timer;

    public BubbleScheduler(app.ui.HostActivity act, android.view.ViewGroup parent, android.view.View container, float offset) {
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(container, "container");

        this.activity = act;
        this.parent = parent;
        this.container = container;
        this.offset = offset;
        this.activeBubbles = new java.util.ArrayList();
        this.pendingTexts = new java.util.ArrayList();
    }

    private final boolean isTimerRunning() {
        return this.timer != null;
    }

    private final void showBubble(String str) {
        app.dictation.TimedMessageView bubble = new app.dictation.TimedMessageView(this.activity, this.parent);
        // The scheduler registers itself so that onTimeout can drop this bubble from
        // activeBubbles.
        bubble.setListener(this);
        this.activeBubbles.add(bubble);
        bubble.showMessage(this.container, str, this.offset, null);
    }

    private final void cancelTimer() {
        java.util.Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            this.timer = null;
        }
    }

    private final void startTimer() {
        // Cancelling first keeps at most one timer referenced by this field draining the queue.
        cancelTimer();
        this.timer = new java.util.Timer();
        java.util.Timer t = this.timer;
        // The first run is at 0 ms and then every 200 ms, so three texts enqueued together appear
        // at about 0, 200 and 400 ms, and the fourth tick finds the queue empty and stops the
        // timer.
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread hands each step over to the activity's handler.
                if (getActivity() instanceof app.ui.HostActivity) {
                    Handler handler = getActivity().getMainHandler();
                    BubbleScheduler scheduler = BubbleScheduler.this;
                    handler.post(() -> BubbleScheduler.advanceFromTimer(scheduler));
                }
            }
        }, 0L, 200L);
    }

    public static final void advanceFromTimer(BubbleScheduler bubbleScheduler) {
        bubbleScheduler.advanceQueue();
    }

    public final void reset() {
        cancelTimer();
        this.pendingTexts.clear();
    }

    public final void dismissAll() {

        for (Object o : this.activeBubbles) {
            app.dictation.TimedMessageView bubble = (app.dictation.TimedMessageView)o;
            bubble.dismiss();
        }

        this.activeBubbles.clear();
    }


    public final void resumeAll() {

        for (Object o : this.activeBubbles) {
            ((TimedMessageView) o).resume();
        }

    }

    private final void advanceQueue() {
        if (!this.pendingTexts.isEmpty()) {
            showNextBubble();
        } else {
            cancelTimer();
        }
    }

    public final void enqueueText(String str) {
        Intrinsics.checkNotNullParameter(str, "t");
        this.pendingTexts.add(str);
        if (!isTimerRunning()) {
            startTimer();
        }
    }

    public final app.ui.HostActivity getActivity() {
        return this.activity;
    }
    private final void showNextBubble() {
        String text = (String) CollectionsKt.first(this.pendingTexts);
        this.pendingTexts.remove(0);
        showBubble(text);
    }

    @Override
    public void onTimeout(TimedMessageView a2) {
        Intrinsics.checkNotNullParameter(a2, "a");
        this.activeBubbles.remove(a2);
        a2.close();
    }

}
