/*
 * Static factories for sequences: one wraps an iterator as a sequence, one constrains a sequence
 * to a single iteration, and one builds a generator from a seed function and a next function.
 * asSequence relies on constrainOnce because the wrapped iterator can only be walked once.
 */
package sequence;

import kotlin.sequences.Sequence;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

abstract class GenerateSequencesKt extends SequenceBuilderKt {
    public static Sequence asSequence(final Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return constrainOnce(new Sequence() {
            @Override
            public Iterator iterator() {
                // The same iterator is returned on every call, which is why the result is
                // constrained to one pass.
                return iterator;
            }
        });
    }

    public static final Sequence constrainOnce(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        // A sequence that is already constrained is returned as is, so wrapping twice adds no
        // layer.
        return sequence instanceof ConstrainedSequence ? sequence : new ConstrainedSequence(sequence);
    }

    public static Sequence generateSequence(Function0 seedFunction, Function1 nextFunction) {
        Intrinsics.checkNotNullParameter(seedFunction, "seedFunction");
        Intrinsics.checkNotNullParameter(nextFunction, "nextFunction");
        // Both functions are only stored here, not called; null arguments throw first.
        return new GeneratorSequence(seedFunction, nextFunction);
    }
}
