/*
 * Builds resource, text and image addresses by joining a one-letter segment ("c", "l", "r" or "t")
 * with a path and passing the result, with a context, to StringUtilsKt.resolveUrl. It also offers
 * small string helpers that trim whitespace and dashes, join words and reduce a path to a bare
 * file name. Each $default variant reads bit 0 of its mask and, when the bit is set, replaces one
 * argument before delegating: the context becomes the current activity from AppContext, the
 * extension becomes "mp4", or the language becomes the locale code. The id-based getters build
 * fixed "d/", "i/" or "v/" names and always set that bit, so they resolve against whatever
 * activity AppContext reports as current. Most other public methods are aliases that forward to
 * one of these builders.
 */
package app.talk;

import android.content.Context;

import java.util.List;

import app.ui.MathUtilsKt;
import app.ui.StringUtilsKt;

import kotlin.text.StringsKt;

public abstract class AppFiles {
   /**
    * Adds one space only when text is non-empty, then appends word with its leading whitespace and
    * dashes removed. For example, ("a", "  -b") gives "a b" and ("", "b") gives "b". A word made
    * only of separators adds nothing, which leaves "a " with a trailing space.
    */
   public static final String appendWord(String text, String word) {
      StringBuilder builder;
      if (text.length() > 0) {
         builder = new StringBuilder();
         builder.append(text);
         builder.append(' ');
      } else {
         builder = new StringBuilder();
         builder.append(text);
      }

      builder.append(trimLeading(word, true));
      return builder.toString();
   }

   /**
    * Joins "c" and path with StringUtilsKt.joinPath and resolves the result against context. The
    * list, resource and text builders below differ only in their leading segment.
    */
   public static final String buildCommentUrl(String path, Context context) {
      return StringUtilsKt.resolveUrl(StringUtilsKt.joinPath("c", path), context);
   }

   // bit 0 of mask falls back to the current activity as context
   public static String buildCommentUrl$default(String path, Context context, int mask, Object ignored) {
      Context resolvedContext = context;
      // When the bit is set, the passed context is discarded even if it is non-null.
      if ((mask & 1) != 0) {
         resolvedContext = AppContext.instance.getActivityTracker().getCurrentActivity();
      }

      return buildCommentUrl(path, resolvedContext);
   }

   public static final String buildListUrl(String path, Context context) {
      return StringUtilsKt.resolveUrl(StringUtilsKt.joinPath("l", path), context);
   }

   /**
    * Uses the same mask handling as buildCommentUrl$default; the resource and text variants below
    * follow the same pattern.
    */
   public static String buildListUrl$default(String path, Context context, int mask, Object ignored) {
      Context resolvedContext = context;
      if ((mask & 1) != 0) {
         resolvedContext = AppContext.instance.getActivityTracker().getCurrentActivity();
      }

      return buildListUrl(path, resolvedContext);
   }

   public static final String buildResourceUrl(String path, Context context) {
      return StringUtilsKt.resolveUrl(StringUtilsKt.joinPath("r", path), context);
   }

   public static String buildResourceUrl$default(String path, Context context, int mask, Object ignored) {
      Context resolvedContext = context;
      if ((mask & 1) != 0) {
         resolvedContext = AppContext.instance.getActivityTracker().getCurrentActivity();
      }

      return buildResourceUrl(path, resolvedContext);
   }

   public static final String buildTextUrl(String path, Context context) {
      return StringUtilsKt.resolveUrl(StringUtilsKt.joinPath("t", path), context);
   }

   public static String buildTextUrl$default(String path, Context context, int mask, Object ignored) {
      Context resolvedContext = context;
      if ((mask & 1) != 0) {
         resolvedContext = AppContext.instance.getActivityTracker().getCurrentActivity();
      }

      return buildTextUrl(path, resolvedContext);
   }

