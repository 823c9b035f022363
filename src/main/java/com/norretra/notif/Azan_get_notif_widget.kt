package com.norretra.notif

import android.content.Context
import com.norretra.R
import com.norretra.lib.ConvertTime
import com.norretra.lib.Prefs
import com.norretra.ui.azan.azan.Azan_Time
import com.norretra.ui.widget.Update_widget

/**
 * Works out the next prayer time and posts or clears the persistent widget notification.
 */
class Azan_get_notif_widget {
    private var firstAzanMillis = 0L
    private var secondAzanMillis = 0L
    private var thirdAzanMillis = 0L
    private var fourthAzanMillis = 0L
    private var fifthAzanMillis = 0L
    private var currentAzanLabel: String? = null

    private fun formatAzanTime(position: Int): String {
        val time = Azan_Time().getAzanTime(position, 0)
        return ConvertTime().formatTimeByPref(time)
    }

    fun updateAzanWidget(context: Context) {
        Update_widget().requestWidgetUpdate(context)
        // Sunrise (position 1) is not a threshold, so between fajr and dhuhr the next time shown
        // is dhuhr.
        firstAzanMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(0, 0))
        secondAzanMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(2, 0))
        thirdAzanMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(3, 0))
        fourthAzanMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(4, 0))
        fifthAzanMillis = ConvertTime().parseToMillis(Azan_Time().getAzanTime(5, 0))

        // Picks the first of fajr, dhuhr, asr, maghrib and isha still ahead of now. Once isha has
        // passed, position 7 is shown with the fajr label.
        currentAzanLabel = when {
            System.currentTimeMillis() > firstAzanMillis ->
                if (System.currentTimeMillis() > secondAzanMillis)
                    if (System.currentTimeMillis() > thirdAzanMillis)
                        if (System.currentTimeMillis() > fourthAzanMillis)
                            if (System.currentTimeMillis() > fifthAzanMillis)
                                context.getString(R.string.fajr) + "  " + formatAzanTime(7)
                            else context.getString(R.string.isha) + "  " + formatAzanTime(5)
                        else context.getString(R.string.maghrib) + "  " + formatAzanTime(4)
                    else context.getString(R.string.asr) + "  " + formatAzanTime(3)
                else context.getString(R.string.dhuhr) + "  " + formatAzanTime(2)
            else -> context.getString(R.string.fajr) + "  " + formatAzanTime(0)
        }

        // Three lines with two times each: fajr and sunrise, dhuhr and asr, then maghrib and isha.
        val azanTime2 = "\u26c5 " + context.getString(R.string.fajr) + " " + formatAzanTime(
            0
        ) + "   |   \u26c5 " + context.getString(R.string.sunrise) + " " + formatAzanTime(1) + "\n" +
                "\u2600\ufe0f " + context.getString(R.string.dhuhr) + " " + formatAzanTime(
            2
        ) + "   |   \u26c5 " + context.getString(R.string.asr) + " " + formatAzanTime(3) + "\n" +
                "\u26c5 " + context.getString(R.string.maghrib) + " " + formatAzanTime(
            4
        ) + "   |   \uD83C\uDF19 " + context.getString(R.string.isha) + " " + formatAzanTime(5)

        val notification = Azan_Notification_widget(context, currentAzanLabel!!, azanTime2)
        val nb = notification.buildNotification()
        // The notification (id 1) is posted only when "location" is true and "azan_widget" is
        // true or unset; otherwise one posted earlier is cancelled.
        if (Prefs.getBoolean("location", false) && Prefs.getBoolean("azan_widget", true))
            notification.getNotificationManager()!!.notify(1, nb.build())

        if (Prefs.getBoolean("location", false)) {
            if (!Prefs.getBoolean("azan_widget", true))
                notification.getNotificationManager()!!.cancel(1)
        } else
            notification.getNotificationManager()!!.cancel(1)

    }
}
