/*
 * Gives the UI one object for device and screen queries and for keep-screen-on control, reading
 * everything from whichever activity the app's activity tracker reports as current. Screen sizes
 * are computed in dp from the current activity's display metrics, with fixed sizes used when none
 * is tracked. Most of the later getters are aliases that forward to these few computations. One
 * counter, raised and lowered by several begin/end pairs, decides whether the current
 * HostActivity's window keeps the screen on. The APK size, APK checksum and install id are worked
 * out on demand and cached in fields.
 */
package app.ui

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.SystemClock
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.talk.AppContext
import java.io.File

class DeviceInfo {
    /**
     * The busy, network activity, list, playback and wake lock pairs all share this counter. The
     * screen is kept on while it is above zero, so each increment needs one matching decrement.
     */
    private var keepScreenOnCount: Int = 0

    /**
     * Applies the counter to whichever activity is current at call time, and only if it is a
     * HostActivity. A window that becomes current later gets the flag only on the next increment
     * or decrement.
     */
    private fun updateKeepScreenOn() {
        if (keepScreenOnCount > 0) {
            (AppContext.instance.activityTracker().currentActivity() as? HostActivity)?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            (AppContext.instance.activityTracker().currentActivity() as? HostActivity)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun isSdkAtLeast(level: Int): Boolean {
        return (Build.VERSION.SDK_INT >= level)
    }

    /**
     * Uptime leaves out time in deep sleep and does not move with wall-clock changes. For example,
     * 12345 ms reads as 12.345.
     */
    fun getUptimeSeconds(): Double {
        return (SystemClock.uptimeMillis() / 1000.0)
    }

    /** The app clock in seconds (uptime), for elapsed-time measures. */
    fun now(): Double = getUptimeSeconds()

    /**
     * Converts raw pixels to dp by dividing by density, so 1920 px at density 3.0 gives 640, and
     * any fraction is truncated. Returns 480 when the tracked activity is not an Activity,
     * including when none is tracked.
     */
    fun getScreenHeightDp(): Int {
        val act = AppContext.instance.activityTracker().currentActivity()
        if (act is Activity) {
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            act.windowManager.defaultDisplay.getMetrics(dm)
            return (dm.heightPixels / dm.density).toInt()
        }
        return 480
    }

    /**
     * Uses the same conversion as getScreenHeightDp, applied to the width. For example, 1080 px at
     * density 2.625 gives 411 (411.43 truncated). Returns 320 without an activity.
     */
    fun getScreenWidthDp(): Int {
        val act = AppContext.instance.activityTracker().currentActivity()
        if (act is Activity) {
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            act.windowManager.defaultDisplay.getMetrics(dm)
            return (dm.widthPixels / dm.density).toInt()
        }
        return 320
    }

    /**
     * Cached results. An empty value means not yet found, so the lookup below runs again on each
     * call until it succeeds.
     */
    private var apkSizeHex: String? = null
    private var apkChecksum: String? = null

    /**
     * Scans installed applications for the package named by targetPackageName and formats the size
     * of its APK as lowercase hex with no prefix, so 4096 bytes becomes "1000". Returns an empty
     * string when no HostActivity is current or the package is not listed.
     */
    fun getApkSizeHex(): String {
        if (apkSizeHex.isNullOrEmpty()) {
            // Set before the scan so the result is empty, not null, when nothing matches.
            apkSizeHex = ""
            val act = AppContext.instance.activityTracker().currentActivity()
            if (act is HostActivity) {
                val pm = act.packageManager
                val apps = pm.getInstalledApplications(0)
                for (appInfo in apps) {
                    if (AppContext.instance.targetPackageName() == appInfo.packageName) {
                        val sourceFile = File(appInfo.sourceDir)
                        val fileSizeBytes: Long = sourceFile.length()
                        apkSizeHex = java.lang.String.format("%x", fileSizeBytes)
                        break
                    }
                }
            }
        }
        return this.apkSizeHex ?: ""
    }

    /**
     * Uses the same scan and caching as getApkSizeHex, but stores what HashUtils.checksumOf
     * returns for the APK's path.
     */
    fun getApkChecksum(): String {
        if (apkChecksum.isNullOrEmpty()) {
            apkChecksum = ""
            val act = AppContext.instance.activityTracker().currentActivity()
            if (act is HostActivity) {
                val pm = act.packageManager
                val apps: List<ApplicationInfo> = pm.getInstalledApplications(0)
                for (appInfo in apps) {
                    if (AppContext.instance.targetPackageName() == appInfo.packageName) {
                        apkChecksum = HashUtils.checksumOf(appInfo.sourceDir)
                        break
                    }
                }
            }
        }
        return this.apkChecksum ?: ""
    }

    fun getEmptyString(): String = ""

    /**
     * Reads the music stream's current and maximum volume and maps the current level against the
     * 0..max range with inverseLerp. The cast fails if the service is not an AudioManager.
     */
    fun getVolumeFraction(act: Activity): Float {
        val am = act.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return 0.inverseLerp(
            am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
            am.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble()
        )
    }

    /**
     * Turns the fraction back into a whole volume step over 0..max with lerpInt. The flags value 0
     * changes the level without showing the system volume UI or playing a sound.
     */
    fun setVolumeFraction(act: Activity, value: Float) {
        act.getSystemService(Context.AUDIO_SERVICE)
            .apply {
                val am = this as AudioManager
                am.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    0.lerpInt(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), value), 0
                )
            }
    }

