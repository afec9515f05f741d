/*
 * Static navigation helpers. goBack finds the activity behind a view and asks it to navigate back;
 * refreshView forces a new layout and redraw.
 */
package com.dalvizo;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import app.ui.HostActivity;

/** Navigation calls of the older pages, handed on to the HostActivity that shows them. */
public final class Navigation2 {
    private Navigation2() {
    }

    private static Activity activityOf(View v) {
        Context c = v.getContext();
        // A view's context may be a wrapper around the activity, so wrappers are peeled until an
        // Activity appears. A context that is not a wrapper ends the search with null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Leaves the page that holds v. */
    public static void goBack(View v) {
        Activity a = activityOf(v);
        // A null activity, or one that is not a HostActivity, makes goBack do nothing.
        if (a instanceof HostActivity) {
            ((HostActivity) a).navigateBack();
        }
    }

    /** Lays the view out and draws it again. */
    public static void refreshView(View v) {
        v.requestLayout();
        v.invalidate();
    }
}
