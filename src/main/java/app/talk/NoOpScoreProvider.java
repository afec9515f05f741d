/*
 * A language config whose length lookup returns 0 for every language.
 */
package app.talk;

import app.dictation2.LanguageConfig;

import kotlin.jvm.internal.Intrinsics;

public final class NoOpScoreProvider extends LanguageConfig {
    @Override
    public Number lookupLength(String lang) {
        Intrinsics.checkNotNullParameter(lang, "lang");
        return 0;
    }
}
