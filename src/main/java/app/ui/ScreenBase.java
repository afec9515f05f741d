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
}
