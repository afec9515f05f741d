/*
 * Normalises words for storage and lookup, and sends keyword tests to one of two matching helpers
 * according to the text-search mode the data store holds, read again on each call. normalize and
 * baseForm both reduce to normalizeWord, which trims and then applies decapitalize.
 */
package app.talk2;

import kotlin.jvm.internal.Intrinsics;

import app.talk.AppContext;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.MatchMode;
import app.ui.StringUtilsKt;

import app.dictation.TextUtilsKt;

import kotlin.text.StringsKt;

public abstract class WordUtils {

    // Lower-cases the word when it starts with an upper-case letter followed by a lower-case one.
    public static final String decapitalize(final String s) {
        Intrinsics.checkNotNullParameter(s, "<this>");
        String s2 = s;
        // Only strings of two or more characters can change; a single letter such as "A" is
        // returned as is.
        if (s.length() > 1) {
            final char char1 = s.charAt(0);
            final char char2 = s.charAt(1);
            s2 = s;
            // The first char must be an ASCII capital and the second an ASCII lower-case letter:
            // "Hello" and "HeLLo" both become "hello", while "HELLO" and "iPhone" stay unchanged.
            if ('A' <= char1 && char1 < '[') {
                s2 = s;
                if (Intrinsics.compare(char2, 97) >= 0) {
                    s2 = s;
                    if (Intrinsics.compare(char2, 122) <= 0) {
                        final String lowerCase = s.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                        s2 = lowerCase;
                    }
                }
            }
        }
        return s2;
    }

    public static final String normalizeWord(final String s) {
        Intrinsics.checkNotNullParameter(s, "<this>");
        // Trimming comes first so that leading spaces do not block the capital check: "  Cat "
        // becomes "cat".
        return decapitalize(StringsKt.trim(s).toString());
    }

    // The stored word lists load their words in this form: normalizeWord.
    public static final String normalize(final String s) {
        return normalizeWord(s);
    }

    // The form a word is bookmarked and counted under: normalizeWord.
    public static final String baseForm(final String s) {
        return normalizeWord(s);
    }

    public static final boolean containsAny(final String s, final ArrayList<String> list) {
        return containsKeyword(s, list);
    }

    public static final boolean containsKeyword(final String s, final ArrayList<String> list) {
        Intrinsics.checkNotNullParameter(s, "<this>");
        Intrinsics.checkNotNullParameter(list, "keywords");
        // Match mode uses containsAllKeywordWords and any other mode uses containsAllKeywords; the
        // mode is looked up on every call.
        return (AppContext.instance.getDataStore().getTextSearch() == MatchMode.Match) ? TextUtilsKt.containsAllKeywordWords(s, list) : TextUtilsKt.containsAllKeywords(s, list);
    }

    public static final ArrayList findKeyword(final String s, final String s2) {
        Intrinsics.checkNotNullParameter(s, "<this>");
        Intrinsics.checkNotNullParameter(s2, "keyword");
        // The returned ranges are what SpanUtils turns into spans; both ends are inclusive, since
        // SpanUtils adds 1 to the last index.
        return (AppContext.instance.getDataStore().getTextSearch() == MatchMode.Match) ? StringUtilsKt.findMatches(s, s2) : StringUtilsKt.findContains(s, s2);
    }

    public static final int indexOfKeyword(final String s, final String s2) {
        Intrinsics.checkNotNullParameter(s, "<this>");
        Intrinsics.checkNotNullParameter(s2, "keyword");
        return (AppContext.instance.getDataStore().getTextSearch() == MatchMode.Match) ? StringUtilsKt.matchIndex(s, s2) : StringUtilsKt.containIndex(s, s2);
    }
}
