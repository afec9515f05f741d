/*
 * Plain AppCompat text view with the two standard constructors and a default-arguments constructor
 * that may drop the attributes.
 */
package com.dalvizo.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the panels and rows built in code (headers, word labels); the callers set its
 * text, typeface, size and gravity themselves.
 */
public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The default-arguments form the panels call: bit 2 of mask leaves attrs out.
    public MyTextView(Context context, AttributeSet attrs, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // mask 2 or 3 passes null attributes, mask 0 or 1 passes attrs; the marker is only there
        // to tell this signature apart.
        this(context, (mask & 2) != 0 ? null : attrs);
    }
}
