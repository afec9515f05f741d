package app.dictation2;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.talk.AppContext;

final class GapSizeProvider extends Lambda implements Function0 {
    public static final GapSizeProvider INSTANCE = new GapSizeProvider();

    GapSizeProvider() {
        super(0);
    }

    public final Integer invoke() {
        // The compact setting is read, but both layouts use the same gap.
        AppContext.config.getSettings().isCompact();
        return 15;
    }
}
