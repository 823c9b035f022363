/*
 * Refreshes the ongoing prayer-times notification. updateAzanWidget requests a widget update and
 * parses five of today's prayer times into milliseconds. It then picks the first prayer not yet
 * passed as the title and builds a three-line summary of the day. Finally it posts or cancels
 * notification id 1 according to the "location" and "azan_widget" preferences. The millisecond
 * fields are overwritten on every call and are not read anywhere else.
 */
package com.norretra.notif

import android.content.Context
import com.norretra.R
import com.norretra.lib.ConvertTime
import com.norretra.lib.Prefs
import com.norretra.ui.azan.azan.Azan_Time
import com.norretra.ui.widget.Update_widget

class Azan_get_notif_widget {
    /**
     * Written by updateAzanWidget and used only for the comparisons in that call.
     */
    private var fajrMillis = 0L
    private var dhuhrMillis = 0L
    private var asrMillis = 0L
    private var maghribMillis = 0L
    private var ishaMillis = 0L
    private var currentAzanLabel: String? = null

    /**
     * Fetches the time for a position from Azan_Time and formats it through ConvertTime.
     */
    private fun formatAzanTime(position: Int): String {
        val time = Azan_Time().getAzanTime(position, 0)
        return ConvertTime().formatTimeByPref(time)
    }

    fun updateAzanWidget(context: Context) {
        Update_widget().requestWidgetUpdate(context)
        fajrMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(0, 0))
        dhuhrMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(2, 0))
        asrMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(3, 0))
        maghribMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(4, 0))
        ishaMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(5, 0))

        // Each nested check is reached only when now is past the earlier prayer, so the first
        // prayer not yet passed wins. For example, now after asr but before maghrib gives the
        // maghrib label with formatAzanTime(4). Once isha has passed, the fajr label is shown with
        // the time from position 7.
        currentAzanLabel = when {
            System.currentTimeMillis() > fajrMillis ->
                if (System.currentTimeMillis() > dhuhrMillis)
                    if (System.currentTimeMillis() > asrMillis)
                        if (System.currentTimeMillis() > maghribMillis)
                            if (System.currentTimeMillis() > ishaMillis)
                                context.getString(R.string.fajr) + "  " + formatAzanTime(7)
                            else context.getString(R.string.isha) + "  " + formatAzanTime(5)
                        else context.getString(R.string.maghrib) + "  " + formatAzanTime(4)
                    else context.getString(R.string.asr) + "  " + formatAzanTime(3)
                else context.getString(R.string.dhuhr) + "  " + formatAzanTime(2)
            else -> context.getString(R.string.fajr) + "  " + formatAzanTime(0)
        }

        // Six entries on three lines, two per line split by "   |   ". Each entry is a symbol, the
        // prayer name and its formatted time.
        val dayTimesText = "\u26c5 " + context.getString(R.string.fajr) + " " + formatAzanTime(
            0
        ) + "   |   \u26c5 " + context.getString(R.string.sunrise) + " " + formatAzanTime(1) + "\n" +
                "\u2600\ufe0f " + context.getString(R.string.dhuhr) + " " + formatAzanTime(
            2
        ) + "   |   \u26c5 " + context.getString(R.string.asr) + " " + formatAzanTime(3) + "\n" +
                "\u26c5 " + context.getString(R.string.maghrib) + " " + formatAzanTime(
            4
        ) + "   |   \uD83C\uDF19 " + context.getString(R.string.isha) + " " + formatAzanTime(5)

        // The !! cannot fail, because the when above assigns a label in every branch.
        val notification = Azan_Notification_widget(context, currentAzanLabel!!, dayTimesText)
        val builder = notification.buildNotification()
        // The notification (id 1) is posted only when "location" is true and "azan_widget" is
        // true or unset; otherwise one posted earlier is cancelled.
        if (Prefs.getBoolean("location", false) && Prefs.getBoolean("azan_widget", true))
            notification.getNotificationManager()!!.notify(1, builder.build())

        if (Prefs.getBoolean("location", false)) {
            if (!Prefs.getBoolean("azan_widget", true))
                notification.getNotificationManager()!!.cancel(1)
        } else
            notification.getNotificationManager()!!.cancel(1)

    }
}
