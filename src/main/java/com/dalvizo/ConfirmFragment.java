/*
 * Shows a two-button confirmation whose title is the app name and whose message and Yes/No labels
 * come from a ConfirmListener, which gets onConfirm or onCancel from the buttons. onCreate gets
 * the view model, onActivityCreated styles and wires both buttons and fills the texts, and
 * onResume fills them again. setNoCountdown rewrites the No label with a remaining-seconds suffix,
 * using the same listener label that updateContent uses. Views are found through an id-keyed cache
 * that onDestroyView empties.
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

public final class ConfirmFragment extends Fragment {

    private final void refresh() {
        updateContent();
    }

    /**
     * Runs only when the activity is a HostActivity, so a detached fragment is left untouched.
     * Each text falls back when the listener or its value is null: empty message, "Yes" and "No".
     */
    private final void updateContent() {
        if (!(getActivity() instanceof HostActivity)) {
            return;
        }
        TextView txtTitle = (TextView) findCachedView(R.id.txtTitle);
        txtTitle.setText(AppContext.Companion.getAppName());
        TextView txtMessage = (TextView) findCachedView(R.id.txtMessage);
        ConfirmListener confirmListener = this.listener;
        String message = confirmListener != null ? confirmListener.getMessage() : null;
        if (message == null) {
            message = "";
        }
        txtMessage.setText(message);
        Button btnYes = (Button) findCachedView(R.id.btnYes);
        ConfirmListener yesListener = this.listener;
        String yesLabel = yesListener != null ? yesListener.getYesLabel() : null;
        if (yesLabel == null) {
            yesLabel = "Yes";
        }
        btnYes.setText(yesLabel);
        Button btnNo = (Button) findCachedView(R.id.btnNo);
        ConfirmListener noListener = this.listener;
        String noLabel = noListener != null ? noListener.getNoLabel() : null;
        if (noLabel == null) {
            noLabel = "No";
        }
        btnNo.setText(noLabel);
    }

    public static final Companion Companion = new Companion();
    /**
     * May be null; then the labels fall back to defaults and both buttons do nothing when clicked.
     */
    private ConfirmListener listener;
    public MyViewModel viewModel;
    private HashMap viewCache;

    public void clearViewCache() {
        HashMap cache = viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    public final ConfirmListener getListener() {
        return this.listener;
    }

    /**
     * Does nothing before onCreate has set viewModel or while no view exists, so it is a no-op
     * before the view is created and after it is destroyed.
     */
    public final void refreshIfAttached() {
        if (viewModel == null || getView() == null) {
            return;
        }
        refresh();
    }

    public final void setListener(ConfirmListener value) {
        this.listener = value;
    }

    /**
     * Returns the cached view for itemId, or looks it up under getView() and caches it; returns
     * null when there is no view. A stored null reads back as a miss, so that lookup repeats next
     * time.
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

    public interface ConfirmListener {
        void onCancel();

        void onConfirm();

        String getMessage();

        String getNoLabel();

        String getYesLabel();
    }

    /** Yes: the listener confirms. */
    private static final class ConfirmYesClickListener implements View.OnClickListener {
        private final ConfirmFragment fragment;

        ConfirmYesClickListener(ConfirmFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            ConfirmListener l = fragment.getListener();
            if (l != null) l.onConfirm();
        }
    }

    /** No: the listener cancels. */
    private static final class ConfirmNoClickListener implements View.OnClickListener {
        private final ConfirmFragment fragment;

        ConfirmNoClickListener(ConfirmFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            ConfirmListener l = fragment.getListener();
            if (l != null) l.onCancel();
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
        // Both btnYes and btnNo must be MyButton views for these casts. Yes is styled Primary and
        // No Default, both rounded.
        super.onActivityCreated(savedInstanceState);
        ((MyButton) findCachedView(R.id.btnYes)).setRoundCorner(true);
        ((MyButton) findCachedView(R.id.btnYes)).setType(MyButton.ButtonType.Primary);
        findCachedView(R.id.btnYes).setOnClickListener(new ConfirmYesClickListener(this));
        ((MyButton) findCachedView(R.id.btnNo)).setRoundCorner(true);
        ((MyButton) findCachedView(R.id.btnNo)).setType(MyButton.ButtonType.Default);
        findCachedView(R.id.btnNo).setOnClickListener(new ConfirmNoClickListener(this));
        // Fills the texts after the buttons are styled, so the labels land on the already
        // configured buttons.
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
        View view = inflater.inflate(R.layout.fragment_confirm, container, false);
        getActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears views of the destroyed hierarchy so later lookups find the views of the next
        // onCreateView.
        clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills on every resume, so a listener changed while paused shows its message and
        // labels.
        updateContent();
    }

    /**
     * A value of zero or more appends it in parentheses with an animated change: label "No" and 5
     * gives "No (5)", then 4 gives "No (4)". A negative value puts back the bare label without
     * animation. Outside a HostActivity nothing changes.
     */
    public final void setNoCountdown(int remainSeconds) {
        if (!(getActivity() instanceof HostActivity)) {
            return;
        }
        ConfirmListener confirmListener = this.listener;
        String label = confirmListener != null ? confirmListener.getNoLabel() : null;
        if (label == null) {
            label = "No";
        }
        if (remainSeconds >= 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(label);
            stringBuilder.append(" (");
            stringBuilder.append(remainSeconds);
            stringBuilder.append(')');
            ((MyButton) findCachedView(R.id.btnNo)).setTextAnimated(stringBuilder.toString());
            return;
        }
        Button btnNo = (Button) findCachedView(R.id.btnNo);
        btnNo.setText(label);
    }
}
