/*
 * Overlay that holds a content view inside a RelativeLayout root and animates it in and out.
 * animateInFrom lays the container into a target rect that is shifted to stay within the anchor's
 * screen bounds horizontally. It then fades the root in while scaling the container up from 0 and
 * moving it from an offset to its place. animateOut plays the reverse, then dismisses through
 * BaseOverlay. Both build a TextAnimation with animFraction and pass each frame's fraction to an
 * optional hook.
 */
package app.ui;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public abstract class SlidePanel extends BaseOverlay {
    /**
     * The content view. The constructor gives it a generated id and adds it to the root, and
     * onStop clears it.
     */
    private final BaseActivityView container;
    private int height;
    /**
     * startPos is the offset the fade-in starts from, and endPos is the offset the fade-out moves
     * toward. animateInFrom copies the startPos reference into endPos, so from then on both name
     * the same PointF.
     */
    private PointF startPos = new PointF(0.0f, 0.0f);
    private PointF endPos = new PointF(0.0f, 0.0f);
    private int width;
    /**
     * Defaults to 0.3 and is passed to TextAnimation for both directions. setAnimFraction changes
     * it.
     */
    private float animFraction = 0.3f;

    public SlidePanel(HostActivity hostActivity, ViewGroup viewGroup, BaseActivityView popupContainer) {
        super(hostActivity, viewGroup, new RelativeLayout(hostActivity));
        Intrinsics.checkNotNullParameter(hostActivity, "act");
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        Intrinsics.checkNotNullParameter(popupContainer, "container");
        this.container = popupContainer;
        // A generated id makes the container distinct from other views in the RelativeLayout root.
        popupContainer.setId(View.generateViewId());
        getRoot().addView(popupContainer);
    }

    /**
     * Lets the end-of-animation callback reach BaseOverlay.dismiss, which the override would
     * otherwise hide.
     */
    public static final void callSuperDismiss(SlidePanel panel) {
        panel.invokeSuperDismiss();
    }

    public final BaseActivityView getContainer() {
        return this.container;
    }

    public final int getHeight() {
        return this.height;
    }

    protected final PointF getEndPos() {
        return this.endPos;
    }

    protected final PointF getStartPos() {
        return this.startPos;
    }

    public final int getWidth() {
        return this.width;
    }

    @Override
    public void onStop() {
        // The container's content is cleared before the base class stops.
        this.container.clearContent();
        super.onStop();
    }

    public void animateOut(final Function1<? super Float, Unit> function1, final Function0<Unit> function0) {
        final class FadeOutFrame extends Lambda implements Function1 {
            FadeOutFrame() {
                super(1);
            }

            public final void frame(float f) {
                View root = SlidePanel.this.getRoot();
                // Reversed progress: f runs from 0 to 1, so alpha and scale go from 1 to 0. For
                // example, f = 0.25 gives 0.75.
                float f2 = 1 - f;
                root.setAlpha(f2);
                SlidePanel.this.getContainer().setTranslationX(MathUtilsKt.lerpFloat(-SlidePanel.this.getEndPos().x, 0.0f, f2));
                SlidePanel.this.getContainer().setTranslationY(MathUtilsKt.lerpFloat(-SlidePanel.this.getEndPos().y, 0.0f, f2));
                SlidePanel.this.getContainer().setScaleX(f2);
                SlidePanel.this.getContainer().setScaleY(f2);
                // The caller's hook receives the forward fraction f, not the reversed one.
                if (function1 != null) {
                    function1.invoke(Float.valueOf(f));
                }
            }

            @Override // kotlin.jvm.functions.Function1
            public Object invoke(Object o) {
                frame(((Number) o).floatValue());
                return Unit.INSTANCE;
            }
        }
        final class FadeOutEnd extends Lambda implements Function0 {
            FadeOutEnd() {
                super(0);
            }

            public final void onEnd() {
                // The base-class dismiss runs before the caller's completion callback.
                SlidePanel.callSuperDismiss(SlidePanel.this);
                if (function0 != null) {
                    function0.invoke();
                }
            }

            @Override // kotlin.jvm.functions.Function0
            public Object invoke() {
                onEnd();
                return Unit.INSTANCE;
            }
        }
        // The animation runs on the container, and the root's alpha is set from the frame
        // callback.
        this.container.startAnimation(new TextAnimation(this.animFraction, new FadeOutFrame(), new FadeOutEnd(), null, 8, null));
    }

    public final void setAnimFraction(float f) {
        this.animFraction = f;
    }

    /**
     * Only stores the values read by getWidth and getHeight, and nothing is laid out here.
     */
    public void setSize(int i, int i2) {
        this.width = i;
        this.height = i2;
    }

    public void animateInFrom(Rect rect, final Function1<? super Float, Unit> function1, final Function0<Unit> function0) {
        Intrinsics.checkNotNullParameter(rect, "destRect");
        // Calls super.resize() before the container is laid out. endPos is then aliased to
        // startPos, so a later fade-out uses the same offset as the fade-in.
        super.resize();
        this.endPos = this.startPos;
        // Shift the rect horizontally so it stays inside the screen
        int leftOverflow = MathUtilsKt.minInt(rect.left, 0);
        // How far the rect's right edge goes past the right edge of the anchor's screen rect, or 0
        // if it does not.
        int rightOverflow = MathUtilsKt.maxInt(rect.right - ViewUtils.screenRect(getAnchor()).right, 0);
        // leftOverflow is 0 or negative, so negating it shifts the rect right, and left overflow
        // takes priority. Left = -30 gives a shift of 30, while left = 10 with the right edge 20
        // past the screen gives -20.
        int shift = leftOverflow == 0 ? -rightOverflow : -leftOverflow;
        // The caller's Rect is changed in place.
        rect.set(rect.left + shift, rect.top, rect.right + shift, rect.bottom);
        ViewUtils.layoutInRect(this.container, rect);
        final class FadeInFrame extends Lambda implements Function1 {
            FadeInFrame() {
                super(1);
            }

            public final void frame(float f) {
                SlidePanel.this.getRoot().setAlpha(f);
                // Uses startPos where the fade-out uses endPos. After the aliasing above, both are
                // the same point.
                SlidePanel.this.getContainer().setTranslationX(MathUtilsKt.lerpFloat(-SlidePanel.this.getStartPos().x, 0.0f, f));
                SlidePanel.this.getContainer().setTranslationY(MathUtilsKt.lerpFloat(-SlidePanel.this.getStartPos().y, 0.0f, f));
                SlidePanel.this.getContainer().setScaleX(f);
                SlidePanel.this.getContainer().setScaleY(f);
                if (function1 != null) {
                    function1.invoke(Float.valueOf(f));
                }
            }

            @Override // kotlin.jvm.functions.Function1
            public Object invoke(Object o) {
                frame(((Number) o).floatValue());
                return Unit.INSTANCE;
            }
        }
        // OnEndAction wraps the possibly null completion so the animation always gets a callback.
        this.container.startAnimation(new TextAnimation(this.animFraction, new FadeInFrame(), new OnEndAction(function0), null, 8, null));
    }

    private void invokeSuperDismiss() {
        super.dismiss();
    }
}
