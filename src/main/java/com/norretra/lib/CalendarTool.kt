/*
 * Converts by turning the Gregorian date into a count of days, then peeling off 33-year cycles,
 * 4-year groups and single years to reach the Jalali year and day of year, and finally splitting
 * that day into month and day.
 */
package com.norretra.lib

import java.util.Locale

/**
 * Shows a Gregorian item date ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") as the Persian (Jalali)
 * date "yyyy/MM/dd", e.g. "2024-11-15 10:00:00" gives "1403/08/25".
 */
class CalendarTool(private val date: String) {

    fun toDisplayDate(): String {
        // Only the first ten characters are read, so any time part is ignored; a shorter or
        // non-numeric string throws.
        val (gy, gm, gd) = date.substring(0, 10).split("-").map { it.toInt() }
        // Days since the Jalali epoch, then 33-year cycles (12053 days) and 4-year groups.
        val monthDays = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthDays[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        // The first six months have 31 days, the next five 30, Esfand 29 or 30.
        val jm = if (days < 186) 1 + days / 31 else 7 + (days - 186) / 30
        val jd = 1 + if (days < 186) days % 31 else (days - 186) % 30
        return String.format(Locale.US, "%04d/%02d/%02d", jy, jm, jd)
    }
}
