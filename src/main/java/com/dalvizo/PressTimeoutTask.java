/*
 * Runs on the Timer's background thread, so it does not touch the view. Instead it posts
 * restoreFilter to the button's UI thread.
 */
package com.dalvizo;

import java.util.TimerTask;

/**
 * Fires 300 ms after a press of a MyImageButton and restores its image filter on the UI thread,
 * so a press whose release never arrives does not leave the tint in place.
 */
final class PressTimeoutTask extends TimerTask {
    private final MyImageButton button;

    PressTimeoutTask(MyImageButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.post(() -> MyImageButton.access$restoreFilter(button));
    }
}
