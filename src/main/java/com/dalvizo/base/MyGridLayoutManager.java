/*
 * Passes the span count straight to GridLayoutManager, keeping its default vertical orientation;
 * nothing else is changed.
 */
package com.dalvizo.base;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** Grid layout of the history calendar (seven columns). */
public class MyGridLayoutManager extends GridLayoutManager {
    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
