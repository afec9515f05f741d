/*
 * Specialises DictionaryPanel for a host activity and container. Its showLookup passes every
 * argument unchanged to showWord.
 */
package app.talk;

import android.view.View;
import android.view.ViewGroup;

import app.talk2.DictionaryPanel;
import app.ui.HostActivity;

import kotlin.jvm.functions.Function0;

/**
 * The dictionary panel a lookup handler opens for a word: DictionaryPanel shown from the word's
 * view.
 */
public final class LookupDialog extends DictionaryPanel {
    public LookupDialog(HostActivity act, ViewGroup parent) {
        super(act, parent);
    }

    /**
     * onShown is a raw Function0, so Java callers may pass any no-argument lambda.
     */
    public final void showLookup(View sender, String word, String lang, boolean showLink, Function0 onShown) {
        showWord(sender, word, lang, showLink, onShown);
    }
}
