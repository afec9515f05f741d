/*
 * Kotlin lambda object that serves as the initializer of a lazy value. invoke loads the platform
 * accelerate-decelerate interpolator through the app context and throws if the load returns null.
 */
package app.ui;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.talk.AppContext;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class InterpolatorFactory extends Lambda implements Function0 {
    public static final InterpolatorFactory INSTANCE;

    InterpolatorFactory() {
        super(0);
    }

    @Override
    public final Interpolator invoke() {
        Interpolator interpolator = AnimationUtils.loadInterpolator(AppContext.config.app().context(), android.R.anim.accelerate_decelerate_interpolator);
        Intrinsics.checkNotNull(interpolator);
        return interpolator;
    }

    static {
        INSTANCE = new InterpolatorFactory();
    }
}
