/*
 * Holds the app's text dimensions as lazily loaded DimenValue objects. Each Lazy runs its factory
 * on the first getter call, reading a resource from the activity that is current at that moment,
 * and keeps the result for the life of this Dimens instance, so the resource is never re-read
 * afterwards. DimenValue keeps the resource value as raw and its pxToSp conversion as scaled. The
 * named style getters only forward, directly or through another alias, to the lettered getters.
 */
package app.ui;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class Dimens {

    /**
     * Both numbers are fixed in the constructor. value, getValue, getTextSize, getSize and size
     * all return scaled; measureSize and getLineHeight return raw, so a caller choosing between
     * them is choosing the unit, not a different dimension.
     */
    public static final class DimenValue {
        private final float raw;
        private final float scaled;

        /**
         * The resource value is kept as raw and also passed through pxToSp once, here, to give
         * scaled.
         */
        public DimenValue(float raw) {
            this.raw = raw;
            this.scaled = MathUtilsKt.pxToSp(raw);
        }

        public final float getRaw() {
            return this.raw;
        }

        public final float getScaled() {
            return this.scaled;
        }

        /** The scaled (sp) value, as text sizes take it. */
        public final float value() {
            return this.scaled;
        }

        public final float getValue() {
            return this.scaled;
        }

        public final float getTextSize() {
            return this.scaled;
        }

        public final float getSize() {
            return this.scaled;
        }

        public final float size() {
            return this.scaled;
        }

        /** The raw (px) value, as Paint measures text with it. */
        public final float measureSize() {
            return this.raw;
        }

        public final float getLineHeight() {
            return this.raw;
        }
    }

    /**
     * LazyKt.lazy defaults to synchronized initialization, so concurrent first calls run a factory
     * once. Since each factory needs a current activity, the first read of any field must happen
     * while one is tracked.
     */
    private final Lazy dimenL = LazyKt.lazy(DimenFactoryL.INSTANCE);
    private final Lazy dimenM = LazyKt.lazy(DimenFactoryM.INSTANCE);
    private final Lazy dimenN = LazyKt.lazy(DimenFactoryN.INSTANCE);
    private final Lazy dimenO = LazyKt.lazy(DimenFactoryO.INSTANCE);
    private final Lazy dimenP = LazyKt.lazy(DimenFactoryP.INSTANCE);
    private final Lazy dimenE = LazyKt.lazy(DimenFactoryE.INSTANCE);
    private final Lazy dimenF = LazyKt.lazy(DimenFactoryF.INSTANCE);
    private final Lazy dimenG = LazyKt.lazy(DimenFactoryG.INSTANCE);
    private final Lazy dimenH = LazyKt.lazy(DimenFactoryH.INSTANCE);
    private final Lazy dimenI = LazyKt.lazy(DimenFactoryI.INSTANCE);
    private final Lazy dimenC = LazyKt.lazy(DimenFactoryC.INSTANCE);
    private final Lazy dimenB = LazyKt.lazy(DimenFactoryB.INSTANCE);
    private final Lazy dimenK = LazyKt.lazy(DimenFactoryK.INSTANCE);
    private final Lazy dimenJ = LazyKt.lazy(DimenFactoryJ.INSTANCE);
    private final Lazy dimenD = LazyKt.lazy(DimenFactoryD.INSTANCE);

    public final DimenValue getDimenC() {
        // Each factory returns a DimenValue, so this cast and the ones in the getters below hold.
        return (DimenValue) dimenC.getValue();
    }

    public final DimenValue getDimenE() {
        return (DimenValue) dimenE.getValue();
    }

    public final DimenValue getDimenF() {
        return (DimenValue) dimenF.getValue();
    }

    public final DimenValue getDimenG() {
        return (DimenValue) dimenG.getValue();
    }

    public final DimenValue getDimenH() {
        return (DimenValue) dimenH.getValue();
    }

    public final DimenValue getDimenI() {
        return (DimenValue) dimenI.getValue();
    }

    public final DimenValue getDimenK() {
        return (DimenValue) dimenK.getValue();
    }

    public final DimenValue getDimenL() {
        return (DimenValue) dimenL.getValue();
    }

    public final DimenValue getDimenM() {
        return (DimenValue) dimenM.getValue();
    }

    public final DimenValue getDimenN() {
        return (DimenValue) dimenN.getValue();
    }

    public final DimenValue getDimenO() {
        return (DimenValue) dimenO.getValue();
    }

    // The text styles by the names the screens use: caption 12sp, small 13sp, label and segment
    // 14sp, body (default, medium, normal) 15sp, button 17sp, title and header 18sp, large 20sp.
    public final DimenValue getDimenD() {
        return (DimenValue) dimenD.getValue();
    }

    public final DimenValue caption() {
        return getDimenD();
    }

    /**
     * small goes through getSmall to E; redirecting getSmall moves both.
     */
    public final DimenValue getSmall() {
        return getDimenE();
    }

    public final DimenValue small() {
        return getSmall();
    }

    /**
     * getLabel, getLabelStyle through it, and segment directly all resolve to F.
     */
    public final DimenValue getLabel() {
        return getDimenF();
    }

    public final DimenValue segment() {
        return getDimenF();
    }

    /**
     * Hub for the body aliases: getBodyStyle, body, getDefault, getMedium, normal, getText,
     * getTextStyle and getFontSize all forward here, so changing getBody changes all eight.
     */
    public final DimenValue getBody() {
        return getDimenG();
    }

    public final DimenValue getBodyStyle() {
        return getBody();
    }

    public final DimenValue getLabelStyle() {
        return getLabel();
    }

    public final DimenValue body() {
        return getBody();
    }

    public final DimenValue getDefault() {
        return getBody();
    }

    public final DimenValue getMedium() {
        return getBody();
    }

    public final DimenValue normal() {
        return getBody();
    }

    public final DimenValue getText() {
        return getBody();
    }

    public final DimenValue getTextStyle() {
        return getBody();
    }

    public final DimenValue getFontSize() {
        return getBody();
    }

    /** The nav bar buttons' text size (sp). */
    public final float button() {
        // Unlike its neighbours this returns a bare float, K's scaled value, rather than the
        // DimenValue.
        return getDimenK().getScaled();
    }

    /**
     * title and header both forward through getTitle to L.
     */
    public final DimenValue getTitle() {
        return getDimenL();
    }

    public final DimenValue title() {
        return getTitle();
    }

    public final DimenValue header() {
        return getTitle();
    }

    /**
     * large forwards through getLarge to M.
     */
    public final DimenValue getLarge() {
        return getDimenM();
    }

    public final DimenValue large() {
        return getLarge();
    }
}
