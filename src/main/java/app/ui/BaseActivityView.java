/*
 * Base for views tied to a HostActivity: the activity is both the LinearLayout's context and the
 * value getAct returns, and each subclass supplies clearContent to tear down what it shows.
 */
package app.ui;

import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseActivityView extends LinearLayout {
    private final HostActivity act;
    public Map viewCache;

    public final HostActivity getAct() {
        return act;
    }

    public BaseActivityView(HostActivity act) {
        super(act);
        Intrinsics.checkNotNullParameter(act, "act");
        viewCache = new LinkedHashMap();
        this.act = act;
    }

    public abstract void clearContent();
}
