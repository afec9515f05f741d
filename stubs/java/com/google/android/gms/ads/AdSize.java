package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdSize (see {@link AdView}). */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);

    /**
     * Width and height are kept but not given out: the library's AdSize has getWidth and
     * getHeight, and more sizes than these two.
     */
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
