package app.talk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.talk2.StatefulHostBase;
import app.ui.MathUtilsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Process-wide holder. Each getter creates its object on first call; reset() drops the nullable
 * ones so later calls build fresh instances.
 */
public final class AppContext extends StatefulHostBase {

    /**
     * These three Lazy values are computed on first read and then kept; reset() does not touch
     * them. They need a live activity at that first read.
     */
    private static final Lazy appName = LazyKt.lazy(AppNameProvider.INSTANCE);

    private static BookmarkStore dictionary;

    private static final Lazy appVersion = LazyKt.lazy(AppVersionProvider.INSTANCE);

    private static final Lazy packageName = LazyKt.lazy(PackageNameProvider.INSTANCE);

    public static final AppContext INSTANCE = new AppContext();
    public static final AppContext instance = INSTANCE, shared = INSTANCE, x = INSTANCE, global = INSTANCE, Companion = INSTANCE, current = INSTANCE, config = INSTANCE, services = INSTANCE;

    // The items a card hands to the modal it opens (dictation, repeater, scripts); set before presentModal.
    private static app.dictation.ItemHolder pendingItem;

    public final void setPendingItem(app.dictation.ItemHolder holder) {
        pendingItem = holder;
    }

    private static app.dictation.DictationSession dictationSession;

    /** The lines a keyword list hands to the dictation modal. */
    public final app.dictation.DictationSession getDictationSession() {
        return dictationSession;
    }

    public final void setDictationSession(app.dictation.DictationSession session) {
        dictationSession = session;
        // The modal reads the pending item, so the list's lines are handed over as the newest one.
        if (session != null) pendingItem = session.toHolder();
    }

    public final app.dictation.ItemHolder getPendingItem() {
        return pendingItem;
    }

    @Nullable
    private static SettingsPreferences dataStore;

    @Nullable
    private static SyncDateTracker dateSync;

    private static DictationLabels labels;

    @Nullable
    private static AppTheme playerState;

    @Nullable
    private static ServerRequest preferences;

    private static boolean ready;

    @Nullable
    private static TabIconProvider tabIcons;

    @Nullable
    private static YoutubeCaptionLoader captions;

    private static final ActivityTracker activityTracker = new ActivityTracker();

    private AppContext() {
    }

    /**
     * The current activity; the Application sets it. Callers read it under these names.
     */
    @NonNull
    public final ActivityTracker getActivityTracker() {
        return activityTracker;
    }

    @NonNull
    public final ActivityTracker getActivityRef() {
        return activityTracker;
    }

    @NonNull
    public final ActivityTracker getActivityHolder() {
        return activityTracker;
    }

    @NonNull
    public final ActivityTracker getHostHolder() {
        return activityTracker;
    }

    /**
     * Deck items register here while started; it is the deck stack's list.
     */
    @NonNull
    public final app.ui.FragmentStack getFragments() {
        return getFragmentStack();
    }

    /**
     * Each of the three base directories is created only when its path is non-empty and missing.
     * The mkdirs() result goes to noOp, so a failed create is not reported.
     */
    private final void createDirectories(Context act) {
        File file;
        boolean created;
        String dirUrl = AppFiles.buildTextUrl("", act);
        if (dirUrl.length() > 0) {
            file = new File(dirUrl);
            if (!file.exists()) {
                created = file.mkdirs();
                MathUtilsKt.noOp(this, created);
            }
        }

        dirUrl = AppFiles.buildCommentUrl("", act);
        if (dirUrl.length() > 0) {
            file = new File(dirUrl);
            if (!file.exists()) {
                created = file.mkdirs();
                MathUtilsKt.noOp(this, created);
            }
        }

        dirUrl = AppFiles.buildResourceUrl("", act);
        if (dirUrl.length() > 0) {
            file = new File(dirUrl);
            if (!file.exists()) {
                created = file.mkdirs();
                MathUtilsKt.noOp(this, created);
            }
        }

    }

    @NonNull
    public final String getAppName() {
        return (String) appName.getValue();
    }

