/*
 * Exercises DownloadManager against a local TalkServer with two requests. The first asks for a
 * media file the server has: the saved file must exist and match both the server's data file in
 * length and the size that onComplete reports. The second asks for a file the server lacks and
 * must end in onError with code 404. The listener records every call as text in events, and
 * waitFor polls that text while running the main looper, so callbacks posted to the main thread
 * get delivered.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import talkserver.TalkServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * The listener appends "complete;" or "error <code>;" here in call order; the test searches
     * the text with indexOf.
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Stays -1 until onComplete stores the byte count it reports.
     */
    private long completedSize = -1;

    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onComplete(int id, long size) {
            completedSize = size;
            events.append("complete;");
        }

        @Override
        public void onError(int id, int errorCode, String msg) {
            events.append("error ").append(errorCode).append(';');
        }
    };

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds; on a timeout it returns quietly
     * and leaves the asserts after it to fail.
     */
    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 100 && events.indexOf(event) < 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void downloadsTheTalkMediaAndReportsAMissingOne() throws Exception {
        TalkServer server = TalkServer.start(0);
        try {
            DownloadManager manager = new DownloadManager.Builder().setContext(RuntimeEnvironment.getApplication()).build();
            File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media/talk.mp3");
            manager.enqueue(new DownloadRequest.Builder()
                    .setUrl(server.getBaseUrl() + "/media/learning-by-listening.mp3")
                    .setSavePath(target.getPath())
                    .setReadTimeout(5, TimeUnit.SECONDS)
                    .setListener(listener)
                    .build());
            waitFor("complete");
            assertTrue(target.isFile());
            assertEquals(target.length(), completedSize);
            // The server serves files from stubs/server/data, relative to the working directory,
            // so the saved file must have the source file's length.
            assertEquals(new File("stubs/server/data/media/learning-by-listening.mp3").length(), target.length());

            manager.enqueue(new DownloadRequest.Builder()
                    .setUrl(server.getBaseUrl() + "/media/no-such-talk.mp3")
                    .setSavePath(new File(target.getParentFile(), "missing.mp3").getPath())
                    .setListener(listener)
                    .build());
            waitFor("error");
            // The recorded event text is the failure message, so a failed check shows what
            // actually arrived.
            assertTrue(events.toString(), events.indexOf("error 404") >= 0);
        } finally {
            server.stop();
        }
    }
}
