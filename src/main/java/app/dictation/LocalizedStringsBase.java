/*
 * Supplies the dictation screens' labels as strings read from the resources of the activity that
 * the app's activity tracker reports as current. Each call therefore reflects that activity's
 * configuration at the moment it is made. Several getters are aliases that return the same glyph
 * under another name.
 */
package app.dictation;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import app.talk.AppContext;
import app.talk.StringRes;

import app.common.StringsBase;

import kotlin.jvm.internal.Intrinsics;

public abstract class LocalizedStringsBase
    extends StringsBase
{
    /**
     * Each resource getter follows one pattern: fetch the current activity, check it, read the
     * string, then check the result. The first check throws when no activity is current.
     */
    public final String getBookmarkLabel()
    {
        AppCompatActivity act = AppContext.INSTANCE
            .getActivityTracker().getCurrentActivity();

        Intrinsics.checkNotNull(act);

        Resources res = act.getResources();

        String s = res.getString(StringRes.fa_bookmark_o);

        // The second argument is only the text reported if the check fails; it has no effect on
        // the returned string.
        Intrinsics.checkNotNullExpressionValue(s, "act.resources.getString(R.string.fa_bookmark_o)");

        return s;
    }

    public final String getFileLabel()
    {
        AppCompatActivity act = AppContext.INSTANCE
            .getActivityTracker().getCurrentActivity();

        Intrinsics.checkNotNull(act);

        Resources res = act.getResources();

        String s = res.getString(StringRes.fa_file_o);

        Intrinsics.checkNotNullExpressionValue(s, "act.resources.getString(R.string.fa_file_o)");

        return s;
    }

    public final String getUnsupportedLabel()
    {
        AppCompatActivity act = AppContext.INSTANCE
            .getActivityTracker().getCurrentActivity();

        Intrinsics.checkNotNull(act);

        Resources res = act.getResources();

        String s = res.getString(StringRes.not_supported_by_device);

        Intrinsics.checkNotNullExpressionValue(s, "act.resources.getString(\u2026_not_supported_by_device)");

        return s;
    }

    public final String getMicrophoneLabel()
    {
        AppCompatActivity act = AppContext.INSTANCE
            .getActivityTracker().getCurrentActivity();

        Intrinsics.checkNotNull(act);

        Resources res = act.getResources();

        String s = res.getString(StringRes.fa_microphone);

        Intrinsics.checkNotNullExpressionValue(s, "act.resources.getString(R.string.fa_microphone)");

        return s;
    }

    public final String getVolumeUpLabel()
    {
        AppCompatActivity act = AppContext.INSTANCE
            .getActivityTracker().getCurrentActivity();

        Intrinsics.checkNotNull(act);

        Resources res = act.getResources();

        String s = res.getString(StringRes.fa_volume_up);

        Intrinsics.checkNotNullExpressionValue(s, "act.resources.getString(R.string.fa_volume_up)");

        return s;
    }

    public final String getBackgroundUnsupportedLabel()
    {
        AppCompatActivity act = AppContext.INSTANCE
            .getActivityTracker().getCurrentActivity();

        Intrinsics.checkNotNull(act);

        Resources res = act.getResources();

        String s = res.getString(StringRes.background_not_supported);

        Intrinsics.checkNotNullExpressionValue(s, "act.resources.getString(\u2026background_not_supported)");

        return s;
    }

    // The dictation screens' labels: the note of the sync-timing row, the overlay's states and
    // the message when speech input is missing.
    public final String getText()
    {
        // Delegates to getSyncTimingInfo, so this text does not come from a resource read in this
        // class.
        return getSyncTimingInfo();
    }

    public final String getRecordingText()
    {
        return currentString(app.talk.R.string.recordingText);
    }

    public final String getPlayingText()
    {
        return currentString(app.talk.R.string.playingText);
    }

    public final String speechUnavailable()
    {
        return currentString(app.talk.R.string.tts_not_authorized);
    }

    // Glyphs of a talk's details line: saved for offline use, and a local file. The titles draw the
    // first in the highlight colour and both in the icon font.
    public final String offlineLabel()
    {
        // The offline glyph comes from the save resource, not from one of the fa_ getters above.
        return currentString(StringRes.save);
    }

    public final String localLabel()
    {
        return getFileLabel();
    }

    /**
     * getSearchPrimary and getColoredMarker return offlineLabel, while getSearchSecondary and
     * getTapMarker return localLabel, so changing either base method changes all of its aliases.
     */
    public final String getSearchPrimary()
    {
        return offlineLabel();
    }

    public final String getSearchSecondary()
    {
        return localLabel();
    }

    public final String getColoredMarker()
    {
        return offlineLabel();
    }

    public final String getTapMarker()
    {
        return localLabel();
    }

    /**
     * Shared lookup for the newer getters. It still throws when no activity is current, but unlike
     * the older getters it returns the string without checking the result.
     */
    private static String currentString(int id)
    {
        AppCompatActivity act = AppContext.INSTANCE
            .getActivityTracker().getCurrentActivity();

        Intrinsics.checkNotNull(act);

        return act.getResources().getString(id);
    }
}
