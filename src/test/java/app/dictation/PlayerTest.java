/*
 * Robolectric tests drive the talk player against a local TalkServer. Each test starts its own
 * server and points the app at it through the "talkdict.server" system property, and the shared
 * AppContext is reset on both sides of the test. Every test reaches the player through openPlayer,
 * which goes from the bees talk's detail page to a VideoPlayerActivity that is already playing.
 * The media player reports position and state from real threads, so the helpers poll: waitUntil
 * and idle sleep and advance the main looper in turn. Views are found by their exact shown text
 * (textOf), by settings tab and row (settingRow, turnOn), or are touched directly (tap).
 */
package app.dictation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.billing.LauncherActivity;
import app.media.MediaPlayer;
import app.talk.VideoPlayerActivity;
import com.dalvizo.base.MyMediaService;
import com.dalvizo.talkdict.R;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A Spanish-speaking user plays a talk: Spanish and English subtitles follow the position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class PlayerTest {
    /**
     * Spanish and English text of the talk's first cue; tests expect this pair on screen at or
     * just after position 0.
     */
    private static final String ES1 = "Cuando una abeja encuentra flores, vuela a casa y baila.";
    private static final String EN1 = "When a honeybee finds flowers, she flies home and dances.";
    /**
     * One server per test, started in start and stopped in stop.
     */
    private talkserver.TalkServer server;

    @Before
    public void start() throws Exception {
        // The reset comes before anything is built so that no talk, setting or log from an earlier
        // test is carried into this one.
        app.talk.AppContext.INSTANCE.reset();
        // Port 0 lets the server pick a free port; getBaseUrl reports the one it actually bound.
        server = talkserver.TalkServer.start(0);
        // Must be set before any activity is built, because the app reads the server address from
        // this property.
        System.setProperty("talkdict.server", server.getBaseUrl());
    }

    @After
    public void stop() {
        // The property is cleared and the context reset so the next test starts with neither this
        // server's address nor this test's state.
        server.stop();
        System.clearProperty("talkdict.server");
        app.talk.AppContext.INSTANCE.reset();
    }

    /** Opens the bees talk's detail, taps play and starts the player it asks for, waiting until it plays. */
    public static ActivityController<VideoPlayerActivity> openPlayer() throws Exception {
        // play taps the detail page's first Play and returns the intent the page started; the
        // asserts then pin it to the player class and the bees talk's name extra.
        Intent started = play(app.talk.SearchAndDetailTest.openBeesDetail());
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("why-bees-dance", started.getStringExtra("name"));
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views have sizes for the touch helpers.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
        MediaPlayer media = media(controller.get());
        // A positive duration as well as isPlaying shows the server's media was actually loaded,
        // not just that playback was requested.
        assertTrue("player not playing the server's media", waitUntil(() -> media.isPlaying() && media.getDurationSeconds() > 0));
        return controller;
    }

    @Test
    public void subtitlesFollowThePosition() throws Exception {
        VideoPlayerActivity player = openPlayer().get();
        // A tolerance of half a second absorbs how the media duration is rounded.
        assertEquals(17.0, media(player).getDurationSeconds(), 0.5);
        // The translation is shown first (swap is on by default), English under it.
        waitForLines(player, ES1, EN1);
        // Dragging the seek bar to the middle (8.5 s) shows the third line.
        SeekBar bar = player.findViewById(R.id.seekBar);
        // Calling the shadow's listener directly stands in for a user drag; passing fromUser true
        // makes the player treat it as a seek.
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        waitForLines(player, "La duración del baile indica a qué distancia está.", "The length of the dance tells how far away it is.");
        // Rewind (30 s) goes back to the start and its line.
        player.findViewById(R.id.rewindButton).performClick();
        waitForLines(player, ES1, EN1);
        // A double tap on the right half skips 5 s: the second line.
        View area = player.findViewById(R.id.touchArea);
        // Two taps in a row with no sleep between them fall inside a double-tap window, and tap
        // aims at 75 % of the width, in the right half.
        tap(area);
        tap(area);
        waitForLines(player, "El ángulo de su baile señala hacia la comida.", "The angle of her dance points toward the food.");
        // A single tap while playing hides the controls; another brings them back.
        View controls = player.findViewById(R.id.control);
        assertTrue(controls.isShown());
        // The pause keeps this single tap from being joined to the double tap just before it.
        Thread.sleep(400);
        tap(area);
        assertTrue("controls not hidden by a tap", waitUntil(() -> {
            // Each poll also advances the looper by 50 ms, so main-thread work posted with a delay
            // gets to run; a plain idleMainLooper runs only tasks already due.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return !controls.isShown();
        }));
        tap(area);
        assertTrue("controls not shown by a tap", waitUntil(controls::isShown));
    }

    /** Leaving the player keeps the position: the talk opened again goes on 1 s before the second it was left at. */
    @Test
    public void reopeningThePlayerGoesOnWhereItWasLeft() throws Exception {
        ActivityController<VideoPlayerActivity> controller = openPlayer();
        SeekBar bar = controller.get().findViewById(R.id.seekBar);
        // Seeks forward; the wait below makes sure the position has passed 5 s before the player
        // is left.
        Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 300, true);
        MediaPlayer media = media(controller.get());
        assertTrue(waitUntil(() -> media.getPositionSeconds() >= 5));
        // pause, stop and destroy take the activity through a full exit, which is when the
        // position is kept.
        controller.pause().stop().destroy();
        // The same intent opens the same talk in a new activity.
        MediaPlayer again = media(Robolectric.buildActivity(VideoPlayerActivity.class, controller.getIntent()).setup().get());
        assertTrue("player not playing again", waitUntil(again::isPlaying));
        // Gives the position time to update after playback resumes.
        idle(500);
        // Leaving at 5 s or later and going on 1 s earlier gives a start of at least 4 s.
        assertTrue("started at " + again.getPositionSeconds(), again.getPositionSeconds() >= 4);
    }

    /** "RewindSub": lines stay hidden except over the stretch just rewound. */
    @Test
    public void rewindForSubtitlesShowsLinesOnlyInTheRewoundStretch() throws Exception {
        VideoPlayerActivity player = openPlayer().get();
        // turnOn opens the Subtitle tab and clicks the switch in the RewindSub row.
        turnOn(player, "Subtitle", "RewindSub");
        // subtitleh is the line shown in place of the hidden subtitles, and subtitle1 is the first
        // real line.
        TextView hidden = player.findViewById(R.id.subtitleh), one = player.findViewById(R.id.subtitle1);
        SeekBar bar = player.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        drag.onProgressChanged(bar, 200, true);
        // Before any rewind only the placeholder shows, never the first line.
        assertTrue("line shown before any rewind", waitUntil(() -> hidden.isShown() && !one.isShown()));
        // Rewinding from 3.3 s shows the lines from 10 s before the target to the end of the line then playing (4.4 s).
        player.findViewById(R.id.rewindButton).performClick();
        waitForLines(player, ES1, EN1);
        // Inside the rewound stretch the placeholder gives way to the real lines.
        assertTrue(!hidden.isShown());
        // Past that line and a 4 s margin (at 9.9 s, in the third line) they are hidden again.
        drag.onProgressChanged(bar, 600, true);
        assertTrue("line shown past the rewound stretch", waitUntil(() -> hidden.isShown() && !one.isShown()));
    }

    /** With RewindSub on, a tap on the hidden line pauses and opens its switch; Back closes it and plays on, Back again leaves. */
    @Test
    public void backClosesTheRewindSubSwitchThenLeavesThePlayer() throws Exception {
        VideoPlayerActivity player = openPlayer().get();
        turnOn(player, "Subtitle", "RewindSub");
        // turnOn leaves the settings open, so Back is pressed twice, each followed by looper time,
        // before the player itself is checked.
        player.onBackPressed();
        idle(300);
        player.onBackPressed();
        idle(300);
        TextView hidden = player.findViewById(R.id.subtitleh);
        MediaPlayer media = media(player);
        assertTrue("no hidden line", waitUntil(() -> hidden.isShown() && media.isPlaying()));
        // Tapping the placeholder should pause playback and open its switch.
        hidden.performClick();
        idle(300);
        assertTrue("not paused for the switch", !media.isPlaying());
        // The first Back closes the switch; the player must stay open and start playing again.
        player.onBackPressed();
        idle(300);
        assertTrue("player left with the switch open", !player.isFinishing());
        assertTrue("not playing on", waitUntil(media::isPlaying));
        // With the switch closed, this Back has nothing else to close and finishes the activity.
        player.onBackPressed();
        assertTrue("player not left", player.isFinishing());
    }

    /** Sync Timing delays the lines against the media: "2.00" moves them 2 s later, reset brings them back. */
    @Test
    public void syncTimingShiftsTheLines() throws Exception {
        VideoPlayerActivity player = openPlayer().get();
        waitForLines(player, ES1, EN1);
        // Opens the Subtitle tab and scrolls until the Sync Timing row is shown, so its value
        // buttons can be found by text.
        settingRow(player, "Subtitle", "Sync Timing");
        TextView one = player.findViewById(R.id.subtitle1);
        textOf(player, "2.00").performClick();
        // Close to the start, a 2 s delay means the first cue is not due yet, so subtitle1 goes
        // hidden.
        assertTrue("line still shown 2 s before its start", waitUntil(() -> !one.isShown()));
        textOf(player, "Default").performClick();
        waitForLines(player, ES1, EN1);
    }

    /** Turning the translation line off takes its rows (its text size) out of the Subtitle list at once. */
    @Test
    public void turningALineOffRefreshesTheSubtitleList() throws Exception {
        VideoPlayerActivity player = openPlayer().get();
        // Clicking the Spanish switch turns that line off, because it starts out on.
        turnOn(player, "Subtitle", "Spanish");
        ArrayList<View> sizes = new ArrayList<>();
        assertTrue("the Spanish line's Text Size row stays", waitUntil(() -> {
            sizes.clear();
            // The two leading spaces match the indented Text Size label, and findViewsWithText
            // also finds it inside longer texts.
            player.getWindow().getDecorView().findViewsWithText(sizes, "  Text Size", View.FIND_VIEWS_WITH_TEXT);
            sizes.removeIf(v -> !v.isShown());
            // After hiding the views that are not shown, only the English line's Text Size row may
            // remain.
            return sizes.size() == 1;
        }));
    }

    /** Subtitle > Translate to opens the language list over the player; a choice is stored and closes it. */
    @Test
    public void translateToOpensTheLanguageListAndAChoiceClosesIt() throws Exception {
        VideoPlayerActivity player = openPlayer().get();
        // settingRow returns the row itself, which tapRow taps.
        app.talk2.LookupTest.tapRow(settingRow(player, "Subtitle", "Translate to"));
        idle(300);
        // getNextStartedActivity takes the intent off the queue, so it can be read only once.
        Intent started = Shadows.shadowOf(player).getNextStartedActivity();
        assertNotNull("no language list", started);
        // The language list is a LauncherActivity started with that intent, then given a second to
        // load its rows.
        LauncherActivity picker = Robolectric.buildActivity(LauncherActivity.class, started).setup().get();
        idle(1000);
        app.talk2.LookupTest.tapRow(HistoryTest.textOf(picker.getWindow().getDecorView(), "English"));
        idle(700);
        assertTrue(picker.isFinishing());
        // The choice is checked in the shared settings, not in the picker's views.
        assertEquals("en", app.talk.AppContext.shared.settings().translateLangCode());
    }

    /** The English line's words > menu > Translate Language opens the language list; a choice is stored and closes it. */
    @Test
    public void theLineWordsTranslateLanguageChoiceClosesTheList() throws Exception {
        VideoPlayerActivity player = openPlayer().get();
        waitForLines(player, ES1, EN1);
        // Tapping the English line pauses playback and opens its word panel.
        player.findViewById(R.id.subtitle2).performClick();
        idle(500);
        // The panel is the grandparent of the Vocabulary title, and its fifth child holds the menu
        // button as its first child.
        ViewGroup panel = (ViewGroup) textOf(player, "Vocabulary").getParent().getParent();
        ((ViewGroup) panel.getChildAt(4)).getChildAt(0).performClick();
        idle(500);
        RecyclerView rows = (RecyclerView) textOf(player, "Font Size").getParent().getParent();
        // Scrolling to the last item makes the RecyclerView bind the Translate Language row, so
        // textOf can find it.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        idle(200);
        app.talk2.LookupTest.tapRow(textOf(player, "Translate Language"));
        idle(300);
        LauncherActivity picker = Robolectric.buildActivity(LauncherActivity.class, Shadows.shadowOf(player).getNextStartedActivity()).setup().get();
        idle(1000);
        app.talk2.LookupTest.tapRow(HistoryTest.textOf(picker.getWindow().getDecorView(), "English"));
        idle(700);
        assertTrue("language list left open", picker.isFinishing());
        assertEquals("en", app.talk.AppContext.shared.settings().translateLangCode());
    }

    @Test
    public void leavingThePlayerKeepsAMediaNotification() throws Exception {
        // Leaves the player playing in the background with the media service bound.
        MediaPlayer media = playInTheBackground();
        // Its notification has a pause action.
        android.app.Application application = RuntimeEnvironment.getApplication();
        // getNotification looks up the notification posted under this id; with no such
        // notification the assert below fails.
        Notification shown = Shadows.shadowOf((android.app.NotificationManager)
                application.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(60946);
        assertNotNull("no media notification", shown);
        assertEquals("Mara Lind: Why bees dance", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause", shown.actions[0].title.toString());
        // send fires the action's PendingIntent as the device would when the button is pressed.
        shown.actions[0].actionIntent.send();
        assertTrue("pause from the notification did not pause", waitUntil(() -> !media.isPlaying()));
    }

    @Test
    public void playingInTheBackgroundPausesWhenAnotherAppTakesTheAudio() throws Exception {
        MediaPlayer media = playInTheBackground();
        // A call takes the audio: the device tells the focus holder of the loss.
        android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.AUDIO_SERVICE);
        // Robolectric records the last audio focus request, so calling its listener with
        // AUDIOFOCUS_LOSS stands in for the system taking the audio away.
        Shadows.shadowOf(audio).getLastAudioFocusRequest().listener
                .onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS);
        assertTrue("played on over the call", waitUntil(() -> !media.isPlaying()));
    }

    @Test
    public void theActiveLinesLookupPausesAndClosingItPlaysOn() throws Exception {
        VideoPlayerActivity player = openPlayer().get();
        waitForLines(player, ES1, EN1);
        MediaPlayer media = media(player);
        assertTrue("not playing", waitUntil(media::isPlaying));
        // Tapping the active Spanish line should pause playback and open a lookup panel titled
        // with that line.
        player.findViewById(R.id.subtitle1).performClick();
        idle(500);
        assertTrue("not paused for the lookup", !media.isPlaying());
        assertNotNull("no dictionary panel", textOf(player, "Word: " + ES1));
        player.onBackPressed();
        idle(500);
        // After Back the panel is gone (textOf finds no shown view) and playback resumes.
        assertEquals(null, textOf(player, "Word: " + ES1));
        assertTrue("player not playing again", waitUntil(media::isPlaying));
    }

    @Test
    public void tappingTheEnglishLineSpeaksItThroughTheDevicesTts() throws Exception {
        VideoPlayerActivity player = openPlayer().get();
        waitForLines(player, ES1, EN1);
        // Tapping the English line opens its words; the speaker button beside them reads the line aloud.
        player.findViewById(R.id.subtitle2).performClick();
        idle(500);
        TextView title = textOf(player, "Vocabulary");
        assertNotNull("no word panel", title);
        assertNotNull("no word buttons", textOf(player, "honeybee"));
        ((ViewGroup) title.getParent()).getChildAt(0).performClick();
        // The device's speech engine reports ready, then speaks.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Shadow TTS engines do not report ready on their own, so onInit is called here; the app
        // speaks only after it.
        Shadows.shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(EN1, Shadows.shadowOf(tts).getLastSpokenText());
        // The engine's language must be English, matching the line being read.
        assertEquals("en", Shadows.shadowOf(tts).getCurrentLanguage().getLanguage());
    }

    public static MediaPlayer media(VideoPlayerActivity player) {
        // The cast to PlayerActivity reaches getPlayerModel, which holds the media player.
        return ((PlayerActivity) player).getPlayerModel().getMediaPlayer();
    }

    /** Player settings > tab > the switch row with that label (scrolled to) turned on. */
    /** On the talk's page: taps its first Play and returns the player start it asks for. */
    public static Intent play(LauncherActivity activity) throws Exception {
        // playdownload0 is the first Play button on the talk's page.
        activity.findViewById(R.id.playdownload0).performClick();
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent; once it is found the next poll
        // reuses it, because getNextStartedActivity removes the intent from the queue. If nothing
        // is started within waitUntil's 10 s, null is returned.
        waitUntil(() -> (started[0] = started[0] != null ? started[0] : Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Background (Audio) on, Home: the player goes to the background and keeps playing. */
    private static MediaPlayer playInTheBackground() throws Exception {
        ActivityController<VideoPlayerActivity> controller = openPlayer();
        VideoPlayerActivity player = controller.get();
        // turnOn leaves the settings over the player, so the play button is clicked below only if
        // opening them stopped playback.
        turnOn(player, "Player", "Background (Audio)");
        MediaPlayer media = media(player);
        if (!media.isPlaying()) player.findViewById(R.id.playButton).performClick();
        // The device runs the app's media service when the session binds it.
        android.app.Application application = RuntimeEnvironment.getApplication();
        // The service is created directly and its binder is registered for its component, so the
        // app's bindService call connects to this instance.
        MyMediaService service = Robolectric.buildService(MyMediaService.class).create().get();
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MyMediaService.class), service.onBind(null));
        // pause and stop without destroy are what Home does to the activity.
        controller.pause().stop();
        idle(700);
        // Playback must survive the stop for the notification and focus tests to act on it.
        assertTrue("not playing in the background", media.isPlaying());
        return media;
    }

    private static void turnOn(VideoPlayerActivity player, String tab, String label) throws Exception {
        ViewGroup parent = settingRow(player, tab, label);
        // performClick toggles, so a switch is turned on only if it was off; every CompoundButton
        // that is a direct child of the row gets clicked.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof CompoundButton) parent.getChildAt(i).performClick();
        }
        idle(100);
    }

    /** Player settings > tab > the row with that label, scrolled into view. */
    public static ViewGroup settingRow(VideoPlayerActivity player, String tab, String label) throws Exception {
        player.findViewById(R.id.settingsButton).performClick();
        idle(200);
        textOf(player, tab).performClick();
        idle(500);
        TextView found = textOf(player, label);
        // Up to 40 rounds: each round scrolls every shown list to position i, capped at its last
        // item, so a row below the first screen is bound and shown in time.
        for (int i = 0; found == null && i < 40; i++) {
            for (RecyclerView rows : lists(player.getWindow().getDecorView(), new ArrayList<>())) {
                rows.scrollToPosition(Math.min(i, rows.getAdapter().getItemCount() - 1));
            }
            idle(100);
            found = textOf(player, label);
        }
        assertNotNull("no row " + label, found);
        // The label's parent is taken to be the row, so turnOn can find the switch beside the
        // label there.
        return (ViewGroup) found.getParent();
    }

    private static ArrayList<RecyclerView> lists(View view, ArrayList<RecyclerView> found) {
        // Depth-first walk collecting every shown RecyclerView; the caller's list is filled and
        // returned.
        if (view instanceof RecyclerView && view.isShown()) found.add((RecyclerView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    // Up to 10 s, running the main looper: the player reports positions and states from real threads.
    public static boolean waitUntil(BooleanSupplier done) throws Exception {
        // 200 rounds of 50 ms make the 10 s limit; the check after the loop gives the result,
        // including a last look after the final round.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    private static void tap(View area) {
        long now = android.os.SystemClock.uptimeMillis();
        // 75 % of the width and half the height is a point in the right half of the area, where a
        // double tap skips ahead.
        float x = area.getWidth() * 0.75f, y = area.getHeight() / 2f;
        // Down at now and up 50 ms later: one short tap delivered straight to the view.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void idle(long ms) throws Exception {
        // Each round sleeps 10 ms of real time but advances the looper by 50 ms; idle(300) takes 6
        // rounds, about 60 ms real and 300 ms of looper time.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static TextView textOf(VideoPlayerActivity player, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the string, ignoring case, so the
        // exact-match check below keeps only equal, shown text.
        player.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Views are cast to TextView without checking, which holds only if every match is a
        // TextView; null when nothing shown matches.
        for (View v : found) if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        return null;
    }

    private static void waitForLines(VideoPlayerActivity player, String first, String second) throws Exception {
        TextView one = player.findViewById(R.id.subtitle1), two = player.findViewById(R.id.subtitle2);
        // The wait ends quietly at the time limit; the asserts after it then report which line was
        // wrong.
        waitUntil(() -> one.isShown() && one.getText().toString().equals(first) && two.getText().toString().equals(second));
        assertEquals(first, one.getText().toString());
        assertEquals(second, two.getText().toString());
        assertTrue(one.isShown() && two.isShown());
    }
}
