/*
 * Two string ids for empty lists, each equal to its R.string entry.
 */
package app.talk;

/**
 * String resource ids of the list empty states.
 */
public abstract class StringIds {
    public static final int noResults = R.string.noResults;
    public static final int noTalks = R.string.noTalks;
}
