/*
 * Opens the preference stores lazily. load() creates the main prefs store, the favorites store and
 * the Talk view over the prefs store, and the favorites and talk getters call it on first use. The
 * search history store is created separately on its first request and does not depend on load().
 * Each Talk setter writes one key, saves at once and logs the choice. getLanguage falls back to
 * the current locale's code.
 */
package app.talk;

import app.ui.PrefsStore;
import app.ui.StringListStore;

/**
 * App-wide preferences: the looked-up words kept as favorites, the talk searches and the last
 * choices of the talk list (language, topic, sort, duration). Created by StatefulHostBase, which calls load() once.
 */
public final class Prefs {
    /**
     * Set only at the end of load(), so a getter that runs first starts the loading. Calling
     * load() again replaces both stores and the Talk with new ones.
     */
    private boolean loaded;
    private PrefsStore store;
    private StringListStore favorites;
    private Talk talk;
    private StringListStore searchHistory;

    public final boolean isLoaded() {
        return this.loaded;
    }

    /**
     * Opens both stores; the favorites file and the "talk" entry are read here.
     */
    public final void load() {
        this.store = new PrefsStore(AppFiles.buildTextUrl$default("Prefs.1", null, 1, null));
        this.favorites = new StringListStore(AppFiles.buildTextUrl$default("Favorites.1", null, 1, null));
        this.talk = new Talk(this.store);
        this.loaded = true;
    }

    public final StringListStore getFavorites() {
        if (!this.loaded) {
            this.load();
        }
        return this.favorites;
    }

    /**
     * The submitted talk searches, kept in their own file.
     */
    public final StringListStore getSearchHistory() {
        if (this.searchHistory == null) {
            // Created on the first call and reused afterwards; load() neither creates nor replaces
            // it.
            this.searchHistory = new StringListStore(AppFiles.buildTextUrl$default("SearchHistory.1", null, 1, null));
        }
        return this.searchHistory;
    }

    /**
     * The language chosen for the talks; until one is chosen, the current language code.
     */
    public final String getLanguage() {
        String language = getTalk().store.getString("talk.language");
        // Both a missing key and an empty string count as unset. After setLanguage(""), for
        // example, this returns the locale code.
        return language != null && language.length() > 0 ? language : AppContext.instance.getLocale().getCode();
    }

    /** The text size of the zoom panel's label: the label style of the app's sizes. */
    public final app.ui.Dimens.DimenValue fontSize() {
        return AppContext.instance.getSizes().getLabel();
    }

    public final Talk getTalk() {
        if (!this.loaded) {
            this.load();
        }
        return this.talk;
    }

    /**
     * The talk list choices; each setter writes the value under "talk" and saves at once, and
     * writes the choice to the talks log (MovieLog), which marks the day on the History calendar.
     */
    public static final class Talk {
        private final PrefsStore store;

        Talk(PrefsStore store) {
            this.store = store;
        }

        /**
         * Every put saves the whole store right away, so setting four choices saves four times.
         */
        private final void put(String key, String value) {
            this.store.putString(key, value);
            this.store.save();
        }

        public final void setLanguage(String language) {
            this.put("talk.language", language);
            AppContext.instance.getLogs().getMovieLog().logLanguage(language);
        }

        public final void setTopic(String topic) {
            this.put("talk.topic", topic);
            AppContext.instance.getLogs().getMovieLog().logTopic(topic);
        }

        public final void setSort(String sort) {
            this.put("talk.sort", sort);
            AppContext.instance.getLogs().getMovieLog().logSort(sort);
        }

        public final void setDuration(String duration) {
            this.put("talk.duration", duration);
            AppContext.instance.getLogs().getMovieLog().logDuration(duration);
        }
    }
}
