/*
 * Tests a character for being a plain space, as a shared singleton one-argument Kotlin function
 * that callers can use as a predicate.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class SpaceSplitter2 extends Lambda implements Function1 {
    public static final SpaceSplitter2 INSTANCE = new SpaceSplitter2();

    SpaceSplitter2() {
        super(1);
    }

    public final Boolean isSpace(char ch) {
        return Boolean.valueOf(ch == ' ');
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be a Character: any other type throws ClassCastException, and null
        // throws NullPointerException when unboxed.
        return isSpace(((Character) obj).charValue());
    }
}
