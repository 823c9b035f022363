/*
 * Receives push messages and turns each one that carries a notification payload into a local
 * notification whose tap opens a screen chosen from the message's data map. onMessageReceived
 * picks one of four builders. The link, news and video builders each open their own list screen,
 * passing the notification title under "Name" and the data value under "link". The default builder
 * opens MainActivity. Each builder branches on API level: from O it registers the shared channel
 * before posting, and below O it turns the builder defaults off, and every post uses the one
 * NOTIFICATION_ID field. Token refreshes are only logged.
 */
package com.norretra.lib

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norretra.MainActivity
import com.norretra.R
import com.norretra.ui.home.ListLinkNotif
import com.norretra.ui.news.ListNewsNotif
import com.norretra.ui.video.ListVideoNotif
import java.util.Random

/**
 * Holds no state besides NOTIFICATION_ID, so every message is handled on its own by
 * onMessageReceived and one show method.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Never changed, so every notify call below posts under ID 1 and a newer message replaces
     * whichever notification from this service is still showing.
     */
    private var NOTIFICATION_ID = 1
    /**
     * Shown when the message carries a notification payload and a data map with no non-empty
     * "link", "news" or "video" value, an empty map included. Tapping it opens MainActivity on a
     * back stack built by TaskStackBuilder.
     */
    private fun showDefaultNotification(title: String?, body: String?) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // BigTextStyle lets the full body show when the notification is expanded, while
        // setContentText shows only the collapsed line.
        val bigtext = NotificationCompat.BigTextStyle()
        bigtext.bigText(body)
        val notificationBuilder: Notification
        // Channels exist only from API 26 (O), so only this branch builds a NotificationChannel
        // and sets a channel ID on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = "my_channel_id"
            val intent = Intent(this, MainActivity::class.java)
            val pending: PendingIntent?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // TaskStackBuilder turns the single MainActivity intent into an activity
                // PendingIntent with request code 0, so each default notification reuses the same
                // PendingIntent.
                pending = TaskStackBuilder.create(this).addNextIntent(intent).getPendingIntent(0, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            } else {
                pending = TaskStackBuilder.create(this).addNextIntent(intent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            // All four show methods use the same channel ID "my_channel_id" with high importance;
            // only the display name passed here differs between them.
            val channel = NotificationChannel(
                CHANNEL_ID,
                "NEW Notification",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setStyle(bigtext)
                .build()
            // The channel is created right before notify so it exists on the first post; calling
            // this again with the same ID does not add a second channel.
            notificationManager.createNotificationChannel(channel)
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder)
        } else {
            // Below O there is no channel and no S check, so the stack PendingIntent uses
            // FLAG_UPDATE_CURRENT only.
            val intent = Intent(this, MainActivity::class.java)
            val pending = TaskStackBuilder.create(this).addNextIntent(intent).getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            // setDefaults(0) in this chain leaves the notification without default sound,
            // vibration or lights.
            notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setStyle(bigtext)
                .setDefaults(0)
                .build()
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder)
        }
    }

    /**
     * Opens ListLinkNotif with the title under "Name" and the link under "link"; the body is only
     * shown, not passed on.
     */
    private fun showLinkNotification(title: String?, body: String?, link: String?) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val bigtext = NotificationCompat.BigTextStyle()
        bigtext.bigText(body)
        val notificationBuilder: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = "my_channel_id"
            val intentFlag: Int
            // applicationContext is used for the intent, and the extras are read by ListLinkNotif,
            // which must use the same "Name" and "link" keys.
            val intent = Intent(applicationContext, ListLinkNotif::class.java).apply {
                putExtra("Name", title)
                putExtra("link", link)
                // CLEAR_TOP with SINGLE_TOP reuses a ListLinkNotif already on top of its task,
                // which then gets the new extras through onNewIntent instead of a second instance
                // starting.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // Computed only inside the O branch, so it is FLAG_MUTABLE plus FLAG_UPDATE_CURRENT on
            // API 31 and up, and FLAG_UPDATE_CURRENT alone on API 26 to 30.
            intentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // Request code 0 with the same target class means the PendingIntent matches the
            // previous one, and FLAG_UPDATE_CURRENT overwrites its extras with this title and
            // link.
            val pending = PendingIntent.getActivity(this, 0, intent, intentFlag)
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Acme Media Notification Link",
                NotificationManager.IMPORTANCE_HIGH
            )

            notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setStyle(bigtext)
                .build()
            // Creating the channel here, before notify, mirrors showDefaultNotification; the ID is
            // the shared "my_channel_id".
            notificationManager.createNotificationChannel(channel)
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder)
        } else {
            val intent = Intent(applicationContext, ListLinkNotif::class.java).apply {
                putExtra("Name", title)
                putExtra("link", link)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // A random request code makes each PendingIntent distinct below O, so an earlier one's
            // extras are not overwritten; a clash of two random values would reuse one.
            val pending = PendingIntent.getActivity(
                applicationContext,
                Random().nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            // Same chain as above but without setChannelId, and with setDefaults(0) so no default
            // sound, vibration or lights apply.
            notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setStyle(bigtext)
                .setDefaults(0)
                .build()
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder)
        }
    }

    /**
     * Opens ListNewsNotif with the title under "Name" and the news value under "link", on every API
     * level.
     */
    private fun showNewsNotification(title: String?, body: String?, news: String?) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val bigtext = NotificationCompat.BigTextStyle()
        bigtext.bigText(body)
        val notificationBuilder: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = "my_channel_id"
            val intentFlag: Int
            // The news value travels under the "link" key, the same key the link and video
            // notifications use.
            val intent = Intent(applicationContext, ListNewsNotif::class.java).apply {
                putExtra("Name", title)
                putExtra("link", news)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            intentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // As in showLinkNotification, request code 0 makes later news notifications update the
            // extras of this same PendingIntent.
            val pending = PendingIntent.getActivity(this, 0, intent, intentFlag)
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Acme Media Notification News",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setStyle(bigtext)
                .build()
            notificationManager.createNotificationChannel(channel)
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder)
        } else {
            // Extras and flags match the O branch; only the PendingIntent request code and the
            // builder setup differ.
            val intent = Intent(applicationContext, ListNewsNotif::class.java).apply {
                putExtra("Name", title)
                putExtra("link", news)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // A random request code keeps each pre-O news PendingIntent separate from earlier
            // ones.
            val pending = PendingIntent.getActivity(
                applicationContext,
                Random().nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setStyle(bigtext)
                .setDefaults(0)
                .build()
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder)
        }
    }

    /**
     * Opens ListVideoNotif with the title under "Name" and the video value under "link"; structure
     * and flags match the news and link methods.
     */
    private fun showVideoNotification(title: String?, body: String?, video: String?) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val bigtext = NotificationCompat.BigTextStyle()
        bigtext.bigText(body)
        val notificationBuilder: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = "my_channel_id"
            val intentFlag: Int
            // CLEAR_TOP with SINGLE_TOP hands the new extras to a ListVideoNotif already on top
            // through onNewIntent rather than stacking a copy.
            val intent = Intent(applicationContext, ListVideoNotif::class.java).apply {
                putExtra("Name", title)
                putExtra("link", video)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            intentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // On API 26 and up the request code is fixed at 0, so FLAG_UPDATE_CURRENT refreshes
            // the extras of any earlier video PendingIntent.
            val pending = PendingIntent.getActivity(this, 0, intent, intentFlag)
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Acme Media Notification Video",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setChannelId(CHANNEL_ID)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setStyle(bigtext)
                .build()
            notificationManager.createNotificationChannel(channel)
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder)
        } else {
            // Below O the same extras and flags are built, but the PendingIntent gets a random
            // request code.
            val intent = Intent(applicationContext, ListVideoNotif::class.java).apply {
                putExtra("Name", title)
                putExtra("link", video)
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            // Each pre-O video notification gets its own PendingIntent through the random request
            // code.
            val pending = PendingIntent.getActivity(
                applicationContext,
                Random().nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            notificationBuilder = NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setStyle(bigtext)
                .setDefaults(0)
                .build()
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder)
        }
    }

    /**
     * Messages with only a data map and no notification payload fall through every check and show
     * nothing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.notification != null) {
            // If the data map is non-empty but has no non-empty "link", "news" or "video" value,
            // the default notification is shown, as for an empty map.
            if (remoteMessage.data.isNotEmpty()) {
                // The first non-empty data key among link, news and video decides the target screen
                if (remoteMessage.data["link"] != null && remoteMessage.data["link"]!!.isNotEmpty()) {
                    // Example: data {"link": "", "news": "x"} skips the empty link and calls
                    // showNewsNotification with "x".
                    showLinkNotification(
                        remoteMessage.notification!!.title,
                        remoteMessage.notification!!.body,
                        remoteMessage.data["link"]
                    )
                } else if (remoteMessage.data["news"] != null && remoteMessage.data["news"]!!.isNotEmpty()) {
                    showNewsNotification(
                        remoteMessage.notification!!.title,
                        remoteMessage.notification!!.body,
                        remoteMessage.data["news"]
                    )
                } else if (remoteMessage.data["video"] != null && remoteMessage.data["video"]!!.isNotEmpty()) {
                    showVideoNotification(
                        remoteMessage.notification!!.title,
                        remoteMessage.notification!!.body,
                        remoteMessage.data["video"]
                    )
                } else {
                    showDefaultNotification(
                        remoteMessage.notification!!.title,
                        remoteMessage.notification!!.body
                    )
                }
            } else {
                showDefaultNotification(
                    remoteMessage.notification!!.title,
                    remoteMessage.notification!!.body
                )
            }
        }

    }

    /**
     * The token is neither stored nor sent anywhere here; only the super call and a log line run.
     */
    override fun onNewToken(mToken: String) {
        super.onNewToken(mToken)
        // The log message leaves out the token value itself.
        Log.d("TAG", "Refreshed token")
    }

}
