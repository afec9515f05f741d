/*
 * Tests a character for being an ampersand, as a shared singleton one-argument Kotlin function
 * that callers can use as a splitting predicate.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class AmpersandSplitter extends Lambda implements Function1 {
    public static final AmpersandSplitter INSTANCE = new AmpersandSplitter();

    AmpersandSplitter() {
        super(1);
    }

    public final Boolean isAmpersand(char ch) {
        return Boolean.valueOf(ch == '&');
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be a Character: any other type throws ClassCastException, and null
        // throws NullPointerException when unboxed.
        return isAmpersand(((Character) obj).charValue());
    }
}
