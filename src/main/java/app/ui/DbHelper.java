/*
 * Holds only the base directory passed to its constructor, in a final field.
 */
package app.ui;

/**
 * Database of an item store, kept in the store's base directory. ItemStore creates it on first use
 * of getDb.
 */
public final class DbHelper {
    private final String baseDir;

    public DbHelper(String baseDir) {
        this.baseDir = baseDir;
    }
}