   // joins at most the first five comma-separated parts
   public static final String formatCommaList(String text) {
      StringBuilder builder = new StringBuilder();
      // The split uses limit 0, which means no limit, so empty parts between adjacent commas are
      // kept. For example, "a, b,,c" yields "a, b, , c".
      List parts = StringsKt.split(text, new String[]{","}, false, 0);
      // For example, "1,2,3,4,5,6" stops after "5" and gives "1, 2, 3, 4, 5".
      int count = MathUtilsKt.min(5, parts.size());
      for (int i = 0; i < count; i++) {
         String part = (String)parts.get(i);
         // The separator is added only once the builder holds text, so a leading empty part adds
         // no comma: ",a" gives "a".
         if (builder.length() > 0) {
            builder.append(", ");
         }

         builder.append(StringUtilsKt.trim(part));
      }

      return builder.toString();
   }

   /**
    * Brief and sentence names follow the form "d/<code>.<id>.<n>", e.g. id "42" gives "d/bc.42.1",
    * and resolve under "r" with the current activity. The other brief and sentence getters differ
    * only in the code.
    */
   public static final String getBriefCardUrl(String id) {
      return buildResourceUrl$default("d/bc." + id + ".1", null, 1, null);
   }

   public static final String getBriefDetailUrl(String id) {
      return buildResourceUrl$default("d/bd." + id + ".1", null, 1, null);
   }

   public static final String getBriefWordUrl(String id) {
      return buildResourceUrl$default("d/bw." + id + ".1", null, 1, null);
   }

   public static final String getSentenceCardUrl(String id) {
      return buildResourceUrl$default("d/sc." + id + ".1", null, 1, null);
   }

   /**
    * The language comes before the id, so ("42", "en") gives "d/s.en.42.2". The name resolves
    * under "c", not "r".
    */
   public static final String getSentenceUrl(String id, String lang) {
      return buildCommentUrl$default("d/s." + lang + "." + id + ".2", null, 1, null);
   }

   public static final String getSentenceWordUrl(String id) {
      return buildResourceUrl$default("d/sw." + id + ".1", null, 1, null);
   }

   /**
    * Small and large images differ only in the folder, "i/0/" versus "i/1/"; both resolve under
    * "c".
    */
   public static final String getSmallImageUrl(String id) {
      return buildCommentUrl$default("i/0/" + id + ".jpg", null, 1, null);
   }

   /**
    * Transcript and video-data names resolve under "t"; for example, ("42", "en") gives
    * "d/t.en.42.7".
    */
   public static final String getTranscriptUrl(String id, String lang) {
      return buildTextUrl$default("d/t." + lang + "." + id + ".7", null, 1, null);
   }

   public static final String getVideoDataUrl(String id) {
      return buildTextUrl$default("d/v." + id + ".3", null, 1, null);
   }

   /**
    * The extension is used as given; through getVideoThumbUrl$default with bit 0 set it becomes
    * "mp4", giving "v/t.42.mp4".
    */
   public static final String getVideoThumbUrl(String id, String ext) {
      return buildCommentUrl$default("v/t." + id + "." + ext, null, 1, null);
   }

   public static String getVideoThumbUrl$default(String id, String ext, int mask, Object ignored) {
      String resolvedExt = ext;
      if ((mask & 1) != 0) {
         resolvedExt = "mp4";
      }

      return getVideoThumbUrl(id, resolvedExt);
   }

   /**
    * This is the thumbnail name without the "t." prefix, e.g. "v/42.mp4" with the default
    * extension.
    */
   public static final String getVideoUrl(String id, String ext) {
      return buildCommentUrl$default("v/" + id + "." + ext, null, 1, null);
   }

   public static String getVideoUrl$default(String id, String ext, int mask, Object ignored) {
      String resolvedExt = ext;
      if ((mask & 1) != 0) {
         resolvedExt = "mp4";
      }

      return getVideoUrl(id, resolvedExt);
   }

