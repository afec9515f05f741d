/*
 * Drives four launches of LauncherActivity under Robolectric against a local TalkServer on a free
 * port. After each launch it checks that the launch counter in the ".r.3" preferences equals the
 * launch number, and that the rate message shows only on the fourth launch. The server URL reaches
 * the app through the talkdict.server property, which is set before any activity is built and
 * cleared in finally.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.view.View;
import app.billing.LauncherActivity;
import app.talk.ViewIds;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
    /** The prompt waits three days and three counted launches: it shows on the fourth launch, not before. */
    @Test
    public void ratingPromptShowsOnTheFourthLaunchAfterThreeDays() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            for (int launch = 1; launch <= 4; launch++) {
                ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
                LauncherActivity activity = controller.get();
                // These preferences outlive each activity within the test, so the counter builds
                // up across the four passes.
                SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".r.3", 0);
                // Each launch asks the status server; its (empty) reply counts the launch.
                for (int k = 0; k < 50 && prefs.getAll().get("launch_count") == null
                        || ((Number) prefs.getAll().get("launch_count")).intValue() < launch; k++) {
                    // Sleeping gives the status request's thread time to answer, and idling the
                    // main looper then runs what that thread posted back.
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                }
                assertEquals(launch, ((Number) prefs.getAll().get("launch_count")).intValue());
                // The first launch was four days ago.
                if (launch == 1) prefs.edit().putLong("first_launch_at", System.currentTimeMillis() - 4 * 86400000L).commit();
                // The first launch's count is stored first, then first_launch_at is backdated four
                // days, so every later launch is past the three-day wait. The 3 s idle then runs
                // looper tasks posted with delays up to that long.
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                View message = activity.findViewById(ViewIds.rate_message);
                assertEquals("launch " + launch, launch == 4, message != null && message.isShown());
                // The activity is torn down so that the next pass is a fresh launch.
                controller.pause().stop().destroy();
            }
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }
}
