/*
 * Keeps the HostActivity passed at construction, rejecting null, and hands it to subclasses and
 * callers through a final getter.
 */
package app.talk2;

import kotlin.jvm.internal.Intrinsics;

import app.ui.HostActivity;

public abstract class ActivityHolder {
    private final HostActivity activity;

    public ActivityHolder(final HostActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "act");
        this.activity = activity;
    }

    public final HostActivity getActivity() {
        return this.activity;
    }
}
