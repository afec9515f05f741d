package com.dalvizo.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the media notification's tap: starting it brings the app's task (with the player) to
 * the front, and it finishes at once so the player shows.
 */
public class DummyPendingIntentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish runs before any content is set, so nothing of this activity is drawn and the
        // activity beneath it becomes visible.
        finish();
    }
}
