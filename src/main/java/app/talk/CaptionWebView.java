/*
 * A YouTube player view whose caption-hiding script is read from the shared ServerRequest store
 * instead of being fixed in code.
 */
package app.talk;

import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.HostActivity;

import captions.YouTubePlayerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CaptionWebView extends YouTubePlayerView {

    public Map cache;

    public CaptionWebView(@NonNull YouTubePlayerView.PlayerListener listener, @NonNull HostActivity act, @Nullable AttributeSet attrs) {
        super(listener, act, attrs);
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(act, "act");
        this.cache = new LinkedHashMap();
    }

    @NonNull
    @Override
    public String getJS_HideCaptions() {
        // The script comes from the key /yt/w/a/hc. When that key is missing, the method returns
        // an empty string instead of null.
        String st = AppContext.INSTANCE.getPreferences().getString("/yt/w/a/hc");
        return st == null ? "" : st;
    }

    // Entry point for callers that leave the attribute set at its default
    public CaptionWebView(YouTubePlayerView.PlayerListener listener, HostActivity act, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        // Bit 4 of the mask stands for the third argument. When it is set, attrs is replaced by
        // null, the same as a Kotlin default parameter.
        this(listener, act, (mask & 4) != 0 ? null : attrs);
    }
}
