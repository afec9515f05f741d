package app.dictation2;

import app.talk.TalkCache;
import app.ui.AppConfig;

public abstract class CachedDictationBase extends AppConfig {
    private TalkCache cache;
    private LanguageInfo keyboardCache;

    /**
     * Dropped caches are rebuilt empty on next access.
     */
    @Override
    public void reset() {
        cache = null;
        keyboardCache = null;
        super.reset();
    }

    public final TalkCache getCache() {
        // Created lazily; not synchronized, so it is meant for one thread.
        if (cache == null) {
            cache = new TalkCache();
        }

        return cache;
    }

    public final LanguageInfo getKeyboardCache() {
        if (keyboardCache == null) {
            keyboardCache = new LanguageInfo();
        }

        return keyboardCache;
    }
}
