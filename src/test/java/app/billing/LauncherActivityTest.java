/*
 * Robolectric checks of the launcher activity: its first screen, tab and drawer menus, and two
 * lifecycle sequences in which the video player and a second launcher instance start and end
 * around the first. setUp resets AppContext before each test; the two player tests run a local
 * TalkServer whose base URL goes into the talkdict.server system property, and the finally blocks
 * stop it and clear that property. Helpers of other test classes open the talk detail, start
 * playback and wait for the screen to settle, while the tests drive the activity controllers by
 * hand in the order Android would call them.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import app.dictation.DictationPagesTest;
import app.dictation.HistoryTest;
import app.dictation.PlayerTest;
import app.talk.SearchAndDetailTest;
import app.talk.VideoPlayerActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import com.dalvizo.talkdict.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import talkserver.TalkServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Before
    public void setUp() {
        // AppContext's stores outlive a test: start each test with a fresh app.
        app.talk.AppContext.INSTANCE.reset();
    }

    @Test
    public void startsOnMyListWithTabsAndDrawer() {
        // setup() runs create, start, resume and makes the window visible; idling the main looper
        // then runs the tasks those posted, such as navigation.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NavController nav = Navigation.findNavController(activity, R.id.navigation_host);
        // A fresh install has no talks in its list, so it starts on the empty My List.
        assertEquals(R.id.empty_destination, nav.getCurrentDestination().getId());

        BottomNavigationView tabs = activity.findViewById(R.id.tabbar);
        Menu menu = tabs.getMenu();
        assertEquals(5, menu.size());
        // Index 2 is the third of the five tabs.
        assertEquals("All Talks", menu.getItem(2).getTitle().toString());

        NavigationView drawer = activity.findViewById(R.id.navView);
        assertTrue(drawer.getMenu().size() > 0);
    }

    /** Back from the player on a talk's page, the main screen is the current one again: a dictation's speech input keeps its screen on. */
    @Test
    public void theMainScreenIsCurrentAgainWhenThePlayerCloses() throws Exception {
        app.talk2.LookupTest.deviceWithMicAndRecognizer();
        TalkServer server = TalkServer.start(0);
        // finally removes this property again so later tests do not see a server that has stopped.
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            ActivityController<LauncherActivity> main = Robolectric.buildActivity(LauncherActivity.class).setup();
            LauncherActivity activity = SearchAndDetailTest.openBeesDetail(main);
            Intent play = PlayerTest.play(activity);
            // Same order Android uses when one activity covers another: the first is paused before
            // the player starts and stopped only once the player is up.
            main.pause();
            ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
            main.stop();
            // Closing the player pauses it, brings the main screen back, then destroys the player.
            player.pause();
            // Returning to the main screen: restart, start and resume come before the player is
            // stopped and destroyed.
            main.restart().start().resume();
            player.stop().destroy();
            View page = DictationPagesTest.open(activity, R.id.tedict, "KeyboardHintFragment").getView();
            ((EditText) page.findViewById(R.id.txtBuffer)).setText("`");
            HistoryTest.settle(10);
            assertNotNull("no speech input", HistoryTest.textOf(activity.getWindow().getDecorView(), "(Wait..)"));
            int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // The AND keeps only the keep-screen-on bit, so equality holds exactly when that flag
            // is set.
            assertEquals("screen not kept on", keepOn, activity.getWindow().getAttributes().flags & keepOn);
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** The language list opened over the player starts a second main screen; after it ended, the talk played is still in History on the next start. */
    @Test
    public void theUsageLogsAreWrittenAfterASecondMainScreenEnded() throws Exception {
        TalkServer server = TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            ActivityController<LauncherActivity> main = Robolectric.buildActivity(LauncherActivity.class).setup();
            LauncherActivity activity = SearchAndDetailTest.openBeesDetail(main);
            Intent play = PlayerTest.play(activity);
            ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
            // Blocks until the player has its media object and it reports playing.
            PlayerTest.waitUntil(() -> PlayerTest.media(player.get()) != null && PlayerTest.media(player.get()).isPlaying());
            app.talk2.LookupTest.tapRow(PlayerTest.settingRow(player.get(), "Subtitle", "Translate to"));
            HistoryTest.settle(6);
            // The intent the player fired when the setting row was tapped builds the second
            // launcher instance.
            ActivityController<LauncherActivity> list = Robolectric.buildActivity(LauncherActivity.class, Shadows.shadowOf(player.get()).getNextStartedActivity()).setup();
            HistoryTest.settle(20);
            app.talk2.LookupTest.tapRow(HistoryTest.textOf(list.get().getWindow().getDecorView(), "English"));
            HistoryTest.settle(14);
            // The second launcher ends first, then the player and the first launcher, as in the
            // scenario described above.
            list.pause().stop().destroy();
            // The player logs the played talk when it leaves; then the app ends and starts again.
            player.pause().stop().destroy();
            main.pause().stop().destroy();
            // Clearing AppContext stands for a new app start, so History has to come from what was
            // stored before.
            app.talk.AppContext.INSTANCE.reset();
            LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            String rows = HistoryTest.today(again, new String[1]);
            // The failure message shows the whole History text so a mismatch can be read directly.
            assertTrue(rows, rows.startsWith("[TED TALK][Mara Lind: Why bees dance\n"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }
}
