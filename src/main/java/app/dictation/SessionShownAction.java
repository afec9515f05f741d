/*
 * Kotlin Function0 that DictationBaseFragment.processChunk passes to a session's show call. When
 * run, it passes that session to the optional onShown callback, and does nothing when no callback
 * was given.
 */
package app.dictation;

import app.dictation2.DictationTextSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Passes the session to the optional callback once it has been shown
final class SessionShownAction extends Lambda implements Function0 {
   final Function1 onShown;
   final DictationTextSession session;

   SessionShownAction(Function1 onShown, DictationTextSession session) {
      super(0);
      this.onShown = onShown;
      this.session = session;
   }

   public final void call() {
      Function1 callback = this.onShown;
      if (callback != null) {
         // The callback's return value is dropped, and this function always returns Unit.
         callback.invoke(this.session);
      }

   }

   @Override
   public Object invoke() {
      this.call();
      return Unit.INSTANCE;
   }
}
