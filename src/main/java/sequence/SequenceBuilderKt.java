package sequence;

/**
 * Parent of GenerateSequencesKt in the chain of sequence helper classes; it adds no members.
 */
abstract class SequenceBuilderKt {
}
