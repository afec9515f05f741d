/*
 * Versioned flag store for a named drill, keeping its version info in a prefs file at the drill
 * path.
 */
package app.talk;

import app.ui.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

public final class DrillStore extends VersionedStore {
    public DrillStore(String name) {
        super(name, new PrefsStore(AppFiles.drillPath(name)));
        Intrinsics.checkNotNullParameter(name, "name");
    }
}
