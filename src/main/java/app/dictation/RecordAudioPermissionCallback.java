/*
 * Handles the result of the RECORD_AUDIO permission request started by
 * ShadowRecordCell.startShadowing and turns the map of permission results into a yes or no for
 * onComplete. A missing or non-zero result shows a toast on the cell's activity and reports false.
 * A zero result reports true.
 */
package app.dictation;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import androidx.collection.ArrayMap;

import app.ui.ContextUtilsKt;

final class RecordAudioPermissionCallback extends Lambda implements Function1 {
   final Function1<? super Boolean, Unit> onComplete;
   final ShadowRecordCell shadow;

   RecordAudioPermissionCallback(Function1<? super Boolean, Unit> onComplete, ShadowRecordCell shadow) {
      super(1);
      this.onComplete = onComplete;
      this.shadow = shadow;
   }

   public final void onPermissionResult(ArrayMap m) {
      Intrinsics.checkNotNullParameter(m, "m");
      Integer result = (Integer)m.get("android.permission.RECORD_AUDIO");
      Function1<? super Boolean, Unit> callback;
      Boolean granted;
      // 0 means the permission was granted
      if (result == null || result != 0) {
         ContextUtilsKt.showToast(this.shadow.getActivity(), "RECORD_AUDIO Permission Required for Shadowing");
         callback = this.onComplete;
         granted = Boolean.FALSE;
      } else {
         callback = this.onComplete;
         granted = Boolean.TRUE;
      }

      callback.invoke(granted);
   }

   /**
    * This is the Function1 entry point: it casts its argument to the result map, handles it and
    * returns Unit.
    */
   @Override
   public Object invoke(Object result) {
      this.onPermissionResult((ArrayMap)result);
      return Unit.INSTANCE;
   }
}
