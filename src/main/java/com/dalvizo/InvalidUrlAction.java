/*
 * Kotlin no-argument callback that ends the web page when its address is invalid. It prefers the
 * fragment's listener and falls back to back navigation from the view.
 */
package com.dalvizo;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Action of WebFragment's "invalid URL" message: the page is done, so its listener is told (it
 * closes the page); with no listener, navigation goes back from the page's view.
 */
final class InvalidUrlAction implements Function0<Unit> {
    private final WebFragment fragment;
    private final View view;

    InvalidUrlAction(WebFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public Unit invoke() {
        Object listener = fragment.getListener();
        // instanceof is false for null, so a fragment with no listener also takes the goBack
        // branch.
        if (listener instanceof WebFragment.Listener) {
            ((WebFragment.Listener) listener).onDone();
        } else {
            Navigation2.goBack(view);
        }
        return Unit.INSTANCE;
    }
}
