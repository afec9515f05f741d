/*
 * Builds one UsageTracker and hands out its logs under the names the calendar uses. Only the
 * tracker is kept, so each getter asks it for its log on every call.
 */
package app.talk;

import app.dictation.DictationLog;
import app.dictation.UsageTracker;
import app.ui.ActivityLogger;

import java.util.Date;

/**
 * The app-wide history that StatefulHostBase creates on first use and drops when cleared: the
 * usage logs, and for the calendar the first day and the days marked by each log (dot 1
 * dictation, dot 2 talks, dot 3 vocabulary).
 */
public final class History {
    private final UsageTracker logs;

    public History() {
        this.logs = new UsageTracker();
    }

    public final UsageTracker getLogs() {
        return this.logs;
    }

    /**
     * getEntries and dot1Dates both return the dictation log, one typed as DictationLog and the
     * other as ActivityLogger.
     */
    public final DictationLog getEntries() {
        return this.logs.getDictationLog();
    }

    public final Date startDate() {
        return this.logs.getFirstDate();
    }

    public final ActivityLogger dot1Dates() {
        return this.logs.getDictationLog();
    }

    public final ActivityLogger dot2Dates() {
        return this.logs.getMovieLog();
    }

    public final ActivityLogger dot3Dates() {
        return this.logs.getVocabularyLog();
    }
}
