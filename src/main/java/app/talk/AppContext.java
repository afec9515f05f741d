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
    public static final AppContext instance = INSTANCE, shared = INSTANCE, x = INSTANCE, global = INSTANCE, Companion = INSTANCE, current = INSTANCE, config = INSTANCE;

    // The items a card hands to the modal it opens (dictation, repeater, scripts); set before presentModal.
    private static app.dictation.ItemHolder pendingItem;

    public final void setPendingItem(app.dictation.ItemHolder holder) {
        pendingItem = holder;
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
    public final ArrayList getFragments() {
        return getFragmentStack().getFragments();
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

    @NonNull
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

    public final BookmarkStore getItemStore() {
        return getDictionary();
    }

    public final String getVersion() {
        return getAppVersion();
    }

    public final void setCaptions(YoutubeCaptionLoader loader) {
        captions = loader;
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
        super.reset();
    }
}
