/*
 * A vocabulary store kept in the c/VocaDictionary.2 text file. Its searches run over the
 * saved-talks store's vocabulary list.
 */
package app.talk;

import java.util.ArrayList;

import app.talk2.VocaStore;

public final class VocaDictionarySource extends VocaStore {
    @Override
    public String getDbName() {
        return AppFiles.buildTextUrl$default("c/VocaDictionary.2", null, 1, null);
    }

    @Override
    public ArrayList getSearchNames() {
        return AppContext.INSTANCE.getDictionary().getVocabularyList();
    }
}
