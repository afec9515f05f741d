/*
 * Copies a set's elements, in the set's iteration order, into a new ArrayList that can be indexed.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class SetUtilsKt {
    public static final ArrayList toArrayList(Set set) {
        Intrinsics.checkNotNullParameter(set, "<this>");
        return (ArrayList) CollectionsKt.toCollection((Iterable) set, new ArrayList());
    }
}
