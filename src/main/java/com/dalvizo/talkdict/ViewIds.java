/*
 * Republishes twenty-one generated view ids as public static final int fields, each holding the
 * value of the R.id field with the same name, so callers can read these ids through ViewIds.
 */
package com.dalvizo.talkdict;

/**
 * View resource ids of the older screens.
 */
public abstract class ViewIds {
    /**
     * Each constant reads the R.id field of the same name, so renaming or removing that id in the
     * resources stops this class from compiling.
     */
    public static final int btnAll = R.id.btnAll;
    public static final int btnAppStore = R.id.btnAppStore;
    public static final int btnLaterOrExit = R.id.btnLaterOrExit;
    public static final int check = R.id.check;
    public static final int empty = R.id.empty;
    public static final int imageView = R.id.imageView;
    public static final int loading = R.id.loading;
    public static final int recycler = R.id.recycler;
    public static final int refresh = R.id.refresh;
    public static final int search = R.id.search;
    public static final int stepper = R.id.stepper;
    public static final int text1 = R.id.text1;
    public static final int text2 = R.id.text2;
    public static final int textView = R.id.textView;
    public static final int theView = R.id.theView;
    public static final int txtMessage = R.id.txtMessage;
    public static final int webView = R.id.webView;
    /**
     * widget1 to widget4 take their names directly from the resource ids.
     */
    public static final int widget1 = R.id.widget1;
    public static final int widget2 = R.id.widget2;
    public static final int widget3 = R.id.widget3;
    public static final int widget4 = R.id.widget4;
}
