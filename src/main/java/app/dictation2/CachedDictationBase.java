/*
 * Adds two lazily built caches to AppConfig: each getter creates its object on first use and then
 * returns that same object, and reset() clears both before the base reset so the next getter call
 * builds a fresh one.
 */
package app.dictation2;

import app.talk.NoOpScoreProvider;
import app.ui.AppConfig;

public abstract class CachedDictationBase extends AppConfig {
    private NoOpScoreProvider cache;
    private LanguageInfo keyboardCache;

    @Override
    public void reset() {
        cache = null;
        keyboardCache = null;
        super.reset();
    }

    public final NoOpScoreProvider getCache() {
        if (cache == null) {
            cache = new NoOpScoreProvider();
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
