/*
 * Static helpers for text, files and HTTP, shared by the app's screens. The text helpers split
 * strings with splitter objects, pull numbers, ranges and query pairs out of strings, find keyword
 * positions with case-insensitive regexes, and measure or shorten text using a Paint set up from a
 * typeface and text size. The file helpers read, write, move and delete paths, and create the
 * parent directory before writing. Each HTTP call builds a new OkHttpClient, installs
 * TlsSocketFactory when a trust manager is available, and mostly logs failures through
 * ErrorLogger, returning "", null or an empty JSONObject instead. The $default methods read bits
 * of an int mask to decide which arguments take their defaults.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.ArrayMapKt;

import app.talk.AppContext;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.io.FilesKt;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import kotlin.Pair;
import kotlin.TuplesKt;

import htmlescape.HtmlUnescaper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.BreakIterator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StringUtilsKt {
    /**
     * Splits text at every char the predicate accepts and returns Pair(piece, start index of
     * piece). Separators are dropped. Adjacent separators yield empty pieces, but a trailing empty
     * piece is never added. Example with ',' on "a,,b": ("a",0), ("",2), ("b",3). Empty text gives
     * an empty list.
     */
    public static final ArrayList splitIndexed(String text, Function1 isSeparator) {
        ArrayList parts = new ArrayList<>();
        if (text.length() < 1) {
            return parts;
        }
        StringBuilder current = new StringBuilder();
        int length = text.length();
        for (int index = 0; index < length; index++) {
            char element = text.charAt(index);
            if (((Boolean) isSeparator.invoke(Character.valueOf(element))).booleanValue()) {
                // The start index is the current index minus the length of the piece collected so
                // far. For "a,,b", the second comma at index 2 with an empty buffer gives ("",2).
                parts.add(new Pair(current.toString(), Integer.valueOf(index - current.length())));
                current = new StringBuilder();
            } else {
                current.append(element);
            }
        }
        // A final piece is only added when the text does not end in a separator. That is why "a,"
        // yields only ("a",0).
        if (current.length() > 0) {
            parts.add(new Pair(current.toString(), Integer.valueOf(text.length() - current.length())));
        }
        return parts;
    }

    /**
     * The XML and HTML variants both go through the same HtmlUnescaper.unescape call, so the two
     * give identical results for the same input.
     */
    public static final String unescapeXml(String text) {
        return unescapeXml2(text);
    }

    public static final String unescapeHtml(String text) {
        return unescapeHtml2(text);
    }

    public static final String unescapeXml2(String text) {
        String unescape = HtmlUnescaper.unescape(text);
        return unescape;
    }

    public static final String unescapeHtml2(String text) {
        String unescape = HtmlUnescaper.unescape(text);
        return unescape;
    }

    /**
     * Uri.decode reverses percent-encoding, so "a%20b" becomes "a b".
     */
    public static final String unescapeUriPath2(String text) {
        String unescapePath = Uri.decode(text);
        return unescapePath;
    }

    /**
     * NFD splits each accented letter into a base letter plus combining marks, and the regex then
     * removes those marks. For example, "café" becomes "cafe".
     */
    public static final String stripAccents2(String text) {
        String strip = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return strip;
    }

    /**
     * Each pattern receives the keyword through %s. The first needs the keyword at the very start
     * of the text, the second needs a non-letter on both sides, and the third needs it at the very
     * end. The character after the keyword may not be a letter or one of three apostrophe forms.
     * Since every pattern needs one neighbouring char, a text made of nothing but the keyword
     * matches none of them. The keyword goes into the regex as is, so regex metacharacters in it
     * keep their meaning.
     */
    public static final ArrayList getKeywordPatterns(String text) {
        return CollectionsKt.arrayListOf(new String[]{"^(%s)[^a-zA-Z'`’]", "[^a-zA-Z](%s)[^a-zA-Z'`’]", "[^a-zA-Z](%s)$"});
    }

    /**
     * This returns true when any of the three patterns matches anywhere in the text, ignoring
     * case.
     */
    public static final boolean containsKeyword(String text, String keyword) {
        for (Object obj : getKeywordPatterns(text)) {
            String formatted = String.format((String) obj, Arrays.copyOf(new Object[]{keyword}, 1));
            if (matchesPattern(text, formatted)) {
                return true;
            }
        }
        return false;
    }

    public static final ArrayList findContains(String text, String keyword) {
        return findIndexes(text, keyword);
    }

    /**
     * Takes the smallest start among the case-insensitive hits from findIndexes, or -1 when there
     * are none. For "Aa aa" with "aa", the hits are 0..1 and 3..4, which gives 0.
     */
    public static final int containIndex(String text, String keyword) {
        Iterator iterator = findContains(text, keyword).iterator();
        int index = -1;
        while (iterator.hasNext()) {
            IntProgression range = (IntRange) iterator.next();
            if (index != -1 && range.getFirst() >= index) {
                continue;
            }
            index = range.getFirst();
        }
        return index;
    }

    /**
     * Each entry is the range of group 1, which is the keyword itself without its neighbouring
     * chars. Ranges are added one pattern after another, so the list is not in text order. For
     * "cat, a cat" with "cat", the start pattern adds 0..2 and the end pattern adds 7..9, while
     * "cats" would not match at all.
     */
    public static final ArrayList findKeywordValues(String text, String keyword) {
        ArrayList values = new ArrayList<>();
        for (Object obj : getKeywordPatterns(text)) {
            String formatted = String.format((String) obj, Arrays.copyOf(new Object[]{keyword}, 1));
            for (Iterator iterator = new Regex(formatted, RegexOption.IGNORE_CASE).findAll(text, 0).iterator(); iterator.hasNext();) {
                MatchResult matchResult = (MatchResult) iterator.next();
                MatchGroup matchGroup = matchResult.getGroups().get(1);
                values.add(matchGroup.getRange());
            }
        }
        return values;
    }

    public static final ArrayList findMatches(String text, String keyword) {
        return findKeywordValues(text, keyword);
    }

    /**
     * Like containIndex, this returns the smallest start, or -1 when there is no match.
     */
    public static final int matchIndex(String text, String keyword) {
        Iterator iterator = findKeywordValues(text, keyword).iterator();
        int index = -1;
        while (iterator.hasNext()) {
            IntProgression range = (IntRange) iterator.next();
            if (index != -1 && range.getFirst() >= index) {
                continue;
            }
            index = range.getFirst();
        }
        return index;
    }

    /**
     * Each piece from AmpersandSplitter is split again with EqualsSplitter, and the first two
     * parts become key and value. Pieces with fewer than two parts are dropped, later duplicate
     * keys overwrite earlier ones, and no percent-decoding takes place.
     */
    public static final Map parseQueryPairs(String text) {
        Map map = new ArrayMap<>();
        for (Pair it : (ArrayList<Pair>) splitIndexed(text, AmpersandSplitter.INSTANCE)) {
            ArrayList items = splitIndexed((String) it.getFirst(), EqualsSplitter.INSTANCE);
            if (items.size() >= 2) {
                map.put(((Pair) items.get(0)).getFirst(), ((Pair) items.get(1)).getFirst());
            }
        }
        return map;
    }

    /**
     * Only the part after the first "?" is parsed. A text without "?" gives an empty map.
     */
    public static final Map parseUrlQuery(String text) {
        Map map;
        int indexOf = text.indexOf("?");
        if (indexOf != -1) {
            map = parseQueryPairs(substringFrom(text, indexOf + 1));
        } else {
            map = new ArrayMap();
        }
        return map;
    }

    /**
     * Returns true as soon as any char passes CharClassesKt.isPrintable. An empty text gives
     * false.
     */
    public static final boolean containsHan(String text) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (CharClassesKt.isPrintable(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any char passes either CharClassesKt.isPrintable or CharClassesKt.isDigit.
     */
    public static final boolean containsHanOrKana(String text) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (CharClassesKt.isPrintable(ch) || CharClassesKt.isDigit(ch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any char passes CharClassesKt.isDigit.
     */
    public static final boolean containsKana(String text) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (CharClassesKt.isDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every char must pass isPrintable or isDigit. An empty text has nothing to fail, so it
     * returns true.
     */
    public static final boolean isHanOrKanaOnly(String text) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (!CharClassesKt.isPrintable(ch) && !CharClassesKt.isDigit(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * "://" may appear anywhere in the text, not only after a leading scheme name.
     */
    public static final boolean hasUrlScheme(String text) {
        if (text.length() == 0) {
            return false;
        }
        return text.indexOf("://") != -1;
    }

    /**
     * The start is capped at the text length, so an index past the end gives "" instead of
     * throwing.
     */
    public static final String substringFrom(String text, int start) {
        String substring = text.substring(MathUtilsKt.minInt(text.length(), start));
        return substring;
    }

    /**
     * The end is capped at the text length, so an index past the end returns the whole text.
     */
    public static final String substringTo(String text, int end) {
        String substring = text.substring(0, MathUtilsKt.minInt(text.length(), end));
        return substring;
    }

    /**
     * This uses find, not a full match, so the pattern only has to occur somewhere in the text,
     * ignoring case.
     */
    public static final boolean matchesPattern(String text, String pattern) {
        return new Regex(pattern, RegexOption.IGNORE_CASE).find(text, 0) != null;
    }

    /**
     * The longer forms are tried first, because "3-7" would also match the open-end form "3-" and
     * the single form "3". The Pair holds the range and the matched prefix. For example, "3-7x"
     * gives (3..7,"3-7"), "5-" gives (5..Int.MAX_VALUE,"5-"), "-4" gives (0..4,"-4"), "9" gives
     * (9..9,"9"), and anything else gives null.
     */
    public static final Pair parseRange(String text) {
        Pair fullRange = parseFullRange(text);
        if (fullRange != null) {
            return fullRange;
        }
        Pair openEndRange = parseOpenEndRange(text);
        if (openEndRange != null) {
            return openEndRange;
        }
        Pair openStartRange = parseOpenStartRange(text);
        if (openStartRange != null) {
            return openStartRange;
        }
        Pair singleRange = parseSingleRange(text);
        if (singleRange != null) {
            return singleRange;
        }
        return null;
    }

    private static final Pair parseSingleRange(String s) {
        MatchResult mr = new Regex("^([0-9]+)", RegexOption.IGNORE_CASE).find(s, 0);
        if (mr != null) {
            MatchGroup matchGroup = mr.getGroups().get(1);
            int num = parseLeadingInt(StringsKt.substring(s, matchGroup.getRange()));
            return new Pair(new IntRange(num, num), mr.getValue());
        }
        return null;
    }

    private static final Pair parseOpenStartRange(String s) {
        MatchResult mr = new Regex("^-([0-9]+)", RegexOption.IGNORE_CASE).find(s, 0);
        if (mr != null) {
            MatchGroup matchGroup = mr.getGroups().get(1);
            int end = parseLeadingInt(StringsKt.substring(s, matchGroup.getRange()));
            return new Pair(new IntRange(0, end), mr.getValue());
        }
        return null;
    }

    private static final Pair parseOpenEndRange(String s) {
        MatchResult mr = new Regex("^([0-9]+)-", RegexOption.IGNORE_CASE).find(s, 0);
        if (mr != null) {
            MatchGroup matchGroup = mr.getGroups().get(1);
            int start = parseLeadingInt(StringsKt.substring(s, matchGroup.getRange()));
            return new Pair(new IntRange(start, Integer.MAX_VALUE), mr.getValue());
        }
        return null;
    }

    private static final Pair parseFullRange(String s) {
        MatchResult mr = new Regex("^([0-9]+)-([0-9]+)", RegexOption.IGNORE_CASE).find(s, 0);
        if (mr != null) {
            MatchGroup matchGroup = mr.getGroups().get(1);
            int start = parseLeadingInt(StringsKt.substring(s, matchGroup.getRange()));
            MatchGroup endGroup = mr.getGroups().get(2);
            int end = parseLeadingInt(StringsKt.substring(s, endGroup.getRange()));
            return new Pair(new IntRange(start, end), mr.getValue());
        }
        return null;
    }

    /**
     * Uses the prefix from extractNumber. When that prefix is empty or not a valid double, for
     * example ".", the result is 0.0.
     */
    public static final double parseLeadingDouble(String text) {
        Double d;
        String extractNumber = extractNumber(text);
        if (extractNumber.length() > 0) {
            d = StringsKt.toDoubleOrNull(extractNumber);
        } else {
            d = null;
        }
        if (d != null) {
            return d.doubleValue();
        }
        return 0.0d;
    }

    /**
     * Same steps as parseLeadingDouble but with Float, falling back to 0.0f.
     */
    public static final float parseLeadingFloat(String text) {
        Float f;
        String extractNumber = extractNumber(text);
        if (extractNumber.length() > 0) {
            f = StringsKt.toFloatOrNull(extractNumber);
        } else {
            f = null;
        }
        if (f != null) {
            return f.floatValue();
        }
        return 0.0f;
    }

    /**
     * A prefix containing a dot, such as "12.5", is not a valid Long and gives 0.
     */
    public static final long parseLeadingLong(String text) {
        Long l;
        String extractNumber = extractNumber(text);
        if (extractNumber.length() > 0) {
            l = StringsKt.toLongOrNull(extractNumber, 10);
        } else {
            l = null;
        }
        if (l != null) {
            return l.longValue();
        }
        return 0L;
    }

    public static final int leadingInt(String text) {
        return parseLeadingInt(text);
    }

    /**
     * Same as parseLeadingLong but for Int. "42abc" gives 42, while "4.2" or a value outside the
     * Int range gives 0.
     */
    public static final int parseLeadingInt(String text) {
        String extractNumber = extractNumber(text);
        int result = 0;
        if (extractNumber.length() > 0) {
            Integer value = StringsKt.toIntOrNull(extractNumber, 10);
            if (value != null) {
                result = value;
            }
        }
        return result;
    }

    /**
     * The regex can match an empty string, so find returns the first match starting at index 0. A
     * text that does not begin with a digit, '-' or '.' therefore gives "". For example, "12.5px"
     * gives "12.5" but "x12" gives "".
     */
    public static final String extractNumber(String text) {
        MatchResult mr = new Regex("-?[0-9\\.]*", RegexOption.IGNORE_CASE).find(text, 0);
        if (mr == null || mr.getGroups().size() <= 0) {
            return "";
        }
        MatchGroup matchGroup = mr.getGroups().get(0);
        return StringsKt.substring(text, matchGroup.getRange());
    }

    /**
     * Pieces come from HanSplitter. Empty pieces and repeats are dropped, and the remaining pieces
     * keep the order in which they first appear.
     */
    public static final ArrayList splitWords(String text) {
        ArrayList parts = splitIndexed(text, HanSplitter.INSTANCE);
        ArrayList result = new ArrayList<>();
        for (Pair item : (ArrayList<Pair>) parts) {
            CharSequence characterSequence = (String) item.getFirst();
            if (characterSequence.length() > 0 && !result.contains(characterSequence)) {
                result.add(characterSequence);
            }
        }
        return result;
    }

    public static final PopupSize measureText(String text, Paint p, int maxWidth) {
        Typeface typeface = p.getTypeface();
        return measureWrappedText(text, typeface, p.getTextSize(), maxWidth);
    }

    public static final PopupSize measureWithView(String text, TextView v, int maxWidth) {
        Typeface typeface = v.getTypeface();
        return measureWrappedText(text, typeface, v.getTextSize(), maxWidth);
    }

    /**
     * With maxWidth at 0 or below, the result is the bounding box of the whole string on one line.
     * Otherwise each paragraph from NewlineSplitter is wrapped word by word, greedily, as
     * separated by SpaceSplitter. The width is the widest line and the height is (tallest word
     * bound + dpToPx(6)) times the line count.
     */
    public static final PopupSize measureWrappedText(String text, Typeface tf, float textSize, int maxWidth) {
        Paint p = new Paint();
        p.setTypeface(tf);
        p.setTextSize(textSize);
        Rect rect = new Rect();
        if (maxWidth <= 0) {
            p.getTextBounds(text, 0, text.length(), rect);
            return new PopupSize(rect.width(), rect.height());
        }
        int maxLineW = 0;
        int maxLineH = 0;
        int numLines = 0;
        int lineW = 0;
        for (Pair paragraph : (ArrayList<Pair>) splitIndexed(text, NewlineSplitter.INSTANCE)) {
            numLines++;
            // each paragraph starts on a fresh line
            lineW = 0;
            ArrayList words = splitIndexed((String) paragraph.getFirst(), SpaceSplitter.INSTANCE);
            int spaceW = (int) p.measureText(" ");
            for (Pair word : (ArrayList<Pair>) words) {
                int wordW = (int) p.measureText((String) word.getFirst());
                p.getTextBounds((String) word.getFirst(), 0, ((String) word.getFirst()).length(), rect);
                maxLineH = MathUtilsKt.maxInt(maxLineH, rect.height());
                if (lineW + wordW < maxWidth) {
                    if (lineW > 0) {
                        lineW += spaceW;
                    }
                    lineW += wordW;
                    continue;
                }
                // The line that just ended is recorded before the word starts a new line. A word
                // wider than maxWidth still gets a line to itself.
                maxLineW = MathUtilsKt.maxInt(maxLineW, lineW);
                numLines++;
                lineW = wordW;
            }
            maxLineW = MathUtilsKt.maxInt(maxLineW, lineW);
        }
        return new PopupSize(maxLineW, (maxLineH + MathUtilsKt.dpToPx(6)) * numLines);
    }

    /**
     * BreakIterator returns every boundary, so block receives every segment between two
     * boundaries, including spaces and punctuation. Each IntRange runs from the segment start to
     * the boundary after it, one past its last char. A null locale uses the default word rules,
     * and a null block simply walks the text.
     */
    public static final void forEachWord(String text, Function2 block, String locale) {
        BreakIterator wordInstance;
        if (locale != null) {
            wordInstance = BreakIterator.getWordInstance(new Locale(locale));
        } else {
            wordInstance = BreakIterator.getWordInstance();
        }
        wordInstance.setText(text);
        int first = wordInstance.first();
        while (true) {
            int end = wordInstance.next();
            if (end != -1) {
                String substring = text.substring(first, end);
                if (block != null) {
                    block.invoke(substring, new IntRange(first, end));
                }
                first = end;
            } else {
                return;
            }
        }
    }

    /**
     * "en-US" gives lcode "en" and ccode "US". A text with no '-' only sets lcode, so the map has
     * no ccode key.
     */
    public static final ArrayMap parseLocaleCodes(String text) {
        int dash = text.indexOf('-');
        ArrayMap map = new ArrayMap();
        if (dash != -1) {
            map.put("lcode", substringTo(text, dash));
            map.put("ccode", substringFrom(text, dash + 1));
        } else {
            map.put("lcode", text);
        }
        return map;
    }

    /**
     * "/" is passed as an allowed char, so path separators are kept while other reserved chars are
     * percent-encoded.
     */
    public static final String escapeUriPathValue(String text) {
        String escapePath = Uri.encode(text, "/");
        return escapePath;
    }

    /**
     * Unlike escapeUriPathValue, this percent-encodes "/" as well.
     */
    public static final String escapeQueryParam(String text) {
        String escapeQuery = Uri.encode(text);
        return escapeQuery;
    }

    public static final boolean fileExists(String text) {
        return new File(text).exists();
    }

    public static final boolean exists(String text) {
        return fileExists(text);
    }

    /**
     * File.delete removes a file or an empty directory only. Use delete for directories that still
     * hold files.
     */
    public static final boolean deleteFile(String text) {
        return new File(text).delete();
    }

    /**
     * deleteRecursively also removes a directory's contents, and returns false if anything could
     * not be deleted.
     */
    public static final boolean delete(String text) {
        return FilesKt.deleteRecursively(new File(text));
    }

    public static final String concat(String text, String a) {
        return text + a;
    }

    /**
     * The target language comes from the app's data store. "zh-cn" and "zh-tw" are rewritten with
     * an upper-case region, and every other value is used as is. The parameters are joined by
     * JsonPathKt.toQueryString.
     */
    public static final String buildTranslateUrl(String text, String sl) {
        String tl = AppContext.instance.getDataStore().getLanguage();
        if (Intrinsics.areEqual(tl, "zh-cn")) {
            tl = "zh-CN";
        } else if (Intrinsics.areEqual(tl, "zh-tw")) {
            tl = "zh-TW";
        }
        Map post = new ArrayMap();
        post.put("op", "translate");
        post.put("sl", sl);
        post.put("tl", tl);
        post.put("text", text);
        return "https://translate.google.com/?" + JsonPathKt.toQueryString(post);
    }

    /**
     * Mask bit 1 means the caller left sl out, so "auto" is used.
     */
    public static String toTranslateUrlDefault(String text, String sl, int mask, Object obj) {
        if ((mask & 1) != 0) {
            sl = "auto";
        }
        return buildTranslateUrl(text, sl);
    }

    /**
     * The parent directory is created before the file is opened. IOExceptions from opening or
     * writing are logged rather than thrown, and the writer is flushed and closed in every case.
     * Any other throwable is rethrown unchecked through sneakyThrow.
     */
    public static final void writeText(String text, String path) {
        try {
            ensureDirectory(parentDirectory(path));
            Writer writer = null;
            try {
                writer = new FileWriter(new File(path));
                writer.write(text);
            } catch (IOException e) {
                ErrorLogger.logError(e);
            } finally {
                if (writer != null) {
                    writer.flush();
                }
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A missing file returns "" without logging anything. Any other failure is rethrown unchecked.
     */
    public static final String readFileText(String text) {
        try {
            if (!fileExists(text)) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            FileReader reader;
            try {
                reader = new FileReader(text);
            } catch (FileNotFoundException e) {
                ErrorLogger.logError(e);
                return "";
            }
            try (BufferedReader buf = new BufferedReader(reader)) {
                while (true) {
                    String line = buf.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine removes line breaks and nothing is put back, so a file holding
                    // "a\nb" reads as "ab".
                    sb.append(line);
                }
            }
            String sb2 = sb.toString();
            return sb2;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns everything before the last '/'. A text with no '/' is returned unchanged, and "/x"
     * gives "".
     */
    public static final String parentDirectory(String text) {
        int slash = text.lastIndexOf('/');
        if (slash != -1) {
            text = text.substring(0, slash);
        }
        return text;
    }

    /**
     * The text is cut only when it is longer than size plus the tail's length. With size 5 and
     * "..", "abcdefgh" (8 chars) becomes "abcde..", while "abcdefg" (7 chars) is returned
     * unchanged.
     */
    public static final String truncate(String text, int size, String tailText) {
        if (text.length() > tailText.length() + size) {
            String substring = text.substring(0, size);
            return substring + tailText;
        }
        return text;
    }

    /**
     * Mask bit 2 means tailText was left out, so ".." is used.
     */
    public static String truncate$default(String text, int size, String tailText, int mask, Object obj) {
        if ((mask & 2) != 0) {
            tailText = "..";
        }
        return truncate(text, size, tailText);
    }

    public static final String ellipsize(String text, TextView v, int ellipsisWidth, int lineCount) {
        return ellipsizeToWidth(text, v, ellipsisWidth, lineCount);
    }

    /**
     * The usable line width is the screen width minus ellipsisWidth. When that is 0 or less, the
     * text is returned untouched. Word widths come from text bounds, and a space whose bounds are
     * 0 wide counts as 3px.
     */
    public static final String ellipsizeToWidth(String text, TextView v, int ellipsisWidth, int lineCount) {
        String ellipsis = "...";
        int maxLineW = AppContext.instance.getScreen().getWidth() - ellipsisWidth;
        if (maxLineW <= 0) {
            return text;
        }
        Paint p = new Paint();
        p.setTypeface(v.getTypeface());
        p.setTextSize(v.getTextSize());
        Rect rect = new Rect();
        ArrayList words = splitIndexed(text, SpaceSplitter2.INSTANCE);
        p.getTextBounds(" ", 0, 1, rect);
        int spaceW = rect.width() > 0 ? rect.width() : 3;
        int numLines = 0;
        int lineW = 0;
        Iterator<Pair> it = words.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Pair it2 = it.next();
            p.getTextBounds((String) it2.getFirst(), 0, ((String) it2.getFirst()).length(), rect);
            int wordW = rect.width();
            // Each placed word adds its width plus one space. A word that does not fit starts a
            // new line and increases numLines. numLines starts at 0, so lineCount 1 cuts at the
            // first wrap.
            if (lineW + wordW < maxLineW) {
                lineW += wordW + spaceW;
            } else {
                lineW = wordW + spaceW;
                numLines++;
                if (numLines >= lineCount) {
                    // The second value of the Pair is where the overflowing word starts in the
                    // text, so the text is cut just before that word and "..." is added. truncate
                    // returns the text whole when fewer than 3 chars would be removed.
                    text = truncate(text, ((Number) it2.getSecond()).intValue(), ellipsis);
                    break;
                }
            }
        }
        return text;
    }

    public static final String extractHost(String text) {
        String url = text;
        for (String pattern : (ArrayList<String>) CollectionsKt.arrayListOf(new String[]{"://([^/]+)", "([^/]+)"})) {
            RegexOption regexOption = RegexOption.IGNORE_CASE;
            MatchResult mr = new Regex(pattern, regexOption).find(text, 0);
            if (mr != null && mr.getGroups().size() > 1) {
                MatchGroup matchGroup = mr.getGroups().get(1);
                url = StringsKt.substring(text, matchGroup.getRange());
                break;
            }
        }
        return url;
    }

    public static final String extractName(String text) {
        String name;
        int slash = text.lastIndexOf('/');
        if (slash != -1) {
            String substring = text.substring(slash + 1);
            name = substring;
        } else {
            name = text;
        }
        int q = name.indexOf('?');
        if (q != -1) {
            String substring2 = name.substring(0, q);
            return substring2;
        }
        return name;
    }

    /**
     * Passes a fixed marker to extractMarkedData, so only a comment of the form "<!-- marker:…-->"
     * with that marker is found.
     */
    public static final String extractHiddenData(String text) {
        return extractMarkedData(text, "SCIENARTBB");
    }

    /**
     * Line breaks and tabs are removed first, because '.' does not cross lines. Entities are
     * decoded next, so an escaped "&lt;!-- " form is found too. The greedy group runs to the last
     * "-->" in the text. h is inserted into the regex unescaped, and exactly one space must follow
     * "<!--". Returns "" when nothing matches.
     */
    public static final String extractMarkedData(String text, String h) {
        String inner = new Regex("[\n\r\t]", RegexOption.IGNORE_CASE).replace(text, "");
        String outer = unescapeHtml2(inner);
        Regex regex = new Regex("<!-- " + h + ":(.+)-->", RegexOption.IGNORE_CASE);
        MatchResult mr = regex.find(outer, 0);
        if (mr != null) {
            MatchGroup matchGroup = mr.getGroups().get(1);
            return StringsKt.substring(outer, matchGroup.getRange());
        }
        return "";
    }

    /**
     * Line breaks and tabs are removed everywhere first, so comments spread over several lines
     * still match. They stay removed in the result too. The lazy ".*?" ends each match at the
     * nearest "-->", so the text between two comments is kept.
     */
    public static final String stripHtmlComments(String text) {
        String inner = new Regex("[\n\r\t]", RegexOption.IGNORE_CASE).replace(text, "");
        return new Regex("<!--.*?-->", RegexOption.IGNORE_CASE).replace(inner, "");
    }

    /**
     * The requested size is held between 128 and 512 on each side. A first pass that reads only
     * the bounds gets the image size without loading pixels. When that size is not positive, for
     * example because the file is missing or cannot be decoded, the result is null.
     */
    public static final Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        int reqWidth2 = MathUtilsKt.clampInt(reqWidth, 128, 512);
        int reqHeight2 = MathUtilsKt.clampInt(reqHeight, 128, 512);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options, reqWidth2, reqHeight2);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The sample size doubles while both halved dimensions, divided by it, are still above the
     * requested ones. For 2000x1500 with 512x512, the halves are 1000 and 750: at 1 both are above
     * 512, so it becomes 2, and at 2 the height half is 500 ≤ 512, so the result is 2. An image no
     * larger than the request gives 1.
     */
    public static final int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        int height2 = options.outHeight;
        int inSampleSize = 1;
        if (height2 > height || options.outWidth > width) {
            int halfHeight = height2 / 2;
            int halfWidth = options.outWidth / 2;
            while (true) {
                if (halfHeight / inSampleSize <= height || halfWidth / inSampleSize <= width) {
                    break;
                }
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Only the first char changes, and only when it is lower case; it is upper-cased with the
     * default locale. The rest of the text is left as it was, and "" stays "".
     */
    public static final String capitalize(String text) {
        if (text.length() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            char c = text.charAt(0);
            String first;
            if (Character.isLowerCase(c)) {
                Locale locale = Locale.getDefault();
                first = String.valueOf(c).toUpperCase(locale);
            } else {
                first = String.valueOf(c);
            }
            StringBuilder append = stringBuilder.append((Object) first);
            String rest = text.substring(1);
            text = append.append(rest).toString();
        }
        return text;
    }

    /**
     * Joins the app's external files directory with text. It returns "" when there is no context
     * or the directory is unavailable.
     */
    public static final String resolveUrl(String text, Context context) {
        String dir = getExternalDirPath(text, context);
        if (dir.length() > 0) {
            return joinPath(dir, text);
        }
        return "";
    }

    /**
     * Trims whitespace at both ends.
     */
    public static final String trim(String text) {
        return StringsKt.trim((CharSequence) text).toString();
    }

    /**
     * Capitalizes the first char of every space-separated word, e.g. "global issues" gives
     * "Global Issues".
     */
    public static final String capitalizeWords(String text) {
        StringBuilder sb = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(capitalize(word));
        }
        return sb.toString();
    }

    /**
     * Context.getExternalFilesDir(null) may return null, for example when shared storage is not
     * available. That case and a null context both give "".
     */
    public static final String getExternalDirPath(String text, Context context) {
        File f;
        if (!(context == null || (f = context.getExternalFilesDir((String) null)) == null)) {
            String absolutePath = f.getAbsolutePath();
            return absolutePath;
        }
        MathUtilsKt.noOp(text, false);
        return "";
    }

    public static final String joinPath(String text, String b) {
        return concat(withTrailingSlash(text), b);
    }

    /**
     * A '/' is added only to a non-empty text that does not already end with one. "" stays "", so
     * joinPath("", "x") gives "x".
     */
    public static final String withTrailingSlash(String text) {
        boolean shouldAdd;
        if (text.length() > 0) {
            if (text.charAt(text.length() - 1) != '/') {
                shouldAdd = true;
            } else {
                shouldAdd = false;
            }
            if (shouldAdd) {
                return text + '/';
            }
            return text;
        }
        return text;
    }

    /**
     * Returns true right away for an existing directory. Otherwise it returns the result of
     * mkdirs, which is false when a plain file already sits at that path or creation fails.
     */
    public static final boolean ensureDirectory(String text) {
        File dir = new File(text);
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * Deletes the regular files directly inside directory text whose names start with header,
     * except the file named exactly except. Subdirectories and their contents are not touched.
     * Delete failures are ignored.
     */
    public static final void deleteFilesWithPrefix(String text, String header, String except) {
        boolean shouldAdd;
        boolean shouldAdd2;
        // StringsKt.last throws on an empty string, so header must not be empty.
        if (StringsKt.last(header) == '.') {
            shouldAdd = true;
        } else {
            shouldAdd = false;
        }
        MathUtilsKt.noOp(text, shouldAdd);
        if (fileExists(text)) {
            File[] files = new File(text).listFiles();
            if (files != null) {
                for (File f2 : files) {
                    if (f2.isFile()) {
                        if (f2.getName().indexOf(header) == 0) {
                            shouldAdd2 = true;
                        } else {
                            shouldAdd2 = false;
                        }
                        if (shouldAdd2 && !Intrinsics.areEqual(f2.getName(), except)) {
                            f2.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Streams the body to path in 8 KB reads. Returns the Content-Disposition file name, "unnamed"
     * without one, or null when the request failed, the server answered with an error status or
     * there was no body; then nothing is written.
     */
    public static final String downloadFile(String text, String path, Function1 onProgress) {
        try {
            // Mask bit 1 means the request is sent without extra headers.
            Response r = executeGet$default(text, null, 1, null);
            ResponseBody body;
            if (r != null) {
                body = r.body();
            } else {
                body = null;
            }
            if (body == null) {
                return null;
            }
            // The response is closed here because its body will not be read, and an unclosed
            // OkHttp response keeps its connection busy.
            if (!r.isSuccessful()) {
                r.close();
                return null;
            }
            long size = body.contentLength();
            Source inputSource = body.source();
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(new File(path)));
            Buffer sink2 = bufferedSink.buffer();
            long read = inputSource.read(sink2, 8192L);
            long totalBytes = 0L;
            while (read != -1L) {
                // emit pushes the chunk just read into the file, so the buffer does not grow to
                // hold the whole body.
                bufferedSink.emit();
                read = inputSource.read(sink2, 8192L);
                totalBytes += read;
                app.talk.DownloadManager.addLoadedBytes(read);
                if (onProgress != null) {
                    // The fraction divides by the body's Content-Length as reported by
                    // ResponseBody.contentLength.
                    onProgress.invoke((float) totalBytes / size);
                }
            }
            bufferedSink.flush();
            bufferedSink.close();
            inputSource.close();
            String contentDisposition = r != null ? r.header("Content-Disposition") : null;
            if (contentDisposition != null) {
                // The quotes are optional. For example, "attachment; filename=\"a b.mp3\"" gives
                // "a b.mp3", while an empty name falls through to "unnamed".
                Regex regex = new Regex("filename=\"?([^\"]*)\"?", RegexOption.IGNORE_CASE);
                MatchResult mr = regex.find(contentDisposition, 0);
                if (mr != null) {
                    MatchGroup matchGroup = mr.getGroups().get(1);
                    String name = StringsKt.substring(contentDisposition, matchGroup.getRange());
                    if (name.length() > 0) {
                        return name;
                    }
                }
            }
            return "unnamed";
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Turns any Exception, including checked ones rethrown by downloadFile, into a logged error
     * and a null result.
     */
    public static final String downloadFileSafely(String text, String path, Function1 onProgress) {
        String str;
        try {
            str = downloadFile(text, path, onProgress);
        } catch (Exception e) {
            ErrorLogger.logError(e);
            str = null;
        }
        return str;
    }

    /**
     * Mask bit 2 means the progress callback was left out, so there is none.
     */
    public static String downloadFileSafely$default(String str, String str2, Function1 function1, int i, Object obj) {
        if ((i & 2) != 0) {
            function1 = null;
        }
        return downloadFileSafely(str, str2, function1);
    }

    /**
     * The existing file is deleted before the request, so after a failed download the old copy is
     * gone as well. The result is true only when downloadFileSafely returned a name.
     */
    public static final boolean replaceWithDownload(String text, String path) {
        if (fileExists(path)) {
            deleteFile(path);
        }
        return downloadFileSafely$default(text, path, null, 2, null) != null;
    }

    /**
     * string() reads and closes the body. A null response, a missing body or a read failure gives
     * "", with read failures logged.
     */
    public static final String fetchText(String text, ArrayMap headers) {
        Response response2 = executeGet(text, headers);
        String result = "";
        if (response2 != null) {
            Exception exception;
            try {
                ResponseBody response = response2.body();
                String str;
                if (response != null) {
                    str = response.string();
                } else {
                    str = null;
                }
                if (str == null) {
                    return result;
                }
                return str;
            } catch (SocketException e) {
                exception = e;
            } catch (Exception e2) {
                exception = e2;
            }
            ErrorLogger.logError(exception);
        }
        return result;
    }

    public static final String fetchWithHeaders(String text, ArrayMap headers) {
        return fetchText(text, headers);
    }

    /**
     * Mask bit 1 means no headers. loadText, readText and trimText below forward their arguments
     * here unchanged.
     */
    public static String loadContent$default(String str, ArrayMap arrayMap, int i, Object obj) {
        if ((i & 1) != 0) {
            arrayMap = null;
        }
        return fetchWithHeaders(str, arrayMap);
    }

    public static String loadText(String str, ArrayMap arrayMap, int i, Object obj) {
        return loadContent$default(str, arrayMap, i, obj);
    }

    public static String readText(String str, ArrayMap arrayMap, int i, Object obj) {
        return loadContent$default(str, arrayMap, i, obj);
    }

    public static String trimText(String str, ArrayMap arrayMap, int i, Object obj) {
        return loadContent$default(str, arrayMap, i, obj);
    }

    /**
     * Each call builds a new client. A null return means the URL could not be parsed or the
     * request threw, and the cause is logged in the second case. A returned Response is open, and
     * its body must be read or closed by the caller.
     */
    public static final Response executeGet(String text, ArrayMap headers) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        try {
            // If the custom TLS setup throws, the error is logged and the request goes ahead with
            // OkHttp's default socket factory.
            X509TrustManager tm = TlsSocketFactory.Companion.getTrustManager();
            if (tm != null) {
                clientBuilder.sslSocketFactory(new TlsSocketFactory(), tm);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        // HttpUrl.parse returns null for text that is not an http or https URL, so nothing is
        // sent.
        if (HttpUrl.parse(text) == null) {
            return null;
        }
        try {
            OkHttpClient client = clientBuilder.build();
            Request.Builder requestBuilder = new Request.Builder().url(text);
            if (headers != null) {
                Headers.Builder headerBuilder = new Headers.Builder();
                for (String key : (Set<String>) headers.keySet()) {
                    Object s = headers.get(key);
                    String value;
                    // String values are added as they are, other objects through toString, and
                    // null values are skipped. Headers.Builder.add keeps repeated names rather
                    // than replacing them.
                    if (s instanceof String) {
                        value = (String) s;
                    } else {
                        if (s == null) {
                            continue;
                        }
                        value = s.toString();
                    }
                    headerBuilder.add(key, value);
                }
                requestBuilder.headers(headerBuilder.build());
            }
            return client.newCall(requestBuilder.build()).execute();
        } catch (Exception e2) {
            ErrorLogger.logError(e2);
            return null;
        }
    }

    public static Response executeGet$default(String str, ArrayMap arrayMap, int i, Object obj) {
        if ((i & 1) != 0) {
            arrayMap = null;
        }
        return executeGet(str, arrayMap);
    }

    /**
     * The body is the JSON object {"query": query, "variables": variables}. A request or read
     * failure gives "".
     */
    public static final String graphQuery(String text, String query, JSONObject variables) {
        JSONObject json = JsonPathKt.toJsonObject(ArrayMapKt.arrayMapOf(TuplesKt.to("query", query), TuplesKt.to("variables", variables)));
        ResponseBody b = executePost(text, json);
        String result = "";
        if (b != null) {
            Exception exception;
            try {
                String string = b.string();
                return string;
            } catch (SocketException e) {
                exception = e;
            } catch (Exception e2) {
                exception = e2;
            }
            ErrorLogger.logError(exception);
        }
        return result;
    }

    /**
     * Uses the same TLS setup as executeGet. The status code is not checked, so the body of an
     * error response is returned like any other. The result is null only when the call throws, and
     * that failure is logged.
     */
    public static final ResponseBody executePost(String text, JSONObject json) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        try {
            X509TrustManager tm = TlsSocketFactory.Companion.getTrustManager();
            if (tm != null) {
                clientBuilder.sslSocketFactory(new TlsSocketFactory(), tm);
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        OkHttpClient client = clientBuilder.build();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.toJsonString(json));
        Call call = client.newCall(new Request.Builder().url(text).post(body).build());
        Exception exception;
        try {
            return call.execute().body();
        } catch (SSLHandshakeException e2) {
            exception = e2;
        } catch (Exception e3) {
            exception = e3;
        }
        ErrorLogger.logError(exception);
        return null;
    }

    public static final String postJson(String text, JSONObject json) {
        ResponseBody b = executePost(text, json);
        String result = "";
        if (b != null) {
            Exception exception;
            try {
                String string = b.string();
                return string;
            } catch (SocketException e) {
                exception = e;
            } catch (Exception e2) {
                exception = e2;
            }
            ErrorLogger.logError(exception);
        }
        return result;
    }

    public static final String postJsonString(String text, JSONObject json) {
        return postJson(text, json);
    }

    public static final String resolveUrl(String base, String s) throws URISyntaxException {
        URI u1 = new URI(base);
        String uri = u1.resolve(s).toString();
        return uri;
    }

    public static final JSONObject toJsonObject(String text) {
        return parseJson(text);
    }

    /**
     * Malformed or non-object text is logged and yields a new empty JSONObject, so callers never
     * get null.
     */
    public static final JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            ErrorLogger.logError(e);
        }
        return new JSONObject();
    }

    /**
     * Cuts at the first '-', so "en-US" gives "en". A text without '-' is returned whole.
     */
    public static final String beforeDash(String text) {
        int dash = text.indexOf("-");
        if (dash != -1) {
            text = text.substring(0, dash);
        }
        return text;
    }

    public static final String readContent(String text) {
        return readFileText(text);
    }

    public static final boolean moveFile(String text, String destination) {
        // The same directory is handled by a plain rename. Otherwise an external "mv" is run and
        // waited for, after deleting any existing destination. Success is judged by whether the
        // destination exists afterwards.
        if (Intrinsics.areEqual(parentDirectory(text), parentDirectory(destination))) {
            return renameFile(text, destination);
        }
        if (!fileExists(text)) {
            return false;
        }
        if (fileExists(destination)) {
            deleteFile(destination);
        }
        String[] command = {"mv", text, destination};
        Runtime runtime = Runtime.getRuntime();
        try {
            // The command runs as a separate process without a shell, so paths with spaces stay
            // single arguments.
            Process process = runtime.exec(command);
            // The process's stdin is closed at once because mv reads nothing from it. waitFor then
            // blocks until mv exits, whatever its exit code.
            process.getOutputStream().close();
            process.waitFor();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch (Exception e) {
            ErrorLogger.logError(e);
            return false;
        }
        return fileExists(destination);
    }

    /**
     * Returns File.renameTo's result, which is false when the source is missing or the rename
     * fails.
     */
    public static final boolean renameFile(String text, String destination) {
        MathUtilsKt.noOp(text, parentDirectory(text).equals(parentDirectory(destination)));
        return new File(text).renameTo(new File(destination));
    }

    /**
     * File.lastModified returns 0 for a missing file, which gives a Date at the Unix epoch.
     */
    public static final Date getLastModified(String text) {
        long lastModified = new File(text).lastModified();
        return new Date(lastModified);
    }

    // Splits a "d|" or "c|" prefix off the text and maps it to an action type.
    public static final Pair parseActionPrefix(String text) {
        String prefix;
        if (text.length() > 2) {
            prefix = text.substring(0, 2);
        } else {
            prefix = "";
        }
        // Only text longer than 2 chars is split, so "d|" alone stays Normal with the text
        // unchanged. For example, "d|abc" gives (Delete,"abc").
        if (prefix.equals("d|")) {
            ItemAction type = ItemAction.Delete;
            String rest = text.substring(2);
            return new Pair(type, rest);
        }
        if (prefix.equals("c|")) {
            ItemAction type = ItemAction.Cancel;
            String rest = text.substring(2);
            return new Pair(type, rest);
        }
        ItemAction type = ItemAction.Normal;
        return new Pair(type, text);
    }

    /**
     * Searches case-insensitively for matches that do not overlap, and stores each as an inclusive
     * IntRange. An empty tok gives an empty list instead of looping forever.
     */
    public static final ArrayList findIndexes(String str, String tok) {
        ArrayList strings = new ArrayList<>();
        int length = tok.length();
        if (length == 0) {
            return strings;
        }
        int startIndex2 = 0;
        int startIndex;
        do {
            // The next search resumes right after the previous hit. So "aaaa" with "aa" gives 0..1
            // and 2..3, not 1..2.
            startIndex = StringsKt.indexOf(str, tok, startIndex2, true);
            if (startIndex != -1) {
                startIndex2 = startIndex + length;
                strings.add(new IntRange(startIndex, startIndex2 - 1));
            }
        } while (startIndex != -1);
        return strings;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is never checked, so a checked exception leaves the
        // method unchanged and undeclared. The RuntimeException return type only lets callers
        // write "throw sneakyThrow(e)" so that the branch counts as ending there.
        throw (T) thrown;
    }
}
