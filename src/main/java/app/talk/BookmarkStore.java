package app.talk;

import java.util.ArrayList;
import java.util.Date;

import app.dictation.BaseItem;
import app.dictation.ItemStore;

import app.ui.BaseActivity;
import app.ui.DateUtilsKt;
import app.ui.StringUtilsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BookmarkStore extends ItemStore {
   public static final BookmarkStore.Updater Companion = new BookmarkStore.Updater(null);
   private final ArrayList bookmarkNames = new ArrayList();

   public BookmarkStore() {
      this.loadBookmarks();
   }

   private final void loadBookmarks() {
      try {
         JSONArray arrJsonBookmarks = this.getStore().getArray("arrv");
         if (arrJsonBookmarks == null) {
            arrJsonBookmarks = new JSONArray();
         }

         int count = arrJsonBookmarks.length();

         for(int x = 0; x < count; ++x) {
            String bookmark = arrJsonBookmarks.getString(x);
            if (!this.bookmarkNames.contains(bookmark)) {
               this.bookmarkNames.add(arrJsonBookmarks.getString(x));
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private final JSONArray toJsonArray() {
      JSONArray arr = new JSONArray();
      int count = this.bookmarkNames.size();

      for(int x = 0; x < count; ++x) {
         arr.put(this.bookmarkNames.get(x));
      }

      return arr;
   }

   @Override
   public void promote(String name) {
      super.promote(name);
      AppContext context = AppContext.x;
      if (context.isSyncEnabled()) {
         MovieItem movie = this.getItem(name);
         if (movie != null && !movie.isDownloaded()) {
            context.setSyncEnabled(false);
         }
      }

   }

   @Override
   public String getBaseDir() {
      return AppFiles.bookmarksFileName$default("TalkBookmarks.2", null, 1, null);
   }

   @Override
   public String getStorePath() {
      return AppFiles.talksFileName$default("Talks.1", null, 1, null);
   }

   @Override
   public void save() {
      this.getStore().put("arrv", this.toJsonArray());
      super.save();
   }

   public final MovieItem findItem(String name) {
      return this.getItem(name);
   }

   public final MovieItem findByName(String name) {
      return this.getItem(name);
   }

   public final MovieItem find(String name) {
      return this.getItem(name);
   }

   public final ArrayList keys() {
      return this.getOrder();
   }

   public final BookmarkList getBookmarks() {
      return new BookmarkList(this, this.bookmarkNames);
   }

   public final ArrayList getVocabularyList() {
      return this.getOrder();
   }

   /** The My List screen's names: saved talks with a local file, and all saved talks. */
   /** The saved talks' names, in order. */
   public final ArrayList getItems() {
      return this.getOrder();
   }

   public final ArrayList<String> offlineNames() {
      return this.getFiltered();
   }

   public final ArrayList<String> onlineNames() {
      return this.getOrder();
   }

   public final MovieItem item(String name) {
      return this.getOrCreate(name);
   }

   public final void delete(String name) {
      this.remove(name);
   }

   public final void move(boolean offline, int from, int to) {
      this.swap(offline, from, to);
   }

   public final void reload() {
      this.refresh();
   }

   public static final boolean update(ArrayList names, boolean bForce, boolean bOfflineMode, Function1<? super Float, kotlin.Unit> onUpdated) {
      return Companion.fetchLanguages(names, bForce, bOfflineMode, onUpdated);
   }

   public static final boolean sync(ArrayList names, boolean bForce, boolean bOfflineMode, Function1<? super Float, kotlin.Unit> onUpdated) {
      return Companion.fetchLanguages(names, bForce, bOfflineMode, onUpdated);
   }

   public boolean canShowInterstitial(BaseActivity act, BaseItem item, int itemCount) {
      return act.getBilling().isPremium() ? false : itemCount >= 10;
   }

   public boolean isLanguageAllowed(String name) {
      String str = AppFiles.transcriptPath$default(name, null, 1, null);
      return StringUtilsKt.fileExists(str);
   }

   public boolean canShowBanner(BaseActivity act, BaseItem item, int itemCount) {
      return act.getBilling().isPremium() ? false : itemCount >= 10;
   }

   // Rethrows checked JSON exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   public static final class Updater {
      private Updater() {
      }

      public Updater(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final boolean fetchLanguages(ArrayList names, boolean bForce, boolean bOfflineMode, Function1 onUpdated) {
         try {
            int count = names.size();
            boolean returnValue = false;

            for(int s = 0; s < count; ++s) {
               String strName = (String)names.get(s);
               AppContext context = AppContext.x;
               MovieItem movie = context.getItemStore().getItem(strName);
               if (movie == null) {
                  JSONObject x = new JSONObject();
                  x.put("name", strName);
                  movie = new MovieItem(x);
                  context.getItemStore().putItem(movie);
               }

               if (bForce || movie.needsDetailRefresh()) {
                  boolean upgraded = movie.upgradeVersion();
                  if (returnValue || upgraded) {
                     upgraded = true;
                  } else {
                     upgraded = false;
                  }

                  returnValue = upgraded;
               }

               CaptionLoader loader = movie.getDictionary();
               if (bForce || loader.getCachedArray("en") == null && (bOfflineMode || !DateUtilsKt.isNewerThan(DateUtilsKt.dateFromJsonKey(movie.getChecked(), "en"), 86400))) {
                  ArrayList langOnly = new ArrayList();
                  langOnly.add("en");
                  loader.loadCaptionsForLangs(langOnly);
                  DateUtilsKt.putDate(movie.getChecked(), "en", new Date());
                  returnValue = true;
               }

               if (!context.getLocale().getCode().equals("en")) {
                  String strLang = context.getLocale().getCode();
                  if (bForce || loader.getCachedArray(strLang) == null && (bOfflineMode || !DateUtilsKt.isNewerThan(DateUtilsKt.dateFromJsonKey(movie.getChecked(), strLang), 86400))) {
                     ArrayList langOnly = new ArrayList();
                     langOnly.add(strLang);
                     loader.loadCaptionsForLangs(langOnly);
                     DateUtilsKt.putDate(movie.getChecked(), strLang, new Date());
                     returnValue = true;
                  }
               }

               onUpdated.invoke(((float)s + 1) / names.size());
            }

            return returnValue;
         } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
         }
      }

      // Rethrows checked JSON exceptions without declaring them.
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
