/*
 * Holds one date, the time of the last sync or config update, under several accessor names. When
 * saved, it writes the date as JSON into a PrefsStore file built from Dates.8, and that store is
 * opened on first save. This class never reads the date back from the store, so a new tracker
 * starts with a null date.
 */
package app.talk;

import app.ui.DateUtilsKt;
import app.ui.PrefsStore;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SyncDateTracker {

    private PrefsStore sessionStore;

    private Date date;

    public SyncDateTracker() {
        initialize();
    }

    private final PrefsStore getSessionStore() {
        if (sessionStore == null) {
            sessionStore = new PrefsStore(AppFiles.buildTextUrl$default("Dates.8", null, 1, null));
        }
        PrefsStore ls = sessionStore;
        Intrinsics.checkNotNull(ls);
        return ls;
    }

    // Words changed since the last sync, waiting to be sent with the next one.
    private final java.util.ArrayList<String> pending = new java.util.ArrayList<>();

    public final java.util.ArrayList<String> pending() {
        return pending;
    }

    private final void initialize() {
    }

    /**
     * Null while no date is set, so nothing is written under the key s.
     */
    private final JSONObject toJson() {
        Date _date = date;
        if (_date != null) {
            return DateUtilsKt.dateToJson(_date);
        } else {
            return null;
        }
    }

    public final Date getDate() {
        return date;
    }

    /**
     * With no date set, the store is still saved, but no s entry is written.
     */
    public final void sendSync() {
        JSONObject json = toJson();
        if (json != null) {
            getSessionStore().put("s", json);
        }
        getSessionStore().save();
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    // The talk lists keep the time of the last config update here under these names.
    public final Date getUpdated() {
        return date;
    }

    public final Date getUpdatedAt() {
        return date;
    }

    public final void setUpdated(Date date) {
        this.date = date;
    }

    public final void setUpdatedAt(Date date) {
        this.date = date;
    }

    public final void save() {
        sendSync();
    }
}
