/*
 * Shows a block of text passed in through fragment arguments in a scrollable view, switching
 * between a loading panel, an empty-message panel and the text itself. onCreate copies the text,
 * title and button label arguments into a retained view model. onActivityCreated styles the views,
 * wires the refresh and button listeners and calls refreshState. refreshState drives a small state
 * machine kept on the view model: Load0 moves to Loading and starts a background LoadTask, and
 * every state ends in updateViews, which picks the visible panel. Views are found through
 * findCachedView, whose cache is emptied in onDestroyView so a new view hierarchy is searched
 * afresh.
 */
package com.dalvizo;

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

import java.util.HashMap;
import java.util.Map;

import com.dalvizo.talkdict.App;

import app.ui.HostActivity;

/**
 * Places a LoadingFragment and an EmptyFragment as children and, as their listener, redraws when
 * the empty child reports an update.
 */
public final class TextFragment extends com.dalvizo.BaseFragment3 implements EmptyFragment.EmptyFragmentListener {
    public final static com.dalvizo.TextFragment._Companion Companion = new com.dalvizo.TextFragment._Companion();

    public MyViewModel viewModel;
    /**
     * Maps view ids to views already found; created on first lookup and emptied when the view is
     * destroyed.
     */
    private HashMap viewCache;
    /**
     * The same child instances are added in onCreateView and removed in onDestroyView, so they are
     * held as fields.
     */
    private final LoadingFragment loadingFragment = new LoadingFragment();
    private final EmptyFragment emptyFragment = new EmptyFragment();

    @Override
    public void clearViewCache() {
        HashMap viewCache = this.viewCache;
        if (viewCache == null) return;
        viewCache.clear();
    }

    @Override
    public void reload() {
            // Going back to Load0 makes refreshState start a fresh load instead of only redrawing
            // the current state.
            viewModel.setState(LoadState.Load0);
            refreshState();
    }

