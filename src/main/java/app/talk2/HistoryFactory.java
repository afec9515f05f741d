/*
 * Same shape as the bookmarks factory: a shared instance whose invoke builds a StringListStore
 * over the app file path for "VocaHistory.1".
 */
package app.talk2;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import app.talk.AppFiles;

import app.ui.StringListStore;

final class HistoryFactory extends Lambda implements Function0 {
    public static final HistoryFactory instance;

    static {
        instance = new HistoryFactory();
    }

    HistoryFactory() {
        super(0);
    }

    public final StringListStore invoke() {
        return new StringListStore(AppFiles.filePath("VocaHistory.1", null, 1, null));
    }
}
