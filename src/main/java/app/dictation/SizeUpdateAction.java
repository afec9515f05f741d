/*
 * Callback that ignores its Boolean argument and pushes the player's current position and total
 * duration, in seconds, to updateTimeStatic. When no media player exists, both values are 0.0.
 */
package app.dictation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import app.media.MediaPlayer;

final class SizeUpdateAction extends Lambda implements Function1 {
   final PlayerActivity player;

   SizeUpdateAction(PlayerActivity player) {
      super(1);
      this.player = player;
   }

   public final void call(boolean value) {
      PlayerActivity activity = this.player;
      MediaPlayer mediaPlayer = activity.getPlayerModel().getPlayer();
      double position;
      if (mediaPlayer != null) {
         // Position and duration are read through separate getPlayer calls; either falls back to
         // 0.0 when getPlayer returns null at that moment.
         position = mediaPlayer.getPositionSeconds();
      } else {
         position = 0.0;
      }

      MediaPlayer currentPlayer = this.player.getPlayerModel().getPlayer();
      double duration;
      if (currentPlayer != null) {
         duration = currentPlayer.getDurationSeconds();
      } else {
         duration = 0.0;
      }

      // The time update runs even with no player, so the display shows 0.0 of 0.0.
      PlayerActivity.updateTimeStatic(activity, position, duration);
   }

   @Override
   public Object invoke(Object value) {
      this.call((Boolean)value);
      return Unit.INSTANCE;
   }
}
