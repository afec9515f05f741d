/*
 * Builds the list of test entries for a dictation from either one TalkItem, using all of its
 * indices, or an explicit list of item and index pairs. build picks the source, and createEntry,
 * which subclasses may override, turns each pair into an entry map through an ItemFetcher. Pairs
 * that yield no entry are dropped, and the returned flag records that at least one was dropped. A
 * separate list of strings can be set and read, and serialize joins it.
 */
package app.dictation

import androidx.collection.ArrayMap
import app.talk.TalkItem
import app.ui.ListUtilsKt

abstract class TalkItemSource {
    /**
     * Each constructor sets at most one of items and talkItem; entries is set only through
     * setEntries.
     */
    private var items: ArrayList<ArrayMap<String, Any>>? = null
    private var talkItem: TalkItem? = null
    private var entries: ArrayList<String>? = null

    constructor()

    constructor(talkItem: TalkItem) {
        this.talkItem = talkItem
    }

    constructor(items: ArrayList<ArrayMap<String, Any>>) {
        this.items = items
    }

    /**
     * Each map must hold a TalkItem under "item" and an Int under "index", or the casts throw.
     */
    private fun buildFromList(items: ArrayList<ArrayMap<String, Any>>): Pair<ArrayList<ArrayMap<String, Any>>, Boolean> {
        val fetcher = ItemFetcher()
        val entries = ArrayList<ArrayMap<String, Any>>()
        var hasUnfinished = false
        for (data in items) {
            val item = data["item"] as TalkItem
            val index = data["index"] as Int
            val entry = createEntry(fetcher, item, index)
            if (entry != null) {
                entries.add(entry)
            } else {
                hasUnfinished = true
            }
        }
        return Pair(entries, hasUnfinished)
    }

    private fun buildFromTalkItem(item: TalkItem): Pair<ArrayList<ArrayMap<String, Any>>, Boolean> {
        val fetcher = ItemFetcher()
        val entries = ArrayList<ArrayMap<String, Any>>()
        // Indices run from 0 to count - 1; a count of 0 gives an empty list with the flag false.
        val count = fetcher.countItems(item)
        var hasUnfinished = false
        for (index in 0 until count) {
            val entry = createEntry(fetcher, item, index)
            if (entry != null) {
                entries.add(entry)
            } else {
                hasUnfinished = true
            }
        }
        return Pair(entries, hasUnfinished)
    }

    /**
     * talkItem is checked before items. An instance made with the no-argument constructor returns
     * null unless a subclass overrides build.
     */
    open fun build(): Pair<ArrayList<ArrayMap<String, Any>>, Boolean>? {
        val item = talkItem
        if (item != null) {
            return buildFromTalkItem(item)
        }
        val items = items
        if (items != null) {
            return buildFromList(items)
        }
        return null
    }

    fun getTalkItem(): TalkItem? {
        return talkItem
    }

    /**
     * Returns null until setEntries has supplied a non-null list.
     */
    fun serialize(): String? {
        val entries = entries
        return if (entries != null) {
            ListUtilsKt.join(entries)
        } else {
            null
        }
    }

    fun getEntries(): ArrayList<String>? {
        return entries
    }

    fun setEntries(entries: ArrayList<String>?) {
        this.entries = entries
    }

    open fun createEntry(fetcher: ItemFetcher, item: TalkItem, index: Int): ArrayMap<String, Any>? {
        val tItem = fetcher.getTItem(item)
        val entry = ArrayMap<String, Any>()
        entry["item"] = item
        entry["index"] = index
        // The let block yields Unit, so the elvis returns null only when getJsonItem gives null.
        fetcher.getJsonItem(item, tItem, index)?.let {
            entry["test"] = it
        } ?: return null
        val tExtra = fetcher.getTExtra(tItem, index)
        // Without tExtra the entry is discarded, and the builder counts that pair as unfinished.
        if (tExtra == null) {
            return null
        }
        entry["tExtra"] = tExtra
        return entry
    }
}
