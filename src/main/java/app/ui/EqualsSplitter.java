/*
 * Tests a character for being an equals sign, as a shared singleton one-argument Kotlin function
 * that callers can use as a predicate.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class EqualsSplitter extends Lambda implements Function1 {
    public static final EqualsSplitter INSTANCE = new EqualsSplitter();

    EqualsSplitter() {
        super(1);
    }

    public final Boolean isEquals(char ch) {
        return Boolean.valueOf(ch == '=');
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be a Character: any other type throws ClassCastException, and null
        // throws NullPointerException when unboxed.
        return isEquals(((Character) obj).charValue());
    }
}
