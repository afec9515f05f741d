/*
 * Shows a dimmed popup with a title and a list of buttons hosted in a ButtonListFragment. The
 * fragment reads the title, items and title height back from this popup as its source. show sizes
 * the popup from the measured title and the item count, then opens it from the sender view.
 * Tapping the dim area dismisses; tapping an item dismisses and runs the item's action. dismiss
 * animates out, then runs and clears the one-shot dismiss action.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import app.talk.AppContext;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OptionsPopup extends OverlayBase implements ButtonListFragment.ButtonListSource {
   private String title = "";
   /**
    * Pairs whose second element is a Function0, run by onItemClicked.
    */
   private ArrayList items = new ArrayList();
   private Function0 dismissAction;
   /**
    * Measured title height plus 30 dp, reported to the fragment as titleHeight.
    */
   private int contentHeight;

   public OptionsPopup(HostActivity act, ViewGroup parent, ButtonListFragment fragment) {
      super(act, parent, new FragmentContainerView(act, fragment));
      this.getFragment().setSource(this);
      View content = (FragmentContainerView)this.getContentView();
      // Alpha 128 gives a half-opaque black dim.
      this.getDimView().setBackground(new ColorDrawable(Color.argb(128, 0, 0, 0)));
      AppContext app = AppContext.instance;
      // Width is min(300 dp, screen width − 20 dp); a 280 dp screen gives 260 dp. The 180 dp
      // height holds until show resizes it.
      this.setContentSize(MathUtilsKt.minInt(MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(app.getScreen().getWidthDp()) - MathUtilsKt.dpToPx(20)), MathUtilsKt.dpToPx(180));
      Drawable background = app.getTheme().getPopupBackground();
      // -1 is the color int for opaque white, used for both the background and the arrow.
      DrawableTint.tint(background, -1);
      content.setBackground(background);
      this.setArrowColor(-1);
      this.getDimView().setOnClickListener(clicked -> _init_$lambda$0(this, clicked));
      // Clicks on the content itself are ignored.
      this.getContentView().setOnClickListener(clicked -> _init_$lambda$1(clicked));
   }

   private static final void _init_$lambda$0(OptionsPopup this$0, View clicked) {
      this$0.dismiss();
   }

   private static final void _init_$lambda$1(View clicked) {
   }

   @Override
   public void onItemClicked(kotlin.Pair a) {
      // The item's action is invoked right away; the dismiss action waits for animateOut's
      // callback.
      this.dismiss();
      ((Function0)a.getSecond()).invoke();
   }

   @Override
   public String title() {
      return this.title;
   }

   @Override
   public ArrayList items() {
      return this.items;
   }

   @Override
   public int titleHeight() {
      return this.contentHeight;
   }

   public final ButtonListFragment getFragment() {
      return (ButtonListFragment)((FragmentContainerView)this.getContentView()).getFragment();
   }

   public final Function0 getDismissAction() {
      return this.dismissAction;
   }

   /**
    * Back is consumed when the fragment reports dismissible or when the popup is still open; false
    * only once already dismissed.
    */
   public boolean handleBack() {
      if (this.getFragment().isDismissible()) {
         return true;
      } else if (!this.isDismissed()) {
         this.dismiss();
         return true;
      } else {
         return false;
      }
   }

   public final void setDismissAction(Function0 dismissAction) {
      this.dismissAction = dismissAction;
   }

   public final void show(View sender, String title, ArrayList arr, Function0 dismissAction) {
      this.title = title;
      this.items = arr;
      this.dismissAction = dismissAction;
      AppContext app = AppContext.instance;
      int width = MathUtilsKt.minInt(MathUtilsKt.dpToPx(300), MathUtilsKt.dpToPx(app.getScreen().getWidthDp()) - MathUtilsKt.dpToPx(20));
      this.contentHeight = StringUtilsKt.measureWrappedText(title, app.getFonts().getDefault(), app.textStyles().getTitle().getSize(), width).getHeight() + MathUtilsKt.dpToPx(30);
      // Example: contentHeight 50, button height 44, 3 items gives 40 + 50 + (44 + 15) × 3 = 267
      // px at 1 px per dp. An empty list still reserves one row.
      int height = MathUtilsKt.dpToPx(40) + this.contentHeight + (this.getFragment().getButtonHeight() + MathUtilsKt.dpToPx(15)) * MathUtilsKt.maxInt(arr.size(), 1);
      // The height is capped at the screen height minus 40 dp.
      this.setContentSize(width, MathUtilsKt.minInt(app.getScreen().getHeightPx() - MathUtilsKt.dpToPx(40), height));
      // The fragment is told before opening, so it reads the new title and items.
      this.getFragment().onShown();
      super.showFrom(sender, null, null);
   }

   @Override
   public void dismiss() {
      super.animateOut(null, () -> {
         Function0 action = this.getDismissAction();
         if (action != null) {
            action.invoke();
         }

         // Cleared so a later dismiss does not run the action again.
         this.setDismissAction(null);
         return Unit.INSTANCE;
      });
   }

   /**
    * When bit 4 of mask is set, a new ButtonListFragment replaces the fragment argument.
    */
   public OptionsPopup(HostActivity act, ViewGroup parent, ButtonListFragment fragment, int mask, DefaultConstructorMarker marker) {
      this(act, parent, (mask & 4) != 0 ? new ButtonListFragment() : fragment);
   }
}
