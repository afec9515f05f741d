/*
 * Robolectric tests of how the launcher activity treats a user who has bought nothing: the
 * purchase prompt behind the ad button, the banner host on the main screen, and the banner request
 * and network alert on a talk's pages. Each test builds a fresh activity and runs the main looper
 * so posted setup work finishes before any assertion. The tests then act on views and check
 * billing state, a shared-preferences flag, ad host visibility and popup state. The third test
 * runs a local talk server and toggles the shadow ConnectivityManager's active network to drive
 * the offline alert.
 */
package app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import com.google.android.gms.ads.AdView;
import app.billing.LauncherActivity;
import app.ui.ConfirmPopup;
import com.dalvizo.talkdict.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp") // the ad button is left out below 350dp
public class PurchaseGateTest {
    @Test
    public void unpaidUserGetsTheBuyPromptAndStaysUnpaid() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Setup posts work to the main looper, so it is run here first; otherwise the billing
        // state read next could still predate it.
        ShadowLooper.idleMainLooper();
        // The billing stand-in owns no purchases.
        assertFalse(activity.getBilling().isPremium());

        // Mode 0 is MODE_PRIVATE. Before any purchase attempt the file must lack "v", so the later
        // contains check proves the flow itself wrote it.
        SharedPreferences proState = activity.getSharedPreferences(activity.getPackageName() + ".g.1", 0);
        assertFalse(proState.contains("v"));

        // The ad button (remove ads) sends an unpaid user to the purchase prompt.
        activity.findViewById(R.id.AD_BUTTON).performClick();
        ShadowLooper.idleMainLooper();
        ConfirmPopup prompt = activity.getConfirmHelper();
        assertTrue(prompt.isShowing());
        assertTrue(prompt.getTitle().contains(activity.getString(R.string.buy_prompt)));

        // Saying yes runs the purchase check and the purchase flow; the store sells nothing, so the
        // flow's outcome (saved as "v") is false and the gate stays closed.
        prompt.onPrimaryClick();
        // Unlike idleMainLooper, this also runs delayed posts, so the purchase check and flow
        // finish before billing is read.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertFalse(activity.getBilling().isPremium());
        assertFalse(activity.getBilling().isUnlocked());
        assertTrue(proState.contains("v"));
        // The default is true, so this passes only if false was actually stored, not merely
        // absent.
        assertFalse(proState.getBoolean("v", true));
    }

    @Test
    public void bannerPlaceHoldsTheStandInAdAndStaysEmpty() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The main screen is a banner place for an unpaid user: the policy puts the banner there,
        // the stand-in has no fill, so the place stays hidden and only the ad button shows.
        ViewGroup host = activity.findViewById(R.id.AD_HOST);
        // The AdView is attached even though no ad fills it; an unfilled place shows as GONE, not
        // as a missing child.
        assertTrue(host.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, host.getVisibility());
        assertTrue(activity.findViewById(R.id.AD_BUTTON).isShown());
    }

    /**
     * Unpaid, a listed screen made current asks for a banner (the stand-in fills none); offline, a talk's Scripts and its
     * Dictation each say that a network connection is required, the alert's action showing it again until the device is online.
     */
    @Test
    public void listedScreensAskForABannerAndOfflineForANetwork() throws Exception {
        // Port 0 lets the server take any free port. Its URL goes out through the system property,
        // and the finally block undoes both so later tests see no server.
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
            // A one-element array lets the anonymous listener count failed loads, since a captured
            // local must be effectively final.
            int[] requests = {0};
            ((AdView) ((ViewGroup) activity.findViewById(R.id.AD_HOST)).getChildAt(0)).setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
                    requests[0]++;
                }
            });
            app.ui.TextPopup alert = activity.getAlertHelper();
            app.dictation.DictationPagesTest.open(activity, R.id.script, "ScriptsFragment");
            ShadowLooper.idleMainLooper();
            // Exactly one failed load shows that making Scripts current sent one banner request.
            assertEquals(1, requests[0]);
            assertEquals(View.GONE, activity.findViewById(R.id.AD_HOST).getVisibility());
            assertFalse(shown(alert));
            activity.onBackPressed();
            app.dictation.HistoryTest.settle(10);
            android.net.ConnectivityManager network = activity.getSystemService(android.net.ConnectivityManager.class);
            // The online network info is kept so it can be restored after going offline, which is
            // done by setting null.
            android.net.NetworkInfo online = network.getActiveNetworkInfo();
            org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
            // The same offline check runs for Scripts, then Dictation. Each pass ends offline
            // again so that the next page opens without a network.
            for (int page : new int[] {R.id.script, R.id.tedict}) {
                app.dictation.DictationPagesTest.open(activity, page, page == R.id.script ? "ScriptsFragment" : "DictationFragment");
                app.dictation.HistoryTest.settle(10);
                assertTrue(shown(alert));
                assertTrue(alert.getLabel(), alert.getLabel().endsWith("version, Network connection is Required"));
                alert.onAction();
                app.dictation.HistoryTest.settle(10);
                // While still offline, the alert's action brings the alert back. After the network
                // is restored on the next step, the same action closes it.
                assertTrue("offline, the alert comes again", shown(alert));
                org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);
                alert.onAction();
                app.dictation.HistoryTest.settle(10);
                assertFalse(shown(alert));
                activity.onBackPressed();
                app.dictation.HistoryTest.settle(10);
                assertFalse(shown(alert));
                org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
            }
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    private static boolean shown(app.ui.TextPopup alert) {
        // Whether the alert counts as shown is judged only by its background view being VISIBLE.
        return alert.getBackground().getVisibility() == View.VISIBLE;
    }
}
