/*
 * A plain View with only the two standard constructors, so it can be created in code or inflated
 * from a layout with attributes.
 */
package com.dalvizo.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view found under the pulse view id (app.dictation.PulseViewFinder); callers only look it up.
 */
public class LinePulseView extends View {

    public LinePulseView(Context context) {
        super(context);
    }

    public LinePulseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
