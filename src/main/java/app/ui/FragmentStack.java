package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.dictation.BaseFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Ordered stack of deck items, bottom first, so the last element is the top. addFragment keeps
 * each item at most once.
 */
public final class FragmentStack {
    private final ArrayList fragments = new ArrayList();

    public final ArrayList getFragments() {
        return this.fragments;
    }

    public final ArrayList getItems() {
        return this.fragments;
    }

    /**
     * Returns true if {@code f} is already present in {@link #fragments}.
     *
     * @param f Fragment to check.
     * @return {@code true} when the fragment is present.
     */
    public final boolean containsFragment(DeckItem f) {
      Intrinsics.checkNotNullParameter(f, "f");
        int size = this.fragments.size();
        for (int i = 0; i < size; i++) {
            Object item = this.fragments.get(i);
            // Compares with equals, null-safe.
            if (Intrinsics.areEqual(item, f)) {
                return true;
            }
        }
        return false;
    }

    // Callers ask whether a started deck item is still registered under these names.
    public final boolean isViewAlive(DeckItem f) {
        return containsFragment(f);
    }

    public final boolean isActive(DeckItem f) {
        return containsFragment(f);
    }

    public final boolean isAlive(DeckItem f) {
        return containsFragment(f);
    }

    public final boolean isShowing(DeckItem f) {
        return containsFragment(f);
    }

    // DeckItem registers itself under these names in onStart and leaves in onStop.
    public final void add(DeckItem f) {
        addFragment(f);
    }

    public final void remove(DeckItem f) {
        removeFragment(f);
    }

    public final boolean isAttached(DeckItem f) {
        return containsFragment(f);
    }

    // True when f is the topmost visible item; its own parts (items nested in it, such as a page's
    // keypad or stars, started after it) do not cover it. An item in a hidden popup (a settings
    // list once closed) is not visible, though its own view is. f counts by its own visibility:
    // made again by a recreate, its view is not in a window yet while it builds.
    public final boolean isCurrent(DeckItem f) {
        for (int i = this.fragments.size() - 1; -1 < i; i--) {
            DeckItem deck = (DeckItem) this.fragments.get(i);
            View view = deck.getView();
            if (view == null || ViewUtils.isHidden(view) || deck != f && !view.isShown()) {
                continue;
            }
            if (Intrinsics.areEqual(deck, f)) {
                return true;
            }
            Fragment parent = deck.getParentFragment();
            while (parent != null && parent != f) {
                parent = parent.getParentFragment();
            }
            if (parent == null) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the topmost visible {@link DeckItem} from {@link #fragments}.
     *
     * @return The visible top fragment, or {@code null} if none.
     */
    public final DeckItem getCurrent() {
        return topFragment();
    }

    public final DeckItem topFragment() {
        // Walks from the top down, skipping items with no view yet or with a hidden view.
        for (int i = this.fragments.size() - 1; -1 < i; i--) {
            Object item = this.fragments.get(i);
         Intrinsics.checkNotNullExpressionValue(item, "arr[x]");
         DeckItem deck = (DeckItem) item;
         View view = deck.getView();
         if (view != null && !ViewUtils.isHidden(view)) {
            return deck;
         }
        }
        return null;
    }

    /**
     * Searches {@link #fragments} from the top for the first visible {@link Screen}
     * that is not a {@link BaseFragment}.
     *
     * @return The screen, or {@code null} if none found.
     */
    private final Screen findVisibleFragment() {
        for (int i = this.fragments.size() - 1; -1 < i; i--) {
            Object item = this.fragments.get(i);
         Intrinsics.checkNotNullExpressionValue(item, "arr[x]");
         Fragment fragment = (DeckItem) item;
         View view = fragment.getView();
         // BaseFragment screens are passed over even when visible.
         if (view != null && !ViewUtils.isHidden(view) && fragment instanceof Screen && !(fragment instanceof BaseFragment)) {
            return (Screen) fragment;
         }
        }
        return null;
    }

    /**
     * Returns the root view of the top visible screen.
     *
     * @return The top view, or {@code null} if no visible screen is found.
     */
    public final View currentAnchor() {
        return getTopView();
    }

    public final View getTopView() {
        Fragment screen = findVisibleFragment();
        // The screen found here had a non-null view when it was checked, so requireView returns
        // that view.
        return screen != null ? screen.requireView() : null;
    }

    /**
     * Adds {@code f} to the top of {@link #fragments}.
     *
     * @param f Fragment to add.
     */
    public final void addFragment(DeckItem f) {
      Intrinsics.checkNotNullParameter(f, "f");
        // Removing first moves an existing item to the top instead of adding it twice.
        if (this.fragments.contains(f)) {
            this.fragments.remove(f);
        }
        this.fragments.add(f);
    }

    /**
     * Removes {@code f} from {@link #fragments}.
     *
     * @param f Fragment to remove.
     */
    public final void removeFragment(DeckItem f) {
      Intrinsics.checkNotNullParameter(f, "f");
        if (this.fragments.contains(f)) {
            this.fragments.remove(f);
        }
    }
}
