/*
 * Completes the launcher activity on top of MapHolderBase. View lookups are memoized in the
 * inherited linkedMap, and both intents it builds point back at this same class, so every host
 * opened for a modal is a new instance of it.
 */
package app.billing;

import android.content.Intent;
import android.view.View;

import app.ui.Screen;

/**
 * The launcher: the main screen with the members its bases leave open. Views are looked up once
 * and kept in linkedMap; a new host for a modal is another instance of this activity.
 */
public final class LauncherActivity extends MapHolderBase {

    @Override
    public View findView(int id) {
        View view = (View) this.linkedMap.get(id);
        // On a miss it falls back to findViewById. A null result is not stored, so a view that is
        // not inflated yet is looked up again on the next call.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                this.linkedMap.put(id, view);
            }
        }
        return view;
    }

    @Override
    public Intent createIntent() {
        return new Intent(this, LauncherActivity.class);
    }

    @Override
    public Intent createHostIntent() {
        return createIntent();
    }

    /**
     * Every screen shown here belongs to this host.
     */
    @Override
    public boolean shouldHandleFragment(Screen screen) {
        return true;
    }

    /**
     * Everything is set up in onCreate of the bases.
     */
    @Override
    public void setup() {
    }
}
