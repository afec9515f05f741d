/*
 * Swallows load errors from progressive sources: onLoadError ignores the IOException, so nothing
 * is reported.
 */
package app.media;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;

public final class LoadErrorHandler implements ExtractorMediaSource.EventListener {
    @Override
    public void onLoadError(IOException error) {
    }

    LoadErrorHandler() {
    }
}
