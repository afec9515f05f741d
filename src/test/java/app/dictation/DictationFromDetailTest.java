package app.dictation;

import static app.dictation.ScriptsAndRepeaterTest.fragmentOf;
import static app.talk.SearchAndDetailTest.rowOf;
import static app.dictation.HistoryTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import app.billing.LauncherActivity;
import com.dalvizo.talkdict.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DictationFromDetailTest {
    @org.junit.Before
    public void freshApp() {
        app.talk.AppContext.INSTANCE.reset();
    }

    @Test
    public void dictationOpensFromATalk() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // Search finds the talk and its row opens the detail screen, as SearchAndDetailTest checks.
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View root = activity.getWindow().getDecorView();
            // TEDICT (by character) makes sure of the captions, then opens the dictation page on the talk.
            View tedict = activity.findViewById(R.id.tedict);
            assertNotNull("no dictation button", tedict);
            StringBuilder before = new StringBuilder();
            rowOf(root, "\u0000", before);
            assertFalse("caption already shown on the detail screen", before.toString().contains(FIRST_LINE));
            assertEquals(null, fragmentOf(activity.getSupportFragmentManager(), "DictationFragment"));
            tedict.performClick();
            String shownText = "";
            androidx.fragment.app.Fragment page = null;
            for (int i = 0; i < 100; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                page = fragmentOf(activity.getSupportFragmentManager(), "DictationFragment");
                StringBuilder all = new StringBuilder();
                rowOf(root, "\u0000", all);
                shownText = all.toString();
                if (page != null && shownText.contains(FIRST_LINE)) break;
            }
            assertNotNull("no dictation page; texts: " + shownText, page);
            assertEquals("com.dalvizo.DictationFragment", page.getClass().getName());
            // All the talk's English caption lines from the server, in order.
            String lines = "[" + FIRST_LINE + "][The angle of her dance points toward the food.]"
                    + "[The length of the dance tells how far away it is.]"
                    + "[Her sisters watch, and then they fly straight to the flowers.]";
            assertTrue("transcript lines missing; texts: " + shownText, shownText.contains(lines));
            // The first line is current; tapping the second line makes it current.
            TextView count = textOf(root, "1 / 4");
            assertNotNull("no line count; texts: " + shownText, count);
            textOf(root, "The angle of her dance points toward the food.").performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("2 / 4", count.getText().toString());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    private static final String FIRST_LINE = "When a honeybee finds flowers, she flies home and dances.";
}
