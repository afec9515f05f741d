package app.talk;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.billing.LauncherActivity;
import com.dalvizo.talkdict.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AllTalksTest {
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
                shown.setLength(0);
                found = showsTitle(activity.getWindow().getDecorView(), shown);
            }
            assertTrue("no talk title shown; texts: " + shown, found);
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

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
