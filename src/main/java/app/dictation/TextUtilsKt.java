/*
 * Static text helpers for dictation: finding and removing bracketed spans, unwrapping paired tags,
 * collapsing whitespace, counting and resolving words through the vocabulary dictionary's word
 * index, keyword tests, tokenizing through StringUtilsKt.forEachWord, and guessing a text's
 * language with ML Kit. The language path is asynchronous. detectLanguage wraps identifyLanguage,
 * whose listeners close the identifier and pass a top tag, its confidence and a candidate list to
 * a callback, which detectLanguage reduces to one code. The cleaners share a loop that replaces
 * double spaces until the length stops changing.
 */
package app.dictation;

import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions;
import com.google.mlkit.nl.languageid.LanguageIdentifier;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import kotlin.ranges.IntRange;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import com.google.mlkit.nl.languageid.IdentifiedLanguage;

import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

import app.talk.AppContext;
import app.talk.MovieItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.ui.ErrorLogger;
import app.ui.MathUtilsKt;
import app.ui.StringUtilsKt;

public abstract class TextUtilsKt
{
    /**
     * Returns inclusive index ranges of bracketed spans for eight bracket pairs, ASCII and
     * fullwidth, sorted by start and then by end. A pair's pattern is the opener, a run of
     * non-closers, then the closer, so nesting is cut at the first closer. Example: in "(a (b) c)"
     * the match is 0..5, and in "x [y]" it is 2..4. Spans of different pairs may overlap.
     */
    public static ArrayList splitBracketed(String s)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        ArrayList results = new ArrayList();

        String seps[][] = {
            { "(", ")" }, { "[", "]" }, { "<", ">" }, { "{", "}" },
            { "\uff08", "\uff09" }, { "\uff5b", "\uff5d" }, { "\uff3b", "\uff3d" }, { "\uff5f", "\uff60" } };

        for (String sep0[] : seps)
        {
            StringCompanionObject a = StringCompanionObject.INSTANCE;

            String pat = String.format("\\%s[^\\%s]*\\%s", sep0[0], sep0[1], sep0[1]);

            Intrinsics.checkNotNullExpressionValue(pat, "format(format, *args)");

            Regex regex = new Regex(pat);

            for (Iterator it = regex.findAll(s, 0).iterator(); it.hasNext();)
            {
                MatchResult mr = (MatchResult) it.next();
                IntRange rng = mr.getRange();

                results.add(rng);
            }
        }

        CollectionsKt.sortWith(results, (IntRange lhs, IntRange rhs) -> compareRanges(lhs, rhs));

