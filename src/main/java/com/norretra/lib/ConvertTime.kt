/*
 * Date and time helpers built on SimpleDateFormat. Two properties build timestamps for fixed dates
 * in July 2022, rendered in UTC. The parsing methods take "dd/MM/yyyy HH:mm" strings in the
 * default zone and rethrow parse failures as IllegalArgumentException. The offset methods report
 * the current zone's standard and daylight offsets in hours.
 */
package com.norretra.lib

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@SuppressLint("SimpleDateFormat")
class ConvertTime {

    /**
     * The calendar works in the default zone, so hour 0 is local midnight; formatting in UTC
     * shifts it, e.g. at UTC+3:30 it prints 2022-07-08 20:30 with the current minutes.
     */
    val utcTimeJul9: String
        get() {
            val calendar = Calendar.getInstance()

            calendar.time = Date()
            // Minutes, seconds and milliseconds keep the current time's values.
            calendar.set(2022, Calendar.JULY, 9)
            calendar.set(Calendar.HOUR_OF_DAY, 0)

            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            return dateFormat.format(calendar.time)
        }

    /**
     * Same steps as utcTimeJul9, for 2 July.
     */
    val utcTimeJul2: String
        get() {
            val calendar = Calendar.getInstance()

            calendar.time = Date()
            calendar.set(2022, Calendar.JULY, 2)
            calendar.set(Calendar.HOUR_OF_DAY, 0)

            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")

            return dateFormat.format(calendar.time)
        }

    /**
     * Input must be "yyyy-MM-dd HH:mm:ss" in UTC. Output is the weekday and time in the default
     * zone. Unparsable input throws IllegalArgumentException naming it.
     */
    fun formatDayTime(gettime: String): String {
        // No locale is given, so parsing follows the default locale.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        inputFormat.timeZone = TimeZone.getTimeZone("UTC")

        var date: Date? = null
        try {
            date = inputFormat.parse(gettime)
        } catch (e: ParseException) {
            throw IllegalArgumentException("Unparseable time: $gettime", e)
        }

        inputFormat.timeZone = TimeZone.getDefault()

        // Formats in the default zone and locale: "2022-07-09 00:00:00" seen from UTC+2 gives "Sat
        // 02:00".
        val outputFormat = SimpleDateFormat("EEE HH:mm")
        return outputFormat.format(date!!)
    }

    fun parseToMillis(gettime: String): Long {
        // Interpreted in the default zone; the result is milliseconds since the epoch.
        val convertTime = SimpleDateFormat("dd/MM/yyyy HH:mm")
        var date: Date? = null

        try {
            date = convertTime.parse(gettime)
        } catch (e: ParseException) {
            throw IllegalArgumentException("Unparseable time: $gettime", e)
        }

        return date!!.time
    }

    fun formatTimeByPref(gettime: String): String {
        val convertTime = SimpleDateFormat("dd/MM/yyyy HH:mm")
        var date: Date? = null

        try {
            date = convertTime.parse(gettime)
        } catch (e: ParseException) {
            throw IllegalArgumentException("Unparseable time: $gettime", e)
        }

        // When the "is24HourFormat" preference is false or unset, "09/07/2022 13:05" gives "01:05
        // PM"; when it is true it gives "13:05".
        val formatTime = if (Prefs.getBoolean("is24HourFormat", false)) SimpleDateFormat("HH:mm") else SimpleDateFormat("hh:mm a")
        return formatTime.format(date!!)
    }

    fun extractHour(gettime: String): String {
        val convertTime = SimpleDateFormat("dd/MM/yyyy HH:mm")
        var date: Date? = null

        try {
            date = convertTime.parse(gettime)
        } catch (e: ParseException) {
            throw IllegalArgumentException("Unparseable time: $gettime", e)
        }

        // Two-digit hour 00–23, e.g. "09/07/2022 07:05" gives "07".
        val formatTime = SimpleDateFormat("HH")
        return formatTime.format(date)
    }

    fun extractMinute(gettime: String): String {
        val convertTime = SimpleDateFormat("dd/MM/yyyy HH:mm")
        var date: Date? = null

        try {
            date = convertTime.parse(gettime)
        } catch (e: ParseException) {
            throw IllegalArgumentException("Unparseable time: $gettime", e)
        }

        val formatTime = SimpleDateFormat("mm")
        return formatTime.format(date)
    }

    fun formatHourMinute(gettime: String): String {
        val convertTime = SimpleDateFormat("dd/MM/yyyy HH:mm")
        var date: Date? = null
        try {
            date = convertTime.parse(gettime)
        } catch (e: ParseException) {
            throw IllegalArgumentException("Unparseable time: $gettime", e)
        }

        val formatTime = SimpleDateFormat("HH:mm")
        return formatTime.format(date)
    }

    /**
     * rawOffset excludes daylight saving. For +5:30 it is 330 minutes, giving 5 and 30, so 5.5.
     * For −3:30 it is −210, and Kotlin's remainder keeps the sign, giving −3 and −30, so −3.5.
     */
    fun getTimeZoneOffsetHours(): Double {
        val calendar = Calendar.getInstance()
        val timeZone = calendar.timeZone
        val offset = timeZone.rawOffset
        val offsetMinutes = offset / (1000 * 60)
        val offsetHours = offsetMinutes / 60
        val remainingMinutes = offsetMinutes % 60
        return toDecimalHours(offsetHours, remainingMinutes, 0)
    }

    /**
     * Counts only while the zone is in daylight time; integer division drops partial hours, so 30
     * minutes of savings gives 0.
     */
    fun getDstOffsetHours(): Int {
        val calendar = Calendar.getInstance()
        val timeZone = calendar.timeZone
        val dstOffset = if (timeZone.inDaylightTime(Date())) {
            timeZone.dstSavings
        } else {
            0
        }
        val dstOffsetMinutes = dstOffset / (1000 * 60)
        return dstOffsetMinutes / 60
    }

    fun toDecimalHours(hours: Int, minutes: Int, seconds: Int): Double {
        // The factors are 1/60 and 1/3600, so (5, 30, 0) gives 5.5.
        return hours + minutes * 0.016666666666667 + seconds * 0.000277777777778
    }

}
