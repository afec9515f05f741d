/*
 * Caches the device locales of each language that name a region, keyed by the lowercased language
 * subtag, with each locale kept as an Entry holding its language tag. findEntries scans
 * Locale.getAvailableLocales once per language and keeps the resulting list. setLocale reorders
 * that same cached list in place, so the choice holds for every later lookup of that language on
 * this instance.
 */
package app.dictation2;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The device's locales for each language code, looked up once per code and kept, e.g. "en" gives
 * en-US, en-GB ... The code of an entry is the locale tag a speech recognizer takes.
 */
public final class LanguageInfo {
    private final ArrayMap<String, ArrayList<Entry>> entries = new ArrayMap<>();

    /** Locales whose language is the part of code before '-' or '_'; empty when the device has none. */
    public final ArrayList<Entry> findEntries(String code) {
        // Examples: "en_GB" and "EN-us" both give "en".
        String language = code.split("[-_]")[0].toLowerCase(Locale.ROOT);
        ArrayList<Entry> found = this.entries.get(language);
        if (found == null) {
            found = new ArrayList<>();
            for (Locale locale : Locale.getAvailableLocales()) {
                // A locale without a country, such as plain "en", is left out.
                if (locale.getLanguage().equals(language) && locale.getCountry().length() > 0) {
                    found.add(new Entry(locale.toLanguageTag()));
                }
            }
            // An empty list is cached too, so a missing language is not scanned again.
            this.entries.put(language, found);
        }
        return found;
    }

    /** Another name of findEntries, as the speech settings ask for a language's recognizer locales. */
    public final ArrayList<Entry> locales(String code) {
        return findEntries(code);
    }

    /** Makes the locale with this id the first of its language, the one speech input takes. */
    public final void setLocale(String id) {
        ArrayList<Entry> found = findEntries(id);
        for (int i = 0; i < found.size(); i++) {
            // The match is exact against the tag, which uses '-'. With [en-US, en-GB], "en-GB"
            // gives [en-GB, en-US], while "en_GB" finds nothing and leaves the order as it was.
            if (found.get(i).getCode().equals(id)) {
                found.add(0, found.remove(i));
                return;
            }
        }
    }

    public static final class Entry {
        private final String code;

        public Entry(String code) {
            this.code = code;
        }

        public final String getCode() {
            return this.code;
        }

        // The recognizer locale's id (its tag), language and region, as the speech settings list them.
        public final String id() {
            return this.code;
        }

        public final String language() {
            return Locale.forLanguageTag(this.code).getLanguage();
        }

        public final String region() {
            return Locale.forLanguageTag(this.code).getCountry();
        }
    }
}
