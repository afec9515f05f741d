/*
 * Receives the result of ShadowRecordCell.startShadowing's microphone and permission check. On
 * success it starts a new recording and then runs the optional press callback. On failure it stops
 * shadowing through onPause and opens the app's settings screen.
 */
package app.dictation;

import kotlin.Unit;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import app.ui.ContextUtilsKt;

final class StartShadowCallback extends Lambda implements Function1 {
   final ShadowRecordCell shadow;
   final Function0<Unit> callback;

   StartShadowCallback(ShadowRecordCell shadow, Function0<Unit> callback) {
      super(1);
      this.shadow = shadow;
      this.callback = callback;
   }

   public final void onStartResult(boolean granted) {
      if (granted) {
         this.shadow.startNewRecording();
         if (this.callback != null) {
            this.callback.invoke();
         }
      } else {
         this.shadow.onPause();
         ContextUtilsKt.openAppSettings(this.shadow.getActivity());
      }

   }

   /**
    * This is the Function1 entry point: it unboxes the Boolean result and returns Unit.
    */
   @Override
   public Object invoke(Object granted) {
      this.onStartResult((Boolean)granted);
      return Unit.INSTANCE;
   }
}
