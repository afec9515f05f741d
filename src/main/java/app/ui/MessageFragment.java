/*
 * Forwards EmptyStateFragment's events to the parent fragment rather than the activity, once the
 * base class has handled them. Four event codes map to Listener calls whose defaults do nothing,
 * so a host overrides only the calls it needs.
 */
package app.ui;

import androidx.fragment.app.Fragment;

/**
 * The empty state of the talk lists, with the host callbacks under the names those lists use.
 */
public class MessageFragment extends EmptyStateFragment {
    public interface Listener {
        default void onFragmentAttached(MessageFragment fragment) {
        }

        default void onFragmentViewCreated(MessageFragment fragment) {
        }

        default void onChildResumed(MessageFragment fragment) {
        }

        default void onPrimaryAction(MessageFragment fragment) {
        }
    }

    @Override
    protected void dispatch(int event) {
        super.dispatch(event);
        // getParentFragment is null for a fragment attached straight to an activity, and
        // instanceof is false for null, so the method returns early then.
        Fragment parent = getParentFragment();
        if (!(parent instanceof Listener)) {
            return;
        }
        Listener listener = (Listener) parent;
        // Events other than these four fall to default and reach no Listener call, although the
        // base dispatch has already run for them.
        switch (event) {
            case ATTACHED:
                listener.onFragmentAttached(this);
                break;
            case VIEW_CREATED:
                listener.onFragmentViewCreated(this);
                break;
            case SHOWN:
                listener.onChildResumed(this);
                break;
            case TAPPED:
                listener.onPrimaryAction(this);
                break;
            default:
                break;
        }
    }
}
