/*
 * Translation settings for the vocabulary: the file suffixes for options and selections, and the
 * provider source path built from o/VocaProvider.2. It uses the /voca dictionary name and the
 * shared ServerRequest as its service.
 */
package app.talk;

import app.talk2.TranslationSettings;
import app.ui.CachedJsonStore;

public final class VocaSettingsProvider extends TranslationSettings {
    @Override
    public String getOptionsSuffix() {
        return "options.1";
    }

    @Override
    public String getSourceLanguage() {
        return AppFiles.buildResourceUrl$default("o/VocaProvider.2", null, 1, null);
    }

    @Override
    public String getLabelsSuffix() {
        return "selected.1";
    }

    @Override
    public CachedJsonStore getService() {
        return AppContext.INSTANCE.getPreferences();
    }

    @Override
    public String getDictionaryName() {
        return "/voca";
    }
}
