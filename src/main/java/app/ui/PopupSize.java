/*
 * Width and height fixed at construction, as returned by StringUtilsKt.measureWithView; getWidth
 * and width, like getHeight and height, return the same field.
 */
package app.ui;

public final class PopupSize {
    private int height;
    private int width;

    public PopupSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int width() {
        return this.width;
    }

    public final int height() {
        return this.height;
    }
}
