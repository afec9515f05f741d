package sequence;

/**
 * Parent of SequenceOperationsKt in the chain of sequence helper classes; it adds no members.
 */
abstract class SequenceBaseKt {
}
