/*
 * WebView callbacks that write the load outcome into WebFragment's view model and then call
 * WebFragment.refresh so the screen is redrawn from that state.
 */
package com.dalvizo;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Moves WebFragment to Loaded when its page has finished; a failed main-frame load marks the page
 * empty and failed, so the "unable to load" panel shows.
 */
final class WebPageClient extends WebViewClient {
    private final WebFragment fragment;

    WebPageClient(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.getViewModel().setState(WebFragment.LoadState.Loaded);
        WebFragment.refresh(fragment);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors of images, scripts or other sub-resources are ignored; only a failed main
        // document changes the page state.
        if (request.isForMainFrame()) {
            // Empty and failed are set before the state moves to Loaded, so refresh sees all three
            // values together.
            fragment.getViewModel().setEmpty(true);
            fragment.getViewModel().setFailed(true);
            fragment.getViewModel().setState(WebFragment.LoadState.Loaded);
            WebFragment.refresh(fragment);
        }
    }
}
