package app.dictation;

import kotlin.jvm.internal.Intrinsics;

import app.dictation2.CachedDictationBase;
import app.talk.ProgressController;

public abstract class StateHolder extends CachedDictationBase {
    private DictationCache store;
    private ProgressController progressController;
    private app.dictation.ItemHolder screenCallback;
    private app.ui.ActionCallback actionCallback;

    public final void setScreenCallback(app.dictation.ItemHolder itemHolder) {
        this.screenCallback = itemHolder;
    }

    /**
     * Only the lazily created store and progress controller are dropped, and later getter calls
     * build fresh ones. The screen and action callbacks are kept.
     */
    @Override
    public void reset() {
        this.store = null;
        this.progressController = null;
        super.reset();
    }

    public final app.ui.ActionCallback getActionCallback() {
        return this.actionCallback;
    }

    /**
     * This is created on first use, so it never returns null, including after reset.
     */
    public final ProgressController getProgressController() {
        if (this.progressController == null) {
            this.progressController = new ProgressController();
        }
        ProgressController progController = this.progressController;
        Intrinsics.checkNotNull(progController);
        return progController;
    }

    public final app.dictation.ItemHolder getScreenCallback() {
        return this.screenCallback;
    }

    /**
     * This is created on first use, so it never returns null. After reset, a new empty cache
     * takes the place of the old one.
     */
    public final app.dictation.DictationCache getStore() {
        if (this.store == null) {
            this.store = new app.dictation.DictationCache();
        }
        app.dictation.DictationCache tempDictapCache = this.store;
        Intrinsics.checkNotNull(tempDictapCache);
        return tempDictapCache;
    }

    public final void setActionCallback(app.ui.ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }
}
