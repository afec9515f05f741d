/*
 * Checks how Back and tab changes move between the main screen's pages and what the title bar
 * shows, each test starting from reset app state with its own TalkServer made in setUp and stopped
 * in tearDown. back sends a Back key press through dispatchKeyEvent, as a hardware key does,
 * rather than calling onBackPressed, and drains the main looper once. bars renders the title, the
 * segments and the bar buttons into one string of the form "title|segments|buttons", each shown
 * text in brackets, and tab clicks a bottom-bar item and returns that string. The page helpers of
 * the other test classes reach the talk page, dictation and vocabulary screens.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.billing.LauncherActivity;
import app.dictation.DictationPagesTest;
import app.dictation.HistoryTest;
import app.talk.SearchAndDetailTest;
import app.talk2.VocabularyTest;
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
    /**
     * Kept as a field because setUp starts the server and tearDown must stop it even when a test
     * fails.
     */
    private TalkServer server;

    @Before
    public void setUp() throws Exception {
        app.talk.AppContext.INSTANCE.reset();
        server = TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps later test classes from pointing at a stopped server.
        System.clearProperty("talkdict.server");
    }

    /** Back on a talk's detail (which has no tab bar) returns to the Search list, with its result and the tab bar. */
    @Test
    public void backFromTalkDetailReturnsToSearchList() throws Exception {
        LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
        // The detail has no tab bar, so the bar is either absent or not shown; the check passes in
        // both cases.
        assertFalse(activity.findViewById(R.id.tabbar) != null && activity.findViewById(R.id.tabbar).isShown());
        back(activity);
        assertTrue("no tab bar", activity.findViewById(R.id.tabbar).isShown());
        StringBuilder shown = new StringBuilder();
        // texts collects every shown text in the window so the failure message can list them.
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue("texts: " + shown, shown.indexOf("[Search Talks]") >= 0 && shown.indexOf("[Why bees dance - Mara Lind") >= 0);
    }

    /** On a talk's page Back closes only its open settings popup (the gear's); a second Back returns to the Search list. */
    @Test
    public void backClosesTheTalkPageSettingsPopupFirst() throws Exception {
        LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
        View root = activity.getWindow().getDecorView();
        activity.findViewById(R.id.btnSettings).performClick();
        // Waits until the gear's popup shows its Video Quality entry, since the popup is not there
        // right after the click.
        app.talk.MyListTest.waitFor(() -> HistoryTest.textOf(root, "Video Quality") != null);
        back(activity);
        assertNull("settings popup still open", HistoryTest.textOf(root, "Video Quality"));
        // The talk page's title still shows, so the first Back closed only the popup.
        assertTrue("talk page left", activity.findViewById(R.id.txtTitle).isShown());
        back(activity);
        assertNotNull("not on the Search list", SearchAndDetailTest.rowOf(root, "Why bees dance", new StringBuilder()));
    }

    /** In a dictation Back closes only its open Settings list; a second Back returns to the talk's page. */
    @Test
    public void backClosesTheDictationSettingsFirst() throws Exception {
        LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
        View root = activity.getWindow().getDecorView();
        // Opens the dictation whose page is KeyboardHintFragment from the talk page's tedict
        // button.
        DictationPagesTest.open(activity, R.id.tedict, "KeyboardHintFragment");
        DictationPagesTest.openSettings(root);
        assertNotNull("no settings list", HistoryTest.textOf(root, "System Keyboard"));
        back(activity);
        assertNull("settings list still open", HistoryTest.textOf(root, "System Keyboard"));
        // 1 / 4 is the dictation's counter, so the dictation is still open after its settings list
        // closed.
        assertNotNull("dictation left", HistoryTest.textOf(root, "1 / 4"));
        back(activity);
        assertTrue("not on the talk's page", activity.findViewById(R.id.txtTitle).isShown());
    }

    /** On a keyword's sentences Back closes only the open sentence card; a second Back returns to the Vocabulary. */
    @Test
    public void backClosesAVocabularyCardFirst() throws Exception {
        LauncherActivity activity = VocabularyTest.openDanceSentences();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.recycler);
        HistoryTest.tap(list, VocabularyTest.rowWith(list, R.id.text, "#2. The angle of her dance points toward the food."));
        HistoryTest.settle(20);
        assertNotNull("no card", HistoryTest.textOf(root, "Item: #2 - Mara Lind: Why bees dance"));
        back(activity);
        assertNull("card still open", HistoryTest.textOf(root, "Item: #2 - Mara Lind: Why bees dance"));
        TextView title = activity.findViewById(R.id.titleView);
        assertEquals("Keywords: dance", title.getText().toString());
        back(activity);
        // The same title view now reads Vocabulary, so the view is reused across the two pages
        // rather than replaced.
        assertEquals("Vocabulary", title.getText().toString());
    }

    /** Made again on a talk's dictation, the main screen keeps the bar's title (Search's) and shows no tab's segments; the talk's page after Back keeps it too. */
    @Test
    public void recreateKeepsTheTitleBarOnTheDictationAndTheTalksPage() throws Exception {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        SearchAndDetailTest.openBeesDetail(controller);
        DictationPagesTest.open(controller.get(), R.id.tedict, "KeyboardHintFragment");
        // recreate rebuilds the activity while the dictation is open.
        controller.recreate();
        HistoryTest.settle(20);
        LauncherActivity activity = controller.get();
        assertNotNull("dictation left", HistoryTest.textOf(activity.getWindow().getDecorView(), "1 / 4"));
        // The title stays Search, the tab the talk was reached from.
        assertEquals("Search", activity.getSupportActionBar().getTitle().toString());
        assertFalse("segments shown", activity.findViewById(R.id.segmentedGroup).isShown());
        back(activity);
        assertTrue("not on the talk's page", activity.findViewById(R.id.txtTitle).isShown());
        assertEquals("Search", activity.getSupportActionBar().getTitle().toString());
    }

    /** Back from the talk's Words (Vocabulary) shows the talk's page under Search's title again, not Vocabulary's. */
    @Test
    public void talksPageTakesItsTitleBackAfterWords() throws Exception {
        LauncherActivity activity = VocabularyTest.openDanceSentences();
        // The first Back leaves the keyword's sentences for the Vocabulary, the second leaves the
        // Vocabulary for the talk page.
        assertEquals("Vocabulary", activity.getSupportActionBar().getTitle().toString());
        back(activity);
        back(activity);
        HistoryTest.settle(10);
        assertTrue("not on the talk's page", activity.findViewById(R.id.txtTitle).isShown());
        // The title returns to Search instead of keeping Vocabulary's.
        assertEquals("Search", activity.getSupportActionBar().getTitle().toString());
    }

    /** A dictation and the Scripts opened over a talk's page show their own bar, without the page's buttons (bookmark, TED.com, share); Back brings them back. */
    @Test
    public void pagesOverTheTalksPageShowTheirOwnBar() throws Exception {
        LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
        ViewGroup buttons = activity.findViewById(R.id.sectionTwoContainer);
        // The talk page shows its three bar buttons; opening a dictation or the Scripts empties
        // this container and Back refills it.
        assertEquals(3, buttons.getChildCount());
        DictationPagesTest.open(activity, R.id.tedict, "KeyboardHintFragment");
        assertEquals(0, buttons.getChildCount());
        back(activity);
        assertEquals(3, buttons.getChildCount());
        DictationPagesTest.open(activity, R.id.script, "ScriptsFragment");
        assertEquals(0, buttons.getChildCount());
    }

    public static void back(LauncherActivity activity) {
        // Both the down and the up are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idles once so work posted while handling Back has run before the caller checks the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    /** Each tab shows its own title bar, not the bar of the tab shown before (My List's Recent/Bookmark and Edit), also once the screen is made again. */
    @Test
    public void tabsShowTheirOwnTitleBar() throws Exception {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // At start My List is shown: a blank title, the Recent and Bookmark segments and the Edit
        // button.
        assertEquals("[ ]|[Recent][Bookmark]|[Edit]", bars(controller.get()));
        // Tab 4 shows Vocabulary's title with no segments and no buttons, so nothing of My List's
        // bar is left over.
        assertEquals("[Vocabulary]||", tab(controller.get(), 4));
        assertEquals("[ ]|[Recent][Bookmark]|[Edit]", tab(controller.get(), 0));
        // Tab 2 has its own Newest title and Sort button.
        assertEquals("[Newest]||[Sort]", tab(controller.get(), 2));
        tab(controller.get(), 0);
        tab(controller.get(), 4);
        // The last tab shown before recreate is 4, so the rebuilt screen must show Vocabulary's
        // bar.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("[Vocabulary]||", bars(controller.get()));
    }

    private static String tab(LauncherActivity activity, int index) throws Exception {
        // The bar's first child is its menu view, whose children are the items in order, so index
        // picks the tab.
        BottomNavigationView tabs = activity.findViewById(R.id.tabbar);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        // Ten steps of a 50 ms sleep plus a looper drain give the tab's page time to replace the
        // previous one.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return bars(activity);
    }

    /** The title, the segments and the bar buttons the main screen shows. */
    private static String bars(LauncherActivity activity) {
        StringBuilder shown = new StringBuilder();
        // The parts are separated by a bar character; a null or hidden part adds nothing, giving
        // for example "[Vocabulary]||" for a title with no segments and no buttons.
        texts(activity.findViewById(R.id.titleView), shown);
        texts(activity.findViewById(R.id.segmentedGroup), shown.append('|'));
        texts(activity.findViewById(R.id.sectionTwoContainer), shown.append('|'));
        return shown.toString();
    }

    private static void texts(View view, StringBuilder shown) {
        // Recurses depth-first; a TextView inside a hidden group adds nothing either, because
        // isShown also checks the view's ancestors.
        if (view instanceof TextView && view.isShown()) shown.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), shown);
        }
    }
}
