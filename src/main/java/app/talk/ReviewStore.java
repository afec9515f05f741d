/*
 * Versioned transcript store for a named review, keeping its version info in a prefs file at the
 * review path.
 */
package app.talk;

import app.ui.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

public final class ReviewStore extends VersionedTranscript {
    public ReviewStore(String name) {
        super(name, new PrefsStore(AppFiles.reviewPath(name)));
        Intrinsics.checkNotNullParameter(name, "name");
    }
}
