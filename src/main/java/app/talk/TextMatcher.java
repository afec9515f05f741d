/*
 * Supplies SheetStyle with its character and word rules: which characters count as letters,
 * separators and word characters, whether a string or label reads as capitalized, and when two
 * strings count as matching. isTokenCharAt is built from isWordCharAt, isLetter and isLatinLetter,
 * and isLetter in turn includes isSeparator. The ASCII and Latin-1 range helpers at the end are
 * shared by these checks.
 */
package app.talk;

import java.util.ArrayList;
import java.util.Iterator;

import app.dictation.SheetStyle;
import app.ui.CharClassesKt;
import app.ui.MathUtilsKt;
import app.ui.StringUtilsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public abstract class TextMatcher extends SheetStyle {
    /**
     * True when the first ASCII letter in s is uppercase; false when it is lowercase or s has no
     * ASCII letter. Other characters are passed over, e.g. "#Tag" → true, "1abc" → false.
     */
    @Override // app.dictation.SheetStyle
    public boolean isHashtag(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        int i = 0;
        for (int length = s.length(); i < length; i++) {
            char cCharAt = s.charAt(i);
            if (isUpperAscii(cCharAt)) {
                return true;
            }
            if (isLowerAscii(cCharAt)) {
                return false;
            }
        }
        return false;
    }

    /**
     * Accepts apostrophe, backtick and the code points 145, 146, 8216 and 8217.
     */
    @Override // app.dictation.SheetStyle
    public boolean isSeparator(char ch) {
        return ch == '\'' || ch == 145 || ch == 146 || ch == 8216 || ch == 8217 || ch == '`';
    }

    /**
     * True only when s splits into at least one word and no word starts with a lowercase ASCII
     * letter. Words starting with a digit, an uppercase letter or a non-ASCII letter pass.
     */
    @Override // app.dictation.SheetStyle
    public boolean isValidLabel(String str) {
        Intrinsics.checkNotNullParameter(str, "t");
        ArrayList<String> arrayListSplitWords = StringUtilsKt.splitWords(str);
        Iterator<String> it = arrayListSplitWords.iterator();
        while (it.hasNext()) {
            if (isLowerAscii(it.next().charAt(0))) {
                return false;
            }
        }
        return !arrayListSplitWords.isEmpty();
    }

    /**
     * Compares whole strings, not prefixes. They match when equal ignoring case, or equal ignoring
     * case after stripAccents2, or, when both contain kana or both contain Han, equal after
     * keepWordChars. E.g. "Ab" and "ab" → true.
     */
    @Override // app.dictation.SheetStyle
    public boolean matchesPrefix(String string, String string2) {
        Intrinsics.checkNotNullParameter(string, "s1");
        Intrinsics.checkNotNullParameter(string2, "s2");
        if (StringsKt.compareTo(string, string2, true) == 0) {
            return true;
        }
        if (StringsKt.compareTo(StringUtilsKt.stripAccents2(string), StringUtilsKt.stripAccents2(string2), true) == 0) {
            return true;
        }
        return (StringUtilsKt.containsKana(string) && StringUtilsKt.containsKana(string2) && Intrinsics.areEqual(keepWordChars(string), keepWordChars(string2))) || (StringUtilsKt.containsHan(string) && StringUtilsKt.containsHan(string2) && Intrinsics.areEqual(keepWordChars(string), keepWordChars(string2)));
    }

    /**
     * Besides the separators and Latin-1 letters, it also accepts . , & " / and the code points
     * 147, 148 and 180.
     */
    @Override // app.dictation.SheetStyle
    public boolean isLetter(char ch) {
        return ch == '.' || ch == ',' || ch == '&' || ch == 147 || ch == 148 || ch == '\"' || ch == 180 || ch == '/' || isSeparator(ch) || isLatinLetter(ch);
    }

    /**
     * True when the character at i is not printable according to CharClassesKt.isPrintable. An i
     * at or past the end gives false; a negative i is not handled.
     */
    @Override // app.dictation.SheetStyle
    public boolean isWordCharAt(String s, int i) {
        Intrinsics.checkNotNullParameter(s, "s");
        MathUtilsKt.noOp(this, i >= 0);
        MathUtilsKt.noOp(this, i < s.length());
        if (s.length() <= i) {
            return false;
        }
        return !CharClassesKt.isPrintable(s.charAt(i));
    }

    /**
     * A character is a token char when it is a word char itself. An isLetter character also counts
     * when both neighbours are word chars, and a Latin-1 letter counts when either neighbour is. i
     * must lie inside s, because charAt runs once the word-char check fails.
     */
    @Override // app.dictation.SheetStyle
    public boolean isTokenCharAt(String s, int i) {
        Intrinsics.checkNotNullParameter(s, "s");
        MathUtilsKt.noOp(this, i >= 0);
        MathUtilsKt.noOp(this, i < s.length());
        if (isWordCharAt(s, i)) {
            return true;
        }
        char cCharAt = s.charAt(i);
        if (isLetter(cCharAt)) {
            int i2 = i + 1;
            // Both neighbours must exist, so an isLetter character at either end of s never counts
            // through this branch.
            if (i2 < s.length() && i > 0 && isWordCharAt(s, i2) && isWordCharAt(s, i - 1)) {
                return true;
            }
        }
        if (isLatinLetter(cCharAt)) {
            int i3 = i + 1;
            if (i3 < s.length() && isWordCharAt(s, i3)) {
                return true;
            }
            if (i > 0 && isWordCharAt(s, i - 1)) {
                return true;
            }
        }
        return false;
    }

    @Override // app.dictation.SheetStyle
    public int getMaxLength() {
        return 2;
    }

    /**
     * '[' follows 'Z' in ASCII, so this covers exactly A–Z. Likewise '{' follows 'z', so the next
     * check covers a–z.
     */
    public final boolean isUpperAscii(char c) {
        return 'A' <= c && c < '[';
    }

    public final boolean isLowerAscii(char c) {
        return 'a' <= c && c < '{';
    }

    /**
     * Code points 192 through 255 inclusive, the upper part of Latin-1, which also includes the ×
     * and ÷ signs.
     */
    public final boolean isLatinLetter(char c) {
        return c >= 192 && c <= 255;
    }
}
