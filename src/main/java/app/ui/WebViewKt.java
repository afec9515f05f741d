/*
 * Hides the soft keyboard for a WebView: it clears the view's focus, then asks the
 * InputMethodManager to hide input for the view's window when the context provides one; otherwise
 * only the focus is cleared.
 */
package app.ui;

import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public abstract class WebViewKt {

    public static final void hideKeyboard(@NotNull WebView $this$hideKeyboard) {
        Intrinsics.checkNotNullParameter($this$hideKeyboard, "<this>");
        $this$hideKeyboard.clearFocus();
        Object systemService = $this$hideKeyboard.getContext().getSystemService("input_method");
        InputMethodManager imm = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
        if (imm != null) {
            imm.hideSoftInputFromWindow($this$hideKeyboard.getWindowToken(), 0);
        }

    }
}
