/*
 * Builds and holds one shared instance of each UI helper. Most getters create their helper on
 * first call and return the same object afterwards. `reset` drops those instances, unregistering
 * the download manager and the noisy-audio handler first, so the next getter call builds a fresh
 * one. The fragment tracker and fragment stack are created with the object and survive `reset`.
 * Several alias getters return these same objects under other names.
 */
package app.ui;

import androidx.collection.ArrayMap;

import app.talk.DownloadManager;
import app.talk.TalkListAdapter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Subclasses supply `theme()`; every other member is implemented here and is final except `reset`.
 */
public abstract class AppConfig {
    /**
     * Stays null until `setResourceMap` is called; `reset` leaves it untouched.
     */
    private ArrayMap resourceMap;
    private DeviceInfo settings;
    private NotificationHelper notificationHelper;
    private InterpolatorProvider interpolatorProvider;
    private FontHolder fontHolder;
    private TalkListAdapter talkListAdapter;
    private LanguageManager languageManager;
    private DownloadManager downloadManager;
    private AudioFocusHelper audioFocusHelper;
    private TintColors tintColors;
    private NoisyAudioHandler noisyAudioHandler;
    private NavArgs navArgs;
    /**
     * Plain flag, written only by `setEnabled`; nothing in this class reads it for its own logic.
     */
    private boolean enabled;
    /**
     * Both final objects live as long as this config and are never replaced. `getListeners`,
     * `getTopFragmentTracker`, `getTouchState`, `getFragmentStack`, `getDeck` and `ui` all return
     * one of these two instances.
     */
    private final TopFragmentTracker listeners = new TopFragmentTracker();
    private final FragmentStack touchState = new FragmentStack();

    /**
     * Lazy getter: it creates the helper on the first call, or on the first call after `reset`,
     * and returns the cached one otherwise. The not-null check cannot fail, because the field was
     * assigned just above.
     */
    public final TintColors getTintColors() {
        if (this.tintColors == null) {
            this.tintColors = new TintColors();
        }
        TintColors tintColors = this.tintColors;
        Intrinsics.checkNotNull(tintColors);
        return tintColors;
    }

    /**
     * May be null; there is no lazy creation for this field.
     */
    public final ArrayMap getResourceMap() {
        return resourceMap;
    }

    public final InterpolatorProvider getInterpolatorProvider() {
        if (interpolatorProvider == null) {
            interpolatorProvider = new InterpolatorProvider();
        }
        InterpolatorProvider provider = interpolatorProvider;
        Intrinsics.checkNotNull(provider);
        return provider;
    }

    public final FragmentStack getTouchState() {
        return touchState;
    }

    public final TopFragmentTracker getListeners() {
        return listeners;
    }

    // Callers name the tracker and the deck stack by these names too.
    public final TopFragmentTracker getTopFragmentTracker() {
        return listeners;
    }

    public final FragmentStack getFragmentStack() {
        return touchState;
    }

    public final DeviceInfo getSettings() {
        if (this.settings == null) {
            this.settings = new DeviceInfo();
        }
        DeviceInfo settings = this.settings;
        Intrinsics.checkNotNull(settings);
        return settings;
    }

    public final DownloadManager getDownloadManager() {
        // `clearCache` runs only when a new manager is built, meaning the first call and the first
        // call after `reset`, never on later calls.
        if (this.downloadManager == null) {
            this.downloadManager = new DownloadManager();
            // Downloads saved by an earlier run, cut off when it ended, start again.
            this.downloadManager.clearCache();
        }
        DownloadManager downloadManager = this.downloadManager;
        Intrinsics.checkNotNull(downloadManager);
        return downloadManager;
    }

    public final LanguageManager getLanguageManager() {
        if (this.languageManager == null) {
            this.languageManager = new LanguageManager();
        }
        LanguageManager languageManager = this.languageManager;
        Intrinsics.checkNotNull(languageManager);
        return languageManager;
    }

    public final NotificationHelper getNotificationHelper() {
        if (this.notificationHelper == null) {
            this.notificationHelper = new NotificationHelper();
        }
        NotificationHelper notificationHelper = this.notificationHelper;
        Intrinsics.checkNotNull(notificationHelper);
        return notificationHelper;
    }

