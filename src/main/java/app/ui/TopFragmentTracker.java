package app.ui;

import androidx.fragment.app.FragmentActivity;

import app.talk.AppContext;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Ordered list of active host activities. push moves an entry to the end, so the last element is
 * the most recent and no entry appears twice.
 */
public final class TopFragmentTracker {
    private final ArrayList fragments = new ArrayList();

    /**
     * Returns the entry most recently marked active, or else the activity of the
     * first tracked deck item that is a {@link MainActivity}.
     */
    public final BaseActivity peek() {
        if (!this.fragments.isEmpty()) {
            return (BaseActivity) kotlin.collections.CollectionsKt.last(this.fragments);
        }
        // When nothing was pushed, this falls back to scanning the deck stack bottom to top. It
        // returns null when no deck belongs to a MainActivity.
        ArrayList<DeckItem> decks = (ArrayList<DeckItem>) AppContext.instance.getFragmentStack().getFragments();
        for (DeckItem deck : decks) {
            FragmentActivity activity = deck.getActivity();
            if (activity instanceof MainActivity) {
                return (BaseActivity) activity;
            }
        }
        return null;
    }

    /**
     * The most recent MainActivity (see peek for the fallback); the string, font and colour getters
     * read resources from it.
     */
    public final MainActivity getActivity() {
        for (int i = this.fragments.size() - 1; i >= 0; i--) {
            if (this.fragments.get(i) instanceof MainActivity) {
                return (MainActivity) this.fragments.get(i);
            }
        }
        BaseActivity top = peek();
        return top instanceof MainActivity ? (MainActivity) top : null;
    }

    /**
     * Marks {@code f} as the top active entry.
     */
    public final void push(BaseActivity f) {
      Intrinsics.checkNotNullParameter(f, "f");
        // Removing first keeps each entry once and places it last.
        if (this.fragments.contains(f)) {
            this.fragments.remove(f);
        }
        this.fragments.add(f);
    }

    /**
     * Removes {@code f} from tracking.
     */
    public final void remove(BaseActivity f) {
      Intrinsics.checkNotNullParameter(f, "f");
        if (this.fragments.contains(f)) {
            this.fragments.remove(f);
        }
    }
}
