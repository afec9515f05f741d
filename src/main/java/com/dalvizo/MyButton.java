/*
 * Styled button whose background and text color follow its ButtonType and a round-corner flag,
 * both read from the shared backgrounds and colors in AppContext. setType and setRoundCorner each
 * store their value and rebuild the background through applyBackground. onPressed and onReleased
 * swap the text color for a fixed pressed color and back, and setTextAnimated changes the label
 * through a TextAnimation.
 */
package com.dalvizo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.talk.AppContext;
import app.ui.MathUtilsKt;
import app.ui.TextAnimation;

public final class MyButton extends PressableButton {

    /**
     * Picks the plain or round drawable for the current type and copies it via
     * newDrawable().mutate(), so changing this button's background never alters the shared
     * drawable other buttons use. For Default, a missing drawable clears the background, sets the
     * default text color and returns early. For Primary through Danger a missing drawable gives a
     * null background and the colored text color. Word, KeyWord and Inverse are looked up by type
     * name and round flag, with no null checks along that chain.
     */
    private final void applyBackground() {
        Drawable background;
        // type must not be null, since a switch on a null enum throws NullPointerException; the
        // constructor starts it as Default.
        switch (type) {
            case Default:
                Drawable.ConstantState constantState;
                if (roundCorner) {
                    constantState = AppContext.Companion.getButtonBackgrounds().getDefaultRound().getConstantState();
                } else {
                    constantState = AppContext.Companion.getButtonBackgrounds().getDefault().getConstantState();
                }
                Drawable drawable = constantState != null ? constantState.newDrawable() : null;
                if (drawable == null) {
                    setBackground(null);
                    setTextColor(AppContext.Companion.getButtonTextColors().getForDefault());
                    return;
                }
                // mutate() gives this copy its own state so tints or bounds set on it later stay
                // on this button.
                background = drawable.mutate();
                break;
            case Primary:
                if (roundCorner) {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getPrimaryRound().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                } else {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getPrimary().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                }
            case Info:
                if (roundCorner) {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getInfoRound().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                } else {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getInfo().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                }
            case Success:
                if (roundCorner) {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getSuccessRound().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                } else {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getSuccess().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                }
            case Warning:
                if (roundCorner) {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getWarningRound().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                } else {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getWarning().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                }
            case Danger:
                if (roundCorner) {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getDangerRound().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                } else {
                    Drawable.ConstantState state = AppContext.Companion.getButtonBackgrounds().getDanger().getConstantState();
                    Drawable created = state != null ? state.newDrawable() : null;
                    if (created != null) {
                        background = created.mutate();
                        break;
                    }
                    background = null;
                    break;
                }
            case Word:
            case KeyWord:
            case Inverse:
                background = AppContext.Companion.getButtonBackgrounds().forType(type.name(), roundCorner).getConstantState().newDrawable().mutate();
                break;
            default:
                return;
        }
        setBackground(background);
        // Default, Word and KeyWord buttons use the default text colors, every other type the colored ones
        setTextColor(type == ButtonType.Default || type == ButtonType.Word || type == ButtonType.KeyWord
                ? AppContext.Companion.getButtonTextColors().getForDefault()
                : AppContext.Companion.getButtonTextColors().getForColored());
    }

    @Override
    protected void onPressed() {
        if (!isEnabled()) {
            return;
        }
        // Only the first press since a release saves the color, so a second onPressed does not
        // overwrite it with the pressed color itself.
        if (!this.colorSaved) {
            this.originalTextColor = getCurrentTextColor();
            this.colorSaved = true;
        }
        setTextColor(-3355444);
    }

    @Override
    protected void onReleased() {
        if (!isEnabled()) {
            return;
        }
        // Puts back the color saved by onPressed and clears the flag, so the next press saves the
        // color in effect then.
        setTextColor(this.originalTextColor);
        this.colorSaved = false;
    }

    /**
     * Each value selects a plain and a round background in applyBackground and, through it, the
     * default or the colored text color.
     */
    public enum ButtonType {
        Default,
        Primary,
        Info,
        Success,
        Danger,
        Warning,
        Word,
        KeyWord,
        Inverse
    }

    /** The same types under the name other callers use. */
    public static final class Type {
        /**
         * Each constant is the same ButtonType instance, so comparisons with == work across both
         * names.
         */
        public static final ButtonType Default = ButtonType.Default, Primary = ButtonType.Primary, Info = ButtonType.Info,
                Success = ButtonType.Success, Danger = ButtonType.Danger, Warning = ButtonType.Warning, Word = ButtonType.Word,
                KeyWord = ButtonType.KeyWord, Inverse = ButtonType.Inverse;
    }
    /**
     * Read by applyBackground; false picks the plain drawable of each type.
     */
    private boolean roundCorner;
    private ButtonType type;

    /**
     * Color restored on release; starts as the constructor's text color and is replaced at each
     * first press.
     */
    private int originalTextColor;

    public MyButton(Context context) {
        this(context,null);
    }

    public final boolean getRoundCorner() {
        return this.roundCorner;
    }

    public final ButtonType getType() {
        return this.type;
    }

    /**
     * Rebuilds the background at once, so calling this alone restyles the button with the current
     * type.
     */
    public final void setRoundCorner(boolean value) {
        this.roundCorner = value;
        applyBackground();
    }

    // The newer pages' name for the round corner.
    public final void setCircleCorner(boolean value) {
        setRoundCorner(value);
    }

    /**
     * When the text differs, a TextAnimation of 0.1f is started whose text callback is given the
     * new text; equal text leaves the button unchanged.
     */
    public final void setTextAnimated(String text) {
        if (!getText().toString().equals(text)) {
            startAnimation(new TextAnimation(0.1f, new ButtonAnimationStartCallback(this), new ButtonTextChangeCallback(this, text), null));
        }
    }

    /**
     * Rebuilds background and text color immediately; value must not be null because
     * applyBackground switches on it.
     */
    public final void setType(ButtonType value) {
        this.type = value;
        applyBackground();
    }

    /**
     * True between a press that saved the color and the release that restores it.
     */
    private boolean colorSaved;

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This constructor applies no background itself; it comes from the first setType or
        // setRoundCorner call.
        setTextColor(-16777216);
        setTypeface(AppContext.Companion.getFontHolder().getPrimaryFont(), 0);
        setTextSize(AppContext.Companion.getFontSizes().getNormal().getTextSize());
        // 6 dp of horizontal padding, converted to pixels, and none vertically.
        setPadding(MathUtilsKt.dpToPx(6), 0, MathUtilsKt.dpToPx(6), 0);
        setAllCaps(false);
        this.originalTextColor = -16777216;
        this.type = ButtonType.Default;
    }
}
