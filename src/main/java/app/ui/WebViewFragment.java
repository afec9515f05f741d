/*
 * Shows a web page, with a progress child and a hint child, and switches visibility between them
 * and the WebView as the page loads. Each resume calls loadContent, which sets the status to
 * Load0. updateState then moves it to Loading, shows the progress host and loads the address. The
 * WebViewClient marks the page Loaded when it finishes or fails, which reveals the web host.
 * PageState carries the status, address, title and touch flag, and the address comes from setUrl
 * or the "url" argument.
 */
package app.ui;

import app.talk.LayoutIds;
import app.talk.ViewIds;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentTransaction;

import java.util.LinkedHashMap;
import java.util.Map;

public final class WebViewFragment extends BasePageFragment implements HintFragment.HintFragmentListener, ProgressFragment.ProgressListener {

    public Map viewCache;

    /**
     * Placed into HINT_HOST in onCreateView and removed in onDestroyView; it is created once per
     * fragment instance.
     */
    private final HintFragment bottomFragment;
    private final PageState pageState;
    private PageListener pageListener;
    /**
     * Goes into PROGRESS_HOST; this fragment is its ProgressListener and supplies the message,
     * progress and color.
     */
    private final ProgressFragment topFragment;

    {
        this.viewCache = (Map) (new LinkedHashMap());
        ProgressFragment progressFragment = new ProgressFragment();
        progressFragment.setProgressListener(this);
        topFragment = progressFragment;
        bottomFragment = new HintFragment();
        pageState = new PageState();
    }

    public static final void access$updateState(WebViewFragment fragment) {
        fragment.updateState();
    }

    /**
     * Load0 falls through to the Loading and Loaded case, so after loadPage the visibility is
     * applied again; every status ends in updateVisibility.
     */
    private void updateState() {
        LoadState state = pageState.getStatus();

        switch (state) {
            case Load0:
                loadPage();
            case Loading:
            case Loaded:
                updateVisibility();
        }
    }

    private void loadPage() {
        // The status must change before the nested updateState call, or Load0 would call loadPage
        // again without end.
        pageState.setStatus(LoadState.Loading);
        updateState();

        // With an empty address nothing is loaded and the status stays Loading.
        if (pageState.getUrl().length() > 0) {
            ((WebView)findViewCached(ViewIds.WEB_VIEW)).loadUrl(pageState.getUrl());
        }
    }

    private void updateVisibility() {
        // Only Loaded reveals the WebView, and any other status shows the progress host; the hint
        // host is hidden in both cases.
        if (pageState.getStatus() == LoadState.Loaded) {
            findViewCached(ViewIds.PROGRESS_HOST).setVisibility(View.INVISIBLE);
            findViewCached(ViewIds.HINT_HOST).setVisibility(View.INVISIBLE);
            findViewCached(ViewIds.WEB_HOST).setVisibility(View.VISIBLE);
        } else {
            findViewCached(ViewIds.PROGRESS_HOST).setVisibility(View.VISIBLE);
            findViewCached(ViewIds.HINT_HOST).setVisibility(View.INVISIBLE);
            findViewCached(ViewIds.WEB_HOST).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * Views are looked up once in the fragment's root and kept by id. Returns null, caching
     * nothing, when there is no view yet or no view has that id.
     */
    public View findViewCached(int id) {
        Map cache = viewCache;
        View view = (View)cache.get(id);

        if (view == null) {
            View root = getView();

            if (root != null) {
                view = root.findViewById(id);

                if (view != null) {
                    cache.put(id, view);
                } else {
                    view = null;
                }
            } else {
                view = null;
            }
        }

        return view;
    }

    public final PageListener getPageListener() {
        return pageListener;
    }

    @Override
    public String getMessage() {
        return "LOADING";
    }

    public final PageState getPageState() {
        return pageState;
    }

    public boolean isBackBlocked() {
        return false;
    }

    @Override
    public void loadContent() {
        pageState.setStatus(LoadState.Load0);
        updateState();
    }

    /**
     * Back scrolls a scrolled page to the top and consumes the press; at the top it returns false
     * so the host handles back.
     */
    @Override
    public boolean handleBackPress() {
        WebView scrollableView = (WebView)findViewCached(ViewIds.WEB_VIEW);
        if (scrollableView.getScrollY() > 0) {
            ((WebView)findViewCached(ViewIds.WEB_VIEW)).scrollTo(0, 0);
            return true;
        }
        return false;
    }

    public final void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public final void setUrl(String string) {
        pageState.setUrl(string);
    }

    @Override
    public void onItemShown(HintFragment fragment) {
        updateVisibility();
    }

    @Override
    public void onItemSelected(HintFragment fragment) {
    }

    @Override
    public float getProgress() {
        return 0.0f;
    }

    @Override
    public boolean isProgressVisible() {
        return false;
    }

    @Override
    public int getColor() {
        // The ARGB value 0xFF000000, which is opaque black.
        return -16777216;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((WebView)findViewCached(ViewIds.WEB_VIEW)).getSettings().setDomStorageEnabled(true);
        ((WebView)findViewCached(ViewIds.WEB_VIEW)).getSettings().setJavaScriptEnabled(true);
        ((WebView)findViewCached(ViewIds.WEB_VIEW)).setOnTouchListener((view, event) -> {
            // Returning false records the touch without consuming it, so the WebView still scrolls
            // and handles clicks.
            pageState.setTouched(true);
            return false;
        });
        ((WebView)findViewCached(ViewIds.WEB_VIEW)).setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (getActivity() instanceof HostActivity) {
                    // A null title falls back to the page's address.
                    pageState.setTitle((title == null) ? (pageState.getUrl()) : title);
                    showOwnBar();
                }
            }
        });
        ((WebView)findViewCached(ViewIds.WEB_VIEW)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                PageListener listener = pageListener;
                
                if (listener != null) {
                    listener.onPageLoaded(url);
                }
                
                // State changes only while attached to a HostActivity; a page that finishes after
                // detach only reaches the listener.
                if (getActivity() instanceof HostActivity) {
                    pageState.setStatus(LoadState.Loaded);
                    access$updateState(WebViewFragment.this);
                }
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                
                if (getActivity() instanceof HostActivity) {
                    // Each new page starts scrolled to the top.
                    handleBackPress();
                }
            }
            
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                
                PageListener listener = pageListener;
                
