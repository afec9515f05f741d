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
        ShadowLooper.idleMainLooper();
        // The billing stand-in owns no purchases.
        assertFalse(activity.getBilling().isPremium());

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
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertFalse(activity.getBilling().isPremium());
        assertFalse(activity.getBilling().isUnlocked());
        assertTrue(proState.contains("v"));
        assertFalse(proState.getBoolean("v", true));
    }

    @Test
    public void bannerPlaceHoldsTheStandInAdAndStaysEmpty() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The main screen is a banner place for an unpaid user: the policy puts the banner there,
        // the stand-in has no fill, so the place stays hidden and only the ad button shows.
        ViewGroup host = activity.findViewById(R.id.AD_HOST);
        assertTrue(host.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, host.getVisibility());
        assertTrue(activity.findViewById(R.id.AD_BUTTON).isShown());
    }
}
