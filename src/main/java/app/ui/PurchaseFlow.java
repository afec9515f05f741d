package app.ui;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface PurchaseFlow {
    void cancel();

    void goToBuy(boolean z, String str, Object obj, Function0 function0);

    ArrayList getProducts(boolean z);

    String getTitle();

    boolean isPremium();

    boolean isTrial();

    /** The name the ad policy uses for isPremium. */
    default boolean isPurchased() {
        return isPremium();
    }

    /** The names the list screens use for isPremium. */
    default boolean isPaid() {
        return isPremium();
    }

    default boolean isUnlocked() {
        return isPremium();
    }

    /** goToBuy without a completion callback. */
    default void start(boolean z, String str, Object obj) {
        goToBuy(z, str, obj, null);
    }

    /** The FREE edition is the one that is not a trial (LITE) edition. */
    default boolean isFree() {
        return !isTrial();
    }

    void setProgressListener(Function1 function1);

    /**
     * Bit 8 of the mask means the callback was left out and is sent as null; a non-null last
     * argument is rejected.
     */
    abstract class PurchaseFlowDefaults {
        public static void goToBuyWithDefaults(PurchaseFlow purchaseFlow, boolean z, String str, Object obj, Function0 function0, int i, Object obj2) {
            if (obj2 != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: appGoToBuy");
            }
            purchaseFlow.goToBuy(z, str, obj, (i & 8) != 0 ? null : function0);
        }
    }

    /** The same defaults under the name the talk item's buy button uses. */
    final class Companion {
        public static void goToBuyWithDefaults$default(PurchaseFlow purchaseFlow, boolean z, String str, Object obj, Function0 function0, int i, Object obj2) {
            PurchaseFlowDefaults.goToBuyWithDefaults(purchaseFlow, z, str, obj, function0, i, obj2);
        }
    }
}