    @NonNull
    public final String getServerUrl() {
        // An empty address list gives "". Otherwise the first address whose check against "http"
        // returns 0 wins. With no such address, kotlin.collections.CollectionsKt.random picks from the whole list.
        ArrayList servers = getActivityRef().get().getBilling().getProducts(false);
        if (!servers.isEmpty()) {
            Iterator iterator = servers.iterator();
            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                Intrinsics.checkNotNullExpressionValue(s, "s");
                if (kotlin.text.StringsKt.indexOf(s, "http", 0, false) == 0) {
                    return s;
                }
            }

            return (String) kotlin.collections.CollectionsKt.random(servers, kotlin.random.Random.Default);
        } else {
            return "";
        }
    }

    @NonNull
    public final String getAppVersion() {
        Object value = appVersion.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-appVersion>(...)");
        return (String) value;
    }

    @NonNull
    public final AppTheme getPlayerState() {
        // Rebuilt after resetPlayerState() or reset().
        if (playerState == null) {
            playerState = new AppTheme();
        }

        AppTheme _playerState = playerState;
        Intrinsics.checkNotNull(_playerState);
        return _playerState;
    }

    private static VocaDictionarySource vocabulary;

    /** Index of the words of the saved talks' transcripts, opened on first use. */
    public final VocaDictionarySource getVocabulary() {
        if (vocabulary == null) {
            vocabulary = new VocaDictionarySource();
        }
        return vocabulary;
    }

    public final VocaDictionarySource getVocaDictionary() {
        return getVocabulary();
    }

    /** The history calendar's view of the usage logs. */
    public final History history() {
        return getHistory();
    }

    /** The dictation, talk and vocabulary logs kept by the history. */
    public final app.dictation.UsageTracker getLogs() {
        return getHistory().getLogs();
    }

    @NonNull
    /** The sync state, as the dictionary panel names it. */
    public final SyncDateTracker sync() {
        return getDateSync();
    }

    public final SyncDateTracker getDateSync() {
        // Rebuilt after reset(), which also drops any date it held.
        if (dateSync == null) {
            dateSync = new SyncDateTracker();
        }

        SyncDateTracker _dateSync = dateSync;
        Intrinsics.checkNotNull(_dateSync);
        return _dateSync;
    }

    @NonNull
    public final TabIconProvider getTabIcons() {
        if (tabIcons == null) {
            tabIcons = new TabIconProvider();
        }

        TabIconProvider _tabIcons = tabIcons;
        Intrinsics.checkNotNull(_tabIcons);
        return _tabIcons;
    }

    @NonNull
    public final YoutubeCaptionLoader getCaptions() {
        // reset() leaves this instance in place.
        if (captions == null) {
            captions = new YoutubeCaptionLoader();
        }

        YoutubeCaptionLoader _captions = captions;
        Intrinsics.checkNotNull(_captions);
        return _captions;
    }

    @NonNull
    public final String getPackageName() {
        Object value = packageName.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-packageName>(...)");
        return (String) value;
    }

    @NonNull
    public final SettingsPreferences getDataStore() {
        if (dataStore == null) {
            dataStore = new SettingsPreferences();
        }

        SettingsPreferences _dataStore = dataStore;
        Intrinsics.checkNotNull(_dataStore);
        return _dataStore;
    }

    @NonNull
    public final DictationLabels getLabels() {
        if (labels == null) {
            labels = new DictationLabels();
        }

        DictationLabels _labels = labels;
        Intrinsics.checkNotNull(_labels);
        return _labels;
    }

    public final boolean getReady() {
        return ready;
    }

    @NonNull
    public final BookmarkStore getDictionary() {
        if (dictionary == null) {
            dictionary = new BookmarkStore();
        }

        BookmarkStore _dictionary = dictionary;
        Intrinsics.checkNotNull(_dictionary);
        return _dictionary;
    }

    @NonNull
    public final ServerRequest getPreferences() {
        if (preferences == null) {
            preferences = new ServerRequest();
        }

        ServerRequest _preferences = preferences;
        Intrinsics.checkNotNull(_preferences);
        return _preferences;
    }

    public final void setupStorage(@NonNull Context act) {
        Intrinsics.checkNotNullParameter(act, "act");
        this.createDirectories(act);
    }

    public final boolean isDictationActive() {
        // False when no activity is held, since instanceof fails on null.
        return getActivityRef().get() instanceof DictationActivity;
    }

    /**
     * Drops only the player state; the next getPlayerState() builds a new one.
     */
    public final void resetPlayerState() {
        playerState = null;
    }

    public final void setReady(boolean v) {
        ready = v;
    }

    // Appearance of the older buttons (com.dalvizo.MyButton, MyIconButton), made on first use.
    private static com.dalvizo.ButtonBackgrounds buttonBackgrounds;
    private static final com.dalvizo.ButtonTextColors buttonTextColors = new com.dalvizo.ButtonTextColors();
    private static final com.dalvizo.FontSizes fontSizes = new com.dalvizo.FontSizes();

    public final com.dalvizo.ButtonBackgrounds getButtonBackgrounds() {
        if (buttonBackgrounds == null) buttonBackgrounds = new com.dalvizo.ButtonBackgrounds();
        return buttonBackgrounds;
    }

    public final com.dalvizo.ButtonTextColors getButtonTextColors() {
        return buttonTextColors;
    }

    public final com.dalvizo.FontSizes getFontSizes() {
        return fontSizes;
    }

    // The talk lists and details read these objects under these names.
    public final ServerRequest getScheme() {
        return getPreferences();
    }

    public final SyncDateTracker getSchemeState() {
        return getDateSync();
    }

    public final app.ui.LanguageManager getLcode() {
        return getLanguageManager();
    }

    public final app.ui.LanguageManager getLocale() {
        return getLanguageManager();
    }

    public final Prefs getUserData() {
        return getPrefs();
    }

    public final app.ui.FragmentStack getFragmentState() {
        return getFragmentStack();
    }

    public final app.ui.FragmentStack getScreenState() {
        return getFragmentStack();
    }

    public final app.ui.DeviceInfo getStyle() {
        return getSettings();
    }

    public final app.ui.DeviceInfo getTheme() {
        return getSettings();
    }

    public final BookmarkStore getItemStore() {
        return getDictionary();
    }

    public final String getVersion() {
        return getAppVersion();
    }

    public final void setCaptions(YoutubeCaptionLoader loader) {
        captions = loader;
    }

    private static final Session session = new Session();
    private static final com.dalvizo.ResourceController resourceController = new com.dalvizo.ResourceController();
    private static app.billing.ScreenAccessPolicy accessPolicy;
    private static app.ui.HostActivity accessPolicyHost;

    /** The main screen's usage session (DictationActivity starts and stops it). */
    public final Session getSession() {
        return session;
    }

    /** The activity-bound resources the Application detaches and releases. */
    public final com.dalvizo.ResourceController getResourceController() {
        return resourceController;
    }

    public final ActivityTracker getHolder() {
        return activityTracker;
    }

    public final ActivityTracker activityTracker() {
        return activityTracker;
    }

    /** The colours of the current theme, the player state's. */
    public final AppTheme getColors() {
        return getPlayerState();
    }

    /** The deck items (the registered screens), as the nav bar walks them. */
    public final app.ui.FragmentStack getNavigation() {
        return getFragmentStack();
    }

    /** Screen, locale and device facts (model, OS version, install id ...). */
    public final app.ui.DeviceInfo getDeviceInfo() {
        return getSettings();
    }

    /** The app's id as the status and config servers know it: its package name. */
    public final String getAppId() {
        return getPackageName();
    }

    /** The edition name sent when no purchase flow can say it: the app's name. */
    public final String getDefaultName() {
        return getAppName();
    }

    /** The screen access rules of the current host activity, rebuilt when the host changes. */
    public final app.billing.ScreenAccessPolicy getAccessPolicy() {
        app.ui.HostActivity host = activityTracker.getHost();
        if (accessPolicy == null || (host != null && accessPolicyHost != host)) {
            accessPolicy = new app.billing.ScreenAccessPolicy(host);
            accessPolicyHost = host;
        }
        return accessPolicy;
    }

    private static boolean interstitialShowing;

    /** Set while an interstitial ad is on screen, so no second one is shown over it. */
    public final boolean isInterstitialShowing() {
        return interstitialShowing;
    }

    public final void setInterstitialShowing(boolean showing) {
        interstitialShowing = showing;
    }

    // The app-wide holders under the names their callers use. Each name hands back one of the
    // objects above (or of AppConfig), so several names share one holder.

    /** Colours: the theme colour holder. */
    public final AppTheme getPalette() {
        return getPlayerState();
    }

    public final AppTheme theme() {
        return getPlayerState();
    }

    public final AppTheme colors() {
        return getPlayerState();
    }

    /** The switch thumb and track tints. */
    public final app.ui.TintColors getSwitchColors() {
        return getTintColors();
    }

    /** Icons and backgrounds: the icon provider. */
    public final TabIconProvider getDrawables() {
        return getTabIcons();
    }

    public final TabIconProvider drawables() {
        return getTabIcons();
    }

    public final TabIconProvider getIcons() {
        return getTabIcons();
    }

    public final TabIconProvider icons() {
        return getTabIcons();
    }

    public final TabIconProvider getImages() {
        return getTabIcons();
    }

    public final TabIconProvider getSkin() {
        return getTabIcons();
    }

    public final TabIconProvider getStyles() {
        return getTabIcons();
    }

    /** Fonts: the font holder. */
    public final app.ui.FontHolder getFonts2() {
        return getFontHolder();
    }

    public final app.ui.FontHolder fonts() {
        return getFontHolder();
    }

    public final app.ui.FontHolder typefaces() {
        return getFontHolder();
    }

    public final app.ui.FontHolder getTypefaces() {
        return getFontHolder();
    }

    /** Text and dimension sizes: the sizes holder. */
    public final TalkListAdapter getTextSizes() {
        return getTalkListAdapter();
    }

    public final TalkListAdapter textSizes() {
        return getTalkListAdapter();
    }

    public final TalkListAdapter textStyles() {
        return getTalkListAdapter();
    }

    public final TalkListAdapter getImageLoader() {
        return getTalkListAdapter();
    }

    public final TalkListAdapter getMetrics() {
        return getTalkListAdapter();
    }

    /** Screen, clock, volume and dark-mode facts: the device info. */
    public final app.ui.DeviceInfo getDevice() {
        return getSettings();
    }

    public final app.ui.DeviceInfo getEnvironment() {
        return getSettings();
    }

    public final app.ui.DeviceInfo getClock() {
        return getSettings();
    }

    public final app.ui.DeviceInfo getPlayback() {
        return getSettings();
    }

    /** The platform name sent with the config request when no host activity names one. */
    public final String getPlatform() {
        return "android";
    }

    /** The device locale (its language goes with the config request). */
    public final java.util.Locale getLocaleInfo() {
        return java.util.Locale.getDefault();
    }

    /** The current activity. */
    public final ActivityTracker getContextHolder() {
        return activityTracker;
    }

    /** Labels and messages: the string holder. */
    public final DictationLabels getStrings() {
        return getLabels();
    }

    public final DictationLabels strings() {
        return getLabels();
    }

    public final DictationLabels getMessages() {
        return getLabels();
    }

    public final DictationLabels getDefaultTexts() {
        return getLabels();
    }

    public final DictationLabels getTts() {
        return getLabels();
    }

    /** Language names and codes: the language manager. */
    public final app.ui.LanguageManager getLanguages() {
        return getLanguageManager();
    }

    public final app.ui.LanguageManager languages() {
        return getLanguageManager();
    }

    /** The user settings (fonts sizes, translation language, pronounce ...). */
    public final SettingsPreferences settings() {
        return getDataStore();
    }

    public final SettingsPreferences preferences() {
        return getDataStore();
    }

    /** The font size ranges. */
    public final TalkListAdapter fontSizes() {
        return getSizes();
    }

    /** The talk list preferences (language, sort, topic, favourites). */
    public final Prefs prefs() {
        return getPrefs();
    }

    /** The saved talks. */
    public final BookmarkStore getMovieLibrary() {
        return getDictionary();
    }

    public final BookmarkStore getMovies() {
        return getDictionary();
    }

    public final BookmarkStore getTalks() {
        return getDictionary();
    }

    /** The player's audio focus; speech input marks its sessions on it. */
    public final app.ui.AudioFocusHelper getAudioFocus() {
        return getAudioFocusHelper();
    }

    public final app.ui.AudioFocusHelper getAudioState() {
        return getAudioFocusHelper();
    }

    /** The languages' keyboard (input method) names: the language display names. */
    public final app.ui.LanguageManager inputMethods() {
        return getLanguageManager();
    }

    /** Which characters belong to a language's writing systems. */
    public final LanguageScripts scripts() {
        return LanguageScripts.INSTANCE;
    }

    public final DownloadManager downloader() {
        return downloads();
    }

    public final DownloadManager getDownloads() {
        return downloads();
    }

    /** The screen and device state (dark mode, busy indicator). */
    public final app.ui.DeviceInfo getUi() {
        return display();
    }

    /** The bytes loaded so far, shown while a list reloads. */
    public final DownloadManager loadProgress() {
        return downloads();
    }

    public final DictationLabels titles() {
        return getLabels();
    }

    /** Downloads and their states. */
    public final DownloadManager downloads() {
        return getDownloadManager();
    }

    public final DownloadManager repository() {
        return getDownloadManager();
    }

    /** The config server's replies. */
    public final ServerRequest network() {
        return getPreferences();
    }

    /** Words looked up lately, kept by the vocabulary. */
    public final app.ui.StringListStore getRecentWords() {
        return getVocabulary().getHistory();
    }

    /** The deck stack (the registered screens) and its open items. */
    public final app.ui.FragmentStack getNavigator() {
        return getFragmentStack();
    }

    public final app.ui.FragmentStack getDeckRegistry() {
        return getFragmentStack();
    }

    public final app.ui.FragmentStack getWindows() {
        return getFragmentStack();
    }

    public final app.ui.FragmentStack screens() {
        return getFragmentStack();
    }

    public final app.ui.FragmentStack screenTracker() {
        return getFragmentStack();
    }

    /** The current activity. */
    public final ActivityTracker getActivities() {
        return activityTracker;
    }

    public final ActivityTracker getProvider() {
        return activityTracker;
    }

    public final ActivityTracker currentScreen() {
        return activityTracker;
    }

    public final ActivityTracker app() {
        return activityTracker;
    }

    public final ActivityTracker activities() {
        return activityTracker;
    }

    /** The package whose installed APK the device info measures: this app's own. */
    public final String targetPackageName() {
        return getPackageName();
    }

    /** Text sizes of the older views (com.dalvizo.MyButton ...). */
    public final com.dalvizo.FontSizes sizes() {
        return getFontSizes();
    }

    /** Device facts under the names the newer Kotlin screens use. */
    public final app.ui.DeviceInfo deviceInfo() {
        return getSettings();
    }

    public final app.ui.DeviceInfo screen() {
        return getSettings();
    }

    public final app.ui.DeviceInfo system() {
        return getSettings();
    }

    public final app.ui.DeviceInfo display() {
        return getSettings();
    }

    public final app.ui.DeviceInfo clock() {
        return getSettings();
    }

    /** The word tables per language. */
    public final ContractionFactory getDictionaries() {
        return getSheetStyles();
    }

    /** The glyphs the details lines mark offline and local talks with. */
    public final DictationLabels getMarkers() {
        return getStrings();
    }

    /** The screen stack, under the word test's name. */
    public final app.ui.FragmentStack getRouter() {
        return getNavigator();
    }

    /** The word buttons' text size. */
    public final app.ui.Dimens.DimenValue getTextStyle() {
        return getTextSizes().getTextStyle();
    }

    /** The usage logs, under the word test's name. */
    public final app.dictation.UsageTracker getStats() {
        return getLogs();
    }

    /** The history list keeps the screen on through a sync with beginList and endList. */
    public final app.ui.DeviceInfo getListTracker() {
        return getDeviceInfo();
    }

    /** The current activity, which the history list registers when its view is made. */
    public final ActivityTracker getLanguageInfo() {
        return getActivityTracker();
    }

    /** The built-in word dictionary the history list marks words from. */
    public final VocaDictionarySource getLookup() {
        return getVocabulary();
    }

    public final TalkListAdapter getTypography() {
        return getTextSizes();
    }

    /** The word tables per language, under the typing screens' name. */
    public final ContractionFactory getLanguageRegistry() {
        return getSheetStyles();
    }

    /** The settings the dictation screens read. */
    public final SettingsPreferences getDictation() {
        return getDataStore();
    }

    /** The dictionary (translation) providers. */
    public final VocaSettingsProvider dictionaries() {
        return getTranslationSettings();
    }

    public final DictationLabels getTexts() {
        return getLabels();
    }

    /** The saved talks. */
    public final BookmarkStore getLibrary() {
        return getDictionary();
    }

    public final BookmarkStore itemStore() {
        return getDictionary();
    }

    /** The vocabulary words and their bookmarks. */
    public final VocaDictionarySource wordStore() {
        return getVocabulary();
    }

    public final TabIconProvider backgrounds() {
        return getTabIcons();
    }

    public final TabIconProvider getAppConfig() {
        return getTabIcons();
    }

    public final app.ui.InterpolatorProvider getAnimationDefaults() {
        return getInterpolatorProvider();
    }

    public final AppTheme getDictationBase() {
        return getPlayerState();
    }

    /** The title shown when a screen names none: the app's name. */
    public final String getDefaultTitle() {
        return getAppName();
    }

    public final String getHeaderText() {
        return getAppName();
    }

    /** Whether the lists show only downloaded talks; the same flag as isSyncEnabled. */
    public final boolean isOffline() {
        return getEnabled();
    }

    public final void setOffline(boolean v) {
        setEnabled(v);
    }

    public final java.util.ArrayList getPages() {
        return getFragmentStack().getFragments();
    }

    /** The app is in front: its current host activity is resumed (a prompt posted earlier may then show). */
    public final boolean isActive() {
        app.ui.HostActivity host = activityTracker.getHost();
        return host != null && host.isHostResumed();
    }

    public final boolean isSyncEnabled() {
        return getEnabled();
    }

    public final void setSyncEnabled(boolean v) {
        setEnabled(v);
    }

    private static ContractionFactory sheetStyles;
    private static VocaSettingsProvider translationSettings;
    private static speech.TtsSpeaker speech;
    private static java.util.Timer timers;
    private static app.ui.EventStore analytics;

    /** The word-splitting tables, one per language. */
    public final ContractionFactory getSheetStyles() {
        if (sheetStyles == null) {
            sheetStyles = new ContractionFactory();
        }
        return sheetStyles;
    }

    /** The translation services and the chosen ones. */
    public final VocaSettingsProvider getTranslationSettings() {
        if (translationSettings == null) {
            translationSettings = new VocaSettingsProvider();
        }
        return translationSettings;
    }

    /** The app-wide text-to-speech engine, made on first use from the current activity's app context. */
    public final speech.TtsSpeaker getSpeech() {
        if (speech == null) {
            speech = new speech.TtsSpeaker(getActivityTracker().get().getApplicationContext(), s -> { });
        }
        return speech;
    }

    public final speech.TtsSpeaker speech() {
        return getSpeech();
    }

    private static final TaskQueue taskQueue = new TaskQueue();

    /** The tasks posted to the current host's handler (the overlays' timers post there). */
    public final TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public static final class TaskQueue {
        /** Drops every task still pending on the current host's handler. */
        public final void clear() {
            app.ui.HostActivity host = activityTracker.getHost();
            if (host != null) {
                host.getHandler().removeCallbacksAndMessages(null);
            }
        }
    }

    /** The app-wide timer; screens cancel it when destroyed. */
    public final java.util.Timer getTimers() {
        if (timers == null) {
            timers = new java.util.Timer();
        }
        return timers;
    }

    /** The event log kept on this device. */
    public final app.ui.EventStore analytics() {
        if (analytics == null) {
            analytics = new app.ui.EventStore("analytics");
        }
        return analytics;
    }

    @Override
    public void reset() {
        dictionary = null;
        dataStore = null;
        dateSync = null;
        labels = null;
        playerState = null;
        tabIcons = null;
        preferences = null;
        vocabulary = null;
        super.reset();
    }
}
