/*
 * Drives dictionary lookups from the video player's subtitle line, and the talk page's web popup,
 * through Robolectric against a local TalkServer started per test. Each test puts the server's
 * base URL in the talkdict.server system property, since the asserted provider addresses begin
 * with it, and its finally block clears the property and stops the server. The private helpers
 * share one rhythm: act on a view, then settle, which sleeps and drains the main looper so server
 * replies and posted work land before the next find. lookUp opens the panel, find and urls read it
 * back, and spokenOnceTheEngineIsReady and hear fire the speech engine's and the recognizer's
 * callbacks by hand.
 */
package app.talk2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;
import app.billing.LauncherActivity;
import app.dictation.PlayerTest;
import app.talk.VideoPlayerActivity;
import com.dalvizo.talkdict.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** A word of the player's transcript line is looked up in the dictionary panel's providers. */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    /**
     * Resets the shared app state before each test, so a provider choice, translate language or
     * Pronounce setting saved by one test cannot change another test's expected URLs.
     */
    @Before
    public void freshApp() {
        app.talk.AppContext.INSTANCE.reset();
    }

    @Test
    public void tappingATranscriptWordLoadsEachProvidersUrlForIt() throws Exception {
        // Each test starts its own server and stops it in finally, so a failed assertion does not
        // leave it running into the next test.
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // Opens the player through PlayerTest's helper; lookUp then waits for its first
            // subtitle line to get text.
            VideoPlayerActivity player = PlayerTest.openPlayer().get();
            ViewGroup pop = lookUp(player, "honeybee");
            assertNotNull(find(pop, "Word: honeybee"));
            // "Pronounce" is on by default: the word is spoken.
            assertEquals("honeybee", spokenOnceTheEngineIsReady());
            // Three providers; the first, the translator, loads the word with source and target languages.
            assertEquals("https://translate.google.com/?op=translate&sl=en&tl=en&text=honeybee", urls(pop).get(0));
            // Choosing "Talk index" loads its address built from the word.
            find(pop, "Talk index").performClick();
            // Twenty settle steps give the tab about a second of sleeps, each followed by a looper
            // drain, to fetch its page before its URL is read.
            settle(20);
            // Index 2 is the third WebView in depth-first order, the Talk index tab's, because
            // urls lists every WebView the panel holds in tab order.
            assertEquals(server.getBaseUrl() + "/dict/talks?w=honeybee", urls(pop).get(2));

            // The choice is kept: a lookup in a new player opens on "Talk index" with the new word.
            player = Robolectric.buildActivity(VideoPlayerActivity.class, player.getIntent()).setup().get();
            // The new player instance shares nothing in memory with the old one except the app
            // state, so finding Talk index checked here shows the choice was saved.
            pop = lookUp(player, "flowers");
            assertTrue(((CompoundButton) find(pop, "Talk index")).isChecked());
            assertEquals(server.getBaseUrl() + "/dict/talks?w=flowers", urls(pop).get(2));

            // The panel's menu turns "Pronounce" off; from then on (in a new player too) a looked-up word is not spoken.
            ViewGroup panel = (ViewGroup) find(pop, "Talk index").getParent().getParent();
            ((ViewGroup) panel.getChildAt(4)).getChildAt(0).performClick();
            // The click just above goes to the first child of the panel's fifth child, the footer
            // as the other tests call it, and opens the panel's menu; the wait lets the menu's
            // rows appear before Pronounce is looked for, because find skips views that are not
            // shown.
            settle(20);
            ViewGroup row = (ViewGroup) find(pop, "Pronounce").getParent();
            // The Pronounce row's second child is its switch; clicking it turns speaking off for
            // every later lookup.
            row.getChildAt(1).performClick();
            settle(5);
            // The same menu puts "Talk examples" in place of the first provider.
            android.widget.Spinner first = (android.widget.Spinner) ((ViewGroup) find(pop, "#1").getParent()).getChildAt(1);
            for (int i = 0; i < first.getCount(); i++) if (first.getItemAtPosition(i).equals("Talk examples")) first.setSelection(i);
            settle(5);
            player = Robolectric.buildActivity(VideoPlayerActivity.class, player.getIntent()).setup().get();
            pop = lookUp(player, "dances");
            // The new player's engine is made ready but nothing has been spoken, so the shadow
            // reports null as its last spoken text.
            assertEquals(null, spokenOnceTheEngineIsReady());
            // The segments group is the parent of the Talk index tab; its first child now reads
            // Talk examples because the first provider was replaced.
            ViewGroup segments = (ViewGroup) find(pop, "Talk index").getParent();
            assertEquals("Talk examples", ((TextView) segments.getChildAt(0)).getText().toString());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    @Test
    public void translateLanguageFromThePanelMenuGoesIntoTheTranslatorUrlAndTheWebPage() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            VideoPlayerActivity player = PlayerTest.openPlayer().get();
            ViewGroup pop = lookUp(player, "honeybee");
            // The panel is the grandparent of the Talk index tab, the same path the first test
            // takes to reach the menu's opener.
            ViewGroup panel = (ViewGroup) find(pop, "Talk index").getParent().getParent();
            ((ViewGroup) panel.getChildAt(4)).getChildAt(0).performClick();
            settle(20);
            // The Translate Language row opens the language list in a main host over the player.
            tapRow(find(pop, "Translate Language"));
            // Lets the row's tap start the language page before the next started activity is read.
            settle(5);
            // getNextStartedActivity gives the intent the player launched, or null if it launched
            // none, so the assertNotNull below fails with its message when the row started
            // nothing.
            android.content.Intent started = Shadows.shadowOf(player).getNextStartedActivity();
            assertNotNull("no language page", started);
            // The picker is built from that intent as a separate LauncherActivity, so its choice
            // can reach the player's panel only through saved app state.
            LauncherActivity picker = Robolectric.buildActivity(LauncherActivity.class, started).setup().get();
            settle(20);
            tapRow(find(picker.getWindow().getDecorView(), "Español"));
            settle(20);
            // Choosing a language finishes the picker; isFinishing being true shows it closed
            // itself rather than waiting for Back.
            assertTrue(picker.isFinishing());
            // The translator now asks for Spanish, here and in a new player's panel.
            find(pop, "Default translator").performClick();
            // Tapping the Default translator tab makes it load again with the new target language;
            // ten steps give the reload time before index 0 is read.
            settle(10);
            // Compared with the first test, tl has changed from en to es while sl stays en.
            assertEquals("https://translate.google.com/?op=translate&sl=en&tl=es&text=honeybee", urls(pop).get(0));
            player = Robolectric.buildActivity(VideoPlayerActivity.class, player.getIntent()).setup().get();
            pop = lookUp(player, "flowers");
            assertEquals("https://translate.google.com/?op=translate&sl=en&tl=es&text=flowers", urls(pop).get(0));
            // The panel's web button opens the current provider's page for the word in a main host.
            ViewGroup footer = (ViewGroup) ((ViewGroup) find(pop, "Talk index").getParent().getParent()).getChildAt(4);
            // The footer's fourth child is the web button; it starts a new activity instead of
            // loading in the panel, so its intent is read straight after the click.
            footer.getChildAt(3).performClick();
            started = Shadows.shadowOf(player).getNextStartedActivity();
            LauncherActivity page = Robolectric.buildActivity(LauncherActivity.class, started).setup().get();
            settle(10);
            // The page's WebView loaded the same address the translator tab shows, so the web
            // button follows the provider currently shown.
            assertEquals("https://translate.google.com/?op=translate&sl=en&tl=es&text=flowers",
                    Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** Back leaves the web page opened from the lookup at once, then closes the lookup a panel at a time; the player plays on. */
    @Test
    public void backFromTheWebPageAndTheLookupGoesOneStepAtATimeAndThePlayerPlaysOn() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // The controller is kept so the player can be taken through pause, stop and the return
            // path, as happens while another activity covers it.
            org.robolectric.android.controller.ActivityController<VideoPlayerActivity> controller = PlayerTest.openPlayer();
            VideoPlayerActivity player = controller.get();
            ViewGroup pop = lookUp(player, "honeybee");
            app.media.MediaPlayer media = PlayerTest.media(player);
            // The lookup itself paused the media, which lets the later isPlaying check show a real
            // resume.
            assertTrue("not paused for the lookup", !media.isPlaying());
            ViewGroup footer = (ViewGroup) ((ViewGroup) find(pop, "Talk index").getParent().getParent()).getChildAt(4);
            footer.getChildAt(3).performClick();
            // Stopping the player before the web page is built follows the lifecycle order Android
            // uses when a new activity covers the old one.
            controller.pause().stop();
            LauncherActivity page = Robolectric.buildActivity(LauncherActivity.class, Shadows.shadowOf(player).getNextStartedActivity()).setup().get();
            settle(10);
            // One Back on the web page finishes it at once; no history in its WebView is stepped
            // through first.
            page.onBackPressed();
            assertTrue("web page not left", page.isFinishing());
            // restart, start and resume bring the player back to the foreground in the order the
            // system uses on return.
            controller.restart().start().resume();
            settle(5);
            // The dictionary panel closes first, the line's words stay; then they close and the player plays again.
            player.onBackPressed();
            settle(10);
            // After the first Back the Word header is gone, while the line's word buttons, which
            // include finds, stay shown.
            assertEquals(null, find(pop, "Word: honeybee"));
            assertNotNull(find(pop, "finds"));
            player.onBackPressed();
            settle(10);
            assertEquals(null, find(pop, "finds"));
            // waitUntil polls for playback, since resuming the media after the last Back may take
            // more than one looper pass.
            assertTrue("player not playing again", PlayerTest.waitUntil(media::isPlaying));
            // The second Back closed only the lookup; the player activity itself stays open.
            assertTrue(!player.isFinishing());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    @Test
    public void theMicButtonSpeaksTheWordThenHearingItMarksItMatchedAndCloses() throws Exception {
        // The recognizer setup comes before the player opens, so the app finds a microphone, a
        // recognition service and the recording permission when the mic button is tapped.
        deviceWithMicAndRecognizer();
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            VideoPlayerActivity player = PlayerTest.openPlayer().get();
            ViewGroup pop = lookUp(player, "honeybee");
            ViewGroup footer = (ViewGroup) ((ViewGroup) find(pop, "Talk index").getParent().getParent()).getChildAt(4);
            // The footer's second child is the mic button.
            footer.getChildAt(1).performClick();
            settle(10);
            // Unpaid, an action may first offer the purchase (BaseScreen.showAdOrRun); No goes on.
            View no = find(player.getWindow().getDecorView(), "No");
            // The purchase offer appears on some runs only, so No is tapped when it is shown and
            // the test otherwise goes straight on.
            if (no != null) {
                no.performClick();
                settle(10);
            }
            // The banner speaks the word, then listens and shows it.
            assertEquals("honeybee", spokenOnceTheEngineIsReady());
            settle(10);
            // The banner is found by its full text, the tts_ready string, a space and the word,
            // which shows it is waiting for speech after speaking.
            TextView banner = (TextView) find(player.getWindow().getDecorView(), player.getString(R.string.tts_ready) + " honeybee");
            assertNotNull("banner not listening", banner);
            // Another word leaves it waiting; the word itself (any case) marks it matched: dimmed and hidden, then the banner closes.
            hear("flowers");
            // A result holding a different word leaves the banner shown.
            assertTrue(banner.isShown());
            hear("Honeybee");
            // The matched banner is hidden with INVISIBLE, not GONE, while its parent stays on
            // screen for the moment.
            assertEquals(View.INVISIBLE, banner.getVisibility());
            assertTrue(((View) banner.getParent()).isShown());
            // Advancing the main looper's clock by one second runs the delayed close; without it
            // the parent would still be shown.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            assertTrue(!((View) banner.getParent()).isShown());
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** The talk page's TED.com button shows the talk's web page in a popup over the page; Back closes it. */
    @Test
    public void theTalkPagesWebButtonLoadsTheTalksPageInThePopup() throws Exception {
        talkserver.TalkServer server = talkserver.TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
        try {
            // openBeesDetail runs the search and opens the bees talk's page that holds the web
            // button.
            LauncherActivity activity = app.talk.SearchAndDetailTest.openBeesDetail();
            find(activity.getWindow().getDecorView(), "TED.com").performClick();
            settle(20);
            WebView web = activity.findViewById(R.id.WEB_VIEW);
            // The popup loads the server's talk page with lang=en; the address starts with the
            // test server's base URL.
            assertEquals(server.getBaseUrl() + "/talks/why-bees-dance?lang=en", Shadows.shadowOf(web).getLastLoadedUrl());
            activity.onBackPressed();
            settle(10);
            // Back hides the popup's WebView and leaves the talk page with its title shown.
            assertTrue(!web.isShown());
            assertNotNull(find(activity.getWindow().getDecorView(), "Mara Lind: Why bees dance"));
        } finally {
            server.stop();
            System.clearProperty("talkdict.server");
        }
    }

    /** The device recognizer hears the given speech. */
    private static void hear(String speech) throws InterruptedException {
        android.os.Bundle said = new android.os.Bundle();
        // The results carry one candidate, the given string, in the list stored under
        // RESULTS_RECOGNITION, where a recognition listener reads its candidates.
        said.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(java.util.Arrays.asList(speech)));
        // triggerOnResults delivers the bundle to the listener of the most recently created
        // SpeechRecognizer, so hear must follow the app's start of listening.
        Shadows.shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said);
        settle(1);
    }

    /** A tap on the list row holding this view (the lists take taps as touches). */
    public static void tapRow(View view) {
        // Climbs parents to the view whose parent is the RecyclerView, so the touch goes to the
        // list at that row's bounds; the given view must sit inside a RecyclerView.
        View item = view;
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
        ViewGroup list = (ViewGroup) item.getParent();
        // getLeft and getTop are relative to the list, so x and y are the row's centre in the
        // list's coordinates; a row at left 0, width 400, top 120, height 80 is touched at (200,
        // 160).
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so the list sees a short tap, not a
        // long press or a drag.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the player's first subtitle line, then the given word among the line's word buttons. */
    private static ViewGroup lookUp(VideoPlayerActivity player, String word) throws Exception {
        TextView line = player.findViewById(R.id.subtitle1);
        // Waits up to 60 settle steps, about three seconds, for the subtitle to get text, because
        // a click on an empty line has no words to offer.
        for (int i = 0; i < 60 && line.getText().length() == 0; i++) settle(1);
        line.performClick();
        ViewGroup pop = player.findViewById(R.id.POP_HOST);
        // The word buttons arrive after the click; find matches only shown views, so the loop ends
        // once the button is on screen.
        for (int i = 0; i < 40 && find(pop, word) == null; i++) settle(1);
        // If the word never appeared, find returns null and this click throws, failing the test at
        // the lookup.
        find(pop, word).performClick();
        // The panel counts as open once its header reads "Word: " followed by the word; five more
        // steps let its provider tabs start loading.
        for (int i = 0; i < 60 && find(pop, "Word: " + word) == null; i++) settle(1);
        settle(5);
        return pop;
    }

    /** The device has a microphone and a speech recognizer, and the user allows recording. */
    public static void deviceWithMicAndRecognizer() {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowPackageManager device = Shadows.shadowOf(application.getPackageManager());
        device.setSystemFeature("android.hardware.microphone", true);
        // A component is registered as a service answering the RecognitionService action, so a
        // query for speech recognizers finds one.
        android.content.ComponentName asr = new android.content.ComponentName("org.example.asr", "org.example.asr.Recognizer");
        device.addServiceIfNotPresent(asr);
        device.addIntentFilterForService(asr, new android.content.IntentFilter("android.speech.RecognitionService"));
        // Binding to that component succeeds with a plain Binder, so the app's bind to the
        // recognizer does not fail.
        Shadows.shadowOf(application).setComponentNameAndServiceForBindService(asr, new android.os.Binder());
        // RECORD_AUDIO is granted ahead of time, so no permission prompt interrupts the mic flow.
        Shadows.shadowOf(application).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    /** The host's speech engine reports ready (Robolectric's never does by itself); returns what was spoken. */
    private static String spokenOnceTheEngineIsReady() {
        // The last TextToSpeech instance is the newest player's, so after a new player is built
        // this reads that player's engine.
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Returns null when nothing has been spoken, which the Pronounce-off check compares
        // against.
        return tts.getLastSpokenText();
    }

    /**
     * One step sleeps 50 ms so background work such as server replies can finish, then runs
     * everything queued on the main looper; twenty steps are about one second of sleeping.
     */
    private static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first search in child order for the first shown TextView whose text equals the string
     * exactly; hidden views never match, so null also means the text is not on screen.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The addresses the panel's provider tabs loaded, in tab order. */
    private static List<String> urls(View v) {
        // One entry per WebView in depth-first order, so index 0 is the first provider tab and
        // index 2 the third.
        List<String> out = new ArrayList<>();
        if (v instanceof WebView) out.add(Shadows.shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(urls(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
