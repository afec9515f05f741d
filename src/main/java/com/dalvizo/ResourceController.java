/*
 * Frees the app-wide audio resources that AppContext holds. detach unregisters the noisy-audio
 * receiver only for the activity the tracker currently holds. release drops both the receiver and
 * the audio focus whatever is passed. release$default picks the context that release gets from a
 * bit mask.
 */
package com.dalvizo;

import android.app.Activity;
import android.content.Context;

import app.talk.AppContext;

/**
 * The app-wide resources that hold on to an activity: the noisy-audio receiver, registered on the
 * current host activity, and the audio focus. MyApplication detaches a destroyed activity (made the
 * current one first, so the receiver is removed from the activity it was registered on) and
 * releases everything when the process ends.
 */
public final class ResourceController {

    public final void detach(Activity activity) {
        // Reference comparison: when another activity is destroyed, the receiver stays registered
        // on the current one.
        if (activity == AppContext.instance.getActivityTracker().get()) {
            AppContext.instance.getNoisyAudioHandler().unregister();
        }
    }

    public final void release(Context context) {
        AppContext.instance.getNoisyAudioHandler().unregister();
        AppContext.instance.getAudioFocusHelper().release();
    }

    /**
     * Bit 0 of mask means context was left out, so null is passed. A non-null obj marks an
     * unsupported super call.
     */
    public static void release$default(ResourceController controller, Context context, int mask, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: release");
        }
        // Example: a mask of 1 calls release(null) whatever context was passed; a mask of 0 passes
        // the context through.
        if ((mask & 1) != 0) {
            context = null;
        }
        controller.release(context);
    }
}
