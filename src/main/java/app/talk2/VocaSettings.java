/*
 * Adds vocabulary preferences to the inherited playback settings: a pronounce flag and a
 * text-search mode kept in prefs, plus aliases over the inherited sentence font size.
 */
package app.talk2;

import kotlin.jvm.internal.Intrinsics;

import app.ui.MatchMode;

import app.dictation.PlaybackSettings;

public abstract class VocaSettings extends PlaybackSettings {
    private boolean defaultPronounce;
    private MatchMode textSearchMode;

    public VocaSettings() {
        super();
        this.defaultPronounce = true;
        this.textSearchMode = MatchMode.Match;
    }

    public final boolean getPronounce() {
        final Boolean vocaPronounce = this.getPrefs().getBoolean("vocaPronounce");
        // A stored value wins; with none stored, the in-memory default is used, which starts true
        // and follows the last setPronounce call.
        return (vocaPronounce != null) ? vocaPronounce : this.defaultPronounce;
    }

    public final boolean isPronounceOn() {
        return getPronounce();
    }

    public final void setPronounceOn(final boolean pronounce) {
        setPronounce(pronounce);
    }

    public final int sentenceFontSize() {
        return getVocaSentenceFontSize();
    }

    public final void setSentenceFontSize(final int size) {
        setVocaSentenceFontSize(size);
    }

    /** The sentence text size as a text view takes it. */
    public final float textSize() {
        return getVocaSentenceFontSize();
    }

    public final MatchMode getTextSearch() {
        final Number c = this.getPrefs().getNumber("vocaTextSearch");
        // Absent or 0 means Match; any other stored number means Contain, which fits the 0 or 1
        // that setTextSearch writes.
        return (c == null || Intrinsics.areEqual(c, 0)) ? MatchMode.Match : MatchMode.Contain;
    }

    public final void setPronounce(final boolean pronounce) {
        // Updates the in-memory fallback and the stored value together.
        this.getPrefs().putBoolean("vocaPronounce", this.defaultPronounce = pronounce);
    }

    public final void setTextSearch(final MatchMode textSearchMode) {
        Intrinsics.checkNotNullParameter(textSearchMode, "value");
        this.textSearchMode = textSearchMode;
        this.getPrefs().putInt("vocaTextSearch", (textSearchMode == MatchMode.Match) ? 0 : 1);
    }
}
