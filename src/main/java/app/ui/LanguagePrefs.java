package app.ui;

import app.talk.AppContext;

import kotlin.jvm.internal.Intrinsics;

/**
 * Subclasses pick the prefs file name; the translate language is kept there.
 */
public abstract class LanguagePrefs {
    private PrefsStore translateLanguage = null;
    /**
     * The default comes from the app locale and is read once, when the object is built.
     */
    private String languageCode = AppContext.config.getLocaleInfo().getLanguage();

    public final String getTranslateLanguage() {
        String code = getPrefs().getString("googleTranslateLangCode");
        // A stored code wins; with none stored, the last value set or the locale code is returned.
        return code == null ? this.languageCode : code;
    }

    public abstract String getPrefsName();

    protected final PrefsStore getPrefs() {
        // Created lazily, because getPrefsName is abstract and must not be called while the base
        // constructor runs.
        if (translateLanguage == null) {
            this.translateLanguage = new PrefsStore(getPrefsName());
        }
        return translateLanguage;
    }

    public final void setTranslateLanguage(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        languageCode = value;
        getPrefs().putString("googleTranslateLangCode", value);
    }

    /** Writes the stored values to their file; the setters only change them in memory. */
    public final void save() {
        getPrefs().save();
    }

    // The host's delayed write (scheduleRefresh) names it flush.
    public final void flush() {
        save();
    }

    // The names the lookup panels use for the translate language.
    // The translation page's target language.
    public final String getLanguage() {
        return getTranslateLanguage();
    }

    public final String translateLang() {
        return getTranslateLanguage();
    }

    public final String translateLangCode() {
        return getTranslateLanguage();
    }

    public final void setTranslateLang(String value) {
        setTranslateLanguage(value);
    }

    public final void setTranslateLangCode(String value) {
        setTranslateLanguage(value);
    }

    public final void clearPrefs() {
        // After clearing, getTranslateLanguage falls back to languageCode, which keeps the last
        // value set.
        this.getPrefs().clear();
    }

}
