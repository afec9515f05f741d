/*
 * A word lookup panel for a host activity. Every lookup path ends in the overriding four-argument
 * lookup, which replaces an empty language with English before the base panel runs.
 */
package app.talk;

import android.view.View;

import androidx.annotation.NonNull;

import app.talk2.LookupPanelBase;
import app.ui.HostActivity;

import kotlin.jvm.internal.Intrinsics;

public class WordLookupHandler extends LookupPanelBase {
    public WordLookupHandler(@NonNull HostActivity act) {
        super(act);
        Intrinsics.checkNotNullParameter(act, "act");
    }

    /** A plain tap on a word: the lookup without the keyword link. */
    public final void lookup(@NonNull View v, @NonNull String word, @NonNull String lang) {
        lookup(v, word, lang, false);
    }

    /**
     * The same as the four-argument lookup under another name, with show passed through unchanged.
     */
    public final void lookUpWord(@NonNull View v, @NonNull String word, @NonNull String lang, boolean show) {
        lookup(v, word, lang, show);
    }

    @Override
    public void lookup(@NonNull View v, @NonNull String word, @NonNull String lang, boolean show) {
        Intrinsics.checkNotNullParameter(v, "sender");
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(lang, "lang");
        // Only an empty string is replaced: "" becomes "en", and any other code is kept as given.
        super.lookup(v, word, lang.length() == 0 ? "en" : lang, show);
    }
}
