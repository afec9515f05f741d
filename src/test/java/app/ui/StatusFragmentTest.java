/*
 * Checks the status popup the app raises from the TalkServer reply. A warning shows the popup with
 * Later and Update, a halt shows it with Exit Program, which finishes the activity, and an
 * unreachable server shows nothing. Each test starts its own server and points the app at it
 * through talkdict.server before the activity is built. tearDown stops the server and clears the
 * property so that no state carries into the next test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import app.billing.LauncherActivity;
import app.talk.ViewIds;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import talkserver.TalkServer;

@RunWith(RobolectricTestRunner.class)
public class StatusFragmentTest {
    /**
     * noServerShowsNothing sets this to null after stopping its server itself, so tearDown skips a
     * second stop.
     */
    private TalkServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        System.clearProperty("talkdict.server");
    }

    private MainActivity startApp() {
        // The built LauncherActivity is assigned to a MainActivity with no cast, so
        // LauncherActivity must extend MainActivity.
        MainActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets the status thread finish and the main looper run what it posts (the popup waits 2 s). */
    private static void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 50 rounds of 100 ms sleep plus 100 ms of looper time, about 5 s. It stops
        // early once done holds, and leaves a still-false condition to the caller's assert.
        for (int k = 0; k < 50 && !done.getAsBoolean(); k++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    // BaseOverlay.isShown() is true while hidden (see its callers), so the backdrop is checked directly.
    private static boolean visible(PopupCardView popup) {
        return popup.getBackground().getVisibility() == View.VISIBLE;
    }

    @Test
    public void warningFromServerShowsStatusPopup() throws Exception {
        server = TalkServer.start(0);
        server.setWarning(true);
        System.setProperty("talkdict.server", server.getBaseUrl());
        MainActivity activity = startApp();
        PopupCardView popup = activity.getSheetHelper();
        settle(() -> visible(popup));
        assertTrue(visible(popup));
        StatusFragment fragment = popup.getFragment();
        assertTrue(fragment.getVm().getInfo().optBoolean("warning"));
        // A warning (not a halt) offers Later rather than Exit Program.
        assertEquals("Later", ((TextView) fragment.findCachedView(ViewIds.btnLater)).getText().toString());
        // The popup says why it came up, and its other button is labelled.
        assertEquals("A new version of the app is available. Please update it.",
                ((TextView) fragment.findCachedView(ViewIds.txtMessage)).getText().toString());
        assertEquals("Update", ((TextView) fragment.findCachedView(ViewIds.btnConfirm)).getText().toString());
        // Later closes the popup; the program goes on.
        fragment.findCachedView(ViewIds.btnLater).performClick();
        // Closing is waited for with settle rather than checked at once, because the hiding may
        // come from posted work.
        settle(() -> !visible(popup));
        assertFalse(visible(popup));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void haltFromServerShowsPopupWithExit() throws Exception {
        server = TalkServer.start(0);
        server.setHalt(true);
        System.setProperty("talkdict.server", server.getBaseUrl());
        MainActivity activity = startApp();
        PopupCardView popup = activity.getSheetHelper();
        settle(() -> visible(popup));
        assertTrue(visible(popup));
        assertEquals("Exit Program", ((TextView) popup.getFragment().findCachedView(ViewIds.btnLater)).getText().toString());
        // Exit Program closes the program.
        popup.getFragment().findCachedView(ViewIds.btnLater).performClick();
        // This is checked straight after the click with no settle, so Exit Program must finish the
        // activity inside the click handler.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noServerShowsNothing() throws Exception {
        server = TalkServer.start(0);
        // The server is started only to get a URL for a free port and is stopped at once, so the
        // app's request finds nothing listening there.
        String url = server.getBaseUrl();
        server.stop();
        server = null;
        System.setProperty("talkdict.server", url);
        MainActivity activity = startApp();
        PopupCardView popup = activity.getSheetHelper();
        // Waits the full 5 s, since nothing is expected to change, and only then checks that the
        // popup stayed hidden.
        settle(() -> false);
        assertFalse(visible(popup));
    }
}
