/*
 * Small overlay panel with a seek bar for a value from 0 to 1. showOverlay reads the current value
 * from the SeekListener, sets the bar to it, and then shows the panel at the sender. Only changes
 * made by the user go back to the listener, scaled from the bar's 0 to 1000 range. Tapping the
 * dimmed background or pressing back hides the panel.
 */
package app.dictation;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.talk.AppContext;
import app.ui.ContainerView;
import app.ui.DrawableTint;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.OverlayBase;
import app.ui.SeekBarUtilsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarHolder extends OverlayBase {
   private SeekBarHolder.SeekListener seekListener;
   private final SeekBar seekBar;
   /**
    * Value shown on the bar, 0 to 1; it defaults to 1 when no listener supplies one.
    */
   private float progressValue;

   public SeekBarHolder(HostActivity act, ViewGroup parent) {
      super(act, parent, new ContainerView(act, new ConstraintLayout(act)));
      Intrinsics.checkNotNullParameter(act, "act");
      Intrinsics.checkNotNullParameter(parent, "parent");
      this.seekBar = new SeekBar(act);
      this.progressValue = 1.0F;
      ConstraintLayout container = (ConstraintLayout)((ContainerView)this.getContainerView()).getVg();
      // The background behind the panel is dimmed with black at alpha 128.
      this.getBackgroundView().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
      this.setSize(MathUtilsKt.dpToPx(150), MathUtilsKt.dpToPx(50));
      AppContext context = AppContext.instance;
      Drawable background = context.getTheme().getPanelBackground();
      DrawableTint.tint(background, context.getColors().getAccentColor());
      container.setBackground(background);
      this.setAccentColor(context.getColors().getAccentColor());
      this.seekBar.setId(View.generateViewId());
      // Steps of 1000 give the 0 to 1 value a resolution of 0.001.
      this.seekBar.setMax(1000);
      container.addView(this.seekBar);
      ConstraintSet constraints = new ConstraintSet();
      constraints.constrainWidth(this.seekBar.getId(), MathUtilsKt.dpToPx(100));
      constraints.constrainHeight(this.seekBar.getId(), -2);
      // ConstraintSet sides LEFT, TOP, RIGHT and BOTTOM are each connected to the parent (id 0),
      // so the 100 dp bar is centred in the panel.
      constraints.connect(this.seekBar.getId(), 1, 0, 1);
      constraints.connect(this.seekBar.getId(), 3, 0, 3);
      constraints.connect(this.seekBar.getId(), 2, 0, 2);
      constraints.connect(this.seekBar.getId(), 4, 0, 4);
      constraints.applyTo(container);
      this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar v, int progress, boolean fromUser) {
            Intrinsics.checkNotNullParameter(v, "v");
            // fromUser is checked so the setProgress in applySeekBarState does not call the
            // listener. A drag to 250 reports 0.25.
            if (fromUser) {
               SeekBarHolder.SeekListener listener = SeekBarHolder.this.getSeekListener();
               if (listener != null) {
                  listener.onProgressChanged2((float)progress / 1000.0F, v);
               }
            }

         }

         @Override
         public void onStartTrackingTouch(SeekBar v) {
            Intrinsics.checkNotNullParameter(v, "v");
         }

         @Override
         public void onStopTrackingTouch(SeekBar v) {
            Intrinsics.checkNotNullParameter(v, "v");
         }
      });
      SeekBarHolder holder = this;
      this.getBackgroundView().setOnClickListener(view -> onBackgroundClick(holder, view));
      // Giving the panel a listener of its own keeps taps on it from falling through and closing
      // the overlay.
      this.getContainerView().setOnClickListener(view -> onClickNoOp(view));
   }

   private static final void onBackgroundClick(SeekBarHolder this$0, View view) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      this$0.hideOverlay();
   }

   private static final void onClickNoOp(View view) {
   }

   public static void showOverlayDefault(SeekBarHolder holder, View sender, Function0 onShown, int mask, Object marker) {
      // Kotlin default-argument bridge: bit 2 of mask means onShown was left out, so null is used.
      // The marker is not checked.
      holder.showOverlay(sender, (mask & 2) != 0 ? null : onShown);
   }

   private final void applySeekBarState() {
      SeekBarUtilsKt.tintSeekBar(this.seekBar, AppContext.instance.getColors().getControlColor());
      // Scales 0 to 1 onto the bar's 1000 steps with truncation: 0.3705 becomes 370.
      this.seekBar.setProgress((int)(this.progressValue * 1000));
   }

   /**
    * Returns true when the back press closed the panel, and false when the panel was not showing
    * and the press should go on to others.
    */
   public boolean handleBackPress() {
      if (this.isShowing()) {
         this.hideOverlay();
         return true;
      } else {
         return false;
      }
   }

   public final SeekBarHolder.SeekListener getSeekListener() {
      return this.seekListener;
   }

   @Override
   public void hideOverlay() {
      super.hide(null, null);
   }

   public final void setSeekListener(SeekBarHolder.SeekListener listener) {
      this.seekListener = listener;
   }

   public final void showOverlay(View sender, Function0 onShown) {
      Intrinsics.checkNotNullParameter(sender, "sender");
      SeekBarHolder.SeekListener listener = this.seekListener;
      // The bar is set from the listener's current value before showing, so it never shows a value
      // left from the last drag.
      this.progressValue = listener != null ? listener.getProgressValue() : 1.0F;
      this.applySeekBarState();
      super.showAt(sender, null, onShown);
   }

   public interface SeekListener {
      void onProgressChanged2(float progress, View view);

      float getProgressValue();
   }
}
