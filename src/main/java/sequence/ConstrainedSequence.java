/*
 * Enforces single use of a sequence by holding it in an atomic reference that the first iterator()
 * call empties; every later call finds null and throws.
 */
package sequence;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

/**
 * Wraps a sequence so that it can be iterated only once; a second iterator() call throws.
 */
final class ConstrainedSequence implements Sequence {
    private final AtomicReference<Sequence> sequenceRef;

    ConstrainedSequence(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        this.sequenceRef = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        // getAndSet is atomic, so when two threads race only one gets the sequence and the other
        // throws.
        Sequence sequence = this.sequenceRef.getAndSet(null);
        if (sequence == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return sequence.iterator();
    }
}
