/*
 * Holds a double that setValue clamps to the bounds, and calls one callback when the value
 * actually changes; it draws nothing itself. The bounds and callback apply only to later setValue
 * calls, because setting them neither clamps nor reports the current value.
 */
package com.dalvizo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds the value of a sync-timing row: the row's buttons step it, and each change within the
 * bounds is handed to the listener, which shows and reports it.
 */
public class MyStepper extends View {
    private double value;
    private double stepValue = 1.0;
    /**
     * -Double.MAX_VALUE is the most negative finite double, so with the default bounds no finite
     * value is clamped.
     */
    private double minValue = -Double.MAX_VALUE;
    private double maxValue = Double.MAX_VALUE;
    private Function1<? super Double, Unit> onValueChanged;

    public MyStepper(Context context) {
        super(context);
    }

    public MyStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final double getValue() {
        return value;
    }

    /** Keeps the value within the bounds; the listener hears only of a real change. */
    public final void setValue(double newValue) {
        // Example: with bounds 0 and 5, 7.2 becomes 5 and -1 becomes 0.
        double v = Math.max(minValue, Math.min(maxValue, newValue));
        // The check comes after clamping, so requests past a bound report nothing: at a maximum of
        // 5, asking for 5.1 leaves 5 and returns here.
        if (v == value) {
            return;
        }
        value = v;
        if (onValueChanged != null) {
            onValueChanged.invoke(v);
        }
    }

    public final void setStepValue(double stepValue) {
        this.stepValue = stepValue;
    }

    public final void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public final void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public final void setOnValueChanged(Function1<? super Double, Unit> listener) {
        this.onValueChanged = listener;
    }
}
