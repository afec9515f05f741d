/*
 * Shows a label in a small box hosted in BaseOverlay's background overlay. showTextInView resets
 * the box, measures it against the parent's width, places it with applyLayout and shows it, and
 * can arm a timed dismiss on the activity's handler. dismiss, a timed hide and animateOut all end
 * in the same move-and-fade animation, after which close runs; release stops everything without
 * animating. The two offset points are live objects that callers edit in place.
 */
package app.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A short text shown over a view of the host (a word flying into a dictation line, a message
 * bubble). The text sits in a small box inside the full-screen overlay; it is placed at the
 * view's anchor (the view's selected text when it has one, else the whole view), raised by the
 * window offset, and on animating out it moves by the layout offset while it fades.
 */
public abstract class BasePopup extends BaseOverlay {
   private final FrameLayout box;
   private final TextView label;
   /**
    * Set by showTextInView and kept after dismissal, so getView and getAnchorBounds still see the
    * last view.
    */
   private View view;
   // Where the box moves to on animating out, relative to where it was placed.
   private final Point layoutParams = new Point(0, 0);
   // How far the box is raised above the anchor's center (x moves it right).
   private final Point windowParams = new Point(0, 0);
   private final Rect bounds = new Rect();
   /**
    * The dismiss runnable posted for a timed show, kept so that this exact object can be removed
    * from the handler; null when no timed hide is pending.
    */
   private Runnable pendingHide;

