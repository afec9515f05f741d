/*
 * Formats an int as a duration string using the shared TimeFormatKt formatter.
 */
package app.talk;

import androidx.annotation.NonNull;

import app.ui.TimeFormatKt;

public abstract class TextFormatKt {

    @NonNull
    public static final String formatInt(int $this$formatInt) {
        return TimeFormatKt.formatDuration($this$formatInt);
    }
}
