/*
 * Builds the ongoing prayer-times notification. On O and later, init registers a channel with
 * minimum importance, no sound and no badge. buildNotification returns a builder that cannot be
 * swiped away, shows the next prayer in its title, and opens MainActivity through a
 * TaskStackBuilder when tapped. Azan_get_notif_widget creates an instance for each refresh and
 * posts it through getNotificationManager under id 1.
 */
package com.norretra.notif

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.norretra.MainActivity
import com.norretra.R

/**
 * An ongoing notification. nextAzanText is the next time, shown in the title, and dayTimesText is the
 * full day's list, shown in the expanded text.
 */
class Azan_Notification_widget(private val context: Context, private val nextAzanText: String, private val dayTimesText: String) :
    ContextWrapper(context) {

    /**
     * Starts as null and is filled on the first call to getNotificationManager.
     */
    private var notificationManager: NotificationManager? = null
    private var channel: NotificationChannel? = null

    init {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createChannel() {
        if (channel != null) notificationManager!!.deleteNotificationChannel(CHANNEL_ID)
        // Minimum importance with sound and badge turned off keeps each refresh from alerting the
        // user.
        channel = NotificationChannel(
            CHANNEL_ID,"Notification Azan widget",
            NotificationManager.IMPORTANCE_MIN
        )

        channel!!.setSound(null,null)
        channel!!.setShowBadge(false)

        // Goes through the getter because the field is still null during init.
        getNotificationManager()!!.createNotificationChannel(channel!!)
    }

    fun getNotificationManager(): NotificationManager? {
        if (notificationManager == null) {
            notificationManager =
                (context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        }
        return notificationManager
    }

    fun buildNotification() : NotificationCompat.Builder {
        val style = NotificationCompat.BigTextStyle()
        style.setSummaryText(getString(R.string.notification_summary))
        style.bigText(dayTimesText)

        val intent = Intent(context, MainActivity::class.java)
        var pendingIntent: PendingIntent? = null
        // TaskStackBuilder builds the back stack for MainActivity. Request code 0 with
        // FLAG_UPDATE_CURRENT means every build reuses one PendingIntent.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            TaskStackBuilder.create(context).run {
                addNextIntent(intent)
                getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            }
        } else {
            TaskStackBuilder.create(context).run {
                addNextIntent(intent)
                getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            }
        }

       // Ongoing with auto-cancel off keeps the notification in place until it is cancelled in
       // code. setShowWhen(false) hides the timestamp, which would otherwise show the time of the
       // last refresh.
       return NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(getString(R.string.azan_time) + " " + nextAzanText)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setAutoCancel(false)
            .setShowWhen(false)
            .setOngoing(true)
            .setSound(null)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setStyle(style)

    }

    companion object {
        /**
         * The channel id used by both the channel and the builder. Changing it registers a new
         * channel and leaves the old one in place.
         */
        private const val CHANNEL_ID = "Azan Widget"
    }


}
