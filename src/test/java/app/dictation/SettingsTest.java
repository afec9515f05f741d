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
    @org.junit.Before
    public void freshApp() {
        app.talk.AppContext.INSTANCE.reset();
    }

    /** The drawer header's settings page: Word Length off is stored, and by-character dictation then hides the word shapes. */
    @Test
    public void drawerSettingPersistsAndDrivesDictation() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            Switch wordLength = openSettingsRow(controller.get(), "Word Length");
            assertTrue(wordLength.isChecked());
            wordLength.performClick();
            controller.recreate();
            assertFalse(openSettingsRow(controller.get(), "Word Length").isChecked());
            assertFalse("not stored", new app.talk.SettingsPreferences().getCharWordLength());
            // By character, the hidden line is now all stars and gaps instead of its words' lengths.
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            View page = DictationPagesTest.open(activity, R.id.tedict, "KeyboardHintFragment").getView();
            String shown = ((TextView) page.findViewById(R.id.dictationText)).getText().toString();
            assertTrue(shown, shown.startsWith("* * * * * * * * "));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    private static Switch openSettingsRow(LauncherActivity activity, String label) throws Exception {
        ShadowLooper.idleMainLooper();
        ((androidx.drawerlayout.widget.DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(android.view.Gravity.START, false);
        ShadowLooper.idleMainLooper();
        NavigationView drawer = activity.findViewById(R.id.navView);
        HistoryTest.textOf(drawer.getHeaderView(0), "Settings").performClick();
        TextView row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            row = HistoryTest.textOf(activity.getWindow().getDecorView(), label);
        }
        assertNotNull("no settings row " + label, row);
        return ((ViewGroup) row.getParent()).findViewById(R.id.widget1);
    }
}
