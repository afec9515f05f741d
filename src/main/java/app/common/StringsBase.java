/*
 * Resolves label strings at call time through whichever activity AppContext's listeners report as
 * current. Each call uses that activity's resources at that moment.
 */
package app.common;

import androidx.appcompat.app.AppCompatActivity;

import app.talk.AppContext;
import app.talk.R;
import app.ui.StringProvider;

import kotlin.jvm.internal.Intrinsics;

/**
 * Labels read from the current activity's resources at call time; throws when no activity is
 * current.
 */
public abstract class StringsBase extends StringProvider {
    /**
     * checkNotNull throws a NullPointerException when no activity is current, so these getters
     * must only be called while an activity is registered.
     */
    private static String text(int id) {
        AppCompatActivity activity = AppContext.INSTANCE.getListeners().getActivity();
        Intrinsics.checkNotNull(activity);
        return activity.getResources().getString(id);
    }

    /** Icon glyph marking a bookmarked talk in its details line. */
    public final String getBookmarkedLabel() {
        return text(R.string.fa_bookmark);
    }

    /** Icon glyph marking a talk with subtitles in the chosen language. */
    public final String getLanguageLabel() {
        return text(R.string.fa_language);
    }

    public final String getSearchTabTitle() {
        return text(R.string.search_tab_title);
    }

    /** The note under the player's Sync Timing setting. */
    public final String getSyncTimingInfo() {
        return text(R.string.sync_timing_info);
    }
}
