package app.ui;

import androidx.appcompat.widget.SearchView;

/**
 * Static helpers for SearchView.
 */
public abstract class SearchViewUtilsKt {
  public static final void setSearchViewTint(SearchView searchView, int color) {
    // No tint is applied.
  }

  public static final void clearSearchFocus(SearchView searchView) {
    searchView.clearFocus();
  }
}
