/*
 * Shows a one-button alert whose title is the app name and whose message comes from an
 * AlertListener, which is told when OK is pressed. onCreate gets the view model, onActivityCreated
 * styles and wires the OK button and fills the texts, and onResume fills them again. Views are
 * found through an id-keyed cache that onDestroyView empties.
 */
package com.dalvizo;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.talk.AppContext;
import app.ui.HostActivity;
import com.dalvizo.talkdict.R;

import java.util.HashMap;

public final class AlertFragment extends Fragment {

    private final void refresh() {
        updateContent();
    }

    /**
     * Returns without touching views unless the activity is a HostActivity, which also covers a
     * detached fragment whose getActivity() is null. A null listener or null message leaves the
     * message empty.
     */
    private final void updateContent() {
        if (!(getActivity() instanceof HostActivity)) {
            return;
        }
        TextView txtTitle = (TextView) findCachedView(R.id.txtTitle);
        txtTitle.setText(AppContext.Companion.getAppName());
        TextView txtMessage = (TextView) findCachedView(R.id.txtMessage);
        AlertListener alertListener = this.listener;
        String message = alertListener != null ? alertListener.getMessage() : null;
        if (message == null) {
            message = "";
        }
        txtMessage.setText(message);
    }

    public static final Companion Companion = new Companion();
    private AlertListener listener;
    public MyViewModel viewModel;
    private HashMap viewCache;

    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    public final AlertListener getListener() {
        return this.listener;
    }

    /**
     * Does nothing before onCreate has set viewModel or while no view exists, so callers may use
     * it after changing the listener at any point in the lifecycle.
     */
    public final void refreshIfAttached() {
        if (viewModel == null || getView() == null) {
            return;
        }
        refresh();
    }

    public final void setListener(AlertListener value) {
        this.listener = value;
    }

    /**
     * Returns the cached view for itemId, or looks it up under getView() and caches it; returns
     * null when there is no view. A null lookup result is stored, but reads back as a miss, so the
     * lookup repeats on the next call.
     */
    public View findCachedView(int itemId) {
        View result;
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(itemId);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            result = root.findViewById(itemId);
            viewCache.put(itemId, result);
        } else {
            result = view;
        }
        return result;
    }

    public interface AlertListener {
        void onDismissed();

        String getMessage();
    }

    /** OK: the listener is told the alert was dismissed. */
    private static final class AlertOkClickListener implements View.OnClickListener {
        private final AlertFragment fragment;

        AlertOkClickListener(AlertFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            AlertListener l = fragment.getListener();
            if (l != null) l.onDismissed();
        }
    }

    public static final class MyViewModel extends ViewModel {
        public MyViewModel() {
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The btnOK view must be a MyButton or the casts below throw; the view already exists here
        // because onActivityCreated runs after onCreateView.
        Button button = (Button) findCachedView(R.id.btnOK);
        button.setText("OK");
        ((MyButton) findCachedView(R.id.btnOK)).setRoundCorner(true);
        ((MyButton) findCachedView(R.id.btnOK)).setType(MyButton.ButtonType.Primary);
        findCachedView(R.id.btnOK).setOnClickListener(new AlertOkClickListener(this));
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModel model = ViewModelProviders.of(this).get(MyViewModel.class);
        this.viewModel = (MyViewModel) model;
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert, container, false);
        getActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so clearing them makes later lookups
        // find the views of the next onCreateView.
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateContent();
    }
}
