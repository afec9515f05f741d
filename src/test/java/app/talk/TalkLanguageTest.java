/*
 * Robolectric test that choosing Spanish in the All Talks language picker narrows the list and
 * survives an activity recreate. Before each test, AppContext is reset so that a language stored
 * by an earlier test does not carry over. The test opens All Talks through the tab bar currently
 * on screen and reads the listed titles by scanning the view tree. It then taps the language
 * button and the Español row and checks the list and the stored language. After a recreate it
 * checks the language code and the list again. Recursive helpers find the visible tab bar, the
 * list fragment inside nested fragment managers, and the row titles.
 */
package app.talk;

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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// A tall screen so that every row of the list is laid out and visible at once.
@Config(qualifiers = "w400dp-h3000dp")
@RunWith(RobolectricTestRunner.class)
public class TalkLanguageTest {
    @org.junit.Before
    public void freshApp() {
        // The app state is shared across tests, so a fresh reset keeps each test starting from the
        // default language.
        AppContext.INSTANCE.reset();
    }

    private static final List<String> ALL = Arrays.asList("Learning a language by listening",
            "Maps of the sea floor", "Small steps, big habits", "The quiet city", "Why bees dance");
    // Only these two talks have Spanish captions on the stand-in server.
    private static final List<String> SPANISH = Arrays.asList("Maps of the sea floor", "Why bees dance");

    @Test
    public void pickingSpanishListsOnlySpanishTalksAndPersists() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        // With a page size of 10, all five talks arrive on the first page and no drag is needed to
        // load more.
        server.setPageSize(10); // all five talks on the first page
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            openAllTalks(controller.get());
            // waitForTitles returns its titles sorted, and ALL is already in alphabetical order,
            // so list equality works.
            assertEquals(ALL, waitForTitles(controller.get(), ALL.size()));
            // The list fragment may sit inside a parent fragment, so find searches child managers
            // as well.
            TalkRemoteBaseFragment list = find(controller.get().getSupportFragmentManager());
            assertNotNull("All Talks screen not found", list);
            // Tap the language button: the picker opens as a popup over All Talks.
            list.getView().findViewById(ViewIds.languageButton).performClick();
            ShadowLooper.idleMainLooper();
            // Tapping Spanish hands the code to the picker's listener, the All Talks screen.
            AllTalksTest.tapRow(controller.get().getWindow().getDecorView(), "Español");
            assertEquals(SPANISH, waitForTitles(controller.get(), SPANISH.size()));
            assertEquals("es", AppContext.global.getPrefs().getLanguage());

            // recreate destroys and rebuilds the activity, so the asserts that follow read the
            // language back from app state and preferences rather than from the old screen.
            controller.recreate();
            ShadowLooper.idleMainLooper();
            assertEquals("es", AppContext.global.getLcode().getCode());
            assertEquals("es", AppContext.global.getPrefs().getLanguage());
            // The recreated All Talks screen lists the Spanish talks again.
            openAllTalks(controller.get());
            assertEquals(SPANISH, waitForTitles(controller.get(), SPANISH.size()));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    private static void openAllTalks(LauncherActivity activity) {
        ShadowLooper.idleMainLooper();
        // Each screen carries its own tab bar: tap the one that is on screen.
        BottomNavigationView tabs = shownTabBar(activity.getWindow().getDecorView());
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static BottomNavigationView shownTabBar(View view) {
        // Several screens may each keep a tab bar in the tree, so only one that is shown counts.
        if (view instanceof BottomNavigationView && view.isShown()) return (BottomNavigationView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BottomNavigationView found = shownTabBar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TalkRemoteBaseFragment find(FragmentManager manager) {
        for (Fragment f : manager.getFragments()) {
            if (f instanceof TalkRemoteBaseFragment) return (TalkRemoteBaseFragment) f;
            // The search goes depth-first: a fragment's children are searched before its later
            // siblings.
            TalkRemoteBaseFragment inner = find(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    // Waits up to five seconds (the list comes over OkHttp's threads) for this many titles; returns those shown.
    private static List<String> waitForTitles(LauncherActivity activity, int count) throws InterruptedException {
        java.util.ArrayList<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown.clear();
            collect(activity.getWindow().getDecorView(), shown);
            // The loop waits at least eleven passes (about 550 ms) even when enough titles show
            // early. That gives rows that should have been filtered out time to appear and fail
            // the comparison.
            if (shown.size() >= count && i > 10) break;
        }
        // Sorting makes the result independent of the server's order; the comparison lists are
        // alphabetical.
        java.util.Collections.sort(shown);
        return shown;
    }

    private static void collect(View view, List<String> shown) {
        if (view instanceof TextView && view.isShown()) {
            String text = ((TextView) view).getText().toString();
            for (String title : ALL) {
                // The contains check removes duplicates, since one title can appear in more than
                // one shown view.
                if (text.startsWith(title + " - ") && !shown.contains(title)) shown.add(title);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), shown);
        }
    }
}
