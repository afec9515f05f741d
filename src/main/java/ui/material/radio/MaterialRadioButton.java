package ui.material.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.q_2;

import app.res.j_2;
import app.res.k_2;

import p1.c_2;

public class MaterialRadioButton extends AppCompatRadioButton {

    /**
     * Row order must match the colors array built in getMaterialThemeColorsTintList:
     * enabled+checked, enabled+unchecked, disabled+checked, disabled+unchecked.
     */
    private static final int[][] buttonStates = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    private static final int defStyleRes = j_2.p;

    private boolean useMaterialThemeColors;
    private ColorStateList materialTintList;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, d1.a_2.y);
    }

    /**
     * Built once on first use and cached, so later theme changes are not picked up by an existing
     * view.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialTintList == null) {
            int colorControlActivated =
                    j1.a_2.c(this, d1.a_2.h);
            int colorOnSurface = j1.a_2.c(this, d1.a_2.j);
            int colorSurface = j1.a_2.c(this, d1.a_2.m);
            int[] colors = new int[buttonStates.length];
            // Index 0 is the enabled+checked row, drawn at full strength (1f).
            colors[0] = j1.a_2.f(colorSurface, colorControlActivated, 1f);
            // Enabled but unchecked uses 0.54f; both disabled rows below use 0.38f regardless of
            // checked state.
            colors[1] = j1.a_2.f(colorSurface, colorOnSurface, 0.54f);
            colors[2] = j1.a_2.f(colorSurface, colorOnSurface, 0.38f);
            colors[3] = j1.a_2.f(colorSurface, colorOnSurface, 0.38f);
            materialTintList = new ColorStateList(buttonStates, colors);
        }
        return materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the theme tint only when no tint is set, so a tint given by XML or code is not
        // overwritten.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false clears the button tint entirely rather than restoring any tint read from XML.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        CompoundButtonCompat.setButtonTintList(
                this,
                useMaterialThemeColors ? getMaterialThemeColorsTintList() : null
        );
    }

    public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(
                t1.a_2.c(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        // The superclass may receive a different context than the one passed in, so attributes are
        // read from the view's own context.
        context = getContext();

        TypedArray a =
                q_2.h(context, attrs, k_2.N2, defStyleAttr, defStyleRes);
        // An explicit tint attribute is applied here, and onAttachedToWindow then leaves it in
        // place.
        if (a.hasValue(k_2.O2)) {
            ColorStateList textColorStateList = c_2.a(context, a, k_2.O2);
            CompoundButtonCompat.setButtonTintList(this, textColorStateList);
        }
        // Only stored here; the theme tint list is applied later in onAttachedToWindow.
        useMaterialThemeColors = a.getBoolean(k_2.P2, false);
        a.recycle();
    }
}
