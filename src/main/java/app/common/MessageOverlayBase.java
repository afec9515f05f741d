/*
 * Positions a popup bubble relative to a sender view and shifts it when it is dismissed. Callers
 * change the Point and PointF returned by the getters in place. applyLayout reads offset each time
 * the bubble is laid out, and animateOut copies animationOffset into the layout params just before
 * the base class runs its own exit.
 */
package app.common;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;

import app.ui.BasePopup;
import app.ui.HostActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A message bubble over a sender view: centered on the sender and moved by the offset; on going
 * away it drifts by the animation offset while it fades.
 */
public abstract class MessageOverlayBase extends BasePopup {
   /**
    * This object is handed out by getOffset and never replaced, so callers adjust its x and y
    * directly.
    */
   private final Point offset = new Point(0, 0);
   private final PointF animationOffset = new PointF(0.0f, 0.0f);

   public MessageOverlayBase(HostActivity act, ViewGroup parent) {
      super(act, parent);
   }

   /** Where the bubble sits relative to the sender's center, in px (negative y is up). */
   public final Point getOffset() {
      return this.offset;
   }

   /** How far the bubble drifts while it goes away, in px (negative y is up). */
   public final PointF getAnimationOffset() {
      return this.animationOffset;
   }

   /**
    * Sets the text size (sp) of the message; TimedMessageView passes its caller's font size here
    * under this name.
    */
   public final void setInitialDelay(float size) {
      setTextSize(size);
   }

   @Override
   public void applyLayout() {
      // The second value is half the height minus offset.y, so a height of 80 with offset.y 10
      // gives 40 - 10 = 30. x passes through unchanged.
      getWindowParams().set(this.offset.x, getHeight() / 2 - this.offset.y);
      super.applyLayout();
   }

   /** Shows text over the sender; see BasePopup.showTextInView for the duration. */
   public final void show(String text, float duration, View sender, Function0 onShown) {
      showTextInView(text, duration, sender, onShown);
   }

   @Override
   public void animateOut(Function1<? super Float, Unit> onFrame, Function0<Unit> onEnd) {
      // The int casts truncate toward zero, so a drift of 2.7 px becomes 2. The params are set
      // before super.animateOut runs.
      getLayoutParams().set((int) this.animationOffset.x, (int) this.animationOffset.y);
      super.animateOut(onFrame, onEnd);
   }

   /** Lays a shown bubble out again over its sender. */
   public void refresh() {
      // Hidden bubbles are skipped, so neither refresh nor resume lays out a bubble that is not
      // shown.
      if (!isHidden()) {
         applyLayout();
      }
   }

   /** Back from a pause: a shown bubble is placed again, since its sender may have moved. */
   public final void resume() {
      refresh();
   }
}
