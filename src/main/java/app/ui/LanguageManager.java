/*
 * Keeps the app's chosen language code and a newest-first JSON array of recently used codes, and
 * stores both in a PrefsStore that is created on first use. It also turns language codes into
 * display names using three tables built in the constructor. The constructor loads the stored code
 * and recents, or derives defaults from the device locale and writes them back. Name lookups try
 * the native-and-English table first, then the three-letter table, then the English-only table,
 * and the first hit wins. A miss gives an empty string, which callers replace with another name or
 * with the code itself. setCode and addRecent change memory only, so save() must be called
 * afterwards to persist what they changed.
 */
package app.ui;

import androidx.collection.ArrayMap;
import androidx.collection.ArrayMapKt;
import androidx.collection.SimpleArrayMap;

import app.talk.AppFiles;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

import kotlin.TuplesKt;

/**
 * Mutable state is the current code, the recents array and the lazily built store. The four tables
 * are final and are filled once in the constructor. Each new instance reads the store again and
 * may write default values back, so building a second instance does not share state with the first
 * one beyond what the store holds.
 */
public final class LanguageManager {
    /**
     * Null until the first getStore() call and reused after that. The constructor's first
     * statement calls getStore(), so by the end of construction the store always exists.
     */
    private PrefsStore store;
    /**
     * The current language code, as loaded from the store or passed to setCode. Nothing checks it
     * against the tables, so it can hold a code that no lookup knows. In that case
     * getCurrentNativeName shows the code itself.
     */
    private String code;
    /**
     * JSON array of code strings, newest first. addRecent replaces the whole array instead of
     * editing it, and save() writes it under the key 'recents'. No length limit is applied
     * anywhere here.
     */
    private JSONArray recents;

    /**
     * Primary table. Both name lookups try it before the other two tables, so its keys shadow the
     * same keys in those tables.
     */
    private final ArrayMap languageNames;
    // ISO 639-2 codes mapped to their ISO 639-1 code (where one exists) and English name
    private final ArrayMap fallbackMap;
    /**
     * Consulted last by both name lookups. It is also returned as the same object by ted() and
     * getExtraMap(), so callers of those see its raw strings.
     */
    private final ArrayMap englishNames;
    /**
     * Codes offered by the translate-language picker, kept in the order written in the
     * constructor. translateCodes() hands out copies of it, while getLanguageList() returns the
     * list itself.
     */
    private final ArrayList languageList;

