/*
 * Operations on sequences: a view as Iterable, containment, counting, index search, lazy mapping,
 * and collecting into a collection or a list. Each terminal operation takes a fresh iterator and
 * walks it once. mapSequence only wraps the sequence. toElementList goes through
 * toMutableElementList and collectTo, so list building shares one loop.
 */
package sequence;

import kotlin.sequences.Sequence;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

abstract class SequenceOperationsKt extends SequenceBaseKt {
    public static Iterable toIterable(final Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return new Iterable() {
            @Override
            public Iterator iterator() {
                // Each iterator() call asks the sequence for a new iterator, so a single-use
                // sequence stays single-use.
                return sequence.iterator();
            }
        };
    }

    public static boolean containsElement(Sequence sequence, Object obj) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Stops at the first match; on a miss the whole sequence is consumed.
        return indexOfElement(sequence, obj) >= 0;
    }

    public static int countElements(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        int i = 0;
        Iterator iterator = sequence.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Example: after Integer.MAX_VALUE elements the increment wraps to Integer.MIN_VALUE,
            // which is negative.
            i++;
            // the count has run past the int range
            if (i < 0) {
                CollectionsKt.throwCountOverflow();
            }
        }
        return i;
    }

    public static final int indexOfElement(Sequence sequence, Object obj) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Iterator iterator = sequence.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // the index has run past the int range
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            // areEqual handles null, so a null obj matches a null element.
            if (Intrinsics.areEqual(obj, next)) {
                return i;
            }
            // Incremented after the compare, so the first element is 0; looking for "b" in a, b, c
            // returns 1.
            i++;
        }
        return -1;
    }

    public static Sequence mapSequence(Sequence sequence, Function1 transform) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(transform, "transform");
        // Lazy: nothing is transformed until the returned sequence is iterated.
        return new TransformingSequence(sequence, transform);
    }

    public static Collection collectTo(Sequence sequence, Collection destination) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        Iterator iterator = sequence.iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Adds in iteration order; the same destination comes back with its earlier contents
            // kept.
            destination.add(next);
        }
        return destination;
    }

    public static List toElementList(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // The mutable list is built first, and optimizeReadOnlyList may replace an empty or
        // one-element list with a read-only one.
        return CollectionsKt.optimizeReadOnlyList(toMutableElementList(sequence));
    }

    public static final List toMutableElementList(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // Goes through SequencesKt.collectTo, which forwards back to collectTo in this class.
        return (List) SequencesKt.collectTo(sequence, new ArrayList());
    }
}
