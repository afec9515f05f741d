/*
 * Turns a language code into the list of ICU script codes for that language, then tests characters
 * against the list.
 */
package app.talk;

import android.icu.lang.UScript;

/**
 * The writing systems (Unicode scripts) of a language, by its code ("ja", "zh", "ru" ...), as ICU
 * lists them for the locale.
 */
public final class LanguageScripts {
    public static final LanguageScripts INSTANCE = new LanguageScripts();

    public final Scripts forLanguage(String lang) {
        int[] codes = UScript.getCode(lang);
        // A null result from ICU becomes an empty list, so matchesAt then returns false for every
        // character.
        return new Scripts(codes != null ? codes : new int[0]);
    }

    public static final class Scripts {
        private final int[] codes;

        Scripts(int[] codes) {
            this.codes = codes;
        }

        /** True when the character at index i of s is written in one of these scripts. */
        public final boolean matchesAt(String s, int i) {
            // Reads the whole code point at i, so a surrogate pair counts as one character. i must
            // be a valid index into s.
            int script = UScript.getScript(s.codePointAt(i));
            for (int code : codes) {
                if (code == script) {
                    return true;
                }
            }
            return false;
        }
    }
}
