/*
 * Asks every placed AzanAppWidgetProvider_full widget to refresh by broadcasting
 * ACTION_APPWIDGET_UPDATE with their ids, which reaches its onUpdate. requestWidgetUpdate is the
 * public entry point.
 */
package com.norretra.ui.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class Update_widget {
    private fun sendUpdateBroadcast(context: Context) {
        val updateIntent = Intent(context, AzanAppWidgetProvider_full::class.java)
        updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE

        val provider = ComponentName(context, AzanAppWidgetProvider_full::class.java)
        // If no widget is placed, the array is empty and onUpdate loops over nothing.
        val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(provider)
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)

        context.sendBroadcast(updateIntent)
    }

    fun requestWidgetUpdate(context: Context) {
        sendUpdateBroadcast(context)
    }
}
