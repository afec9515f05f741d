/*
 * Adds no behaviour to AppCompatSpinner. Its two-argument constructor lets the spinner be inflated
 * from layout XML.
 */
package com.dalvizo;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner of the settings rows ("radio" rows pick one of their options with it).
 */
public class MySpinner extends AppCompatSpinner {

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
