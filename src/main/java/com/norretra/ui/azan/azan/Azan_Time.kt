/*
 * Computes prayer times with the adhan library from the saved place and method. Fajr, isha and,
 * for two methods, maghrib are replaced by solar hour-angle results when the settings allow.
 * getAzanTime picks the prayer, prayerTime builds adhan's times and adds per-prayer minute
 * offsets, and the result is shifted to local wall time and formatted. Place, method and latitude
 * rule are read once per instance, while the daylight, madhab and offset settings are read on
 * every call.
 */
package com.norretra.ui.azan.azan

import com.batoulapps.adhan.CalculationMethod
import com.batoulapps.adhan.CalculationParameters
import com.batoulapps.adhan.Coordinates
import com.batoulapps.adhan.HighLatitudeRule
import com.batoulapps.adhan.Madhab
import com.batoulapps.adhan.PrayerAdjustments
import com.batoulapps.adhan.PrayerTimes
import com.batoulapps.adhan.data.DateComponents
import com.batoulapps.adhan.data.TimeComponents
import com.batoulapps.adhan.internal.SolarTime
import com.norretra.lib.ConvertTime
import com.norretra.lib.Prefs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Prayer times for the saved place and the azan settings. index: 0 fajr, 1 sunrise, 2 dhuhr,
 * 3 asr, 4 maghrib, 5 isha, 6 imsak (10 minutes before fajr), 7 the next day's fajr. dayOffset
 * counts days from today. The answer is "dd/MM/yyyy HH:mm" in local time, as ConvertTime reads it.
 */
class Azan_Time {

    // These defaults apply when no location has been saved yet.
    private val latitude = Prefs.getString("latitude", "21.423090").toDouble()
    private val longitude = Prefs.getString("longitude", "39.826345").toDouble()
    private val method = Prefs.getInt("azan_methodz", 0)
    private val extremeLatitude = Prefs.getInt("azan_extreme_latitude", 0)

    fun getAzanTime(index: Int, dayOffset: Int): String {
        // Recurses with the next day, so tomorrow's fajr gets fajr's offset and twilight handling
        // too.
        if (index == 7) return getAzanTime(0, dayOffset + 1)
        // Imsak is taken after azan_offset_0 is applied to fajr, so moving fajr moves imsak with
        // it.
        val time = if (index == 6) prayerTime(0, dayOffset) - 10 * 60000L else prayerTime(index, dayOffset)
        // The offset at that instant, so the daylight saving in force on that day applies, not
        // today's.
        val zoneOffset = TimeZone.getDefault().getOffset(time).toLong()
        // azan_daylight: 0 the device zone with its daylight saving, 1 standard time (the zone
        // without daylight saving), 2 one hour later, 3 one hour earlier.
        val local = time + when (Prefs.getInt("azan_daylight", 0)) {
            1 -> Math.round(ConvertTime().getTimeZoneOffsetHours() * 3600000)
            2 -> zoneOffset + 3600000L
            3 -> zoneOffset - 3600000L
            else -> zoneOffset
        }
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
        // Adding the offset and then formatting in UTC prints local wall time without the zone
        // being applied twice. Adding 30 s before truncating rounds the minute: 12:34:29.999 gives
        // 12:34, and 12:34:30 gives 12:35.
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Rounded to the nearest minute.
        return format.format(Date((local + 30000) / 60000 * 60000))
    }

    /** Epoch milliseconds of time 0..5 on day dayOffset, with its offset from azan_offset_<index>. */
    private fun prayerTime(index: Int, dayOffset: Int): Long {
        val day = dayOf(dayOffset)
        val parameters = parameters()
        val times = PrayerTimes(Coordinates(latitude, longitude), day, parameters)
        val time = when (index) {
            // Under rules 1..3 twilight returns null at once, leaving adhan's fajr.
            0 -> twilight(parameters.fajrAngle, false, dayOffset) ?: times.fajr
            1 -> times.sunrise
            2 -> times.dhuhr
            3 -> times.asr
            // Jafari and Tehran: maghrib when the sun is 4 or 4.5 degrees below the horizon.
            4 -> (if (method == 0 || method == 6) dateAt(day, SolarTime(day, Coordinates(latitude, longitude))
                .hourAngle(if (method == 0) -4.0 else -4.5, true)) else null) ?: times.maghrib
            else -> (if (parameters.ishaInterval == 0) twilight(parameters.ishaAngle, true, dayOffset) else null) ?: times.isha
        }
        // azan_offset_<index> is in minutes and may be fractional: 7.0 adds 420000 ms, and -1.5
        // subtracts 90000.
        return time.time + Math.round(Prefs.getDouble("azan_offset_$index", 0.0) * 60000)
    }

