package app.dictation;

import static app.dictation.HistoryTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
    private static final String[] LINES = {"When a honeybee finds flowers, she flies home and dances.",
            "The angle of her dance points toward the food.", "The length of the dance tells how far away it is.",
            "Her sisters watch, and then they fly straight to the flowers."};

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
        assertTrue("transcript missing: " + shown, shown.contains(String.join("\n\n", LINES)));
        textOf(page.requireView(), "Share").performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("TED Talk SCRIPT\n via "));
        assertTrue(text, text.contains(String.join("\n\n", LINES)));
    }

    @Test
    public void repeaterPlaysASentenceRecordsAndRecognizesTheUserAndPlaysItBack() throws Exception {
        app.talk2.LookupTest.deviceWithMicAndRecognizer();
        LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
        Fragment page = open(activity, R.id.repeater, "RepeaterFragment");
        String shown = texts(page.requireView());
        for (String line : LINES) assertTrue("line missing: " + shown, shown.contains("[" + line + "]"));
        textOf(page.requireView(), "Play").performClick();
        View root = activity.getWindow().getDecorView();
        String recording = activity.getString(R.string.recordingText), playing = activity.getString(R.string.playingText);
        StringBuilder seen = new StringBuilder();
        boolean heard = false;
        int replay = 0;
        // Sentence 1 (4.4 s) plays, then the user is recorded (the recorder runs: its label pulses)
        // while the recognizer hears them, then the recording plays; twice (Play Count 2).
        for (int i = 0; i < 1200 && textOf(page.requireView(), "Play") == null; i++) {
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            TextView label = textOf(root, recording);
            String step = label != null ? (label.getAnimation() != null ? "R" : "r") : textOf(root, playing) != null ? "P" : "-";
            if (step.equals("R") && seen.indexOf("R") < 0) {
                android.os.Bundle said = new android.os.Bundle();
                said.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION,
                        new java.util.ArrayList<>(java.util.Arrays.asList("when a honeybee finds flowers")));
                Shadows.shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
            }
            heard |= textOf(root, "when a honeybee finds flowers") != null;
            if (seen.length() == 0 || seen.charAt(seen.length() - 1) != step.charAt(0)) seen.append(step);
            if (seen.toString().equals("-RP-")) replay++;
        }
        assertNotNull("repeater did not finish: " + seen, textOf(page.requireView(), "Play"));
        assertEquals("-RP-RP-", seen.toString());
        assertTrue("the sentence was not played again (" + replay + " steps)", replay > 40);
        assertTrue("recognized speech not shown", heard);
        // The played sentence (line 0 of the talk) is logged as repeated, as History's talk rows show it.
        java.util.Map talk = (java.util.Map) app.talk.AppContext.INSTANCE.getLogs().getMovieLog().getDayStats(new java.util.Date()).get("why-bees-dance");
        assertEquals(java.util.Collections.singleton(0), talk.get("repeated"));
    }

    /** Taps the detail's button and waits for the modal page of that name. */
    static Fragment open(LauncherActivity activity, int button, String name) throws Exception {
        activity.findViewById(button).performClick();
        Fragment page = null;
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
            if (f.getClass().getSimpleName().equals(name) && f.isVisible()) return f;
            Fragment inner = fragmentOf(f.getChildFragmentManager(), name);
            if (inner != null) return inner;
        }
        return null;
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView && view.isShown()) all.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
