/*
 * Builds one azan notification. Constructing an instance requests a widget update, and on O and
 * later it registers a channel whose importance and sound depend on AzanId. buildNotification then
 * picks the title text and time from AzanPos, attaches a MainActivity intent, and returns a
 * builder whose priority and sound follow the same AzanId cases. The caller posts the builder
 * through getNotificationManager. AzanId 0 and 2 are quiet, 1 uses the default notification sound,
 * and any other id plays the sound that func_azan.getAzanUri returns.
 */
package com.norretra.notif

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.norretra.MainActivity
import com.norretra.R
import com.norretra.lib.ConvertTime
import com.norretra.ui.azan.azan.Azan_Time
import com.norretra.ui.azan.azan.func_azan
import com.norretra.ui.widget.Update_widget

/**
 * Wraps the given context, so getString and applicationContext resolve through it. channelId is
 * used both for the channel and for the builder, which ties the notification to the channel
 * created in init.
 */
class AzanNotification(
    private val context: Context,
    private val channelId: String,
    private val channelName: String,
    private val AzanId: Int,
    private val AzanPos: Int
) :
    ContextWrapper(context) {
    /**
     * Starts as null and is filled on the first call to getNotificationManager.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Stays null until createChannel assigns it.
     */
    private var channel: NotificationChannel? = null

    init {
        Update_widget().requestWidgetUpdate(context)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createChannel() {
        if (channel != null) notificationManager!!.deleteNotificationChannel(channelId)

        // On O and later the channel's importance and sound decide how the notification behaves,
        // not the builder's priority. Android keeps a channel's sound once a channel with that id
        // exists, so a new sound only takes effect under a new channelId.
        when (AzanId) {
            0 -> {
                channel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
                )
            }

            1 -> {
                channel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
            }

            2 -> {
                channel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
                )
            }

            else -> {
                channel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
                // Marks the channel sound as alarm usage rather than notification usage.
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
                // The sound URI comes from func_azan for this AzanId.
                channel!!.setSound(func_azan.getAzanUri(context, AzanId), audioAttributes)
            }
        }
        // Goes through the getter because the field is still null on the first run of init.
        getNotificationManager()!!.createNotificationChannel(channel!!)
    }

    /**
     * Fetches the system NotificationManager once and reuses it on later calls.
     */
    fun getNotificationManager(): NotificationManager? {
        if (notificationManager == null) {
            notificationManager =
                (context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager)
        }
        return notificationManager
    }

    fun buildNotification(): NotificationCompat.Builder {
        // The summary line comes from a string resource. The big text and the content text below
        // are the same fixed string.
        val style = NotificationCompat.BigTextStyle()
        style.setSummaryText(getString(R.string.notification_summary))
        style.bigText("رسانه نمونه")
        var text = ""
        // AzanPos selects the prayer: 0 fajr, 1 sunrise, 2 dhuhr, 3 asr, 4 maghrib, 5 isha, and
        // any other value falls back to fajr. For example, 3 gives the azan_time label, a space,
        // the asr label, two spaces, then the formatted result of getAzanTime(3, 0). Sunrise alone
        // has no azan_time prefix and uses " : " instead.
        when (AzanPos) {
            0 -> {
                text =
                    getString(R.string.azan_time) + " " + context.getString(R.string.fajr) + "  " + (ConvertTime().formatTimeByPref(
                        Azan_Time().getAzanTime(0, 0)
                    ))
            }

            1 -> {
                text =
                    context.getString(R.string.sunrise) + " : " + (ConvertTime().formatTimeByPref(
                        Azan_Time().getAzanTime(1, 0)
                    ))
            }

            2 -> {
                text =
                    getString(R.string.azan_time) + " " + context.getString(R.string.dhuhr) + "  " + (ConvertTime().formatTimeByPref(
                        Azan_Time().getAzanTime(2, 0)
                    ))
            }

            3 -> {
                text =
                    getString(R.string.azan_time) + " " + context.getString(R.string.asr) + "  " + (ConvertTime().formatTimeByPref(
                        Azan_Time().getAzanTime(3, 0)
                    ))
            }

            4 -> {
                text =
                    getString(R.string.azan_time) + " " + context.getString(R.string.maghrib) + "  " + (ConvertTime().formatTimeByPref(
                        Azan_Time().getAzanTime(4, 0)
                    ))
            }

            5 -> {
                text =
                    getString(R.string.azan_time) + " " + context.getString(R.string.isha) + "  " + (ConvertTime().formatTimeByPref(
                        Azan_Time().getAzanTime(5, 0)
                    ))
            }

            else -> {
                text =
                    getString(R.string.azan_time) + " " + context.getString(R.string.fajr) + "  " + (ConvertTime().formatTimeByPref(
                        Azan_Time().getAzanTime(0, 0)
                    ))
            }
        }

        // MainActivity receives the id and the title text under these extra keys when the
        // notification is tapped.
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("azan_shortcut_id", AzanId)
        intent.putExtra("azan_shortcut_title", text)
        intent.action = Intent.ACTION_VIEW
        var pendingIntent: PendingIntent? = null
        // The request code differs per AzanId and AzanPos, so a notification already posted keeps
        // its own extras when a later one is built. From Android S onward the mutability flag is
        // mandatory.
        pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Example of the request code: AzanId 3 with AzanPos 4 gives 34.
            PendingIntent.getActivity(
                context,
                AzanId * 10 + AzanPos,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                AzanId * 10 + AzanPos,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // These branches repeat the AzanId cases of createChannel. The builder's priority and
        // sound are what apply below O, where no channel exists. Each branch auto-cancels on tap.
        val icon = R.drawable.ic_notification
        return when (AzanId) {
            0 -> NotificationCompat.Builder(
                applicationContext,
                channelId
            ).setContentTitle(text)
                .setContentText("رسانه نمونه")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setStyle(style)
                .setSmallIcon(icon)

            1 -> NotificationCompat.Builder(
                applicationContext,
                channelId
            ).setContentTitle(text)
                .setContentText("رسانه نمونه")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setStyle(style)
                .setSmallIcon(icon)

            2 -> NotificationCompat.Builder(
                applicationContext,
                channelId
            ).setContentTitle(text)
                .setContentText("رسانه نمونه")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setStyle(style)
                .setSmallIcon(icon)

            else -> NotificationCompat.Builder(
                applicationContext,
                channelId
            ).setContentTitle(text)
                .setContentText("رسانه نمونه")
                .setSound(func_azan.getAzanUri(context, AzanId))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setStyle(style)
                .setSmallIcon(icon)
        }
    }
}
