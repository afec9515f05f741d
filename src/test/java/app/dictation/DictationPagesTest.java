/*
 * Robolectric tests that drive a talk's dictation pages against a local TalkServer and check what
 * the page shows, the rating it gives and what the dictation log records for today. Each test
 * starts a server, puts its base URL in the "talkdict.server" property, opens the bees talk's
 * detail, then opens a page with open() and plays it through tap(), type(), button() or setText on
 * the input field. The helpers at the end work together: open() polls with fragmentOf(), which
 * searches child fragment managers too, and serveBeesChanged() edits a fresh copy of the server
 * data from copyOfTheServerData(). State shared across tests lives in the AppContext singleton and
 * the system property, so both are reset around every test.
 */
package app.dictation;

import static app.dictation.HistoryTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.billing.LauncherActivity;
import com.dalvizo.talkdict.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DictationPagesTest {
    @org.junit.Before
    public void freshApp() {
        // Clears the app's shared state first, so counts such as "incorrected" or "finished-word"
        // start from nothing rather than adding up over earlier tests.
        app.talk.AppContext.INSTANCE.reset();
    }

    /** TEDICTisy: the first line's words come as buttons; wrong taps count, right ones fill the line in. */
    @Test
    public void byWordMarksTapsScoresAndLogs() throws Exception {
        // The URL is read back from the running server, and the property is set before the talk is
        // opened so the pages load from this server.
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            Fragment page = open(activity, R.id.tedictisy, "WordTestFragment");
            View view = page.getView();
            TextView text = view.findViewById(R.id.dictationText);
            // Before any tap the line shows only masked placeholders.
            assertEquals("* * * * * * * * * * * * * * * * * * * * * * * * * * * * *", text.getText().toString());
            // Three wrong taps ("flowers" before "When"), then the ten words in order.
            for (int i = 0; i < 3; i++) tap(button(view, "flowers"));
            // Wrong taps fill nothing in; the line still starts masked.
            assertTrue(text.getText().toString().startsWith("* "));
            tap(button(view, "When"));
            // The text is also the failure message. The word is filled in as "When" followed by
            // two spaces before the next mask.
            assertTrue(text.getText().toString(), text.getText().toString().startsWith("When  * "));
            // button() finds "flowers" again after the three misses, so a wrong tap leaves the
            // button enabled.
            for (String w : new String[] {"a", "honeybee", "finds", "flowers", "she", "flies", "home", "and", "dances"}) tap(button(view, w));
            // The buttons carry bare words, but the finished line shows the comma and full stop of
            // the source text.
            assertEquals("When a honeybee finds flowers, she flies home and dances.", text.getText().toString());
            // Finished: the result shows the score, 2 stars (3 misses on 10 words; 2 misses are free).
            assertEquals(View.VISIBLE, view.findViewById(R.id.resultLayout).getVisibility());
            assertEquals(View.VISIBLE, view.findViewById(R.id.star).getVisibility());
            // Worked out: 3 misses less 2 free leaves 1 counted miss, and the rating is 2. The
            // keypad tests below get 3 with two misses or none.
            assertEquals(2, ((RatingFragment.RatingProvider) page).getRating());
            // The History logs hold the finished line and the missed word.
            androidx.collection.ArrayMap day = app.talk.AppContext.instance.getLogs().getDictationLog().getDayStats(new java.util.Date());
            assertEquals(1, ((java.util.Map) day.get("why-bees-dance")).get("finished-word"));
            // The misses are logged against the word expected at the cursor, lower-cased ("when"),
            // not against the word tapped. The count 3 matches the three wrong taps.
            assertEquals(3, ((java.util.Map) ((java.util.Map) day.get("words")).get("when")).get("incorrected"));
            // The talk is not complete while three of its lines are still open.
            assertEquals(null, ((java.util.Map) day.get("why-bees-dance")).get("completed-word"));
            // The other three lines, picked in the modal's list: the talk's dictation is then complete.
            for (String line : new String[] {"The angle of her dance points toward the food.",
                    "The length of the dance tells how far away it is.", "Her sisters watch, and then they fly straight to the flowers."}) {
                // Clicking the line in the modal's list moves the dictation to that line. Idling
                // lets the new page be set up before it is looked up.
                textOf(activity.getWindow().getDecorView(), line).performClick();
                ShadowLooper.idleMainLooper();
                // Looked up again on each pass instead of reusing the first view, since each line
                // is shown on a page found afresh.
                View next = fragmentOf(activity.getSupportFragmentManager(), "WordTestFragment").getView();
                // Splitting on runs of non-letters drops the commas and full stops, so "watch,"
                // becomes "watch" and each piece matches a button's text.
                for (String w : line.split("[^A-Za-z]+")) tap(button(next, w));
            }
            day = app.talk.AppContext.instance.getLogs().getDictationLog().getDayStats(new java.util.Date());
            // After the fourth line the talk is logged as completed.
            assertEquals(true, ((java.util.Map) day.get("why-bees-dance")).get("completed-word"));
        } finally {
            server.stop();
            // Cleared so a later test never sees the URL of this stopped server.
            System.clearProperty("talkdict.server");
        }
    }

    /** TEDICTisy: holding a word button down looks the word up over the dictation, which stays; Back closes the lookup only. */
    @Test
    public void byWordHoldingAWordLooksItUp() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View word = button(open(activity, R.id.tedictisy, "WordTestFragment").getView(), "flowers");
            // A hold is simulated by hand: DOWN now, about a second of settling, then UP with an
            // event time 1000 ms later. A plain tap() lifts after 20 ms and counts as a tap
            // instead.
            long now = android.os.SystemClock.uptimeMillis();
            word.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            HistoryTest.settle(20);
            word.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            HistoryTest.settle(5);
            // The lookup is recognised by its header text.
            assertNotNull("no lookup", textOf(activity.getWindow().getDecorView(), "Word: flowers"));
            // isShown() is true only while the button and all its ancestors are visible, so this
            // proves the dictation is still on screen under the lookup.
            assertTrue("dictation left", word.isShown());
            app.ui.NavigationTest.back(activity);
            HistoryTest.settle(10);
            // Back removes only the lookup header; the next line checks that the page survives.
            assertEquals(null, textOf(activity.getWindow().getDecorView(), "Word: flowers"));
            assertTrue("dictation left on Back", word.isShown());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** TEDICTisy: made again by a recreate (rotation), the page still shows the line's word buttons and goes on from its cursor. */
    @Test
    public void byWordARecreateKeepsTheWordButtons() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // Built through a controller rather than the plain helper so the activity can be
            // recreated later.
            org.robolectric.android.controller.ActivityController<LauncherActivity> controller = org.robolectric.Robolectric.buildActivity(LauncherActivity.class).setup();
            app.talk.SearchAndDetailTest.openBeesDetail(controller);
            tap(button(open(controller.get(), R.id.tedictisy, "WordTestFragment").getView(), "When"));
            // recreate() destroys the activity and builds a new one as a configuration change
            // does, and the fragments are rebuilt with it.
            controller.recreate();
            HistoryTest.settle(20);
            // The view must come from the new activity's fragment manager; the one from before
            // belongs to the destroyed activity.
            View view = fragmentOf(controller.get().getSupportFragmentManager(), "WordTestFragment").getView();
            tap(button(view, "a"));
            // "When a" followed by a mask shows the cursor was kept: the page went on at the
            // second word instead of starting over.
            assertTrue(((TextView) view.findViewById(R.id.dictationText)).getText().toString().startsWith("When a  * "));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** TEDICT with the modal's System Keyboard switch off: the hint keypad types, wrong keys are misses. */
    @Test
    public void byCharacterTypesOnTheHintKeypadScoresAndLogs() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View view = onTheHintKeypad(activity).getView();
            TextView text = view.findViewById(R.id.dictationText);
            // In the by-character mode each letter is masked on its own, while spaces, the comma
            // and the full stop stay visible.
            assertEquals("**** * ******** ***** *******, *** ***** **** *** ******.", text.getText().toString());
            assertEquals(View.VISIBLE, view.findViewById(R.id.keypadContainer).getVisibility());
            // Pressing a key shows its tip over the keypad; letting go types it.
            View w = view.findViewById(R.id.keyW);
            long now = android.os.SystemClock.uptimeMillis();
            w.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            // The tip appears on DOWN, before the key is released, in the activity's overlay host.
            assertNotNull("no key tip", textOf(activity.overlayHost(), "w"));
            w.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
            ShadowLooper.idleMainLooper();
            // The key for "w" fills in the line's own capital "W".
            assertTrue(text.getText().toString().startsWith("W*** * ******** *****"));
            // "hen" finishes "When" and "a" is the whole next word. The X key then matches no
            // letter of "honeybee", which is one miss.
            type(view, "hena");
            tap(view.findViewById(R.id.keyX));
            // An empty (blank) answer is no answer: not typed, not a miss.
            ((android.widget.EditText) view.findViewById(R.id.txtBuffer)).setText("   ");
            ShadowLooper.idleMainLooper();
            // The line has not moved, so neither the X key nor the blank text typed anything, and
            // the blank text counts as no answer.
            assertTrue(text.getText().toString().startsWith("When a ******** *****"));
            // No space or comma key is needed: typing runs on across words and punctuation. It
            // stops inside "home", where X is the second miss.
            type(view, "honeybeefindsflowersshefliesho");
            tap(view.findViewById(R.id.keyX));
            type(view, "meanddances");
            assertEquals("When a honeybee finds flowers, she flies home and dances.", text.getText().toString());
            assertEquals(View.VISIBLE, view.findViewById(R.id.layoutComplete).getVisibility());
            assertEquals(View.VISIBLE, view.findViewById(R.id.star).getVisibility());
            // Two misses still give 3, consistent with the two free misses. The page is fetched
            // again because the keyboard switch may have replaced it.
            assertEquals(3, ((RatingFragment.RatingProvider) fragmentOf(activity.getSupportFragmentManager(), "KeyboardHintFragment")).getRating());
            androidx.collection.ArrayMap day = app.talk.AppContext.instance.getLogs().getDictationLog().getDayStats(new java.util.Date());
            // A line finished by character is logged as "finished-char", apart from the by-word
            // "finished-word".
            assertEquals(1, ((java.util.Map) day.get("why-bees-dance")).get("finished-char"));
            java.util.Map words = (java.util.Map) day.get("words");
            // Each miss is logged against the word the X key interrupted: "honeybee" and "home".
            assertEquals(1, ((java.util.Map) words.get("honeybee")).get("incorrected"));
            assertEquals(1, ((java.util.Map) words.get("home")).get("incorrected"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** TEDICT on the hint keypad: the apostrophe inside a word (no key for it) is passed over, not missed. */
    @Test
    public void byCharacterTheKeypadPassesAnApostrophe() throws Exception {
        // Only the first cue's English text is changed, so this line contains an apostrophe.
        talkserver.TalkServer server = serveBeesChanged(talk -> talk.getJSONArray("cues").getJSONObject(0).getJSONObject("text").put("en", "When she's home, she dances."));
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            Fragment page = onTheHintKeypad(activity);
            TextView text = page.getView().findViewById(R.id.dictationText);
            // The apostrophe is shown, not masked, like the other punctuation.
            assertEquals("**** ***'* ****, *** ******.", text.getText().toString());
            // No apostrophe is typed: after "she" the "s" matches the letter after the apostrophe,
            // and a lower-case "w" matches "W".
            type(page.getView(), "whenshes");
            assertEquals("When she's ****, *** ******.", text.getText().toString());
            type(page.getView(), "homeshedances");
            assertEquals(3, ((RatingFragment.RatingProvider) page).getRating());
            // With no misses at all, the day has no "words" entry.
            assertEquals(null, app.talk.AppContext.instance.getLogs().getDictationLog().getDayStats(new java.util.Date()).get("words"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /**
     * TEDICT with the system keyboard: ~ shows the word and moves on, ` opens speech input whose phrase fills the
     * next words in and ` again closes it, | ends the input as Enter does; no shortcut stays in the field.
     */
    @Test
    public void byCharacterShortcutsSkipSpeakAndEnd() throws Exception {
        // Sets up a microphone and recognizer so the ` shortcut has speech input to open.
        app.talk2.LookupTest.deviceWithMicAndRecognizer();
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View view = open(activity, R.id.tedict, "KeyboardHintFragment").getView();
            android.widget.EditText field = view.findViewById(R.id.txtBuffer);
            TextView line = view.findViewById(R.id.dictationText);
            // Every entry is consumed and the field is emptied. "When" is answered, "~" skips "a",
            // "honeybee" is answered and "`" opens speech input.
            for (String typed : new String[] {"When", "~", "honeybee", "`"}) {
                field.setText(typed);
                HistoryTest.settle(5);
                assertEquals("", field.getText().toString());
            }
            assertTrue(line.getText().toString(), line.getText().toString().startsWith("When a honeybee *"));
            java.util.Map words = (java.util.Map) app.talk.AppContext.instance.getLogs().getDictationLog().getDayStats(new java.util.Date()).get("words");
            // A word skipped with "~" is counted as "skipped", not as a miss.
            assertEquals(1, ((java.util.Map) words.get("a")).get("skipped"));
            View root = activity.getWindow().getDecorView();
            // "(Wait..)" is the sign that speech input is open.
            assertNotNull("no speech input", textOf(root, "(Wait..)"));
            android.os.Bundle said = new android.os.Bundle();
            // Two candidate phrases are given. The line below gains "finds flowers" but keeps
            // "she" masked, which shows that only the first candidate is used.
            said.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.Arrays.asList("finds flowers", "finds flowers she")));
            org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
            HistoryTest.settle(5);
            assertTrue(line.getText().toString(), line.getText().toString().startsWith("When a honeybee finds flowers, *"));
            field.setText("`");
            HistoryTest.settle(10);
            // A second "`" in the field closes the speech input it opened.
            assertEquals(null, textOf(root, "(Wait..)"));
            field.setText("she");
            HistoryTest.settle(5);
            android.view.inputmethod.InputMethodManager keyboard = activity.getSystemService(android.view.inputmethod.InputMethodManager.class);
            // The soft keyboard is still up after a normal word, which the "|" check below depends
            // on.
            assertTrue(org.robolectric.Shadows.shadowOf(keyboard).isSoftInputVisible());
            field.setText("|");
            HistoryTest.settle(5);
            assertEquals("", field.getText().toString());
            // "|" hides the soft keyboard, as Enter does, and is not left in the field.
            assertTrue("input not ended", !org.robolectric.Shadows.shadowOf(keyboard).isSoftInputVisible());
            assertTrue(line.getText().toString(), line.getText().toString().startsWith("When a honeybee finds flowers, she *"));
            // Back stops the open speech input first (the screen no longer kept on); left by the bar's up arrow, the dictation takes it along.
            field.setText("`");
            HistoryTest.settle(5);
            app.ui.NavigationTest.back(activity);
            HistoryTest.settle(10);
            assertEquals(null, textOf(root, "(Wait..)"));
            assertTrue("dictation left", line.isShown());
            // The keep-screen-on bit is tested by masking the window flags. A result of 0 means
            // Back also cleared it while stopping speech input.
            assertEquals("screen kept on", 0, activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            field.setText("`");
            HistoryTest.settle(5);
            // Up is used with speech input open. Being back on the talk's page and having no
            // "(Wait..)" shows both were closed.
            activity.onSupportNavigateUp();
            HistoryTest.settle(10);
            assertTrue("not on the talk's page", activity.findViewById(R.id.txtTitle).isShown());
            assertEquals(null, textOf(root, "(Wait..)"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** TEDICT: a line typed to its end (system keyboard, the default) under the modal's open Settings list is logged as finished. */
    @Test
    public void aLineTypedUnderTheOpenSettingsListIsLogged() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View view = open(activity, R.id.tedict, "KeyboardHintFragment").getView();
            // Settings stays open over the page while the words are entered into the field beneath
            // it.
            openSettings(activity.getWindow().getDecorView());
            for (String w : "When a honeybee finds flowers she flies home and dances".split(" ")) {
                ((android.widget.EditText) view.findViewById(R.id.txtBuffer)).setText(w);
                // Idled after each word so every answer is handled before the next one replaces
                // the text.
                ShadowLooper.idleMainLooper();
            }
            assertEquals("When a honeybee finds flowers, she flies home and dances.", ((TextView) view.findViewById(R.id.dictationText)).getText().toString());
            java.util.Map talk = (java.util.Map) app.talk.AppContext.instance.getLogs().getDictationLog().getDayStats(new java.util.Date()).get("why-bees-dance");
            // The whole map is the failure message, to show what was logged instead.
            assertEquals(talk.toString(), 1, talk.get("finished-char"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** TEDICTisy: once the Settings list was closed the page is current again (answered words leave); a line finished under the reopened list is logged. */
    @Test
    public void byWordAfterOpeningSettings() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View view = open(activity, R.id.tedictisy, "WordTestFragment").getView();
            View root = activity.getWindow().getDecorView();
            openSettings(root);
            ((com.dalvizo.DictationFragment) fragmentOf(activity.getSupportFragmentManager(), "DictationFragment")).getPopup().getDimView().performClick();
            HistoryTest.settle(10);
            tap(button(view, "When"));
            // After the page is current again, an answered word's button is hidden (the first
            // child of the area).
            assertEquals(View.GONE, ((ViewGroup) view.findViewById(R.id.area)).getChildAt(0).getVisibility());
            openSettings(root);
            // These taps are made under the reopened list and must still reach the page.
            for (String w : new String[] {"a", "honeybee", "finds", "flowers", "she", "flies", "home", "and", "dances"}) tap(button(view, w));
            java.util.Map talk = (java.util.Map) app.talk.AppContext.instance.getLogs().getDictationLog().getDayStats(new java.util.Date()).get("why-bees-dance");
            assertEquals(talk.toString(), 1, talk.get("finished-word"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** Unpaid, lines past the tenth are locked: the page shows the line's number and its button asks to buy. */
    @Test
    public void linesPastTheTenthStayLockedUnpaid() throws Exception {
        // The server's data, with the bees talk made twelve lines long.
        talkserver.TalkServer server = serveBeesChanged(talk -> {
            org.json.JSONArray cues = talk.getJSONArray("cues");
            // The talk already has four cues. Adding cues 5 to 12 (i from 4 to 11) makes twelve
            // lines. For example, i = 4 adds "Line number 5." starting at 16500 + 400 = 16900.
            for (int i = 4; i < 12; i++) {
                cues.put(new org.json.JSONObject().put("start", 16500 + i * 100).put("dur", 90)
                        .put("text", new org.json.JSONObject().put("en", "Line number " + (i + 1) + ".").put("es", "Linea " + (i + 1) + ".")));
            }
        });
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            open(activity, R.id.tedictisy, "WordTestFragment");
            View root = activity.getWindow().getDecorView();
            textOf(root, "Line number 10.").performClick();
            ShadowLooper.idleMainLooper();
            assertNotNull("line 10 is free", fragmentOf(activity.getSupportFragmentManager(), "WordTestFragment"));
            textOf(root, "Line number 11.").performClick();
            ShadowLooper.idleMainLooper();
            // The counter reads "11 / 12": the eleventh of the twelve lines.
            assertNotNull(textOf(root, "11 / 12"));
            Fragment locked = fragmentOf(activity.getSupportFragmentManager(), "TalkItemFragment");
            assertNotNull("line 11 is not locked", locked);
            // The locked page's title holds the talk's title, a blank line and the line number.
            assertEquals("Mara Lind: Why bees dance\n\n#11", ((TextView) locked.getView().findViewById(R.id.title_text)).getText().toString());
            assertEquals("Unlock", ((TextView) locked.getView().findViewById(R.id.action_button)).getText().toString());
            locked.getView().findViewById(R.id.action_button).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.getConfirmHelper().isShowing());
            assertTrue(activity.getConfirmHelper().getTitle().contains(activity.getString(R.string.buy_prompt)));
            // Only the purchase prompt is shown; nothing is unlocked.
            assertTrue(!activity.getBilling().isUnlocked());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /**
     * A hook for editing the talk's JSON. It exists so the lambdas can throw JSONException, which
     * java.util.function.Consumer does not allow.
     */
    interface TalkChange {
        void apply(org.json.JSONObject talk) throws org.json.JSONException;
    }

    /** Starts the replacement server on a copy of its data with the bees talk changed. */
    static talkserver.TalkServer serveBeesChanged(TalkChange change) throws Exception {
        // The edit goes into a fresh copy, so the default data other tests use stays unchanged.
        java.nio.file.Path data = copyOfTheServerData();
        java.nio.file.Path bees = data.resolve("talks/why-bees-dance.json");
        // The file is read and written back as UTF-8, so non-ASCII text in the cues survives the
        // round trip.
        org.json.JSONObject talk = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(bees), "UTF-8"));
        change.apply(talk);
        java.nio.file.Files.write(bees, talk.toString().getBytes("UTF-8"));
        // The second argument serves the changed copy instead of the default data.
        return talkserver.TalkServer.start(0, data.toFile());
    }

    /** Opens the dictation modal's Settings list and waits for its rows. */
    public static void openSettings(View root) throws Exception {
        textOf(root, "Settings").performClick();
        // The "Background" row is taken as the sign that the list's rows are loaded. Callers then
        // click rows such as "System Keyboard".
        app.talk.MyListTest.waitFor(() -> textOf(root, "Background") != null);
    }

    /** TEDICT from the talk's page with the modal's System Keyboard switched off: the page types on the hint keypad. */
    static Fragment onTheHintKeypad(LauncherActivity activity) throws Exception {
        open(activity, R.id.tedict, "KeyboardHintFragment");
        View root = activity.getWindow().getDecorView();
        openSettings(root);
        ((ViewGroup) textOf(root, "System Keyboard").getParent()).findViewById(R.id.widget1).performClick();
        HistoryTest.settle(10);
        // Looked up again after the switch instead of keeping the fragment that open() returned.
        return fragmentOf(activity.getSupportFragmentManager(), "KeyboardHintFragment");
    }

    /** A copy of the replacement server's data (stubs/server/data) that a test may change. */
    static java.nio.file.Path copyOfTheServerData() throws java.io.IOException {
        // Each call gets its own new temporary directory, so Files.copy never meets an existing
        // file.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("talks");
        java.nio.file.Path from = talkserver.TalkServer.defaultDataDir().toPath();
        // Files.walk visits a directory before its contents, so the directories are created before
        // files are copied into them. The try block closes the stream.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                // The source root itself relativizes to an empty path and resolves to the new
                // directory, which already exists; createDirectories accepts that.
                java.nio.file.Path to = data.resolve(from.relativize(f).toString());
                if (java.nio.file.Files.isDirectory(f)) java.nio.file.Files.createDirectories(to); else java.nio.file.Files.copy(f, to);
            }
        }
        return data;
    }

    /**
     * Each character becomes a key id such as 'h' to keyH. The string may hold only letters that
     * have keys, so the apostrophe test leaves the apostrophe out.
     */
    static void type(View page, String letters) {
        for (char c : letters.toCharArray()) {
            tap(page.findViewById(page.getResources().getIdentifier("key" + Character.toUpperCase(c), "id", page.getContext().getPackageName())));
        }
    }

    /**
     * Returns the first enabled button whose text equals the word exactly, case included ("When"
     * is not "when"). Disabled buttons are passed over, and a failed search throws AssertionError.
     */
    static View button(View view, String word) {
        ViewGroup area = view.findViewById(R.id.area);
        for (int i = 0; i < area.getChildCount(); i++) {
            View b = area.getChildAt(i);
            if (((TextView) b).getText().toString().equals(word) && b.isEnabled()) return b;
        }
        throw new AssertionError("no button " + word);
    }

    /**
     * DOWN and UP 20 ms apart at (1,1) make a short tap. Idling the main looper afterwards runs
     * the work the tap posted before the caller checks the screen.
     */
    static void tap(View v) {
        long now = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks the button and then polls up to 100 times, 50 ms apart: about 5 s of real time. The
     * main looper is idled each round before the page is searched for by its class's simple name.
     */
    public static Fragment open(LauncherActivity activity, int button, String pageName) throws Exception {
        activity.findViewById(button).performClick();
        Fragment page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            page = fragmentOf(activity.getSupportFragmentManager(), pageName);
        }
        assertNotNull("no page " + pageName, page);
        return page;
    }

    /**
     * Searches depth-first and checks each fragment before its children. Fragments without a view
     * are skipped, so a page that is gone or not yet set up is not returned; the result is null if
     * nothing matches.
     */
    static Fragment fragmentOf(FragmentManager fm, String name) {
        for (Fragment f : fm.getFragments()) {
            if (f.getClass().getSimpleName().equals(name) && f.getView() != null) return f;
            Fragment inner = fragmentOf(f.getChildFragmentManager(), name);
            if (inner != null) return inner;
        }
        return null;
    }

}
