/*
 * A player screen base for talks, which casts the view model's current media to a MovieItem. It
 * builds an extra options section for adjusting subtitle sync timing. On creation it checks
 * whether the talk's subtitle and translation arrays are cached. A missing subtitle array, or a
 * missing translation array when subtitles are present, is reported with an info toast posted one
 * second later on the screen's handler.
 */
package app.talk;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import app.dictation.JsonArrayStore;
import app.dictation.PlayerActivity;
import app.ui.LanguageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class BasePlayerActivity extends PlayerActivity {
    public Map extras2;

    public BasePlayerActivity() {
        super();
        extras2 = new LinkedHashMap();
    }

    /**
     * Posted from onCreate when subtitles exist but no translation does. The message names the
     * translation language by its native name.
     */
    private static final void showNoTranslation(BasePlayerActivity this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        LanguageManager lm = AppContext.INSTANCE.getLanguageManager();
        MovieItem _movie = (MovieItem)this$0.getViewModel().getCurrentMedia();
        Intrinsics.checkNotNull(_movie);
        this$0.showInfoToast("No Translation: " + lm.getNativeName(_movie.getTranslationKey()));
    }

    private static final void showNoSubtitle(BasePlayerActivity this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.showInfoToast("No Subtitle");
    }

    @Override
    public String getPrefsName() {
        return AppFiles.buildCommentUrl$default("VideoPlayerActivity.1", null, 1, null);
    }

    /**
     * Returns null when no talk is loaded. Otherwise it returns three option rows as maps: a
     * section header naming the talk, the sync timing row, and an info line wrapped in quotes.
     */
    @Override
    protected ArrayList createExtraSubtitleList() {
        MovieItem movie = (MovieItem)this.getViewModel().getCurrentMedia();
        if (movie == null) {
            return null;
        } else {
            ArrayList list = new ArrayList();
            ArrayMap map = new ArrayMap();
            map.put("label", "Sync Timing - " + movie.getDisplayTitle());
            map.put("type", "section");
            list.add(map);
            map = new ArrayMap();
            map.put("key", "syncTiming");
            map.put("label", "Sync Timing");
            map.put("type", "syncTiming");
            // "default" is the current sync timing; "default0" is the movie's own default for the
            // current media address.
            // Both are Double, as the sync timing row and onOptionChanged read them.
            map.put("default", this.getViewModel().getSeekPosition());
            map.put("default0", movie.getStreamOffsetFor(this.getViewModel().getMediaSource().getCurrentUri()));
            list.add(map);
            map = new ArrayMap();
            map.put("label", "\"" + AppContext.INSTANCE.getLabels().getSyncTimingInfo() + "\"");
            map.put("type", "info");
            list.add(map);
            return list;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is checked or reported when no media is loaded.
        if (this.getViewModel().getCurrentMedia() != null) {
            MovieItem movie = (MovieItem)this.getViewModel().getCurrentMedia();
            Intrinsics.checkNotNull(movie);
            JsonArrayStore ds = movie.getDictionary();
            ArrayList dict = ds.getCachedArray(movie.getDictKey());
            ArrayList trans = ds.getCachedArray(movie.getTranslationKey());
            // If both arrays are cached, nothing is shown. If subtitles exist without a
            // translation, the translation toast is shown. If there are no subtitles, only the
            // subtitle toast is shown, whatever the translation state.
            if (dict != null) {
                if (trans != null) {
                    return;
                }

                // Posted 1000 ms later on the screen's handler, so the toast shows after onCreate
                // has returned instead of during it.
                this.getHandler().postDelayed(() -> showNoTranslation(this), 1000L);
                return;
            }

            this.getHandler().postDelayed(() -> showNoSubtitle(this), 1000L);
        }
    }
}
