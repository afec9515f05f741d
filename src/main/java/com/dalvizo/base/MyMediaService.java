/*
 * Posts and refreshes the playback notification for a bound client and keeps the service running
 * for it. A client binds, gets the instance from LocalBinder.getService, then calls
 * updateNotification whenever the playing state or the track changes. Each call rebuilds the whole
 * notification under one fixed id, so it replaces the previous one rather than adding another. The
 * buttons send broadcasts limited to this app's package, and a tap on the body opens
 * DummyPendingIntentActivity. When the service is destroyed it leaves the foreground and takes the
 * notification with it.
 */
package com.dalvizo.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.ui.MediaSessionController;

/**
 * The service that keeps playback going while the player is in the background. The session
 * controller binds it through LocalBinder and has it show the media notification (id 60946), with
 * play/pause and stop actions that send the controller's media-action broadcasts.
 */
public class MyMediaService extends Service {
    /**
     * One channel id for every post; on Android O and later the channel must exist before a
     * notification on it can be shown.
     */
    private static final String CHANNEL_ID = "MEDIA_PLAYBACK";
    /**
     * Fixed id, so every notify replaces the same notification instead of stacking a new one.
     */
    private static final int NOTIFICATION_ID = 60946;

    /**
     * Created once; every bind returns this same binder.
     */
    private final IBinder binder = new LocalBinder();

    /** In-process binder: the bound client gets the service itself. */
    public class LocalBinder extends Binder {
        /**
         * Hands out the service object itself rather than a proxy, so this works only for clients
         * in the same process.
         */
        public MyMediaService getService() {
            return MyMediaService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills the service it is not recreated on its own; it runs again only when
        // it is bound or started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true removes the notification together with the foreground state, so no stale
        // player stays in the shade.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Builds the media notification for the given state, posts it, and returns it (the controller
     * also hands it to startForeground).
     */
    public Notification updateNotification(Context context, boolean playing, String title, String artist) {
        // Creating a channel that already exists with the same settings changes nothing, so
        // repeating it on every update is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance, so the notification appears without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Ongoing only while playing, so a paused notification can be swiped away;
        // setOnlyAlertOnce keeps repeated updates under the same id from alerting again; the
        // toggle action sends PAUSE while playing and PLAY while paused.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(title)
                .setContentText(artist)
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(actionIntent(context, null))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        playing ? "Pause" : "Play",
                        actionIntent(context, playing ? "com.dalvizo.MEDIA_ACTION.PAUSE" : "com.dalvizo.MEDIA_ACTION.PLAY"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", actionIntent(context, "com.dalvizo.MEDIA_ACTION.STOP"));
        // Index 0 is the play/pause action, the only button kept when the notification is
        // collapsed.
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0);
        // Without a session token the style is still applied, only not linked to a media session.
        if (MediaSessionController.SessionState.getSessionToken() != null) {
            style.setMediaSession(MediaSessionController.SessionState.getSessionToken());
        }
        builder.setStyle(style);
        Notification notification = builder.build();
        // Posting under NOTIFICATION_ID replaces any earlier notification; the same object is
        // returned so the caller can pass it to startForeground.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
        return notification;
    }

    /** A broadcast of the given media action to this app only, or (null) the notification tap. */
    private static PendingIntent actionIntent(Context context, String action) {
        // FLAG_IMMUTABLE exists from API 23 on, hence the version check; FLAG_UPDATE_CURRENT makes
        // a matching existing PendingIntent take the new intent's extras.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        if (action == null) {
            // The body tap uses request code 0 and an explicit activity intent.
            return PendingIntent.getActivity(context, 0, new Intent(context, DummyPendingIntentActivity.class), flags);
        }
        // setPackage limits delivery to receivers inside this app.
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // The action string's hashCode serves as request code, so play, pause and stop each get
        // their own request code.
        return PendingIntent.getBroadcast(context, action.hashCode(), intent, flags);
    }
}