    fun getLongSideDp(): Int = getScreenWidthDp().minInt(getScreenHeightDp())

    /**
     * Takes the height when the screen is wider than tall and the width otherwise, so 411 x 731 dp
     * gives 411.
     */
    fun getShortSideDp(): Int =
        if (isWiderThanTall())
            getScreenHeightDp()
        else
            getScreenWidthDp()

    /**
     * Passes the dp height through dpToPx, so the value depends on the current density.
     */
    fun getScreenHeightLevel(): Int = getScreenHeightDp().dpToPx()

    fun getScreenWidthLevel(): Int = getScreenWidthDp().dpToPx()

    /**
     * Checks the night bits of the current activity's uiMode. Returns false when no activity is
     * tracked.
     */
    fun isNightMode(): Boolean {
        val currentActivity: AppCompatActivity = AppContext.instance.activityTracker().currentActivity() ?: return false
        val currentNightMode: Int =
            (currentActivity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        return (currentNightMode == Configuration.UI_MODE_NIGHT_YES)
    }

    /**
     * Returns false when the current activity is not a HostActivity.
     */
    fun isLandscape(): Boolean {
        return ((AppContext.instance.activityTracker().currentActivity() as? HostActivity)?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Compares the dp sizes, so a square screen does not count as wider.
     */
    fun isWiderThanTall(): Boolean {
        return (getScreenWidthDp() > getScreenHeightDp())
    }

    /**
     * Reports offline when there is no active network, or when it is neither connected nor
     * connecting. With no HostActivity current it returns false, which reads as online.
     */
    fun isOffline(): Boolean {
        val act = AppContext.instance.activityTracker().currentActivity()
        if (act is HostActivity) {
            val connectMgr =
                act.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info: NetworkInfo? = connectMgr.activeNetworkInfo
            return !(info?.isConnectedOrConnecting == true)
        }
        return false
    }

    /**
     * Uses getShortSideDp, so a 320 dp short side is small and 360 is not. Without an activity,
     * the fallback sizes of 320 x 480 give a short side of 320, which makes this true.
     */
    fun isSmallScreen(): Boolean {
        return (getShortSideDp() < 350)
    }

    /**
     * True when getLongSideDp is above 600. The aliases isTablet, isCompact, isWideLayout and
     * isLarge all return this same value.
     */
    fun isLargeScreen(): Boolean {
        return (getLongSideDp() > 600)
    }

    // The talk lists read the screen style under these names.
    fun isTablet(): Boolean = isLargeScreen()

    fun isDark(): Boolean = isNightMode()

    /** The theme's selectable item background for a list row; null when no activity is tracked. */
    fun getItemBackground(): android.graphics.drawable.Drawable? {
        val act: AppCompatActivity = AppContext.instance.activityTracker().currentActivity() ?: return null
        val value = android.util.TypedValue()
        act.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        return androidx.core.content.ContextCompat.getDrawable(act, value.resourceId)
    }

    fun getRowBackground(): android.graphics.drawable.Drawable? = getItemBackground()

    // Clipboard

    fun copyToClipboard(text: String): Boolean {
        val act: Activity? = AppContext.instance.activityTracker().currentActivity()
        if (act is HostActivity) {
            val clipMgr = act.getSystemService(Context.CLIPBOARD_SERVICE)
            if (clipMgr is ClipboardManager) {
                clipMgr.text = text
                return true
            }
        }
        return false
    }

    /**
     * Java callers see this pair as acquireWakeLock and releaseWakeLock. It only toggles the
     * window flag.
     */
    @JvmName("acquireWakeLock")
    fun incrementKeepScreenOn() {
        // The flag is reapplied to the current window on every call, even when the count was
        // already above zero.
        keepScreenOnCount = 0.maxInt(keepScreenOnCount + 1)
        updateKeepScreenOn()
    }

    @JvmName("releaseWakeLock")
    fun decrementKeepScreenOn() {
        // Once the count reaches zero, the flag is cleared from the current window.
        keepScreenOnCount = 0.maxInt(keepScreenOnCount - 1)
        updateKeepScreenOn()
    }

    // Under the names the settings, status and request code read them by.
    fun isDarkMode(): Boolean = isNightMode()

    /** A long task runs: the screen stays on until the matching endBusy. */
    fun beginBusy() = incrementKeepScreenOn()

    /**
     * Each end call must follow its own begin. Because all pairs share one counter, ending one
     * pair while another is active leaves the screen on.
     */
    fun endBusy() = decrementKeepScreenOn()

    /**
     * Network activity is shown by keeping the screen on, through the same counter as beginBusy.
     */
    fun showNetworkActivity() = beginBusy()

    fun hideNetworkActivity() = endBusy()

    // The dictation sizes' larger variant (taller rows, bigger icons) is used on a large screen.
    fun isCompact(): Boolean = isLargeScreen()

    /**
     * Lists also keep the screen on through the shared counter, so endList must match each
     * beginList.
     */
    fun beginList() = incrementKeepScreenOn()

    fun endList() = decrementKeepScreenOn()

    // The theme colours under the names the history list reads them by: high marks a finished
    // item, low one in progress, warn a built-in dictionary word.
    fun getAccentColor(): Int = AppContext.instance.colors().getAccentColor()

    fun getTextColor(): Int = AppContext.instance.colors().getTextColor()

    /**
     * High, low and warn map to the success, muted and warning colours of the app's colour set.
     */
    fun getHighColor(): Int = AppContext.instance.colors().getSuccessColor()

    fun getLowColor(): Int = AppContext.instance.colors().getMutedColor()

    fun getWarnColor(): Int = AppContext.instance.colors().getWarningColor()

    fun getScreenWidth(): Int = getScreenWidthDp()

    // The screen sizes under the names the popups and panels read them by: plain widths and
    // heights are in dp, the ...Px ones in pixels.
    fun getScreenHeight(): Int = getScreenHeightDp()

    fun getWidth(): Int = getScreenWidthDp()

    fun getWidthDp(): Int = getScreenWidthDp()

    fun widthDp(): Int = getScreenWidthDp()

    fun width(): Int = getScreenWidthDp()

    fun height(): Int = getScreenHeightDp()

    fun screenHeight(): Int = getScreenHeightDp()

    fun usableWidth(): Int = getScreenWidthDp()

    /**
     * The Px getters use the ...Level methods, which pass the dp sizes through dpToPx.
     */
    fun getHeightPx(): Int = getScreenHeightLevel()

    fun widthPx(): Int = getScreenWidthLevel()

    fun heightPx(): Int = getScreenHeightLevel()

    fun isLarge(): Boolean = isLargeScreen()

    fun copyText(text: String): Boolean = copyToClipboard(text)

    fun timeSeconds(): Double = getUptimeSeconds()

    fun getVolume(act: Activity): Float = getVolumeFraction(act)

    fun setVolume(act: Activity, value: Float) = setVolumeFraction(act, value)

    // The panels reach their background through the theme (getTheme()); it is the app's tintable
    // panel shape.
    fun getPanelBackground(): android.graphics.drawable.Drawable = AppContext.instance.getDrawables().getPanelBackground()

    fun getPopupBackground(): android.graphics.drawable.Drawable = AppContext.instance.getDrawables().getPopupBackground()

    fun getHeight(): Int = getScreenHeightDp()

    /**
     * Anything not reported as landscape, including when no activity is tracked, maps to portrait.
     */
    fun getOrientation(): Int =
        if (isLandscape()) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT

    // Wide layouts (large screens) cap the panels' width.
    fun isWideLayout(): Boolean = isLargeScreen()

    /** Speech playback runs: the screen stays on until the matching stopPlayback. */
    fun startPlayback() = incrementKeepScreenOn()

    /**
     * Must follow each startPlayback once. Playback shares the counter with the busy, list and
     * network pairs.
     */
    fun stopPlayback() = decrementKeepScreenOn()

    /**
     * Returns an empty string when the field is null.
     */
    fun getModel(): String = Build.MODEL ?: ""

    fun getDeviceModel(): String = getModel()

    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    /**
     * Locale.toString joins language and country with an underscore, for example en_US.
     */
    fun getLocale(): String = java.util.Locale.getDefault().toString()

    /**
     * Cached id, null until getInstallId first runs.
     */
    private var installId: String? = null

    /** A random id made on the first run and kept in the app's files, so it stays the same per install. */
    fun getInstallId(): String {
        // After the first call, the cached value is returned without touching the store.
        installId?.let { return it }
        val store = PrefsStore(app.talk.AppFiles.getFileDefault("r/install.1", null, 1, null))
        var id = store.getString("id")
        // A missing or empty stored id is replaced with a new random UUID and saved at once, so
        // later runs read the same value.
        if (id.isNullOrEmpty()) {
            id = java.util.UUID.randomUUID().toString()
            store.putString("id", id)
            store.save()
        }
        installId = id
        return id
    }
}
