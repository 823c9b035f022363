/*
 * Formats today's date moved by a given number of days, either as a short day-and-month label in
 * the default locale or as a compact yyyyMMdd string with an English locale.
 */
package com.norretra.lib

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Convert_Date {

    fun formatDayLabel(dayOffset: Int): String {
        val calendar = Calendar.getInstance()
        // add rolls over months and years, so an offset of 1 on 31 December gives 1 January of the
        // next year; negative offsets go back.
        calendar.add(Calendar.DATE, dayOffset)
        val date = calendar.time
        val format = SimpleDateFormat("dd MMM", Locale.getDefault())
        return format.format(date)
    }

    fun formatDateCompact(dayOffset: Int): String {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, dayOffset)
        val date = calendar.time
        val format = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        return format.format(date)
    }

}