   /**
    * A separator is whitespace as defined by isWhitespaceAt, or a hyphen (char 45). The index must
    * lie inside text, or charAt throws.
    */
   public static final boolean isSeparatorAt(String text, int index) {
      boolean separator;
      if (!isWhitespaceAt(text, index) && text.charAt(index) != 45) {
         separator = false;
      } else {
         separator = true;
      }

      return separator;
   }

   /**
    * Rejects empty text and the literal strings "null" and "<null>" first. The && order means
    * hasUrlScheme only sees text that passed those checks.
    */
   public static final boolean isValidText(String text) {
      return text.length() != 0 && !text.equals("<null>") && !text.equals("null") && StringUtilsKt.hasUrlScheme(text);
   }

   /**
    * Only CR, LF, space and tab (13, 10, 32, 9) count as whitespace; other Unicode whitespace,
    * such as a non-breaking space, does not.
    */
   public static final boolean isWhitespaceAt(String text, int index) {
      char ch = text.charAt(index);
      boolean whitespace;
      if (ch != 13 && ch != 10 && ch != 32 && ch != 9) {
         whitespace = false;
      } else {
         whitespace = true;
      }

      return whitespace;
   }

   public static final String largeImageUrl(String id) {
      return buildCommentUrl$default("i/1/" + id + ".jpg", null, 1, null);
   }

   public static final String stripPackagePrefix(String packageName) {
      String stripped = packageName;
      // The prefix is removed only when it starts the name (indexOf == 0). However, replace then
      // removes every occurrence of it, including any later in the name.
      if (StringsKt.indexOf(packageName, "com.example.developer.", 0, false) == 0) {
         stripped = StringsKt.replace(packageName, "com.example.developer.", "", false);
      }

      return stripped;
   }

   // keeps the last path segment without its query and extension
   public static final String stripToFileName(String path) {
      int length = path.length();
      // Scans backward for the last '/'. When the slash is found at index, length is index + 1, so
      // substring(length) keeps everything after it. With no slash, the whole path is kept.
      while (true) {
         int index = length - 1;
         if (index < 0) {
            break;
         }

         if (path.charAt(index) == '/') {
            path = path.substring(length);
            break;
         }

         length = index;
      }

      // For example, "a/b/42.mp4?x=1" becomes "42.mp4?x=1" after the slash step and "42.mp4" after
      // this one.
      int queryIndex = path.length();
      while (--queryIndex >= 0) {
         if (path.charAt(queryIndex) == '?') {
            path = path.substring(0, queryIndex);
            break;
         }
      }

      // Cuts at the last '.', so only the final extension is removed: "talk.v2.mp4" gives
      // "talk.v2", and a name like ".mp4" gives "".
      int extensionIndex = path.length();
      while (--extensionIndex >= 0) {
         if (path.charAt(extensionIndex) == '.') {
            path = path.substring(0, extensionIndex);
            break;
         }
      }

      return path;
   }

   // The talk lists, items and stores name these paths and checks so: an address's talk name,
   // its thumbnail, a download URL check, the downloaded media file and the stores' files.
   public static final String localName(String address) {
      return stripToFileName(address);
   }

   public static final String nameFromAddress(String address) {
      return stripToFileName(address);
   }

   public static final String imagePath(String name) {
      return getSmallImageUrl(name);
   }

   // The item stores' names. A talk's main file is its video; its per-language files are the
   // transcript (the joined lines, "content1"/"content2", that the subtitle loader builds and caches,
   // the content array) and the sentences (the server's captions, "content"); its entry files are its
   // data file and its thumbnail.
   public static String getMainPath$default(String name, String ext, int mask, Object ignored) {
      // Passes mask and ignored through unchanged, so bit 0 still selects the "mp4" extension.
      return getVideoUrl$default(name, ext, mask, ignored);
   }

   public static final String getLangTextPath(String name, String lang) {
      return getTranscriptUrl(name, lang);
   }

