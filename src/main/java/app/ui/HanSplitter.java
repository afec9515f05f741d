/*
 * Wraps CharClassesKt.isPrintable as a shared singleton one-argument Kotlin function, so a
 * character test can be passed wherever a predicate is expected.
 */
package app.ui;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

final class HanSplitter extends Lambda implements Function1 {
    public static final HanSplitter INSTANCE = new HanSplitter();

    HanSplitter() {
        super(1);
    }

    public final Boolean isHan(char ch) {
        return Boolean.valueOf(CharClassesKt.isPrintable(ch));
    }

    @Override
    public Object invoke(Object obj) {
        // The argument must be a Character: any other type throws ClassCastException, and null
        // throws NullPointerException when unboxed.
        return isHan(((Character) obj).charValue());
    }
}
