/*
 * Tests a character for being a line feed, as a shared singleton one-argument Kotlin function that
 * callers can use as a predicate.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class NewlineSplitter extends Lambda implements Function1 {
    public static final NewlineSplitter INSTANCE = new NewlineSplitter();

    NewlineSplitter() {
        super(1);
    }

    public final Boolean isNewline(char ch) {
        // Only '\n' matches, so a carriage return in "\r\n" is not treated as a line break.
        return Boolean.valueOf(ch == '\n');
    }

    @Override
    public Object invoke(Object obj) {
        return isNewline(((Character) obj).charValue());
    }
}
