/*
 * Robolectric tests of the saved-talk lists: downloading a talk with New Dictation, resuming a
 * download cut off part way, bookmarks, the rules for deleting, offline mode and a failed
 * download. setUp gives every test a fresh AppContext and its own TalkServer, and tearDown stops
 * that server and clears the server property. A restart is finish, AppContext.INSTANCE.reset and a
 * newly built LauncherActivity, so whatever is listed afterwards was rebuilt from what the app
 * wrote to storage. The static helpers find views by text or type, dispatch taps and long presses,
 * and poll conditions while running the main looper; other test classes in the package reuse them.
 */
package app.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.billing.LauncherActivity;
import com.dalvizo.talkdict.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import talkserver.TalkServer;

@RunWith(RobolectricTestRunner.class)
public class MyListTest {
    /**
     * The talk's key in the item store and the base name of its media and image files.
     */
    private static final String BEES = "why-bees-dance";
    /**
     * aMediaFileTheServerLacksEndsInTheFailedAlert swaps in a server with other data, so tearDown
     * stops whichever server is current.
     */
    private TalkServer server;

    @Before
    public void setUp() throws Exception {
        // AppContext's stores outlive a test: start each test with a fresh app, as the program's own reset does.
        AppContext.INSTANCE.reset();
        server = TalkServer.start(0);
        System.setProperty("talkdict.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("talkdict.server");
    }

    @Test
    public void newDictationDownloadsTheTalkIntoMyListWhichSurvivesARestart() throws Exception {
        LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
        View downloading = activity.findViewById(R.id.downloading);
        View downloaded = activity.findViewById(R.id.download1);
        activity.findViewById(R.id.newdictation).performClick();
        // A one-element array lets the lambda record a result; |= keeps it true once the progress
        // view has been seen on any check.
        boolean[] progressShown = {false};
        waitFor(() -> {
            progressShown[0] |= downloading.isShown();
            // waitFor checks the condition after every looper task, which is what lets a
            // short-lived progress state be seen.
            return downloaded.isShown();
        });
        assertTrue("no progress shown while downloading", progressShown[0]);
        MovieItem bees = AppContext.INSTANCE.itemStore().findItem(BEES);
        assertTrue("media missing", new File(bees.getFinalPath()).isFile());
        // A length equal to the server's data file shows the whole file arrived.
        assertEquals(new File("stubs/server/data/media/" + BEES + ".mp3").length(), new File(bees.getFinalPath()).length());
        assertTrue("image missing", new File(AppFiles.imagePath(BEES)).isFile());

        activity.onBackPressed();
        // Tab 0 is the list of saved talks.
        tab(activity, 0);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> shows(root, "Why bees dance"));

        // Deleting a saved talk is gated: unpaid, the purchase prompt shows and the talk stays.
        longPress(rowOf(root, "Why bees dance"));
        tapText(root, "Delete");
        assertTrue("no purchase prompt", activity.getConfirmHelper().isShowing());
        assertTrue(activity.getConfirmHelper().getTitle().contains(activity.getString(R.string.buy_prompt)));
        // The talk is still among the store's online names, so the delete did not happen.
        assertTrue(AppContext.INSTANCE.itemStore().onlineNames().contains(BEES));

        // A restart of the app (fresh stores) and its activity lists the talk again from what was saved.
        activity.finish();
        // Clears the in-memory stores, so the new activity must rebuild the list from saved files.
        AppContext.INSTANCE.reset();
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View list = again.getWindow().getDecorView();
        waitFor(() -> shows(list, "Why bees dance"));
        // The list's search keeps talks with every word in their title or description.
        androidx.appcompat.widget.SearchView search = shown(list, androidx.appcompat.widget.SearchView.class);
        search.setQuery("zebra", true);
        // Both parts are required, so the wait cannot pass while the old row is still shown.
        waitFor(() -> shows(list, "No results.") && rowOf(list, "Why bees dance") == null);
        // Both words occur in the talk's title or description, so its row comes back.
        search.setQuery("honeybee dances", true);
        waitFor(() -> rowOf(list, "Why bees dance") != null);
        // Its row opens the talk, shown as downloaded.
        tap(rowOf(again.getWindow().getDecorView(), "Why bees dance"));
        // The title bar starts with the speaker and then the title; download1 being shown marks
        // the talk as downloaded.
        waitFor(() -> shows(again.findViewById(R.id.txtTitle), "Mara Lind: Why bees dance") && again.findViewById(R.id.download1).isShown());
        // Back from the talk lists it again.
        again.onBackPressed();
        waitFor(() -> rowOf(list, "Why bees dance") != null);
    }