    /** The thirteen methods of azan_method_0..12. */
    private fun parameters(): CalculationParameters {
        // Method 12 and any value outside 0..11 fall to the last branch.
        val parameters = when (method) {
            0 -> CalculationParameters(16.0, 14.0)
            1 -> CalculationMethod.KARACHI.parameters
            2 -> CalculationMethod.NORTH_AMERICA.parameters
            3 -> CalculationMethod.MUSLIM_WORLD_LEAGUE.parameters
            4 -> CalculationMethod.UMM_AL_QURA.parameters
            5 -> CalculationMethod.EGYPTIAN.parameters
            6 -> CalculationParameters(17.7, 14.0)
            7 -> CalculationMethod.MOON_SIGHTING_COMMITTEE.parameters
            8 -> CalculationParameters(12.0, 12.0)
            9 -> CalculationMethod.KUWAIT.parameters
            10 -> CalculationMethod.SINGAPORE.parameters
            11 -> CalculationMethod.DUBAI.parameters
            // Turkey (Diyanet): 18 and 17 degrees with its own minute corrections.
            else -> CalculationParameters(18.0, 17.0).withMethodAdjustments(PrayerAdjustments(0, -7, 5, 4, 7, 0))
        }
        parameters.madhab = if (Prefs.getBoolean("mazhab_method", false)) Madhab.HANAFI else Madhab.SHAFI
        // Rules 0, 1, 4, 5 and any other value keep the middle-of-the-night rule, which still
        // stands in whenever twilight returns null.
        parameters.highLatitudeRule = when (extremeLatitude) {
            2 -> HighLatitudeRule.SEVENTH_OF_THE_NIGHT
            3 -> HighLatitudeRule.TWILIGHT_ANGLE
            else -> HighLatitudeRule.MIDDLE_OF_THE_NIGHT
        }
        return parameters
    }

    /**
     * Fajr or isha from its angle under azan_extreme_latitude 0 (none), 4 (nearest latitude: as
     * at 48 degrees) or 5 (nearest day that has the time). Null leaves adhan's time, which rules
     * 1..3 (middle of the night, seventh of the night, twilight angle) bound, and which stands in
     * where the sun never reaches the angle.
     */
    private fun twilight(angle: Double, afterTransit: Boolean, dayOffset: Int): Date? {
        if (extremeLatitude in 1..3) return null
        // Rule 4 clamps only the latitude used for this search: 60 becomes 48 and -55 becomes -48.
        val lat = if (extremeLatitude == 4) latitude.coerceIn(-48.0, 48.0) else latitude
        // k walks outward from the requested day, trying the day before ahead of the day after,
        // and k = 0 tries dayOffset twice. Rule 5 stops after 183 days on each side, about a year
        // in all.
        for (k in 0..(if (extremeLatitude == 5) 183 else 0)) for (d in intArrayOf(dayOffset - k, dayOffset + k)) {
            val solar = SolarTime(dayOf(d), Coordinates(lat, longitude))
            // The hour is found for day d, but dateAt places it on dayOffset's date, so rule 5
            // borrows only the clock time of the nearest day that has one.
            val hours = solar.hourAngle(-angle, afterTransit)
            // adhan's correction diverges on the day the sun only just reaches the angle: a time
            // more than 12 hours from transit is taken as not reached.
            if (Math.abs(hours - solar.transit) < 12) dateAt(dayOf(dayOffset), hours)?.let { return it }
        }
        // Null also when rule 5 finds no day in the year on which the sun reaches the angle.
        return null
    }

    /**
     * hours after UTC midnight of day; null when the sun does not reach the angle. adhan's Date
     * keeps the clock's current milliseconds: drop them, so the minute rounds alike every call.
     */
    private fun dateAt(day: DateComponents, hours: Double): Date? =
        TimeComponents.fromDouble(hours)?.dateComponents(day)?.let { Date(it.time / 1000 * 1000) }

    private fun dayOf(dayOffset: Int): DateComponents {
        // The date is taken in the default zone, while adhan counts the day from UTC midnight.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, dayOffset)
        return DateComponents(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
    }
}
