/*
 * Keeps one text size of 16, wrapped in an immutable FontSize. Both getters on each class hand
 * back the same object or value, so callers may use either name.
 */
package com.dalvizo;

/** Text sizes (sp) of the older views; MyButton uses the normal one. */
public final class FontSizes {
    public static final class FontSize {
        private final float textSize;
        FontSize(float textSize) { this.textSize = textSize; }
        public float getTextSize() { return textSize; }
        public float textSize() { return textSize; }
    }
    private final FontSize normal = new FontSize(16f);
    public FontSize getNormal() { return normal; }
    public FontSize button() { return normal; }
}
