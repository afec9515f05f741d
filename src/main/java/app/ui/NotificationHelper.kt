/*
 * Posts a single app notification that reopens the app with the given extras when tapped, and can
 * clear all notifications while stopping the media service. Posting needs the current screen to be
 * a MainActivity and notifications to be enabled. It then creates the channel on newer Android,
 * builds a launch intent with a back stack and posts under a fixed id.
 */
package app.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.collection.ArrayMap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import app.talk.AppContext
import app.talk.IntegerResources
import com.dalvizo.base.MyMediaService

class NotificationHelper {
    fun showVerboseNotification(message: String, arg: ArrayMap<String, Any?>) {
        val x = AppContext.x
        // If no MainActivity is on screen, or notifications are disabled, nothing is posted and no
        // error is raised.
        val act = x.currentScreen().context() as? MainActivity ?: return
        if (!NotificationManagerCompat.from(act).areNotificationsEnabled()) {
            return
        }
        // Notification channels exist only from Android O; the builder below uses the same channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel("VERBOSE_NOTIFICATION", x.appName, importance).apply {
                setShowBadge(false) // don't show count in app icon
            }
            val notificationManager = act.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        val builder = NotificationCompat.Builder(act, "VERBOSE_NOTIFICATION")
            .setSmallIcon(IntegerResources.integerResId)
            .setContentTitle(x.appName)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVibrate(LongArray(0))  // Disable vibration for this notification
            .setNumber(0) // remove number of unseen notifications
        val stackBuilder = TaskStackBuilder.create(act)
        val intent = act.application.packageManager.getLaunchIntentForPackage(act.packageName)
        if (intent != null) {
            // Only String, Int, Long, Float, Double and Char values are copied as extras; values
            // of any other type, and nulls, are dropped.
            for (k in arg.keys) {
                val a = arg[k]
                if (a is String) {
                    intent.putExtra(k, a)
                } else if (a is Int) {
                    intent.putExtra(k, a)
                } else if (a is Long) {
                    intent.putExtra(k, a)
                } else if (a is Float) {
                    intent.putExtra(k, a)
                } else if (a is Double) {
                    intent.putExtra(k, a)
                } else if (a is Char) {
                    intent.putExtra(k, a)
                }
            }
        }
        stackBuilder.addNextIntentWithParentStack(
            intent ?: Intent(act, act.javaClass))
        val pendingIntent = stackBuilder.
            getPendingIntent(
                111,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
        builder.setContentIntent(pendingIntent)

        // Because the id is fixed, each call replaces the previous notification rather than adding
        // another.
        val notificationId = 1
        NotificationManagerCompat.from(act).apply {
            notify(notificationId, builder.build())
        }
    }

    fun cancelNotifications(act : Context) {
        val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(act)
        notificationManager.cancelAll()
        // The service is stopped only when isServiceRunning reports it running, after every
        // notification of the app has been cancelled.
        if (act.isServiceRunning(MyMediaService::class.java)) {
            act.stopService(Intent(act, MyMediaService::class.java))
        }
    }

    companion object {
    }
}
