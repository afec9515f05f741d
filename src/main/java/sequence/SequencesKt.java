/*
 * Public entry point for the package-private sequence helper classes. Each static method forwards
 * its arguments unchanged to SequenceOperationsKt or GenerateSequencesKt, so code outside the
 * package reaches them through this one class.
 */
package sequence;

import kotlin.sequences.Sequence;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class SequencesKt extends SequenceOperationsKt {
    public static Iterable toIterable(Sequence sequence) {
        // A static method of the same name here hides the inherited one; the qualified call
        // reaches the base version instead of recursing.
        return SequenceOperationsKt.toIterable(sequence);
    }

    public static boolean containsElement(Sequence sequence, Object obj) {
        return SequenceOperationsKt.containsElement(sequence, obj);
    }

    public static int countElements(Sequence sequence) {
        return SequenceOperationsKt.countElements(sequence);
    }

    public static Sequence mapSequence(Sequence sequence, Function1 function1) {
        return SequenceOperationsKt.mapSequence(sequence, function1);
    }

    public static Collection collectTo(Sequence sequence, Collection collection) {
        return SequenceOperationsKt.collectTo(sequence, collection);
    }

    public static List toElementList(Sequence sequence) {
        return SequenceOperationsKt.toElementList(sequence);
    }

    public static Sequence asSequence(Iterator iterator) {
        // Iterator-backed sequences come back constrained to one iteration.
        return GenerateSequencesKt.asSequence(iterator);
    }

    public static Sequence generateSequence(Function0 function0, Function1 function1) {
        // Both functions are passed on unchanged, to be stored in a new generator.
        return GenerateSequencesKt.generateSequence(function0, function1);
    }
}
