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

    private AppContext() {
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
        // returns 0 wins. With no such address, P1.k_2.q picks from the whole list.
        ArrayList servers = getActivityRef().get().getScreen().getAddresses(false);
        if (!servers.isEmpty()) {
            Iterator iterator = servers.iterator();
            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                Intrinsics.checkNotNullExpressionValue(s, "s");
                if (d2.n_2.z(s, "http", 0, false, 6, null) == 0) {
                    return s;
                }
            }

            return (String) P1.k_2.q(servers);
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
