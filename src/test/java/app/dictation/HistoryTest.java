/*
 * Robolectric tests that check History's day detail after dictation, playing a talk, a vocabulary
 * replay and replayed lines, plus the view helpers that DictationPagesTest also uses. The key
 * steps are: a test fills today's logs through the app's screens, today() opens the History tab,
 * reads which dots today's cell shows into dots[0], taps the cell, and returns every shown text in
 * the detail as "[text]" in tree order for comparison with an expected string. settle() gives both
 * real threads and the main looper time to run, and textOf() finds shown texts exactly.
 */
package app.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.billing.LauncherActivity;
import app.talk.AppContext;
import com.dalvizo.talkdict.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import app.talk.VideoPlayerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Reset both before and after each test, so logs also do not carry over into the other test
     * classes.
     */
    @Before
    @After
    public void freshApp() {
        AppContext.INSTANCE.reset();
    }

    @Test
    public void dictationAndSearchMarkTodayWhoseDetailListsTheDictation() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // Search "bees", open the talk and take all its lines by word; one wrong tap ("flowers") on the first.
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            DictationPagesTest.open(activity, R.id.tedictisy, "WordTestFragment");
            // The first entry begins with the wrong word "flowers", giving exactly one miss on
            // "When".
            String[] lines = {"flowers When a honeybee finds flowers she flies home and dances",
                    "The angle of her dance points toward the food", "The length of the dance tells how far away it is",
                    "Her sisters watch and then they fly straight to the flowers"};
            for (int n = 0; n < lines.length; n++) {
                View page = DictationPagesTest.fragmentOf(activity.getSupportFragmentManager(), "WordTestFragment").getView();
                for (String word : lines[n].split(" ")) DictationPagesTest.tap(DictationPagesTest.button(page, word));
                // Only the last finished line completes the talk.
                Map talk = (Map) AppContext.instance.getLogs().getDictationLog().getDayStats(new Date()).get("why-bees-dance");
                // Worked out: for n = 0 to 2 the key is absent, and at n = 3 it is present.
                assertEquals(n == lines.length - 1, talk.containsKey("completed-word"));
                // The ">" control moves the dictation to the next line.
                textOf(activity.getWindow().getDecorView(), ">").performClick();
                settle(10);
            }
            // Back closes the dictation; Words on the talk leads to the Vocabulary tab, whose tab bar opens History.
            activity.onBackPressed();
            settle(20);
            activity.findViewById(R.id.words).performClick();
            settle(20);
            // A one-element array lets today() hand back the dot names alongside its return value.
            String[] dots = new String[1];
            // The expected string is the detail's shown texts in tree order. The one miss appears
            // as "when" with "1 WRONG".
            assertEquals("[DICTATION][Mara Lind: Why bees dance\nWord: COMPLETED, 4 FINISHED / 4 TRIED]"
                    + "[DICTATION - WORDS TO REVIEW][when][1 WRONG]", today(activity, dots));
            // Today's cell carries the dictation dot and the talks dot (the search, the opened talk), not the vocabulary dot.
            assertEquals("dictation talks", dots[0]);
            // A word to review opens its lookup; Back closes only the lookup, the day's detail stays.
            RecyclerView rows = activity.findViewById(R.id.recycler);
            View when = textOf(rows, "when");
            while (when.getParent() != rows) when = (View) when.getParent();
            tap(rows, when);
            settle(40);
            assertNotNull("no lookup", textOf(activity.findViewById(R.id.POP_HOST), "Word: when"));
            activity.onBackPressed();
            settle(10);
            assertEquals(null, textOf(activity.findViewById(R.id.POP_HOST), "Word: when"));
            assertEquals(app.ui.DateUtilsKt.formatShortDate(new Date()), ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    @Test
    public void aPlayedTalkAndALookedUpWordAreListed() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            ActivityController<VideoPlayerActivity> player = PlayerTest.openPlayer();
            settle(20);
            // A word of the transcript line is looked up; the panel's star takes it off the favourites
            // (a lookup adds it) and adds it again.
            TextView line = player.get().findViewById(R.id.subtitle1);
            line.performClick();
            settle(10);
            ViewGroup pop = player.get().findViewById(R.id.POP_HOST);
            textOf(pop, "honeybee").performClick();
            settle(20);
            ViewGroup header = (ViewGroup) textOf(pop, "Word: honeybee").getParent();
            // The header's last child is the star. Clicked twice, it turns the favourite off and
            // on again, so the row ends as bookmarked.
            header.getChildAt(header.getChildCount() - 1).performClick();
            header.getChildAt(header.getChildCount() - 1).performClick();
            // The player saves the played fraction when it pauses; the main screen's History lists both.
            player.pause();
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            settle(10);
            String[] dots = new String[1];
            String rows = today(activity, dots);
            // The regex accepts 1% to 99.9% with one decimal, such as "12.5% PLAYED", because the
            // played share depends on timing.
            assertTrue(rows, rows.matches("\\[TED TALK\\]\\[Mara Lind: Why bees dance\n[1-9][0-9]?\\.[0-9]% PLAYED\\]"
                    + "\\[VOCABULARY\\]\\[honeybee\\]\\[SEARCHED, BOOKMARKED\\]"));
            assertEquals("talks vocabulary", dots[0]);
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** A Vocabulary card's List played in the Repeat Player: History lists the keyword as repeated. */
    @Test
    public void aKeywordsSentenceRepeatedIsListedUnderVocabulary() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk2.VocabularyTest.openDanceSentences();
            View root = activity.getWindow().getDecorView();
            app.talk2.VocabularyTest.cardAction(activity, "#3. The length of the dance tells how far away it is.", "List");
            textOf(root, "Play").performClick();
            // Waits up to 200 rounds until the movie log has anything for today, as the sign that
            // the replay was logged.
            for (int i = 0; i < 200 && AppContext.INSTANCE.getLogs().getMovieLog().getDayStats(new Date()).isEmpty(); i++) settle(1);
            // Presses Back, up to five times, until the main screen's tab bar exists again.
            for (int i = 0; i < 5 && activity.findViewById(R.id.tabbar) == null; i++) {
                activity.onBackPressed();
                settle(20);
            }
            String[] dots = new String[1];
            String rows = today(activity, dots);
            assertTrue(rows, rows.endsWith("[VOCABULARY][BUILT-IN dance][REPEATPLAY (1 ITEM(s))]"));
            assertEquals("talks vocabulary", dots[0]);
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /**
     * A line played again while it is taken down logs the word at the cursor as replayed, by word and by character, once for
     * each play after the first; a finished line's plays log none. History's day detail lists the counts.
     */
    @Test
    public void aLinePlayedAgainListsTheWordAtTheCursorAsReplayed() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View root = activity.getWindow().getDecorView();
            DictationPagesTest.open(activity, R.id.tedictisy, "WordTestFragment");
            playToEnd(root);
            // The first play logs nothing; the second one below logs "when" as replayed once.
            assertEquals(null, AppContext.instance.getLogs().getDictationLog().getDayStats(new Date()).get("words"));
            playToEnd(root);
            activity.onSupportNavigateUp();
            settle(10);
            android.widget.EditText field = DictationPagesTest.open(activity, R.id.tedict, "KeyboardHintFragment").getView().findViewById(R.id.txtBuffer);
            field.setText("When");
            settle(2);
            // The cursor is at "a", so three plays of this page give 2 replays: the first play is
            // free.
            for (int i = 0; i < 3; i++) playToEnd(root);
            for (String w : "a honeybee finds flowers she flies home and dances".split(" ")) {
                field.setText(w);
                settle(1);
            }
            // Play and Stop on the finished line, which must add no replay.
            textOf(root, "Play").performClick();
            textOf(root, "Stop").performClick();
            activity.onSupportNavigateUp();
            settle(10);
            activity.onBackPressed();
            settle(20);
            String rows = today(activity, new String[1]);
            assertTrue(rows, rows.endsWith("[DICTATION - WORDS TO REVIEW][a][2 REPLAYED][when][1 REPLAYED]"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** Plays the dictation's current line with its Play button and waits for its end. */
    private static void playToEnd(View root) throws Exception {
        textOf(root, "Play").performClick();
        assertNotNull("not playing", textOf(root, "Stop"));
        // Waits up to 300 rounds for Play to come back, which marks the end of the line.
        for (int i = 0; i < 300 && textOf(root, "Play") == null; i++) settle(1);
        assertNotNull("line did not end", textOf(root, "Play"));
    }

    /** Opens the History tab, names the dots of today's cell, taps it and returns the texts of the day's detail. */
    public static String today(LauncherActivity activity, String[] dots) throws Exception {
        BottomNavigationView tabs = activity.findViewById(R.id.tabbar);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        settle(40);
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // The cell is matched by its day-of-month number. The loop does not break, so the last
        // matching cell wins.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        View cell = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView day = grid.getChildAt(i).findViewById(R.id.textView);
            if (day != null && day.getText().toString().equals(today)) cell = grid.getChildAt(i);
        }
        assertNotNull("no cell for today", cell);
        StringBuilder shown = new StringBuilder();
        // The dots map in order to dictation, talks and vocabulary; the names are joined with
        // spaces, so "dictation talks" means dots 1 and 2.
        if (cell.findViewById(R.id.dot1).getVisibility() == View.VISIBLE) shown.append(" dictation");
        if (cell.findViewById(R.id.dot2).getVisibility() == View.VISIBLE) shown.append(" talks");
        if (cell.findViewById(R.id.dot3).getVisibility() == View.VISIBLE) shown.append(" vocabulary");
        dots[0] = shown.toString().trim();
        // Tapping the day opens its detail, titled with the date.
        tap(grid, cell);
        settle(40);
        TextView title = activity.findViewById(R.id.titleView);
        assertEquals(app.ui.DateUtilsKt.formatShortDate(new Date()), title.getText().toString());
        StringBuilder rows = new StringBuilder();
        texts(activity.findViewById(R.id.recycler), rows);
        return rows.toString();
    }

    /**
     * Each round sleeps 50 ms so background work can run, then advances the main looper by 50 ms.
     * settle(20) therefore covers about a second.
     */
    public static void settle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sends DOWN and UP to the list at the item's centre, so the list's own touch handling
     * delivers the tap. The main looper is not idled here, so callers settle afterwards.
     */
    public static void tap(RecyclerView list, View item) {
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Visits in pre-order and writes only shown TextViews, but still walks into all groups.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Returns the first shown TextView, depth-first, whose whole text equals the given text, or
     * null; hidden matches never count.
     */
    public static TextView textOf(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
