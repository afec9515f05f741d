/*
 * Supplies DictationSizes' lazily cached row padding: 36 when the global compact setting is on, 20
 * otherwise.
 */
package app.dictation2;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.talk.AppContext;

final class RowPaddingProvider extends Lambda implements Function0 {
    public static final RowPaddingProvider INSTANCE = new RowPaddingProvider();

    RowPaddingProvider() {
        super(0);
    }

    public final Integer invoke() {
        return AppContext.config.getSettings().isCompact() ? 36 : 20;
    }
}
