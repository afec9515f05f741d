/*
 * Connects a media session, a bound media service and five broadcast actions to a PlaybackListener
 * that performs the actual playback. start creates the session and registers the action receivers,
 * and release undoes both. Media button events and action broadcasts call the listener and then
 * refreshMetadata, which pushes the listener's metadata to the session. bindMediaService publishes
 * the session token in SessionState and binds the service; on connection the service is started in
 * the foreground with a notification built from the SessionState values that setPlaybackInfo keeps
 * current. Call start before bindMediaService, or the published token is null.
 */
package app.ui

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent

import androidx.core.app.NotificationManagerCompat

import app.talk.AppContext

import com.dalvizo.base.DummyPendingIntentActivity
import com.dalvizo.base.MyMediaButtonReceiver
import com.dalvizo.base.MyMediaService

class MediaSessionController(
    private val activity: HostActivity,
    private val listener: PlaybackListener
) {

    /**
     * The session is null before start and after release; every use goes through a safe call, so
     * calls outside that window do nothing to a session.
     */
    private var session: MediaSessionCompat? = null

    /**
     * Set by serviceConnection on connect and cleared on disconnect; while it is null,
     * setPlaybackInfo only records state and no notification is refreshed.
     */
    private var mediaService: MyMediaService? = null

    fun getMediaService(): MyMediaService? {
        return mediaService
    }

    public fun setMediaService(service: MyMediaService?) {
        mediaService = service
    }

    /**
     * Each method receives the calling controller. When getMetadata returns null, the session
     * keeps its previous metadata.
     */
    interface PlaybackListener {
        fun getMetadata(controller: MediaSessionController): MediaMetadataCompat?
        fun isPlaying(controller: MediaSessionController): Boolean
        fun play(controller: MediaSessionController)
        fun pause(controller: MediaSessionController)
        fun skipNext(controller: MediaSessionController)
        fun skipPrevious(controller: MediaSessionController)
    }

    fun start() {
        // Session activity used for the notification tap
        val sessionActivityIntent = Intent(activity, DummyPendingIntentActivity::class.java)
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there; older versions get only FLAG_UPDATE_CURRENT.
        val flags = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            PendingIntent.FLAG_UPDATE_CURRENT
        val sessionActivityPI = PendingIntent.getActivity(activity, 0, sessionActivityIntent, flags)

        // MediaSession
        session = MediaSessionCompat(
            activity,
            "MyMediaSession",
            ComponentName(activity, MyMediaButtonReceiver::class.java),
            sessionActivityPI
        ).apply {
            // The callback is attached before the session is activated, so the first delivered
            // events already reach sessionCallback.
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            setCallback(sessionCallback)
            isActive = true
        }

        // Receivers for the media actions
        val playFilter = IntentFilter().apply { addAction("com.dalvizo.MEDIA_ACTION.PLAY") }
        val pauseFilter = IntentFilter().apply { addAction("com.dalvizo.MEDIA_ACTION.PAUSE") }
        val nextFilter = IntentFilter().apply { addAction("com.dalvizo.MEDIA_ACTION.NEXT") }
        val prevFilter = IntentFilter().apply { addAction("com.dalvizo.MEDIA_ACTION.PREV") }
        val stopFilter = IntentFilter().apply { addAction("com.dalvizo.MEDIA_ACTION.STOP") }

        // From API 26 the overload taking flags is used, with RECEIVER_NOT_EXPORTED; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(playReceiver, playFilter, Context.RECEIVER_NOT_EXPORTED)
            activity.registerReceiver(pauseReceiver, pauseFilter, Context.RECEIVER_NOT_EXPORTED)
            activity.registerReceiver(nextReceiver, nextFilter, Context.RECEIVER_NOT_EXPORTED)
            activity.registerReceiver(previousReceiver, prevFilter, Context.RECEIVER_NOT_EXPORTED)
            activity.registerReceiver(stopReceiver, stopFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            activity.registerReceiver(playReceiver, playFilter)
            activity.registerReceiver(pauseReceiver, pauseFilter)
            activity.registerReceiver(nextReceiver, nextFilter)
            activity.registerReceiver(previousReceiver, prevFilter)
            activity.registerReceiver(stopReceiver, stopFilter)
        }
    }

    /**
     * Each unregister has its own try, so a receiver that was never registered (release without
     * start, or called twice) is only logged and the others are still removed.
     */
    fun release() {
        // Unregister the action receivers
        try { activity.unregisterReceiver(playReceiver) } catch (e: IllegalArgumentException) { ErrorLogger.log(e) }
        try { activity.unregisterReceiver(pauseReceiver) } catch (e: IllegalArgumentException) { ErrorLogger.log(e) }
        try { activity.unregisterReceiver(nextReceiver) } catch (e: IllegalArgumentException) { ErrorLogger.log(e) }
        try { activity.unregisterReceiver(previousReceiver) } catch (e: IllegalArgumentException) { ErrorLogger.log(e) }
        try { activity.unregisterReceiver(stopReceiver) } catch (e: IllegalArgumentException) { ErrorLogger.log(e) }

        // This is the same id passed to startForeground and cancelled by the stop receiver, so it
        // removes the service's notification.
        NotificationManagerCompat.from(activity).cancel(60946)

        session?.setActive(false)
        session?.release()
        // Clearing the reference turns later session calls into no-ops and lets start build a
        // fresh session.
        session = null
    }

    // Stores the playback state and refreshes the service's notification
    fun setPlaybackInfo(playing: Boolean, title: String?, artist: String?) {
        // The values go into the shared companion so that a service connecting later builds its
        // first notification from them.
        SessionState.isPlaying = playing
        SessionState.title = title
        SessionState.artist = artist
        mediaService?.updateNotification(activity, playing, title, artist)
    }

    private val sessionCallback = object : MediaSessionCompat.Callback() {

        override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {

            // Extract the KeyEvent, if any
            val keyEvent = mediaButtonEvent.getParcelableExtra<Parcelable>(Intent.EXTRA_KEY_EVENT) as? KeyEvent
            // Only ACTION_UP is handled, so one press (down then up) triggers one action.
            if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_UP) {
                when (keyEvent.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY -> { listener.play(this@MediaSessionController); refreshMetadata(); return true }
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> { listener.pause(this@MediaSessionController); refreshMetadata(); return true }
                    // Both keys toggle on the listener's state: if isPlaying returns false, play
                    // is called, otherwise pause.
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK -> {
                        if (!listener.isPlaying(this@MediaSessionController)) listener.play(this@MediaSessionController) else listener.pause(this@MediaSessionController)
                        refreshMetadata()
                        return true
                    }
                    KeyEvent.KEYCODE_MEDIA_NEXT -> { listener.skipNext(this@MediaSessionController); refreshMetadata() }
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> { listener.skipPrevious(this@MediaSessionController); refreshMetadata() }
                }
            }
            // Other events, and next/previous after handling, go to MediaSessionCompat's default
            return super.onMediaButtonEvent(mediaButtonEvent)
        }
    }

    fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean = false

    /**
     * The service is stopped and unbound only while it runs; an unbind failure is swallowed. The
     * token is cleared in every case.
     */
    fun stopMediaService() {
        if (activity.isServiceRunning(MyMediaService::class.java)) {
            val stopServiceIntent = Intent(activity, MyMediaService::class.java)
            activity.stopService(stopServiceIntent)
            try
            {
                activity.unbindService(serviceConnection)
            }
            catch(e: Exception)  {

            }
        }
        SessionState.sessionToken = null
    }

    // Publishes the session token and binds the media service
    fun bindMediaService() {
        // The token is published before binding, so it is already set when the connection
        // completes.
        SessionState.sessionToken = session?.sessionToken
        try {
            val serviceIntent = Intent(activity, MyMediaService::class.java)
            activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
            // A binding failure is shown as a toast, falling back to fixed text when the exception
            // has no message.
            activity.showToast(e.localizedMessage ?: "Unable to start Background")
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The cast requires the service to return its LocalBinder; any other binder throws
            // here.
            val binder = service as MyMediaService.LocalBinder
            setMediaService(binder.getService())
            // Start notification logic
            val intent = Intent(activity, MyMediaService::class.java)
            // From API 26 a service started with startForegroundService must call startForeground
            // soon, which the notification step below does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent)
            } else {
                activity.startService(intent)
            }
            // startForeground is called only when updateNotification returns a notification. From
            // API 34 the media playback type is passed as well.
            getMediaService()?.updateNotification(activity, SessionState.isPlaying, SessionState.title, SessionState.artist)
                ?.let { notification ->
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        getMediaService()?.startForeground(60946, notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
                    }
                    else {
                        getMediaService()?.startForeground(60946, notification)
                    }
                }
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            // Only the reference is dropped; the session and SessionState are left as they are.
            setMediaService(null)
        }
    }

    // Pushes the listener's current metadata to the session
    fun refreshMetadata() {
        val metadata = listener.getMetadata(this)
        // Null metadata is ignored, so the session keeps showing the previous item.
        if (metadata != null)  session?.setMetadata(metadata)
    }

    // Receivers for user actions
    private val playReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listener.play(this@MediaSessionController)
            refreshMetadata()
        }
    }
    private val pauseReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listener.pause(this@MediaSessionController)
            refreshMetadata()
        }
    }
    private val nextReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listener.skipNext(this@MediaSessionController)
            refreshMetadata()
        }
    }
    private val previousReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            listener.skipPrevious(this@MediaSessionController)
            refreshMetadata()
        }
    }
    private val stopReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Stop is handled as a pause followed by a metadata refresh; cleanup of the
            // notification and service comes afterwards.
            listener.pause(this@MediaSessionController)
            refreshMetadata()
            // Remove the notification and stop the service after a short delay
            val main = AppContext.shared.activityTracker().currentActivity()
            if (main is HostActivity) {
                main.handler.postDelayed({
                    NotificationManagerCompat.from(main).cancel(60946)
                    this@MediaSessionController.stopMediaService()
                }, 1000)
            }
        }
    }
    /**
     * Shared by every controller instance and outliving any one of them; the private setters
     * confine writes to this class.
     */
    companion object SessionState {
        var sessionToken: MediaSessionCompat.Token? = null
            private set
        var isPlaying: Boolean = false
            private set
        var title: String? = null
            private set
        var artist: String? = null
            private set
    }
}
