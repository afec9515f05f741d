/*
 * Robolectric tests of the navigation drawer's header and menu items, fired with
 * MenuBuilder.performItemAction instead of taps. find looks items up by title, searching submenus
 * as well. Each item's effect is checked from what it leaves behind: the next activity Robolectric
 * recorded as started, the address loaded in the web page screen, or a view that shows. Share and
 * mail items wrap their intent in a chooser, which chosen checks and unwraps.
 */
package app.talk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;
import androidx.appcompat.view.menu.MenuBuilder;
import app.billing.LauncherActivity;
import com.dalvizo.talkdict.R;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Depth-first through submenus; returns the first item whose title equals the text, or null
     * when none does. contentEquals compares with the title as a CharSequence, whatever its class.
     */
    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) return item;
            if (item.hasSubMenu()) {
                MenuItem found = find(item.getSubMenu(), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Asserts that an activity was started and that it is a chooser, then returns the intent the
     * chooser wraps, read from EXTRA_INTENT.
     */
    private static Intent chosen(Intent started) {
        assertNotNull(started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareAndContactItemsStartTheirIntents() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NavigationView drawer = activity.findViewById(R.id.navView);
        Menu menu = drawer.getMenu();

        // The header's name is near-black on its light background.
        TextView signedInAs = drawer.getHeaderView(0).findViewById(R.id.headerLabel);
        // The ARGB value is fully opaque, with red, green and blue each at 0x11.
        assertEquals("header name unreadable", 0xff111111, signedInAs.getCurrentTextColor());

        // The "Store URL" item shares the app's store address through a chooser.
        MenuItem share = find(menu, "Store URL");
        assertNotNull(share);
        ((MenuBuilder) menu).performItemAction(share, 0);
        // getNextStartedActivity takes the recorded intent off the list, so the contact check
        // below sees only its own intent.
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Store URL"));

        // Contact/Report writes a mail to support, with the app name and version in the subject.
        String contactTitle = activity.getString(R.string.contact) + "/" + activity.getString(R.string.report);
        MenuItem contact = find(menu, contactTitle);
        assertNotNull(contact);
        ((MenuBuilder) menu).performItemAction(contact, 0);
        Intent mail = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@developer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only checks that the subject begins with "[", where the app name and version are
        // expected.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("["));
    }

    @Test
    public void homepageRateAndMoreAppsItemsDoWhatTheyName() {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();

        // Homepage and the website open their address in the web page screen.
        String[][] pages = {{activity.getString(R.string.homepage), "https://developer.example/tedict/"},
                {"developer.example", "https://developer.example/"}};
        // Each pair holds a menu title and the address the web view must load for it.
        for (String[] page : pages) {
            ((MenuBuilder) menu).performItemAction(find(menu, page[0]), 0);
            ShadowLooper.idleMainLooper();
            WebView web = activity.findViewById(R.id.WEB_VIEW);
            assertNotNull(web);
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
            // The page's own bar: no button of the tab below (My List's segments, Edit).
            assertEquals("", ((android.widget.TextView) activity.findViewById(R.id.titleView)).getText().toString().trim());
            assertEquals(View.GONE, activity.findViewById(R.id.segmentedGroup).getVisibility());
            // Back leaves the web page so the next item starts from the same screen.
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }

        // Rate shows the rating prompt.
        ((MenuBuilder) menu).performItemAction(find(menu, activity.getString(R.string.rate_app)), 0);
        // Runs delayed tasks as well as due ones, so anything the prompt posts with a delay has
        // run before the check.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        View message = activity.findViewById(R.id.rate_message);
        assertNotNull(message);
        assertTrue(message.isShown());

        // More Apps opens the other app's store page.
        ((MenuBuilder) menu).performItemAction(find(menu, "MediaDict"), 0);
        // This item starts a VIEW intent directly, with no chooser around it.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.mediadict", view.getDataString());
    }
}
