/*
 * Hands out two interpolators. One is the accelerate-decelerate interpolator, built by
 * InterpolatorFactory on the first getInterpolator call and reused after that. The other is an
 * identity interpolator that returns its input unchanged, for linear motion.
 */
package app.ui;

import android.view.animation.Interpolator;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class InterpolatorProvider {

    private static final float identity(float x) {
        return x;
    }


    private final Lazy interpolatorLazy = LazyKt.lazy(InterpolatorFactory.INSTANCE);
    private final Interpolator identityInterpolator = (Interpolator) (new Interpolator() {
        @Override
        public float getInterpolation(float x) {
            return InterpolatorProvider.identity(x);
        }
    });

    public final Interpolator getInterpolator() {
        return (Interpolator) this.interpolatorLazy.getValue();
    }

    public final Interpolator getIdentityInterpolator() {
        return this.identityInterpolator;
    }
}