   public static final String getLangAuxPath(String name, String lang) {
      return getSentenceUrl(name, lang);
   }

   public static final String getContentPath(String name, String lang) {
      return getTranscriptUrl(name, lang);
   }

   public static final String cachePath(String name, String lang) {
      return getTranscriptUrl(name, lang);
   }

   public static final String getEntryDir(String name) {
      return getSmallImageUrl(name);
   }

   public static final String getEntryPath(String name) {
      return getVideoDataUrl(name);
   }

   // The history list's names: a talk's downloaded data file and its thumbnail.
   public static final String dataPathFor(String name) {
      return getVideoDataUrl(name);
   }

   public static final String dataPath(String name) {
      return dataPathFor(name);
   }

   // A talk's media download: the partial file it is written to before the move to pathFor.
   public static final String fileNameFor(String name, String ext, int mask, Object ignored) {
      // Forwards to getVideoThumbUrl$default, so with bit 0 set the name is "v/t.<name>.mp4" under
      // "c".
      return getVideoThumbUrl$default(name, ext, mask, ignored);
   }

   // The per-talk progress stores: brief (card, word, drill) and sentence (card, word) files.
   public static final String unitPath(String name) {
      return getBriefCardUrl(name);
   }

   public static final String legacyPath(String name) {
      return getBriefWordUrl(name);
   }

   public static final String drillPath(String name) {
      return getBriefDetailUrl(name);
   }

   public static final String reviewPath(String name) {
      return getSentenceCardUrl(name);
   }

   public static final String currentPath(String name) {
      return getSentenceWordUrl(name);
   }

   // Caption text: lines joined with a space, trimmed of spaces (and dashes) at either end.
   public static final String concat(String text, String word) {
      return appendWord(text, word);
   }

   public static final String trimStart(String text, boolean includeDashes) {
      return trimLeading(text, includeDashes);
   }

   public static final String trimEnd(String text, boolean includeDashes) {
      return trimTrailing(text, includeDashes);
   }

   public static final String imagePathFor(String name) {
      return getSmallImageUrl(name);
   }

   public static final boolean isValidUrl(String url) {
      return isValidText(url);
   }

   public static final String pathFor(String name, String ext, int mask, Object ignored) {
      return getVideoUrl$default(name, ext, mask, ignored);
   }

   public static String buildPath$default(String path, Context context, int mask, Object ignored) {
      return buildTextUrl$default(path, context, mask, ignored);
   }

   public static String bookmarksFileName$default(String path, Context context, int mask, Object ignored) {
      return buildTextUrl$default(path, context, mask, ignored);
   }

   public static String talksFileName$default(String path, Context context, int mask, Object ignored) {
      return buildTextUrl$default(path, context, mask, ignored);
   }

   // bit 0 of mask selects the current language code
   public static String transcriptPath$default(String id, String lang, int mask, Object ignored) {
      // Unlike the context builders, this one ignores any lang passed while bit 0 is set.
      return getTranscriptUrl(id, (mask & 1) != 0 ? AppContext.instance.getLocale().getCode() : lang);
   }

   public static String cachePath$default(String path, Context context, int mask, Object ignored) {
      return buildTextUrl$default(path, context, mask, ignored);
   }

   // The shadow recorder's audio files and the embed host's store, under the app's directory.
   public static String getFilePath(String path, Context context, int mask, Object ignored) {
      return filePath(path, context, mask, ignored);
   }

   public static String dataFile(String path, Context context, int mask, Object ignored) {
      return filePath(path, context, mask, ignored);
   }

   public static String prefsName(String path, Context context, int mask, Object ignored) {
      return buildTextUrl$default(path, context, mask, ignored);
   }

   // The language settings' store file (LanguageManager).
   public static String getString(String path, Context context, int mask, Object ignored) {
      return prefsName(path, context, mask, ignored);
   }

