/*
 * Runs as a Kotlin Function0 that looks up the player's control layout and calls
 * showControlsStatic only when that layout is shown. Hidden controls stay hidden.
 */
package app.dictation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.talk.ViewIds;
import app.ui.ViewUtils;

final class ControlRefreshAction extends Lambda implements Function0 {
   final PlayerActivity player;

   ControlRefreshAction(PlayerActivity player) {
      super(0);
      this.player = player;
   }

   public final void call() {
      // Throws through checkNotNullExpressionValue if the control view is not found in the
      // player's cache.
      ConstraintLayout layout = (ConstraintLayout)this.player.findCachedViewById(ViewIds.control);
      Intrinsics.checkNotNullExpressionValue(layout, "control");
      if (ViewUtils.isShown(layout)) {
         PlayerActivity.showControlsStatic(this.player);
      }

   }

   @Override
   public Object invoke() {
      this.call();
      return Unit.INSTANCE;
   }
}
