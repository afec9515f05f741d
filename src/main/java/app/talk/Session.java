package app.talk;

import java.util.Date;

/**
 * The main screen's usage session: started at the end of its onCreate and stopped in its onDestroy.
 * A start marks today as a day the app was used; a stop writes the usage logs out. While a
 * dictation panel is shown (spoken input), the screen is kept on.
 */
public final class Session {
    private boolean started;

    public final void start() {
        this.started = true;
        AppContext.instance.getLogs().getActivationTracker().record(new Date());
    }

    public final void stop() {
        // Without a start there is nothing to write.
        if (this.started) {
            this.started = false;
            AppContext.instance.getLogs().resetAll();
        }
    }

    public final void onDictationShown() {
        AppContext.instance.getSettings().acquireWakeLock();
    }

    public final void onDictationClosed() {
        AppContext.instance.getSettings().releaseWakeLock();
    }
}
