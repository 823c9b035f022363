/*
 * Drives the alarm and notification code through Robolectric shadows. placeAt sets the default
 * zone and the saved place, and then refreshAzanServices, a fired alarm, a boot broadcast or the
 * azan tab triggers scheduling and posting. assertNext checks the single alarm and the ongoing
 * notification against Azan_Time's own times. Expected times come from the same Azan_Time and
 * ConvertTime the app uses, so the tests check which prayer is chosen and where it goes, not the
 * astronomy.
 */
package com.norretra.alarm

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.norretra.Backend
import com.norretra.MainActivity
import com.norretra.R
import com.norretra.azan.assertPlaysToItsEnd
import com.norretra.lib.ConvertTime
import com.norretra.lib.Prefs
import com.norretra.service.AzanReceiver
import com.norretra.service.AzanReceiverBoot
import com.norretra.ui.azan.azan.AzanFragmentTest
import com.norretra.ui.azan.azan.Azan_Time
import com.norretra.ui.azan.azan.func_azan
import com.norretra.ui.azan.function.func_location
import com.norretra.ui.widget.AzanAppWidgetProvider_full
import com.norretra.ui.widget.Update_widget
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Azan alarms, notifications, boot and the widget. The app reads "now" from the real clock
 * (System.currentTimeMillis, Calendar.getInstance) and the times from Azan_Time in the default
 * zone, so each case saves a place on the equator and picks a zone where it is now the wanted
 * local hour, with the place's noon near 12:00 (fajr ~5:00, dhuhr ~12:00, asr ~15:00, isha ~19:00).
 */
