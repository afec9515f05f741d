/*
 * Fetches caption arrays for one named talk and stores them per language through the
 * JsonArrayStore base, using getCachedArray and saveArray. Each language is first fetched from a
 * source URL built from the talk's sid in the dictionary. For the English key only, when that
 * fetch gives nothing and a source id is supplied, it falls back to the caption tracks from the
 * app's CaptionTrackCache, reusing the loader's track list while its URLs are fresh.
 * loadCaptionsAsync runs this on a new thread and reports the loaded keys through the callback on
 * that same thread. loadCaptionsForLangs fetches synchronously, with no cache check and no track
 * fallback.
 */
package app.talk;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

import captions.CaptionTrackCache;
import app.dictation.JsonArrayStore;
import app.ui.StringUtilsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CaptionLoader extends JsonArrayStore {
   private ArrayList languageList;
   private final String trackName;

   /**
    * The name serves as the store name and is also the key looked up in the dictionary when
    * fetching.
    */
   public CaptionLoader(String name) {
      super(name);
      this.trackName = name;
   }

   /**
    * Returns null when the talk is not in the dictionary, its sid is empty, or the response has no
    * non-empty "captions" array. Any exception from reading or parsing is rethrown unchanged
    * through sneakyThrow instead of becoming null.
    */
   private final JSONArray fetchCaptionArray(String lang) {
      try {
         AppContext app = AppContext.instance;
         MovieItem movie = app.getDictionary().findByName(this.getStoreName());
         if (movie == null) {
            return null;
         }

         if (movie.getSid().length() == 0) {
            return null;
         }

         JSONObject response = StringUtilsKt.toJsonObject(StringUtilsKt.readText(app.getPreferences().getSourceUrl(movie.getSid(), this.getStoreName(), lang), null, 1, null));
         Object captions;
         if (response.has("captions")) {
            captions = response.get("captions");
         } else {
            captions = null;
         }

         // An empty array counts as missing, so that language is neither saved nor reported.
         if (captions instanceof JSONArray && ((JSONArray)captions).length() > 0) {
            return (JSONArray)captions;
         }

         return null;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Looks up the track for lang and fetches its captions by the track's "sid" entry. A missing
    * track or a non-String sid gives null.
    */
   private final JSONArray fetchSidCaptions(String sourceId, ArrayList tracks, String lang) {
      SimpleArrayMap track = CaptionTrackCache.Companion.findTrack(tracks, lang);
      if (track != null) {
         Object sidValue = track.get("sid");
         String sid;
         if (sidValue instanceof String) {
            sid = (String)sidValue;
         } else {
            sid = null;
         }

         if (sid == null) {
            return null;
         } else {
            JSONArray captions = AppContext.instance.getCaptions().fetchCaptions(tracks, sourceId, sid);
            return captions;
         }
      } else {
         return null;
      }
   }

   // loads the English and translated captions that are not cached yet and reports the loaded keys
   private static final void loadCaptionPair(String keyEng, CaptionLoader loader, String sourceId, String keyTrans, Function1 onComplete) {
      ArrayList loaded = new ArrayList();
      // Skips the work when the key is empty or already cached, so a repeated call fetches only
      // what is missing.
      if (keyEng.length() > 0 && loader.getCachedArray(keyEng) == null) {
         JSONArray captions = loader.fetchCaptionArray(keyEng);
         // The track fallback applies only to the English key, and only when sourceId is non-null.
         if (captions == null && sourceId != null) {
            if (loader.languageList != null) {
               CaptionTrackCache cache = AppContext.instance.getCaptions();
               ArrayList tracks = loader.languageList;
               Intrinsics.checkNotNull(tracks);
               // The track list is fetched again only when its URLs are no longer fresh; otherwise
               // the list from an earlier call on this loader is reused.
               if (!cache.areUrlsFresh(tracks)) {
                  loader.languageList = AppContext.instance.getCaptions().fetchTracks(sourceId);
               }
            } else {
               loader.languageList = AppContext.instance.getCaptions().fetchTracks(sourceId);
            }

            ArrayList tracks = loader.languageList;
            // If fetchTracks gave no list, captions stays null and nothing is saved for this key.
            if (tracks != null) {
               Intrinsics.checkNotNull(tracks);
               captions = loader.fetchSidCaptions(sourceId, tracks, keyEng);
            }
         }

         if (captions != null) {
            loader.saveArray(keyEng, captions);
            loaded.add(keyEng);
         }
      }

      // The translated key uses only the direct fetch, with no track fallback.
      if (keyTrans.length() > 0 && loader.getCachedArray(keyTrans) == null) {
         JSONArray captions = loader.fetchCaptionArray(keyTrans);
         if (captions != null) {
            loader.saveArray(keyTrans, captions);
            loaded.add(keyTrans);
         }
      }

      // Runs on the worker thread, even when nothing loaded, in which case the list is empty. An
      // exception from a fetch ends the thread before this call.
      onComplete.invoke(loaded);
   }

   /** The talk's captions in one language (see getCachedArray); null when there are none. */
   public final ArrayList get(String lang) {
      return getCachedArray(lang);
   }

   @Override
   public String getStoreName() {
      return this.trackName;
   }

   public final void loadCaptionsAsync(String keyEng, String keyTrans, String sourceId, Function1 onComplete) {
      CaptionLoader loader = this;
      new Thread(() -> loadCaptionPair(keyEng, loader, sourceId, keyTrans, onComplete)).start();
   }

   public final ArrayList loadCaptionsForLangs(ArrayList langs) {
      ArrayList loaded = new ArrayList();
      // Each language is fetched again even if it is already cached, and an exception from any
      // fetch propagates to the caller.
      for (String lang : (ArrayList<String>)langs) {
         JSONArray captions = this.fetchCaptionArray(lang);
         if (captions != null) {
            this.saveArray(lang, captions);
            loaded.add(lang);
         }
      }

      return loaded;
   }

   // rethrows checked exceptions without wrapping them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown as it is. The
      // RuntimeException return type only lets callers write "throw".
      throw (T)thrown;
   }
}
