/*
 * Wraps a caller-supplied ViewGroup: the constructor adds it as a child of this view and stretches
 * it to fill, both getters return that same group, and clearContent detaches it again.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContainerView extends app.ui.BaseActivityView {
    public Map entries = new LinkedHashMap();
    private final ViewGroup content;

    public ContainerView(HostActivity act, ViewGroup vg) {
        super(act);
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(vg, "vg");
        this.content = vg;
        addView(vg);
        // -1 is MATCH_PARENT for width and height; the params are set after addView, so they
        // replace whatever params addView attached.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        vg.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
    }

    /** The content view group (the one passed in). */
    public final ViewGroup getContentLayout() {
        return getVg();
    }

    public final ViewGroup getVg() {
        return this.content;
    }

    @Override
    public void clearContent() {
        removeView(this.content);
    }
}
