/*
 * Radio button whose button can be tinted per enabled/checked state with colors resolved from the
 * view's theme. The constructor wraps the context in the material theme overlay, applies any XML
 * buttonTint and records the useMaterialThemeColors flag. The theme tint is applied on attach only
 * when no tint is already set. The tint list is built once and cached.
 */
package ui.material.radio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.R;

import com.google.android.material.resources.MaterialResources;

public class MaterialRadioButton extends AppCompatRadioButton {

    /**
     * Rows pair with the colors array by index. A negated attribute matches when that state is
     * absent, so row 1 means enabled and not checked.
     */
    private static final int[][] buttonStates = {
            {android.R.attr.state_enabled, android.R.attr.state_checked},
            {android.R.attr.state_enabled, -android.R.attr.state_checked},
            {-android.R.attr.state_enabled, android.R.attr.state_checked},
            {-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    private static final int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_RadioButton;

    private boolean useMaterialThemeColors;
    /**
     * Built by getMaterialThemeColorsTintList on first need and reused on every later call.
     */
    private ColorStateList materialTintList;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioButtonStyle);
    }

    /**
     * Resolves three theme colors from this view, then builds one color per state row by passing
     * colorSurface to blendWithAlpha. Enabled checked uses colorControlActivated at 1, enabled
     * unchecked uses colorOnSurface at 0.54, and both disabled rows use colorOnSurface at 0.38.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialTintList == null) {
            int colorControlActivated =
                    themeutils.MaterialColors.resolveViewColor(this, R.attr.colorControlActivated);
            int colorOnSurface = themeutils.MaterialColors.resolveViewColor(this, R.attr.colorOnSurface);
            int colorSurface = themeutils.MaterialColors.resolveViewColor(this, R.attr.colorSurface);
            int[] colors = new int[buttonStates.length];
            colors[0] = themeutils.MaterialColors.blendWithAlpha(colorSurface, colorControlActivated, 1f);
            colors[1] = themeutils.MaterialColors.blendWithAlpha(colorSurface, colorOnSurface, 0.54f);
            colors[2] = themeutils.MaterialColors.blendWithAlpha(colorSurface, colorOnSurface, 0.38f);
            colors[3] = themeutils.MaterialColors.blendWithAlpha(colorSurface, colorOnSurface, 0.38f);
            materialTintList = new ColorStateList(buttonStates, colors);
        }
        return materialTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies theme colors only if the flag is set and no tint exists yet, so a buttonTint
        // from XML or from an earlier call is kept.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false removes the button tint entirely rather than restoring any XML buttonTint.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        CompoundButtonCompat.setButtonTintList(
                this,
                useMaterialThemeColors ? getMaterialThemeColorsTintList() : null
        );
    }

    public MaterialRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the material theme overlay before reaching the superclass.
        // getContext() below then returns the wrapped context, which is used for the attribute
        // lookup.
        super(
                com.google.android.material.theme.overlay.MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        context = getContext();

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.MaterialRadioButton, defStyleAttr, defStyleRes);
        // An explicit buttonTint is applied at once. Being non-null, it later stops
        // onAttachedToWindow from replacing it with theme colors.
        if (a.hasValue(R.styleable.MaterialRadioButton_buttonTint)) {
            ColorStateList textColorStateList = MaterialResources.getColorStateList(context, a, R.styleable.MaterialRadioButton_buttonTint);
            CompoundButtonCompat.setButtonTintList(this, textColorStateList);
        }
        // Only stored here; the theme tint is applied later in onAttachedToWindow.
        useMaterialThemeColors = a.getBoolean(R.styleable.MaterialRadioButton_useMaterialThemeColors, false);
        // The TypedArray is recycled after its last read, as Android requires for styled attribute
        // arrays.
        a.recycle();
    }
}
