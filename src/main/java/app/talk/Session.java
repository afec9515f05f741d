/*
 * Turns screen lifecycle events into calls on the shared AppContext. start records the current
 * date with the activation tracker, and stop resets every usage log. The dictation pair acquires
 * and then releases a wake lock through the settings, so each shown call needs a matching closed
 * call.
 */
package app.talk;

import java.util.Date;

/**
 * The main screen's usage session: started at the end of its onCreate and stopped in its onDestroy.
 * A start marks today as a day the app was used; a stop writes the usage logs out. While a
 * dictation panel is shown (spoken input), the screen is kept on.
 */
public final class Session {
    public final void start() {
        AppContext.instance.getLogs().getActivationTracker().record(new Date());
    }

    public final void stop() {
        // Each main screen's end writes the logs (only what changed is written): a second one,
        // started for one page over the player, ends before the first.
        AppContext.instance.getLogs().resetAll();
    }

    public final void onDictationShown() {
        AppContext.instance.getSettings().acquireWakeLock();
    }

    public final void onDictationClosed() {
        AppContext.instance.getSettings().releaseWakeLock();
    }
}
