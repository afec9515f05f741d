/*
 * Robolectric tests of the All Talks tab, reached as tab index 2, against a local TalkServer. They
 * check that the server's talks appear, that paging, sort, topic and duration choices show the
 * rows the server returns, and that a recreate during a stalled first load still ends with the
 * list shown. waitForRows reads the visible row titles in order and compares them with the
 * expected ones, polling while the main looper runs. drag, tapRow and helpers from MyListTest
 * stand in for user gestures. The server address goes through the "talkdict.server" system
 * property, which each test sets before the activity starts and clears when it ends.
 */
package app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AllTalksTest {
    /**
     * Kept in alphabetical order; the constants further down pick each title by its index, so this
     * order must stay in step with them.
     */
    private static final List<String> TITLES = Arrays.asList("Learning a language by listening",
            "Maps of the sea floor", "Small steps, big habits", "The quiet city", "Why bees dance");

    @Test
    public void allTalksTabListsTheServersTalks() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            BottomNavigationView tabs = activity.findViewById(R.id.tabbar);
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
            ShadowLooper.idleMainLooper();
            StringBuilder shown = new StringBuilder();
            boolean found = false;
            // The list comes over OkHttp's own threads: wait up to five seconds, running the main looper.
            for (int i = 0; i < 100 && !found; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                // shown is cleared each round, so the failure message lists only the texts seen in
                // the last pass.
                shown.setLength(0);
                found = showsTitle(activity.getWindow().getDecorView(), shown);
            }
            assertTrue("no talk title shown; texts: " + shown, found);
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    // A tall screen lays out every row; two talks a page (the server's default).
    @Config(qualifiers = "w400dp-h3000dp")
    @Test
    public void pagingSortTopicAndDurationListWhatTheServerComputes() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // Clears the app's shared stores so state left by earlier tests cannot change what the
            // list loads.
            AppContext.INSTANCE.reset();
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            MyListTest.tab(activity, 2);
            View root = activity.getWindow().getDecorView();
            // Newest first, one page; each drag that comes to rest adds the next page.
            waitForRows(root, MAPS, LEARNING);
            drag(root);
            waitForRows(root, MAPS, LEARNING, BEES, QUIET);
            drag(root);
            waitForRows(root, MAPS, LEARNING, BEES, QUIET, HABITS);

            MyListTest.tapText(root, "Sort");
            tapRow(root, "Oldest");
            // Choosing Oldest starts again from page one: Habits, then Quiet.
            waitForRows(root, HABITS, QUIET);
            activity.findViewById(ViewIds.topicButton).performClick();
            tapRow(root, "Science");
            // Science, still oldest first, keeps only Bees and Maps in that order.
            waitForRows(root, BEES, MAPS);
            activity.findViewById(ViewIds.durationButton).performClick();
            tapRow(root, "6-12 min");
            // No Science talk falls in 6-12 min, so the list shows its empty message, which names
            // every active filter.
            MyListTest.waitFor(() -> MyListTest.shows(root, "No Talks in Language: English, Topic: Science, Duration: 6-12 min"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** A recreate while the first page loads loads it again: the list does not stay on its spinner. */
    @Config(qualifiers = "w400dp-h3000dp")
    @Test
    public void aRecreateWhileTheListLoadsShowsTheList() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        // Gathers the connections silentServer keeps open, so the finally block can close them.
        List<java.net.Socket> held = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.net.ServerSocket silent = SearchAndDetailTest.silentServer(held);
        try {
            org.robolectric.android.controller.ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            // Set after setup, so the tab's first page request goes to a port that accepts
            // connections but never answers, and the list stays on its spinner.
            System.setProperty("talkdict.server", "http://localhost:" + silent.getLocalPort());
            MyListTest.tab(controller.get(), 2);
            // The loading view being shown proves the stalled request is under way.
            MyListTest.waitFor(() -> controller.get().findViewById(ViewIds.loading).isShown());
            // Restored before the recreate so the rebuilt activity's request reaches the real
            // server.
            System.setProperty("talkdict.server", server.getBaseUrl());
            controller.recreate();
            waitForRows(controller.get().getWindow().getDecorView(), MAPS, LEARNING);
        } finally {
            // Closing the listening socket and every held connection ends the stalled request so
            // it does not outlive the test.
            silent.close();
            for (java.net.Socket s : held) s.close();
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /**
     * Each name picks its title from TITLES by index.
     */
    private static final String LEARNING = TITLES.get(0), MAPS = TITLES.get(1), HABITS = TITLES.get(2), QUIET = TITLES.get(3),
            BEES = TITLES.get(4);

    /** Waits until the list's rows show these titles, in this order. */
    static void waitForRows(View root, String... titles) throws InterruptedException {
        List<String> shown = new java.util.ArrayList<>();
        // Stops when the visible titles equal the expected list exactly, or after 100 rounds of 50
        // ms; the assertEquals below then reports the last list seen.
        for (int i = 0; i < 100 && !shown.equals(Arrays.asList(titles)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown.clear();
            RecyclerView list = MyListTest.shown(root, RecyclerView.class);
            for (int k = 0; list != null && k < list.getChildCount(); k++) {
                TextView row = list.getChildAt(k).findViewById(ViewIds.textView); // null on the loading row
                String text = row != null && row.isShown() ? row.getText().toString() : "";
                // A row reads "title - speaker", so the title is the text before the first " - ";
                // blank texts and the loading row have no " - " and are skipped.
                if (text.contains(" - ")) shown.add(text.substring(0, text.indexOf(" - ")));
            }
        }
        assertEquals(Arrays.asList(titles), shown);
    }

    /** Drags the list up a little and holds still before letting go (no fling). */
    static void drag(View root) {
        RecyclerView list = MyListTest.shown(root, RecyclerView.class);
        // All four events share one down time t, and their event times run from t to t + 1100 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The finger moves up 100 pixels, from y 300 to y 200.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        // A second move to the same point 900 ms later leaves no velocity at release, so the list
        // stops instead of flinging; coming to rest is what adds the next page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 200, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the row of a shown picker that reads this text until the picker closes (a picker that is
     * still filling its rows ignores a tap, as a user would tap again).
     */
    static void tapRow(View root, String text) throws InterruptedException {
        // i == 0 makes the first tap happen every time; after that it repeats while the row is
        // still shown, at most 50 times, since the tap that closes the picker also removes the
        // row.
        for (int i = 0; i == 0 || i < 50 && MyListTest.rowOf(root, text) != null; i++) {
            // waitFor fails the test if the row never appears.
            MyListTest.waitFor(() -> MyListTest.rowOf(root, text) != null);
            MyListTest.tap(MyListTest.rowOf(root, text));
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first over shown TextViews; each visited text is added to shown in brackets for the
     * failure message, and the first title match ends the search.
     */
    private static boolean showsTitle(View view, StringBuilder shown) {
        if (view instanceof TextView && view.isShown()) {
            String text = ((TextView) view).getText().toString();
            shown.append('[').append(text).append(']');
            // A row reads "title - speaker", then duration, date and topics on a second line.
            for (String title : TITLES) {
                if (text.startsWith(title + " - ")) return true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsTitle(group.getChildAt(i), shown)) return true;
            }
        }
        return false;
    }
}
