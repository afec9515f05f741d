/*
 * Wraps a section-string function so that each result is passed through StringUtilsKt.substringTo
 * with a fixed offset. invoke unboxes the Function2 arguments into the list and the integer index,
 * then delegates.
 */
package app.ui;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SectionOffsetFunction extends Lambda implements Function2 {
    final Function2 getSectionString;
    final int offset;

    SectionOffsetFunction(Function2 getSectionString, int offset) {
        super(2);
        this.getSectionString = getSectionString;
        this.offset = offset;
    }

    public final String sectionWithOffset(ArrayList a, int c) {
        Intrinsics.checkNotNullParameter(a, "a");
        String sectionString = (String) getSectionString.invoke(a, c);
        return StringUtilsKt.substringTo(sectionString, offset);
    }

    @Override
    public Object invoke(Object o1, Object o2) {
        return this.sectionWithOffset((ArrayList) o1, ((Number) o2).intValue());
    }
}
