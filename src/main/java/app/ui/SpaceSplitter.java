/*
 * Tests a character for being a plain space, as a shared singleton one-argument Kotlin function
 * that callers can use as a predicate.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class SpaceSplitter extends Lambda implements Function1 {
    public static final SpaceSplitter INSTANCE = new SpaceSplitter();

    SpaceSplitter() {
        super(1);
    }

    public final Boolean isSpace(char ch) {
        // Only U+0020 matches, so tabs and other whitespace characters are not treated as
        // separators.
        return Boolean.valueOf(ch == ' ');
    }

    @Override
    public Object invoke(Object obj) {
        return isSpace(((Character) obj).charValue());
    }
}
