/*
 * Runs once the fade is done: it swaps the text while the button is faded, then sets alpha to 1 to
 * undo the fade of the frame updates.
 */
package com.dalvizo;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** End of MyButton's text change: sets the new text and shows the button again. */
final class ButtonTextChangeCallback implements Function0<Unit> {
    private final TextView button;
    private final String text;

    ButtonTextChangeCallback(TextView button, String text) {
        this.button = button;
        this.text = text;
    }

    @Override
    public Unit invoke() {
        button.setText(text);
        button.setAlpha(1f);
        return Unit.INSTANCE;
    }
}
