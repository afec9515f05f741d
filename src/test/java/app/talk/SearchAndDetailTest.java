/*
 * Robolectric tests of the Search tab and a talk's detail screen, run against a local talk server.
 * Each test starts the server on a free port, publishes its URL through "talkdict.server", and
 * undoes both in finally. openBeesDetail is also used by other test classes: it opens the Search
 * tab, searches "bees" and polls until the wanted row shows. It then checks that no other talk is
 * listed, taps the row with synthetic touches and waits for the detail title. find and rowOf walk
 * the view tree depth-first and match only shown views, so screens left hidden in the hierarchy
 * are ignored.
 */
package app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import app.billing.LauncherActivity;
import com.dalvizo.talkdict.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchAndDetailTest {
    /**
     * rowOf matches a row by the prefix "title - ", so these must be the exact titles the server
     * sends.
     */
    private static final String WANTED = "Why bees dance";
    /**
     * With WANTED, these are all five talks; openBeesDetail asserts that none of these four shows
     * for "bees".
     */
    private static final List<String> OTHERS = Arrays.asList("Learning a language by listening",
            "Maps of the sea floor", "Small steps, big habits", "The quiet city");

    @Test
    public void searchFindsOneTalkAndOpensItsDetail() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = openBeesDetail();
            TextView desc = activity.findViewById(R.id.txtDesc);
            assertTrue("description missing: " + desc.getText(),
                    desc.getText().toString().startsWith("A honeybee that finds food flies home and dances."));
            // Each of the page's buttons carries its word (the play button of each download state too).
            int[] buttons = {R.id.playdownload0, R.id.playdownloading, R.id.playdownload1, R.id.newdictation, R.id.tedict,
                    R.id.tedictisy, R.id.script, R.id.repeater, R.id.words};
            String[] words = {"Play", "Play", "Play", "New Dictation", "Dictation (Normal)", "Dictation (Easy)", "Scripts",
                    "Repeat Player", "Words"};
            // buttons and words are parallel arrays: entry i of one pairs with entry i of the
            // other, so both must change together.
            for (int i = 0; i < buttons.length; i++) {
                assertEquals(words[i], ((TextView) activity.findViewById(buttons[i])).getText().toString());
            }
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /**
     * A very tall screen lets rows from both result pages be laid out and shown at once, so
     * rowOf-style lookups can see them.
     */
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h3000dp")
    @Test
    public void searchPagesOnDragAndAWordThatMatchesNoTalkShowsTheEmptyState() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            MyListTest.tab(activity, 3);
            View root = activity.getWindow().getDecorView();
            SearchView search = find(root, SearchView.class);
            // "the" is in every talk (two a page): title hits first, then the newest; a drag adds the next page.
            search.setQuery("the", true);
            AllTalksTest.waitForRows(root, "Maps of the sea floor", "The quiet city");
            AllTalksTest.drag(root);
            // After the drag, the first page stays and the next page is appended, giving four
            // rows.
            AllTalksTest.waitForRows(root, "Maps of the sea floor", "The quiet city", "Learning a language by listening", WANTED);
            search.setQuery("zebra", true);
            MyListTest.waitFor(() -> MyListTest.shows(root, "No results."));
            // rowOf matches only shown views, so null means the bees row is gone, not just covered
            // by the empty-state text.
            assertNull("old result still shown", rowOf(root, WANTED, new StringBuilder()));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** Tapping the Search tab again while on it brings a scrolled result list back to its top. */
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h300dp")
    @Test
    public void tappingTheSearchTabAgainScrollsTheResultsToTheTop() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            MyListTest.tab(activity, 3);
            View root = activity.getWindow().getDecorView();
            find(root, SearchView.class).setQuery("the", true);
            AllTalksTest.waitForRows(root, "Maps of the sea floor", "The quiet city");
            RecyclerView list = find(root, RecyclerView.class);
            // On the short 300dp screen the two rows can scroll. The offset is waited on so that
            // the second tab tap starts from a real non-zero position.
            list.scrollBy(0, 300);
            MyListTest.waitFor(() -> list.computeVerticalScrollOffset() > 0);
            MyListTest.tab(activity, 3);
            MyListTest.waitFor(() -> list.computeVerticalScrollOffset() == 0);
            // The repeat tap must keep the Search destination rather than navigate away from it.
            assertEquals(R.id.searchDestination, MyListTest.destination(activity));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** A recreate while the talk's detail loads loads it again: the page does not stay on its spinner. */
    @Test
    public void aRecreateWhileTheTalkLoadsShowsTheTalk() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        // A server that takes the detail request and answers nothing until it is closed.
        List<java.net.Socket> held = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The silent server accepts the detail request but never replies, so the detail screen
        // stays on its spinner until the recreate.
        java.net.ServerSocket silent = silentServer(held);
        try {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            MyListTest.tab(controller.get(), 3);
            View root = controller.get().getWindow().getDecorView();
            find(root, SearchView.class).setQuery("bees", true);
            MyListTest.waitFor(() -> MyListTest.rowOf(root, WANTED) != null);
            // The URL is switched only for the tap: the search already used the answering server,
            // and only the detail request goes to the silent one.
            System.setProperty("talkdict.server", "http://localhost:" + silent.getLocalPort());
            MyListTest.tap(MyListTest.rowOf(root, WANTED));
            MyListTest.waitFor(() -> controller.get().findViewById(R.id.loading).isShown());
            // The URL is restored before recreate so the reload reaches the answering server; the
            // title appearing then proves a fresh request was made.
            System.setProperty("talkdict.server", server.getBaseUrl());
            controller.recreate();
            MyListTest.waitFor(() -> MyListTest.shows(controller.get().findViewById(R.id.txtTitle), "Mara Lind: " + WANTED));
        } finally {
            silent.close();
            // Closing the server socket makes accept throw and ends its thread. Closing each held
            // socket ends the connections that were left waiting.
            for (java.net.Socket s : held) s.close();
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** A server that takes requests (its connections go to held) and answers none, until it and they are closed. */
    static java.net.ServerSocket silentServer(List<java.net.Socket> held) throws java.io.IOException {
        java.net.ServerSocket silent = new java.net.ServerSocket(0);
        // The thread accepts in a loop until close makes accept throw. held is a copy-on-write
        // list because the test thread iterates it while this thread adds.
        new Thread(() -> {
            try {
                while (true) held.add(silent.accept());
            } catch (java.io.IOException e) {
                // closed
            }
        }).start();
        return silent;
    }

    /** Searches "bees" on the Search tab, checks only that talk is listed, taps it and waits for its detail screen. */
    public static LauncherActivity openBeesDetail() throws Exception {
        // setup() takes the activity through create, start and resume before the search begins.
        return openBeesDetail(Robolectric.buildActivity(LauncherActivity.class).setup());
    }

    /** The same on the given activity (a test that recreates it keeps its controller). */
    public static LauncherActivity openBeesDetail(ActivityController<LauncherActivity> controller) throws Exception {
        LauncherActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        BottomNavigationView tabs = activity.findViewById(R.id.tabbar);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        SearchView search = find(root, SearchView.class);
        assertNotNull("no search box shown", search);
        search.setQuery("bees", true);
        ShadowLooper.idleMainLooper();
        StringBuilder shown = new StringBuilder();
        TextView row = null;
        // Results come over OkHttp's own threads: wait up to five seconds, running the main looper.
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // The buffer is cleared each pass, so a failure message lists only the texts of the
            // last attempt.
            shown.setLength(0);
            row = rowOf(root, WANTED, shown);
        }
        assertNotNull("wanted talk not shown; texts: " + shown, row);
        for (String other : OTHERS) {
            assertFalse("other talk shown: " + other + "; texts: " + shown, rowOf(root, other, new StringBuilder()) != null);
        }
        // Tapping the row opens the talk's detail screen, filled from the server's record.
        View item = row;
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        // The loop climbed from the text view to the list's direct child. getLeft and getTop are
        // then in the list's coordinates, so x and y hit the row's centre.
        RecyclerView list = (RecyclerView) item.getParent();
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart form a tap that the list dispatches to
        // the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TextView title = null;
        // The loop breaks only on a shown title ending with WANTED. If time runs out, title may
        // still hold a wrong text, which the assertEquals below then reports.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            title = activity.findViewById(R.id.txtTitle);
            if (title != null && title.isShown() && title.getText().toString().endsWith(WANTED)) break;
        }
        assertNotNull("no detail screen", title);
        // The server's detail record names the talk "speaker: title".
        assertEquals("Mara Lind: " + WANTED, title.getText().toString());
        return activity;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The first shown match in depth-first order wins, and a matching parent is returned
        // before any of its children.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Every shown text is appended as [text] to shown for failure messages, up to the point the
     * match is found.
     */
    public static TextView rowOf(View view, String title, StringBuilder shown) {
        if (view instanceof TextView && view.isShown()) {
            String text = ((TextView) view).getText().toString();
            shown.append('[').append(text).append(']');
            // For example, "Why bees dance - …" matches WANTED, while a text equal to the title
            // alone, with no " - ", does not.
            if (text.startsWith(title + " - ")) return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = rowOf(group.getChildAt(i), title, shown);
                if (found != null) return found;
            }
        }
        return null;
    }
}