    @Test
    public void aDownloadCutOffByTheEndOfTheAppFinishesAfterARestart() throws Exception {
        LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
        activity.findViewById(R.id.newdictation).performClick();
        waitFor(() -> activity.findViewById(R.id.downloading).isShown());
        // The saved downloads while it runs, and no media, are what an end of the process leaves.
        java.nio.file.Path saved = new File(AppFiles.buildCommentUrl("Downloads.2", activity)).toPath();
        // Read while the download runs, so these bytes record it as still pending.
        byte[] running = java.nio.file.Files.readAllBytes(saved);
        waitFor(() -> activity.findViewById(R.id.download1).isShown());
        File media = new File(AppContext.INSTANCE.itemStore().findItem(BEES).getFinalPath());
        activity.finish();
        // Deleting the media and writing back the pending record rebuild what a process ended
        // mid-download leaves: a pending entry and no file. assertTrue fails the test if the file
        // was not there to delete.
        assertTrue(media.delete());
        java.nio.file.Files.write(saved, running);
        AppContext.INSTANCE.reset();
        // A fresh activity on reset stores is expected to read the pending record and start the
        // download again.
        View list = Robolectric.buildActivity(LauncherActivity.class).setup().get().getWindow().getDecorView();
        // The download starts again and ends: the media is there and the row is a plain talk row.
        waitFor(() -> media.isFile() && AppContext.INSTANCE.downloads().count() == 0 && rowOf(list, "Why bees dance") != null
                && shown(rowOf(list, "Why bees dance"), android.widget.ProgressBar.class) == null);
    }

    @Test
    public void bookmarkingMovesTheTalkToBookmarksWhichSurviveARestartAndBack() throws Exception {
        LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
        // The bookmark button is the first of the detail's title bar buttons.
        ((ViewGroup) activity.findViewById(R.id.sectionTwoContainer)).getChildAt(0).performClick();
        activity.onBackPressed();
        tab(activity, 0);
        // Bookmark is a segment of the list screen, switching it from recent talks to bookmarks.
        tapText(activity.getWindow().getDecorView(), "Bookmark");
        waitFor(() -> shows(activity.getWindow().getDecorView(), "Why bees dance"));

        activity.finish();
        AppContext.INSTANCE.reset();
        org.robolectric.android.controller.ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        tapText(controller.get().getWindow().getDecorView(), "Bookmark");
        waitFor(() -> shows(controller.get().getWindow().getDecorView(), "Why bees dance"));
        // A recreate (e.g. rotation) comes back to the Bookmark list, still listing the talk.
        controller.recreate();
        // After recreate, controller.get() returns the new activity; the earlier reference is the
        // destroyed one.
        LauncherActivity again = controller.get();
        View root = again.getWindow().getDecorView();
        // The navigation destination shows the Bookmark segment was kept across the recreate.
        assertEquals(R.id.bookmarkDestination, destination(again));
        waitFor(() -> shows(root, "Why bees dance"));
        // A bookmark row opens its talk.
        tap(rowOf(root, "Why bees dance"));
        waitFor(() -> shows(again.findViewById(R.id.txtTitle), "Mara Lind: Why bees dance"));
        again.onBackPressed();
        waitFor(() -> rowOf(root, "Why bees dance") != null);
        // Deleting a bookmark is not gated: it leaves the list, and Recent is one tap away.
        longPress(rowOf(root, "Why bees dance"));
        tapText(root, "Delete");
        waitFor(() -> shows(root, "No bookmarks."));
        // The bookmark is gone from the store itself, not only hidden from the list.
        assertFalse(AppContext.INSTANCE.itemStore().getBookmarks().contains(BEES));
        tapText(root, "Recent");
        assertEquals(R.id.myListDestination, destination(again));
        // The offline switch (first title-bar button) lists only downloaded talks: none here.
        ((ViewGroup) again.findViewById(R.id.sectionTwoContainer)).getChildAt(0).performClick();
        // Offline mode lists only downloaded talks, and nothing was downloaded in this test, so
        // the offline empty message shows.
        waitFor(() -> shows(root, "No Offline Dictation") && rowOf(root, "Why bees dance") == null);
        assertTrue(AppContext.INSTANCE.isOffline());
        ((ViewGroup) again.findViewById(R.id.sectionTwoContainer)).getChildAt(0).performClick();
        // A second click turns offline mode off; with nothing downloaded, the Recent list is empty
        // as well.
        waitFor(() -> shows(root, "No talks."));
        assertFalse(AppContext.INSTANCE.isOffline());
    }

