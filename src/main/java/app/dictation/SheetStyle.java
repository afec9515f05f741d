/*
 * Per-language text rules for the dictation screens. Subclasses answer the position and character
 * tests, and the final methods here build every scan on those answers. Word tests (isWordCharAt)
 * drive filtering, counting and loose comparison. Token tests (isTokenCharAt) drive splitTokens,
 * which skips bracketed positions and hands each run to addToken as a TextSegments.Segment
 * carrying its start offset. The label helpers look for a ':' or '：' and ask isValidLabel about
 * the text before it, and no state is kept between calls.
 */
package app.dictation;

import kotlin.jvm.internal.Intrinsics;

import app.ui.MathUtilsKt;
import app.ui.StringUtilsKt;

import kotlin.text.StringsKt;

import java.util.ArrayList;

/**
 * Subclasses define which characters count as word, token, letter and separator characters.
 */
public abstract class SheetStyle {
	/**
	 * Keeps the accepted positions in their order. The test gets the whole string and an index, so
	 * a subclass may judge a character by its neighbours. An empty input gives an empty string.
	 */
	public final String keepWordChars(String str) {
		Intrinsics.checkNotNullParameter(str, "s");
		StringBuffer stringBuffer = new StringBuffer();
		int length = str.length();
		for (int i = 0; i < length; i++) {
			if (isWordCharAt(str, i)) {
				stringBuffer.append(str.charAt(i));
			}
		}
		String result = stringBuffer.toString();
		Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
		return result;
	}

	/**
	 * Scans from index i. Only a run's first position is checked against the bracket ranges; the
	 * run then continues while token characters last. Example: "ab cd" with no ranges gives "ab"
	 * at 0 and "cd" at 3.
	 */
	public ArrayList splitTokens(String str, int i, ArrayList arrayList) {
		Intrinsics.checkNotNullParameter(str, "t");
		Intrinsics.checkNotNullParameter(arrayList, "bracketRanges");
		ArrayList tokens = new ArrayList();
		int length = str.length();
		while (i < length) {
			// A bracketed position is never a token start, so it is passed over one character at a
			// time.
			if (!RangeUtilsKt.containsPosition(arrayList, i)) {
				if (isTokenCharAt(str, i)) {
					int start = i;
					int end;
					int tokenLimit = str.length();
					// The loop has no body: end stops at the first non-token position or the
					// string's end, and is always past start because start itself passed the test.
					for (end = i; end < tokenLimit && isTokenCharAt(str, end); end++) {
					}
					addToken(str, start, end, tokens);
					i = end;
				}
			}
			// After a run this skips the character at end, which is never a token character.
			i++;
		}
		return tokens;
	}

	public abstract int getMaxLength();

	public abstract boolean shouldSkip(String str);

	public abstract boolean containsApostrophe(String str);

	public abstract boolean isHashtag(String str);

	// The caption joiner's name for isHashtag: the first letter is a capital (a new sentence).
	public final boolean containsWord(String str) {
		return isHashtag(str);
	}

	public abstract boolean isSeparator(char c);

	public abstract boolean isValidLabel(String str);

	public abstract boolean matchesPrefix(String str, String str2);

	public abstract boolean isEquivalent(String str, String str2);

	public abstract boolean isLetter(char c);

	public abstract boolean isWordCharAt(String str, int i);

	public abstract boolean isTokenCharAt(String str, int i);

	// A character that the typing screens hide behind a hint mark: a word character.
	public final boolean isHintable(String str, int i) {
		return isWordCharAt(str, i);
	}

	// Whether two word buttons' texts count as the same answer, by this language's rules.
	public final boolean answerStyleFor(String str, String str2) {
		return matchesPrefix(str, str2);
	}

	// Whether typed text matches a stretch of the sentence, by this language's rules.
	public final boolean matches(String str, String str2) {
		return matchesPrefix(str, str2);
	}

