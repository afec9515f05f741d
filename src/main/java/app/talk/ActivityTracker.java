/*
 * Remembers one activity at a time. Each entry point (setCurrent, attach, add) replaces the
 * reference, and remove clears it only when the leaving activity is the one held. Every getter
 * returns the same weakly held value, which is null once the activity has been collected or if it
 * was not a BaseActivity.
 */
package app.talk;

import android.app.Activity;

import java.lang.ref.WeakReference;

import app.ui.BaseActivity;
import app.ui.HostActivity;

/**
 * The current activity, as the Application's lifecycle callbacks last reported it. Held weakly,
 * so a destroyed activity is not kept alive; activities outside BaseActivity count as none.
 */
public final class ActivityTracker {
    private WeakReference<BaseActivity> current = new WeakReference<>(null);

    public final void setCurrent(Activity activity) {
        // An activity that is not a BaseActivity still replaces the previous one and leaves null,
        // rather than keeping the older activity.
        this.current = new WeakReference<>(activity instanceof BaseActivity ? (BaseActivity) activity : null);
    }

    public final void attach(Activity activity) {
        setCurrent(activity);
    }

    // An activity registers itself when created and leaves when destroyed.
    public final void add(Activity activity) {
        setCurrent(activity);
    }

    public final void remove(Activity activity) {
        // Compared by identity. When an older activity is destroyed after a newer one was set, the
        // newer one stays current.
        if (this.current.get() == activity) {
            this.current = new WeakReference<>(null);
        }
    }

    public final BaseActivity get() {
        return this.current.get();
    }

    public final BaseActivity getCurrent() {
        return get();
    }

    public final BaseActivity getActivity() {
        return get();
    }

    public final BaseActivity getCurrentActivity() {
        return get();
    }

    public final BaseActivity currentActivity() {
        return get();
    }

    public final BaseActivity getContext() {
        return get();
    }

    public final BaseActivity context() {
        return get();
    }

    public final BaseActivity current() {
        return get();
    }

    /**
     * The current activity when it is a HostActivity, else null.
     */
    public final HostActivity getHost() {
        BaseActivity activity = get();
        // Also null when no activity is held.
        return activity instanceof HostActivity ? (HostActivity) activity : null;
    }
}
