/*
 * Adds no members of its own; only inherits DictationSizes.
 */
package app.dictation;

import app.dictation2.DictationSizes;

public abstract class ItemStoreBase extends DictationSizes {}
