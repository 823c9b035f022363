/*
 * Fills each placed home-screen widget with six labels and six formatted times, and makes a tap on
 * it open MainActivity. onUpdate calls updateWidget once per widget id. updateWidget builds a
 * fresh RemoteViews, sets the click intent and texts, and pushes it with updateAppWidget. Each
 * time comes from Azan_Time().getAzanTime and is formatted by ConvertTime().formatTimeByPref.
 */
package com.norretra.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import com.norretra.MainActivity
import com.norretra.R
import com.norretra.lib.ConvertTime
import com.norretra.ui.azan.azan.Azan_Time

class AzanAppWidgetProvider_full : AppWidgetProvider() {

    private fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        val remoteViews = RemoteViews(context.packageName, R.layout.azan_widget_full)
        val intent = Intent(context, MainActivity::class.java)
        // From API 31 (S), a PendingIntent must state FLAG_MUTABLE or FLAG_IMMUTABLE, so that
        // branch adds one. FLAG_UPDATE_CURRENT reuses the single intent for request code 0 and
        // updates its extras.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        } else {
            PendingIntent.getActivity(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // Tapping widget_container fires the pending intent and launches MainActivity.
        remoteViews.setOnClickPendingIntent(R.id.widget_container, pendingIntent)
        remoteViews.setTextViewText(R.id.label_first, context.getString(R.string.azan_label_first))
        remoteViews.setTextViewText(R.id.label_second, context.getString(R.string.azan_label_second))
        remoteViews.setTextViewText(R.id.label_third, context.getString(R.string.azan_label_third))
        remoteViews.setTextViewText(R.id.label_fourth, context.getString(R.string.azan_label_fourth))
        remoteViews.setTextViewText(R.id.label_fifth, context.getString(R.string.azan_label_fifth))
        remoteViews.setTextViewText(R.id.label_sixth, context.getString(R.string.azan_label_sixth))
        // The first argument does not follow row order: rows one to five read 0, 2, 3, 4 and 5,
        // and the sixth row reads 1. The second argument is 0 for every row.
        remoteViews.setTextViewText(
            R.id.time_first,
            ConvertTime()
                .formatTimeByPref(Azan_Time().getAzanTime(0, 0))
        )
        remoteViews.setTextViewText(
            R.id.time_second,
            ConvertTime()
                .formatTimeByPref(Azan_Time().getAzanTime(2, 0))
        )
        remoteViews.setTextViewText(
            R.id.time_third,
            ConvertTime()
                .formatTimeByPref(Azan_Time().getAzanTime(3, 0))
        )
        remoteViews.setTextViewText(
            R.id.time_fourth,
            ConvertTime()
                .formatTimeByPref(Azan_Time().getAzanTime(4, 0))
        )
        remoteViews.setTextViewText(
            R.id.time_fifth,
            ConvertTime()
                .formatTimeByPref(Azan_Time().getAzanTime(5, 0))
        )
        remoteViews.setTextViewText(
            R.id.time_sixth,
            ConvertTime()
                .formatTimeByPref(Azan_Time().getAzanTime(1, 0))
        )
        // This replaces the widget's whole view with the new RemoteViews, so every field is set
        // again on each update.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // An empty id array updates nothing.
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }
}