   public BasePopup(HostActivity act, ViewGroup parent) {
      super(act, parent, new FrameLayout(act));
      this.box = new FrameLayout(act);
      this.label = new TextView(act);
      this.label.setGravity(Gravity.CENTER);
      int pad = MathUtilsKt.dpToPx(4);
      this.label.setPadding(pad, pad, pad, pad);
      this.box.addView(this.label, new FrameLayout.LayoutParams(-2, -2));
      // Top-start gravity makes the margins set by applyLayout act as absolute x and y inside the
      // overlay.
      getBackground().addView(this.box, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.START));
   }

   /** The view the popup was last shown over. */
   public final View getView() {
      return this.view;
   }

   @Override
   public ViewGroup getContainer() {
      return this.box;
   }

   @Override
   public int getWidth() {
      return this.box.getMeasuredWidth();
   }

   @Override
   public int getHeight() {
      return this.box.getMeasuredHeight();
   }

   public final Point getLayoutParams() {
      // This is the live Point, not a copy: calling set() on it changes where the next animateOut
      // moves the box.
      return this.layoutParams;
   }

   public final Point getWindowParams() {
      return this.windowParams;
   }

   /** The box's place in the overlay, as last laid out. */
   public final Rect getBounds() {
      return new Rect(this.bounds);
   }

   /**
    * The anchor in overlay coordinates: the selected text of a TextView (its first line), else the
    * whole view. Empty without a view.
    */
   public final Rect getAnchorBounds() {
      Rect rect = new Rect();
      View v = this.view;
      if (v == null) {
         return rect;
      }
      int[] at = new int[2];
      int[] origin = new int[2];
      v.getLocationInWindow(at);
      // Both locations are window coordinates, so subtracting the overlay's origin gives overlay
      // coordinates; a view at (300, 900) over an overlay at (0, 200) gives left 300, top 700.
      getBackground().getLocationInWindow(origin);
      int left = at[0] - origin[0];
      int top = at[1] - origin[1];
      rect.set(left, top, left + v.getWidth(), top + v.getHeight());
      if (v instanceof TextView) {
         TextView tv = (TextView) v;
         Layout layout = tv.getLayout();
         int start = tv.getSelectionStart();
         int end = tv.getSelectionEnd();
         // A layout that is still null, or an empty or missing selection, keeps the whole-view
         // rectangle.
         if (layout != null && start >= 0 && end > start) {
            int line = layout.getLineForOffset(start);
            float x0 = layout.getPrimaryHorizontal(start);
            // A selection that runs onto another line is boxed only on its first line, from its
            // start to that line's right edge; min and max keep left before right when end lies
            // left of start, as in right-to-left text.
            float x1 = layout.getLineForOffset(end) == line ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
            int dx = left + tv.getTotalPaddingLeft() - tv.getScrollX();
            int dy = top + tv.getTotalPaddingTop() - tv.getScrollY();
            rect.set(dx + (int) Math.min(x0, x1), dy + layout.getLineTop(line),
               dx + (int) Math.max(x0, x1), dy + layout.getLineBottom(line));
         }
      }
      return rect;
   }

   public final void setTypeface(Typeface typeface) {
      this.label.setTypeface(typeface);
   }

   /** Text size in sp. */
   public final void setTextSize(float size) {
      this.label.setTextSize(size);
   }

   public final void setTextColor(int color) {
      this.label.setTextColor(color);
   }

   /** Places the box at the anchor's center, raised by the window offset, inside the overlay. */
   public void applyLayout() {
      Rect anchor = getAnchorBounds();
      int w = getWidth();
      int h = getHeight();
      // Example: anchor centre (500, 430), box 200 by 60, window offset (0, 80) gives x 400 and y
      // 350, so the box's top edge sits 80 pixels above the anchor's centre line.
      int x = anchor.centerX() - w / 2 + this.windowParams.x;
      int y = anchor.centerY() - this.windowParams.y;
      // x is pulled into the range from 0 to overlay width minus box width, so with an overlay
      // 1080 wide and a box 200 wide an x of 950 becomes 880; a box at least as wide as the
      // overlay skips the clamp, and y is never clamped.
      int maxX = getBackground().getWidth() - w;
      if (maxX > 0) {
         x = Math.max(0, Math.min(maxX, x));
      }
      this.bounds.set(x, y, x + w, y + h);
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.box.getLayoutParams();
      lp.leftMargin = x;
      lp.topMargin = y;
      this.box.setLayoutParams(lp);
   }

   /**
    * Shows text over the view. A duration above zero dismisses the popup after that many seconds;
    * zero keeps it until it is dismissed. onShown runs once it is up.
    */
   public final void showTextInView(String text, float duration, View view, Function0 onShown) {
      cancelPendingHide();
      this.view = view;
      this.label.setText(text);
      // The exit offset is reset on every show, so an offset meant for this showing has to be set
      // after this call, for example in onShown.
      this.layoutParams.set(0, 0);
      // Cancelling a running exit animation also drops its end action, so a popup shown again in
      // mid-fade is not closed by the old animation.
      this.box.animate().cancel();
      this.box.setTranslationX(0.0f);
      this.box.setTranslationY(0.0f);
      this.box.setAlpha(1.0f);
      int maxWidth = getParent().getWidth() > 0 ? getParent().getWidth() : MathUtilsKt.dpToPx(300);
      // Measured before applyLayout because getWidth and getHeight read the measured size; the
      // text wraps at the parent's width, or at 300 dp while the parent has no width yet.
      this.box.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      applyLayout();
      show();
      if (duration > 0.0f) {
         this.pendingHide = this::dismiss;
         // Seconds become milliseconds by truncation: 1.5 gives 1500 ms, and 0.0005 gives 0, which
         // dismisses on the next turn of the loop.
         getActivity().getHandler().postDelayed(this.pendingHide, (long) (duration * 1000));
      }
      if (onShown != null) {
         onShown.invoke();
      }
   }

   private void cancelPendingHide() {
      if (this.pendingHide != null) {
         getActivity().getHandler().removeCallbacks(this.pendingHide);
         this.pendingHide = null;
      }
   }

   /** Moves the box by the layout offset while fading it, then closes and runs onEnd. */
   @Override
   public void animateOut(Function1<? super Float, Unit> onFrame, Function0<Unit> onEnd) {
      cancelPendingHide();
      prepareAnimateOut();
      this.box.animate().cancel();
      this.box.animate()
         .translationX(this.layoutParams.x)
         .translationY(this.layoutParams.y)
         .alpha(0.0f)
         .setDuration(250L)
         .withEndAction(() -> {
            close();
            if (onEnd != null) {
               onEnd.invoke();
            }
         })
         .start();
   }

   public final void animateOut(Function0 onEnd) {
      animateOut(null, onEnd);
   }

   @Override
   public void dismiss() {
      animateOut(null, null);
   }

   /** Stops any animation or pending hide and takes the popup off its parent for good. */
   public void release() {
      cancelPendingHide();
      this.box.animate().cancel();
      onStop();
   }
}
