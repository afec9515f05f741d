/*
 * An empty-state page that reports its lifecycle to its parent fragment. Each lifecycle callback
 * passes one event code to dispatch, which calls the matching Listener methods when the parent
 * implements Listener; a page hosted directly by an activity, or by a parent that does not listen,
 * reports nothing. Some events call several Listener methods, so a host that overrides any one of
 * them hears the event.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.talk.R;
import app.talk.ViewIds;

/**
 * The empty state of a list: a page with one message that the host fragment fills in. The host
 * (the parent fragment) hears, through its Listener, when the page is attached, shown, hidden or
 * touched.
 */
public class EmptyStateFragment extends Fragment {
    /**
     * Event codes passed to dispatch; any other value falls into the default branch and reaches no
     * listener.
     */
    protected static final int ATTACHED = 0;
    protected static final int VIEW_CREATED = 1;
    protected static final int SHOWN = 2;
    protected static final int HIDDEN = 3;
    protected static final int TAPPED = 4;

    /**
     * The host fragments name these events in their own words; each one overrides its own.
     */
    public interface Listener {
        /**
         * Every method has an empty default, so a host overrides only the names it uses.
         */
        default void onFragmentAttached(EmptyStateFragment fragment) {
        }

        default void onEmptyStateShown(EmptyStateFragment fragment) {
        }

        default void onEmptyShown(EmptyStateFragment fragment) {
        }

        default void onFragmentUpdated(EmptyStateFragment fragment) {
        }

        default void onEmptyHidden(EmptyStateFragment fragment) {
        }

        default void onEmptyStateTapped(EmptyStateFragment fragment) {
        }

        default void onStatusViewCreated(EmptyStateFragment fragment) {
        }

        default void onStatusClick(EmptyStateFragment fragment) {
        }
    }

    /**
     * Tells the parent fragment, when it listens, about one event.
     */
    protected void dispatch(int event) {
        Fragment parent = getParentFragment();
        if (!(parent instanceof Listener)) {
            return;
        }
        Listener listener = (Listener) parent;
        switch (event) {
            case ATTACHED:
                listener.onFragmentAttached(this);
                break;
            case SHOWN:
                listener.onEmptyStateShown(this);
                // The order is onEmptyStateShown, then onEmptyShown, then onFragmentUpdated, on
                // every resume, so a host that overrides two of them is called twice per resume.
                listener.onEmptyShown(this);
                listener.onFragmentUpdated(this);
                break;
            case HIDDEN:
                listener.onEmptyHidden(this);
                break;
            case VIEW_CREATED:
                listener.onStatusViewCreated(this);
                break;
            case TAPPED:
                listener.onEmptyStateTapped(this);
                listener.onStatusClick(this);
                break;
            default:
                break;
        }
    }

    /**
     * The message; null until the view is created.
     */
    public final TextView getMessageView() {
        View root = getView();
        // The view under messageLabel is cast to TextView, so the layout has to hold a TextView
        // under that id.
        return root != null ? (TextView) root.findViewById(ViewIds.messageLabel) : null;
    }

    public final TextView messageView() {
        return getMessageView();
    }

    public final TextView getEmptyText() {
        return getMessageView();
    }

    public final TextView getTextView() {
        return getMessageView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dispatch(ATTACHED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty_state, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only ACTION_DOWN reports a tap, once per gesture; returning false passes the event on to
        // the view's own touch handling.
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dispatch(TAPPED);
            }
            return false;
        });
        // Sent after the touch listener is set, so a host that reacts to this event already gets
        // taps from the page.
        dispatch(VIEW_CREATED);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatch(SHOWN);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatch(HIDDEN);
    }
}