   public static final String translateWord(String word, String lang) {
      return AppContext.instance.getPreferences().getAddress(word, lang);
   }

   /**
    * Returns the same instance when nothing is stripped and "" when every character is stripped.
    * With includeDashes false, only whitespace is stripped: "-a" stays "-a", while true gives "a".
    */
   public static final String trimLeading(String text, boolean includeDashes) {
      if (text.length() < 1) {
         return text;
      }

      int start = 0;
      if (includeDashes) {
         while (start < text.length() && isSeparatorAt(text, start)) {
            ++start;
         }
      } else {
         while (start < text.length() && isWhitespaceAt(text, start)) {
            ++start;
         }
      }

      if (start == 0) {
         return text;
      }

      return start == text.length() ? "" : text.substring(start);
   }

   /**
    * Mirrors trimLeading but scans from the end. end stops at the last kept character and
    * substring(0, end + 1) keeps it, e.g. ("ab- \n", true) gives "ab". An all-separator string
    * returns "", and a string with nothing to strip returns text itself.
    */
   public static final String trimTrailing(String text, boolean includeDashes) {
      String result = text;
      if (text.length() >= 1) {
         int end = text.length() - 1;
         if (includeDashes) {
            while (end >= 0 && isSeparatorAt(text, end)) {
               --end;
            }

            if (end < 0) {
               return "";
            }

            result = text;
            if (end != text.length() - 1) {
               text = text.substring(0, end + 1);
               result = text;
            }
         } else {
            while (end >= 0 && isWhitespaceAt(text, end)) {
               --end;
            }

            if (end < 0) {
               return "";
            }

            result = text;
            if (end != text.length() - 1) {
               text = text.substring(0, end + 1);
               result = text;
            }
         }
      }

      return result;
   }

   // Files of the history logs, the stores and the per-screen state, directly under the app's own
   // directory; the path names its folder. The second argument is unused, as in the builders above.
   public static final String filePath(String path, Context context) {
      // Resolves path exactly as given, without the leading segment that the build*Url methods
      // add.
      return StringUtilsKt.resolveUrl(path, context);
   }

   public static String filePath(String path, Context context, int mask, Object ignored) {
      // Bit 0 swaps in the current activity as the context. path, storePath, logPath, prefsPath
      // and getDictPath always pass mask 1 with a null context.
      return filePath(path, (mask & 1) != 0 ? AppContext.instance.getActivityTracker().getCurrentActivity() : context);
   }

   // The per-screen state files of the lookup panels, named by their path (e.g. "o/Name.1").
   public static final String path(String path) {
      return filePath(path, null, 1, null);
   }

   public static String storePath(String path, String unused, int mask, Object ignored) {
      // The String argument and the mask are not read here; bit 0 is always set.
      return filePath(path, null, 1, null);
   }

   // The per-activity scope file (ScopedActivity).
   public static String resolvePath$default(String path, Context context, int mask, Object ignored) {
      return filePath(path, context, mask, ignored);
   }

   // Log files are named "<day>.<log name>"; logPath("") is the directory holding them.
   public static String logPath(String path, String unused, int mask, Object ignored) {
      return filePath(path, null, 1, null);
   }

   public static String getDirectoryDefault(String path, Context context, int mask, Object ignored) {
      return filePath(path, context, mask, ignored);
   }

   public static String getFileDefault(String path, Context context, int mask, Object ignored) {
      return filePath(path, context, mask, ignored);
   }

   public static final String prefsPath(String name) {
      // The name is joined under "o" and resolved against the current activity.
      return filePath(StringUtilsKt.joinPath("o", name), null, 1, null);
   }

   public static final String prefsFile(String name) {
      return prefsPath(name);
   }

   // Word index of one dictionary item.
   public static final String getDictPath(String name) {
      return filePath(StringUtilsKt.joinPath("d", name), null, 1, null);
   }
}
