/*
 * Pairs a TalkItemSource with an integer index and exposes the source's built result, serialized
 * string, entries and talk item through getters that delegate to it.
 */
package app.dictation;

import kotlin.Pair;

import app.talk.MovieItem;

import java.util.ArrayList;

public final class ItemHolder {
    private final TalkItemSource items;
    private int index;

    /**
     * Each call runs build() again; for KeywordTalkItems that means rescanning the whole library.
     */
    public final Pair getResult() {
        return items.build();
    }

    public final int getIndex() {
        return index;
    }

    public final TalkItemSource getItems() {
        return items;
    }

    /**
     * The title is the source's serialized form, not a stored field.
     */
    public final String getTitle() {
        return items.serialize();
    }

    public final ArrayList<String> getKeywords() {
        return items.getEntries();
    }

    public final MovieItem getTalkItem() {
        return items.getTalkItem();
    }

    public ItemHolder(TalkItemSource items, int index) {
        super();
        this.items = items;
        this.index = index;
    }
}
