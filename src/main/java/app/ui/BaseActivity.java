/*
 * Base activity that registers itself with AppContext's top tracker and activity tracker in
 * onCreate, pushes itself onto the top tracker again on every resume, and leaves the top tracker
 * in onDestroy. Its single main-thread Handler is emptied of every callback and message before the
 * activity is torn down.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.talk.AppContext;

/**
 * Root of the app's activities. Holds a handler on the main thread and keeps the activity in the
 * top-activity tracker from its first resume until it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread, whichever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The purchase state that the activity's checks read.
     */
    public abstract PurchaseFlow getBilling();

    public final Handler getHandler() {
        return this.handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views inflated while creating read fonts and colours from the top activity.
        AppContext.instance.getTopFragmentTracker().push(this);
        AppContext.instance.getActivityTracker().add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The most recently resumed activity is the top one.
        AppContext.instance.getTopFragmentTracker().push(this);
    }

    @Override
    protected void onDestroy() {
        AppContext.instance.getTopFragmentTracker().remove(this);
        // Posted work must not run against a destroyed activity.
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
