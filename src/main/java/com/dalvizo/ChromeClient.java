/*
 * A null title is stored as an empty string, and the fragment's clearCallbacks is then called so
 * that the header picks up the new title.
 */
package com.dalvizo;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Keeps WebFragment's title in step with the loaded page's title and shows it in the header. */
final class ChromeClient extends WebChromeClient {
    private final WebFragment fragment;

    ChromeClient(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        fragment.getViewModel().setTitle(title != null ? title : "");
        fragment.clearCallbacks();
    }
}