	/**
	 * Counts word characters from i to the end that lie outside every bracket range, and an i at
	 * or past the length gives 0. Example: "ab cd" from 0 with no ranges gives 4 when the space is
	 * not a word character.
	 */
	public final int countUnbracketedChars(String str, int i, ArrayList arrayList) {
		Intrinsics.checkNotNullParameter(str, "t");
		Intrinsics.checkNotNullParameter(arrayList, "bracketRanges");
		int count = 0;
		int length = str.length();
		while (i < length) {
			if (!RangeUtilsKt.containsPosition(arrayList, i)) {
				if (isWordCharAt(str, i)) {
					count++;
				}
			}
			i++;
		}
		return count;
	}

	/**
	 * Every non-word character becomes ',' and case is ignored, so "Hi, you" equals "hi! you".
	 * Strings of different length never match.
	 */
	public final boolean equalsIgnoringSeparators(String str, String str2) {
		Intrinsics.checkNotNullParameter(str, "s1");
		Intrinsics.checkNotNullParameter(str2, "s2");
		// Mapping keeps each string's length, so strings of unequal length can never compare equal
		// and are rejected before anything is built.
		if (str.length() != str2.length()) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		int length = str.length();
		for (int i = 0; i < length; i++) {
			sb.append(isWordCharAt(str, i) ? str.charAt(i) : ',');
		}
		StringBuilder otherSb = new StringBuilder();
		int otherLength = str2.length();
		for (int j = 0; j < otherLength; j++) {
			if (isWordCharAt(str2, j)) {
				otherSb.append(str2.charAt(j));
			} else {
				otherSb.append(',');
			}
		}
		String first = sb.toString();
		Intrinsics.checkNotNullExpressionValue(first, "sb1.toString()");
		String second = otherSb.toString();
		Intrinsics.checkNotNullExpressionValue(second, "sb2.toString()");
		return StringsKt.compareTo(first, second, true) == 0;
	}

	/**
	 * True only for a valid label before the first ':' (not at index 0) with no word characters
	 * after it, e.g. "Name:".
	 */
	public final boolean isLabeledEntry(String str) {
		Intrinsics.checkNotNullParameter(str, "s");
		// Only the first ':' counts, and one at index 0 leaves no label, so ":x" is false.
		int index = StringsKt.indexOf(str, ":", 0, false);
		if (index == -1 || index == 0) {
			return false;
		}
		int length = str.length();
		// Text after the colon may stay only if it holds no word characters, so "Name: Bob" is
		// false, while "Name: " passes this scan when a space is not a word character.
		for (int i = index + 1; i < length; i++) {
			if (isWordCharAt(str, i)) {
				return false;
			}
		}
		if (!isValidLabel(StringUtilsKt.substringTo(str, index))) {
			return false;
		}
		return true;
	}

	public final boolean containsLetter(String str) {
		Intrinsics.checkNotNullParameter(str, "s");
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char charAt = str.charAt(i);
			// The first character that passes both tests ends the scan with true, and an empty
			// string gives false.
			if (!isSeparator(charAt) && isLetter(charAt)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tries ':' before '：' and checks only each separator's first occurrence. Returns the index
	 * just after it, or the separator's own index when it ends the string. Example: "A: hi" gives
	 * 2 and "A:" gives 1. Returns 0 when nothing matches.
	 */
	public final int findSeparatorEnd(String str) {
		Intrinsics.checkNotNullParameter(str, "t");
		for (String separator : new String[]{":", "：",}) {
			int index = StringsKt.indexOf(str, separator, 0, false);
			// When ':' is found but its label is rejected, the full-width '：' is tried next.
			if (index != -1 && isValidLabel(StringUtilsKt.substringTo(str, index))) {
				// When a separator matches, the result stays below the string's length, so it is
				// always a valid index.
				return index + separator.length() < str.length() ? index + separator.length() : index;
			}
		}
		return 0;
	}

	/**
	 * The offset is the token's start index in the scanned string.
	 */
	public final void addToken(String str, int i, int end, ArrayList arrayList) {
		Intrinsics.checkNotNullParameter(str, "d");
		Intrinsics.checkNotNullParameter(arrayList, "ma");
		MathUtilsKt.noOp(this, end > i);
		String substring = str.substring(i, end);
		Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
		// Each call makes one segment and appends it to the caller's list, so tokens come out in
		// scan order.
		TextSegments.Segment segment = new TextSegments.Segment();
		segment.setText(substring);
		segment.setOffset(i);
		arrayList.add(segment);
	}
}
