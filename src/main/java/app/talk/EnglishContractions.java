/*
 * Decides whether a typed contraction stands for a given expansion. isEquivalent turns every
 * apostrophe-like character in the typed text into a straight apostrophe. matchesContraction then
 * looks for a table pair matching both sides, ignoring case, and failing that tries the generic
 * "'s" for " is" rule. The check runs one way only: the first argument is the contracted form and
 * the second the expansion, so ("can't", "cannot") matches but ("cannot", "can't") does not.
 */
package app.talk;

import app.ui.MathUtilsKt;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class EnglishContractions extends TextMatcher {
    /**
     * Contraction-to-expansion pairs. One contraction may appear several times with different
     * expansions (he's as "he is" and "he has"), so every pair is scanned rather than looked up by
     * key. A few pairs hold no apostrophe, such as "he had" to "he would", and match two plain
     * phrases.
     */
    private final ArrayList pairs = CollectionsKt.arrayListOf(new Pair[]{new Pair("aren't", "are not"), new Pair("can't", "cannot"), new Pair("couldn't", "could not"), new Pair("could've", "could have"), new Pair("didn't", "did not"), new Pair("doesn't", "does not"), new Pair("don't", "do not"), new Pair("hadn't", "had not"), new Pair("hasn't", "has not"), new Pair("haven't", "have not"), new Pair("he'd", "he would"), new Pair("he had", "he would"), new Pair("he'll", "he will"), new Pair("he's", "he is"), new Pair("he's", "he has"), new Pair("I'd", "I would"), new Pair("I had", "I would"), new Pair("I'll", "I will"), new Pair("I'm", "I am"), new Pair("I've", "I have"), new Pair("isn't", "is not"), new Pair("it'd", "it would"), new Pair("it'll", "it will"), new Pair("it's", "it is"), new Pair("it's", "it has"), new Pair("let's", "let us"), new Pair("ma'am", "madam"), new Pair("mightn't", "might not"), new Pair("might've", "might have"), new Pair("mustn't", "must not"), new Pair("must've", "must have"), new Pair("needn't", "need not"), new Pair("oughtn't", "ought not"), new Pair("shan't", "shall not"), new Pair("she'd", "she had"), new Pair("she'd", "she would"), new Pair("she'll", "she will"), new Pair("she's", "she is"), new Pair("she's", "she has"), new Pair("shouldn't", "should not"), new Pair("should've", "should have"), new Pair("that'd", "that would"), new Pair("that'll", "that will"), new Pair("that's", "that is"), new Pair("that's", "that has"), new Pair("there'd", "there would"), new Pair("there had", "there would"), new Pair("there'll", "there will"), new Pair("there's", "there is"), new Pair("there has", "there is"), new Pair("they'd", "they had"), new Pair("they'd", "they would"), new Pair("they'll", "they will"), new Pair("they're", "they are"), new Pair("they've", "they have"), new Pair("wasn't", "was not"), new Pair("we'd", "we had"), new Pair("we'd", "we would"), new Pair("we'll", "we will"), new Pair("we're", "we are"), new Pair("we've", "we have"), new Pair("weren't", "were not"), new Pair("what'll", "what will"), new Pair("what're", "what are"), new Pair("what's", "what is"), new Pair("what's", "what has"), new Pair("what've", "what have"), new Pair("where'd", "where did"), new Pair("where's", "where is"), new Pair("where's", "where has"), new Pair("who'd", "who had"), new Pair("who'd", "who would"), new Pair("who'll", "who will"), new Pair("who's", "who is"), new Pair("who's", "who has"), new Pair("who've", "who have"), new Pair("why'd", "why did"), new Pair("won't", "will not"), new Pair("wouldn't", "would not"), new Pair("would've", "would have"), new Pair("you'd", "you had"), new Pair("you'd", "you would"), new Pair("you'll", "you will"), new Pair("you're", "you are"), new Pair("you've", "you have")});

    /**
     * Returns true on the first pair whose two sides both match; a pair whose left side alone
     * matches doesn't stop the scan, so a repeated contraction gets to try each of its expansions.
     */
    private final boolean matchesContraction(String source, String target) {
        MathUtilsKt.noOp(this, containsApostrophe(source));
        ArrayList<Pair> list = this.pairs;
        for (Pair token : list) {
            String prefix = (String) token.getFirst();
            String suffix = (String) token.getSecond();
            if (sameText(source, prefix) && sameText(target, suffix)) {
                return true;
            }
        }
        // Fallback for phrases not in the table: if the target ends in " is", the rest of it plus
        // "'s" must equal the source. For example, target "the dog is" gives prefix "the dog" and
        // combined "the dog's", which matches a source of "the dog's".
        for (Pair token : CollectionsKt.arrayListOf(new Pair[]{new Pair("'s", " is")})) {
            String contraction = (String) token.getFirst();
            String suffix = (String) token.getSecond();
            // Strict length check: a target that is only " is" is rejected, so an empty prefix
            // never forms a bare "'s".
            if (target.length() > suffix.length()) {
                String endPart = target.substring(target.length() - suffix.length());
                Intrinsics.checkNotNullExpressionValue(endPart, "this as java.lang.String).substring(startIndex)");
                if (sameText(endPart, suffix)) {
                    StringCompanionObject util = StringCompanionObject.INSTANCE;
                    String prefix = target.substring(0, target.length() - suffix.length());
                    Intrinsics.checkNotNullExpressionValue(prefix, "this as java.lang.String…ing(startIndex, endIndex)");
                    String combined = String.format("%s%s", Arrays.copyOf(new Object[]{prefix, contraction}, 2));
                    Intrinsics.checkNotNullExpressionValue(combined, "format(format, *args)");
                    if (sameText(source, combined)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Case is ignored, so a typed "i'm" matches the table's "I'm".
    private final boolean sameText(String a, String b) {
        return a.equalsIgnoreCase(b);
    }

    // The apostrophe forms are the matcher's separator characters (', `, and the curly quotes).
    private final boolean isApostrophe(char ch) {
        return isSeparator(ch);
    }

    /**
     * Copies the text with each separator character replaced by a straight apostrophe, so typed
     * curly or backtick forms line up with the table keys, which use straight apostrophes.
     */
    private final String replaceApostrophes(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (isApostrophe(ch)) {
                ch = '\'';
            }
            sb.append(ch);
        }
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, "sb.toString()");
        return result;
    }

    @Override
    public boolean shouldSkip(String text) {
        Intrinsics.checkNotNullParameter(text, "s");
        return false;
    }

    @Override
    public boolean containsApostrophe(String text) {
        Intrinsics.checkNotNullParameter(text, "s");
        for (int i = 0; i < text.length(); i++) {
            if (isApostrophe(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEquivalent(String source, String apostrophe) {
        Intrinsics.checkNotNullParameter(source, "s1");
        Intrinsics.checkNotNullParameter(apostrophe, "s2");
        MathUtilsKt.noOp(this, containsApostrophe(source));
        // Only the first argument is normalized; the second is compared exactly as given.
        return matchesContraction(replaceApostrophes(source), apostrophe);
    }
}
