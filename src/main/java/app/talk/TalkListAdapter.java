package app.talk;

import app.dictation.ItemStoreBase;

public final class TalkListAdapter extends ItemStoreBase {

    // The player's text styles: subtitle lines and alerts take the primary size (L), info
    // messages the body size (G).
    public final DimenValue getSubtitle() {
        return getDimenL();
    }

    public final DimenValue getAlert() {
        return getDimenL();
    }

    public final DimenValue getInfo() {
        return getDimenG();
    }

    // Font size choices (sp) of the scripts, repeater, dictation and sentence texts and of the two
    // subtitle lines run from 10 to 30; the defaults are the primary size, the translation line
    // the body size.
    public final int getMinFontSize() {
        return 10;
    }

    public final int getMaxFontSize() {
        return 30;
    }

    // The sentence font size range and default as the word buttons' settings list them.
    public final int minSize() {
        return getMinFontSize();
    }

    public final int maxSize() {
        return getMaxFontSize();
    }

    public final int defaultSize() {
        return getDefaultVocaSentenceFontSize();
    }

    public final int getMinSubtitleSize() {
        return 10;
    }

    public final int getMaxSubtitleSize() {
        return 30;
    }

    public final int getMin() {
        return getMinSubtitleSize();
    }

    public final int getMax() {
        return getMaxSubtitleSize();
    }

    public final int getDefaultScriptsFontSize() {
        return getPrimarySize();
    }

    public final int getDefaultRepeaterFontSize() {
        return getPrimarySize();
    }

    public final int getDefaultDictationFontSize() {
        return getPrimarySize();
    }

    /** The dictation panel's text size: the user's dictation font size setting. */
    public final float dictationTextSize() {
        return AppContext.INSTANCE.settings().getDictationFontSize();
    }

    public final int getDefaultVocaSentenceFontSize() {
        return getPrimarySize();
    }

    public final int getDefaultSubtitleSize1() {
        return getPrimarySize();
    }

    public final int getDefaultSubtitleSize2() {
        return (int) getDimenG().getScaled();
    }

    public final int getDictationDefault() {
        return getDefaultSubtitleSize1();
    }

    public final int getTranslationDefault() {
        return getDefaultSubtitleSize2();
    }
}