                if (listener != null) {
                    // The listener gets the fragment's stored address, not the URL of the failing
                    // request.
                    listener.onPageError(pageState.getUrl());
                }
                
                if (getActivity() instanceof HostActivity) {
                    // A failed load also counts as Loaded, so the WebView is shown instead of
                    // leaving the progress view up.
                    pageState.setStatus(LoadState.Loaded);
                    access$updateState(WebViewFragment.this);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Opened as the web page destination, the address comes in the "url" argument.
        if (args != null && args.getString("url") != null) {
            setUrl(args.getString("url"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentTransaction transaction;
        View fragView = inflater.inflate(LayoutIds.WEB_FRAGMENT, container, false);

        // Children are added only under a HostActivity, but updateVisibility still switches their
        // host views.
        if (getActivity() instanceof HostActivity) {
            transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(ViewIds.PROGRESS_HOST, topFragment);
            transaction.replace(ViewIds.HINT_HOST, bottomFragment);
            transaction.commit();
        }
        return fragView;
    }

    @Override
    public void onDestroyView() {
        if (getActivity() instanceof HostActivity) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(bottomFragment);
            transaction.remove(topFragment);
            // A state-loss commit lets the removal go through even after the activity has saved
            // its state.
            transaction.commitAllowingStateLoss();
        }

        super.onDestroyView();
        // Clearing the cache after super keeps lookups from returning views of the destroyed
        // layout.
        clearViewCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the page from its address.
        loadContent();
        showOwnBar();
    }

    /** A page of the nav host (not a popup's page) shows its own bar: the page's title, no buttons. */
    private void showOwnBar() {
        if (getParentFragment() instanceof androidx.navigation.fragment.NavHostFragment) {
            setTitle(pageState.getTitle());
            pushToHost();
        }
    }

    /**
     * The page's mutable load state; touched is set on a touch and is never reset here.
     */
    public static final class PageState {

        private boolean touched;
        private LoadState status = LoadState.Load0;
        private String url = "";
        private String title = "";

        public final LoadState getStatus() {
            return status;
        }

        public final String getUrl() {
            return url;
        }

        public final String getTitle() {
            return title;
        }

        public final void setStatus(LoadState l) {
            status = l;
        }

        public final void setUrl(String s) {
            url = s;
        }

        public final void setTouched(boolean b) {
            touched = b;
        }

        public final void setTitle(String s) {
            title = s;
        }
    }

    public enum LoadState {

        /**
         * Load0 means a load has been asked for but not yet started.
         */
        Load0,
        Loading,
        Loaded
    }

    public interface PageListener {

        void onPageLoaded(String s);
        // Hosts that need no report of a failed page or of a requested address keep these.
        default void onPageError(String s) {
        }
        default void onUrlRequested(String s) {
        }
    }
}
