/*
 * Routes exceptions through logError, which ignores them; log only delegates to it.
 */
package app.ui;

public abstract class ErrorLogger {
   // Errors are dropped.
   public static final void logError(Exception e) {
   }

   public static final void log(Exception e) {
      logError(e);
   }
}
