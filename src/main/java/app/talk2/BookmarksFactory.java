/*
 * Supplies a shared no-argument factory whose invoke opens a new StringListStore on the app file
 * path for "VocaBookmarks.1"; VocaStore wraps it in a lazy value.
 */
package app.talk2;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import app.talk.AppFiles;

import app.ui.StringListStore;

final class BookmarksFactory extends Lambda implements Function0 {
    public static final BookmarksFactory instance;

    static {
        instance = new BookmarksFactory();
    }

    BookmarksFactory() {
        super(0);
    }

    public final StringListStore invoke() {
        return new StringListStore(AppFiles.filePath("VocaBookmarks.1", null, 1, null));
    }
}
