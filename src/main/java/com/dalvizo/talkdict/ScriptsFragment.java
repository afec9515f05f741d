/*
 * Shows the text of one script chosen by the "name" argument, with three panels (loading, empty,
 * text) switched by a load state kept in a ViewModel. onCreate picks the script into the view
 * model. onActivityCreated wires the views and calls updateState, which on Load0 starts a
 * background ScriptsLoadTask; requestUpdate lets other code re-run the state switch. A settings
 * popup offers script mode and font size, and onSettingChanged writes the choice and reloads.
 * Views are found through a per-fragment id cache that onDestroyView empties.
 */
package com.dalvizo.talkdict;

import android.app.Activity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvizo.BaseFragment3;
import com.dalvizo.EmptyFragment;
import com.dalvizo.HostActivity;
import com.dalvizo.InfoPopup;
import com.dalvizo.LoadingFragment;
import com.dalvizo.MyButton;
import com.dalvizo.SettingsDictFragment;
import com.dalvizo.TextUtils;
import com.dalvizo.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as listener for its child EmptyFragment, for the settings list shown in the popup, and as
 * host for the text selection callback.
 */
public final class ScriptsFragment
        extends BaseFragment3
        implements EmptyFragment.EmptyFragmentListener, SettingsDictFragment.SettingsListener, SelectionCallback.SelectionHost {
    public static final Companion Companion = new Companion();
    /**
     * Assigned in onCreate; every other method reads it without a null check, so none may run
     * before onCreate.
     */
    public MyViewModel vm;
    private InfoPopup popup;
    /**
     * Created lazily by findCachedView; maps a view id to the view found under the current root
     * view.
     */
    private HashMap<Integer, View> viewCache;
    /**
     * These two child fragments are placed into the loading and empty containers in onCreateView.
     * Being final, the same instances are reused each time the view is rebuilt.
     */
    private final LoadingFragment loadingFragment = new LoadingFragment();
    private final EmptyFragment emptyFragment = new EmptyFragment();

    /**
     * On Load0, startLoading moves the state to Loading and re-enters this method, so the views
     * refresh there. Control then falls through and refreshes once more. A Loaded state only
     * refreshes and does not reload.
     */
    private void updateState() {
        switch (vm.getState()) {
            case Load0:
                startLoading();
                // falls through to refresh the views
            case Loading:
            case Loaded:
                refreshViews();
                break;
            default:
                break;
        }
    }

    private void startLoading() {
        // The state must leave Load0 before the nested updateState call, or that call would see
        // Load0 again and recurse without end.
        vm.setState(LoadState.Loading);
        updateState();
        TalkItem script = vm.getScript();
        // With no script, no task starts and the state stays Loading, so the loading panel remains
        // visible.
        if (script != null) {
            new Thread(new ScriptsLoadTask(script, this)).start();
        }
    }

    /**
     * Reads the size from prefs each time, so it follows a change saved by onSettingChanged.
     */
    private void updateTextSize() {
        TextView textView = (TextView) findCachedView(R.id.textView);
        textView.setTextSize(App.Companion.getPrefs().getScriptsFontSize());
    }

    private void refreshViews() {
        // Skips all view work once the tracker no longer counts this fragment as alive, for
        // example when a background load reports back late.
        if (!App.Companion.getFragmentTracker().isAlive(this)) {
            return;
        }
        // Exactly one of the three panels ends up visible: the text when loaded with a script, the
        // empty panel when loaded without one, and the loading panel otherwise.
        if (vm.getState() == LoadState.Loaded) {
            LinearLayout loading = (LinearLayout) findCachedView(R.id.loading);
            loading.setVisibility(View.INVISIBLE);
            if (vm.getScript() != null) {
                LinearLayout empty = (LinearLayout) findCachedView(R.id.empty);
                empty.setVisibility(View.INVISIBLE);
                NestedScrollView theView = (NestedScrollView) findCachedView(R.id.theView);
                theView.setVisibility(View.VISIBLE);
                TextView textView = (TextView) findCachedView(R.id.textView);
                textView.setText(vm.getText());
                FragmentActivity activity = getActivity();
                if (activity instanceof HostActivity) {
                    HostActivity host = (HostActivity) activity;
                    MyButton btnAll = (MyButton) findCachedView(R.id.btnAll);
                    // The "all" button is shown only when the host is neither unlocked nor
                    // subscribed.
                    if (!host.isUnlocked() && !host.isSubscribed()) {
                        btnAll.setVisibility(View.VISIBLE);
                    } else {
                        btnAll.setVisibility(View.GONE);
                    }
                }
            } else {
                NestedScrollView theView = (NestedScrollView) findCachedView(R.id.theView);
                theView.setVisibility(View.INVISIBLE);
                LinearLayout empty = (LinearLayout) findCachedView(R.id.empty);
                empty.setVisibility(View.VISIBLE);
                // The empty fragment's message view is null until its own view exists.
                // onChildReady calls refreshViews again, so the message is set once it is ready.
                TextView messageView = emptyFragment.getMessageView();
                if (messageView != null) {
                    messageView.setText(R.string.empty_list_default);
                }
            }
        } else {
            LinearLayout loading = (LinearLayout) findCachedView(R.id.loading);
            loading.setVisibility(View.VISIBLE);
            LinearLayout empty = (LinearLayout) findCachedView(R.id.empty);
            empty.setVisibility(View.INVISIBLE);
            NestedScrollView theView = (NestedScrollView) findCachedView(R.id.theView);
            theView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static entry point that runs updateState on the given fragment.
     */
    public static final void requestUpdate(ScriptsFragment fragment) {
        fragment.updateState();
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void reload() {
        vm.setState(LoadState.Load0);
        updateState();
    }

    @Override
    public boolean scrollToTop() {
        NestedScrollView theView = (NestedScrollView) findCachedView(R.id.theView);
        if (theView.getScrollY() > 0) {
            ((NestedScrollView) findCachedView(R.id.theView)).smoothScrollTo(0, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleBackPress() {
        // An open popup takes the back press first and is closed instead of leaving the screen.
        if (popup != null && !popup.isHidden()) {
            popup.hide();
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    protected void setupActions() {
        if (!App.Companion.getFragmentTracker().isAlive(this)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof HostActivity) {
            HostActivity host = (HostActivity) activity;
            host.setTitle("Script");
            host.setSubtitle(null);
            // Kotlin collection helpers: list of maps built from pairs
            host.setActions(kotlin.collections.CollectionsKt.arrayListOf(new Map[]{
                    kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("image", App.Companion.getIcons().getPrimaryActionImage()),
                            kotlin.TuplesKt.to("action", new ScriptsPrimaryAction(this))),
                    kotlin.collections.MapsKt.mapOf(kotlin.TuplesKt.to("image", App.Companion.getIcons().getSecondaryActionImage()),
                            kotlin.TuplesKt.to("action", new ScriptsSecondaryAction(this)))}));
        }
        super.setupActions();
    }

    /**
     * Builds the popup on first use inside the activity's POP_HOST container. It stays null when
     * the activity is not a HostActivity, so callers get null then. Registering this fragment as
     * the settings listener routes changes to onSettingChanged.
     */
    public final InfoPopup getPopup() {
        if (popup == null) {
            Activity activity = getActivity();
            if (activity instanceof HostActivity) {
                HostActivity host = (HostActivity) activity;
                ViewGroup group = (ViewGroup) activity.findViewById(R.id.POP_HOST);
                InfoPopup newPopup = new InfoPopup(host, group, null, 4, null);
                newPopup.getSettingsFragment().setListener(this);
                popup = newPopup;
            }
        }
        return popup;
    }

    public final MyViewModel getViewModel() {
        return vm;
    }

    @Override
    public ArrayList<HashMap<String, Object>> buildSettings() {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> section = new HashMap<>();
        new ArrayList<String>();
        section.put("label", "Options");
        section.put("type", "section");
        list.add(section);
        HashMap<String, Object> data = new HashMap<>();
        data.put("key", "data");
        data.put("label", "Script");
        data.put("type", "radio");
        boolean multiScript = vm.getMultiScript();
        String selected = "Dictation only";
        // When the script is not multi-script, the only option is "Dictation only", and it is the
        // default whatever the stored mode is.
        if (multiScript) {
            data.put("options",
                    kotlin.collections.CollectionsKt.arrayListOf(new String[]{"Dictation, Translation", "Translation, Dictation", "Dictation only",
                            "Translation only"}));
            switch (vm.getMode()) {
                case DictationTranslation:
                    selected = "Dictation, Translation";
                    break;
                case TranslationDictation:
                    selected = "Translation, Dictation";
                    break;
                // The default selection already set above covers this case.
                case DictationOnly:
                    break;
                case TranslationOnly:
                    selected = "Translation only";
                    break;
            }
        } else {
            data.put("options", kotlin.collections.CollectionsKt.arrayListOf(new String[]{"Dictation only"}));
        }
        data.put("default", selected);
        list.add(data);
        HashMap<String, Object> fontSize = new HashMap<>();
        fontSize.put("key", "scriptsFontSize");
        fontSize.put("label", "Font Size");
        fontSize.put("type", "radio");
        // Lists every size from min to max and tags the default one. With min 12, default 14 and
        // max 16 the list is "12", "13", "14 (default)", "15", "16". A current size of 14 is
        // marked as "14 (default)", matching its option text.
        ArrayList<String> sizes = new ArrayList<>();
        int defaultSize = App.Companion.getFontSizes().getDefault();
        int current = App.Companion.getPrefs().getScriptsFontSize();
        for (int size = App.Companion.getFontSizes().getMin(); size < defaultSize; size++) {
            sizes.add(String.valueOf(size));
        }
        sizes.add(defaultSize + " (default)");
        int maxSize = App.Companion.getFontSizes().getMax();
        for (int size = defaultSize + 1; size <= maxSize; size++) {
            sizes.add(String.valueOf(size));
        }
        fontSize.put("options", sizes);
        fontSize.put("default", current == defaultSize ? current + " (default)" : String.valueOf(current));
        list.add(fontSize);
        return list;
    }

    @Override
    public void onChildAttached(EmptyFragment fragment) {
    }

    @Override
    public void onSettingChanged(String key, Object value) {
        if (key.equals("scriptsFontSize")) {
            if (!(value instanceof String)) {
                return;
            }
            int size = TextUtils.toInt((String) value);
            if (size == App.Companion.getPrefs().getScriptsFontSize()) {
                return;
            }
            App.Companion.getPrefs().setScriptsFontSize(size);
            App.Companion.getPrefs().save();
            // Applies the new size to the visible text right away, before the reload below.
            updateTextSize();
        } else {
            if (!key.equals("data") || !(value instanceof String)) {
                return;
            }
            if ("Dictation, Translation".equals(value)) {
                vm.setMode(ScriptMode.DictationTranslation);
            } else if ("Translation, Dictation".equals(value)) {
                vm.setMode(ScriptMode.TranslationDictation);
            } else if ("Dictation only".equals(value)) {
                vm.setMode(ScriptMode.DictationOnly);
            } else if ("Translation only".equals(value)) {
                vm.setMode(ScriptMode.TranslationOnly);
            }
        }
        // Sets Load0 and runs updateState, so the script text is loaded again for the new mode.
        reload();
    }

    @Override
    public void onOptionsClicked() {
        getPopup().getSettingsFragment().reload();
    }

    /**
     * Reaches here once the empty fragment's views exist, so refreshViews can now set its message.
     */
    @Override
    public void onChildReady(EmptyFragment fragment) {
        refreshViews();
    }

    /**
     * Returns null when the fragment has no root view, and nothing is cached then. If findViewById
     * finds nothing, a null is cached, so later calls look the view up again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each view below is fetched by id, so the layout must already be inflated. The
        // activity-created callback comes after onCreateView.
        super.onActivityCreated(savedInstanceState);
        ((SwipeRefreshLayout) findCachedView(R.id.refresh))
                .setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                        android.R.color.holo_orange_light, android.R.color.holo_red_light);
        ((SwipeRefreshLayout) findCachedView(R.id.refresh)).setOnRefreshListener(new ScriptsRefreshListener(this));
        TextView textView = (TextView) findCachedView(R.id.textView);
        textView.setTypeface(App.Companion.getFonts().getTypeface());
        updateTextSize();
        FragmentActivity activity = getActivity();
        if (activity instanceof HostActivity) {
            TextView selectionView = (TextView) findCachedView(R.id.textView);
            HostActivity host = (HostActivity) activity;
            TextView callbackView = (TextView) findCachedView(R.id.textView);
            // Text selection gets a custom action-mode callback bound to the host activity and
            // this fragment.
            selectionView.setCustomSelectionActionModeCallback(new SelectionCallback(host, callbackView, this));
            ((MyButton) findCachedView(R.id.btnAll)).setRoundCorner(true);
            ((MyButton) findCachedView(R.id.btnAll)).setType(MyButton.Type.Primary);
            ((MyButton) findCachedView(R.id.btnAll)).setPadding(Utils.dp(20), 0, Utils.dp(20), 0);
            findCachedView(R.id.btnAll).setOnClickListener(new ScriptsShowAllListener(this, activity));
        }
        // Runs last, so the panels and button are set up before loading starts or a Loaded state
        // is drawn.
        updateState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Panel visibility is recomputed for the new configuration, and an open popup is laid out
        // again.
        refreshViews();
        if (popup != null) {
            popup.relayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A ViewModel from ViewModelProviders.of(this) outlives configuration changes. Its state
        // and text persist, so a rebuilt view in the Loaded state is redrawn without reloading.
        vm = ViewModelProviders.of(this).get(MyViewModel.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            String name = arguments.getString("name");
            Utils.log(this, new String[]{"ScriptsFragment -name: " + name});
            // A missing or empty name leaves the script unset, which onCreateView then reports.
            if (name != null && name.length() > 0) {
                vm.setScript(App.Companion.getScripts().findByName(name));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scripts, container, false);
        // Child fragments are attached only under a HostActivity, matching their removal in
        // onDestroyView.
        if (getActivity() instanceof HostActivity) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.loading, loadingFragment);
            transaction.replace(R.id.empty, emptyFragment);
            transaction.commit();
        }
        // Without a script, an alert is shown whose action, ScriptsGoBackAction, gets the freshly
        // inflated view.
        if (vm.getScript() == null) {
            showAlert("Invalid: Go back", new ScriptsGoBackAction(view));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        TextView textView = (TextView) findCachedView(R.id.textView);
        // Detaches the selection callback, which holds the host and this fragment, from the view
        // that is going away.
        textView.setCustomSelectionActionModeCallback(null);
        if (getActivity() instanceof HostActivity) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(emptyFragment);
            transaction.remove(loadingFragment);
            // commitAllowingStateLoss lets the removal run even after the activity has saved its
            // state, where commit would throw.
            transaction.commitAllowingStateLoss();
        }
        if (popup != null) {
            popup.dismiss();
        }
        // Dropping the reference makes getPopup build a fresh popup for the next view.
        popup = null;
        super.onDestroyView();
        // Emptying the cache keeps a rebuilt view from reusing views of the destroyed one.
        clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each return to the screen redraws the panels and re-registers the title and actions on
        // the host.
        super.onResume();
        refreshViews();
        setupActions();
    }

    @Override
    public void onNoop() {
    }

    /**
     * Load0 means a load is needed, Loading that one is under way, and Loaded that the view model
     * holds the result.
     */
    public enum LoadState {
        Load0,
        Loading,
        Loaded;

        LoadState() {
        }
    }

    /**
     * The order of content in the script text; the view model starts at DictationTranslation.
     */
    public enum ScriptMode {
        DictationTranslation,
        TranslationDictation,
        DictationOnly,
        TranslationOnly;

        ScriptMode() {
        }
    }

    /**
     * Holds the fragment's data across view and configuration changes. It starts at Load0 with
     * empty text, and multiScript starts false. Until it is set, buildSettings offers only
     * "Dictation only".
     */
    public static final class MyViewModel extends ViewModel {
        private TalkItem script;
        private boolean multiScript;
        private LoadState state = LoadState.Load0;
        private String text = "";
        private ScriptMode mode = ScriptMode.DictationTranslation;

        public final void setState(LoadState state) {
            this.state = state;
        }

        public final void setMode(ScriptMode mode) {
            this.mode = mode;
        }

        public final void setScript(TalkItem script) {
            this.script = script;
        }

        public final void setText(String text) {
            this.text = text;
        }

        public final void setMultiScript(boolean multiScript) {
            this.multiScript = multiScript;
        }

        public final boolean getMultiScript() {
            return multiScript;
        }

        public final TalkItem getScript() {
            return script;
        }

        public final String getText() {
            return text;
        }

        public final LoadState getState() {
            return state;
        }

        public final ScriptMode getMode() {
            return mode;
        }
    }

    /**
     * Has no members; the private constructor means the static Companion field is its only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
