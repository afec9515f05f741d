/*
 * Each hook defaults to calling the next one, so a subclass overrides whichever link it needs, and
 * the links after it run only if it calls super: loadContent reaches reloadList, setupToolbar
 * reaches pushToHost, and handleBackPress reaches consumesBackPress, which answers false. The
 * listener field is plain state that this class only stores and returns.
 */
package com.dalvizo;

import app.ui.Screen;

/**
 * Base of the older page fragments (lists, web and text pages) on the newer Screen. It holds the
 * listener the opener of the page gives (the page hands its result to it), and the hooks these
 * pages override: reload, scroll to top, toolbar set-up and back handling. The toolbar hooks run
 * in turn and end by publishing the page's title and items to the host.
 */
public abstract class BaseFragment3 extends Screen {

    private Object listener;

    /** The object that gets this page's result; set by whoever opens the page. */
    public void setListener(Object listener) {
        this.listener = listener;
    }

    public Object getListener() {
        return listener;
    }

    /** True while the fragment is added and has its view, so views may be touched. */
    public final boolean isViewAvailable() {
        return isAdded() && getView() != null;
    }

    public void reload() {
        reloadList();
    }

    /**
     * Empty, so a page that overrides no reload hook loads nothing when loadContent runs.
     */
    public void reloadList() {
    }

    @Override
    public void loadContent() {
        reload();
    }

    /** Scrolls the page to its top; false when it was there already. */
    public boolean scrollToTop() {
        return false;
    }

    public void setupToolbar() {
        configureHostActivity();
    }

    public void configureHostActivity() {
        clearCallbacks();
    }

    protected void clearCallbacks() {
        pushToHost();
    }

    @Override
    public boolean handleBackPress() {
        return onBackPressed();
    }

    /** True when the page used the back press itself. */
    public boolean onBackPressed() {
        return consumesBackPress();
    }

    public boolean consumesBackPress() {
        return false;
    }
}