    /**
     * The load order matters. The code is read first, so needsSave can tell the recents branch
     * whether the code still has to be written. The tables are built after the persistence steps.
     * save() touches only the store, code and recents, so calling it before the tables exist does
     * not depend on them.
     */
    public LanguageManager() {
        // getStore() builds the PrefsStore here on its first call. A null result means no code has
        // been stored yet, which selects the default branch below.
        String storedCode = getStore().getString("code");
        // Set only when the code had to be derived rather than loaded. The stored-recents branch
        // reads it to decide whether a write is needed.
        boolean needsSave = false;
        // A stored empty string is not null, so it is kept as the code. Only a value that is
        // absent from the store triggers the device-locale default.
        if (storedCode != null) {
            // A loaded code is taken as stored: it is not lowercased and not checked against the
            // tables.
            this.code = storedCode;
        } else {
            // Device language as reported by Locale, for example 'de' on a German device. It has
            // no region part, so it never equals a region-tagged code such as 'zh-cn'.
            this.code = getDefaultLanguage();
            // Locale can report an empty language, for example for the root locale. In that case
            // 'en' is used, so the code is never empty after a first run.
            if (this.code.length() == 0) this.code = "en";
            // The derived code exists only in memory at this point. It is written either by the
            // save() in the stored-recents branch or by the save() at the end of the default
            // branch.
            needsSave = true;
        }

        // Read after the code, so the save decision can take the state of both values into
        // account.
        JSONArray storedRecents = getStore().getArray("recents");
        // A stored array, even an empty one, is kept as it is. Defaults are built only when
        // nothing was stored under 'recents'.
        if (storedRecents != null) {
            // The stored array is used directly, in its saved order. It is not merged with the
            // defaults and not checked against the tables.
            this.recents = storedRecents;
            // Runs when recents were stored but the code was not. It writes the derived code and
            // writes the same recents again. When both values were already stored, nothing is
            // written.
            if (needsSave) save();
        } else {
            // First run, or the recents were never stored: build the default list with the device
            // language first.
            this.recents = new JSONArray();
            // The device language is read again instead of reusing this.code. Because of that, a
            // stored code does not change the default recents; only the device language is put at
            // the head of the list.
            String def = getDefaultLanguage();
            // An empty device language is skipped, and the list then starts with 'en'.
            if (def.length() > 0) this.recents.put(def);
            // The thirteen fallback codes, in display order. Worked example: on a Japanese device,
            // def is 'ja' and the list becomes ja, en, ko, es, zh-cn, zh-tw, de, fr, it, ru, pt,
            // vi, tr. That is 13 entries, because the second 'ja' is skipped. On a Dutch device
            // 'nl' leads and all 13 codes follow, which makes 14 entries.
            String[] defaultCodes = {"en", "ko", "es", "ja", "zh-cn", "zh-tw", "de", "fr", "it", "ru", "pt", "vi", "tr"};
            for (String lc : defaultCodes) {
                // Skips the one code equal to the device language, so that code appears only once,
                // at the front. The comparison is exact, so 'zh' on a Chinese device is kept
                // alongside 'zh-cn' and 'zh-tw'.
                if (!lc.equals(def)) this.recents.put(lc);
            }
            // Writes both the code and the recents. This branch therefore writes the code even
            // when needsSave is false; a code that was already stored is just written again
            // unchanged.
            save();
        }

        // arrayMapOf inserts the pairs in order, and each value is a small map with 'native' (the
        // name in the language itself) and 'iso' (the English name). Keys include region-tagged
        // codes such as 'zh-cn', 'pt-br', 'fr-ca' and 'es-419', so these resolve directly without
        // the locale-code split in getLocalizedName. Readers cut both names at the first comma.
        // For example, 'nl' holds native 'Nederlands, Vlaams' and iso 'Dutch, Flemish', so
        // getDisplayName('nl') gives 'Nederlands (Dutch)'. Likewise, 'pt-br' holds iso
        // 'Portuguese, Brazilian', which normalizeCode shortens at its comma.
        languageNames = ArrayMapKt.<String, ArrayMap<String, String>>arrayMapOf(
                TuplesKt.to("ab", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0430\u04a7\u0441\u0443\u0430 \u0431\u044b\u0437\u0448\u04d9\u0430, \u0430\u04a7\u0441\u0448\u04d9\u0430"), TuplesKt.to("iso", "Abkhazian"))),
                TuplesKt.to("aa", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Afaraf"), TuplesKt.to("iso", "Afar"))),
                TuplesKt.to("af", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Afrikaans"), TuplesKt.to("iso", "Afrikaans"))),
                TuplesKt.to("ak", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Akan"), TuplesKt.to("iso", "Akan"))),
                TuplesKt.to("sq", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Shqip"), TuplesKt.to("iso", "Albanian"))),
                TuplesKt.to("am", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u12a0\u121b\u122d\u129b"), TuplesKt.to("iso", "Amharic"))),
                TuplesKt.to("ar", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629"), TuplesKt.to("iso", "Arabic"))),
                TuplesKt.to("an", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "aragon\u00e9s"), TuplesKt.to("iso", "Aragonese"))),
                TuplesKt.to("hy", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0540\u0561\u0575\u0565\u0580\u0565\u0576"), TuplesKt.to("iso", "Armenian"))),
                TuplesKt.to("as", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be"), TuplesKt.to("iso", "Assamese"))),
                TuplesKt.to("av", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0430\u0432\u0430\u0440 \u043c\u0430\u0446\u04c0, \u043c\u0430\u0433\u04c0\u0430\u0440\u0443\u043b \u043c\u0430\u0446\u04c0"), TuplesKt.to("iso", "Avaric"))),
                TuplesKt.to("ae", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "avesta"), TuplesKt.to("iso", "Avestan"))),
                TuplesKt.to("ay", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "aymar aru"), TuplesKt.to("iso", "Aymara"))),
                TuplesKt.to("az", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "az\u0259rbaycan dili"), TuplesKt.to("iso", "Azerbaijani"))),
                TuplesKt.to("bm", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "bamanankan"), TuplesKt.to("iso", "Bambara"))),
                TuplesKt.to("ba", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0431\u0430\u0448\u04a1\u043e\u0440\u0442 \u0442\u0435\u043b\u0435"), TuplesKt.to("iso", "Bashkir"))),
                TuplesKt.to("eu", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "euskara, euskera"), TuplesKt.to("iso", "Basque"))),
                TuplesKt.to("be", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0431\u0435\u043b\u0430\u0440\u0443\u0441\u043a\u0430\u044f \u043c\u043e\u0432\u0430"), TuplesKt.to("iso", "Belarusian"))),
                TuplesKt.to("bn", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u09ac\u09be\u0982\u09b2\u09be"), TuplesKt.to("iso", "Bengali"))),
                TuplesKt.to("bh", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u092d\u094b\u091c\u092a\u0941\u0930\u0940"), TuplesKt.to("iso", "Bihari"))),
                TuplesKt.to("bi", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Bislama"), TuplesKt.to("iso", "Bislama"))),
                TuplesKt.to("bs", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "bosanski jezik"), TuplesKt.to("iso", "Bosnian"))),
                TuplesKt.to("br", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "brezhoneg"), TuplesKt.to("iso", "Breton"))),
                TuplesKt.to("bg", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0431\u044a\u043b\u0433\u0430\u0440\u0441\u043a\u0438 \u0435\u0437\u0438\u043a"), TuplesKt.to("iso", "Bulgarian"))),
                TuplesKt.to("my", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u1017\u1019\u102c\u1005\u102c"), TuplesKt.to("iso", "Burmese"))),
                TuplesKt.to("ca", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "catal\u00e0, valenci\u00e0"), TuplesKt.to("iso", "Catalan"))),
                TuplesKt.to("ch", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Chamoru"), TuplesKt.to("iso", "Chamorro"))),
                TuplesKt.to("ce", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u043d\u043e\u0445\u0447\u0438\u0439\u043d \u043c\u043e\u0442\u0442"), TuplesKt.to("iso", "Chechen"))),
                TuplesKt.to("ceb", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Cebuano"), TuplesKt.to("iso", "Cebuano"))),
                TuplesKt.to("ny", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "chiChe\u0175a, chinyanja"), TuplesKt.to("iso", "Chichewa, Chewa, Nyanja"))),
                TuplesKt.to("zh", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u4e2d\u6587"), TuplesKt.to("iso", "Chinese"))),
                TuplesKt.to("zh-cn", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u4e2d\u6587 (\u7b80\u4f53)"), TuplesKt.to("iso", "Chinese (Simplified)"))),
                TuplesKt.to("zh-tw", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u4e2d\u6587 (\u7e41\u9ad4)"), TuplesKt.to("iso", "Chinese (Traditional)"))),
                TuplesKt.to("cv", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0447\u04d1\u0432\u0430\u0448 \u0447\u04d7\u043b\u0445\u0438"), TuplesKt.to("iso", "Chuvash"))),
                TuplesKt.to("kw", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Kernewek"), TuplesKt.to("iso", "Cornish"))),
                TuplesKt.to("co", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "corsu, lingua corsa"), TuplesKt.to("iso", "Corsican"))),
                TuplesKt.to("cr", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u14c0\u1426\u1403\u152d\u140d\u140f\u1423"), TuplesKt.to("iso", "Cree"))),
                TuplesKt.to("hr", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "hrvatski jezik"), TuplesKt.to("iso", "Croatian"))),
                TuplesKt.to("cs", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u010de\u0161tina, \u010desk\u00fd jazyk"), TuplesKt.to("iso", "Czech"))),
                TuplesKt.to("da", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "dansk"), TuplesKt.to("iso", "Danish"))),
                TuplesKt.to("dv", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u078b\u07a8\u0788\u07ac\u0780\u07a8"), TuplesKt.to("iso", "Divehi, Dhivehi, Maldivian"))),
                TuplesKt.to("nl", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Nederlands, Vlaams"), TuplesKt.to("iso", "Dutch, Flemish"))),
                TuplesKt.to("dz", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0f62\u0fab\u0f7c\u0f44\u0f0b\u0f41"), TuplesKt.to("iso", "Dzongkha"))),
                TuplesKt.to("en", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "English"), TuplesKt.to("iso", "English"))),
                TuplesKt.to("eo", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Esperanto"), TuplesKt.to("iso", "Esperanto"))),
                TuplesKt.to("et", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "eesti, eesti keel"), TuplesKt.to("iso", "Estonian"))),
                TuplesKt.to("ee", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "E\u028begbe"), TuplesKt.to("iso", "Ewe"))),
                TuplesKt.to("fo", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "f\u00f8royskt"), TuplesKt.to("iso", "Faroese"))),
                TuplesKt.to("fj", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "vosa Vakaviti"), TuplesKt.to("iso", "Fijian"))),
                TuplesKt.to("fi", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "suomi, suomen kieli"), TuplesKt.to("iso", "Finnish"))),
                TuplesKt.to("fil", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Filipino"), TuplesKt.to("iso", "Filipino"))),
                TuplesKt.to("fr", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Fran\u00e7ais"), TuplesKt.to("iso", "French"))),
                TuplesKt.to("fr-ca", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Fran\u00e7ais (Canada)"), TuplesKt.to("iso", "French, Canadian"))),
                TuplesKt.to("ff", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Fulfulde, Pulaar, Pular"), TuplesKt.to("iso", "Fulah"))),
                TuplesKt.to("gl", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Galego"), TuplesKt.to("iso", "Galician"))),
                TuplesKt.to("ka", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u10e5\u10d0\u10e0\u10d7\u10e3\u10da\u10d8"), TuplesKt.to("iso", "Georgian"))),
                TuplesKt.to("de", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Deutsch"), TuplesKt.to("iso", "German"))),
                TuplesKt.to("el", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u03b5\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ac"), TuplesKt.to("iso", "Greek"))),
                TuplesKt.to("gn", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Ava\u00f1e'\u1ebd"), TuplesKt.to("iso", "Guaran\u00ed"))),
                TuplesKt.to("gu", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0"), TuplesKt.to("iso", "Gujarati"))),
                TuplesKt.to("ht", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Krey\u00f2l ayisyen"), TuplesKt.to("iso", "Haitian Creole"))),
                TuplesKt.to("ha", ArrayMapKt.arrayMapOf(TuplesKt.to("native", " \u0647\u064e\u0648\u064f\u0633\u064e"), TuplesKt.to("iso", "Hausa"))),
                TuplesKt.to("he", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u05e2\u05d1\u05e8\u05d9\u05ea"), TuplesKt.to("iso", "Hebrew"))),
                TuplesKt.to("hz", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Otjiherero"), TuplesKt.to("iso", "Herero"))),
                TuplesKt.to("hi", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0939\u093f\u0928\u094d\u0926\u0940, \u0939\u093f\u0902\u0926\u0940"), TuplesKt.to("iso", "Hindi"))),
                TuplesKt.to("ho", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Hiri Motu"), TuplesKt.to("iso", "Hiri Motu"))),
                TuplesKt.to("hu", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "magyar"), TuplesKt.to("iso", "Hungarian"))),
                TuplesKt.to("hup", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Hupa"), TuplesKt.to("iso", "Hupa"))),
                TuplesKt.to("ia", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Interlingua"), TuplesKt.to("iso", "Interlingua"))),
                TuplesKt.to("id", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Bahasa Indonesia"), TuplesKt.to("iso", "Indonesian"))),
                TuplesKt.to("ie", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Originally called Occidental; then Interlingue after WWII"), TuplesKt.to("iso", "Interlingue"))),
                TuplesKt.to("inh", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Ingush"), TuplesKt.to("iso", "Ingush"))),
                TuplesKt.to("ga", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Gaeilge"), TuplesKt.to("iso", "Irish"))),
                TuplesKt.to("ig", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "As\u1ee5s\u1ee5 Igbo"), TuplesKt.to("iso", "Igbo"))),
                TuplesKt.to("ik", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "I\u00f1upiaq, I\u00f1upiatun"), TuplesKt.to("iso", "Inupiaq"))),
                TuplesKt.to("io", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Ido"), TuplesKt.to("iso", "Ido"))),
                TuplesKt.to("is", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u00cdslenska"), TuplesKt.to("iso", "Icelandic"))),
                TuplesKt.to("it", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Italiano"), TuplesKt.to("iso", "Italian"))),
                TuplesKt.to("iu", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u1403\u14c4\u1483\u144e\u1450\u1466"), TuplesKt.to("iso", "Inuktitut"))),
                TuplesKt.to("ja", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u65e5\u672c\u8a9e"), TuplesKt.to("iso", "Japanese"))),
                TuplesKt.to("jv", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\ua9a7\ua9b1\ua997\ua9ae, Basa Jawa"), TuplesKt.to("iso", "Javanese"))),
                TuplesKt.to("kl", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "kalaallisut, kalaallit oqaasii"), TuplesKt.to("iso", "Kalaallisut, Greenlandic"))),
                TuplesKt.to("kn", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1"), TuplesKt.to("iso", "Kannada"))),
                TuplesKt.to("kr", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Kanuri"), TuplesKt.to("iso", "Kanuri"))),
                TuplesKt.to("ks", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0915\u0936\u094d\u092e\u0940\u0930\u0940, \u0643\u0634\u0645\u064a\u0631\u064a\u200e"), TuplesKt.to("iso", "Kashmiri"))),
                TuplesKt.to("kk", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u049b\u0430\u0437\u0430\u049b \u0442\u0456\u043b\u0456"), TuplesKt.to("iso", "Kazakh"))),
                TuplesKt.to("km", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u1781\u17d2\u1798\u17c2\u179a, \u1781\u17c1\u1798\u179a\u1797\u17b6\u179f\u17b6, \u1797\u17b6\u179f\u17b6\u1781\u17d2\u1798\u17c2\u179a"), TuplesKt.to("iso", "Central Khmer"))),
                TuplesKt.to("ki", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "G\u0129k\u0169y\u0169"), TuplesKt.to("iso", "Kikuyu, Gikuyu"))),
                TuplesKt.to("rw", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Ikinyarwanda"), TuplesKt.to("iso", "Kinyarwanda"))),
                TuplesKt.to("ky", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u041a\u044b\u0440\u0433\u044b\u0437\u0447\u0430, \u041a\u044b\u0440\u0433\u044b\u0437 \u0442\u0438\u043b\u0438"), TuplesKt.to("iso", "Kirghiz"))),
                TuplesKt.to("kv", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u043a\u043e\u043c\u0438 \u043a\u044b\u0432"), TuplesKt.to("iso", "Komi"))),
                TuplesKt.to("kg", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Kikongo"), TuplesKt.to("iso", "Kongo"))),
                TuplesKt.to("ko", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\ud55c\uad6d\uc5b4"), TuplesKt.to("iso", "Korean"))),
                TuplesKt.to("ku", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Kurd\u00ee, \u0643\u0648\u0631\u062f\u06cc\u200e"), TuplesKt.to("iso", "Kurdish"))),
                TuplesKt.to("kj", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Kuanyama"), TuplesKt.to("iso", "Kuanyama, Kwanyama"))),
                TuplesKt.to("la", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "latine, lingua latina"), TuplesKt.to("iso", "Latin"))),
                TuplesKt.to("lb", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "L\u00ebtzebuergesch"), TuplesKt.to("iso", "Luxembourgish"))),
                TuplesKt.to("lg", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Luganda"), TuplesKt.to("iso", "Ganda"))),
                TuplesKt.to("li", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Limburgs"), TuplesKt.to("iso", "Limburgan"))),
                TuplesKt.to("ln", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Ling\u00e1la"), TuplesKt.to("iso", "Lingala"))),
                TuplesKt.to("lo", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0e9e\u0eb2\u0eaa\u0eb2\u0ea5\u0eb2\u0ea7"), TuplesKt.to("iso", "Lao"))),
                TuplesKt.to("lt", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "lietuvi\u0173 kalba"), TuplesKt.to("iso", "Lithuanian"))),
                TuplesKt.to("lu", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Kiluba"), TuplesKt.to("iso", "Luba-Katanga"))),
                TuplesKt.to("lv", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Latvie\u0161u Valoda"), TuplesKt.to("iso", "Latvian"))),
                TuplesKt.to("gv", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Gaelg, Gailck"), TuplesKt.to("iso", "Manx"))),
                TuplesKt.to("mk", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u043c\u0430\u043a\u0435\u0434\u043e\u043d\u0441\u043a\u0438 \u0458\u0430\u0437\u0438\u043a"), TuplesKt.to("iso", "Macedonian"))),
                TuplesKt.to("mg", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "fiteny malagasy"), TuplesKt.to("iso", "Malagasy"))),
                TuplesKt.to("ms", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Bahasa Melayu, \u0628\u0647\u0627\u0633 \u0645\u0644\u0627\u064a\u0648\u200e"), TuplesKt.to("iso", "Malay"))),
                TuplesKt.to("ml", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02"), TuplesKt.to("iso", "Malayalam"))),
                TuplesKt.to("mt", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Malti"), TuplesKt.to("iso", "Maltese"))),
                TuplesKt.to("mi", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "te reo M\u0101ori"), TuplesKt.to("iso", "Maori"))),
                TuplesKt.to("mr", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u092e\u0930\u093e\u0920\u0940"), TuplesKt.to("iso", "Marathi"))),
                TuplesKt.to("mh", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Kajin M\u0327aje\u013c"), TuplesKt.to("iso", "Marshallese"))),
                TuplesKt.to("mn", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u041c\u043e\u043d\u0433\u043e\u043b \u0445\u044d\u043b"), TuplesKt.to("iso", "Mongolian"))),
                TuplesKt.to("na", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Dorerin Naoero"), TuplesKt.to("iso", "Nauru"))),
                TuplesKt.to("nv", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Din\u00e9 bizaad"), TuplesKt.to("iso", "Navajo, Navaho"))),
                TuplesKt.to("nd", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "isiNdebele"), TuplesKt.to("iso", "North Ndebele"))),
                TuplesKt.to("ne", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0928\u0947\u092a\u093e\u0932\u0940"), TuplesKt.to("iso", "Nepali"))),
                TuplesKt.to("ng", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Owambo"), TuplesKt.to("iso", "Ndonga"))),
                TuplesKt.to("nb", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Norsk Bokm\u00e5l"), TuplesKt.to("iso", "Norwegian Bokm\u00e5l"))),
                TuplesKt.to("nn", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Norsk Nynorsk"), TuplesKt.to("iso", "Norwegian Nynorsk"))),
                TuplesKt.to("no", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Norsk"), TuplesKt.to("iso", "Norwegian"))),
                TuplesKt.to("ii", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\ua188\ua320\ua4bf Nuosuhxop"), TuplesKt.to("iso", "Sichuan Yi, Nuosu"))),
                TuplesKt.to("nr", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "isiNdebele"), TuplesKt.to("iso", "South Ndebele"))),
                TuplesKt.to("oc", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "occitan, lenga d'\u00f2c"), TuplesKt.to("iso", "Occitan"))),
                TuplesKt.to("oj", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u140a\u14c2\u1511\u14c8\u142f\u14a7\u140e\u14d0"), TuplesKt.to("iso", "Ojibwa"))),
                TuplesKt.to("cu", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0469\u0437\u044b\u043a\u044a \u0441\u043b\u043e\u0432\u0463\u043d\u044c\u0441\u043a\u044a"), TuplesKt.to("iso", "Church Slavic, Church Slavonic"))),
                TuplesKt.to("om", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Afaan Oromoo"), TuplesKt.to("iso", "Oromo"))),
                TuplesKt.to("or", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0b13\u0b21\u0b3c\u0b3f\u0b06"), TuplesKt.to("iso", "Oriya"))),
                TuplesKt.to("os", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0438\u0440\u043e\u043d \u00e6\u0432\u0437\u0430\u0433"), TuplesKt.to("iso", "Ossetian, Ossetic"))),
                TuplesKt.to("pa", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40"), TuplesKt.to("iso", "Panjabi, Punjabi"))),
                TuplesKt.to("pi", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u092a\u093e\u0934\u093f"), TuplesKt.to("iso", "Pali"))),
                TuplesKt.to("fa", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0641\u0627\u0631\u0633\u06cc"), TuplesKt.to("iso", "Persian"))),
                TuplesKt.to("pl", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "J\u0119zyk Polski, Polszczyzna"), TuplesKt.to("iso", "Polish"))),
                TuplesKt.to("ps", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u067e\u069a\u062a\u0648"), TuplesKt.to("iso", "Pashto, Pushto"))),
                TuplesKt.to("pt", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Portugu\u00eas"), TuplesKt.to("iso", "Portuguese"))),
                TuplesKt.to("pt-br", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Portugu\u00eas (Brasil)"), TuplesKt.to("iso", "Portuguese, Brazilian"))),
                TuplesKt.to("qu", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Runa Simi, Kichwa"), TuplesKt.to("iso", "Quechua"))),
                TuplesKt.to("rm", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Rumantsch Grischun"), TuplesKt.to("iso", "Romansh"))),
                TuplesKt.to("rn", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Ikirundi"), TuplesKt.to("iso", "Rundi"))),
                TuplesKt.to("ro", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Rom\u00e2n\u0103"), TuplesKt.to("iso", "Romanian"))),
                TuplesKt.to("ru", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"), TuplesKt.to("iso", "Russian"))),
                TuplesKt.to("sa", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0938\u0902\u0938\u094d\u0915\u0943\u0924\u092e\u094d"), TuplesKt.to("iso", "Sanskrit"))),
                TuplesKt.to("sc", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "sardu"), TuplesKt.to("iso", "Sardinian"))),
                TuplesKt.to("sd", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0938\u093f\u0928\u094d\u0927\u0940, \u0633\u0646\u068c\u064a\u060c \u0633\u0646\u062f\u06be\u06cc\u200e"), TuplesKt.to("iso", "Sindhi"))),
                TuplesKt.to("se", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Davvis\u00e1megiella"), TuplesKt.to("iso", "Northern Sami"))),
                TuplesKt.to("sm", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "gagana fa'a Samoa"), TuplesKt.to("iso", "Samoan"))),
                TuplesKt.to("sg", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "y\u00e2ng\u00e2 t\u00ee s\u00e4ng\u00f6"), TuplesKt.to("iso", "Sango"))),
                TuplesKt.to("sr", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0441\u0440\u043f\u0441\u043a\u0438 \u0458\u0435\u0437\u0438\u043a"), TuplesKt.to("iso", "Serbian"))),
                TuplesKt.to("gd", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "G\u00e0idhlig"), TuplesKt.to("iso", "Gaelic, Scottish Gaelic"))),
                TuplesKt.to("sn", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "chiShona"), TuplesKt.to("iso", "Shona"))),
                TuplesKt.to("si", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0dc3\u0dd2\u0d82\u0dc4\u0dbd"), TuplesKt.to("iso", "Sinhala, Sinhalese"))),
                TuplesKt.to("sk", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Sloven\u010dina, Slovensk\u00fd Jazyk"), TuplesKt.to("iso", "Slovak"))),
                TuplesKt.to("sl", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Slovenski Jezik, Sloven\u0161\u010dina"), TuplesKt.to("iso", "Slovenian"))),
                TuplesKt.to("so", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Soomaaliga, af Soomaali"), TuplesKt.to("iso", "Somali"))),
                TuplesKt.to("st", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Sesotho"), TuplesKt.to("iso", "Southern Sotho"))),
                TuplesKt.to("es", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Espa\u00f1ol"), TuplesKt.to("iso", "Spanish"))),
                TuplesKt.to("es-419", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Espa\u00f1ol (Latin America)"), TuplesKt.to("iso", "Latin American Spanish"))),
                TuplesKt.to("su", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Basa Sunda"), TuplesKt.to("iso", "Sundanese"))),
                TuplesKt.to("sw", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Kiswahili"), TuplesKt.to("iso", "Swahili"))),
                TuplesKt.to("ss", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "SiSwati"), TuplesKt.to("iso", "Swati"))),
                TuplesKt.to("sv", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Svenska"), TuplesKt.to("iso", "Swedish"))),
                TuplesKt.to("ta", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0ba4\u0bae\u0bbf\u0bb4\u0bcd"), TuplesKt.to("iso", "Tamil"))),
                TuplesKt.to("te", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41"), TuplesKt.to("iso", "Telugu"))),
                TuplesKt.to("tg", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0442\u043e\u04b7\u0438\u043a\u04e3, to\u00e7ik\u012b, \u062a\u0627\u062c\u06cc\u06a9\u06cc\u200e"), TuplesKt.to("iso", "Tajik"))),
                TuplesKt.to("th", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0e44\u0e17\u0e22"), TuplesKt.to("iso", "Thai"))),
                TuplesKt.to("ti", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u1275\u130d\u122d\u129b"), TuplesKt.to("iso", "Tigrinya"))),
                TuplesKt.to("bo", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0f56\u0f7c\u0f51\u0f0b\u0f61\u0f72\u0f42"), TuplesKt.to("iso", "Tibetan"))),
                TuplesKt.to("tk", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "T\u00fcrkmen, \u0422\u04af\u0440\u043a\u043c\u0435\u043d"), TuplesKt.to("iso", "Turkmen"))),
                TuplesKt.to("tl", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Wikang Tagalog"), TuplesKt.to("iso", "Tagalog"))),
                TuplesKt.to("tlh", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Klingon"), TuplesKt.to("iso", "Klingon"))),
                TuplesKt.to("tn", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Setswana"), TuplesKt.to("iso", "Tswana"))),
                TuplesKt.to("to", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Faka Tonga"), TuplesKt.to("iso", "Tonga (Tonga Islands)"))),
                TuplesKt.to("tr", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "T\u00fcrk\u00e7e"), TuplesKt.to("iso", "Turkish"))),
                TuplesKt.to("ts", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Xitsonga"), TuplesKt.to("iso", "Tsonga"))),
                TuplesKt.to("tt", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0442\u0430\u0442\u0430\u0440 \u0442\u0435\u043b\u0435, tatar tele"), TuplesKt.to("iso", "Tatar"))),
                TuplesKt.to("tw", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Twi"), TuplesKt.to("iso", "Twi"))),
                TuplesKt.to("ty", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Reo Tahiti"), TuplesKt.to("iso", "Tahitian"))),
                TuplesKt.to("ug", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0626\u06c7\u064a\u063a\u06c7\u0631\u0686\u06d5\u200e"), TuplesKt.to("iso", "Uighur, Uyghur"))),
                TuplesKt.to("uk", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0430"), TuplesKt.to("iso", "Ukrainian"))),
                TuplesKt.to("ur", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u0627\u0631\u062f\u0648"), TuplesKt.to("iso", "Urdu"))),
                TuplesKt.to("uz", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "O\u02bbzbek, \u040e\u0437\u0431\u0435\u043a, \u0623\u06c7\u0632\u0628\u06d0\u0643\u200e"), TuplesKt.to("iso", "Uzbek"))),
                TuplesKt.to("ve", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Tshiven\u1e13a"), TuplesKt.to("iso", "Venda"))),
                TuplesKt.to("vi", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Ti\u1ebfng Vi\u1ec7t"), TuplesKt.to("iso", "Vietnamese"))),
                TuplesKt.to("vo", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Volap\u00fck"), TuplesKt.to("iso", "Volap\u00fck"))),
                TuplesKt.to("wa", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Walon"), TuplesKt.to("iso", "Walloon"))),
                TuplesKt.to("cy", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Cymraeg"), TuplesKt.to("iso", "Welsh"))),
                TuplesKt.to("wo", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Wollof"), TuplesKt.to("iso", "Wolof"))),
                TuplesKt.to("fy", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Frysk"), TuplesKt.to("iso", "Western Frisian"))),
                TuplesKt.to("xh", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "isiXhosa"), TuplesKt.to("iso", "Xhosa"))),
                TuplesKt.to("yi", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "\u05d9\u05d9\u05b4\u05d3\u05d9\u05e9"), TuplesKt.to("iso", "Yiddish"))),
                TuplesKt.to("yo", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Yor\u00f9b\u00e1"), TuplesKt.to("iso", "Yoruba"))),
                TuplesKt.to("za", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "Sa\u026f cue\u014b\u0185, Saw cuengh"), TuplesKt.to("iso", "Zhuang, Chuang"))),
                TuplesKt.to("zu", ArrayMapKt.arrayMapOf(TuplesKt.to("native", "isiZulu"), TuplesKt.to("iso", "Zulu")))
        );

        // resolveIsoCode reads only the 'iso' key of these entries, and lookupNativeName finds no
        // 'native' key in them. A code found only here therefore gets its English name as its
        // native name as well. arrayMapOf puts the pairs in order, so when a key appears more than
        // once, the later pair is the one kept. For example, 'dut' maps first to 'Dutch' and later
        // to 'Dutch; Flemish', leaving 'Dutch; Flemish'. normalizeCode returns that whole, because
        // it cuts only at commas. Keys that are also in the primary table, such as 'ceb', 'fil',
        // 'hup', 'inh' and 'tlh', are answered there and never reach this table.
        fallbackMap = ArrayMapKt.<String, ArrayMap<String, String>>arrayMapOf(
                TuplesKt.to("aar", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "aa"), TuplesKt.to("iso", "Afar"))),
                TuplesKt.to("abk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ab"), TuplesKt.to("iso", "Abkhazian"))),
                TuplesKt.to("ace", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Achinese"))),
                TuplesKt.to("ach", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Acoli"))),
                TuplesKt.to("ada", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Adangme"))),
                TuplesKt.to("ady", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Adyghe; Adygei"))),
                TuplesKt.to("afa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Afro-Asiatic languages"))),
                TuplesKt.to("afh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Afrihili"))),
                TuplesKt.to("afr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "af"), TuplesKt.to("iso", "Afrikaans"))),
                TuplesKt.to("ain", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ainu"))),
                TuplesKt.to("aka", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ak"), TuplesKt.to("iso", "Akan"))),
                TuplesKt.to("akk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Akkadian"))),
                TuplesKt.to("alb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sq"), TuplesKt.to("iso", "Albanian"))),
                TuplesKt.to("sqi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sq"), TuplesKt.to("iso", "Albanian"))),
                TuplesKt.to("ale", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Aleut"))),
                TuplesKt.to("alg", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Algonquian languages"))),
                TuplesKt.to("alt", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Southern Altai"))),
                TuplesKt.to("amh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "am"), TuplesKt.to("iso", "Amharic"))),
                TuplesKt.to("ang", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "English, Old (ca.450-1100)"))),
                TuplesKt.to("anp", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Angika"))),
                TuplesKt.to("apa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Apache languages"))),
                TuplesKt.to("ara", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ar"), TuplesKt.to("iso", "Arabic"))),
                TuplesKt.to("arc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Official Aramaic (700-300 BCE); Imperial Aramaic (700-300 BCE)"))),
                TuplesKt.to("arg", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "an"), TuplesKt.to("iso", "Aragonese"))),
                TuplesKt.to("arm", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "hy"), TuplesKt.to("iso", "Armenian"))),
                TuplesKt.to("hye", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "hy"), TuplesKt.to("iso", "Armenian"))),
                TuplesKt.to("arn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mapudungun; Mapuche"))),
                TuplesKt.to("arp", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Arapaho"))),
                TuplesKt.to("art", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Artificial languages"))),
                TuplesKt.to("arw", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Arawak"))),
                TuplesKt.to("asm", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "as"), TuplesKt.to("iso", "Assamese"))),
                TuplesKt.to("ast", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Asturian"))),
                TuplesKt.to("ath", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Athapascan languages"))),
                TuplesKt.to("aus", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Australian languages"))),
                TuplesKt.to("ava", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "av"), TuplesKt.to("iso", "Avaric"))),
                TuplesKt.to("ave", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ae"), TuplesKt.to("iso", "Avestan"))),
                TuplesKt.to("awa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Awadhi"))),
                TuplesKt.to("aym", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ay"), TuplesKt.to("iso", "Aymara"))),
                TuplesKt.to("aze", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "az"), TuplesKt.to("iso", "Azerbaijani"))),
                TuplesKt.to("bad", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Banda languages"))),
                TuplesKt.to("bai", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bamileke languages"))),
                TuplesKt.to("bak", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ba"), TuplesKt.to("iso", "Bashkir"))),
                TuplesKt.to("bal", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Baluchi"))),
                TuplesKt.to("bam", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bm"), TuplesKt.to("iso", "Bambara"))),
                TuplesKt.to("ban", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Balinese"))),
                TuplesKt.to("baq", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "eu"), TuplesKt.to("iso", "Basque"))),
                TuplesKt.to("eus", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "eu"), TuplesKt.to("iso", "Basque"))),
                TuplesKt.to("bas", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Basa"))),
                TuplesKt.to("bat", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Baltic languages"))),
                TuplesKt.to("bej", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Beja; Bedawiyet"))),
                TuplesKt.to("bel", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "be"), TuplesKt.to("iso", "Belarusian"))),
                TuplesKt.to("bem", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bemba"))),
                TuplesKt.to("ben", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bn"), TuplesKt.to("iso", "Bengali"))),
                TuplesKt.to("ber", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Berber languages"))),
                TuplesKt.to("bho", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bhojpuri"))),
                TuplesKt.to("bih", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bh"), TuplesKt.to("iso", "Bihari languages"))),
                TuplesKt.to("bik", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bikol"))),
                TuplesKt.to("bin", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bini; Edo"))),
                TuplesKt.to("bis", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bi"), TuplesKt.to("iso", "Bislama"))),
                TuplesKt.to("bla", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Siksika"))),
                TuplesKt.to("bnt", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bantu languages"))),
                TuplesKt.to("tib", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bo"), TuplesKt.to("iso", "Tibetan"))),
                TuplesKt.to("bod", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bo"), TuplesKt.to("iso", "Tibetan"))),
                TuplesKt.to("bos", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bs"), TuplesKt.to("iso", "Bosnian"))),
                TuplesKt.to("bra", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Braj"))),
                TuplesKt.to("bre", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "br"), TuplesKt.to("iso", "Breton"))),
                TuplesKt.to("btk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Batak languages"))),
                TuplesKt.to("bua", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Buriat"))),
                TuplesKt.to("bug", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Buginese"))),
                TuplesKt.to("bul", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bg"), TuplesKt.to("iso", "Bulgarian"))),
                TuplesKt.to("bur", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "my"), TuplesKt.to("iso", "Burmese"))),
                TuplesKt.to("mya", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "my"), TuplesKt.to("iso", "Burmese"))),
                TuplesKt.to("byn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Blin; Bilin"))),
                TuplesKt.to("cad", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Caddo"))),
                TuplesKt.to("cai", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Central American Indian languages"))),
                TuplesKt.to("car", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Galibi Carib"))),
                TuplesKt.to("cat", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ca"), TuplesKt.to("iso", "Catalan; Valencian"))),
                TuplesKt.to("cau", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Caucasian languages"))),
                TuplesKt.to("ceb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Cebuano"))),
                TuplesKt.to("cel", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Celtic languages"))),
                TuplesKt.to("cze", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cs"), TuplesKt.to("iso", "Czech"))),
                TuplesKt.to("ces", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cs"), TuplesKt.to("iso", "Czech"))),
                TuplesKt.to("cha", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ch"), TuplesKt.to("iso", "Chamorro"))),
                TuplesKt.to("chb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Chibcha"))),
                TuplesKt.to("che", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ce"), TuplesKt.to("iso", "Chechen"))),
                TuplesKt.to("chg", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Chagatai"))),
                TuplesKt.to("chi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "zh"), TuplesKt.to("iso", "Chinese"))),
                TuplesKt.to("zho", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "zh"), TuplesKt.to("iso", "Chinese"))),
                TuplesKt.to("chk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Chuukese"))),
                TuplesKt.to("chm", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mari"))),
                TuplesKt.to("chn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Chinook jargon"))),
                TuplesKt.to("cho", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Choctaw"))),
                TuplesKt.to("chp", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Chipewyan; Dene Suline"))),
                TuplesKt.to("chr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Cherokee"))),
                TuplesKt.to("chu", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cu"), TuplesKt.to("iso", "Church Slavic; Church Slavonic"))),
                TuplesKt.to("chv", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cv"), TuplesKt.to("iso", "Chuvash"))),
                TuplesKt.to("chy", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Cheyenne"))),
                TuplesKt.to("cmc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Chamic languages"))),
                TuplesKt.to("cnr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Montenegrin"))),
                TuplesKt.to("cop", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Coptic"))),
                TuplesKt.to("cor", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "kw"), TuplesKt.to("iso", "Cornish"))),
                TuplesKt.to("cos", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "co"), TuplesKt.to("iso", "Corsican"))),
                TuplesKt.to("cpe", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Creoles and pidgins, English based"))),
                TuplesKt.to("cpf", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Creoles and pidgins, French-based"))),
                TuplesKt.to("cpp", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Creoles and pidgins, Portuguese-based"))),
                TuplesKt.to("cre", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cr"), TuplesKt.to("iso", "Cree"))),
                TuplesKt.to("crh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Crimean Tatar; Crimean Turkish"))),
                TuplesKt.to("crp", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Creoles and pidgins"))),
                TuplesKt.to("csb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kashubian"))),
                TuplesKt.to("cus", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Cushitic languages"))),
                TuplesKt.to("wel", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cy"), TuplesKt.to("iso", "Welsh"))),
                TuplesKt.to("cym", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cy"), TuplesKt.to("iso", "Welsh"))),
                TuplesKt.to("cze", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cs"), TuplesKt.to("iso", "Czech"))),
                TuplesKt.to("ces", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cs"), TuplesKt.to("iso", "Czech"))),
                TuplesKt.to("dak", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dakota"))),
                TuplesKt.to("dan", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "da"), TuplesKt.to("iso", "Danish"))),
                TuplesKt.to("dar", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dargwa"))),
                TuplesKt.to("day", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Land Dayak languages"))),
                TuplesKt.to("del", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Delaware"))),
                TuplesKt.to("den", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Slave (Athapascan)"))),
                TuplesKt.to("ger", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "de"), TuplesKt.to("iso", "German"))),
                TuplesKt.to("deu", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "de"), TuplesKt.to("iso", "German"))),
                TuplesKt.to("dgr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dogrib"))),
                TuplesKt.to("din", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dinka"))),
                TuplesKt.to("div", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "dv"), TuplesKt.to("iso", "Divehi"))),
                TuplesKt.to("doi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dogri"))),
                TuplesKt.to("dra", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dravidian languages"))),
                TuplesKt.to("dsb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lower Sorbian"))),
                TuplesKt.to("dua", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Duala"))),
                TuplesKt.to("dum", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dutch, Middle (ca.1050-1350)"))),
                TuplesKt.to("dut", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "nl"), TuplesKt.to("iso", "Dutch"))),
                TuplesKt.to("nld", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "nl"), TuplesKt.to("iso", "Dutch"))),
                TuplesKt.to("dyu", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dyula"))),
                TuplesKt.to("dzo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "dz"), TuplesKt.to("iso", "Dzongkha"))),
                TuplesKt.to("efi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Efik"))),
                TuplesKt.to("egy", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Egyptian (Ancient)"))),
                TuplesKt.to("eka", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ekajuk"))),
                TuplesKt.to("gre", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "el"), TuplesKt.to("iso", "Greek"))),
                TuplesKt.to("ell", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "el"), TuplesKt.to("iso", "Greek"))),
                TuplesKt.to("elx", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Elamite"))),
                TuplesKt.to("eng", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "en"), TuplesKt.to("iso", "English"))),
                TuplesKt.to("enm", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "English, Middle (1100-1500)"))),
                TuplesKt.to("epo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "eo"), TuplesKt.to("iso", "Esperanto"))),
                TuplesKt.to("est", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "et"), TuplesKt.to("iso", "Estonian"))),
                TuplesKt.to("baq", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "eu"), TuplesKt.to("iso", "Basque"))),
                TuplesKt.to("eus", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "eu"), TuplesKt.to("iso", "Basque"))),
                TuplesKt.to("ewe", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ee"), TuplesKt.to("iso", "Ewe"))),
                TuplesKt.to("ewo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ewondo"))),
                TuplesKt.to("fan", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Fang"))),
                TuplesKt.to("fao", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fo"), TuplesKt.to("iso", "Faroese"))),
                TuplesKt.to("per", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fa"), TuplesKt.to("iso", "Persian"))),
                TuplesKt.to("fas", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fa"), TuplesKt.to("iso", "Persian"))),
                TuplesKt.to("fat", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Fanti"))),
                TuplesKt.to("fij", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fj"), TuplesKt.to("iso", "Fijian"))),
                TuplesKt.to("fil", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Filipino; Pilipino"))),
                TuplesKt.to("fin", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fi"), TuplesKt.to("iso", "Finnish"))),
                TuplesKt.to("fiu", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Finno-Ugrian languages"))),
                TuplesKt.to("fon", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Fon"))),
                TuplesKt.to("fre", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fr"), TuplesKt.to("iso", "French"))),
                TuplesKt.to("fra", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fr"), TuplesKt.to("iso", "French"))),
                TuplesKt.to("fre", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fr"), TuplesKt.to("iso", "French"))),
                TuplesKt.to("fra", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fr"), TuplesKt.to("iso", "French"))),
                TuplesKt.to("frm", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "French, Middle (ca.1400-1600)"))),
                TuplesKt.to("fro", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "French, Old (842-ca.1400)"))),
                TuplesKt.to("frr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Northern Frisian"))),
                TuplesKt.to("frs", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Eastern Frisian"))),
                TuplesKt.to("fry", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fy"), TuplesKt.to("iso", "Western Frisian"))),
                TuplesKt.to("ful", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ff"), TuplesKt.to("iso", "Fulah"))),
                TuplesKt.to("fur", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Friulian"))),
                TuplesKt.to("gaa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ga"))),
                TuplesKt.to("gay", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Gayo"))),
                TuplesKt.to("gba", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Gbaya"))),
                TuplesKt.to("gem", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Germanic languages"))),
                TuplesKt.to("geo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ka"), TuplesKt.to("iso", "Georgian"))),
                TuplesKt.to("kat", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ka"), TuplesKt.to("iso", "Georgian"))),
                TuplesKt.to("ger", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "de"), TuplesKt.to("iso", "German"))),
                TuplesKt.to("deu", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "de"), TuplesKt.to("iso", "German"))),
                TuplesKt.to("gez", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Geez"))),
                TuplesKt.to("gil", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Gilbertese"))),
                TuplesKt.to("gla", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "gd"), TuplesKt.to("iso", "Gaelic; Scottish Gaelic"))),
                TuplesKt.to("gle", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ga"), TuplesKt.to("iso", "Irish"))),
                TuplesKt.to("glg", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "gl"), TuplesKt.to("iso", "Galician"))),
                TuplesKt.to("glv", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "gv"), TuplesKt.to("iso", "Manx"))),
                TuplesKt.to("gmh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "German, Middle High (ca.1050-1500)"))),
                TuplesKt.to("goh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "German, Old High (ca.750-1050)"))),
                TuplesKt.to("gon", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Gondi"))),
                TuplesKt.to("gor", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Gorontalo"))),
                TuplesKt.to("got", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Gothic"))),
                TuplesKt.to("grb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Grebo"))),
                TuplesKt.to("grc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Greek, Ancient (to 1453)"))),
                TuplesKt.to("gre", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "el"), TuplesKt.to("iso", "Greek, Modern (1453-)"))),
                TuplesKt.to("ell", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "el"), TuplesKt.to("iso", "Greek, Modern (1453-)"))),
                TuplesKt.to("grn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "gn"), TuplesKt.to("iso", "Guarani"))),
                TuplesKt.to("gsw", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Swiss German; Alemannic; Alsatian"))),
                TuplesKt.to("guj", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "gu"), TuplesKt.to("iso", "Gujarati"))),
                TuplesKt.to("gwi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Gwich'in"))),
                TuplesKt.to("hai", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Haida"))),
                TuplesKt.to("hat", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ht"), TuplesKt.to("iso", "Haitian; Haitian Creole"))),
                TuplesKt.to("hau", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ha"), TuplesKt.to("iso", "Hausa"))),
                TuplesKt.to("haw", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hawaiian"))),
                TuplesKt.to("heb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "he"), TuplesKt.to("iso", "Hebrew"))),
                TuplesKt.to("her", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "hz"), TuplesKt.to("iso", "Herero"))),
                TuplesKt.to("hil", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hiligaynon"))),
                TuplesKt.to("him", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Himachali languages; Western Pahari languages"))),
                TuplesKt.to("hin", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "hi"), TuplesKt.to("iso", "Hindi"))),
                TuplesKt.to("hit", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hittite"))),
                TuplesKt.to("hmn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hmong; Mong"))),
                TuplesKt.to("hmo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ho"), TuplesKt.to("iso", "Hiri Motu"))),
                TuplesKt.to("hrv", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "hr"), TuplesKt.to("iso", "Croatian"))),
                TuplesKt.to("hsb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Upper Sorbian"))),
                TuplesKt.to("hun", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "hu"), TuplesKt.to("iso", "Hungarian"))),
                TuplesKt.to("hup", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hupa"))),
                TuplesKt.to("arm", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "hy"), TuplesKt.to("iso", "Armenian"))),
                TuplesKt.to("hye", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "hy"), TuplesKt.to("iso", "Armenian"))),
                TuplesKt.to("iba", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Iban"))),
                TuplesKt.to("ibo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ig"), TuplesKt.to("iso", "Igbo"))),
                TuplesKt.to("ice", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "is"), TuplesKt.to("iso", "Icelandic"))),
                TuplesKt.to("isl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "is"), TuplesKt.to("iso", "Icelandic"))),
                TuplesKt.to("ido", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "io"), TuplesKt.to("iso", "Ido"))),
                TuplesKt.to("iii", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ii"), TuplesKt.to("iso", "Sichuan Yi; Nuosu"))),
                TuplesKt.to("ijo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ijo languages"))),
                TuplesKt.to("iku", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "iu"), TuplesKt.to("iso", "Inuktitut"))),
                TuplesKt.to("ile", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ie"), TuplesKt.to("iso", "Interlingue"))),
                TuplesKt.to("ilo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Iloko"))),
                TuplesKt.to("ina", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ia"), TuplesKt.to("iso", "Interlingua"))),
                TuplesKt.to("inc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Indic languages"))),
                TuplesKt.to("ind", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "id"), TuplesKt.to("iso", "Indonesian"))),
                TuplesKt.to("ine", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Indo-European languages"))),
                TuplesKt.to("inh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ingush"))),
                TuplesKt.to("ipk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ik"), TuplesKt.to("iso", "Inupiaq"))),
                TuplesKt.to("ira", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Iranian languages"))),
                TuplesKt.to("iro", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Iroquoian languages"))),
                TuplesKt.to("ice", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "is"), TuplesKt.to("iso", "Icelandic"))),
                TuplesKt.to("isl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "is"), TuplesKt.to("iso", "Icelandic"))),
                TuplesKt.to("ita", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "it"), TuplesKt.to("iso", "Italian"))),
                TuplesKt.to("jav", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "jv"), TuplesKt.to("iso", "Javanese"))),
                TuplesKt.to("jbo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lojban"))),
                TuplesKt.to("jpn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ja"), TuplesKt.to("iso", "Japanese"))),
                TuplesKt.to("jpr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Judeo-Persian"))),
                TuplesKt.to("jrb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Judeo-Arabic"))),
                TuplesKt.to("kaa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kara-Kalpak"))),
                TuplesKt.to("kab", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kabyle"))),
                TuplesKt.to("kac", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kachin; Jingpho"))),
                TuplesKt.to("kal", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "kl"), TuplesKt.to("iso", "Kalaallisut; Greenlandic"))),
                TuplesKt.to("kam", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kamba"))),
                TuplesKt.to("kan", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "kn"), TuplesKt.to("iso", "Kannada"))),
                TuplesKt.to("kar", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Karen languages"))),
                TuplesKt.to("kas", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ks"), TuplesKt.to("iso", "Kashmiri"))),
                TuplesKt.to("geo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ka"), TuplesKt.to("iso", "Georgian"))),
                TuplesKt.to("kat", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ka"), TuplesKt.to("iso", "Georgian"))),
                TuplesKt.to("kau", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "kr"), TuplesKt.to("iso", "Kanuri"))),
                TuplesKt.to("kaw", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kawi"))),
                TuplesKt.to("kaz", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "kk"), TuplesKt.to("iso", "Kazakh"))),
                TuplesKt.to("kbd", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kabardian"))),
                TuplesKt.to("kha", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Khasi"))),
                TuplesKt.to("khi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Khoisan languages"))),
                TuplesKt.to("khm", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "km"), TuplesKt.to("iso", "Central Khmer"))),
                TuplesKt.to("kho", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Khotanese; Sakan"))),
                TuplesKt.to("kik", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ki"), TuplesKt.to("iso", "Kikuyu; Gikuyu"))),
                TuplesKt.to("kin", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "rw"), TuplesKt.to("iso", "Kinyarwanda"))),
                TuplesKt.to("kir", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ky"), TuplesKt.to("iso", "Kirghiz; Kyrgyz"))),
                TuplesKt.to("kmb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kimbundu"))),
                TuplesKt.to("kok", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Konkani"))),
                TuplesKt.to("kom", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "kv"), TuplesKt.to("iso", "Komi"))),
                TuplesKt.to("kon", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "kg"), TuplesKt.to("iso", "Kongo"))),
                TuplesKt.to("kor", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ko"), TuplesKt.to("iso", "Korean"))),
                TuplesKt.to("kos", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kosraean"))),
                TuplesKt.to("kpe", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kpelle"))),
                TuplesKt.to("krc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Karachay-Balkar"))),
                TuplesKt.to("krl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Karelian"))),
                TuplesKt.to("kro", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kru languages"))),
                TuplesKt.to("kru", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kurukh"))),
                TuplesKt.to("kua", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "kj"), TuplesKt.to("iso", "Kuanyama; Kwanyama"))),
                TuplesKt.to("kum", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kumyk"))),
                TuplesKt.to("kur", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ku"), TuplesKt.to("iso", "Kurdish"))),
                TuplesKt.to("kut", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kutenai"))),
                TuplesKt.to("lad", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ladino"))),
                TuplesKt.to("lah", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lahnda"))),
                TuplesKt.to("lam", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lamba"))),
                TuplesKt.to("lao", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "lo"), TuplesKt.to("iso", "Lao"))),
                TuplesKt.to("lat", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "la"), TuplesKt.to("iso", "Latin"))),
                TuplesKt.to("lav", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "lv"), TuplesKt.to("iso", "Latvian"))),
                TuplesKt.to("lez", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lezghian"))),
                TuplesKt.to("lim", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "li"), TuplesKt.to("iso", "Limburgan"))),
                TuplesKt.to("lin", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ln"), TuplesKt.to("iso", "Lingala"))),
                TuplesKt.to("lit", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "lt"), TuplesKt.to("iso", "Lithuanian"))),
                TuplesKt.to("lol", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mongo"))),
                TuplesKt.to("loz", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lozi"))),
                TuplesKt.to("ltz", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "lb"), TuplesKt.to("iso", "Luxembourgish"))),
                TuplesKt.to("lua", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Luba-Lulua"))),
                TuplesKt.to("lub", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "lu"), TuplesKt.to("iso", "Luba-Katanga"))),
                TuplesKt.to("lug", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "lg"), TuplesKt.to("iso", "Ganda"))),
                TuplesKt.to("lui", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Luiseno"))),
                TuplesKt.to("lun", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lunda"))),
                TuplesKt.to("luo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Luo (Kenya and Tanzania)"))),
                TuplesKt.to("lus", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lushai"))),
                TuplesKt.to("mac", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mk"), TuplesKt.to("iso", "Macedonian"))),
                TuplesKt.to("mkd", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mk"), TuplesKt.to("iso", "Macedonian"))),
                TuplesKt.to("mad", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Madurese"))),
                TuplesKt.to("mag", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Magahi"))),
                TuplesKt.to("mah", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mh"), TuplesKt.to("iso", "Marshallese"))),
                TuplesKt.to("mai", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Maithili"))),
                TuplesKt.to("mak", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Makasar"))),
                TuplesKt.to("mal", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ml"), TuplesKt.to("iso", "Malayalam"))),
                TuplesKt.to("man", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mandingo"))),
                TuplesKt.to("mao", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mi"), TuplesKt.to("iso", "Maori"))),
                TuplesKt.to("mri", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mi"), TuplesKt.to("iso", "Maori"))),
                TuplesKt.to("map", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Austronesian languages"))),
                TuplesKt.to("mar", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mr"), TuplesKt.to("iso", "Marathi"))),
                TuplesKt.to("mas", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Masai"))),
                TuplesKt.to("may", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ms"), TuplesKt.to("iso", "Malay"))),
                TuplesKt.to("msa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ms"), TuplesKt.to("iso", "Malay"))),
                TuplesKt.to("mdf", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Moksha"))),
                TuplesKt.to("mdr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mandar"))),
                TuplesKt.to("men", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mende"))),
                TuplesKt.to("mga", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Irish, Middle (900-1200)"))),
                TuplesKt.to("mic", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mi'kmaq; Micmac"))),
                TuplesKt.to("min", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Minangkabau"))),
                TuplesKt.to("mis", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Uncoded languages"))),
                TuplesKt.to("mac", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mk"), TuplesKt.to("iso", "Macedonian"))),
                TuplesKt.to("mkd", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mk"), TuplesKt.to("iso", "Macedonian"))),
                TuplesKt.to("mkh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mon-Khmer languages"))),
                TuplesKt.to("mlg", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mg"), TuplesKt.to("iso", "Malagasy"))),
                TuplesKt.to("mlt", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mt"), TuplesKt.to("iso", "Maltese"))),
                TuplesKt.to("mnc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Manchu"))),
                TuplesKt.to("mni", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Manipuri"))),
                TuplesKt.to("mno", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Manobo languages"))),
                TuplesKt.to("moh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mohawk"))),
                TuplesKt.to("mon", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mn"), TuplesKt.to("iso", "Mongolian"))),
                TuplesKt.to("mos", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mossi"))),
                TuplesKt.to("mao", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mi"), TuplesKt.to("iso", "Maori"))),
                TuplesKt.to("mri", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "mi"), TuplesKt.to("iso", "Maori"))),
                TuplesKt.to("may", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ms"), TuplesKt.to("iso", "Malay"))),
                TuplesKt.to("msa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ms"), TuplesKt.to("iso", "Malay"))),
                TuplesKt.to("mul", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Multiple languages"))),
                TuplesKt.to("mun", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Munda languages"))),
                TuplesKt.to("mus", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Creek"))),
                TuplesKt.to("mwl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mirandese"))),
                TuplesKt.to("mwr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Marwari"))),
                TuplesKt.to("bur", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "my"), TuplesKt.to("iso", "Burmese"))),
                TuplesKt.to("mya", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "my"), TuplesKt.to("iso", "Burmese"))),
                TuplesKt.to("myn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mayan languages"))),
                TuplesKt.to("myv", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Erzya"))),
                TuplesKt.to("nah", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nahuatl languages"))),
                TuplesKt.to("nai", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "North American Indian languages"))),
                TuplesKt.to("nap", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Neapolitan"))),
                TuplesKt.to("nau", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "na"), TuplesKt.to("iso", "Nauru"))),
                TuplesKt.to("nav", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "nv"), TuplesKt.to("iso", "Navajo; Navaho"))),
                TuplesKt.to("nbl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "nr"), TuplesKt.to("iso", "Ndebele, South; South Ndebele"))),
                TuplesKt.to("nde", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "nd"), TuplesKt.to("iso", "Ndebele, North; North Ndebele"))),
                TuplesKt.to("ndo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ng"), TuplesKt.to("iso", "Ndonga"))),
                TuplesKt.to("nds", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Low German; Low Saxon; German, Low; Saxon, Low"))),
                TuplesKt.to("nep", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ne"), TuplesKt.to("iso", "Nepali"))),
                TuplesKt.to("new", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nepal Bhasa; Newari"))),
                TuplesKt.to("nia", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nias"))),
                TuplesKt.to("nic", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Niger-Kordofanian languages"))),
                TuplesKt.to("niu", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Niuean"))),
                TuplesKt.to("dut", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "nl"), TuplesKt.to("iso", "Dutch; Flemish"))),
                TuplesKt.to("nld", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "nl"), TuplesKt.to("iso", "Dutch; Flemish"))),
                TuplesKt.to("nno", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "nn"), TuplesKt.to("iso", "Norwegian Nynorsk; Nynorsk, Norwegian"))),
                TuplesKt.to("nob", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "nb"), TuplesKt.to("iso", "Bokm\u00e5l, Norwegian; Norwegian Bokm\u00e5l"))),
                TuplesKt.to("nog", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nogai"))),
                TuplesKt.to("non", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Norse, Old"))),
                TuplesKt.to("nor", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "no"), TuplesKt.to("iso", "Norwegian"))),
                TuplesKt.to("nqo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "N'Ko"))),
                TuplesKt.to("nso", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Pedi; Sepedi; Northern Sotho"))),
                TuplesKt.to("nub", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nubian languages"))),
                TuplesKt.to("nwc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Classical Newari"))),
                TuplesKt.to("nya", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ny"), TuplesKt.to("iso", "Chichewa; Chewa; Nyanja"))),
                TuplesKt.to("nym", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nyamwezi"))),
                TuplesKt.to("nyn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nyankole"))),
                TuplesKt.to("nyo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nyoro"))),
                TuplesKt.to("nzi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nzima"))),
                TuplesKt.to("oci", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "oc"), TuplesKt.to("iso", "Occitan"))),
                TuplesKt.to("oji", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "oj"), TuplesKt.to("iso", "Ojibwa"))),
                TuplesKt.to("ori", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "or"), TuplesKt.to("iso", "Oriya"))),
                TuplesKt.to("orm", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "om"), TuplesKt.to("iso", "Oromo"))),
                TuplesKt.to("osa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Osage"))),
                TuplesKt.to("oss", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "os"), TuplesKt.to("iso", "Ossetian"))),
                TuplesKt.to("ota", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Turkish, Ottoman (1500-1928)"))),
                TuplesKt.to("oto", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Otomian languages"))),
                TuplesKt.to("paa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Papuan languages"))),
                TuplesKt.to("pag", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Pangasinan"))),
                TuplesKt.to("pal", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Pahlavi"))),
                TuplesKt.to("pam", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Pampanga; Kapampangan"))),
                TuplesKt.to("pan", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "pa"), TuplesKt.to("iso", "Panjabi"))),
                TuplesKt.to("pap", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Papiamento"))),
                TuplesKt.to("pau", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Palauan"))),
                TuplesKt.to("peo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Persian"))),
                TuplesKt.to("per", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fa"), TuplesKt.to("iso", "Persian"))),
                TuplesKt.to("fas", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "fa"), TuplesKt.to("iso", "Persian"))),
                TuplesKt.to("phi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Philippine languages"))),
                TuplesKt.to("phn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Phoenician"))),
                TuplesKt.to("pli", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "pi"), TuplesKt.to("iso", "Pali"))),
                TuplesKt.to("pol", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "pl"), TuplesKt.to("iso", "Polish"))),
                TuplesKt.to("pon", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Pohnpeian"))),
                TuplesKt.to("por", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "pt"), TuplesKt.to("iso", "Portuguese"))),
                TuplesKt.to("pra", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Prakrit"))),
                TuplesKt.to("pro", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Proven\u00e7al"))),
                TuplesKt.to("pus", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ps"), TuplesKt.to("iso", "Pushto; Pashto"))),
                TuplesKt.to("que", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "qu"), TuplesKt.to("iso", "Quechua"))),
                TuplesKt.to("raj", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Rajasthani"))),
                TuplesKt.to("rap", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Rapanui"))),
                TuplesKt.to("rar", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Rarotongan; Cook Islands Maori"))),
                TuplesKt.to("roa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Romance languages"))),
                TuplesKt.to("roh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "rm"), TuplesKt.to("iso", "Romansh"))),
                TuplesKt.to("rom", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Romany"))),
                TuplesKt.to("rum", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ro"), TuplesKt.to("iso", "Romanian"))),
                TuplesKt.to("ron", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ro"), TuplesKt.to("iso", "Romanian"))),
                TuplesKt.to("rum", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ro"), TuplesKt.to("iso", "Romanian"))),
                TuplesKt.to("ron", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ro"), TuplesKt.to("iso", "Romanian"))),
                TuplesKt.to("run", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "rn"), TuplesKt.to("iso", "Rundi"))),
                TuplesKt.to("rup", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Aromanian"))),
                TuplesKt.to("rus", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ru"), TuplesKt.to("iso", "Russian"))),
                TuplesKt.to("sad", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sandawe"))),
                TuplesKt.to("sag", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sg"), TuplesKt.to("iso", "Sango"))),
                TuplesKt.to("sah", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Yakut"))),
                TuplesKt.to("sai", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "South American Indian languages"))),
                TuplesKt.to("sal", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Salishan languages"))),
                TuplesKt.to("sam", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Samaritan Aramaic"))),
                TuplesKt.to("san", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sa"), TuplesKt.to("iso", "Sanskrit"))),
                TuplesKt.to("sas", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sasak"))),
                TuplesKt.to("sat", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Santali"))),
                TuplesKt.to("scn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sicilian"))),
                TuplesKt.to("sco", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Scots"))),
                TuplesKt.to("sel", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Selkup"))),
                TuplesKt.to("sem", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Semitic languages"))),
                TuplesKt.to("sga", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Irish, Old (to 900)"))),
                TuplesKt.to("sgn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sign Languages"))),
                TuplesKt.to("shn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Shan"))),
                TuplesKt.to("sid", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sidamo"))),
                TuplesKt.to("sin", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "si"), TuplesKt.to("iso", "Sinhala; Sinhalese"))),
                TuplesKt.to("sio", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Siouan languages"))),
                TuplesKt.to("sit", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sino-Tibetan languages"))),
                TuplesKt.to("sla", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Slavic languages"))),
                TuplesKt.to("slo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sk"), TuplesKt.to("iso", "Slovak"))),
                TuplesKt.to("slk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sk"), TuplesKt.to("iso", "Slovak"))),
                TuplesKt.to("slo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sk"), TuplesKt.to("iso", "Slovak"))),
                TuplesKt.to("slk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sk"), TuplesKt.to("iso", "Slovak"))),
                TuplesKt.to("slv", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sl"), TuplesKt.to("iso", "Slovenian"))),
                TuplesKt.to("sma", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Southern Sami"))),
                TuplesKt.to("sme", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "se"), TuplesKt.to("iso", "Northern Sami"))),
                TuplesKt.to("smi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sami languages"))),
                TuplesKt.to("smj", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lule Sami"))),
                TuplesKt.to("smn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Inari Sami"))),
                TuplesKt.to("smo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sm"), TuplesKt.to("iso", "Samoan"))),
                TuplesKt.to("sms", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Skolt Sami"))),
                TuplesKt.to("sna", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sn"), TuplesKt.to("iso", "Shona"))),
                TuplesKt.to("snd", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sd"), TuplesKt.to("iso", "Sindhi"))),
                TuplesKt.to("snk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Soninke"))),
                TuplesKt.to("sog", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sogdian"))),
                TuplesKt.to("som", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "so"), TuplesKt.to("iso", "Somali"))),
                TuplesKt.to("son", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Songhai languages"))),
                TuplesKt.to("sot", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "st"), TuplesKt.to("iso", "Sotho, Southern"))),
                TuplesKt.to("spa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "es"), TuplesKt.to("iso", "Spanish; Castilian"))),
                TuplesKt.to("alb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sq"), TuplesKt.to("iso", "Albanian"))),
                TuplesKt.to("sqi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sq"), TuplesKt.to("iso", "Albanian"))),
                TuplesKt.to("srd", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sc"), TuplesKt.to("iso", "Sardinian"))),
                TuplesKt.to("srn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sranan Tongo"))),
                TuplesKt.to("srp", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sr"), TuplesKt.to("iso", "Serbian"))),
                TuplesKt.to("srr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Serer"))),
                TuplesKt.to("ssa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nilo-Saharan languages"))),
                TuplesKt.to("ssw", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ss"), TuplesKt.to("iso", "Swati"))),
                TuplesKt.to("suk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sukuma"))),
                TuplesKt.to("sun", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "su"), TuplesKt.to("iso", "Sundanese"))),
                TuplesKt.to("sus", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Susu"))),
                TuplesKt.to("sux", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sumerian"))),
                TuplesKt.to("swa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sw"), TuplesKt.to("iso", "Swahili"))),
                TuplesKt.to("swe", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "sv"), TuplesKt.to("iso", "Swedish"))),
                TuplesKt.to("syc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Classical Syriac"))),
                TuplesKt.to("syr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Syriac"))),
                TuplesKt.to("tah", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ty"), TuplesKt.to("iso", "Tahitian"))),
                TuplesKt.to("tai", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tai languages"))),
                TuplesKt.to("tam", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ta"), TuplesKt.to("iso", "Tamil"))),
                TuplesKt.to("tat", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "tt"), TuplesKt.to("iso", "Tatar"))),
                TuplesKt.to("tel", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "te"), TuplesKt.to("iso", "Telugu"))),
                TuplesKt.to("tem", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Timne"))),
                TuplesKt.to("ter", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tereno"))),
                TuplesKt.to("tet", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tetum"))),
                TuplesKt.to("tgk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "tg"), TuplesKt.to("iso", "Tajik"))),
                TuplesKt.to("tgl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "tl"), TuplesKt.to("iso", "Tagalog"))),
                TuplesKt.to("tha", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "th"), TuplesKt.to("iso", "Thai"))),
                TuplesKt.to("tib", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bo"), TuplesKt.to("iso", "Tibetan"))),
                TuplesKt.to("bod", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "bo"), TuplesKt.to("iso", "Tibetan"))),
                TuplesKt.to("tig", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tigre"))),
                TuplesKt.to("tir", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ti"), TuplesKt.to("iso", "Tigrinya"))),
                TuplesKt.to("tiv", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tiv"))),
                TuplesKt.to("tkl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tokelau"))),
                TuplesKt.to("tlh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Klingon; tlhIngan-Hol"))),
                TuplesKt.to("tli", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tlingit"))),
                TuplesKt.to("tmh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tamashek"))),
                TuplesKt.to("tog", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tonga (Nyasa)"))),
                TuplesKt.to("ton", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "to"), TuplesKt.to("iso", "Tonga (Tonga Islands)"))),
                TuplesKt.to("tpi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tok Pisin"))),
                TuplesKt.to("tsi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tsimshian"))),
                TuplesKt.to("tsn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "tn"), TuplesKt.to("iso", "Tswana"))),
                TuplesKt.to("tso", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ts"), TuplesKt.to("iso", "Tsonga"))),
                TuplesKt.to("tuk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "tk"), TuplesKt.to("iso", "Turkmen"))),
                TuplesKt.to("tum", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tumbuka"))),
                TuplesKt.to("tup", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tupi languages"))),
                TuplesKt.to("tur", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "tr"), TuplesKt.to("iso", "Turkish"))),
                TuplesKt.to("tut", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Altaic languages"))),
                TuplesKt.to("tvl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tuvalu"))),
                TuplesKt.to("twi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "tw"), TuplesKt.to("iso", "Twi"))),
                TuplesKt.to("tyv", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tuvinian"))),
                TuplesKt.to("udm", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Udmurt"))),
                TuplesKt.to("uga", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ugaritic"))),
                TuplesKt.to("uig", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ug"), TuplesKt.to("iso", "Uighur; Uyghur"))),
                TuplesKt.to("ukr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "uk"), TuplesKt.to("iso", "Ukrainian"))),
                TuplesKt.to("umb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Umbundu"))),
                TuplesKt.to("urd", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ur"), TuplesKt.to("iso", "Urdu"))),
                TuplesKt.to("uzb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "uz"), TuplesKt.to("iso", "Uzbek"))),
                TuplesKt.to("vai", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Vai"))),
                TuplesKt.to("ven", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "ve"), TuplesKt.to("iso", "Venda"))),
                TuplesKt.to("vie", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "vi"), TuplesKt.to("iso", "Vietnamese"))),
                TuplesKt.to("vol", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "vo"), TuplesKt.to("iso", "Volap\u00fck"))),
                TuplesKt.to("vot", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Votic"))),
                TuplesKt.to("wak", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Wakashan languages"))),
                TuplesKt.to("wal", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Wolaitta; Wolaytta"))),
                TuplesKt.to("war", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Waray"))),
                TuplesKt.to("was", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Washo"))),
                TuplesKt.to("wel", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cy"), TuplesKt.to("iso", "Welsh"))),
                TuplesKt.to("cym", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "cy"), TuplesKt.to("iso", "Welsh"))),
                TuplesKt.to("wen", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sorbian languages"))),
                TuplesKt.to("wln", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "wa"), TuplesKt.to("iso", "Walloon"))),
                TuplesKt.to("wol", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "wo"), TuplesKt.to("iso", "Wolof"))),
                TuplesKt.to("xal", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kalmyk; Oirat"))),
                TuplesKt.to("xho", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "xh"), TuplesKt.to("iso", "Xhosa"))),
                TuplesKt.to("yao", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Yao"))),
                TuplesKt.to("yap", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Yapese"))),
                TuplesKt.to("yid", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "yi"), TuplesKt.to("iso", "Yiddish"))),
                TuplesKt.to("yor", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "yo"), TuplesKt.to("iso", "Yoruba"))),
                TuplesKt.to("ypk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Yupik languages"))),
                TuplesKt.to("zap", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Zapotec"))),
                TuplesKt.to("zbl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Blissymbols; Blissymbolics; Bliss"))),
                TuplesKt.to("zen", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Zenaga"))),
                TuplesKt.to("zgh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Standard Moroccan Tamazight"))),
                TuplesKt.to("zha", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "za"), TuplesKt.to("iso", "Zhuang; Chuang"))),
                TuplesKt.to("chi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "zh"), TuplesKt.to("iso", "Chinese"))),
                TuplesKt.to("zho", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "zh"), TuplesKt.to("iso", "Chinese"))),
                TuplesKt.to("znd", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Zande languages"))),
                TuplesKt.to("zul", ArrayMapKt.arrayMapOf(TuplesKt.to("iso_639_1", "zu"), TuplesKt.to("iso", "Zulu"))),
                TuplesKt.to("zun", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Zuni"))),
                TuplesKt.to("zxx", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "No linguistic content; Not applicable"))),
                TuplesKt.to("zza", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Zaza; Dimili; Dimli; Kirdki; Kirmanjki; Zazaki")))
        );

        // Each entry holds only 'iso'. Because this table is tried last by both lookups, a key
        // here is shadowed by the same key in an earlier table. For example, 'zh' resolves to the
        // primary 'Chinese', 'srp' to the three-letter table's 'Serbian', 'rup' to 'Aromanian' and
        // 'ast' to 'Asturian'. This table's own names are reached only for keys absent from both
        // earlier tables, such as 'arq', 'aeb', 'cnh', 'ltg', 'mfe', 'ry', 'sh' and 'szl'. For
        // instance, getLocalizedName('sh') gives 'Serbo-Croatian'.
        englishNames = ArrayMapKt.<String, ArrayMap<String, String>>arrayMapOf(
                TuplesKt.to("af", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Afrikaans"))),
                TuplesKt.to("sq", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Albanian"))),
                TuplesKt.to("arq", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Algerian Arabic"))),
                TuplesKt.to("am", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Amharic"))),
                TuplesKt.to("ar", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Arabic"))),
                TuplesKt.to("hy", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Armenian"))),
                TuplesKt.to("as", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Assamese"))),
                TuplesKt.to("ast", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Asturian"))),
                TuplesKt.to("az", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Azerbaijani"))),
                TuplesKt.to("eu", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Basque"))),
                TuplesKt.to("be", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Belarusian"))),
                TuplesKt.to("bn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bengali"))),
                TuplesKt.to("bi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bislama"))),
                TuplesKt.to("bs", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bosnian"))),
                TuplesKt.to("bg", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Bulgarian"))),
                TuplesKt.to("my", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Burmese"))),
                TuplesKt.to("ca", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Catalan"))),
                TuplesKt.to("ceb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Cebuano"))),
                TuplesKt.to("zh-cn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Chinese, Simplified"))),
                TuplesKt.to("zh-tw", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Chinese, Traditional"))),
                TuplesKt.to("zh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Chinese, Yue"))),
                TuplesKt.to("ht", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Creole, Haitian"))),
                TuplesKt.to("hr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Croatian"))),
                TuplesKt.to("cs", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Czech"))),
                TuplesKt.to("da", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Danish"))),
                TuplesKt.to("nl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dutch"))),
                TuplesKt.to("dz", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Dzongkha"))),
                TuplesKt.to("en", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "English"))),
                TuplesKt.to("eo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Esperanto"))),
                TuplesKt.to("et", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Estonian"))),
                TuplesKt.to("fo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Faroese"))),
                TuplesKt.to("fil", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Filipino"))),
                TuplesKt.to("fi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Finnish"))),
                TuplesKt.to("fr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "French"))),
                TuplesKt.to("fr-ca", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "French, Canada"))),
                TuplesKt.to("gl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Galician"))),
                TuplesKt.to("ka", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Georgian"))),
                TuplesKt.to("de", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "German"))),
                TuplesKt.to("el", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Greek"))),
                TuplesKt.to("gu", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Gujarati"))),
                TuplesKt.to("cnh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hakha Chin"))),
                TuplesKt.to("ha", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hausa"))),
                TuplesKt.to("he", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hebrew"))),
                TuplesKt.to("hi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hindi"))),
                TuplesKt.to("hu", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hungarian"))),
                TuplesKt.to("hup", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Hupa"))),
                TuplesKt.to("is", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Icelandic"))),
                TuplesKt.to("ig", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Igbo"))),
                TuplesKt.to("id", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Indonesian"))),
                TuplesKt.to("inh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ingush"))),
                TuplesKt.to("ga", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Irish"))),
                TuplesKt.to("it", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Italian"))),
                TuplesKt.to("ja", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Japanese"))),
                TuplesKt.to("kn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kannada"))),
                TuplesKt.to("kk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kazakh"))),
                TuplesKt.to("km", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Khmer"))),
                TuplesKt.to("tlh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Klingon"))),
                TuplesKt.to("ko", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Korean"))),
                TuplesKt.to("ku", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kurdish"))),
                TuplesKt.to("ky", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Kyrgyz"))),
                TuplesKt.to("lo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lao"))),
                TuplesKt.to("ltg", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Latgalian"))),
                TuplesKt.to("la", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Latin"))),
                TuplesKt.to("lv", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Latvian"))),
                TuplesKt.to("lt", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Lithuanian"))),
                TuplesKt.to("lb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Luxembourgish"))),
                TuplesKt.to("rup", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Macedo"))),
                TuplesKt.to("mk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Macedonian"))),
                TuplesKt.to("mg", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Malagasy"))),
                TuplesKt.to("ms", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Malay"))),
                TuplesKt.to("ml", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Malayalam"))),
                TuplesKt.to("mt", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Maltese"))),
                TuplesKt.to("mr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Marathi"))),
                TuplesKt.to("mfe", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mauritian Creole"))),
                TuplesKt.to("mn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Mongolian"))),
                TuplesKt.to("srp", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Montenegrin"))),
                TuplesKt.to("ne", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Nepali"))),
                TuplesKt.to("nb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Norwegian Bokmal"))),
                TuplesKt.to("nn", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Norwegian Nynorsk"))),
                TuplesKt.to("oc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Occitan"))),
                TuplesKt.to("ps", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Pashto"))),
                TuplesKt.to("fa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Persian"))),
                TuplesKt.to("pl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Polish"))),
                TuplesKt.to("pt", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Portuguese"))),
                TuplesKt.to("pt-br", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Portuguese, Brazilian"))),
                TuplesKt.to("pa", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Punjabi"))),
                TuplesKt.to("ro", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Romanian"))),
                TuplesKt.to("ru", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Russian"))),
                TuplesKt.to("ry", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Rusyn"))),
                TuplesKt.to("sc", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sardinian"))),
                TuplesKt.to("sr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Serbian"))),
                TuplesKt.to("sh", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Serbo-Croatian"))),
                TuplesKt.to("szl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Silesian"))),
                TuplesKt.to("si", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Sinhala"))),
                TuplesKt.to("sk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Slovak"))),
                TuplesKt.to("sl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Slovenian"))),
                TuplesKt.to("so", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Somali"))),
                TuplesKt.to("es", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Spanish"))),
                TuplesKt.to("sw", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Swahili"))),
                TuplesKt.to("sv", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Swedish"))),
                TuplesKt.to("tl", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tagalog"))),
                TuplesKt.to("tg", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tajik"))),
                TuplesKt.to("ta", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tamil"))),
                TuplesKt.to("tt", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tatar"))),
                TuplesKt.to("te", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Telugu"))),
                TuplesKt.to("th", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Thai"))),
                TuplesKt.to("bo", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tibetan"))),
                TuplesKt.to("aeb", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Tunisian Arabic"))),
                TuplesKt.to("tr", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Turkish"))),
                TuplesKt.to("tk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Turkmen"))),
                TuplesKt.to("uk", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Ukrainian"))),
                TuplesKt.to("ur", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Urdu"))),
                TuplesKt.to("ug", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Uyghur"))),
                TuplesKt.to("uz", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Uzbek"))),
                TuplesKt.to("vi", ArrayMapKt.arrayMapOf(TuplesKt.to("iso", "Vietnamese")))
        );

        // arrayListOf receives the String[] as its varargs array, so the list holds one code per
        // element in exactly this order, unsorted. Some entries are not primary keys. 'hmn' and
        // 'haw' resolve through the three-letter table to 'Hmong; Mong' and 'Hawaiian'. 'iw' and
        // 'jw' are in none of the three tables, so their names come from the locale-code path in
        // getLocalizedName, or else are the codes themselves.
        languageList = CollectionsKt.arrayListOf(
                new String[]{"hi",
                        "ps",
                        "pt",
                        "hmn",
                        "hr",
                        "ht",
                        "hu",
                        "yi",
                        "hy",
                        "yo",
                        "id",
                        "ig",
                        "af",
                        "is",
                        "it",
                        "am",
                        "iw",
                        "ar",
                        "ja",
                        "az",
                        "zu",
                        "ro",
                        "ceb",
                        "ru",
                        "be",
                        "bg",
                        "rw",
                        "bn",
                        "jw",
                        "bs",
                        "sd",
                        "si",
                        "ka",
                        "sk",
                        "sl",
                        "sm",
                        "sn",
                        "so",
                        "sq",
                        "ca",
                        "sr",
                        "kk",
                        "st",
                        "su",
                        "km",
                        "sv",
                        "kn",
                        "sw",
                        "ko",
                        "zh-tw",
                        "ku",
                        "co",
                        "ta",
                        "ky",
                        "cs",
                        "te",
                        "tg",
                        "th",
                        "la",
                        "lb",
                        "cy",
                        "tk",
                        "tl",
                        "da",
                        "tr",
                        "tt",
                        "de",
                        "lo",
                        "lt",
                        "lv",
                        "zh-cn",
                        "ug",
                        "uk",
                        "mg",
                        "mi",
                        "ur",
                        "mk",
                        "ml",
                        "haw",
                        "mn",
                        "mr",
                        "uz",
                        "ms",
                        "el",
                        "mt",
                        "en",
                        "eo",
                        "my",
                        "es",
                        "et",
                        "eu",
                        "vi",
                        "ne",
                        "fa",
                        "nl",
                        "no",
                        "fi",
                        "ny",
                        "fr",
                        "fy",
                        "ga",
                        "gd",
                        "or",
                        "gl",
                        "gu",
                        "xh",
                        "pa",
                        "ha",
                        "pl"
                }
        );
    }

    // The talk list reads the language under these names: ted() is the table of the talk
    // languages (englishNames), getName() the current code's native name, nameOf(code) its
    // localized name.
    public final ArrayMap ted() {
        // Returns the table object itself, not a copy, so changes a caller makes to it are also
        // seen by resolveIsoCode and lookupNativeName. getExtraMap() returns the same object, and
        // it still reads 'Chinese, Yue' under 'zh' even though name lookups answer 'Chinese' for
        // that key.
        return this.englishNames;
    }

    /**
     * Takes no argument and names the current code in that language's own words. getName(String),
     * by contrast, gives the English name of its argument.
     */
    public final String getName() {
        // Empty only when the current code is empty; see getCurrentNativeName.
        return this.getCurrentNativeName();
    }

    /** The word table of a language, by which answers in it are compared. */
    public final app.dictation.SheetStyle languageFor(String code) {
        // Nothing is looked up in this class. The code is passed unchanged to the sheet styles of
        // the static AppContext instance, without the lowercasing that the name lookups apply.
        return app.talk.AppContext.instance.getSheetStyles().getDictionary(code);
    }

    /**
     * Same result as getName(String) and localeDisplayName(String), since all three call
     * getLocalizedName. For example, 'deu' gives 'German' through the three-letter table.
     */
    public final String nameOf(String code) {
        // An unknown code comes back as given, not as an empty string, so the caller always has
        // something to show.
        return this.getLocalizedName(code);
    }

    // The player's subtitle labels name a language by getName(code); speech input finds the
    // device's locales of a code through findEntries.
    public final String getName(String code) {
        // English name of the argument. For example, 'fr' gives 'French', and 'FR' gives the same
        // because normalizeCode lowercases first.
        return this.getLocalizedName(code);
    }

    /**
     * The result comes from the keyboard cache of the static AppContext instance, not from the
     * tables here. The code is passed through unchanged.
     */
    public final java.util.ArrayList<app.dictation2.LanguageInfo.Entry> findEntries(String code) {
        // The list object is the one the cache returns. This class neither copies nor filters it.
        return app.talk.AppContext.instance.getKeyboardCache().findEntries(code);
    }

    // The lookup panels' names: displayName(code) is getDisplayName, localeDisplayName(language)
    // the name of a speech locale's language, and translateCodes()/getLimitedCodes() the codes a
    // translate-language picker offers (the selectable list).
    public final String displayName(String code) {
        // Native and English names combined. For example, 'de' gives 'Deutsch (German)', and 'en'
        // gives just 'English' because both names match.
        return this.getDisplayName(code);
    }

    /**
     * Takes the language part of a speech locale. A region-tagged input such as 'en-gb' can come
     * back as 'English (GB)' through the locale-code path in getLocalizedName.
     */
    public final String localeDisplayName(String language) {
        return this.getLocalizedName(language);
    }

    /**
     * Each call builds a fresh ArrayList, so a caller may sort or trim it without touching
     * languageList. The code strings themselves are shared between the lists.
     */
    public final ArrayList<String> translateCodes() {
        // The copy keeps the order of languageList as written in the constructor.
        return new ArrayList<String>(this.languageList);
    }

    /**
     * Returns the same thing as translateCodes(): the whole list is copied, and no other limit is
     * applied here.
     */
    public final ArrayList<String> getLimitedCodes() {
        return translateCodes();
    }

    /**
     * Lazy accessor. The first call creates the PrefsStore from what AppFiles.getString yields for
     * 'LanguageCode.1' with the arguments shown, and later calls return the cached instance.
     */
    private final PrefsStore getStore() {
        // Only the first call takes this branch. No lock is taken, and the constructor is where
        // the first call happens.
        if (this.store == null) {
            // This is the only assignment to the store field in the class.
            this.store = new PrefsStore(AppFiles.getString("LanguageCode.1", null, 1, null));
        }

        // The field is only ever set in the branch above, so the store returned here is not null.
        PrefsStore prefsStore = this.store;
        return prefsStore;
    }

    // Looks the code up in the primary, fallback and extra maps in turn.
    private final String resolveIsoCode(String str) {
        // The first map whose entry has an "iso" key wins. An entry without "iso" falls through to
        // the next map, and if none match, an empty string comes back.
        ArrayMap entry;
        // Together with entry, reused by all three steps below; each step overwrites them before
        // reading.
        String value;
        // Step 1, the primary table. Its entries carry 'iso', so a hit returns here. For example,
        // 'zh' gives 'Chinese' and never reaches the English-only table's 'Chinese, Yue'.
        SimpleArrayMap primaryMap = this.getPrimaryMap();
        // Keys are matched exactly. normalizeCode lowercases the key first, but a direct caller
        // must pass the key in the case it is stored.
        if (primaryMap.containsKey(str)) {
            Object obj = primaryMap.get(str);
            // The cast holds because every value put into the tables is an ArrayMap of strings. A
            // value of another type would throw ClassCastException here.
            entry = (ArrayMap)obj;
            // An entry without 'iso' is not treated as an answer. Control falls through to the
            // next table instead of returning null.
            if (entry.containsKey("iso")) {
                value = (String)entry.get("iso");
                // The name is returned raw, commas and all; normalizeCode does the shortening.
                return (String)value;
            }
        }

        // Step 2, three-letter codes. For example, 'deu' or 'ger' gives 'German', and 'ang' gives
        // 'English, Old (ca.450-1100)' before normalizeCode shortens it.
        SimpleArrayMap simpleArrayMap = this.fallbackMap;

        // Reached for keys absent from the primary table, or present there without 'iso'.
        if (simpleArrayMap.containsKey(str)) {
            Object fallbackValue = simpleArrayMap.get(str);
            // Same cast rule as in step 1: the value must be an ArrayMap.
            entry = (ArrayMap)fallbackValue;
            if (entry.containsKey("iso")) {
                // For a key listed more than once in the constructor, this is the value of the
                // later pair, since that is the one the map kept.
                value = (String)entry.get("iso");
                return (String)value;
            }
        }

        // Step 3, the English-only table. It is reached only by keys that are absent from, or
        // unnamed in, the first two tables. For example, 'sh' gives 'Serbo-Croatian'.
        SimpleArrayMap map = this.getExtraMap();
        // Not found anywhere. An empty string, never null, signals a miss, and every caller in
        // this class tests length() rather than null.
        if (!map.containsKey(str)) {
            // Empty result; normalizeCode passes it on, and getLocalizedName then tries the
            // locale-code split.
            return "";
        }

        // Key present in the third table, so its entry is read.
        Object obj = map.get(str);
        entry = (ArrayMap)obj;
        // A third-table entry with 'iso' is the last chance for a name.
        if (entry.containsKey("iso")) {
            value = (String)entry.get("iso");
            return (String)value;
        }

        // A key that is present but has no 'iso' is also a miss.
        return "";
    }

    /**
     * Case-insensitive front end to resolveIsoCode that also shortens multi-name results to their
     * first name.
     */
    private final String normalizeCode(String lowerCaseKey) {
        // Lowercased with Locale.ROOT, so 'DE' and 'de' both give 'German' whatever the device
        // locale is.
        String lc = lowerCaseKey.toLowerCase(Locale.ROOT);

        // Empty when no table names the code.
        String resolved = resolveIsoCode(lc);
        // Only the first comma counts, and semicolons are left alone. 'ny' ('Chichewa, Chewa,
        // Nyanja') is shortened, while 'cat' ('Catalan; Valencian') is returned whole.
        int comma = resolved.indexOf(',');
        // Names without a comma, such as 'Chinese (Traditional)', skip the cut and are returned as
        // resolved.
        if (comma != -1) {
            // substringTo is given the comma's index. For 'ang' that index is 7, inside 'English,
            // Old (ca.450-1100)'.
            resolved = StringUtilsKt.substringTo(resolved, comma);
        }

        // Empty when nothing matched, which getLocalizedName takes as the cue to split the code
        // into language and region parts.
        return resolved;
    }

    /**
     * Same object as getMap(), returned without copying.
     */
    public final ArrayMap getPrimaryMap() {
        // The native-and-English table, which both lookups try first.
        return this.languageNames;
    }

    /** The known languages, keyed by code. */
    public final ArrayMap getMap() {
        // Same table object as getPrimaryMap(); changes made through either reference are seen by
        // both lookups.
        return this.languageNames;
    }

    /**
     * The code as loaded or last set. It may not be saved yet, since setCode does not write to the
     * store.
     */
    public final String getCode() {
        // Can be null only if setCode was given null; the constructor never leaves it null.
        return this.code;
    }

    /**
     * The value is read fresh on every call. A change of the default locale after construction
     * shows up here, but not in a code or recents that were already built.
     */
    public final String getDefaultLanguage() {
        // Locale.getLanguage() gives only the lowercase language part, for example 'pt' for a
        // Brazilian locale, never 'pt-br'. It can be empty.
        String n = Locale.getDefault().getLanguage();
        // The constructor tests this for emptiness before using it.
        return n;
    }

    /**
     * Combines the native and English names into one label, or uses a single name when the two are
     * the same.
     */
    public final String getDisplayName(String lowerCode) {
        // English name; it is never empty for a non-empty argument, because getLocalizedName falls
        // back to the argument itself.
        String loc = getLocalizedName(lowerCode);
        // getNativeName itself falls back to getLocalizedName. For codes with no native name both
        // strings are therefore equal, and only one is shown.
        String nat = getNativeName(lowerCode);
        // The comparison is exact and case-sensitive, so two names that differ only in capitals
        // are both shown.
        if (loc.equals(nat)) {
            // For example, 'en' has 'English' in both roles, so the result is just 'English'.
            return loc;
        } else {
            // The native name leads and the English one goes in brackets.
            String format = "%s (%s)";
            Object[] args = new Object[]{nat, loc};
            // For example, 'nl' gives 'Nederlands (Dutch)', built from the comma-cut native and
            // English names.
            return String.format(format, args);
        }
    }

    /**
     * Native name of a code cut at its first comma. If the code has no native name, its English
     * name is returned instead.
     */
    public final String getNativeName(String lowerCode) {
        // Lowercases with the default locale, whereas normalizeCode uses Locale.ROOT. The fallback
        // call below passes the original argument, not this lowercased copy.
        String lc = lowerCode.toLowerCase();
        // In the tables built here, only the primary table holds 'native' values. Three-letter and
        // English-only codes therefore reach the else branch.
        String nativeName = lookupNativeName(lc);
        // An empty string is the miss signal from lookupNativeName.
        if (nativeName.length() > 0) {
            // Only a comma splits names. For example, 'fi' ('suomi, suomen kieli') has its comma
            // at index 5.
            int comma = nativeName.indexOf(',');
            if (comma != -1) {
                // Keeps the text before the comma: index 5 turns 'suomi, suomen kieli' into
                // 'suomi', and 'la' ('latine, lingua latina') becomes 'latine'.
                nativeName = nativeName.substring(0, comma);
            }
        } else {
            // With no native name, the English name stands in. For example, 'deu' gives 'German',
            // which makes getDisplayName show that name only once.
            nativeName = getLocalizedName(lowerCode);
        }

        // Non-empty for any non-empty argument, because the fallback returns at least the
        // argument.
        return nativeName;
    }

    /**
     * English name of a code. A whole-code hit comes first; failing that, the language and region
     * parts are named separately; failing both, the argument itself is returned.
     */
    public final String getLocalizedName(String lowerCode) {
        // A direct hit comes first. 'zh-tw' is a primary key, so it gives 'Chinese (Traditional)'
        // without any splitting.
        String localized = normalizeCode(lowerCode);
        // Any table hit ends here, with its name already shortened at the first comma.
        if (localized.length() > 0) {
            return localized;
        } else {
            // Locale.ROOT is used both for lowercasing here and for uppercasing the region below,
            // so the result does not depend on the device locale.
            Locale locale = Locale.ROOT;
            String lc = lowerCode.toLowerCase(locale);
            // StringUtilsKt.parseLocaleCodes returns a map that is read under 'lcode' and 'ccode'.
            // Each value is used only if it is a String, so a missing key or a non-string value
            // counts as absent.
            SimpleArrayMap ms = StringUtilsKt.parseLocaleCodes(lc);
            // Stays empty unless a language part was parsed and then named.
            String lcode = "";
            // Read from the parsed map; a null or non-string value fails the instanceof test.
            Object value = ms.get("lcode");
            if (value instanceof String) {
                // The language part goes through the same three-table lookup and comma cut as a
                // whole code does.
                lcode = this.normalizeCode((String)value);
            }

            // If no language part was named, the parsed region is ignored and the input comes back
            // unchanged.
            if (lcode.length() > 0) {
                // The builder starts with the English name of the language part.
                StringBuilder b = (new StringBuilder()).append(lcode);
                value = ms.get("ccode");
                // Stays empty when no region was parsed.
                String ccode = "";
                if (value instanceof String) {
                    // The region is printed in capitals, so 'gb' becomes 'GB'.
                    ccode = ((String)value).toUpperCase(locale);
                }

                // With no region, the result is just the language name.
                if (ccode.length() > 0) {
                    // For example, lcode 'en' and ccode 'gb' give 'English (GB)'.
                    b.append(" (" + ccode + ")");
                }

                // Always true once lcode is non-empty, because the builder already holds lcode.
                if (b.length() > 0) {
                    // The built name replaces the argument as the return value.
                    lowerCode = b.toString();
                }
            }

            // Returns the built name, or the argument as passed, in its original case, when
            // nothing could be named. An input whose parts name nothing, such as 'xx', comes back
            // as 'xx'.
            return lowerCode;
        }
    }

    /**
     * The same three-table walk as resolveIsoCode, but for the 'native' key. The key is matched
     * exactly and is not lowercased here, so callers must lowercase first, as getNativeName does.
     * The name is returned raw, commas included, and getNativeName does the cut.
     */
    public final String lookupNativeName(String lowerCode) {

        // Step 1, the primary table, whose entries carry 'native' in the tables built here.
        SimpleArrayMap map = getPrimaryMap();
        Object value;
        ArrayMap primaryEntry;
        // Region-tagged keys such as 'zh-cn' are matched whole here; nothing splits them.
        if (map.containsKey(lowerCode)) {
            value = map.get(lowerCode);
            // Same cast rule as in resolveIsoCode: every table value is an ArrayMap.
            primaryEntry = (ArrayMap)value;
            if (primaryEntry.containsKey("native")) {
                value = primaryEntry.get("native");
                // The raw native name is returned, possibly with several comma-separated forms.
                return (String)value;
            }
        }

        // Step 2. In the tables built here these entries have no 'native', so a key found here
        // falls through to the third table.
        SimpleArrayMap fallback = this.fallbackMap;
        ArrayMap fallbackEntry;
        // Reached for keys not in the primary table, such as 'deu'.
        if (fallback.containsKey(lowerCode)) {
            value = fallback.get(lowerCode);
            fallbackEntry = (ArrayMap)value;
            // The test keeps this step correct if a 'native' key is ever added to these entries.
            if (fallbackEntry.containsKey("native")) {
                value = fallbackEntry.get("native");
                return (String)value;
            }
        }

        // Step 3. Its entries hold only 'iso', so for the tables as built this step gives an empty
        // string.
        SimpleArrayMap extra = this.getExtraMap();
        // Not in any table: an empty string, never null.
        if (!extra.containsKey(lowerCode)) {
            // Miss; getNativeName then takes the English name.
            return "";
        } else {
            value = extra.get(lowerCode);
            ArrayMap extraEntry = (ArrayMap)value;
            // A present key without 'native' also gives an empty string, the same as the not-found
            // case.
            if (!extraEntry.containsKey("native")) { return ""; }
            value = extraEntry.get("native");
            // Returned raw, like the other two steps.
            return (String)value;
        }
    }

    /**
     * Returns the live array, not a copy. Changes a caller makes through put() alter this
     * manager's recents and are written by the next save(). addRecent swaps in a new array, so a
     * reference held from before no longer tracks later changes.
     */
    public final JSONArray getRecents() {
        // The same object save() writes under 'recents'.
        return this.recents;
    }

    /**
     * Returns the field itself; translateCodes() is the copying variant.
     */
    public final ArrayList getLanguageList() {
        // Changes a caller makes to this list also change what translateCodes() copies afterwards.
        return this.languageList;
    }

    /**
     * The current code named in that language's own words. For example, code 'fi' gives 'suomi'.
     * An unknown code such as 'xx' already comes back from getNativeName as 'xx'.
     */
    public final String getCurrentNativeName() {
        // Uses the same comma cut and English fallback as any other code.
        String nativeName = this.getNativeName(this.code);
        // Empty only when the code itself is empty.
        if (nativeName.length() == 0) {
            // Falls back to the raw code string.
            nativeName = this.code;
        }

        // The value getName() hands out.
        return nativeName;
    }

    /**
     * Inserts the code at the front of recents, or moves it there if already present, keeping the
     * rest in order. For example, [ja, en, ko] with addRecent('ko') becomes [ko, ja, en], and with
     * 'fr' becomes [fr, ja, en, ko]. It changes memory only, so save() must follow to persist. No
     * length limit is applied, so the list grows by one for each new code.
     */
    public final void addRecent(String lowerCode) {
        // The try exists so that any failure while building the array is passed on by rethrow.
        try {
            // getLocalizedName gives back its argument when nothing is named. A non-empty code
            // therefore always yields a non-empty name here and is accepted even if no table knows
            // it. Only an empty name reaches the retry.
            String name = getLocalizedName(lowerCode);
            if (name.length() == 0) {
                // Retries with whatever StringUtilsKt.beforeDash gives for the code.
                name = getLocalizedName(StringUtilsKt.beforeDash(lowerCode));
            }

            // Still empty: the recents are left as they were, and no error is raised.
            if (name.length() != 0) {
                // A new array is built instead of removing in place. This keeps the order of the
                // other codes and drops every earlier copy of this code, not just the first.
                JSONArray array = new JSONArray();
                // The code is stored as passed, not lowercased. Later comparisons are
                // case-sensitive.
                array.put(lowerCode);
                // The length is read once. this.recents is not replaced until the loop ends, so
                // the count stays valid.
                int count = this.recents.length();

                // Walks the old array from newest to oldest, so the new array keeps the relative
                // order of the other codes.
                for (int i = 0; i < count; ++i) {

                    // A JSON failure while reading an element is passed on by the catch below.
                    String recent = this.recents.getString(i);
                    // equals is exact and case-sensitive, so 'EN' and 'en' count as different
                    // entries.
                    if (!recent.equals(lowerCode)) {
                        // Every code other than this one is copied across, in its old position
                        // relative to the others.
                        array.put(recent);
                    }
                }
                // Swapped in only after the copy is complete. A failure part-way through the loop
                // leaves the old array in place.
                this.recents = array;
            }
        } catch (Throwable thrown) {
            // rethrow never returns; the throw keyword is there so the compiler sees this path
            // end. The original throwable propagates unchanged, a checked JSONException included,
            // without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Persists the current code and recents. Both puts come before the store's own save(), so one
     * save() covers both values.
     */
    public final void save() {
        // The code is written as it stands, whatever setCode stored.
        this.getStore().putString("code", this.code);
        // The array written is the current object, including any changes callers made through
        // getRecents().
        this.getStore().putArray("recents", this.recents);
        // Must come after both puts so that the write includes them.
        this.getStore().save();
    }

    /**
     * Memory only. The code is not checked against the tables, recents are not updated, and
     * nothing is saved; addRecent and save() are separate calls.
     */
    public final void setCode(String code) {
        // Replaces the code that getCode(), getName() and the next save() will use.
        this.code = code;
    }

    /**
     * Same object as ted(), returned without copying.
     */
    public final ArrayMap getExtraMap() {
        // The English-only table, tried last by both lookups.
        return this.englishNames;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast converts nothing at run time, because T is erased. It only lets the
        // compiler accept throwing a Throwable from a method that declares just T, and the call
        // site infers T as RuntimeException.
        throw (T) thrown;
    }
}