    @Override
    public boolean handleBack() {
        NestedScrollView scrollView = (NestedScrollView) findCachedView(com.dalvizo.talkdict.ViewIds.theView);
        // When scrolled down, a back press scrolls to the top and is consumed by returning true;
        // at the top it returns false so the caller can handle back as usual.
        if (scrollView.getScrollY() > 0) {
            ((NestedScrollView) findCachedView(com.dalvizo.talkdict.ViewIds.theView)).smoothScrollTo(0, 0);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void setupActions() {
        // An inactive fragment leaves the host's title and actions alone.
        if (!App.AppContext.getUi().isActive(this)) return;

       FragmentActivity activity = getActivity();
        if (activity instanceof HostActivity) {
            HostActivity host = (HostActivity) activity;
            host.setTitleText(viewModel.getTitleText());
            host.setSubtitleText(null);

            // The host gets one action, a map pairing the menu image under "image" with a
            // ChooseCategoryHandler bound to this fragment under "action".
            host.setActions(kotlin.collections.CollectionsKt.arrayListOf(new Map[]{kotlin.collections.MapsKt.mapOf(
                    kotlin.TuplesKt.to("image", App.AppContext.getImages().getMenuImage()),
                    kotlin.TuplesKt.to("action", new ChooseCategoryHandler(this))
            )}));
        }
        super.setupActions();
    }

    /**
     * Finds the view with the given id in the fragment's root view once and caches it; returns
     * null without caching while the fragment has no view, and since a missing id stores null,
     * that id is searched again on the next call.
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

    public final MyViewModel getViewModel() {
        return viewModel;
    }

    /**
     * updateViews shows content only in Loaded and shows the loading panel in the other two
     * states.
     */
    public enum LoadState {
        Load0,
        Loading,
        Loaded
    }

    private final void refreshState() {
        switch (viewModel.getState()) {
            // Trace from Load0: loadData sets Loading and calls refreshState, which draws the
            // loading panel, then starts the thread; back here control falls through and
            // updateViews runs a second time.
            case Load0:
                loadData();
                // falls through so the views are updated as well
            case Loading:
            case Loaded:
                updateViews();
                break;
            default:
                break;
        }
    }

    /**
     * Lets code outside this class run the private refreshState.
     */
    public static final void refreshStateOf(TextFragment fragment) {
        fragment.refreshState();
    }

    private final void loadData() {
        // Switching to Loading before the recursive call keeps refreshState from reaching loadData
        // again and shows the loading panel before the thread starts.
        viewModel.setState(LoadState.Loading);
        refreshState();

        // The task runs on its own thread and holds this fragment.
        Thread updTask = new Thread(new LoadTask(this));
            updTask.start();
    }

    @Override
    public void onFragmentAttached(EmptyFragment fragment) {
    }

    @Override
    public void onFragmentUpdated(EmptyFragment fragment) {
        // The empty child's message view may only now exist, so redrawing lets its text be filled
        // in.
        updateViews();
    }

    private final void updateViews() {
        // Nothing is drawn while the UI reports this fragment as inactive.
        if (!App.AppContext.getUi().isActive(this)) return;

        // In Loaded the loading panel is hidden; non-empty text shows the scroll view, and empty
        // text shows the empty panel instead.
        if (viewModel.getState() == LoadState.Loaded) {
            LinearLayout loading = (LinearLayout) findCachedView(com.dalvizo.talkdict.ViewIds.loading);
            loading.setVisibility(View.INVISIBLE);
            if (viewModel.getText().length() > 0) {
                LinearLayout empty = (LinearLayout) findCachedView(com.dalvizo.talkdict.ViewIds.empty);
                empty.setVisibility(View.INVISIBLE);
                NestedScrollView scrollView = (NestedScrollView) findCachedView(com.dalvizo.talkdict.ViewIds.theView);
                scrollView.setVisibility(View.VISIBLE);
                TextView textView = (TextView) findCachedView(com.dalvizo.talkdict.ViewIds.textView);
                textView.setText(viewModel.getText());
                MyButton btnAll = (MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnAll);
                btnAll.setText(viewModel.getButtonLabel());


                FragmentActivity activity = getActivity();
                if (activity instanceof HostActivity) {
                    HostActivity host = (HostActivity) activity;
                    // The show-all button is visible only when the host is neither dual pane nor
                    // embedded; otherwise it is GONE so it takes no layout space.
                    boolean show = !(host.isDualPane() || host.isEmbedded());
                    if (show) {
                        MyButton btnAll2 = (MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnAll);
                        btnAll2.setVisibility(View.VISIBLE);
                    } else {
                        MyButton btnAll2 = (MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnAll);
                        btnAll2.setVisibility(View.GONE);
                    }
                }
                return;


            } else {
                NestedScrollView scrollView2 = (NestedScrollView) findCachedView(com.dalvizo.talkdict.ViewIds.theView);
                scrollView2.setVisibility(View.INVISIBLE);
                LinearLayout empty2 = (LinearLayout) findCachedView(com.dalvizo.talkdict.ViewIds.empty);
                empty2.setVisibility(View.VISIBLE);
                // Before the empty child has its view this is null and the message is skipped;
                // onFragmentUpdated runs updateViews again.
                TextView textView2 = this.emptyFragment.getMessageView();
                if (textView2 == null) {
                    return;
                }
                textView2.setText(com.dalvizo.talkdict.StringIds.empty_list_default);
                return;
            }
        } else {
            // Load0 and Loading show only the loading panel.
            LinearLayout loading2 = (LinearLayout) findCachedView(com.dalvizo.talkdict.ViewIds.loading);
            loading2.setVisibility(View.VISIBLE);
            LinearLayout empty3 = (LinearLayout) findCachedView(com.dalvizo.talkdict.ViewIds.empty);
            empty3.setVisibility(View.INVISIBLE);
            NestedScrollView theView = (NestedScrollView) findCachedView(com.dalvizo.talkdict.ViewIds.theView);
            theView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateView has already run, so findCachedView can resolve the views from here on.
        super.onActivityCreated(savedInstanceState);
        ((SwipeRefreshLayout) findCachedView(com.dalvizo.talkdict.ViewIds.refresh))
                .setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        ((SwipeRefreshLayout) findCachedView(com.dalvizo.talkdict.ViewIds.refresh)).setOnRefreshListener(new TextRefreshListener(this));
        TextView textView = (TextView) findCachedView(com.dalvizo.talkdict.ViewIds.textView);
        textView.setTypeface(App.AppContext.getFonts().getTypeface());
        TextView textView2 = (TextView) findCachedView(com.dalvizo.talkdict.ViewIds.textView);
        // Text size comes from the current settings value.
        textView2.setTextSize(App.AppContext.getSettings().getTextSize().getValue());
        FragmentActivity activity = getActivity();
        // Button styling and the ShowAllClickListener are set up only under a HostActivity.
        if (activity instanceof HostActivity) {
            ((MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnAll)).setRoundCorner(true);
            ((MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnAll)).setType(MyButton.ButtonType.Primary);
            ((MyButton) findCachedView(com.dalvizo.talkdict.ViewIds.btnAll)).setPadding(Units.dpToPx(20), 0, Units.dpToPx(20), 0);
            findCachedView(com.dalvizo.talkdict.ViewIds.btnAll).setOnClickListener(new ShowAllClickListener(this, activity));
        }
        // With a new view model this starts loading from Load0; a retained view model already in
        // Loaded only redraws.
        refreshState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Button visibility depends on the host layout, so views are redrawn after a configuration
        // change.
        updateViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment and outlives recreation, so state, text and
        // the loaded flag persist.
        ViewModel model = ViewModelProviders.of(this).get(MyViewModel.class);
        this.viewModel = (MyViewModel) model;
        Bundle arguments = getArguments();
        if (arguments != null) {
            String text = arguments.getString("text");
            // Missing arguments become empty strings; empty text later selects the empty panel.
            viewModel.setText(text == null ? "" : text);
            String titleText = arguments.getString("titleText");
            viewModel.setTitleText(titleText == null ? "" : titleText);
            String buttonLabel = arguments.getString("buttonLabel");
            viewModel.setButtonLabel(buttonLabel == null ? "" : buttonLabel);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.dalvizo.talkdict.LayoutIds.fragment_text, container, false);
        // The child fragments are added only under a HostActivity, matching the removal in
        // onDestroyView.
        if (getActivity() instanceof HostActivity) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(com.dalvizo.talkdict.ViewIds.loading, loadingFragment);
            transaction.replace(com.dalvizo.talkdict.ViewIds.empty, emptyFragment);
            transaction.commit();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof HostActivity) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(emptyFragment);
            transaction.remove(loadingFragment);
            // Allowing state loss keeps the removal from throwing when the activity state has
            // already been saved.
            transaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
        // Clearing after super ensures the next view hierarchy is searched instead of returning
        // views of the destroyed one.
        clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Panels and host actions are refreshed on each resume, as another screen may have changed
        // the host title meanwhile.
        updateViews();
        setupActions();
        // The loaded flag makes onContentShown fire once per view model, not on every resume.
        if (!viewModel.isLoaded()) {
            viewModel.setLoaded(true);
            onContentShown(viewModel.getText(), "");
        }
    }

    /**
     * Starts in Load0 with empty strings, so a fragment without arguments ends up showing the
     * empty panel.
     */
    public static final class MyViewModel extends ViewModel {
        private LoadState state = LoadState.Load0;
        private String text = "";
        private String titleText = "";
        private String buttonLabel = "";

        public final LoadState getState() {
            return state;
        }

        public final void setState(LoadState loadState) {
            this.state = loadState;
        }

        public final String getTitleText() {
            return titleText;
        }

        public final void setTitleText(String str) {
            this.titleText = str;
        }

        public final String getText() {
            return text;
        }

        public final void setText(String str) {
            this.text = str;
        }

        public final String getButtonLabel() {
            return buttonLabel;
        }

        public final void setButtonLabel(String str) {
            this.buttonLabel = str;
        }

        /**
         * Separate from state: records whether onContentShown has already been called.
         */
        private boolean loaded;
        public final boolean isLoaded() {
            return loaded;
        }

        public final void setLoaded(boolean z) {
            loaded = z;
        }

    }
    public static final class _Companion {
        private _Companion() {}
    }

}