    /**
     * Null until `setNavArgs` or `setPendingArgs` stores a value; `reset` does not clear it.
     */
    public final NavArgs getNavArgs() {
        return navArgs;
    }

    public final NoisyAudioHandler getNoisyAudioHandler() {
        if (this.noisyAudioHandler == null) {
            this.noisyAudioHandler = new NoisyAudioHandler();
        }
        NoisyAudioHandler noisyAudioHandler = this.noisyAudioHandler;
        Intrinsics.checkNotNull(noisyAudioHandler);
        return noisyAudioHandler;
    }

    public final AudioFocusHelper getAudioFocusHelper() {
        if (this.audioFocusHelper == null) {
            this.audioFocusHelper = new AudioFocusHelper();
        }
        AudioFocusHelper audioFocusHelper = this.audioFocusHelper;
        Intrinsics.checkNotNull(audioFocusHelper);
        return audioFocusHelper;
    }

    public final TalkListAdapter getTalkListAdapter() {
        if (this.talkListAdapter == null) {
            this.talkListAdapter = new TalkListAdapter();
        }
        TalkListAdapter talkListAdapter = this.talkListAdapter;
        Intrinsics.checkNotNull(talkListAdapter);
        return talkListAdapter;
    }

    public final FontHolder getFontHolder() {
        if (this.fontHolder == null) {
            this.fontHolder = new FontHolder();
        }
        FontHolder fontHolder = this.fontHolder;
        Intrinsics.checkNotNull(fontHolder);
        return fontHolder;
    }

    // Callers name the helpers above by these names too: the fonts, the sizes (the talk list adapter
    // holds the text and dimension sizes), the screen and device facts, and the deck stack.
    public final FontHolder getFonts() {
        return getFontHolder();
    }

    public final TalkListAdapter getSizes() {
        return getTalkListAdapter();
    }

    public final TalkListAdapter getDimens() {
        return getTalkListAdapter();
    }

    public final TalkListAdapter getTextStyles() {
        return getTalkListAdapter();
    }

    public final DeviceInfo getDisplay() {
        return getSettings();
    }

    public final DeviceInfo getScreen() {
        return getSettings();
    }

    public final DeviceInfo device() {
        return getSettings();
    }

    public final FragmentStack getDeck() {
        return touchState;
    }

    /** The screens as the popups see them: the top screen's view is their current anchor. */
    public final FragmentStack ui() {
        return touchState;
    }

    /** The colours of the current theme (AppContext gives them). */
    public abstract app.talk.AppTheme theme();

    public final boolean getEnabled() {
        return enabled;
    }

    /** The current host shows its loading overlay (a lookup shows it while it detects the word's language). */
    public final boolean isLoading() {
        // No tracked host means there is no overlay to show, so the method answers false.
        HostActivity host = app.talk.AppContext.instance.getActivityTracker().getHost();
        return host != null && host.getToastHelper().isShowing();
    }

    /**
     * Helpers that register themselves are unregistered before their field is nulled. The rest are
     * simply dropped and rebuilt lazily on next use.
     */
    public void reset() {
        settings = null;
        notificationHelper = null;
        interpolatorProvider = null;
        fontHolder = null;
        talkListAdapter = null;
        languageManager = null;
        // Goes through the getter rather than the field, so an instance always exists to
        // unregister. If none existed yet, one is created, with its cache cleared, just for this
        // call.
        ItemStatus.unregister$default(getDownloadManager(), null, 1, null);
        downloadManager = null;
        audioFocusHelper = null;
        tintColors = null;
        // As with the download manager, the getter guarantees a receiver even if no handler was
        // made before.
        getNoisyAudioHandler().unregister();
        noisyAudioHandler = null;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setResourceMap(ArrayMap resourceMap) {
        this.resourceMap = resourceMap;
    }

    public final void setNavArgs(NavArgs navArgs) {
        this.navArgs = navArgs;
    }

    /**
     * Same effect as `setNavArgs`.
     */
    public final void setPendingArgs(NavArgs navArgs) {
        setNavArgs(navArgs);
    }
}