        return results;
    }

    /**
     * Orders by first index, then by last. Plain subtraction cannot overflow here because both
     * values are non-negative string indices.
     */
    private static int compareRanges(IntRange lhs, IntRange rhs)
    {
        return ((lhs.getFirst() == rhs.getFirst()) ? (lhs.getLast() - rhs.getLast()) : (lhs.getFirst() - rhs.getFirst()));
    }

    /**
     * The index maps the lowercased word to a map from integer key to list, and the list sizes are
     * summed. Example: keys 3 and 7 holding two entries and one entry give 3. An absent word gives
     * 0, and a key holding null throws at the check.
     */
    public static int getWordCount(String s)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        SimpleArrayMap dicts = AppContext.INSTANCE
            .getVocaDictionary()
            .getWordIndex();

        // Locale.ROOT keeps case folding independent of the device locale, so a Turkish locale,
        // for instance, does not change how "I" is lowered.
        String vn = s.toLowerCase(Locale.ROOT);

        ArrayMap dit = (ArrayMap) dicts.get(vn);
        if (dit == null)
        {
            return 0;
        }

        int r = 0;

        for (Iterator it = dit.keySet().iterator(); it.hasNext();)
        {
            Integer vk = (Integer) it.next();
            ArrayList vl = (ArrayList) dit.get(vk);

            Intrinsics.checkNotNull(vl);

            r += vl.size();
        }

        return r;
    }

    /**
     * Returns the default language shared by all movies the word leads to, or null. Each key
     * indexes the dictionary's names list, and the name is looked up in the movie library; a found
     * movie's default language goes into a set. Example: movies in "en" and "en" give "en", while
     * "en" and "fr" give null. A word with no entries, or with no movie found, also gives null.
     */
    public static String findSingleMatch(String s)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        String result = null;

        int res = getWordCount(s);
        if (res > 0)
        {
            ArraySet found = new ArraySet();

            SimpleArrayMap dicts = AppContext.INSTANCE
                .getVocaDictionary()
                .getWordIndex();

            String vn = s.toLowerCase(Locale.ROOT);

            ArrayMap dit = (ArrayMap) dicts.get(vn);
            if (dit != null)
            {
                for (Iterator it = dit.keySet().iterator(); it.hasNext();)
                {
                    Integer vk = (Integer) it.next();

                    AppContext ctx = AppContext.INSTANCE;

                    int size = ctx
                        .getVocaDictionary()
                        .getNames()
                        .size();

                    MathUtilsKt.noOp(s, (size > vk));

                    String name = (String) ctx
                        .getVocaDictionary()
                        .getNames()
                        .get(vk);

                    MovieItem movie = AppContext.INSTANCE.getMovieLibrary().findByName(name);
                    if (movie != null)
                    {
                        String vl = movie.getDefaultLanguage();

                        found.add(vl);
                    }
                }
            }

            if (found.size() == 1)
            {
                Object single = CollectionsKt.single(found);

                result = (String) single;
            }
        }

        return result;
    }

    public static boolean containsKeyword(String s, String keyword)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");
        Intrinsics.checkNotNullParameter(keyword, "keyword");

        // Case-insensitive substring test. An empty keyword is found at index 0, so it always
        // counts as contained.
        int index = StringsKt.indexOf(s, keyword, 0, true);

        boolean result = (index != -1);

        return result;
    }

    /**
     * Exact, case-sensitive equality against each element of a, so callers lower both sides first
     * when case must not matter.
     */
    public static boolean listContains(String s, ArrayList a, String keyword)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(keyword, "keyword");

        boolean result = false;

        for (String w : (ArrayList<String>) a)
        {
            if (Intrinsics.areEqual(w, keyword))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * An empty keyword list gives false. Otherwise every keyword must occur as a substring,
     * ignoring case, and the first miss ends the scan.
     */
    public static boolean containsAllKeywords(String s, ArrayList keywords)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");
        Intrinsics.checkNotNullParameter(keywords, "keywords");

        boolean result = false;

        if (!keywords.isEmpty())
        {
            result = true;

            for (String ws: (ArrayList<String>) keywords)
            {
                Intrinsics.checkNotNullExpressionValue(ws, "s");

                boolean found = containsKeyword(s, ws);

                if (!found)
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Whole-word variant: s is split into lowercase words with the default delimiters, and each
     * lowercased keyword must equal one of them. Example: for "Red Apple pie", ["apple", "PIE"]
     * gives true, but ["app"] gives false, which containsAllKeywords would accept.
     */
    public static boolean containsAllKeywordWords(String s, ArrayList keywords)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");
        Intrinsics.checkNotNullParameter(keywords, "keywords");

        boolean result = false;

        if (!keywords.isEmpty())
        {
            result = true;

            ArrayList words = splitNonBlankLowerDefault(s, null, 1, null);

            for (String ws: (ArrayList<String>) keywords)
            {
                Intrinsics.checkNotNullExpressionValue(ws, "s");

                String vn = ws.toLowerCase(Locale.ROOT);

                boolean found = listContains(s, words, vn);

                if (!found)
                {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    public static boolean containsDigit(String s)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        boolean result = false;

        for (char c: s.toCharArray())
        {
            // ':' is the character right after '9', so only ASCII 0 to 9 are accepted; fullwidth
            // and other digits are not.
            if ('0' <= c && c < ':')
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Reduces identifyLanguage's result and base to one code and passes it to completion, which
     * runs after this method has returned.
     */
    public static void detectLanguage(String s, final String base, final Function1 completion)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");
        Intrinsics.checkNotNullParameter(base, "base");
        Intrinsics.checkNotNullParameter(completion, "completion");

        identifyLanguage(s, new Function3()
        {
            public final void handle(String code, float confidence, ArrayList langs)
            {
                Intrinsics.checkNotNullParameter(code, "code");

                // With a top code and a non-empty base, base wins when base is "ja" and the code
                // is "zh", or when base is a candidate. Failing that, "en" wins if it is a
                // candidate, and otherwise the code itself. Example: base "fr" with top "de" and
                // candidates [de, en] gives "en". With no top code, base is used, or "en" if base
                // is empty.
                if (code.length() > 0)
                {
                    if (base.length() > 0)
                    {
                        if ((
                            Intrinsics.areEqual(base, "ja")
                                && Intrinsics.areEqual(code, "zh"))

                            || (langs != null
                                && langs.contains(base)))
                        {
                            completion.invoke(base);
                            return;
                        }

                        if (langs != null
                            && langs.contains("en"))
                        {
                            completion.invoke("en");
                            return;
                        }

                        completion.invoke(code);
                        return;
                    }

                    completion.invoke(code);
                    return;
                }
                else
                if (base.length() > 0)
                {
                    completion.invoke(base);
                    return;
                }

                completion.invoke("en");
            }

            @Override
            public Object invoke(Object o1, Object o2, Object o3)
            {
                this.handle((String) o1, ((Number) o2).floatValue(), (ArrayList) o3);
                return Unit.INSTANCE;
            }
        });
    }

    public static void identifyLanguage(String s, Function3 completion)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");

        // Candidates with confidence down to 0.01 are kept, so the list can include weak guesses.
        LanguageIdentificationOptions options = (
            new LanguageIdentificationOptions.Builder())
                .setConfidenceThreshold(0.01f)
                .build();

        LanguageIdentifier identifier = LanguageIdentification.getClient(options);

        Intrinsics.checkNotNullExpressionValue(identifier, "getClient(\n            L\u2026       .build()\n        )");

        // Both listeners close the identifier before forwarding, so it is released on success and
        // on failure alike.
        identifier.identifyPossibleLanguages(s)
            .addOnSuccessListener(list -> { identifier.close(); onLanguagesIdentified(completion, list); })
            .addOnFailureListener(e -> { identifier.close(); onLanguageError(completion, e); });
    }

    private static void onLanguagesIdentified(Function3 $completion, List list)
    {
        Intrinsics.checkNotNullParameter($completion, "$completion");

        ArrayList tags = new ArrayList();
        String topTag = "";
        // Starting at zero with a strict greater-than means the first of equally confident
        // candidates wins. An empty list leaves topTag empty, which detectLanguage treats as no
        // result.
        float topConfidence = 0.0f;

        for (IdentifiedLanguage il: (List<IdentifiedLanguage>) list)
        {
            String tag = il.getLanguageTag();
            Intrinsics.checkNotNullExpressionValue(tag, "il.languageTag");

            float confidence = il.getConfidence();
            if (confidence > topConfidence)
            {
                topTag = tag;
                topConfidence = confidence;
            }

            tags.add(tag);
        }

        // "en" is appended as a fallback candidate unless it is already present or one of ko, ja,
        // zh, th, ru or tr was identified. Example: [de] becomes [de, en], while [ja] stays [ja].
        if (tags.indexOf("en") == -1)
        {
            boolean found = false;

            for (String s: new String[]{ "ko", "ja", "zh", "th", "ru", "tr" })
            {
                if (tags.indexOf(s) != -1)
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                tags.add("en");
            }
        }

        $completion.invoke(topTag, topConfidence, tags);
    }

    private static void onLanguageError(Function3 $completion, Exception it)
    {
        Intrinsics.checkNotNullParameter($completion, "$completion");
        Intrinsics.checkNotNullParameter(it, "it");

        ErrorLogger.log(it);

        // A failure reports an empty tag, zero confidence and a null list; detectLanguage maps
        // this to base or "en" and checks langs for null.
        $completion.invoke("", 0.0f, null);
    }

    /**
     * Replaces each bracketed span by a space, using splitBracketed's patterns, then collapses
     * space runs. Example: "Song (live) [HD]" becomes "Song   [HD]", then "Song    ", then "Song
     * "; the trailing space is kept.
     */
    public static String stripBrackets(String s)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        String input = s;

        String seps[][] = {
            { "(", ")" }, { "[", "]" }, { "<", ">" }, { "{", "}" },
            { "\uff08", "\uff09" }, { "\uff5b", "\uff5d" }, { "\uff3b", "\uff3d" }, { "\uff5f", "\uff60" } };

        for (String sep0[] : seps)
        {
            StringCompanionObject a = StringCompanionObject.INSTANCE;

            String pat = String.format("\\%s[^\\%s]*\\%s", sep0[0], sep0[1], sep0[1]);

            Intrinsics.checkNotNullExpressionValue(pat, "format(format, *args)");

            Regex regex = new Regex(pat, RegexOption.IGNORE_CASE);

            input = regex.replace(input, " ");
        }

        int r1, r2;

        // Each pass turns non-overlapping pairs of spaces into one. A run of four therefore takes
        // two shrinking passes and a final pass with no change. Only the space character is
        // affected.
        do
        {
            r1 = input.length();

            String pat = "  ";

            Regex regex = new Regex(pat, RegexOption.IGNORE_CASE);

            input = regex.replace(input, " ");

            r2 = input.length();
        }
        while (r2 != r1);

        s = input;

        return s;
    }

    /**
     * Unwraps paired tags and keeps their content. The pattern needs an opening tag whose name
     * starts with a letter and a closing tag with the same name, matched through the
     * backreference; IGNORE_CASE lets lowercase names match. Unclosed tags, and content spanning a
     * line break, are left as they are, because "." does not match line terminators.
     */
    public static String stripTags(String s)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        String input = s;

        String pat = "<([A-Z][A-Z0-9]*)\\b[^>]*>(.*?)</\\1>";

        Regex regex = new Regex(pat, RegexOption.IGNORE_CASE);

        int r1, r2, r3;

        do
        {
            r1 = input.length();

                // One element is replaced per pass: group 0 is the whole element and group 2 its
                // content. Example: "<b><i>x</i></b>" becomes "<i>x</i>", then "x". Every
                // replacement removes tag text and shortens the string, so the loop ends on the
                // first pass that finds no match.
                MatchResult mr = regex.find(input, 0);
                if (mr != null)
                {
                    if (mr.getGroups().size() > 2)
                    {
                        MatchGroup mg1 = mr.getGroups().get(0);
                        MatchGroup mg2 = mr.getGroups().get(2);

                        if (mg1 != null && mg2 != null)
                        {
                            CharSequence charSequence = StringsKt.subSequence(input, mg2.getRange());

                            CharSequence charSequence1 = StringsKt.replaceRange(input, mg1.getRange(), charSequence);

                            input = String.valueOf(charSequence1);
                        }
                    }
                }

            r2 = input.length();
        }
        while (r2 != r1);

        do
        {
            r1 = input.length();

            pat = "  ";

            regex = new Regex(pat, RegexOption.IGNORE_CASE);

            input = regex.replace(input, " ");

            r3 = input.length();
        }
        while (r3 != r1);

        s = input;

        return s;
    }

    /**
     * Tab, newline, carriage return and space each become one space before runs are collapsed.
     * Example: "a", tab, newline, space, "b" becomes "a   b", then "a  b", then "a b". Leading and
     * trailing spaces stay, and other Unicode whitespace is untouched.
     */
    public static String collapseWhitespace(String s)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        String input = s;

        String pat = "[\\t\\n\\r ]";

        Regex regex = new Regex(pat, RegexOption.IGNORE_CASE);

        int r1, r2;

        input = regex.replace(input, " ");

        do
        {
            r1 = input.length();

            pat = "  ";

            regex = new Regex(pat, RegexOption.IGNORE_CASE);

            input = regex.replace(input, " ");

            r2 = input.length();
        }
        while (r2 != r1);

        s = input;

        return s;
    }

    /**
     * Collects each word that forEachWord reports, paired with its range. Empty words are skipped,
     * as are those for which isHanOrKanaOnly is true. A null delimiters value is passed through to
     * forEachWord.
     */
    public static ArrayList splitWithRanges(String s, String delimiters)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        final ArrayList h = new ArrayList();

        StringUtilsKt.forEachWord(s, new Function2()
        {
            public final void accept(String substring, IntRange substringRange)
            {
                Intrinsics.checkNotNullParameter(substring, "substring");
                Intrinsics.checkNotNullParameter(substringRange, "substringRange");

                if (substring.length() > 0)
                {
                    if (!StringUtilsKt.isHanOrKanaOnly(substring))
                    {
                        h.add(new Pair(substring, substringRange));
                    }
                }
            }

            @Override
            public Object invoke(Object o1, Object o2)
            {
                this.accept((String) o1, (IntRange) o2);
                return Unit.INSTANCE;
            }
        }, delimiters);

        return h;
    }

    public static ArrayList splitWithRangesDefault(String s, String delimiters, int i, Object obj)
    {
        // Bit 0 of the mask stands for an omitted delimiters argument, and obj is ignored.
        // Example: containsAllKeywordWords passes null with mask 1, which becomes
        // splitNonBlankLower(s, null).
        if ((i & 1) != 0)
            delimiters = null;

        return splitWithRanges(s, delimiters);
    }

    public static ArrayList splitNonBlank(String s, String delimiters)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        final ArrayList h = new ArrayList();

        StringUtilsKt.forEachWord(s, new Function2()
        {
            public final void accept(String substring, IntRange substringRange)
            {
                Intrinsics.checkNotNullParameter(substring, "substring");
                Intrinsics.checkNotNullParameter(substringRange, "substringRange");

                if (substring.length() > 0)
                {
                    if (!StringUtilsKt.isHanOrKanaOnly(substring))
                    {
                        h.add(substring);
                    }
                }
            }

            @Override
            public Object invoke(Object o1, Object o2)
            {
                this.accept((String) o1, (IntRange) o2);
                return Unit.INSTANCE;
            }
        }, delimiters);

        return h;
    }

    public static ArrayList splitNonBlankDefault(String s, String delimiters, int i, Object obj)
    {
        if ((i & 1) != 0)
            delimiters = null;

        return splitNonBlank(s, delimiters);
    }

    /**
     * Same words as splitNonBlank, lowered with Locale.ROOT to match the keyword folding in
     * containsAllKeywordWords.
     */
    public static ArrayList splitNonBlankLower(String s, String delimiters)
    {
        Intrinsics.checkNotNullParameter(s, "<this>");

        ArrayList l1 = splitNonBlank(s, delimiters);
        ArrayList l2 = new ArrayList();

        for (String w : (ArrayList<String>) l1)
        {
            Intrinsics.checkNotNullExpressionValue(w, "s");

            String wl = w.toLowerCase(Locale.ROOT);

            l2.add(wl);
        }

        return l2;
    }

    public static ArrayList splitNonBlankLowerDefault(String s, String delimiters, int i, Object obj)
    {
        if ((i & 1) != 0)
            delimiters = null;

        return splitNonBlankLower(s, delimiters);
    }
}