    @Test
    public void aMediaFileTheServerLacksEndsInTheFailedAlert() throws Exception {
        // The same talks, less the media file of this one.
        java.nio.file.Path data = java.nio.file.Files.createTempDirectory("talks");
        // Copies the default data tree into a temporary directory, leaving out only this talk's
        // mp3, so the talk's record exists but its media request fails.
        java.nio.file.Path from = TalkServer.defaultDataDir().toPath();
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                // Directories are copied as well, and walk visits a directory before its contents,
                // so each file's target folder already exists when the file is copied.
                if (!f.endsWith("media/" + BEES + ".mp3")) java.nio.file.Files.copy(f, data.resolve(from.relativize(f).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The first server is stopped and replaced; the property is pointed at the new one's port.
        server.stop();
        server = TalkServer.start(0, data.toFile());
        System.setProperty("talkdict.server", server.getBaseUrl());
        LauncherActivity activity = SearchAndDetailTest.openBeesDetail();
        activity.findViewById(R.id.newdictation).performClick();
        waitFor(() -> shows(activity.getWindow().getDecorView(), "New Dictation Failed"));
        // The failed download leaves no media file at the talk's final path.
        assertFalse(new File(AppContext.INSTANCE.itemStore().findItem(BEES).getFinalPath()).exists());
    }

    /** The list row (a child of a RecyclerView) that shows this title. */
    static View rowOf(View root, String title) {
        // Depth-first with children searched first, so the deepest match wins; a view counts as a
        // row when its parent is a RecyclerView and some shown text inside it contains the title.
        View row = null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount() && row == null; i++) row = rowOf(((ViewGroup) root).getChildAt(i), title);
        }
        if (row == null && root.getParent() instanceof androidx.recyclerview.widget.RecyclerView && shows(root, title)) return root;
        return row;
    }

    static int destination(LauncherActivity activity) {
        // The id of the current destination in the navigation graph hosted in navigation_host.
        return androidx.navigation.Navigation.findNavController(activity, R.id.navigation_host).getCurrentDestination().getId();
    }

    /**
     * Sends a down and an up to the row's parent list at the row's centre, 50 ms apart; the row's
     * position is in the parent's coordinates, which is why the events go to the parent.
     */
    static void tap(View row) {
        ViewGroup list = (ViewGroup) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static void longPress(View row) {
        ViewGroup list = (ViewGroup) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper clock one second while the finger is down, so the long-press timeout
        // passes and its callback runs before the up arrives.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the shown view whose text is exactly this. */
    static void tapText(View root, String text) {
        View found = find(root, text);
        assertTrue("nothing shows " + text, found != null);
        found.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void tab(LauncherActivity activity, int index) {
        // Idles first so the screen that will be current has laid out its own tab bar.
        ShadowLooper.idleMainLooper();
        // Each screen carries its own tab bar: tap the one that is on screen.
        BottomNavigationView tabs = shown(activity.getWindow().getDecorView(), BottomNavigationView.class);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper's tasks one at a time until the condition holds (up to five seconds). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        for (int i = 0; i < 100; i++) {
            while (!main.isIdle()) {
                main.runOneTask();
                if (condition.getAsBoolean()) return;
            }
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    /**
     * Returns the first shown view of the type in depth-first order, or null when there is none.
     */
    static <T extends View> T shown(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** True when a shown text holds the talk's title. */
    static boolean shows(View view, String title) {
        // Uses a substring match, unlike find's exact match, so a row whose text holds the title
        // among other words still counts.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(title)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), title)) return true;
            }
        }
        return false;
    }
}
