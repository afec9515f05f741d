/*
 * Keeps an in-memory map whose put is overridden, so every write also goes to the movie log before
 * it is stored.
 */
package app.dictation;

import androidx.collection.ArrayMap;

/**
 * Values kept for the running app only: the played fraction (0..1) of each talk by its id, written
 * when the player saves its position; each one written is also logged as played in the talks log
 * (MovieLog), which the History lists.
 */
public final class DictationCache {
   private final ArrayMap<String, Float> progress = new ArrayMap<String, Float>() {
      @Override
      public Float put(String name, Float played) {
         // Logging comes before the store and happens on every put, so each save calls logPlayed,
         // even when it repeats the same value.
         app.talk.AppContext.instance.getLogs().getMovieLog().logPlayed(name, played);
         return super.put(name, played);
      }
   };

   public final ArrayMap<String, Float> getProgress() {
      return this.progress;
   }
}
