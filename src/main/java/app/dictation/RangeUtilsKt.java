/*
 * Checks whether a position falls inside any range of a collection.
 */
package app.dictation;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import java.util.Collection;

public abstract class RangeUtilsKt {
	/**
	 * Ranges are half-open: first = 2, last = 5 contains 2, 3 and 4.
	 */
	public static final boolean containsPosition(Collection collection, int i) {
		Intrinsics.checkNotNullParameter(collection, "<this>");
		// Each element must be an IntRange, or the cast throws ClassCastException; an empty
		// collection gives false.
		for (Object element : collection) {
			IntProgression range = (IntRange) element;
			if (range.getFirst() <= i && range.getLast() > i) {
				return true;
			}
		}
		return false;
	}
}
