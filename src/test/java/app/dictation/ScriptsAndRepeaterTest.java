/*
 * Robolectric tests run the bees talk's Scripts and Repeater pages against a local TalkServer
 * whose address is passed in the "talkdict.server" property. open taps a detail-page button and
 * polls with fragmentOf until the modal fragment of that class is visible, and texts flattens
 * every shown text into one bracketed string for assertions. repeat plays the repeater to its end
 * in looper ticks, recording each on-screen step with how long it lasted, and lasted reads those
 * times back. The repeater tests turn on the shadow microphone and recognizer first, and one test
 * serves a changed talk from a second server.
 */
package app.dictation;

import static app.dictation.HistoryTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.billing.LauncherActivity;
import com.dalvizo.talkdict.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScriptsAndRepeaterTest {
    /**
     * English text of the talk's four cues in order; the script is expected to join them with a
     * blank line between each.
     */
    private static final String[] LINES = {"When a honeybee finds flowers, she flies home and dances.",
            "The angle of her dance points toward the food.", "The length of the dance tells how far away it is.",
            "Her sisters watch, and then they fly straight to the flowers."};

    /**
     * Started fresh for each test; a test that serves a changed talk points the property at its
     * own server instead.
     */
    private talkserver.TalkServer server;

    @Before
    public void start() throws Exception {
        app.talk.AppContext.INSTANCE.reset();
        server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
    }

    @org.junit.After
    public void stop() {
        server.stop();
        System.clearProperty("talkdict.server");
    }

    @Test
    public void scriptsListTheTranscriptAndShareIt() throws Exception {
        LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
        Fragment page = open(activity, R.id.script, "ScriptsFragment");
        String shown = texts(page.requireView());
        // texts brackets each shown text view, so contains checks the whole joined transcript
        // appearing inside one view.
        assertTrue("transcript missing: " + shown, shown.contains(String.join("\n\n", LINES)));
        textOf(page.requireView(), "Share").performClick();
        ShadowLooper.idleMainLooper();
        // Share starts a chooser; the real send intent is carried inside it as EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text begins with a fixed header line and also carries the full transcript.
        assertTrue(text, text.startsWith("TED Talk SCRIPT\n via "));
        assertTrue(text, text.contains(String.join("\n\n", LINES)));
    }

    @Test
    public void repeaterPlaysASentenceRecordsAndRecognizesTheUserAndPlaysItBack() throws Exception {
        app.talk2.LookupTest.deviceWithMicAndRecognizer();
        LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
        Fragment page = open(activity, R.id.repeater, "RepeaterFragment");
        String shown = texts(page.requireView());
        // Each line appears bracketed on its own, so every cue has its own text view.
        for (String line : LINES) assertTrue("line missing: " + shown, shown.contains("[" + line + "]"));
        // Sentence 1 (4.4 s) plays, then the user is recorded while the recognizer hears them, then the
        // recording plays; twice (Play Count 2). Time Amount 150 % (the default): each turn lasts 6.6 s
        // (the playing label shows once the recording is loaded, up to 1.5 s late).
        java.util.List<String> steps = repeat(activity, page);
        StringBuilder seen = new StringBuilder();
        // Only the first letter of each step is kept: sentence, user recorded, playback, twice
        // over, then the final sentence step.
        for (String step : steps) seen.append(step.charAt(0));
        assertEquals("-RP-RP-", seen.toString());
        // Index 3 is the second "-", the sentence played again for the second turn.
        assertTrue("the sentence was not played again: " + steps, lasted(steps, 3) > 2000);
        // The first sentence is about 4404 ms, so 150 % gives 6606 ms. The recording is allowed
        // 150 ms either way, and the playback 1500 ms because its label can appear late.
        assertEquals("recording: " + steps, 6606, lasted(steps, 1), 150);
        assertEquals("its playback: " + steps, 6606, lasted(steps, 2), 1500);
        // The played sentence (line 0 of the talk) is logged as repeated, as History's talk rows show it.
        java.util.Map talk = (java.util.Map) app.talk.AppContext.INSTANCE.getLogs().getMovieLog().getDayStats(new java.util.Date()).get("why-bees-dance");
        assertEquals(java.util.Collections.singleton(0), talk.get("repeated"));
    }

    /** Time Amount 50 %, as the drawer's Settings page stores it: the user's turn and its playback last half the sentence (2.2 s). */
    @Test
    public void shadowingLastsTheTimeAmount() throws Exception {
        app.talk2.LookupTest.deviceWithMicAndRecognizer();
        LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
        // Stored before the page opens so the repeater reads 50 %: 4404 ms × 0.5 = 2202 ms.
        app.talk.AppContext.instance.getDataStore().setRepeaterShadowingPercent(0.5f);
        java.util.List<String> steps = repeat(activity, open(activity, R.id.repeater, "RepeaterFragment"));
        assertEquals("recording: " + steps, 2202, lasted(steps, 1), 150);
        assertEquals("its playback: " + steps, 2202, lasted(steps, 2), 1500);
    }

    /** The Repeat Player's own Settings list (the repeater's rows, the talk's Sync Timing): Play Count 1 plays once; Back closes the list first. */
    @Test
    public void repeaterSettingsSetThePlayCount() throws Exception {
        app.talk2.LookupTest.deviceWithMicAndRecognizer();
        LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
        Fragment page = open(activity, R.id.repeater, "RepeaterFragment");
        View root = activity.getWindow().getDecorView();
        DictationPagesTest.openSettings(root);
        assertNotNull(textOf(root, "Sync Timing - Mara Lind: Why bees dance"));
        ((android.widget.Spinner) ((ViewGroup) textOf(root, "Play Count").getParent()).findViewById(R.id.widget1)).setSelection(0);
        activity.onBackPressed();
        // The first Back should close the settings list, not the page.
        HistoryTest.settle(10);
        assertNull("the list is still open", textOf(root, "Play Count"));
        StringBuilder seen = new StringBuilder();
        for (String step : repeat(activity, page)) seen.append(step.charAt(0));
        // One turn: sentence, recording, playback, then the final sentence step.
        assertEquals("-RP-", seen.toString());
    }

    /** Home while the Repeat Player plays: with Background on (the default) it plays on without the recording step; with it off it stops. */
    @Test
    public void leavingTheRepeaterPlaysOnOnlyWithBackground() throws Exception {
        app.talk2.LookupTest.deviceWithMicAndRecognizer();
        // The test builds its own controller so it can pause, stop and resume the activity like
        // Home and return.
        org.robolectric.android.controller.ActivityController<LauncherActivity> controller =
                org.robolectric.Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail(controller);
        ModalDialog page = (ModalDialog) open(activity, R.id.repeater, "RepeaterFragment");
        View root = activity.getWindow().getDecorView();
        textOf(page.requireView(), "Play").performClick();
        HistoryTest.settle(10);
        // pause and stop without destroy stand for Home while the repeater is playing.
        controller.pause().stop();
        boolean recorded = false;
        int steps = 0;
        // Up to 1200 ticks of 50 ms looper time while playback continues; any tick showing the
        // recording label marks that a recording step ran.
        for (; steps < 1200 && !recorded && page.getViewModel().getPlayback().isPlaying(); steps++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            recorded |= textOf(root, activity.getString(R.string.recordingText)) != null;
        }
        assertTrue("recorded in the background", !recorded);
        // More than 100 ticks means playback went on for over 5 s of looper time after Home;
        // reaching 1200 would mean it never ended.
        assertTrue("did not play on: " + steps, steps > 100 && steps < 1200);
        controller.start().resume();
        DictationPagesTest.openSettings(root);
        // Background is on by default, so clicking its row turns it off.
        SettingsTest.modalRow(root, "Background").performClick();
        activity.onBackPressed();
        textOf(page.requireView(), "Play").performClick();
        HistoryTest.settle(10);
        // pause alone is enough here: with Background off, playback must stop as soon as the
        // activity pauses.
        controller.pause();
        assertTrue("played on with Background off", !page.getViewModel().getPlayback().isPlaying());
    }

    /** Unpaid, only the talk's lines up to #10 are shadowed: also when a Vocabulary card's List starts at line #11. */
    @Test
    public void aCardsListShadowsNoLinePastTheTenthUnpaid() throws Exception {
        app.talk2.LookupTest.deviceWithMicAndRecognizer();
        // The bees talk with nine short lines before its second, which becomes #11.
        talkserver.TalkServer changed = DictationPagesTest.serveBeesChanged(talk -> {
            // The new cue list starts with the first cue. Nine short cues follow, each lasting 30
            // ms and starting 40 ms apart from 4410 ms, the last at 4410 + 8 × 40 = 4730 ms, and
            // then the rest. The talk's second line thus moves from #2 to #11.
            org.json.JSONArray cues = talk.getJSONArray("cues"), more = new org.json.JSONArray().put(cues.get(0));
            for (int i = 0; i < 9; i++) more.put(new org.json.JSONObject().put("start", 4410 + i * 40).put("dur", 30)
                    .put("text", new org.json.JSONObject().put("en", "Line " + (i + 2) + ".").put("es", "Linea " + (i + 2) + ".")));
            for (int i = 1; i < cues.length(); i++) more.put(cues.get(i));
            talk.put("cues", more);
        });
        // Overrides the address set in start; stop clears the property later, and finally stops
        // the second server.
        System.setProperty("talkdict.server", changed.getBaseUrl());
        try {
            LauncherActivity activity = app.talk2.VocabularyTest.openDanceSentences();
            View root = activity.getWindow().getDecorView();
            // The List action on the card for line #11 opens the repeater over that line and the
            // ones after it.
            app.talk2.VocabularyTest.cardAction(activity, "#11. " + LINES[1], "List");
            Fragment page = fragmentOf(activity.getSupportFragmentManager(), "RepeaterFragment");
            assertNotNull(textOf(page.requireView(), "1 / 2"));
            textOf(page.requireView(), "Play").performClick();
            boolean recorded = false;
            // Runs until Play shows again, which marks the repeater as finished, and watches for
            // any recording step.
            for (int i = 0; i < 1200 && !recorded && textOf(page.requireView(), "Play") == null; i++) {
                Thread.sleep(5);
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                recorded |= textOf(root, activity.getString(R.string.recordingText)) != null;
            }
            assertTrue("line #11 was shadowed unpaid", !recorded);
            assertNotNull("repeater did not finish", textOf(page.requireView(), "Play"));
        } finally {
            changed.stop();
        }
    }

    /**
     * Taps Play and runs the repeater to its end in 50 ms ticks; the recognizer hears the user's first words,
     * which are shown. Returns each step with how long it was shown (ms): "-" the sentence, "R" the user
     * recorded (the recorder runs: its label pulses), "P" the recording played back.
     */
    static java.util.List<String> repeat(LauncherActivity activity, Fragment page) throws Exception {
        textOf(page.requireView(), "Play").performClick();
        View root = activity.getWindow().getDecorView();
        // Both labels come from string resources, so the test follows the app's locale instead of
        // fixed text.
        String recording = activity.getString(R.string.recordingText), playing = activity.getString(R.string.playingText);
        java.util.List<String> steps = new java.util.ArrayList<>();
        long started = 0;
        boolean heard = false;
        for (int i = 0; i < 1200 && textOf(page.requireView(), "Play") == null; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            TextView label = textOf(root, recording);
            // A recording label with an animation is "R", the recorder running; one without is
            // "r"; the playing label gives "P"; nothing gives "-", the sentence.
            String step = label != null ? (label.getAnimation() != null ? "R" : "r") : textOf(root, playing) != null ? "P" : "-";
            // On the first tick of the first recording, steps still holds only the opening "-"
            // because the new step is added later in the loop, so the recognizer results are sent
            // once.
            if (step.equals("R") && steps.size() == 1) {
                android.os.Bundle said = new android.os.Bundle();
                said.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION,
                        new java.util.ArrayList<>(java.util.Arrays.asList("when a honeybee finds flowers")));
                // ShadowSpeechRecognizer returns the recognizer the app created; triggerOnResults
                // hands it the user's words as if they had just been heard.
                Shadows.shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
            }
            heard |= textOf(root, "when a honeybee finds flowers") != null;
            // A new step starts whenever the first letter changes. The finished step gets its
            // duration in ms appended, such as "R6610", and the new one is added with no duration.
            if (steps.isEmpty() || steps.get(steps.size() - 1).charAt(0) != step.charAt(0)) {
                long now = android.os.SystemClock.uptimeMillis();
                if (!steps.isEmpty()) steps.set(steps.size() - 1, steps.get(steps.size() - 1).charAt(0) + String.valueOf(now - started));
                steps.add(step);
                started = now;
            }
        }
        // The last step never gets a duration, since the loop ends when Play returns.
        assertNotNull("repeater did not finish: " + steps, textOf(page.requireView(), "Play"));
        assertTrue("recognized speech not shown", heard);
        return steps;
    }

    static long lasted(java.util.List<String> steps, int i) {
        // Reads the milliseconds after the step letter; the last step has none, so it must not be
        // asked for.
        return Long.parseLong(steps.get(i).substring(1));
    }

    /** Taps the detail's button and waits for the modal page of that name. */
    static Fragment open(LauncherActivity activity, int button, String name) throws Exception {
        activity.findViewById(button).performClick();
        Fragment page = null;
        // Polls up to 100 times, 50 ms apart, because the page is added to the fragment manager
        // only after the click is handled.
        for (int i = 0; i < 100 && page == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            page = fragmentOf(activity.getSupportFragmentManager(), name);
        }
        assertNotNull("no " + name, page);
        return page;
    }

    static Fragment fragmentOf(FragmentManager fm, String name) {
        for (Fragment f : fm.getFragments()) {
            // Matches on simple class name and on being visible, searching depth-first through
            // child fragment managers.
            if (f.getClass().getSimpleName().equals(name) && f.isVisible()) return f;
            Fragment inner = fragmentOf(f.getChildFragmentManager(), name);
            if (inner != null) return inner;
        }
        return null;
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Every shown TextView is wrapped in brackets, in tree order, so a test can check one
        // view's text exactly with contains.
        if (view instanceof TextView && view.isShown()) all.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
