/*
 * Borderless text button with the app's primary font and a transparent background. Pressing swaps
 * the text color for a fixed pressed color and releasing restores it, and setBoldText and
 * isBoldText manage a bold style span across the whole label.
 */
package com.dalvizo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import app.talk.AppContext;

public final class MyIconButton extends PressableButton {

    @Override
    protected void onPressed() {
        if (!isEnabled()) {
            return;
        }
        // Saves the color only on the first press, so a repeated onPressed cannot store the
        // pressed color as the one to restore.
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
        setTextColor(this.originalTextColor);
        this.colorSaved = false;
    }

    private int originalTextColor;

    public MyIconButton(Context context) {
        this(context,null);
    }

    /**
     * Works on a spannable copy of the text, then sets it back. Clearing bold first strips every
     * bold span (style 1, Typeface.BOLD) and then adds a normal span. Setting bold keeps existing
     * spans and adds a bold one over the full length; empty text gets a zero-length span.
     */
    public final void setBoldText(boolean bold) {
        SpannableString spanString = new SpannableString(getText());
        if (!bold) {
            for (StyleSpan span : spanString.getSpans(0, spanString.length(), StyleSpan.class)) {
                if (span.getStyle() == 1) {
                    spanString.removeSpan(span);
                }
            }
        }
        spanString.setSpan(new StyleSpan(bold ? 1 : 0), 0, spanString.length(), 0);
        setText(spanString);
    }

    /** Whether the current text carries a bold style span (see setBoldText). */
    public final boolean isBoldText() {
        CharSequence text = getText();
        if (text instanceof android.text.Spanned) {
            // Any single bold span counts, even one that covers only part of the text.
            for (StyleSpan span : ((android.text.Spanned) text).getSpans(0, text.length(), StyleSpan.class)) {
                if (span.getStyle() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean colorSaved;

    public MyIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(AppContext.Companion.getFontHolder().getPrimaryFont(), 0);
        // A ColorDrawable of color 0 is fully transparent, so only the text shows.
        setBackground(new ColorDrawable(0));
        setAllCaps(false);
        setPadding(0, 0, 0, 0);
        this.originalTextColor = -16777216;
    }
}
