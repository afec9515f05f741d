/*
 * Lazy mapping sequence. Each iteration opens a new iterator on the wrapped sequence, and the
 * transformer is applied to an element only when next returns it. The static getters let the
 * anonymous iterator reach the private fields.
 */
package sequence;

import kotlin.sequences.Sequence;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class TransformingSequence implements Sequence {
    private final Sequence sequence;
    private final Function1 transformer;

    public TransformingSequence(Sequence sequence, Function1 transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        this.sequence = sequence;
        this.transformer = transformer;
    }

    public static final Sequence getSequence(TransformingSequence transformingSequence) {
        return transformingSequence.sequence;
    }

    public static final Function1 getTransformer(TransformingSequence transformingSequence) {
        return transformingSequence.transformer;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private final Iterator source;

            {
                // The source iterator is taken when this iterator is made, once per iterator()
                // call.
                this.source = TransformingSequence.getSequence(TransformingSequence.this).iterator();
            }

            @Override
            public boolean hasNext() {
                // hasNext never calls the transformer, so it runs exactly once for each element
                // next returns.
                return this.source.hasNext();
            }

            @Override
            public Object next() {
                return TransformingSequence.getTransformer(TransformingSequence.this).invoke(this.source.next());
            }

            @Override
            public void remove() {
                // Removal always throws; the iterator is read-only.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
