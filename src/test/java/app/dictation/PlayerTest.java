package app.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;
import app.billing.LauncherActivity;
import app.talk.VideoPlayerActivity;
import com.dalvizo.talkdict.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A Spanish-speaking user plays a talk: English and Spanish subtitles follow the position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class PlayerTest {
    @Before
    @org.junit.After
    public void freshApp() {
        app.talk.AppContext.INSTANCE.reset();
    }

    /** Opens the bees talk's detail, taps play and starts the player it asks for, waiting until the player is ready. */
    public static org.robolectric.android.controller.ActivityController<VideoPlayerActivity> openPlayer() throws Exception {
        LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
        activity.findViewById(R.id.playdownload0).performClick();
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            started = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("player not started", started);
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("why-bees-dance", started.getStringExtra("name"));
        org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller =
                Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        VideoPlayerActivity player = controller.get();
        app.media.MediaPlayer media = ((PlayerActivity) player).getPlayerModel().getMediaPlayer();
        for (int i = 0; i < 200 && !(media.isPlaying() && media.getDurationSeconds() > 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("player not playing the server's media", media.isPlaying());
        return controller;
    }

    @Test
    public void subtitlesFollowThePosition() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            VideoPlayerActivity player = openPlayer().get();
            app.media.MediaPlayer media = ((PlayerActivity) player).getPlayerModel().getMediaPlayer();
            assertEquals(17.0, media.getDurationSeconds(), 0.5);
            // The translation is shown first (swap is on by default), English under it.
            waitForLines(player, "Cuando una abeja encuentra flores, vuela a casa y baila.",
                    "When a honeybee finds flowers, she flies home and dances.");
            // Dragging the seek bar to the middle (8.5 s) shows the third line.
            SeekBar bar = player.findViewById(R.id.seekBar);
            SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(bar);
            drag.onProgressChanged(bar, 500, true);
            drag.onStopTrackingTouch(bar);
            waitForLines(player, "La duración del baile indica a qué distancia está.",
                    "The length of the dance tells how far away it is.");
            // Rewind (30 s) goes back to the start and its line.
            player.findViewById(R.id.rewindButton).performClick();
            waitForLines(player, "Cuando una abeja encuentra flores, vuela a casa y baila.",
                    "When a honeybee finds flowers, she flies home and dances.");
            // A double tap on the right half skips 5 s: the second line.
            android.view.View area = player.findViewById(R.id.touchArea);
            tap(area);
            tap(area);
            waitForLines(player, "El ángulo de su baile señala hacia la comida.", "The angle of her dance points toward the food.");
            // A single tap while playing hides the controls; another brings them back.
            android.view.View controls = player.findViewById(R.id.control);
            assertTrue(controls.isShown());
            Thread.sleep(400);
            tap(area);
            for (int i = 0; i < 60 && controls.isShown(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertTrue("controls not hidden by a tap", !controls.isShown());
            tap(area);
            for (int i = 0; i < 60 && !controls.isShown(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("controls not shown by a tap", controls.isShown());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** "RewindSub": lines stay hidden except over the stretch just rewound. */
    @Test
    public void rewindForSubtitlesShowsLinesOnlyInTheRewoundStretch() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            VideoPlayerActivity player = openPlayer().get();
            player.findViewById(R.id.settingsButton).performClick();
            idle(200);
            textOf(player, "Subtitle").performClick();
            idle(500);
            androidx.recyclerview.widget.RecyclerView rows = null;
            for (android.view.View v = textOf(player, "English"); rows == null; v = (android.view.View) v.getParent()) {
                if (v instanceof androidx.recyclerview.widget.RecyclerView) rows = (androidx.recyclerview.widget.RecyclerView) v;
            }
            TextView label = null;
            for (int i = 0; label == null && i < rows.getAdapter().getItemCount(); i++) {
                rows.scrollToPosition(i);
                idle(100);
                label = textOf(player, "RewindSub");
            }
            StringBuilder all = new StringBuilder();
            texts(player.getWindow().getDecorView(), all);
            assertNotNull("no RewindSub switch; texts: " + all, label);
            find((android.view.View) label.getParent(), android.widget.CompoundButton.class).performClick();
            idle(500);
            TextView hidden = player.findViewById(R.id.subtitleh), one = player.findViewById(R.id.subtitle1);
            SeekBar bar = player.findViewById(R.id.seekBar);
            SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
            drag.onProgressChanged(bar, 200, true);
            assertTrue("line shown before any rewind", waitHidden(hidden, one));
            // Rewinding from 3.3 s shows the lines from 10 s before the target up to the end of the line that was playing (4.4 s).
            player.findViewById(R.id.rewindButton).performClick();
            waitForLines(player, "Cuando una abeja encuentra flores, vuela a casa y baila.",
                    "When a honeybee finds flowers, she flies home and dances.");
            assertTrue(!hidden.isShown());
            // Past that line and a 4 s margin (at 9.9 s, in the third line) they are hidden again.
            drag.onProgressChanged(bar, 600, true);
            assertTrue("line shown past the rewound stretch", waitHidden(hidden, one));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    @Test
    public void leavingThePlayerKeepsAMediaNotification() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller = openPlayer();
            VideoPlayerActivity player = controller.get();
            // Player settings > Player > "Background (Audio)" on.
            player.findViewById(R.id.settingsButton).performClick();
            idle(200);
            textOf(player, "Player").performClick();
            idle(500);
            TextView label = textOf(player, "Background (Audio)");
            assertNotNull("no background switch", label);
            find((android.view.View) label.getParent(), android.widget.CompoundButton.class).performClick();
            idle(100);
            app.media.MediaPlayer media = ((PlayerActivity) player).getPlayerModel().getMediaPlayer();
            if (!media.isPlaying()) player.findViewById(R.id.playButton).performClick();
            // The device runs the app's media service when the session binds it.
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            com.dalvizo.base.MyMediaService service = Robolectric.buildService(com.dalvizo.base.MyMediaService.class).create().get();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                    new android.content.ComponentName(app, com.dalvizo.base.MyMediaService.class), service.onBind(null));
            // Home: the player goes to the background and its notification stays, with a pause action.
            controller.pause().stop();
            idle(700);
            assertTrue("still playing in the background", media.isPlaying());
            android.app.Notification shown = Shadows.shadowOf((android.app.NotificationManager)
                    app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(60946);
            assertNotNull("no media notification", shown);
            assertEquals("Mara Lind: Why bees dance", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
            assertEquals("Pause", shown.actions[0].title.toString());
            shown.actions[0].actionIntent.send();
            idle(700);
            assertTrue("pause from the notification did not pause", !media.isPlaying());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    @Test
    public void tappingTheEnglishLineSpeaksItThroughTheDevicesTts() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            VideoPlayerActivity player = openPlayer().get();
            String english = "When a honeybee finds flowers, she flies home and dances.";
            waitForLines(player, "Cuando una abeja encuentra flores, vuela a casa y baila.", english);
            // Tapping the English line opens its words; the speaker button beside them reads the line aloud.
            player.findViewById(R.id.subtitle2).performClick();
            idle(500);
            TextView title = textOf(player, "Vocabulary");
            assertNotNull("no word panel", title);
            assertNotNull("no word buttons", textOf(player, "honeybee"));
            ((android.view.ViewGroup) title.getParent()).getChildAt(0).performClick();
            // The device's speech engine reports ready, then speaks.
            android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
            Shadows.shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
            assertEquals(english, Shadows.shadowOf(tts).getLastSpokenText());
            assertEquals("en", Shadows.shadowOf(tts).getCurrentLanguage().getLanguage());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    // The lines follow the position on the player's 300 ms poll timer (a real thread).
    private static boolean waitHidden(TextView hidden, TextView line) throws Exception {
        for (int i = 0; i < 60 && !(hidden.isShown() && !line.isShown()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return hidden.isShown() && !line.isShown();
    }

    private static void tap(android.view.View area) {
        long now = android.os.SystemClock.uptimeMillis();
        float x = area.getWidth() * 0.75f, y = area.getHeight() / 2f;
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    static TextView textOf(VideoPlayerActivity player, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        player.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View v : found) if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        return null;
    }

    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T f = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void texts(android.view.View view, StringBuilder shown) {
        if (view instanceof TextView && view.isShown()) {
            shown.append('[').append(view.getClass().getSimpleName()).append(':').append(((TextView) view).getText()).append(']');
        } else if (view.isShown() && !(view instanceof android.view.ViewGroup)) shown.append("{" + view.getClass().getSimpleName() + "}");
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), shown);
        }
    }

    private static void waitForLines(VideoPlayerActivity player, String first, String second) throws Exception {
        TextView one = player.findViewById(R.id.subtitle1), two = player.findViewById(R.id.subtitle2);
        for (int i = 0; i < 60 && !(one.isShown() && one.getText().toString().equals(first) && two.getText().toString().equals(second)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(first, one.getText().toString());
        assertEquals(second, two.getText().toString());
        assertTrue(one.isShown() && two.isShown());
    }
}
