/*
 * Holds one constant version number; the private constructor prevents instances.
 */
package app.talk;

/**
 * Version of the layout of the stored server dictionary; BaseRequest drops a dictionary stored
 * under another version.
 */
public final class SchemaVersion {
    public static final int current = 1;

    private SchemaVersion() {
    }
}
