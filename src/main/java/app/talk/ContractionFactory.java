/*
 * Hands out a contraction table per language, building it on the first request and caching it so
 * later requests for the same language reuse that instance; langOf is the same lookup under
 * another name.
 */
package app.talk;

import androidx.collection.ArrayMap;

import app.dictation.DictionaryProvider;
import app.dictation.SheetStyle;

import kotlin.jvm.internal.Intrinsics;

public final class ContractionFactory extends DictionaryProvider {
    private final ArrayMap dictionaries = new ArrayMap();

    public SheetStyle getDictionary(String language) {
        Intrinsics.checkNotNullParameter(language, "lang");
        if (!this.dictionaries.containsKey(language)) {
            // Every language code, including ones other than "en", gets an EnglishContractions
            // table.
            EnglishContractions dictionary = Intrinsics.areEqual(language, "en") ? new EnglishContractions() : new EnglishContractions();
            this.dictionaries.put(language, dictionary);
            return dictionary;
        }
        SheetStyle cached = (SheetStyle) this.dictionaries.get(language);
        // A null cached value falls back to the English table.
        return cached == null ? getDictionary("en") : cached;
    }

    /** The table of a language, under the typing screens' name. */
    public final SheetStyle langOf(String language) {
        return getDictionary(language);
    }
}
