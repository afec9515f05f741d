/*
 * The two units a dictation can work in: single characters or whole words.
 */
package app.talk;

public enum DictationType {
    Char,
    Word;
}
