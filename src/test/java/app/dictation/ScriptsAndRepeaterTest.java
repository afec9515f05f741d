package app.dictation;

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

    @Before
    public void freshApp() {
        app.talk.AppContext.INSTANCE.reset();
    }

    @Test
    public void scriptsListTheTranscriptAndShareIt() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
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
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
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

    static TextView textOf(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textOf(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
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
