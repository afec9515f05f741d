/*
 * Lazy source of a fixed link color: each invoke parses a constant hex string, independent of
 * theme and resources.
 */
package app.ui;

import android.graphics.Color;

final class LinkColorLoader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final LinkColorLoader INSTANCE = new LinkColorLoader();

    LinkColorLoader() {
        super(0);
    }

    @Override
    public final Integer invoke() {
        return Integer.valueOf(Color.parseColor("#00aaea"));
    }
}
