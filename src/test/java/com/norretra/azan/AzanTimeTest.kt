/*
 * Checks Azan_Time's computed times against published timetables and against hand-worked
 * high-latitude rules. Each case calls at, which sets the default zone and writes the place,
 * method, madhab and extreme-latitude preferences that Azan_Time reads, and returns the day offset
 * that getAzanTime takes as its id. minutes and millis parse the returned "dd/MM/yyyy HH:mm" text,
 * and assertTimes compares indices 0 to 5 within a tolerance. Preferences outlive each at call, so
 * offsets and daylight choices set earlier in a test still apply to later cases.
 */
package com.norretra.azan

import com.norretra.lib.Prefs
import com.norretra.ui.azan.azan.Azan_Time
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/** Azan_Time against times published for fixed places and dates (Azan_Time's id is a day offset from today). */
@RunWith(RobolectricTestRunner::class)
class AzanTimeTest {
    /**
     * Captured before any case changes the default zone.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Puts the device in [tz] at the place, and returns the day offset from today to [date] (yyyy-MM-dd). */
    private fun at(tz: String, lat: Double, lng: Double, date: String, method: Int, hanafi: Boolean = false, extreme: Int = 0): Int {
        TimeZone.setDefault(TimeZone.getTimeZone(tz))
        Prefs.putString("latitude", lat.toString())
        Prefs.putString("longitude", lng.toString())
        Prefs.putInt("azan_methodz", method)
        Prefs.putBoolean("mazhab_method", hanafi)
        Prefs.putInt("azan_extreme_latitude", extreme)
        val target = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)!!
        // Noon today, so that rounding to whole days is not disturbed by an hour of daylight
        // saving on either side.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }
        // Adding 12 hours puts the target at its noon as well, so the gap is whole days give or
        // take a daylight-saving hour, which rounding absorbs. For example, 71 hours divided by 24
        // is 2.96, which rounds to 3. Past dates give negative ids.
        return Math.round((target.time + 12 * 3600000L - today.timeInMillis) / 86400000.0).toInt()
    }

    private fun minutes(index: Int, id: Int): Int {
        val t = Azan_Time().getAzanTime(index, id)
        // Characters 11 to 12 hold the hour and 14 to 15 the minutes of "dd/MM/yyyy HH:mm".
        return t.substring(11, 13).toInt() * 60 + t.substring(14, 16).toInt()
    }

    /** Asserts the six times 0..5 of day [id] against "H:mm" values, within [tolerance] minutes. */
    private fun assertTimes(id: Int, expected: String, tolerance: Int = 1) {
        // The six "H:mm" values map in order to fajr, sunrise, dhuhr, asr, maghrib and isha.
        expected.split(" ").forEachIndexed { i, hm ->
            val (h, m) = hm.split(":").map { it.toInt() }
            val got = minutes(i, id)
            // The message shows the raw string, so a wrong date part is visible as well as a wrong
            // minute.
            assertTrue("index $i: ${Azan_Time().getAzanTime(i, id)} vs $hm", abs(got - (h * 60 + m)) <= tolerance)
        }
    }

    @Test
    fun publishedTimesAcrossMethodsMadhabAndHighLatitude() {
        // Umm al-Qura, Makkah; the answer is dated the day asked for.
        var id = at("Asia/Riyadh", 21.4225, 39.8262, "2016-01-05", 4)
        assertTimes(id, "5:38 7:00 12:26 15:31 17:52 19:22")
        assertTrue(Azan_Time().getAzanTime(2, id).startsWith("05/01/2016 "))
        // Tehran (Institute of Geophysics): maghrib at 4.5 degrees, Iran's summer time of 2018.
        id = at("Asia/Tehran", 35.6892, 51.3890, "2018-06-01", 6)
        assertTimes(id, "4:06 5:50 13:02 16:51 20:36 21:34")
        // London, Moonsighting Committee, Hanafi asr, middle-of-the-night rule for the missing 18 degrees.
        id = at("Europe/London", 51.5074, -0.1278, "2016-06-01", 7, hanafi = true, extreme = 1)
        assertTimes(id, "2:55 4:49 13:03 18:31 21:12 22:23")
    }

    private fun millis(index: Int, id: Int) = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).parse(Azan_Time().getAzanTime(index, id))!!.time / 60000

    @Test
    fun highLatitudeRulesMadhabOffsetsDaylightAndNextDay() {
        // London 2016-06-01, MWL (fajr 18, isha 17, neither reached): sunrise 4:49, sunset 21:09,
        // night 459 minutes. Seventh of the night: fajr 4:49 - 66, isha 21:09 + 66; twilight angle:
        // fajr 4:49 - 18/60 of the night, isha 21:09 + 17/60 of it.
        var id = at("Europe/London", 51.5074, -0.1278, "2016-06-01", 3, extreme = 2)
        assertTimes(id, "3:43 4:49 12:59 17:19 21:09 22:15")
        // Twilight-angle rule: 18/60 of 459 minutes is 137.7, and 4:49 minus that gives 2:31.
        // 17/60 of 459 is 130, and 21:09 plus that gives 23:19.
        id = at("Europe/London", 51.5074, -0.1278, "2016-06-01", 3, extreme = 3)
        assertTimes(id, "2:31 4:49 12:59 17:19 21:09 23:19")
        // Nearest day with the times: isha still comes before the next day's fajr (index 7).
        id = at("Europe/London", 51.5074, -0.1278, "2016-06-01", 3, extreme = 5)
        // Only the order is asserted: isha falls after maghrib and no later than the next fajr.
        assertTrue(millis(5, id) in millis(4, id)..millis(7, id))
        // Hanafi asr is the 18:31 above; the standard shadow (factor 1) gives 17:19 (by hand:
        // altitude acot(1 + tan 29.5) = 32.56 degrees, hour angle 64.9 from transit 12:59).
        assertEquals(17 * 60 + 19, minutes(3, id))
        // Nearest latitude: the fajr of the same longitude at 48 degrees.
        id = at("Europe/London", 51.5074, -0.1278, "2016-06-01", 3, extreme = 4)
        // Computed at 51.5 degrees with rule 4, then compared against 48 degrees with no rule. The
        // id still fits because the date and zone are unchanged.
        val at48 = Azan_Time().getAzanTime(0, id)
        at("Europe/London", 48.0, -0.1278, "2016-06-01", 3, extreme = 0)
        assertEquals(at48, Azan_Time().getAzanTime(0, id))
        // Makkah: offsets move their own time (imsak and next day's fajr follow fajr's).
        id = at("Asia/Riyadh", 21.4225, 39.8262, "2016-01-05", 4)
        // Minutes for all eight indices before any offset: fajr, sunrise, dhuhr, asr, maghrib,
        // isha, imsak, next fajr.
        val before = (0..7).map { millis(it, id) }
        assertTrue(Azan_Time().getAzanTime(7, id).startsWith("06/01/2016 "))
        // Imsak, index 6, comes 10 minutes before fajr.
        assertEquals(10, before[0] - before[6])
        // Index 7 equals index 0 of the next day's offset.
        assertEquals(millis(0, id + 1), before[7])
        Prefs.putDouble("azan_offset_0", 5.0)
        Prefs.putDouble("azan_offset_3", -7.0)
        // azan_offset_0 moves fajr, imsak and next-day fajr by 5 minutes. azan_offset_3 moves only
        // asr, by -7.
        assertEquals(listOf(5L, 0, 0, -7, 0, 0, 5, 5), (0..7).map { millis(it, id) - before[it] })
        // Daylight choices: standard time (no change in Riyadh, an hour back in a London summer), +1 h, -1 h.
        for ((choice, shift) in listOf(1 to 0L, 2 to 60L, 3 to -60L)) {
            Prefs.putInt("azan_daylight", choice)
            // Dhuhr carries no offset, so only the daylight choice moves it.
            assertEquals(before[2] + shift, millis(2, id))
        }
        id = at("Europe/London", 51.5074, -0.1278, "2016-06-01", 3)
        // The Riyadh offsets are still stored but leave dhuhr alone. Standard time turns 12:59
        // summer time into 11:59.
        Prefs.putInt("azan_daylight", 1)
        assertEquals(11 * 60 + 59, minutes(2, id))
    }
}
