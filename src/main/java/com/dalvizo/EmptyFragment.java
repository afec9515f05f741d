/*
 * Builds one centered TextView that fills its container and reports its lifecycle to the parent
 * fragment when that parent implements EmptyFragmentListener. Attach, view creation, taps and view
 * destruction each call one listener method; view creation and taps enter chains of default
 * methods, so a parent overriding any one name in a chain is reached. The text view exists only
 * between onCreateView and onDestroyView, and all four getters return that same field.
 */
package com.dalvizo;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Child fragment of the older list and page fragments that shows the "empty" message. Its parent
 * sets the text; the parent is told when this view is ready (so it can refresh) and when the
 * message is tapped (the list pages then open their search field).
 */
public final class EmptyFragment extends Fragment {

    /**
     * The older pages name the two events differently; each default hands on to the next name, so
     * the one a page overrides is reached.
     */
    public interface EmptyFragmentListener {
        /**
         * For example, a parent overriding only onEmptyViewCreated is reached from onStatusReady
         * through four defaults; one overriding onContentChanged stops the chain there unless it
         * calls the next name itself.
         */
        default void onStatusReady(EmptyFragment fragment) { onFragmentRefresh(fragment); }
        default void onFragmentRefresh(EmptyFragment fragment) { onContentChanged(fragment); }
        default void onContentChanged(EmptyFragment fragment) { onChildChanged(fragment); }
        default void onChildChanged(EmptyFragment fragment) { onChildFragmentUpdated(fragment); }
        default void onChildFragmentUpdated(EmptyFragment fragment) { onEmptyViewCreated(fragment); }
        default void onEmptyViewCreated(EmptyFragment fragment) { }

        default void onStatusShown(EmptyFragment fragment) { resetSearchView(fragment); }
        default void resetSearchView(EmptyFragment fragment) { onStateChanged(fragment); }
        default void onStateChanged(EmptyFragment fragment) { onChildFragmentFocus(fragment); }
        default void onChildFragmentFocus(EmptyFragment fragment) { onEmptyClick(fragment); }
        default void onEmptyClick(EmptyFragment fragment) { }

        /**
         * Not chained: only a parent overriding this exact name hears of the view's end.
         */
        default void onEmptyViewDestroyed(EmptyFragment fragment) { }

        /** The message fragment was attached to its parent; its view does not exist yet. */
        default void onChildAttached(EmptyFragment fragment) { }
    }

    /**
     * Null before onCreateView and after onDestroyView, so the getters may return null.
     */
    private TextView textView;

    public final TextView getTextView() {
        return textView;
    }

    public final TextView emptyTextView() {
        return textView;
    }

    public final TextView getMessageView() {
        return textView;
    }

    public final TextView messageView() {
        return textView;
    }

    private EmptyFragmentListener listener() {
        // Looked up on each call and never stored; when there is no parent or it does not
        // implement the interface, events are dropped.
        Fragment parent = getParentFragment();
        return parent instanceof EmptyFragmentListener ? (EmptyFragmentListener) parent : null;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        EmptyFragmentListener l = listener();
        if (l != null) l.onChildAttached(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setOnClickListener(v -> {
            EmptyFragmentListener l = listener();
            // A tap enters the second chain, which ends at onEmptyClick.
            if (l != null) l.onStatusShown(this);
        });
        return textView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EmptyFragmentListener l = listener();
        // Runs after onCreateView, so the parent can set the text through getTextView here.
        if (l != null) l.onStatusReady(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared before the listener is told, so getTextView already returns null inside
        // onEmptyViewDestroyed.
        textView = null;
        EmptyFragmentListener l = listener();
        if (l != null) l.onEmptyViewDestroyed(this);
    }
}
