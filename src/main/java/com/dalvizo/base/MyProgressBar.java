/*
 * Horizontal, determinate progress bar that reads its progress out of 1000.
 */
package com.dalvizo.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar of the download and loading panels. Callers scale a fraction by 1000
 * before setProgress, so the bar's maximum is 1000.
 */
public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context) {
        this(context, null);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute as default style makes it a bar even when
        // inflated with no style of its own.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        // Example: a fraction of 0.25 is set as 250 and fills a quarter of the bar.
        setMax(1000);
    }
}
