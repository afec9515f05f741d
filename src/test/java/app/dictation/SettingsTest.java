/*
 * Robolectric tests that change settings through their on-screen controls and then check both the
 * visible effect and the stored preference. Each test starts a local TalkServer and puts its base
 * URL in the "talkdict.server" system property for the app to use. The finally block stops the
 * server and clears the property so later tests never reach a closed port. A settings row is found
 * by its label text: the label's parent row holds the control under widget1, or under widget3 for
 * Sync Timing's button. Between UI steps the main looper is idled or settled so queued work runs
 * before anything is read.
 */
package app.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import app.billing.LauncherActivity;
import com.dalvizo.talkdict.R;
import com.google.android.material.navigation.NavigationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Runs before every test so that settings and stores written by one test do not carry into the
     * next.
     */
    @org.junit.Before
    public void freshApp() {
        app.talk.AppContext.INSTANCE.reset();
    }

    /** The drawer header's settings page: Word Length off is stored, and by-character dictation then hides the word shapes. */
    @Test
    public void drawerSettingPersistsAndDrivesDictation() throws Exception {
        // Port 0 lets the server take any free port; getBaseUrl carries the one it chose.
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // setup() takes the activity through create, start and resume, so its drawer and views
            // exist before they are used.
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            Switch wordLength = openSettingsRow(controller.get(), "Word Length");
            // On a fresh app Word Length starts checked, which is why the single click below turns
            // it off.
            assertTrue(wordLength.isChecked());
            // Once the row is found, the title bar names the Settings page.
            assertEquals("Settings", ((TextView) controller.get().findViewById(R.id.titleView)).getText().toString());
            wordLength.performClick();
            // recreate() destroys and rebuilds the activity, so a switch that reads off afterwards
            // got its value from storage and not from the old view.
            controller.recreate();
            assertFalse(openSettingsRow(controller.get(), "Word Length").isChecked());
            // A new SettingsPreferences reads the stored value, so this checks the write and not
            // an in-memory copy.
            assertFalse("not stored", new app.talk.SettingsPreferences().getCharWordLength());
            // By character, the hidden line is now all stars and gaps instead of its words' lengths.
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            // The dictation page is opened only after the setting changed, so it is built with
            // Word Length off.
            View page = DictationPagesTest.open(activity, R.id.tedict, "KeyboardHintFragment").getView();
            String shown = ((TextView) page.findViewById(R.id.dictationText)).getText().toString();
            // With word lengths off, the hidden line begins with eight stars, each followed by a
            // space.
            assertTrue(shown, shown.startsWith("* * * * * * * * "));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /**
     * The dictation modal's Settings list: Background, Play Count, Font Size (the largest offered is the size drawn) and
     * Sync Timing take effect and are kept (written for the next start).
     */
    @Test
    public void dictationModalSettingsTakeEffectAndPersist() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // openBeesDetail leaves the app on the bees talk's detail page, where the dictation
            // page opens from.
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View root = activity.getWindow().getDecorView();
            DictationPagesTest.open(activity, R.id.tedict, "KeyboardHintFragment");
            DictationPagesTest.openSettings(root);
            // Background starts on, so this click turns it off; it is expected off when the list
            // reopens.
            modalRow(root, "Background").performClick();
            ((android.widget.Spinner) modalRow(root, "Play Count")).setSelection(2);
            android.widget.Spinner font = (android.widget.Spinner) modalRow(root, "Font Size");
            // getCount() - 1 picks the last entry, the largest size offered; its text is kept so
            // it can be compared with the size actually drawn.
            font.setSelection(font.getCount() - 1);
            String largest = (String) font.getSelectedItem();
            ((ViewGroup) HistoryTest.textOf(root, "Sync Timing").getParent().getParent()).findViewById(R.id.widget3).performClick();
            // Lets the spinners' selection callbacks and the writes they trigger run before
            // anything is read.
            HistoryTest.settle(10);
            // The line list is drawn at the new size; the lines start 0.1 s later.
            TextView line = HistoryTest.textOf(root, "The angle of her dance points toward the food.");
            // The entry's text is parsed as a float and compared with getTextSize within 0.01, so
            // the entry must be the size in the units getTextSize returns.
            assertEquals(Float.parseFloat(largest), line.getTextSize(), 0.01f);
            com.dalvizo.DictationFragment modal = (com.dalvizo.DictationFragment) DictationPagesTest.fragmentOf(activity.getSupportFragmentManager(), "DictationFragment");
            // One click on Sync Timing's button moves the offset from 0 to 0.1 seconds; the
            // tolerance only absorbs floating-point rounding.
            assertEquals(0.1, modal.getViewModel().getSyncOffset(), 1e-9);
            // Written at once: the next start of the app reads them.
            assertEquals("not written", 3, new app.talk.SettingsPreferences().getRepeaterRepeatCount());
            // Closed and opened again, the list shows the changed values.
            modal.getPopup().getDimView().performClick();
            // Tapping the dim view closes the popup; settling lets the close finish before back is
            // pressed.
            HistoryTest.settle(10);
            // Back leaves the dictation page, so opening it again builds a new list that must read
            // the stored values.
            activity.onBackPressed();
            HistoryTest.settle(20);
            DictationPagesTest.open(activity, R.id.tedict, "KeyboardHintFragment");
            DictationPagesTest.openSettings(root);
            // The single click earlier turned Background off.
            assertFalse(((Switch) modalRow(root, "Background")).isChecked());
            // Play Count's selection index 2 reads "3", the same value as the stored repeat count
            // checked above.
            assertEquals("3", ((android.widget.Spinner) modalRow(root, "Play Count")).getSelectedItem());
            assertEquals(largest, ((android.widget.Spinner) modalRow(root, "Font Size")).getSelectedItem());
            // The Sync Timing row shows the offset with two decimals and a "(sec)" unit, so 0.1
            // reads "0.10 (sec)".
            assertNotNull(HistoryTest.textOf(root, "0.10 (sec)"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** The talk page's Video Quality: choosing low puts the low address first for New Dictation and is stored. */
    @Test
    public void talkPageVideoQualityTakesEffectAndIsStored() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View root = activity.getWindow().getDecorView();
            // The server's record gives only the medium address; a talk read from its page can also offer a low one.
            com.dalvizo.TalkDetailFragment page = (com.dalvizo.TalkDetailFragment) DictationPagesTest.fragmentOf(activity.getSupportFragmentManager(), "TalkDetailFragment");
            // The same media path on the same local server, with quality=low added as a query.
            String low = server.getBaseUrl() + "/media/why-bees-dance.mp3?quality=low";
            // Setting the low address on the page's talk gives it a second address that the
            // quality choice can put first.
            page.vm.getTalk().setUrlLow(low);
            // Opens the talk page's settings list, which holds the Video Quality row.
            activity.findViewById(R.id.btnSettings).performClick();
            HistoryTest.settle(5);
            ((android.widget.Spinner) ((ViewGroup) HistoryTest.textOf(root, "Video Quality").getParent()).findViewById(R.id.widget1)).setSelection(0);
            HistoryTest.settle(5);
            // After low is chosen, getUrls lists the low address first, ahead of the medium one
            // that came from the server record.
            assertEquals(low, page.vm.getTalk().getUrls().get(0));
            // Spinner position 0 (low) is stored as download quality 1.
            assertEquals("not stored", 1, new app.talk.SettingsPreferences().getDownloadQuality());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /**
     * Returns the control of a dictation modal row: the view with id widget1 inside the label's
     * parent. Package-private so other tests in the package can use it.
     */
    static View modalRow(View root, String label) {
        return ((ViewGroup) HistoryTest.textOf(root, label).getParent()).findViewById(R.id.widget1);
    }

    /**
     * Opens the drawer without animation, taps Settings in its header, then polls until a text
     * equal to the label is shown and returns the switch next to it.
     */
    private static Switch openSettingsRow(LauncherActivity activity, String label) throws Exception {
        // Idles first so the work posted during setup, such as the drawer's layout, is done before
        // the drawer opens.
        ShadowLooper.idleMainLooper();
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(android.view.Gravity.START, false);
        ShadowLooper.idleMainLooper();
        NavigationView drawer = activity.findViewById(R.id.navView);
        HistoryTest.textOf(drawer.getHeaderView(0), "Settings").performClick();
        TextView row = null;
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time; the loop stops as soon as the row shows.
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            row = HistoryTest.textOf(activity.getWindow().getDecorView(), label);
        }
        // Fails with the label's name when no row appeared within the polling time.
        assertNotNull("no settings row " + label, row);
        return ((ViewGroup) row.getParent()).findViewById(R.id.widget1);
    }
}
