/*
 * Holds a page's title and three lists set by callers. pushToHost forwards them to an attached
 * SearchHostFragment or, without one, to a NavActivity host; with neither, nothing is sent. The
 * per-view cache map is emptied each time the fragment's view is destroyed.
 */
package app.ui;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class NavPageFragment extends DeckItem {

  public Map cache;

  private SearchHostFragment host;
  private String title = "";
  /**
   * The lists stay null until their setters run, and they are passed on as null then.
   */
  private ArrayList items;
  private ArrayList selectedItems;
  private ArrayList tags;

  @Override
  public void clearViewCache() {
    this.cache.clear();
  }

  // Sends the page's title and lists to the host fragment, or to the activity when there is none.
  protected final void pushToHost() {
    if (this.host != null) {
      host.updateTitle(title);
      host.updateSegments(items);
      host.updateLinks(selectedItems);
      host.updateCards(tags);
    } else {
      FragmentActivity activity = this.getActivity();
      // Any other activity type receives nothing. The mapping differs from the host fragment's:
      // items go to section three, selectedItems to section one and tags to section two.
      if (activity instanceof NavActivity) {
        NavActivity act = (NavActivity) activity;
        act.setSectionTitle(this.title);
        act.setSectionThreeItems(this.items);
        act.setSectionOneItems(this.selectedItems);
        act.setSectionTwoItems(this.tags);
      }
    }

  }

  public final void setSelectedItems(ArrayList selectedItems) {
    this.selectedItems = selectedItems;
  }

  public final void setHost(SearchHostFragment host) {
    this.host = host;
  }

  public final void setHostFragment(SearchHostFragment host) {
    setHost(host);
  }

  public final void setTags(ArrayList tags) {
    this.tags = tags;
  }

  public final void setItems(ArrayList items) {
    this.items = items;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  protected void onPrepare() {
  }

  public NavPageFragment() {
    this.title = "";
    this.cache = (Map)(new LinkedHashMap());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearViewCache();
  }
}
