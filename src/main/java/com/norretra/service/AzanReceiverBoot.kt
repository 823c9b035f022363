/*
 * Restores azan alarms after a reboot. Only for ACTION_BOOT_COMPLETED, it schedules them when the
 * "location" preference is true and cancels them otherwise, and refreshes the widget either way.
 * Other actions are ignored.
 */
package com.norretra.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.norretra.lib.Prefs
import com.norretra.notif.Azan_get_notif_widget
import com.norretra.notif.Azan_get_servise

class AzanReceiverBoot : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {

            if(Prefs.getBoolean("location",false)) {
                Azan_get_servise().scheduleAzan(context)
                Azan_get_notif_widget().updateAzanWidget(context)
            }
            else
            {
                Azan_get_servise().cancelAzan(context)
                Azan_get_notif_widget().updateAzanWidget(context)
            }
        }
    }
}
