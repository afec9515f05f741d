/*
 * Holds just the listener contract that the dictation modal calls once its session is finished.
 */
package app.dictation;

/**
 * The dictation modal opened on a list's current items (ViewIds.dictationModal).
 */
public interface DictationModal {
   /** Told when the user is done with the session, so the opener can dismiss the modal. */
   interface SessionListener {
      void onDone();
   }
}
