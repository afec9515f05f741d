/*
 * Base for an item's status, with five states and an unregister hook.
 */
package app.ui;

import android.content.Context;

public abstract class ItemStatus {

    public enum State {

        NOEXIST,
        FAILED,
        PAUSED,
        PENDING,
        RUNNING
    }


    public abstract void unregister(Context context);

    public static void unregister$default(ItemStatus itemStatus, Context context, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: unregister");
        }
        // Kotlin default-argument bridge: bit 1 of i marks context as omitted, so mask 1 calls
        // unregister(null).
        if ((i & 1) != 0) {
            context = null;
        }
        itemStatus.unregister(context);
    }
}
