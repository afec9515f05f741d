/*
 * Only the context constructor exists, so lists use LinearLayoutManager's default vertical,
 * non-reversed layout.
 */
package com.dalvizo.base;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** Vertical layout of the newer list screens. */
public class MyLinearLayoutManager extends LinearLayoutManager {
    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
