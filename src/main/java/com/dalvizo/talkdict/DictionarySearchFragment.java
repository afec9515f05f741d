/*
 * Shows web search results for one word in a WebView, built from a URL template taken from a list
 * of search providers that the user can pick from, add to, edit and delete from. The provider list
 * and the selected index live in a PrefsStore file and are loaded lazily by getProviders.
 * getCurrentProvider clamps the index before each use. Loading runs through LoadState: reload
 * resets to Load0, updateState starts the page load and marks Loading, and the WebViewClient marks
 * Loaded when a page finishes, each step followed by a visibility update. An options popup lists
 * providers from getSettingsData and reports choices to onSettingChanged. An edit popup hosts the
 * provider form, which reads getEntryJson and answers through saveEntry.
 */
package com.dalvizo.talkdict;

import android.app.Activity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.talk.AppContext;
import app.talk.AppFiles;
import app.talk2.WordUtils;
import app.ui.FragmentContainerView;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.PopupView;
import app.ui.PrefsStore;

import com.dalvizo.BaseFragment3;
import com.dalvizo.EmptyFragment;
import com.dalvizo.InfoPopup;
import com.dalvizo.LoadingFragment;
import com.dalvizo.Navigation2;
import com.dalvizo.SettingsFragment;
import com.dalvizo.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener for the empty placeholder, the settings list in the options popup and the
 * provider form in the edit popup, so callbacks from all three arrive in this class.
 */
