/*
 * Produces a lazy, possibly unbounded sequence from a seed function and a step function. Nothing
 * is computed until hasNext or next asks for it, and each element is computed once, however often
 * hasNext is called. Example: seed 1 and step x -> x < 3 ? x + 1 : null give 1, 2, 3 and then end.
 */
package sequence;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

/**
 * Sequence whose first element comes from getInitialValue and each next one from getNextValue
 * applied to the one before; it ends at the first null. Each iterator() starts again from the seed.
 */
final class GeneratorSequence implements Sequence {
    private final Function0 getInitialValue;
    private final Function1 getNextValue;

    GeneratorSequence(Function0 getInitialValue, Function1 getNextValue) {
        Intrinsics.checkNotNullParameter(getInitialValue, "getInitialValue");
        Intrinsics.checkNotNullParameter(getNextValue, "getNextValue");
        this.getInitialValue = getInitialValue;
        this.getNextValue = getNextValue;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            // Holds the last computed element; the step function needs it after next() has handed
            // it out.
            private Object nextItem;
            // -2: not computed yet, 0: ended, 1: nextItem is ready
            private int nextState = -2;

            private void calcNext() {
                // Only the very first computation, in state -2, calls the seed; every later one
                // applies the step to the previous element.
                this.nextItem = this.nextState == -2 ? getInitialValue.invoke() : getNextValue.invoke(this.nextItem);
                this.nextState = this.nextItem == null ? 0 : 1;
            }

            @Override
            public boolean hasNext() {
                // Negative means nothing is pending: -2 before the first element, -1 after next()
                // handed one out, so the successor is computed now.
                if (this.nextState < 0) {
                    calcNext();
                }
                return this.nextState == 1;
            }

            @Override
            public Object next() {
                if (this.nextState < 0) {
                    calcNext();
                }
                // Once ended (0) the state never goes negative again, so the functions are not
                // called any more.
                if (this.nextState == 0) {
                    throw new NoSuchElementException();
                }
                Object result = this.nextItem;
                // Marks the element as consumed; nextItem keeps its value as input for the next
                // step.
                this.nextState = -1;
                return result;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
