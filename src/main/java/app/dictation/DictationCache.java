package app.dictation;

import androidx.collection.ArrayMap;

/**
 * Values kept for the running app only: the played fraction (0..1) of each talk by its id, written
 * when the player saves its position.
 */
public final class DictationCache {
   private final ArrayMap<String, Float> progress = new ArrayMap<>();

   public final ArrayMap<String, Float> getProgress() {
      return this.progress;
   }
}
