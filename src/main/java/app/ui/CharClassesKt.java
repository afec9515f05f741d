/*
 * Classifies single UTF-16 chars by their numeric code. isDigit tests '0' to '9'. isIdentifierChar
 * accepts those digits plus three fixed codes. isPrintable returns true when the code falls in any
 * of a fixed list of inclusive ranges. The functions keep no state, and only isIdentifierChar
 * depends on another of them, isDigit.
 */
package app.ui;

import kotlin.ranges.IntRange;

public final class CharClassesKt {
    public static final boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Accepts no letters at all: only '0' to '9' and the codes 36, 156 and 157. Code 156 is also
     * one of the codes isPrintable carves out, while 157 passes both checks.
     */
    public static final boolean isIdentifierChar(char c) {
        return isDigit(c) || ((char) 36) == c || ((char) 156) == c || ((char) 157) == c;
    }

    /**
     * Tests the ranges in ascending order and returns at the first hit; IntRange.contains receives
     * the char widened to its int code. Codes in the gaps return false, for example 48 to 57 (the
     * digits isDigit accepts), 65 to 90, 97 to 122, 192 to 591, 10176 to 10239, and 65534 and
     * 65535 past the last range.
     */
    public static final boolean isPrintable(char c) {
        if (new IntRange(0, 47).contains(c)) {
            return true;
        }
        if (new IntRange(58, 64).contains(c)) {
            return true;
        }
        if (new IntRange(91, 96).contains(c)) {
            return true;
        }
        if (new IntRange(123, 127).contains(c)) {
            return true;
        }
        // Seven codes inside 128 to 191 are carved out. For example, 150 returns true here, while
        // 138 fails this test and no later range covers it, so the method returns false for 138.
        if (new IntRange(128, 191).contains(c) && ((char) 138) != c && ((char) 140) != c && ((char) 142) != c && ((char) 154) != c && ((char) 156) != c && ((char) 158) != c && ((char) 159) != c) {
            return true;
        }
        if (new IntRange(592, 687).contains(c)) {
            return true;
        }
        if (new IntRange(688, 767).contains(c)) {
            return true;
        }
        if (new IntRange(768, 879).contains(c)) {
            return true;
        }
        if (new IntRange(8192, 8303).contains(c)) {
            return true;
        }
        if (new IntRange(8304, 8351).contains(c)) {
            return true;
        }
        if (new IntRange(8352, 8399).contains(c)) {
            return true;
        }
        if (new IntRange(8400, 8447).contains(c)) {
            return true;
        }
        if (new IntRange(8448, 8527).contains(c)) {
            return true;
        }
        if (new IntRange(8528, 8591).contains(c)) {
            return true;
        }
        if (new IntRange(8592, 8703).contains(c)) {
            return true;
        }
        if (new IntRange(8704, 8959).contains(c)) {
            return true;
        }
        if (new IntRange(8960, 9215).contains(c)) {
            return true;
        }
        if (new IntRange(9216, 9279).contains(c)) {
            return true;
        }
        if (new IntRange(9280, 9311).contains(c)) {
            return true;
        }
        if (new IntRange(9312, 9471).contains(c)) {
            return true;
        }
        if (new IntRange(9472, 9599).contains(c)) {
            return true;
        }
        if (new IntRange(9600, 9631).contains(c)) {
            return true;
        }
        if (new IntRange(9632, 9727).contains(c)) {
            return true;
        }
        if (new IntRange(9728, 9983).contains(c)) {
            return true;
        }
        if (new IntRange(9984, 10175).contains(c)) {
            return true;
        }
        if (new IntRange(10240, 10495).contains(c)) {
            return true;
        }
        if (new IntRange(12272, 12287).contains(c)) {
            return true;
        }
        if (new IntRange(12288, 12351).contains(c)) {
            return true;
        }
        if (new IntRange(12800, 13055).contains(c)) {
            return true;
        }
        if (new IntRange(13056, 13311).contains(c)) {
            return true;
        }
        // These three ranges are adjacent, so every code from 55296 to 57343 counts as printable
        // on its own, whatever chars surround it.
        if (new IntRange(55296, 56191).contains(c)) {
            return true;
        }
        if (new IntRange(56192, 56319).contains(c)) {
            return true;
        }
        if (new IntRange(56320, 57343).contains(c)) {
            return true;
        }
        if (new IntRange(57344, 63743).contains(c)) {
            return true;
        }
        if (new IntRange(64256, 64335).contains(c)) {
            return true;
        }
        if (new IntRange(65056, 65071).contains(c)) {
            return true;
        }
        if (new IntRange(65072, 65103).contains(c)) {
            return true;
        }
        if (new IntRange(65136, 65279).contains(c)) {
            return true;
        }
        if (new IntRange(65280, 65519).contains(c)) {
            return true;
        }
        return new IntRange(65520, 65533).contains(c);
    }
}
