/*
 * Covers the Vocabulary screen built from saved talks, each test starting from a fresh
 * LauncherActivity and, where talk data is needed, a local TalkServer. openDanceSentences is the
 * common path: it opens the bees talk, saves it with New Dictation, opens Words and taps the
 * keyword dance, leaving that keyword's numbered sentences in the recycler. From there cardAction
 * opens a sentence's card and presses one of its buttons, and rowWith finds rows among the list's
 * laid-out children. The shared AppContext is reset around every test, and the mark test resets it
 * mid-test to read back what was saved.
 */
package app.talk2;

import static app.dictation.HistoryTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.billing.LauncherActivity;
import app.talk.AppContext;
import com.dalvizo.talkdict.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VocabularyTest {

    /**
     * Running the reset both before and after each test keeps saved talks, marks and play logs
     * from one test out of whichever test runs next.
     */
    @Before
    @After
    public void freshApp() {
        AppContext.INSTANCE.reset();
    }

    @Test
    public void keywordsOfASavedTalkOpenAsCardsAndAMarkPersists() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = openDanceSentences();
            View root = activity.getWindow().getDecorView();
            RecyclerView list = activity.findViewById(R.id.recycler);
            // A row's R.id.text holds the sentence with its line-number prefix; both #2 and #3
            // contain the keyword dance.
            View line = rowWith(list, R.id.text, "#2. The angle of her dance points toward the food.");
            assertNotNull("sentence missing", line);
            assertNotNull(rowWith(list, R.id.text, "#3. The length of the dance tells how far away it is."));
            // A sentence opens as a card with its text and the word buttons.
            app.dictation.HistoryTest.tap(list, line);
            app.dictation.HistoryTest.settle(20);
            TextView header = textOf(root, "Item: #2 - Mara Lind: Why bees dance");
            assertNotNull("no card", header);
            assertNotNull(textOf(root, "The angle of her dance points toward the food."));
            // Char, Word and List are the card's action buttons; the other tests here check where
            // Word and List lead.
            for (String label : new String[] {"Char", "Word", "List"}) assertNotNull(label, textOf(root, label));
            // A tap on the card's text looks the word up in the dictionary panel.
            TextView text = textOf(root, "The angle of her dance points toward the food.");
            // The touch lands at (2, 5) inside the text view, near its start, so it hits the first
            // word; the panel header then reads "Word: The" because the sentence begins with The.
            long now = android.os.SystemClock.uptimeMillis();
            text.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 2, 5, 0));
            text.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 2, 5, 0));
            app.dictation.HistoryTest.settle(40);
            assertNotNull("no lookup panel", textOf(root, "Word: The"));
            // Back here closes only the lookup panel; the card and its header stay, which the mark
            // step below needs.
            activity.onBackPressed();
            app.dictation.HistoryTest.settle(20);
            // The card's mark button (last in its header) marks the line as a favourite, kept on disk.
            ViewGroup bar = (ViewGroup) header.getParent();
            // The header's parent is the card's bar, and its last child is the mark button.
            bar.getChildAt(bar.getChildCount() - 1).performClick();
            // Resetting drops the in-memory app state, so the dictionary below is read again from
            // what was saved.
            AppContext.INSTANCE.reset();
            // lines() counts from zero, so index 1 is the #2 sentence whose card was marked.
            assertTrue(AppContext.INSTANCE.getDictionary().getItem("why-bees-dance").lines().get(1).isMarked());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    @Test
    public void aCardsWordButtonAndTheListsDoneOpenDictationOnTheKeywordsSentences() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = openDanceSentences();
            View root = activity.getWindow().getDecorView();
            // A card's Word button: dictation by word (the word buttons) on the keyword's sentences, at the card's line.
            cardAction(activity, "#3. The length of the dance tells how far away it is.", "Word");
            // The counter 2 / 2 shows dictation opened at the second of the keyword's two
            // sentences, the #3 line the card came from.
            assertNotNull("no dictation at the card's line", textOf(root, "2 / 2"));
            // R.id.area being shown marks the page with the word buttons.
            assertTrue(activity.findViewById(R.id.area).isShown());
            activity.onBackPressed();
            app.dictation.HistoryTest.settle(20);
            // The list's Done (first toolbar button): the list's sentences, by character (the typing page), from the first.
            ((ViewGroup) activity.findViewById(R.id.sectionOneContainer)).getChildAt(0).performClick();
            // Done on the list starts at the first sentence, so the counter reads 1 / 2 and both
            // sentences are present.
            app.dictation.HistoryTest.settle(40);
            assertNotNull("no dictation on the list", textOf(root, "1 / 2"));
            assertNotNull(textOf(root, "The angle of her dance points toward the food."));
            assertNotNull(textOf(root, "The length of the dance tells how far away it is."));
            // txtBuffer being shown marks the typing page, dictation by character.
            assertTrue(activity.findViewById(R.id.txtBuffer).isShown());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** A card's List button: the Repeat Player over the keyword's sentences, at the card's one, which Play plays. */
    @Test
    public void aCardsListPlaysItsSentencesInTheRepeatPlayer() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = openDanceSentences();
            View root = activity.getWindow().getDecorView();
            cardAction(activity, "#3. The length of the dance tells how far away it is.", "List");
            // 2 / 2 again places the Repeat Player at the card's sentence.
            assertNotNull("no Repeat Player at the card's sentence", textOf(root, "2 / 2"));
            assertNotNull(textOf(root, "The angle of her dance points toward the food."));
            textOf(root, "Play").performClick();
            // Polls up to 200 settle steps, about ten seconds, for today's stats of the talk to
            // gain a repeated entry, because the log entry appears some time after Play.
            java.util.Map talk = null;
            for (int i = 0; i < 200 && (talk == null || talk.get("repeated") == null); i++) {
                app.dictation.HistoryTest.settle(1);
                talk = (java.util.Map) AppContext.INSTANCE.getLogs().getMovieLog().getDayStats(new java.util.Date()).get("why-bees-dance");
            }
            // talk stays null if the talk has no stats for today, meaning nothing was logged for
            // the play.
            assertNotNull("the sentence was not played", talk);
            // The repeated set holds exactly the single value 2, so only one sentence was logged
            // as repeated.
            assertEquals(java.util.Collections.singleton(2), talk.get("repeated"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** An empty Vocabulary says why: no saved talk yet, or no keyword matching the search. */
    @Test
    public void anEmptyVocabularyShowsItsMessage() throws Exception {
        // No server is started, since an empty Vocabulary needs no talk data.
        LauncherActivity activity = org.robolectric.Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Tab index 4 is the Vocabulary tab of the bottom bar.
        app.talk.MyListTest.tab(activity, 4);
        app.dictation.HistoryTest.settle(20);
        View root = activity.getWindow().getDecorView();
        // With no saved talk the list shows the prompt to start a dictation.
        assertNotNull("no empty message", textOf(root, "Start a new dictation first."));
        ((androidx.appcompat.widget.SearchView) activity.findViewById(R.id.search)).setQuery("zebra", true);
        // The query above is submitted, its second argument being true, and zebra matches no
        // keyword, so after five steps the list shows the no-results message instead of the
        // empty-list one.
        app.dictation.HistoryTest.settle(5);
        assertNotNull("no search message", textOf(root, "No results."));
    }

    /** Made again (a rotation) on a keyword's sentences, the screen lists them again; Back returns to the Vocabulary. */
    @Test
    public void aKeywordsSentencesAreListedAgainAfterARecreate() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            org.robolectric.android.controller.ActivityController<LauncherActivity> controller =
                    org.robolectric.Robolectric.buildActivity(LauncherActivity.class).setup();
            // The helper is handed the controller so recreate acts on the same activity it
            // navigated.
            openDanceSentences(controller);
            // recreate destroys and rebuilds the activity as a rotation does; the sentences must
            // come back from saved state.
            controller.recreate();
            app.dictation.HistoryTest.settle(40);
            LauncherActivity activity = controller.get();
            assertNotNull("sentences not listed", rowWith(activity.findViewById(R.id.recycler), R.id.text, "#3. The length of the dance tells how far away it is."));
            // Back from the rebuilt sentence list must still return to the Vocabulary title.
            activity.onBackPressed();
            app.dictation.HistoryTest.settle(20);
            assertEquals("Vocabulary", ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** The Vocabulary tab tapped again scrolls its keywords to the top, as the other tabs do. */
    @Test
    public void tappingTheVocabularyTabAgainScrollsTheKeywordsToTheTop() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            // New Dictation saves the talk, so Words has keywords to list.
            activity.findViewById(R.id.newdictation).performClick();
            app.dictation.HistoryTest.settle(40);
            activity.findViewById(R.id.words).performClick();
            app.dictation.HistoryTest.settle(40);
            RecyclerView list = activity.findViewById(R.id.recycler);
            // Scrolling by 300 pixels moves the list only if its rows overflow the screen; waitFor
            // confirms the offset became positive before the tab is tapped.
            list.scrollBy(0, 300);
            app.talk.MyListTest.waitFor(() -> list.computeVerticalScrollOffset() > 0);
            // Tapping tab 4 while it is already selected scrolls back, and the second waitFor
            // waits for the offset to reach 0.
            app.talk.MyListTest.tab(activity, 4);
            app.talk.MyListTest.waitFor(() -> list.computeVerticalScrollOffset() == 0);
            assertEquals("Vocabulary", ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** From the start: bees saved by New Dictation, Words, then the keyword "dance" lists its sentences. */
    public static LauncherActivity openDanceSentences() throws Exception {
        // Builds a fresh, set-up LauncherActivity and hands it to the controller overload below.
        return openDanceSentences(org.robolectric.Robolectric.buildActivity(LauncherActivity.class).setup());
    }

    /** The same on the given activity (a test that recreates it keeps its controller). */
    public static LauncherActivity openDanceSentences(org.robolectric.android.controller.ActivityController<LauncherActivity> controller) throws Exception {
        // SearchAndDetailTest opens the bees talk's page on this controller's activity.
        LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail(controller);
        // New Dictation saves the talk (with its captions); Words opens the vocabulary of the saved talks.
        activity.findViewById(R.id.newdictation).performClick();
        app.dictation.HistoryTest.settle(40);
        activity.findViewById(R.id.words).performClick();
        app.dictation.HistoryTest.settle(40);
        RecyclerView list = activity.findViewById(R.id.recycler);
        // A keyword row carries the word in R.id.textView and a second text in R.id.textView2.
        View dance = rowWith(list, R.id.textView, "dance");
        // The message includes the row count, so a failure shows whether the list was empty or
        // only the keyword was missing.
        assertNotNull("keyword missing; rows: " + list.getChildCount(), dance);
        // For this one saved talk the keyword's second text must read 1.
        assertEquals("1", ((TextView) dance.findViewById(R.id.textView2)).getText().toString());
        // The keyword lists the lines that hold it, as numbered sentences.
        app.dictation.HistoryTest.tap(list, dance);
        // Forty steps let the keyword's sentence list replace the keywords before the caller
        // searches it.
        app.dictation.HistoryTest.settle(40);
        return activity;
    }

    /**
     * On a keyword's sentences: opens the sentence's card and taps its button of that label. Unpaid, about every second
     * card action first offers the purchase (BaseScreen.showAdOrRun); No goes on.
     */
    public static void cardAction(LauncherActivity activity, String sentence, String button) throws Exception {
        View root = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The sentence must be among the list's laid-out rows; rowWith returns null otherwise.
        app.dictation.HistoryTest.tap(list, rowWith(list, R.id.text, sentence));
        app.dictation.HistoryTest.settle(20);
        // textOf searches the whole window by label, so the card must already be open for its Word
        // or List button to be found.
        textOf(root, button).performClick();
        app.dictation.HistoryTest.settle(40);
        // A No button shown after the action means the purchase offer came up; tapping it lets the
        // action run, and when no offer appears this step is skipped.
        TextView no = textOf(root, "No");
        if (no != null) {
            no.performClick();
            app.dictation.HistoryTest.settle(40);
        }
    }

    /**
     * Scans only the list's current children, the rows laid out on screen, returning the first
     * whose view with that id has exactly that text, or null; a row scrolled out of view is not
     * found.
     */
    public static View rowWith(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }
}
