/*
 * Flattens sectioned data into rows. Each Entry records whether it is a header or an item, the
 * data index it shows and the index of the section it falls under. Header titles live in the
 * separate sections list, and a row's section field indexes it, so sectionName(entry.getSection())
 * gives a header's text. build appends at most two headers around a data list. The add calls only
 * append, so clear must run before the list is rebuilt.
 */
package com.dalvizo;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Rows of the older sectioned lists: each row is a section header or an item that points into the
 * page's data list. Headers and items are kept in the order they are added.
 */
public final class ItemList {

    public enum EntryType {
        Item, Section
    }

    public static final class Entry {
        private final EntryType type;
        private final int datapos;
        private final int section;

        Entry(EntryType type, int datapos, int section) {
            this.type = type;
            this.datapos = datapos;
            this.section = section;
        }

        public EntryType getType() { return type; }
        /** Index into the page's data list; -1 for a section header. */
        public int getDatapos() { return datapos; }
        public int getDataPosition() { return datapos; }
        /** Index of the section the row belongs to (-1 before any header). */
        public int getSection() { return section; }
        public int getSectionIndex() { return section; }
    }

    private final ArrayList<Entry> entries = new ArrayList<>();
    private final ArrayList<String> sections = new ArrayList<>();

    public void clear() {
        entries.clear();
        sections.clear();
    }

    public void addSection(String name) {
        sections.add(name);
        // The header's section is the index its title was just stored at, so it is always valid
        // for sectionName.
        entries.add(new Entry(EntryType.Section, -1, sections.size() - 1));
    }

    public void addItem(int datapos) {
        // Items take the index of the last header added; items added before any header get -1,
        // which sectionName cannot accept.
        entries.add(new Entry(EntryType.Item, datapos, sections.size() - 1));
    }

    /**
     * Adds the data list as rows: the first numFirst items under the header firstTitle gives, the
     * rest under the header restTitle gives (a header is left out when its title is empty).
     */
    public <T> void build(List<T> items, int numFirst, Function1<Integer, String> firstTitle, Function1<Integer, String> restTitle) {
        // Example: 5 items with numFirst 2 give firstTitle(0)'s header, items 0 and 1, then
        // restTitle(2)'s header and items 2 to 4. With numFirst 0 only restTitle's header appears,
        // at i 0. A numFirst at or above the size gives only the first header, and a negative one
        // gives no header at all. An empty list adds nothing.
        for (int i = 0; i < items.size(); i++) {
            if (i == 0 && numFirst > 0) {
                String t = firstTitle.invoke(i);
                if (!t.isEmpty()) addSection(t);
            }
            if (i == numFirst) {
                String t = restTitle.invoke(i);
                if (!t.isEmpty()) addSection(t);
            }
            addItem(i);
        }
    }

    public int count() { return entries.size(); }
    public int size() { return entries.size(); }

    public Entry entry(int position) { return entries.get(position); }
    public Entry entryAt(int position) { return entries.get(position); }

    public String sectionName(int section) { return sections.get(section); }
    public String sectionText(int section) { return sections.get(section); }
    public String sectionTitle(int section) { return sections.get(section); }
}
