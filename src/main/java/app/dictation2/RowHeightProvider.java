/*
 * Supplies DictationSizes' lazily cached row height: 21 when the global compact setting is on, 16
 * otherwise.
 */
package app.dictation2;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.talk.AppContext;

final class RowHeightProvider extends Lambda implements Function0 {
    public static final RowHeightProvider INSTANCE = new RowHeightProvider();

    RowHeightProvider() {
        super(0);
    }

    public final Integer invoke() {
        return AppContext.config.getSettings().isCompact() ? 21 : 16;
    }
}
