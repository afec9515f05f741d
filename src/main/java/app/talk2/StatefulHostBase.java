/*
 * Holds Prefs and History for the state holder, each built on first access. getPrefs creates Prefs
 * and loads it if not already loaded. reset drops both before the base reset, so the next access
 * builds fresh ones.
 */
package app.talk2;

import kotlin.jvm.internal.Intrinsics;

import app.talk.History;
import app.talk.Prefs;
import app.dictation.StateHolder;

abstract public class StatefulHostBase extends StateHolder {
    private Prefs prefs;
    private History history;

    public final Prefs getPrefs() {
        if (prefs == null) {
            Prefs p = new Prefs();
            prefs = p;
            Intrinsics.checkNotNull(p);
            if (!p.isLoaded()) {
                Prefs p2 = prefs;
                Intrinsics.checkNotNull(p2);
                p2.load();
            }
        }
        Prefs p = prefs;
        Intrinsics.checkNotNull(p);
        return p;
    }

    public final History getHistory() {
        if (history == null) {
            history = new History();
        }
        History h = history;
        Intrinsics.checkNotNull(h);
        return h;
    }

    @Override
    public void reset() {
        prefs = null;
        history = null;
        super.reset();
    }
}