@RunWith(RobolectricTestRunner::class)
class AzanAlarmTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Captured when the test instance is built, before any placeAt, so restoreZone puts back the
     * runner's zone.
     */
    private val zone = TimeZone.getDefault()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /** Saves the place as the location flow does, where the local time is now [hour]. */
    private fun placeAt(hour: Double) {
        val day = 86400000L
        // The zone offset in ms that makes local time equal hour, folded into -12 h up to just
        // under +12 h. At 08:00 UTC for hour 13: 46800000 - 28800000 = 18000000; adding 86400000
        // and 43200000 gives 147600000; that mod a day is 61200000; minus 43200000 gives 18000000,
        // a UTC+5 zone.
        val offset = (((hour * 3600000).toLong() - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2
        // adhan counts a day from UTC midnight, so a place just west of the date line gets the next
        // day's times: half an hour earlier keeps the place away from it and in the same prayer.
        if (offset > day * 11 / 24) return placeAt(hour - 0.5)
        // A SimpleTimeZone built from an offset alone has no daylight saving.
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "T"))
        // A degree of longitude is 4 minutes of sun time, 240000 ms, so UTC+5 gives 75 degrees and
        // local solar noon near 12:00.
        func_location.saveLocation(app, Location("gps").apply { latitude = 0.0; longitude = offset / 240000.0 })
    }

    /**
     * Formatted by the same preference the app uses, so it matches notification titles.
     */
    private fun time(index: Int) = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(index, 0))
    private fun title(name: Int, index: Int) = app.getString(R.string.azan_time) + " " + app.getString(name) + "  " + time(index)
    private fun raw(id: Int) = Uri.parse("android.resource://${app.packageName}/$id")

    /** The one alarm aims AzanReceiver at the time of [index], and the next-prayer notification names it. */
    private fun assertNext(name: Int, index: Int) {
        // single fails unless exactly one alarm is set, so a duplicate or leftover schedule is
        // caught.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // A one-second tolerance, since getAzanTime returns minute precision.
        assertTrue(Math.abs(alarm.triggerAtTime - ConvertTime().parseToMillis(Azan_Time().getAzanTime(index, 0))) < 1000)
        val target = shadowOf(alarm.operation)
        assertTrue(target.isBroadcast)
        assertEquals(AzanReceiver::class.java.name, target.savedIntent.component!!.className)
        // Id 1 is the ongoing next-prayer notification; azans are posted under other ids.
        val ongoing = shadowOf(nm).getNotification(1)
        assertEquals(app.getString(R.string.azan_time) + " " + app.getString(name) + "  " + time(index),
            ongoing.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(ongoing.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(MainActivity::class.java.name, shadowOf(ongoing.contentIntent).savedIntents.last().component!!.className)
    }

    @Test
    fun openingTheAppAsksForExactAlarmsThenTheAzanTabSchedulesTheNextAzan() {
        Backend.start()
        placeAt(13.0)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Drains every started activity until none is left, so the grant screen is found even if
        // other starts came first.
        val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.action }.toList()
        assertTrue(started.toString(), Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM in started)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        activity.findViewById<View>(R.id.i1).performClick()
        idle()
        // At 13:00 dhuhr has passed, so asr is next.
        assertNext(R.string.asr, 3)
    }

    @Test
    fun nextAzanIsFajrBeforeDawnDhuhrAfterSunriseAndTomorrowsFajrAfterIsha() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // At 3:00 fajr is next. At 10:00 sunrise has passed and is skipped, so dhuhr is next. At
        // 23:00 isha has passed, so it is index 7, tomorrow's fajr.
        for ((hour, name, index) in listOf(Triple(3.0, R.string.fajr, 0), Triple(10.0, R.string.dhuhr, 2), Triple(23.0, R.string.fajr, 7))) {
            placeAt(hour)
            func_azan.refreshAzanServices(app)
            assertNext(name, index)
        }
    }

    @Test
    fun widgetSwitchOffHidesTheOngoingNotificationAndNoLocationCancelsBoth() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // No location is saved yet here, so nothing is scheduled or shown.
        func_azan.refreshAzanServices(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertNull(shadowOf(nm).getNotification(1))
        placeAt(13.0)
        // With the widget switch off, the alarm is still set but the ongoing notification is not
        // posted.
        Prefs.putBoolean("azan_widget", false)
        func_azan.refreshAzanServices(app)
        assertEquals(1, alarms.scheduledAlarms.size)
        assertNull(shadowOf(nm).getNotification(1))
    }

    @Test
    fun firedAlarmReschedulesAndPostsTheAzanWhoseTapPlaysItsSound() {
        Backend.start()
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        placeAt(13.0)
        // Mode 7 for dhuhr; the azan notification id is 4000 plus the mode, hence 4007.
        Prefs.putInt("azan_time_notification_2", 7)
        func_azan.refreshAzanServices(app)
        // The fired alarm posts the prayer that has just come, dhuhr at 13:00, and schedules asr
        // next.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle()
        assertNext(R.string.asr, 3)
        val azan = shadowOf(nm).getNotification(4007)
        assertEquals(title(R.string.dhuhr, 2), azan.extras.getString(Notification.EXTRA_TITLE))
        val channel = nm.getNotificationChannel(azan.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertEquals(raw(R.raw.c), channel.sound)

        val tap = shadowOf(azan.contentIntent).savedIntent
        // Launching with the notification's intent opens the azan dialog, which shows the same
        // title and plays the mode's sound.
        val activity = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<AzanFragmentTest>().single()
        assertEquals(title(R.string.dhuhr, 2), dialog.requireView().findViewById<TextView>(R.id.Y1).text)
        val player = dialog.requireView().findViewById<PlayerControlView>(R.id.s1).player!!
        assertEquals(raw(R.raw.c), player.currentMediaItem!!.localConfiguration!!.uri)
        assertPlaysToItsEnd(player)
    }

    @Test
    fun eachModeHasItsChannelAndASilentPhoneGetsAQuietOne() {
        // At 23:00 the last prayer to have come is isha, so each broadcast reads
        // azan_time_notification_5.
        placeAt(23.0)
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        fun fire(mode: Int, id: Int = 4000 + mode): Notification {
            Prefs.putInt("azan_time_notification_5", mode)
            app.sendBroadcast(Intent(app, AzanReceiver::class.java))
            idle()
            return shadowOf(nm).getNotification(id)
        }
        // Mode 0 posts on a low-importance channel. Mode 1 posts on a high one with the default
        // notification sound, and mode 4 uses its own raw sound.
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(fire(0).channelId).importance)
        val plain = fire(1)
        assertEquals(title(R.string.isha, 5), plain.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(plain.channelId).importance)
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, nm.getNotificationChannel(plain.channelId).sound)
        assertEquals(raw(R.raw.i), nm.getNotificationChannel(fire(4).channelId).sound)

        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        // With a silent ringer, mode 4 posts under id 1002 on a low-importance channel; in normal
        // ringer mode it is high again.
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel(fire(4, 1002).channelId).importance)
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(fire(4).channelId).importance)

        // Before fajr no prayer has come yet.
        nm.cancelAll()
        // cancelAll cleared earlier azans, so only what this broadcast posts remains: at 3:00 that
        // is just id 1.
        placeAt(3.0)
        app.sendBroadcast(Intent(app, AzanReceiver::class.java))
        idle()
        assertEquals(listOf(1), shadowOf(nm).activeNotifications.map { it.id })
    }

    @Test
    fun bootSchedulesTheNextAzanOnlyOnBootCompleted() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        placeAt(10.0)
        // An explicit broadcast with any other action reaches AzanReceiverBoot yet schedules
        // nothing.
        app.sendBroadcast(Intent("other").setClass(app, AzanReceiverBoot::class.java))
        idle()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertNext(R.string.dhuhr, 2)
    }

    @Test
    fun bootWithoutExactAlarmsOpensTheirGrantScreen() {
        // Exact alarms are not granted in this test, so boot opens the grant screen and shows a
        // toast instead of scheduling.
        placeAt(10.0)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).nextStartedActivity?.action)
        assertEquals("لطفا آلارم را برای اپ نمونه فعال کنید", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun widgetShowsTheSixTimesFollowsUpdatesAndOpensTheApp() {
        placeAt(10.0)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(AzanAppWidgetProvider_full::class.java, R.layout.azan_widget_full)
        val view = widgets.getViewFor(id)
        fun shown() = listOf(R.id.label_first, R.id.time_first, R.id.label_second, R.id.time_second, R.id.label_third, R.id.time_third,
            R.id.label_fourth, R.id.time_fourth, R.id.label_fifth, R.id.time_fifth, R.id.label_sixth, R.id.time_sixth)
            .map { view.findViewById<TextView>(it).text.toString() }
        // Slots one to five show indices 0, 2, 3, 4 and 5, and the sixth shows index 1, sunrise.
        // It is rebuilt on each call, so it follows preference changes.
        fun expected() = listOf(R.string.azan_label_first to 0, R.string.azan_label_second to 2, R.string.azan_label_third to 3,
            R.string.azan_label_fourth to 4, R.string.azan_label_fifth to 5, R.string.azan_label_sixth to 1)
            .flatMap { listOf(app.getString(it.first), time(it.second)) }
        assertEquals(expected(), shown())
        val before = shown()
        // Moves dhuhr by 7 minutes. The checks below require the widget to match the new times and
        // to differ from before, so the update really reached the view.
        Prefs.putDouble("azan_offset_2", 7.0)
        Update_widget().requestWidgetUpdate(app)
        idle()
        assertEquals(expected(), shown())
        assertTrue(before != shown())

        view.findViewById<View>(R.id.widget_container).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
