/*
 * Opens the History and Vocabulary tabs by clicking their item views in the bottom bar. For each,
 * it checks that the NavController reached the matching destination and that the shown fragment is
 * the expected root fragment, with a view that is resumed and visible. A local TalkServer is
 * started so the app's startup requests have a server, and tearDown stops it and clears the
 * property.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import app.billing.LauncherActivity;
import com.dalvizo.ArchivesRootFragment;
import com.dalvizo.VocaRootFragment;
import com.dalvizo.talkdict.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import talkserver.TalkServer;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private TalkServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        System.clearProperty("talkdict.server");
    }

    /** Lets background threads finish and runs what they post to the main looper. */
    private static void settle() throws InterruptedException {
        // Always runs all 20 rounds, about 2 s, with no early exit, so every call costs the full
        // time.
        for (int k = 0; k < 20; k++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static Fragment openTab(MainActivity activity, int index) throws InterruptedException {
        BottomNavigationView tabs = activity.findViewById(R.id.tabbar);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        settle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.navigation_host);
        // The NavHostFragment keeps the current destination's fragment as the primary navigation
        // fragment of its child manager, so this returns the tab just opened.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void historyAndVocabularyTabsOpen() throws Exception {
        server = TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        MainActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        settle();
        NavController nav = Navigation.findNavController(activity, R.id.navigation_host);

        Fragment history = openTab(activity, 1);
        assertEquals(R.id.historyDestination, nav.getCurrentDestination().getId());
        assertTrue(history instanceof ArchivesRootFragment);
        assertNotNull(history.getView());
        assertTrue(history.isResumed());
        assertEquals(View.VISIBLE, history.getView().getVisibility());

        Fragment vocabulary = openTab(activity, 4);
        assertEquals(R.id.vocabularyDestination, nav.getCurrentDestination().getId());
        assertTrue(vocabulary instanceof VocaRootFragment);
        assertNotNull(vocabulary.getView());
        assertTrue(vocabulary.isResumed());
        assertEquals(View.VISIBLE, vocabulary.getView().getVisibility());
    }
}
