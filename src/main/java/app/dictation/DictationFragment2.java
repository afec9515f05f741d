/*
 * Declares only the callback a dictation modal uses to tell its opener it closed.
 */
package app.dictation;

/**
 * The dictation modal opened on one card's line (ViewIds.dictationModal).
 */
public interface DictationFragment2 {
   /** Told when the modal closes, so the opener can dismiss it. */
   interface PlaybackCallback {
      void onClosed();
   }
}
