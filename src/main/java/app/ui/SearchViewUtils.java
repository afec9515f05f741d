/*
 * Stateless helpers that act on the SearchView passed in. focus expands the widget and requests
 * focus. hideKeyboard clears focus and dismisses the keyboard through the view's window token, and
 * setTextColor reaches into the inner query field.
 */
package app.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

/**
 * Static helpers for SearchView.
 */
public abstract class SearchViewUtils {
  public static final void setTint(SearchView searchView, int color) {
    // No tint is applied.
  }

  // Takes the focus away and closes the soft keyboard the search field opened.
  public static final void hideKeyboard(SearchView searchView) {
    searchView.clearFocus();
    InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // A detached view has no window token, and the call then hides nothing.
      imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }
  }

  public static final void focus(SearchView searchView) {
    // setIconified(false) first expands the collapsed icon into the text field, so there is a
    // field to take the focus.
    searchView.setIconified(false);
    searchView.requestFocus();
  }

  // The color of the typed query text.
  public static final void setTextColor(SearchView searchView, int color) {
    // search_src_text is the query EditText inside the appcompat SearchView layout. When it is
    // absent, the color is silently not applied.
    TextView text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
    if (text != null) {
      text.setTextColor(color);
    }
  }
}
