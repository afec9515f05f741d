/*
 * Abstract lookup of a language's SheetStyle. forStyle passes the style name to getDictionary
 * unchanged.
 */
package app.dictation;

/**
 * Gives the word table (SheetStyle) of a language; ContractionFactory builds and keeps one per
 * language.
 */
public abstract class DictionaryProvider {
    public abstract SheetStyle getDictionary(String language);

    /** The table for a talk's style name, which is its language code. */
    public final SheetStyle forStyle(String style) {
        return getDictionary(style);
    }
}
