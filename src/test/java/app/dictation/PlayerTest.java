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
    public void freshApp() {
        app.talk.AppContext.INSTANCE.reset();
    }

    /** Opens the bees talk's detail, taps play and starts the player it asks for, waiting until the player is ready. */
    public static VideoPlayerActivity openPlayer() throws Exception {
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
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        app.media.MediaPlayer media = ((PlayerActivity) player).getPlayerModel().getMediaPlayer();
        for (int i = 0; i < 200 && !(media.isPlaying() && media.getDurationSeconds() > 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("player not playing the server's media", media.isPlaying());
        return player;
    }

    @Test
    public void subtitlesFollowThePosition() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            VideoPlayerActivity player = openPlayer();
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
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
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
