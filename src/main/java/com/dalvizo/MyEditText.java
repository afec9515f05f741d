/*
 * An EditText that hides the soft keyboard whenever its focus is cleared. The input method service
 * is looked up on each call, and the hide step is skipped if that lookup gives anything other than
 * an InputMethodManager.
 */
package com.dalvizo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class MyEditText extends EditText {

    @Override
    public void clearFocus() {
        super.clearFocus();
        Object systemService = getContext().getSystemService("input_method");
        if (!(systemService instanceof InputMethodManager)) {
            systemService = null;
        }
        InputMethodManager imm = (InputMethodManager) systemService;
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public MyEditText(Context context) {
        this(context,(AttributeSet)null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
