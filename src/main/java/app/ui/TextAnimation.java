/*
 * An Animation that applies no transformation itself and reports progress through callbacks
 * instead. Each frame passes the interpolated time, from 0 to 1, to onUpdate. The optional onEnd
 * runs once the animation finishes. Duration is given in seconds, and the app-wide default
 * interpolator applies unless one is supplied.
 */
package app.ui;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import app.talk.AppContext;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TextAnimation extends Animation {
    private final Function0 onEnd;
    private final Function1 onUpdate;

    public TextAnimation(float duration, Function1 onUpdate, Function0 onEnd, Interpolator interpolator) {
      Intrinsics.checkNotNullParameter(onUpdate, "onUpdate");
        this.onUpdate = onUpdate;
        this.onEnd = onEnd;
        // The default is set first, so a null interpolator leaves it in place and a non-null one
        // replaces it.
        setInterpolator(AppContext.instance.getAnimationDefaults().getInterpolator());
        if (interpolator != null) {
            setInterpolator(interpolator);
        }
        // Seconds become milliseconds, for example 0.25 becomes 250; the cast truncates any
        // fraction of a millisecond.
        setDuration((long) (duration * 1000));
        setAnimationListener(new Animation.AnimationListener() {
            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationStart(Animation a) {
               Intrinsics.checkNotNullParameter(a, "a");
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationEnd(Animation a) {
               Intrinsics.checkNotNullParameter(a, "a");
                // onEnd may be null, so nothing runs at the end in that case.
                Function0 callback = TextAnimation.this.getOnEnd();
                if (callback != null) {
                   callback.invoke();
                }
            }

            @Override // android.view.animation.Animation.AnimationListener
            public void onAnimationRepeat(Animation a) {
               Intrinsics.checkNotNullParameter(a, "a");
            }
        });
    }

    /** Without an interpolator: the shared default one applies. */
    public TextAnimation(float duration, Function1<? super Float, kotlin.Unit> onUpdate, Function0<kotlin.Unit> onEnd) {
        this(duration, onUpdate, onEnd, null);
    }

    /**
     * This is the Kotlin default-argument constructor. Bit 4 of i nulls onEnd and bit 8 nulls the
     * interpolator, so a mask of 12 drops both.
     */
    public/* synthetic */ TextAnimation(float f, Function1 function1, Function0 function0, Interpolator interpolator, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(f, function1, (i & 4) != 0 ? null : function0, (i & 8) != 0 ? null : interpolator);
    }

    public final Function0 getOnEnd() {
        return this.onEnd;
    }

    @Override // android.view.animation.Animation
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The Transformation t is left unchanged; all visible change has to happen inside
        // onUpdate.
        this.onUpdate.invoke(Float.valueOf(interpolatedTime));
    }

    @Override // android.view.animation.Animation
    public boolean willChangeBounds() {
        // This tells the framework the animated view's bounds may change during the animation.
        return true;
    }
}
