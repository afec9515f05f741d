/*
 * Computes the icon size for DictationSizes from the global AppContext.config: it scales
 * dimens.getDimenI() in compact mode or getDimenH() otherwise and truncates the scaled float to an
 * int.
 */
package app.dictation2;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.talk.AppContext;
import app.ui.AppConfig;
import app.ui.Dimens;

final class IconSizeProvider extends Lambda implements Function0 {
    public static final IconSizeProvider INSTANCE = new IconSizeProvider();

    IconSizeProvider() {
        super(0);
    }

    public final Integer invoke() {
        AppConfig appConfig = AppContext.config;
        boolean compact = appConfig.getSettings().isCompact();
        Dimens dimens = appConfig.getDimens();

        Dimens.DimenValue dimenProperty = compact ? dimens.getDimenI() : dimens.getDimenH();

        float f = dimenProperty.getRaw();

        Dimens.DimenValue dimenValue = new Dimens.DimenValue(f);
        return (int) dimenValue.getScaled();
    }
}
