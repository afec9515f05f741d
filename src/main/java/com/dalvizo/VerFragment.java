/*
 * Shows a version notice with an app-store button and a second button labelled either "Later" or
 * "Exit Program", chosen from a JSON info object held in a retained view model. Views are wired in
 * onActivityCreated only under a HostActivity, and the label is recomputed there, on resume and
 * through refreshIfAttached. checkVersion runs a CheckTask on a new thread with the caller's
 * completion callback, and getVersionCheckerOf exposes a VersionChecker created on first use.
 * findCachedView caches found views until onDestroyView clears them.
 */
package com.dalvizo;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

import app.ui.HostActivity;

public final class VerFragment extends Fragment {
    public static final _Companion Companion = new _Companion();
    private VersionChecker versionChecker;
    /**
     * Holds the receiver of the later, exit and update choices; here it is only stored and
     * returned.
     */
    private StateListener listener;
    public MyViewModel viewModel;
    private HashMap viewCache;

    /**
     * Creates the checker with "v.3" on the first call and returns the same instance afterwards.
     */
    private VersionChecker getVersionChecker() {
        if (this.versionChecker == null) {
            this.versionChecker = new VersionChecker("v.3");
        }
        VersionChecker versionChecker2 = this.versionChecker;
        return versionChecker2;
    }

    /**
     * Lets code outside this class reach the private lazy getter.
     */
    public static final VersionChecker getVersionCheckerOf(com.dalvizo.VerFragment verFragment) {
        return verFragment.getVersionChecker();
    }

    public final void refreshIfAttached() {
        // Before onCreate has assigned the view model there is nothing to refresh.
        if (viewModel == null) return;
        refreshButtons();
    }

    private void refreshButtons() {
        updateExitButton();

    }

    private void updateExitButton() {
        try {
            if (!(getActivity() instanceof HostActivity)) return;
            JSONObject vm = this.viewModel.getInfo();
            // Returns while no info has been set (null), leaving the label as it is.
            if (!(vm instanceof JSONObject)) {
                return;
            }
            Button button = (MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnLaterOrExit);
            String target = "Later";
            // Example: {"halt": true} gives "Exit Program"; {"halt": false} or no "halt" key gives
            // "Later".
            if (vm.has("halt")) {
                if (vm.getBoolean("halt")) {
                    target = "Exit Program";
                }
            }
            button.setText(target);
        } catch (Throwable thrown) {
            // Failures such as a JSONException from a non-boolean "halt" value propagate
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public final StateListener getListener() {
        return listener;
    }

    public final MyViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Returns at once; the callback is handed to a CheckTask running on a new thread.
     */
    public final void checkVersion(kotlin.jvm.functions.Function2<? super Boolean, ? super JSONObject, kotlin.Unit> onComplete) {
            Thread updTask = new Thread(new CheckTask(this, onComplete));
            updTask.start();
    }

    public final void setListener(StateListener listener2) {
        this.listener = listener2;
    }

    /**
     * Same lookup as in TextFragment: searched once per id, null without a view, missing ids
     * searched again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity ctx = getActivity();
        // Outside a HostActivity no view is configured.
        if (!(ctx instanceof HostActivity)) {
            return;
        }

            TextView txtMessage = (TextView) findCachedView(com.dalvizo.talkdict.ViewIds.txtMessage);
            // Lets the message text scroll inside its TextView.
            txtMessage.setMovementMethod(new ScrollingMovementMethod());
            ((MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnAppStore)).setRoundCorner(true);
            ((MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnAppStore)).setType(MyButton.ButtonType.Primary);
            findCachedView(com.dalvizo.talkdict.ViewIds.btnAppStore).setOnClickListener(new StoreClickListener(this, ctx));
            ((MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnLaterOrExit)).setRoundCorner(true);
            ((MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnLaterOrExit)).setType(MyButton.ButtonType.Default);
            findCachedView(com.dalvizo.talkdict.ViewIds.btnLaterOrExit).setOnClickListener(new LaterClickListener(this, ctx));
            // Views are resolvable now, so the label is set as soon as they are wired.
            refreshButtons();
    }

    public static final class _Companion {
        private _Companion() {}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModel xx = ViewModelProviders.of(this).get(MyViewModel.class);
        this.viewModel = (MyViewModel) xx;

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dalvizo.talkdict.LayoutIds.fragment_ver, container, false);
        getActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A change of info while paused is reflected in the label on resume.
        updateExitButton();
    }

    public interface StateListener {
        void onLater();

        void onExit();

        void onUpdate();
    }

    public static final class MyViewModel extends ViewModel {
        /**
         * Stays null until setInfo is called, which keeps the button label unchanged.
         */
        private JSONObject info;

        public final JSONObject getInfo() {
            return info;
        }

        public final void setInfo(JSONObject info) {
            this.info = info;
        }
    }
}
