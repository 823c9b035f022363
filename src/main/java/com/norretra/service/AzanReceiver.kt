/*
 * On every broadcast it first schedules or cancels the azan alarms based on the "location"
 * preference and refreshes the widget. It then turns today's prayer times into epoch millis and
 * posts one notification for the latest prayer time already passed. The five millis fields are
 * rewritten on each onReceive and read only inside that call.
 */
package com.norretra.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.norretra.lib.ConvertTime
import com.norretra.lib.Prefs
import com.norretra.lib.simple_code
import com.norretra.notif.AzanNotification
import com.norretra.notif.Azan_get_notif_widget
import com.norretra.notif.Azan_get_servise
import com.norretra.ui.azan.azan.Azan_Time

class AzanReceiver : BroadcastReceiver() {
    /**
     * Each of these holds one prayer time as returned by ConvertTime.parseToMillis and is compared
     * against System.currentTimeMillis(); any value left from an earlier broadcast is replaced
     * before use.
     */
    private var fajrMillis : Long = 0
    private var dhuhrMillis : Long = 0
    private var asrMillis : Long = 0
    private var maghribMillis : Long = 0
    private var ishaMillis : Long = 0

    /*------------------send notification------------------*/
    private fun showAzanNotification(context: Context, prayerIndex: Int) {
        // The per-prayer setting defaults to 4 when unset and also picks the channel, e.g. mode 3
        // gives id 4003 and channel "Azan ID 4003". Prayers with the same mode share that id, so a
        // later one replaces the earlier one in the shade.
        val notificationMode = Prefs.getInt("azan_time_notification_$prayerIndex", 4)
        val notificationId = notificationMode + 4000
        val channelId = "Azan ID $notificationId"
        val channelName = "Azan Name $notificationId"

        // When the phone is silent, type 2 with its own channel (4002) is used and the fixed id is
        // 1002, whatever the setting, so each notification replaces the previous one.
        if (simple_code.isPhoneSilent(context)) {
            val notification = AzanNotification(context, "Azan ID 4002", "Azan Name 4002", 2, prayerIndex)
            val builder = notification.buildNotification()
            notification.getNotificationManager()!!.notify(1002, builder.build())
        } else {
            val notification = AzanNotification(context, channelId, channelName, notificationMode, prayerIndex)
            val builder = notification.buildNotification()
            notification.getNotificationManager()!!.notify(notificationId, builder.build())
        }
    }


    /**
     * The two preference branches differ only in scheduling versus cancelling; the widget is
     * refreshed in both. The notification step below runs whatever the preference is.
     */
    override fun onReceive(context: Context, intent: Intent) {
         if(Prefs.getBoolean("location",false)) {
             Azan_get_servise().scheduleAzan(context)
             Azan_get_notif_widget().updateAzanWidget(context)
         }
         else
         {
             Azan_get_servise().cancelAzan(context)
             Azan_get_notif_widget().updateAzanWidget(context)
         }

            // The first argument of getAzanTime uses the same index later passed to
            // showAzanNotification (0, 2, 3, 4, 5), so each parsed time lines up with the
            // notification it triggers.
            fajrMillis =  ConvertTime().parseToMillis(Azan_Time().getAzanTime(0,0))
            dhuhrMillis =   ConvertTime().parseToMillis(Azan_Time().getAzanTime(2,0))
            asrMillis =  ConvertTime().parseToMillis(Azan_Time().getAzanTime(3,0))
            maghribMillis =  ConvertTime().parseToMillis(Azan_Time().getAzanTime(4,0))
            ishaMillis =  ConvertTime().parseToMillis(Azan_Time().getAzanTime(5,0))

            // Boundaries are checked latest first, so only the latest one passed fires: between maghrib
            // and isha only index 4 is shown. Before fajr nothing is shown, and index 1 is
            // never sent.
            if (System.currentTimeMillis() > ishaMillis) {
                showAzanNotification(context, 5)
            } else if (System.currentTimeMillis() > maghribMillis) {
                showAzanNotification(context, 4)
            } else if (System.currentTimeMillis() > asrMillis) {
                showAzanNotification(context, 3)
            } else if (System.currentTimeMillis() > dhuhrMillis) {
                showAzanNotification(context, 2)
            } else if (System.currentTimeMillis() > fajrMillis) {
                showAzanNotification(context, 0)
            }
    }
}
