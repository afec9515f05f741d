package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.billing.LauncherActivity;
import app.talk.SearchAndDetailTest;
import com.dalvizo.talkdict.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import talkserver.TalkServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private TalkServer server;

    @Before
    public void setUp() throws Exception {
        server = TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("talkdict.server");
    }

    /** Back on a talk's detail (which has no tab bar) returns to the Search list, with its result and the tab bar. */
    @Test
    public void backFromTalkDetailReturnsToSearchList() throws Exception {
        LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
        assertFalse(activity.findViewById(R.id.tabbar) != null && activity.findViewById(R.id.tabbar).isShown());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue("no tab bar", activity.findViewById(R.id.tabbar).isShown());
        StringBuilder shown = new StringBuilder();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue("texts: " + shown, shown.indexOf("[Search Talks]") >= 0 && shown.indexOf("[Why bees dance - Mara Lind") >= 0);
    }

    /** Each tab shows its own title bar, not the bar of the tab shown before (My List's Recent/Bookmark and Edit), also once the screen is made again. */
    @Test
    public void tabsShowTheirOwnTitleBar() throws Exception {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("[ ]|[Recent][Bookmark]|[Edit]", bars(controller.get()));
        assertEquals("[Vocabulary]||", tab(controller.get(), 4));
        assertEquals("[ ]|[Recent][Bookmark]|[Edit]", tab(controller.get(), 0));
        assertEquals("[Newest]||[Sort]", tab(controller.get(), 2));
        tab(controller.get(), 0);
        tab(controller.get(), 4);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("[Vocabulary]||", bars(controller.get()));
    }

    private static String tab(LauncherActivity activity, int index) throws Exception {
        BottomNavigationView tabs = activity.findViewById(R.id.tabbar);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return bars(activity);
    }

    /** The title, the segments and the bar buttons the main screen shows. */
    private static String bars(LauncherActivity activity) {
        StringBuilder shown = new StringBuilder();
        texts(activity.findViewById(R.id.titleView), shown);
        texts(activity.findViewById(R.id.segmentedGroup), shown.append('|'));
        texts(activity.findViewById(R.id.sectionTwoContainer), shown.append('|'));
        return shown.toString();
    }

    private static void texts(View view, StringBuilder shown) {
        if (view instanceof TextView && view.isShown()) shown.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
