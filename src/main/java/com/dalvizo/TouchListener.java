/*
 * Never consumes a touch, so the WebView scrolls, zooms and follows links just as it would with no
 * listener attached.
 */
package com.dalvizo;

import android.view.MotionEvent;
import android.view.View;

/** Touches on WebFragment's WebView: left to the WebView itself (returns false). */
final class TouchListener implements View.OnTouchListener {
    private final WebFragment fragment;

    TouchListener(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
