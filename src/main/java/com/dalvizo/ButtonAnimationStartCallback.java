/*
 * Sets alpha to 1 minus t, so t 0 shows the button fully, t 1 hides it, and t 0.25 gives alpha
 * 0.75.
 */
package com.dalvizo;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Frame update of MyButton's text change: fades the button out over the animation. */
final class ButtonAnimationStartCallback implements Function1<Float, Unit> {
    private final TextView button;

    ButtonAnimationStartCallback(TextView button) {
        this.button = button;
    }

    @Override
    public Unit invoke(Float t) {
        button.setAlpha(1f - t);
        return Unit.INSTANCE;
    }
}
