/*
 * Shows and hides the soft keyboard for a view through the system InputMethodManager, and edits an
 * EditText by dropping its last character or emptying it. Each keyboard call looks the service up
 * from the view's context and leaves the keyboard alone when that lookup does not give an
 * InputMethodManager.
 */
package app.ui;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public abstract class KeyboardUtils {

    public static final void hideKeyboard(@NotNull EditText $this$hideKeyboard) {
        Intrinsics.checkNotNullParameter($this$hideKeyboard, "<this>");
        // Focus is cleared first, so the field loses focus even when the keyboard step is skipped.
        $this$hideKeyboard.clearFocus();
        Object systemService = $this$hideKeyboard.getContext().getSystemService("input_method");
        InputMethodManager imm = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
        if (imm != null) {
            // The hide request is tied to the view's window token; a view not attached to a window
            // has no token.
            imm.hideSoftInputFromWindow($this$hideKeyboard.getWindowToken(), 0);
        }

    }

    /** Hides the keyboard from any input view, e.g. a SearchView. */
    public static final void hideKeyboard(@NotNull android.view.View view) {
        // Same steps as the EditText overload for any view, but the argument is not checked first,
        // so a null view fails on clearFocus.
        view.clearFocus();
        Object systemService = view.getContext().getSystemService("input_method");
        InputMethodManager imm = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static final void showKeyboard(@NotNull EditText $this$showKeyboard) {
        Intrinsics.checkNotNullParameter($this$showKeyboard, "<this>");
        Object systemService = $this$showKeyboard.getContext().getSystemService("input_method");
        InputMethodManager imm = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
        if (imm != null) {
            // Focus is requested only when the service exists, and before the show request,
            // because the keyboard attaches to the focused view.
            $this$showKeyboard.requestFocus();
            imm.showSoftInput($this$showKeyboard, 1);
        }

    }

    public static final void deleteLastChar(@NotNull EditText $this$deleteLastChar) {
        Intrinsics.checkNotNullParameter($this$deleteLastChar, "<this>");
        String currentText = $this$deleteLastChar.getText().toString();
        // Text of zero or one character becomes empty. Longer text loses its last
        // character.
        String newText = currentText.length() > 1 ?
                currentText.substring(0, currentText.length() - 1) : "";
        // The whole content is replaced in one setText call.
        $this$deleteLastChar.setText((CharSequence) newText, TextView.BufferType.NORMAL);
    }

    public static final void clearText(@NotNull EditText $this$clearText) {
        Intrinsics.checkNotNullParameter($this$clearText, "<this>");
        String newText = "";
        // Empties the field in one setText call rather than deleting characters one at a time.
        $this$clearText.setText((CharSequence) newText, TextView.BufferType.NORMAL);
    }

}
