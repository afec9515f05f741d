/*
 * Application-wide lifecycle hub: onCreate registers this object both as an observer of the
 * process lifecycle and as the callback for every activity's lifecycle. Each callback logs; resume
 * makes the activity current in the shared activity tracker, then tells every registered DeckItem
 * and the HostActivity host, while pause tells them without touching the tracker. Activity
 * destruction detaches the activity from the resource controller and download manager, low memory
 * resets AppContext, and onTerminate unregisters and releases the shared controllers.
 */
package com.dalvizo;

import android.app.Activity;
import android.app.Application;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import android.os.Bundle;
import androidx.multidex.MultiDexApplication;

import app.talk.AppContext;
import app.ui.BaseActivity;
import app.ui.DeckItem;
import app.ui.HostActivity;
import app.ui.ItemStatus;

public final class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Bound to the process lifecycle, so ON_START fires when the app's first activity starts
     * rather than for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onAppForegrounded() {
        Utils.log(this, new String[]{"MyApplication - onAppForegrounded"});
    }

    /**
     * ON_STOP on the process lifecycle fires once the app's last started activity has stopped.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onAppBackgrounded() {
        Utils.log(this, new String[]{"MyApplication - onAppBackgrounded"});
    }

    public static final Companion Companion = new Companion();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Utils.log(this, new String[]{"MyApplication - onActivityCreated"});
    }

    @Override
    public void onActivityDestroyed(Activity it) {
        Utils.log(this, new String[]{"MyApplication - onActivityDestroyed"});
        // Always true for a non-null activity, so the destroyed activity becomes the current one
        // in the tracker while the controllers detach from it; the one current before (e.g. the
        // main screen resumed when the player closed) is current again afterwards.
        BaseActivity before = AppContext.Companion.getActivityTracker().get();
        if (it instanceof Activity) {
            AppContext.Companion.getActivityTracker().setCurrent(it);
        }
        AppContext.Companion.getResourceController().detach(it);
        AppContext.Companion.getDownloadManager().unregister(it);
        AppContext.Companion.getActivityTracker().setCurrent(before);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Utils.log(this, new String[]{"MyApplication - onActivityPaused"});
        Iterable fragments = AppContext.Companion.getFragments().getFragments();
        // Every registry entry is cast to DeckItem, so the registry must hold only that
        // type or a ClassCastException is thrown.
        for (Object fragment : fragments) {
            ((DeckItem) fragment).onHostPaused();
        }
        // A null host fails the instanceof test, so the pause is skipped when no HostActivity is
        // held.
        HostActivity host = AppContext.Companion.getHostHolder().getHost();
        if (!(host instanceof HostActivity)) {
            return;
        }
        ((HostActivity) host).onAppPaused();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Utils.log(this, new String[]{"MyApplication - onActivityResumed"});
        if (activity instanceof Activity) {
            // The tracker is updated before the items and host are told, so they see the resumed
            // activity as current.
            AppContext.Companion.getActivityTracker().setCurrent(activity);
        }
        Iterable fragments = AppContext.Companion.getFragments().getFragments();
        for (Object fragment : fragments) {
            ((DeckItem) fragment).onHostResumed();
        }
        // A null host fails this test, so only a held HostActivity gets onAppResumed.
        HostActivity host = AppContext.Companion.getHostHolder().getHost();
        if (!(host instanceof HostActivity)) {
            return;
        }
        ((HostActivity) host).onAppResumed();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Utils.log(this, new String[]{"MyApplication - onActivitySaveInstanceState"});
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Utils.log(this, new String[]{"MyApplication - onActivityStarted"});
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Utils.log(this, new String[]{"MyApplication - onActivityStopped"});
    }

    @Override
    public void onCreate() {
        Utils.log(this, new String[]{"MyApplication - onCreate"});
        super.onCreate();
        // Registering here, once per process, makes the observer and the callbacks below active
        // for every activity created afterwards.
        LifecycleOwner lifecycleOwner = ProcessLifecycleOwner.get();
        lifecycleOwner.getLifecycle().addObserver(this);
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Utils.log(this, new String[]{"MyApplication - onLowMemory"});
        // Clears the shared AppContext state after the platform's own low-memory handling has run.
        AppContext.Companion.reset();
    }

    @Override
    public void onTerminate() {
        // Callbacks are removed first so no activity event arrives while the shared controllers
        // are being released.
        unregisterActivityLifecycleCallbacks(this);
        // Mask 1 with a null argument leaves the optional parameter of each call at its default.
        ItemStatus.unregister$default(AppContext.Companion.getDownloadManager(), null, 1, null);
        ResourceController.release$default(AppContext.Companion.getResourceController(), null, 1, null);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Utils.log(this, new String[]{"MyApplication - onTrimMemory"});
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
