/*
 * Flattens a list into rows for a sectioned list. recyclerArr holds one IndexEntry per row: either
 * a section header or an item carrying its index in the data list. sectionArr holds one entry per
 * header. buildSections rebuilds both from scratch. The first indexCount items share a single "-"
 * section, and each later item opens a new section whenever its section string differs, ignoring
 * case, from the previous one. build and buildWithOffset call it, taking the index name either
 * from the section function or from a SectionOffsetFunction with an offset.
 */
package app.ui;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SectionIndex {
    private final ArrayList recyclerArr = new ArrayList();
    private final ArrayList sectionArr = new ArrayList();

    private final static class SectionEntry {
        private final String section;
        private final String indexName;

        public SectionEntry(String section, String indexName) {
            Intrinsics.checkNotNullParameter(section, "section");
            Intrinsics.checkNotNullParameter(indexName, "index");
            this.section = section;
            this.indexName = indexName;
        }

        public final String getSection() {
            return section;
        }

    }

    public final static class IndexEntry {
        private final int sectionPosition;
        private final RowType type;
        private final int position;

        public final int getPosition() {
            return position;
        }

        public final int getSectionPosition() {
            return sectionPosition;
        }

        /** The position in the data list (-1 for a section row). */
        public final int getDatapos() {
            return position;
        }

        public final RowType getType() {
            return type;
        }

        public IndexEntry(RowType type, int position, int sectionPosition) {
            super();
            Intrinsics.checkNotNullParameter(type, "type");
            this.type = type;
            this.position = position;
            this.sectionPosition = sectionPosition;
        }
    }

    public static enum RowType {
        Item,
        Section;

        private RowType() {
        }
    }

    public final void clear() {
        recyclerArr.clear();
        sectionArr.clear();
    }

    /**
     * Linear search for the row whose position equals pos; returns that row's index, or -1 when
     * nothing matches. Section rows carry position -1, so a pos of -1 returns the first header
     * row.
     */
    public final int findSectionPosition(int pos) {
        int index = 0;
        for (int result = 0; index < recyclerArr.size(); ++index) {
            final Object entry = recyclerArr.get(index);
            Intrinsics.checkNotNullExpressionValue(entry, "recyclerArr.get(x)");
            if (((IndexEntry) entry).getPosition() == pos) {
                result = index;
                return result;
            }
        }

        return -1;
    }

    public final int getCount() {
        return recyclerArr.size();
    }

    public final IndexEntry getEntry(int v) {
        final Object entry = recyclerArr.get(v);
        Intrinsics.checkNotNullExpressionValue(entry, "recyclerArr[v]");
        return (IndexEntry) entry;
    }

    public final String getSectionName(int v) {
        return ((SectionEntry) sectionArr.get(v)).getSection();
    }

    public final void build(ArrayList a, int indexCount, Function2 getSectionString) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(getSectionString, "getSectionString");
        this.buildSections(a, indexCount, getSectionString, getSectionString);
    }

    public final void buildWithOffset(ArrayList a, int indexCount, Function2 getSectionString, int offset) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(getSectionString, "getSectionString");
        buildSections(a, indexCount, getSectionString, new SectionOffsetFunction(getSectionString, offset));
    }

    public final void buildSections(ArrayList a, int indexCount, Function2<? super ArrayList, ? super Integer, String> getSectionString, Function2<? super ArrayList, ? super Integer, String> getIndexName) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(getSectionString, "getSectionString");
        Intrinsics.checkNotNullParameter(getIndexName, "getIndexName");
        clear();
        int max = a.size();
        // Example with indexCount 2: the rows are a header, item 0 and item 1, all with section
        // position 0, and then the "-" section is stored at index 0.
        if (indexCount > 0) {
            recyclerArr.add(new IndexEntry(RowType.Section, -1, this.sectionArr.size()));

            for (int n = 0; n < indexCount; ++n) {
                this.recyclerArr.add(new IndexEntry(RowType.Item, n, this.sectionArr.size()));
            }

            this.sectionArr.add(new SectionEntry("-", "-"));
        }

        if (max > indexCount) {
            // The first item after the fixed block starts the first real section. An empty section
            // string adds no header, but the item still records secPos, the index the next stored
            // section will take.
            String section = ((String) getSectionString.invoke(a, indexCount));
            String indexName = (String) getIndexName.invoke(a, indexCount);
            int secPos = this.sectionArr.size();
            if (section.length() > 0) {
                this.recyclerArr.add(new IndexEntry(RowType.Section, -1, this.sectionArr.size()));
                this.sectionArr.add(new SectionEntry(section, indexName));
            }

            this.recyclerArr.add(new IndexEntry(RowType.Item, indexCount, secPos));

            for (int n = indexCount + 1; n < max; ++n) {
                String n1 = ((String) getSectionString.invoke(a, n));
                String n2 = (String) getIndexName.invoke(a, n);
                // Example with indexCount 2 and section strings "A", "a", "B" for items 2 to 4:
                // item 2 opens header A, item 3 compares equal ignoring case and stays in A, and
                // item 4 opens header B.
                boolean b = StringsKt.compareTo(section, n1, true) != 0;
                if (b) {
                    secPos = this.sectionArr.size();
                    // An empty string still ends the previous section but adds no header row and
                    // no sectionArr entry; its items carry the index that the next named section
                    // will get.
                    if (n1.length() > 0) {
                        this.recyclerArr.add(new IndexEntry(RowType.Section, -1, this.sectionArr.size()));
                        this.sectionArr.add(new SectionEntry(n1, n2));
                    }

                    section = n1;
                }

                this.recyclerArr.add(new IndexEntry(RowType.Item, n, secPos));
            }
        }

    }
}
