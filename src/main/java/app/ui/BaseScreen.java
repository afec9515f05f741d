/*
 * Screen base whose two methods may send non-premium users to the purchase flow instead of, or
 * before, an action. Each method reads getPurchaseFlow().isPremium() on every call. Subclasses
 * supply setup.
 */
package app.ui;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseScreen extends ScreenBase {
    public Map extras = new LinkedHashMap();

    public abstract void setup();

    public final void showAdIfNeeded() {
        if (!getPurchaseFlow().isPremium()) {
            // Mask 8 makes the defaults helper pass a null callback, and the message is empty.
            PurchaseFlow.PurchaseFlowDefaults.goToBuyWithDefaults(getPurchaseFlow(), true, "", this, null, 8, null);
        }
    }

    public final void showAdOrRun(String str, Function0 function0) {
        Intrinsics.checkNotNullParameter(str, "msg");
        // Roughly every second call goes to the purchase flow
        if (getPurchaseFlow().isPremium() || ((int) (Math.random() * ((double) 1000))) % 2 != 0) {
            // Premium users and odd draws run the action at once. A null action means nothing
            // runs.
            if (function0 != null) {
                function0.invoke();
            }
        } else {
            // Even values of the truncated Math.random() * 1000, which ranges 0 to 999, come here
            // for non-premium users, and the action is passed along to goToBuy.
            getPurchaseFlow().goToBuy(true, str, this, function0);
        }
    }
}