public final class DictionarySearchFragment extends BaseFragment3 implements EmptyFragment.EmptyFragmentListener,
        SettingsFragment.SettingsListener, DictionaryProviderFragment.DictionaryHost {

    public static final Companion Companion = new Companion();

    /**
     * Both child fragments are created once per fragment instance. They are attached to the
     * loading and empty containers in each onCreateView and removed in onDestroyView.
     */
    private final LoadingFragment loadingFragment = new LoadingFragment();
    private final EmptyFragment emptyFragment = new EmptyFragment();

    /**
     * Assigned from ViewModelProviders in onCreate, so it is null until then, and its word and
     * load state outlive a recreated view.
     */
    public MyViewModel viewModel;

    /**
     * Both popups are built lazily by their getters, then destroyed and set back to null in
     * onDestroyView.
     */
    private InfoPopup optionsPopup;
    private EditPopup editPopup;

    private PrefsStore prefs; // DONT TOUCH! Use getter

    /**
     * Position of the selected provider in getProviders, restored from key "k" on construction. It
     * can be out of range, for example -1 after a delete, which getCurrentProvider corrects by
     * clamping.
     */
    private int providerIndex; // DONT TOUCH! Use getter

    private ArrayList<JSONObject> providers; // DONT TOUCH! Use getter

    /**
     * Maps view ids to views found under the root view. It must be cleared when the view is
     * destroyed, or lookups would return views of the old hierarchy.
     */
    private HashMap<Integer, View> viewCache;


    /**
     * Restores the saved selection only when key "k" holds an Integer; otherwise the index stays
     * 0, the first provider.
     */
    public DictionarySearchFragment() {
        Object stored = getPrefs().getNumber("k");
        if (stored instanceof Integer) {
            providerIndex = ((Number) stored).intValue();
        }
    }

    public static final class Companion {
        private Companion() {}
    }

    /** The holder of this page (a popup) closes it when the page asks to go back. */
    public interface NavListener {
        void onCloseRequest();
    }

    /** Goes back: the holder closes the page, or else navigation goes back from the view. */
    private void goBack(View view) {
        if (getListener() instanceof NavListener) {
            ((NavListener) getListener()).onCloseRequest();
        } else {
            Navigation2.goBack(view);
        }
    }

    /**
     * Load0 means a load still has to be started, Loading that a URL was handed to the WebView,
     * and Loaded that a page finished.
     */
    public enum LoadState {
        Load0,
        Loading,
        Loaded
    }


    /**
     * State
     */

    private JSONObject getCurrentProvider() {
        // Clamps to 0..size-1 and writes the result back before indexing, so a stale saved index
        // or a decrement after a delete still selects an entry. With three providers, an index of
        // 5 becomes 2 and -1 becomes 0.
        providerIndex = MathUtilsKt.clampInt(providerIndex, 0, getProviders().size() - 1);
        return getProviders().get(providerIndex);
    }

    private String getSearchUrl() {
        try {
            String tem = getCurrentProvider().getString("scheme");
            return tem
                    .replace(":word:", viewModel.getWord())
                    .replace(":tcode:", AppContext.instance.getLanguages().getCode())
                    .replace(":scode:", "en");
        } catch (JSONException e) {
            // sneakyThrow rethrows the JSONException unchecked, and the throw statement ends the
            // path, so no return value is needed here.
            throw sneakyThrow(e);
        }
    }


    /**
     * User processing
     */

    @Override
    public void reload() {
        // Resetting to Load0 makes updateState start a fresh page load instead of only updating
        // visibility.
        viewModel.setLoadState(LoadState.Load0);
        updateState();
    }

    private void updateState() {
        // Load0 starts a load and then falls through, so visibility is updated in the same call;
        // Loading and Loaded only update visibility.
        switch (viewModel.getLoadState()) {
            case Load0:
                loadSearch();
                // falls through
            case Loading:
            case Loaded:
                updateVisibility();
                break;
            default:
                break;
        }
    }

    private void loadSearch() {
        // The state must become Loading before the nested updateState call; if it stayed Load0,
        // that call would re-enter loadSearch without end.
        viewModel.setLoadState(LoadState.Loading);
        updateState();

        // The URL is built from the current provider at each load, so a switch of provider
        // followed by reload fetches the new site.
        String tem = getSearchUrl();
        Utils.log(this, "DictionarySearchFragment - url: " + tem);
        ((WebView) findCachedViewById(R.id.webView)).loadUrl(tem);
    }

    private void updateVisibility() {
        // Called from lifecycle and WebView callbacks that can run while no view exists, so it
        // returns before touching any view.
        if (!isViewAvailable()) {
            return;
        }

        LinearLayout loading = (LinearLayout) findCachedViewById(R.id.loading);
        LinearLayout empty = (LinearLayout) findCachedViewById(R.id.empty);
        NestedScrollView theView = (NestedScrollView) findCachedViewById(R.id.theView);

        // Loaded shows the content, or the empty placeholder with the unable-to-load text when the
        // load is marked failed. Any other state shows only the loading placeholder.
        if (viewModel.getLoadState() == LoadState.Loaded) {

            loading.setVisibility(View.INVISIBLE);

            if (viewModel.isLoadFailed()) {
                empty.setVisibility(View.VISIBLE);
                theView.setVisibility(View.INVISIBLE);
                // The empty fragment's text view may not exist yet. onEmptyViewCreated calls this
                // method again once it does, so the text is applied then.
                TextView textView = emptyFragment.getTextView();
                if (textView != null) {
                    textView.setText(R.string.empty_unable_to_load);
                }
            }
            else {
                empty.setVisibility(View.INVISIBLE);
                theView.setVisibility(View.VISIBLE);
            }
        }
        else {
            loading.setVisibility(View.VISIBLE);
            empty.setVisibility(View.INVISIBLE);
            theView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Implementations
     */

    @Override
    public boolean scrollToTop() {
        NestedScrollView theView = (NestedScrollView) findCachedViewById(R.id.theView);
        // Returns true only when the scroll view was scrolled down and a smooth scroll to the top
        // began. It returns false when the view is already at the top, so the caller can tell
        // whether anything happened.
        if (theView.getScrollY() > 0) {
            ((NestedScrollView) findCachedViewById(R.id.theView)).smoothScrollTo(0, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // A visible popup takes precedence. Hiding it consumes the event, and only when no popup
        // is open is the default back behaviour used.
        InfoPopup options = optionsPopup;
        if (options != null && !options.isHidden()) {
            optionsPopup.hide();
            return true;
        }
        EditPopup edit = editPopup;
        if (edit != null && !edit.isHidden()) {
            editPopup.hide();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void configureHostActivity() {
        if (!isViewAvailable()) {
            return;
        }
        // Toolbar items are set only under a HostActivity; the base configureHostActivity runs in
        // either case.
        FragmentActivity activity = getActivity();
        if (activity instanceof HostActivity) {
            setTitle(viewModel.getTitle());

            // The menu icon and the "Search Web" title both open the options popup. Each action is
            // a Kotlin function that receives the tapped view and returns Unit.
            Map<String, Object> imageItem = new HashMap<>();
            imageItem.put("image", AppContext.instance.getImages().getMenuIcon());
            imageItem.put("action", (Function1<View, Unit>) view -> {
                getOptionsPopup().show();
                return Unit.INSTANCE;
            });

            Map<String, Object> titleItem = new HashMap<>();
            titleItem.put("title", "Search Web");
            titleItem.put("action", (Function1<View, Unit>) view -> {
                getOptionsPopup().show();
                return Unit.INSTANCE;
            });

            // The icon item is listed before the title item.
            setItems(new ArrayList<>(Arrays.<Map<String, Object>>asList(imageItem, titleItem)));
        }
        super.configureHostActivity();
    }

    @Override
    public JSONObject getEntryJson() {
        // The provider form receives the current provider only in edit mode. In add mode it gets
        // null and starts blank.
        if (viewModel.isEditing()) {
            return getCurrentProvider();
        }
        return null;
    }

    @Override
    public void clearEntry() {
        // Closes the form without saving anything.
        getEditPopup().hide();
    }

    @Override
    public void onEmptyClick(EmptyFragment fragment) {
        // Tapping the placeholder leaves the page only after a failed load; otherwise the tap is
        // ignored.
        if (viewModel.isLoadFailed()) {
            goBack(getView());
        }
    }

    @Override
    public void onEmptyViewCreated(EmptyFragment fragment) {
        updateVisibility();
    }

    @Override
    public void onSettingChanged(String key, Object value) {
        try {
            switch (key) {
                case "provider":
                    // value is the chosen label. Nothing happens when it equals the current
                    // provider's label, so choosing the same entry again does not reload.
                    if (value instanceof String && !getCurrentProvider().getString("label").equals(value)) {
                        getOptionsPopup().hide();

                        int size = getProviders().size();
                        // The loop has no break, so if labels repeat, the last matching provider
                        // wins and prefs are saved once per match.
                        for (int ix = 0; ix < size; ix++) {
                            JSONObject jo = getProviders().get(ix);
                            if (value.equals(jo.getString("label"))) {
                                providerIndex = ix;
                                saveProviders();
                            }
                        }

                        reload();
                    }
                    break;

                case "add":
                    // Add and edit share one form. The editing flag set here decides whether
                    // saveEntry appends a new provider or changes the current one.
                    viewModel.setEditing(false);
                    getEditPopup().show();
                    break;
                case "edit":
                    viewModel.setEditing(true);
                    getEditPopup().show();
                    break;

                case "delete":
                    // value is the button's view, used as the anchor for a one-item confirmation
                    // menu whose action removes the current provider.
                    if (value instanceof View) {
                        JSONObject jo = getCurrentProvider();

                        showOptionsMenu((View) value, jo.getString("label"), new ArrayList<>(Arrays.asList(
                                new Pair<String, Function0<Unit>>("d|Delete", () -> {
                                    // Builds the list without the selected entry and copies it
                                    // back into the same list object, so the list held in
                                    // providers is the one updated.
                                    ArrayList<JSONObject> filtered = new ArrayList<>();
                                    for (int index = 0; index < getProviders().size(); index++) {
                                        if (index != providerIndex) {
                                            filtered.add(getProviders().get(index));
                                        }
                                    }

                                    getProviders().clear();
                                    getProviders().addAll(filtered);

                                    // Moves the selection to the preceding provider: with [A, B,
                                    // C] and C selected, index 2 becomes 1 and B is selected.
                                    // Deleting at index 0 gives -1, which is saved as is and
                                    // clamped to 0 by the next getCurrentProvider.
                                    providerIndex--;

                                    saveProviders();
                                    // Rebuilding the options and reloading make the menu and the
                                    // page stop showing the removed provider.
                                    refreshOptions();
                                    reload();
                                    return Unit.INSTANCE;
                                })
                        )));
                    }
                    break;

                default:
                    break;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void refreshOptions() {
        getOptionsPopup().settingsFragment().reload();
    }

    @Override
    public ArrayList<HashMap<String, Object>> getSettingsData() {
        try {
            // Rows are maps for the settings list. Section rows carry only a label and type, while
            // radio and button rows carry a key that comes back as the key argument of
            // onSettingChanged.
            ArrayList<HashMap<String, Object>> resultset = new ArrayList<>();
            JSONObject jo = getCurrentProvider();
            String type = jo.getString("type");

            {
                HashMap<String, Object> data = new HashMap<>();
                data.put("label", "Options");
                data.put("type", "section");
                resultset.add(data);
            }

            {
                HashMap<String, Object> data = new HashMap<>();
                data.put("key", "provider");
                data.put("label", "Website");
                data.put("type", "radio");

                ArrayList<String> options = new ArrayList<>();
                int size = getProviders().size();
                for (int ix = 0; ix < size; ix++) {
                    options.add(getProviders().get(ix).getString("label"));
                }

                data.put("options", options);
                // "default" marks the current provider's label as the selected radio option.
                data.put("default", jo.getString("label"));
                resultset.add(data);
            }

            // Edit and delete rows appear only for providers of type "user", so the built-in
            // "system" providers cannot be changed or removed from this menu.
            if (type.equals("user")) {
                {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("key", "edit");
                    data.put("label", "Edit '" + jo.getString("label") + "'");
                    data.put("type", "button");
                    resultset.add(data);
                }

                {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("key", "delete");
                    data.put("label", "d|Delete '" + jo.getString("label") + "'");
                    data.put("type", "button");
                    resultset.add(data);
                }
            }

            {
                HashMap<String, Object> data = new HashMap<>();
                data.put("label", "New Provider");
                data.put("type", "section");
                resultset.add(data);
            }

            {
                HashMap<String, Object> data = new HashMap<>();
                data.put("key", "add");
                data.put("label", "New Website");
                data.put("type", "button");
                resultset.add(data);
            }

            return resultset;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final EditPopup getEditPopup() {
        // Built only under a HostActivity, inside its POP_HOST view; with any other activity the
        // method returns null. The form is given this fragment as its host, so its calls for the
        // entry and for saving arrive here.
        if (editPopup == null) {
            Activity act = getActivity();
            if (act instanceof HostActivity) {
                HostActivity host = (HostActivity) act;
                ViewGroup popHost = (ViewGroup) act.findViewById(R.id.POP_HOST);
                EditPopup popup = new EditPopup(host, popHost);
                popup.providerFragment().setDictionaryHost(this);
                editPopup = popup;
            }
        }
        return editPopup;
    }

    @Override
    public void saveEntry(String scheme, String label) {
        try {
            getEditPopup().hide();

            // In edit mode the current provider object is changed in place, so the list holds the
            // new label and scheme without replacing entries. In add mode a new "user" provider is
            // appended and selected as the last index.
            if (viewModel.isEditing()) {
                JSONObject jo = getCurrentProvider();
                jo.put("label", label);
                jo.put("scheme", scheme);
            }
            else {
                JSONObject jo = new JSONObject();
                jo.put("label", label);
                jo.put("scheme", scheme);
                jo.put("type", "user");
                getProviders().add(jo);
                providerIndex = getProviders().size() - 1;
            }
            // Saving, rebuilding the options list and reloading together make the new or changed
            // provider appear in the menu and in the WebView.
            saveProviders();
            getOptionsPopup().settingsFragment().reload();
            reload();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final InfoPopup getOptionsPopup() {
        // Same lazy pattern as getEditPopup. The settings list inside is given this fragment as
        // its listener, so its changes reach onSettingChanged.
        if (optionsPopup == null) {
            Activity act = getActivity();
            if (act instanceof HostActivity) {
                HostActivity host = (HostActivity) act;
                ViewGroup popHost = (ViewGroup) act.findViewById(R.id.POP_HOST);
                InfoPopup popup = new InfoPopup(host, popHost);
                popup.settingsFragment().setListener(this);
                optionsPopup = popup;
            }
        }
        return optionsPopup;
    }

    private void saveProviders() {
        // Stores the selected index under "k" and the whole list under "a", the keys read by the
        // constructor and getProviders. The write to file happens with the final save call.
        getPrefs().put("k", Integer.valueOf(providerIndex));
        JSONArray array = new JSONArray();
        for (JSONObject jo : getProviders()) {
            array.put(jo);
        }
        getPrefs().put("a", array);
        getPrefs().save();
    }


    /**
     * Getters and setters
     */

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // On a miss, including a previously stored null, the view is looked up again on the root.
        // The method returns null while no view exists.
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

    public final int getProviderIndex() {
        return providerIndex;
    }

    public final void setProviderIndex(int providerIndex) {
        // Stores the raw value; it is clamped only when getCurrentProvider next runs.
        this.providerIndex = providerIndex;
    }

    public final MyViewModel getViewModel() {
        return viewModel;
    }

    public final ArrayList<JSONObject> getProviders() {
        try {
            // Loaded once per fragment instance. Key "a" is read as a JSONArray, any other value
            // counts as empty, and each element must be a JSONObject.
            if (providers == null) {
                Object p1 = getPrefs().getArray("a");
                JSONArray p2 = (p1 instanceof JSONArray) ? (JSONArray) p1 : new JSONArray();

                ArrayList<JSONObject> list = new ArrayList<>();
                int length = p2.length();
                for (int ix = 0; ix < length; ix++) {
                    list.add(p2.getJSONObject(ix));
                }

                // An empty list is filled with three built-in "system" providers. They reach the
                // prefs file only when saveProviders next runs.
                if (list.size() < 1) {
                    JSONObject translate = new JSONObject();
                    translate.put("label", "Google Translate");
                    translate.put("scheme", "https://translate.google.com/m?hl=:tcode:&sl=:scode:&tl=:tcode:&ie=UTF-8&prev=_m&q=:word:");
                    translate.put("type", "system");
                    list.add(translate);

                    JSONObject dictionary = new JSONObject();
                    dictionary.put("label", "Google Dictionary");
                    dictionary.put("scheme", "http://googledictionary.freecollocation.com/meaning?word=:word:");
                    dictionary.put("type", "system");
                    list.add(dictionary);

                    JSONObject dictionaryCom = new JSONObject();
                    dictionaryCom.put("label", "Dictionary.com");
                    dictionaryCom.put("scheme", "https://www.dictionary.com/browse/:word:");
                    dictionaryCom.put("type", "system");
                    list.add(dictionaryCom);
                }
                providers = list;
            }
            return providers;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private PrefsStore getPrefs() {
        // Created on first use, which is the constructor's read of key "k".
        if (prefs == null) {
            prefs = new PrefsStore(AppFiles.path("o/DictionarySearchFragment.3"));
        }
        return prefs;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets Java infer an unchecked type for T at each call, so checked
        // exceptions pass through without a throws clause. The RuntimeException return type only
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }


    /**
     * Android life cycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewModel model = ViewModelProviders.of(this).get(MyViewModel.class);
        this.viewModel = (MyViewModel) model;
        Bundle arguments = getArguments();
        if (arguments != null) {
            String word = arguments.getString("word");
            // A missing word becomes "" before it is normalized, so getWord does not return null
            // here. onCreateView treats an empty word as invalid.
            viewModel.setWord(word == null ? "" : word);
            viewModel.setWord(WordUtils.normalize(viewModel.getWord()));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the cached lookups find the inflated views.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) findCachedViewById(R.id.refresh);
        refresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );

        // Pull-to-refresh reloads the page; the spinner is stopped in onPageFinished.
        refresh.setOnRefreshListener(this::reload);

        WebView webView = (WebView) findCachedViewById(R.id.webView);

        // While a finger is down, pull-to-refresh is disabled and the scroll view is told not to
        // intercept, so the WebView gets the drag itself; on lift both are restored. The event is
        // then passed to the WebView and reported as consumed.
        webView.setOnTouchListener((view, event) -> {
            SwipeRefreshLayout refresher = (SwipeRefreshLayout) findCachedViewById(R.id.refresh);
            NestedScrollView theView = (NestedScrollView) findCachedViewById(R.id.theView);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Disallow NestedScrollView to intercept touch events.
                    refresher.setEnabled(false);   // disable refresher until scroll stops
                    theView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Allow NestedScrollView to intercept touch events.
                    refresher.setEnabled(true);   // re-enable the refresher
                    theView.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }

            // Handle the WebView touch events.
            ((WebView) findCachedViewById(R.id.webView)).onTouchEvent(event);
            return true;
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Each page the WebView finishes moves the state to Loaded, which shows the
                // content, and ends the refresh spinner.
                viewModel.setLoadState(LoadState.Loaded);
                updateState();
                refresh.setRefreshing(false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dictionary_search, container, false);

        // Child fragments are attached only under a HostActivity, which matches the removal
        // condition in onDestroyView.
        if (getActivity() instanceof HostActivity) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.loading, loadingFragment);
            transaction.replace(R.id.empty, emptyFragment);

            transaction.commit();
        }

        // An empty word leaves nothing to search, so a dialog offers to go back; the view is still
        // returned.
        if (viewModel.getWord().length() == 0) {
            showConfirmDialog("Invalid: Go back", () -> {
                goBack(view);
                return Unit.INSTANCE;
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new page load and sets up the toolbar items again.
        reload();
        configureHostActivity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        if (getActivity() instanceof HostActivity) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(emptyFragment);
            transaction.remove(loadingFragment);
            // commitAllowingStateLoss lets the removal go ahead even if the activity has already
            // saved its state by the time the view is torn down.
            transaction.commitAllowingStateLoss();
        }

        // The popups are tied to the old views, so they are destroyed and set to null; the getters
        // build new ones on next use.
        InfoPopup options = optionsPopup;
        if (options != null) {
            options.destroy();
        }
        optionsPopup = null;
        EditPopup edit = editPopup;
        if (edit != null) {
            edit.destroy();
        }
        editPopup = null;

        super.onDestroyView();

        // The cache is cleared after super, so no view of the destroyed hierarchy is returned
        // later.
        clearViewCache();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change, the placeholders are applied again and any existing popups
        // are laid out for the new size.
        updateVisibility();

        InfoPopup options = optionsPopup;
        if (options != null) {
            options.relayout();
        }
        EditPopup edit = editPopup;
        if (edit != null) {
            edit.relayout();
        }
    }

    /**
     * Popup holding the form that adds or edits a provider; it reloads the form from its host on
     * every show, so an edit starts from the current entry and an add from a blank one.
     */
    public static final class EditPopup extends PopupView {
        public EditPopup(HostActivity act, ViewGroup parent) {
            super(act, parent, new FragmentContainerView(act, new DictionaryProviderFragment()));
            // The dim layer is black at alpha 128 of 255, about half opacity, and the form box is
            // 300 by 250 dp.
            getDimView().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
            getContentView().setBackgroundColor(Color.WHITE);
            setPopupSize(MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(250));
            // A tap outside the form closes it; taps on the form stay there.
            getDimView().setOnClickListener(view -> hide());
            getContentView().setOnClickListener(view -> { });
        }

        public final DictionaryProviderFragment providerFragment() {
            // The content view is the FragmentContainerView passed to super in the constructor, so
            // this cast holds.
            return (DictionaryProviderFragment) ((FragmentContainerView) getContentView()).getFragment();
        }

        @Override
        public void show() {
            providerFragment().reload();
            showFrom(getDefaultAnchor(), null, null);
        }
    }

    /**
     * Kept across view recreation by ViewModelProviders. It holds the word, the load state and the
     * add or edit flag that the fragment reads.
     */
    public static final class MyViewModel extends ViewModel {
        private String title = "";

        /**
         * Starts at Load0, so the first reload starts a page load.
         */
        private LoadState loadState = LoadState.Load0;

        /**
         * Read by updateVisibility and onEmptyClick; it stays false unless setLoadFailed is
         * called.
         */
        private boolean loadFailed;

        private String word = "";

        /**
         * Indicates whether we are editing or adding a provider.
         */
        private boolean editing;

        private boolean adding;

        public final String getTitle() {
            return title;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final LoadState getLoadState() {
            return loadState;
        }

        public final void setLoadState(LoadState loadState) {
            this.loadState = loadState;
        }

        public final boolean isLoadFailed() {
            return loadFailed;
        }

        public final void setLoadFailed(boolean loadFailed) {
            this.loadFailed = loadFailed;
        }

        public final String getWord() {
            return word;
        }

        public final void setWord(String word) {
            this.word = word;
        }

        public final boolean isEditing() {
            return editing;
        }

        public final void setEditing(boolean editing) {
            this.editing = editing;
        }

        public final boolean isAdding() {
            return adding;
        }

        public final void setAdding(boolean adding) {
            this.adding = adding;
        }
    }

}
