/*
 * Base for panels that look up a word. lookup shows a toast and detects the language from the
 * word's lowercase form and a hint taken from the given language. It then opens the lazily created
 * LookupDialog and hides the toast. When the dialog's completion runs, the normalized word is
 * added to favorites, recent words and the vocabulary log. The dialog takes whichever listener is
 * set when it is first built, so setListener must come first; onRelease destroys the dialog.
 */
package app.talk2;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import android.content.res.Configuration;
import android.view.View;

import app.talk.AppContext;
import app.talk.LookupDialog;
import app.ui.AppConfig;
import app.ui.DeckItem;
import app.ui.HostActivity;
import app.ui.MathUtilsKt;
import app.ui.Screen;
import app.ui.StringUtilsKt;
import app.dictation.TextUtilsKt;

import java.util.Locale;

public abstract class LookupPanelBase extends PanelBase {

    private LookupDialog dialog;
    private DictionaryPanel.PanelListener listener;

    public LookupPanelBase(HostActivity act) {
        super(act);
        Intrinsics.checkNotNullParameter(act, "act");
    }

    public final LookupDialog getLookupDialog() {
        if (dialog == null) {
            LookupDialog d = new LookupDialog(getHost(), getHost().getContainerView());
            d.setListener(listener);
            dialog = d;
        }
        LookupDialog c = dialog;
        Intrinsics.checkNotNull(c);
        return c;
    }

    public final void setDictionaryListener(DictionaryPanel.PanelListener l) { listener = l; }

    public final void setListener(DictionaryPanel.PanelListener l) { setDictionaryListener(l); }

    public void lookup(View sender, String word, String lang, boolean longClick) {
        Intrinsics.checkNotNullParameter(sender, "sender");
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(lang, "lang");
        MathUtilsKt.noOp(this, word.length() > 0);
        // An empty language gives an empty hint without calling beforeDash.
        String currentLang = lang.length() > 0 ? StringUtilsKt.beforeDash(lang) : "";
        // Stays up until the detection callback hides it.
        getHost().getToastHelper().show();
        // Locale.ROOT keeps case mapping the same on every device locale. Only detection sees the
        // lowercase form; the dialog gets the word as given.
        String lowerText = word.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerText, "this as java.lang.String).toLowerCase(Locale.ROOT)");
        TextUtilsKt.detectLanguage(lowerText, currentLang, code -> {
            Intrinsics.checkNotNullParameter(code, "code");
            getHost().getToastHelper().hide();
            showLookupDialog(sender, word, (String) code, longClick);
            return Unit.INSTANCE;
        });
        // Pops the top screen only when config is not loading (no loading overlay: the language
        // came back at once), the deck has items, and the host holds that screen.
        AppConfig cfg = AppContext.instance;
        if (!cfg.isLoading() && !cfg.getDeck().getItems().isEmpty()) {
            DeckItem top = cfg.getDeck().getCurrent();
            if (top instanceof Screen) {
                if (getHost().hasScreen((Screen) top)) {
                    getHost().popScreen();
                }
            }
        }
    }

    /** Opens the lookup for a word held on a page; the same as lookup. */
    public final void showFor(View sender, String word, String lang, boolean longClick) {
        lookup(sender, word, lang, longClick);
    }

    /**
     * False when no dialog has been built yet.
     */
    public boolean isDialogShowing() {
        DictionaryPanel c = dialog;
        if (c == null) return false;
        if (c.hasOpenPanels()) return true;
        return false;
    }

    public void onConfigChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        DictionaryPanel c = dialog;
        if (c != null) c.relayout();
    }

    /**
     * Clearing the field makes the next lookup build a new dialog.
     */
    public void onRelease() {
        DictionaryPanel c = dialog;
        if (c != null) c.destroy();
        dialog = null;
        onReleased();
    }

    private final void showLookupDialog(View sender, String text, String preferredLang, boolean immediate) {
        getLookupDialog().showLookup(sender, text, preferredLang, immediate, () -> {
            onLookupStarted(sender);
            // Favorites, recent words and the log all get the normalized form, not the shown text.
            String normalized = WordUtils.normalize(text);
            AppContext c = AppContext.instance;
            // Adds the normalized word to favorites only once and saves only when it was actually
            // added, while recent words get every lookup, duplicates included, and so does the
            // History's vocabulary log (as searched).
            if (!c.getPrefs().getFavorites().contains(normalized)) {
                c.getPrefs().getFavorites().add(normalized);
                c.getPrefs().getFavorites().save();
            }
            c.getRecentWords().getItems().add(normalized);
            c.getLogs().getVocabularyLog().logSearched(normalized);
            return Unit.INSTANCE;
        });
    }

    /**
     * Both are final and do nothing, so subclasses cannot hook into them.
     */
    public final void onReleased() {}
    public final void onLookupStarted(View sender) { Intrinsics.checkNotNullParameter(sender, "sender"); }
}
