/*
 * Forwards only: all four Handler accessors return the inherited getHandler, and all three
 * PurchaseFlow accessors return getBilling. Each group therefore names one object under several
 * names, and final keeps subclasses from overriding any of them.
 */
package app.ui;

import android.os.Handler;

/**
 * Base of the screen activities: the main-thread handler and the purchase flow under the names
 * the screens use.
 */
public abstract class ScreenBase extends BaseActivity {

    public final Handler getMainHandler() {
        return getHandler();
    }

    public final PurchaseFlow getPurchaseFlow() {
        return getBilling();
    }

    /** The Kotlin screens' names for getMainHandler and getBilling. */
    public final Handler handler() {
        return getHandler();
    }

    public final PurchaseFlow purchaseFlow() {
        return getBilling();
    }

    public final PurchaseFlow billing() {
        return getBilling();
    }

    public final Handler mainHandler() {
        return getHandler();
    }
}
