/*
 * Replaces each "$lang$" in a string, case-sensitively, with the current AppContext locale code,
 * and exposes this as a one-argument Kotlin function through the shared INSTANCE.
 */
package app.talk;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

final class LanguagePlaceholder extends Lambda implements Function1 {
    public static final LanguagePlaceholder INSTANCE = new LanguagePlaceholder();

    LanguagePlaceholder() {
        super(1);
    }

    public final String replaceLang(String input) {
        Intrinsics.checkNotNullParameter(input, "s");
        return StringsKt.replace(input, "$lang$", AppContext.INSTANCE.getLocale().getCode(), false);
    }

    @Override
    public Object invoke(Object o) {
        return replaceLang((String)o);
    }
}
