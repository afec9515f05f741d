/*
 * Versioned flag store for a named unit, keeping its version info in a prefs file at the unit
 * path.
 */
package app.talk;

import app.ui.PrefsStore;

import kotlin.jvm.internal.Intrinsics;

public final class UnitStore extends VersionedStore {
    public UnitStore(String name) {
        super(name, new PrefsStore(AppFiles.unitPath(name)));
        Intrinsics.checkNotNullParameter(name, "name");
    }
}
