/*
 * Configures the shared player base for a talk. It builds intents to itself and to
 * LauncherActivity, never hosts app screens, and caches view lookups in a map.
 */
package app.talk;

import android.content.Intent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import app.billing.LauncherActivity;
import app.ui.Screen;

/**
 * The player screen of a talk; started with the talk's name in the extra "name". Views are
 * looked up once and kept; positions are saved in the base's "VideoPlayerActivity.1" store.
 */
public final class VideoPlayerActivity extends BasePlayerActivity {
    private final Map<Integer, View> views = new LinkedHashMap<>();

    @Override
    public View findCachedViewById(int id) {
        // Only views that were found are cached, so a missing id is searched again on every call.
        // A found view stays in the map for the rest of the activity's life.
        View view = this.views.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                this.views.put(id, view);
            }
        }
        return view;
    }

    @Override
    public Intent createIntent() {
        return new Intent(this, VideoPlayerActivity.class);
    }

    /** A new host for the app's screens is the main activity. */
    @Override
    public Intent createHostIntent() {
        // Points to LauncherActivity rather than to this class, so app screens open outside the
        // player.
        return new Intent(this, LauncherActivity.class);
    }

    /** No app screen is shown inside the player. */
    @Override
    public boolean shouldHandleFragment(Screen screen) {
        return false;
    }

    /** Everything is set up in onCreate of the bases. */
    @Override
    public void setup() {
    }
}
