/*
 * Names the logger "app" and releases its own EventStore, named from getName() plus ".activated",
 * together with the base logger.
 */
package app.dictation;

import app.ui.ActivityLogger;
import app.ui.EventStore;

public final class ActivationTracker extends ActivityLogger {
   private final EventStore tracker;

   public ActivationTracker() {
      super("app");
      this.tracker = new EventStore(this.getName() + ".activated");
   }

   @Override
   public void release() {
      super.release();
      this.tracker.release();
   }
}
