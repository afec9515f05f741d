/*
 * Splits a string into segments with help from a SheetStyle. The style finds where a separator
 * ends, the text after that point is split into bracketed parts, and the style then builds the
 * segment list and counts the unbracketed characters. All the work happens in the constructor; the
 * getters only return the stored results.
 */
package app.dictation;

import java.util.ArrayList;

import app.ui.StringUtilsKt;

public final class TextSegments {
    private int count;
    private int index;
    private ArrayList segments;

    public TextSegments(String s, SheetStyle anal) {
        super();
        segments = new ArrayList();
        // If index is 0 or less, the whole string is split; otherwise only the part from index
        // onward is split. splitTokens and countUnbracketedChars still receive the full string
        // together with index.
        index = anal.findSeparatorEnd(s);
        String source;
        if (index > 0) {
            source = StringUtilsKt.substringFrom(s, index);
        } else {
            source = s;
        }

        var parts = TextUtilsKt.splitBracketed(source);
        segments = anal.splitTokens(s, index, parts);
        count = anal.countUnbracketedChars(s, index, parts);
        // Segment texts are collected but not used further.
        var texts = new ArrayList();
        for (var segment : (ArrayList<TextSegments.Segment>) segments) {
            texts.add(segment.getText());
        }
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getCount() {
        return this.count;
    }

    public final ArrayList<Segment> getSegments() {
        return this.segments;
    }

    /**
     * A piece of the split text with its offset; text starts as "" rather than null.
     */
    public static final class Segment {
        private int offset;
        private String text = "";

        public final int getOffset() {
            return this.offset;
        }

        public final void setOffset(int offset) {
            this.offset = offset;
        }

        public final String getText() {
            return this.text;
        }

        public final void setText(String text) {
            this.text = text;
        }
    }
}
