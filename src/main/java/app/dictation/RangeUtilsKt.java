package app.dictation;

import kotlin.jvm.internal.Intrinsics;

import a2.b_2;
import a2.d_2;

import java.util.Collection;

public abstract class RangeUtilsKt {
	/**
	 * Ranges are half-open: a = 2, b = 5 contains 2, 3 and 4.
	 */
	public static final boolean containsPosition(Collection collection, int i) {
		Intrinsics.checkNotNullParameter(collection, "<this>");
		for (Object element : collection) {
			b_2 range = (d_2) element;
			if (range.a() <= i && range.b() > i) {
				return true;
			}
		}
		return false;
	}
}
