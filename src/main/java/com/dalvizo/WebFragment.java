/*
 * Shows one web page in a WebView, with three panels that take turns: a loading panel, an empty
 * panel and the scrollable content. The URL comes from the "url" argument and is kept in a
 * fragment-scoped view model together with the LoadState, so both survive configuration changes.
 * reload sets the state to Load0, refreshState turns Load0 into Loading plus a loadUrl call, and
 * renderState maps the state and the empty flag onto panel visibility. Views are looked up through
 * findCachedView, whose cache is cleared when the view hierarchy is destroyed.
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
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.HostActivity;
import com.dalvizo.talkdict.LayoutIds;
import com.dalvizo.talkdict.StringIds;
import com.dalvizo.talkdict.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WebFragment extends BaseFragment3 implements EmptyFragment.EmptyFragmentListener {

    public static final Companion Companion = new Companion(null);

    /**
     * Load0 means a load has been asked for but not started, and refreshState starts it. Loading
     * and Loaded only choose which panel renderState shows.
     */
    public static enum LoadState {
        Load0, Loading, Loaded
    }

    /**
     * Child fragments for the loading and empty containers. Each is created once per fragment
     * instance, attached in onCreateView and removed in onDestroyView.
     */
    private final LoadingFragment loadingFragment = new LoadingFragment();
    private final EmptyFragment emptyFragment = new EmptyFragment();

    /**
     * Per-fragment state held by the ViewModel provider, so it outlives view recreation. The url
     * defaults to empty, and onCreateView treats an empty url as invalid.
     */
    public static final class MyViewModel extends ViewModel {

        private String url = "";
        private String title = "";
        private boolean empty = false;
        private boolean failed = false;
        private LoadState state = LoadState.Load0;

        public final void setState(LoadState state) {
            this.state = state;
        }

        public final void setFailed(boolean failed) {
            this.failed = failed;
        }

        public final String getUrl() {
            return this.url;
        }

        public final void setUrl(String url) {
            this.url = url;
        }

        public final String getTitle() {
            return this.title;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final boolean isEmpty() {
            return this.empty;
        }

        public final void setEmpty(boolean empty) {
            this.empty = empty;
        }

        public final LoadState getState() {
            return this.state;
        }

        public final boolean isFailed() {
            return this.failed;
        }
    }

    /**
     * Set in onCreate and read by every state method, so none of them may run before onCreate.
     */
    public MyViewModel viewModel;

    /**
     * Maps a view id, as a boxed int, to the View found under getView(). findCachedView fills it
     * lazily.
     */
    private HashMap viewCache;

    public WebFragment() {
        super();
    }

    /**
     * Marks the state Loading and renders it before calling loadUrl, so the loading panel is
     * visible while the page loads. The nested refreshState sees Loading and only renders.
     */
    private final void loadPage() {
        MyViewModel myViewModel = this.viewModel;
        myViewModel.setState(LoadState.Loading);
        refreshState();
        WebView webView = (WebView) findCachedView(ViewIds.webView);
        MyViewModel myViewModel2 = this.viewModel;
        webView.loadUrl(myViewModel2.getUrl());
    }

    private final void refreshState() {
        switch (getViewModel().getState()) {
            case Load0:
                // starts loading, then also renders the new state
                loadPage();
            case Loading:
            case Loaded:
                renderState();
                break;
            default:
                break;
        }
    }

    /**
     * Returns early when there is no view, because the cached lookups below would give null.
     * Panels are hidden with INVISIBLE rather than GONE, so they keep their layout space.
     */
    private final void renderState() {
        if (!isViewAvailable()) {
            return;
        }
        // Loaded and empty shows the empty panel with the unable-to-load message. Loaded with
        // content shows the scroll view. Any other state shows only the loading panel.
        if (getViewModel().getState() == LoadState.Loaded) {
            LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.loading);
            linearLayout.setVisibility(View.INVISIBLE);
            if (getViewModel().isEmpty()) {
                LinearLayout linearLayout2 = (LinearLayout) findCachedView(ViewIds.empty);
                linearLayout2.setVisibility(View.VISIBLE);
                NestedScrollView nestedScrollView = (NestedScrollView) findCachedView(ViewIds.theView);
                nestedScrollView.setVisibility(View.INVISIBLE);
                TextView messageView = this.emptyFragment.getMessageView();
                // When the empty fragment gives no message view, only the panel visibility
                // changes.
                if (messageView != null) {
                    messageView.setText(StringIds.empty_unable_to_load);
                }
            } else {
                LinearLayout linearLayout3 = (LinearLayout) findCachedView(ViewIds.empty);
                linearLayout3.setVisibility(View.INVISIBLE);
                NestedScrollView nestedScrollView2 = (NestedScrollView) findCachedView(ViewIds.theView);
                nestedScrollView2.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout linearLayout4 = (LinearLayout) findCachedView(ViewIds.loading);
            linearLayout4.setVisibility(View.VISIBLE);
            LinearLayout linearLayout5 = (LinearLayout) findCachedView(ViewIds.empty);
            linearLayout5.setVisibility(View.INVISIBLE);
            NestedScrollView nestedScrollView3 = (NestedScrollView) findCachedView(ViewIds.theView);
            nestedScrollView3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A back press first scrolls the content back to the top and consumes the press. Only when
     * scrollY is already 0 is the press left to the caller.
     */
    @Override
    public boolean consumesBackPress() {
        boolean consume = false;
        NestedScrollView nestedScrollView = (NestedScrollView) findCachedView(ViewIds.theView);
        if (nestedScrollView.getScrollY() > 0) {
            ((NestedScrollView) findCachedView(ViewIds.theView)).smoothScrollTo(0, 0);
            consume = true;
        }
        return consume;
    }

    /**
     * Static entry point for callers outside this class, since refreshState is private.
     */
    public static final void refresh(WebFragment webFragment) {
        webFragment.refreshState();
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            HashMap viewCache = this.viewCache;
            if (viewCache != null) {
                viewCache.clear();
            }
        }
    }

    /**
     * Resets the state to Load0, so refreshState starts a fresh loadUrl with the stored URL.
     */
    @Override
    public void reload() {
        MyViewModel myViewModel = this.viewModel;
        myViewModel.setState(LoadState.Load0);
        refreshState();
    }

    @Override
    protected void clearCallbacks() {
        // Runs only while a view exists. It restores the stored title and clears the item list
        // before the base class clean-up.
        if (!isViewAvailable()) {
            return;
        }
        MyViewModel myViewModel = this.viewModel;
        setTitle(myViewModel.getTitle());
        setItems((ArrayList) null);
        super.clearCallbacks();
    }

    public final MyViewModel getViewModel() {
        return this.viewModel;
    }

    /**
     * Asks Navigation2 to refresh the whole root view when the page is marked empty; otherwise it
     * does nothing.
     */
    @Override
    public void onStateChanged(EmptyFragment emptyFragment) {
        MyViewModel myViewModel = this.viewModel;
        if (myViewModel.isEmpty()) {
            View view = getView();
            if (view instanceof View) {
                Navigation2.refreshView(view);
            }
        }
    }

    @Override
    public void onContentChanged(EmptyFragment emptyFragment) {
        renderState();
    }

    /**
     * Caches each lookup by id. On a miss it searches the current root view; with no root view it
     * returns null and caches nothing. A null result from findViewById is stored, but still counts
     * as a miss on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    /**
     * Sets up the pull-to-refresh colours and listener, and the WebView's touch, chrome and page
     * clients. All of these need the view, which exists by this callback.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        ((SwipeRefreshLayout) findCachedView(ViewIds.refresh)).setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        ((SwipeRefreshLayout) findCachedView(ViewIds.refresh)).setOnRefreshListener(new RefreshListener2(this));
        ((WebView) findCachedView(ViewIds.webView)).setOnTouchListener(new TouchListener(this));
        WebView webView = (WebView) findCachedView(ViewIds.webView);
        webView.setWebChromeClient(new ChromeClient(this));
        WebView webView2 = (WebView) findCachedView(ViewIds.webView);
        webView2.setWebViewClient(new WebPageClient(this));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Re-applies panel visibility after a configuration change, without reloading the page.
        renderState();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The model is scoped by the provider, so the same instance comes back after recreation
        // and an in-progress state is kept.
        ViewModel viewModel = ViewModelProviders.of(this).get(MyViewModel.class);
        this.viewModel = (MyViewModel) viewModel;
        Bundle arguments = getArguments();
        if (arguments != null) {
            MyViewModel myViewModel = this.viewModel;
            // A missing "url" key becomes the empty string, which onCreateView answers with a
            // go-back dialog.
            String string = arguments.getString("url");
            if (string == null) {
                string = "";
            }
            myViewModel.setUrl(string);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutIds.fragment_web, viewGroup, false);
        FragmentActivity fragmentActivity = getActivity();
        // Child fragments are attached only when the host is a HostActivity; otherwise the loading
        // and empty containers stay empty.
        if (fragmentActivity instanceof HostActivity) {
            FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
            beginTransaction.replace(ViewIds.loading, this.loadingFragment);
            beginTransaction.replace(ViewIds.empty, this.emptyFragment);
            beginTransaction.commit();
        }
        MyViewModel myViewModel = this.viewModel;
        // An empty URL cannot be loaded, so a confirm dialog offering to go back is shown instead.
        // The inflated view is still returned.
        if (myViewModel.getUrl().length() == 0) {
            showConfirmDialog("Invalid: Go back", new InvalidUrlAction(this, inflate));
        }
        return inflate;
    }

    @Override
    public void onDestroyView() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof HostActivity) {
            FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
            beginTransaction.remove(this.emptyFragment);
            beginTransaction.remove(this.loadingFragment);
            // commitAllowingStateLoss lets the removal go ahead even if the instance state has
            // already been saved, which can be the case during teardown.
            beginTransaction.commitAllowingStateLoss();
        }
        super.onDestroyView();
        // Cleared after the view is gone, so later lookups do not return views from the destroyed
        // hierarchy.
        clearViewCache();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume restarts the page load from Load0, then resets the title and items.
        reload();
        clearCallbacks();
    }

    /** Told when the user is done with the page (the opener then closes it). */
    public interface Listener {
        void onDone();
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
