/*
 * Relays the shared empty-state events of EmptyStateFragment to the player activity. The base
 * class handles each event first. Then SHOWN and TAPPED become Listener calls on the hosting
 * activity, and any other event stops here.
 */
package app.ui;

/**
 * The player's "no media" page: the empty-state message inside the player activity, which hears
 * through Listener when the page shows (to refresh its controls) and when it is tapped (to close).
 */
public class MainFragment extends EmptyStateFragment {
    public interface Listener {
        void onCloseRequested(MainFragment fragment);

        void onMainFragmentChanged(MainFragment fragment);
    }

    @Override
    protected void dispatch(int event) {
        super.dispatch(event);
        // An activity that does not implement Listener gets no calls, so the page can sit in any
        // activity without a ClassCastException.
        if (!(getActivity() instanceof Listener)) {
            return;
        }
        Listener listener = (Listener) getActivity();
        if (event == SHOWN) {
            listener.onMainFragmentChanged(this);
        } else if (event == TAPPED) {
            listener.onCloseRequested(this);
        }
    }
}
