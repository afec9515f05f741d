/*
 * Holds ten dictation layout sizes, each computed once on first read through a Kotlin Lazy and
 * returned as an int by its getter. Five come from inner lambdas that scale this instance's Dimens
 * values, while icon size, row height, row padding and gap come from shared singleton providers
 * that read the global AppContext.config. Because the values are cached, later changes to the
 * compact setting or to dimensions do not reach an existing instance.
 */
package app.dictation2;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import app.talk.AppContext;
import app.ui.Dimens;
import app.ui.MathUtilsKt;

public abstract class DictationSizes extends Dimens {
    /**
     * Once computed, each Lazy holds a boxed Integer; the getters cast it through Number to unwrap
     * it.
     */
    private final Lazy primarySize;
    private final Lazy secondarySize;
    private final Lazy smallSize;
    private final Lazy tertiarySize;
    private final Lazy quaternarySize;
    private final Lazy iconSize;
    private final Lazy rowHeight;
    private final Lazy rowPadding;
    private final Lazy gap;
    private final Lazy bottomMargin;

    public final int getSmallSize() {
        return ((Number) smallSize.getValue()).intValue();
    }

    public final int getBottomMargin() {
        return ((Number) bottomMargin.getValue()).intValue();
    }

    public final int getGap() {
        return ((Number) gap.getValue()).intValue();
    }

    public final int getSecondarySize() {
        return ((Number) secondarySize.getValue()).intValue();
    }

    public final int getPrimarySize() {
        return ((Number) primarySize.getValue()).intValue();
    }

    public final int getRowHeight() {
        return ((Number) rowHeight.getValue()).intValue();
    }

    public final int getRowPadding() {
        return ((Number) rowPadding.getValue()).intValue();
    }

    public final int getIconSize() {
        return ((Number) iconSize.getValue()).intValue();
    }

    public final int getQuaternarySize() {
        return ((Number) quaternarySize.getValue()).intValue();
    }

    public final int getTertiarySize() {
        return ((Number) tertiarySize.getValue()).intValue();
    }

    /**
     * Only the Lazy wrappers are created here; no provider runs until its getter is first called,
     * so construction reads no settings or dimensions.
     */
    public DictationSizes() {
        primarySize = LazyKt.lazy(new PrimarySize());
        secondarySize = LazyKt.lazy(new SecondarySize());
        smallSize = LazyKt.lazy(new SmallSize());
        tertiarySize = LazyKt.lazy(new TertiarySize());
        quaternarySize = LazyKt.lazy(new QuaternarySize());
        iconSize = LazyKt.lazy(IconSizeProvider.INSTANCE);
        rowHeight = LazyKt.lazy(RowHeightProvider.INSTANCE);
        rowPadding = LazyKt.lazy(RowPaddingProvider.INSTANCE);
        gap = LazyKt.lazy(GapSizeProvider.INSTANCE);
        bottomMargin = LazyKt.lazy(new BottomMargin());
    }

    /**
     * Inner rather than static so invoke can reach this instance's getDimenE; the scaled float is
     * cast to int, which truncates toward zero, e.g. 17.9 becomes 17.
     */
    private class SmallSize extends Lambda implements Function0 {
        SmallSize() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            Dimens.DimenValue dimenValue = new Dimens.DimenValue(getDimenE().getRaw());
            return (int) dimenValue.getScaled();
        }
    }

    /**
     * Scales getDimenL; SecondarySize and TertiarySize run the same computation, so those three
     * getters return equal values.
     */
    private class PrimarySize extends Lambda implements Function0 {
        PrimarySize() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            Dimens.DimenValue dimenValue = new Dimens.DimenValue(getDimenL().getRaw());
            return (int) dimenValue.getScaled();
        }
    }

    private class SecondarySize extends Lambda implements Function0 {
        SecondarySize() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            Dimens.DimenValue dimenValue = new Dimens.DimenValue(getDimenL().getRaw());
            return (int) dimenValue.getScaled();
        }
    }

    /**
     * Passes the icon size and a cap of 40 in compact mode or 30 otherwise to MathUtilsKt.minInt;
     * the getIconSize call initializes that Lazy first if it has not run yet.
     */
    private class BottomMargin extends Lambda implements Function0 {
        BottomMargin() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            return MathUtilsKt.minInt(getIconSize(), AppContext.config.getSettings().isCompact() ? 40 : 30);
        }
    }

    private class TertiarySize extends Lambda implements Function0 {
        TertiarySize() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            Dimens.DimenValue dimenValue = new Dimens.DimenValue(getDimenL().getRaw());
            return (int) dimenValue.getScaled();
        }
    }

    /**
     * Uses getDimenN, the only inner size other than SmallSize that is not based on getDimenL.
     */
    private class QuaternarySize extends Lambda implements Function0 {
        QuaternarySize() {
            super(0);
        }

        @Override
        public final Integer invoke() {
            Dimens.DimenValue dimenValue = new Dimens.DimenValue(getDimenN().getRaw());
            return (int) dimenValue.getScaled();
        }
    }

}
