/*
 * Drives MainActivity under Robolectric into the Azan tab and checks what the user sees and what
 * each control stores. Each test first stores a location with save, or deliberately stores none,
 * and then calls openTab, which builds the activity and clicks i1. The helpers idle, tap, text,
 * dialog and sheet then reach views, dialogs and fragments through the single activity held in a.
 * Expected times are never hard-coded: shown and minutes recompute them through Azan_Time and
 * ConvertTime, so these tests check the wiring between preferences and screen, and AzanTimeTest
 * checks the arithmetic. The default zone is set to Asia/Tehran before each test and restored
 * afterwards, because both the times and the next-prayer choice depend on it.
 */
package com.norretra.azan

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.norretra.MainActivity
import com.norretra.R
import com.norretra.lib.ConvertTime
import com.norretra.lib.Convert_Date
import com.norretra.lib.LocationFinder
import com.norretra.lib.Prefs
import com.norretra.ui.azan.CompassFragment
import com.norretra.ui.azan.ZakatFragment
import com.norretra.ui.azan.azan.AzanFragmentTest
import com.norretra.ui.azan.azan.Azan_Time
import com.norretra.ui.azan.function.func_location
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import java.util.TimeZone

/** The Azan tab as a user reaches it: MainActivity, the bottom-bar item i1, then its cards and sheets. */
@RunWith(RobolectricTestRunner::class)
class AzanTabTest {
    /**
     * Resolved on every use, because Robolectric makes a new application for each test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set only by openTab. Every view helper reads through it, so none of them may run before
     * openTab.
     */
    private lateinit var a: MainActivity

    /**
     * Captured when the test instance is built, before inTehran changes the zone, so restoreZone
     * can put back the runner's own zone.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun inTehran() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"))

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Runs every task already posted to the main looper without moving its clock. Click handlers
     * that post work need this before their effects can be asserted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Polls up to 50 times, 100 ms apart, which is about five seconds, for work finished off the
     * main thread. On timeout it returns quietly, so the caller's next assertion is what fails.
     */
    private fun waitFor(cond: () -> Boolean) { repeat(50) { idle(); if (cond()) return; Thread.sleep(100) } }

    /**
     * Builds a fresh activity on each call. Calling it again after save therefore shows the tab as
     * it first appears with a stored place.
     */
    private fun openTab() {
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        a.findViewById<View>(R.id.i1).performClick()
        idle()
    }

    /**
     * Goes through the app's own saveLocation, so the side effects of a real fix, such as the
     * country defaults checked in the location test, happen here as well.
     */
    private fun save(lat: Double, lng: Double) = func_location.saveLocation(app, Location("gps").apply { latitude = lat; longitude = lng })
    private fun vis(id: Int) = a.findViewById<View>(id).visibility
    private fun tap(id: Int) { assertTrue(a.findViewById<View>(id).performClick()); idle() }
    private fun text(id: Int, v: View = a.window.decorView) = v.findViewById<TextView>(id).text.toString()
    /**
     * Expected screen text for time index i on day offset id, made with the same formatter the tab
     * uses, so the comparison follows any time-format preference.
     */
    private fun shown(i: Int, id: Int = 0) = ConvertTime().formatTimeByPref(Azan_Time().getAzanTime(i, id))
    /**
     * Parses the 12-hour "hh:mm a" text into minutes on the parser's base day. The difference
     * between two shown times is then a plain minute count, and the AM/PM marker keeps times on
     * either side of noon apart.
     */
    private fun minutes(s: String) = SimpleDateFormat("hh:mm a", Locale.getDefault()).parse(s)!!.time / 60000
    /**
     * The latest dialog shown anywhere, so the caller must have just opened the one it wants.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Drains Robolectric's queue of started intents and keeps the last one with the action.
     * Earlier intents are consumed, and last throws when none match, which fails the test.
     */
    private fun started(action: String) = generateSequence { shadowOf(a).nextStartedActivity }.last { it.action == action }
    /**
     * single() fails when there is no such fragment or more than one, so an earlier sheet of the
     * same type must be dismissed first.
     */
    private inline fun <reified T : Fragment> sheet() = a.supportFragmentManager.fragments.filterIsInstance<T>().single()

    /** Answers the permission request in progress as the system dialog does, with [result] for each. */
    private fun answer(result: Int): List<String> {
        // Robolectric records a permission request as an activity started for result with this
        // action. The last such entry is the request being answered, and the earlier ones are
        // drained.
        val request = generateSequence { shadowOf(a).nextStartedActivityForResult }.last { it.intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" }.intent
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Returns the same names, each with result, in the extras the system permission screen
        // uses, so the activity's result callback runs as it would after a real choice.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
        idle()
        // Lets the caller check which permissions the code asked for.
        return names.toList()
    }

    @Test
    fun promptThenTodaysTimesLabelsAndNextPrayer() {
        // With no stored place, the prompt layout shows and the nsv scroll view holding the times
        // stays hidden.
        openTab()
        assertEquals(View.VISIBLE, vis(R.id.seventhLayout))
        assertEquals(View.GONE, vis(R.id.nsv))
        save(35.6892, 51.3890)
        openTab()
        assertEquals(View.GONE, vis(R.id.seventhLayout))
        // The six rows hold time indices 0 to 5 in order: fajr, sunrise, dhuhr, asr, maghrib,
        // isha.
        val rows = listOf(R.id.firstText, R.id.secondText, R.id.thirdText, R.id.fourthText, R.id.fifthText, R.id.sixthText)
        rows.forEachIndexed { i, id -> assertEquals(shown(i), text(id)) }
        // Labels: imsak (10 minutes before fajr), sunrise, maghrib.
        assertEquals(10, minutes(text(R.id.firstText)) - minutes(text(R.id.eighthText)))
        assertEquals(text(R.id.secondText), text(R.id.ninthText))
        assertEquals(text(R.id.fifthText), text(R.id.seventhText))
        // "Next prayer": the first of fajr, dhuhr, asr, maghrib, isha still ahead, else tomorrow's fajr.
        val next = listOf(0, 2, 3, 4, 5, 7).first { it == 7 || ConvertTime().parseToMillis(Azan_Time().getAzanTime(it, 0)) > System.currentTimeMillis() }
        // Index 7 takes fajr's name, as index 0 does.
        val name = mapOf(0 to R.string.f, 2 to R.string.e, 3 to R.string.c, 4 to R.string.h, 5 to R.string.g, 7 to R.string.f)[next]!!
        assertEquals(a.getString(name) + " " + shown(next), text(R.id.eleventhText))
        // Robolectric reports notifications as enabled unless told otherwise, so the warning card
        // stays hidden here. The intents test switches them off to show it.
        assertEquals(View.GONE, vis(R.id.sixthCard))
    }

    /** Picks [choice] in the dialog the settings item [item] opens, then OK or cancel. */
    private fun choose(sheet: Dialog, item: Int, choice: Int, ok: Boolean) {
        sheet.findViewById<View>(item).performClick()
        idle()
        val d = dialog() as AlertDialog
        d.listView.performItemClick(null, choice, choice.toLong())
        d.getButton(if (ok) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
    }

    @Test
    fun settingsSheetSwitchesAndDialogsStoreOnOkAndMoveTheTimes() {
        // London, where the extreme-latitude rule and the daylight choice visibly move the times.
        save(51.5074, -0.1278)
        openTab()
        tap(R.id.eighthButton)
        val sheet = dialog()
        // azan_widget is read with a default of true and azan_dnd with false, so the asserted
        // values show that one click flipped each from its default.
        sheet.findViewById<MaterialSwitch>(R.id.switch_azan_widget).performClick()
        sheet.findViewById<MaterialSwitch>(R.id.switch_azan_dnd).performClick()
        assertEquals(false, Prefs.getBoolean("azan_widget", true))
        assertEquals(true, Prefs.getBoolean("azan_dnd", false))
        // Each dialog: cancel stores nothing and keeps the time; OK stores the choice and the row moves.
        fun stored() = listOf(Prefs.getBoolean("mazhab_method", false), Prefs.getInt("azan_daylight", 0),
            Prefs.getInt("azan_extreme_latitude", 0), Prefs.getInt("azan_methodz", 0))
        // Each triple is a settings item, a list position, and the row that choice must move:
        // Hanafi madhab moves asr, daylight moves dhuhr, the extreme-latitude rule moves fajr, and
        // the calculation method moves maghrib.
        for ((item, choice, row) in listOf(Triple(R.id.item_mazhab_method, 1, R.id.fourthText),
            Triple(R.id.item_daylight, 2, R.id.thirdText), Triple(R.id.item_extreme_latitude, 4, R.id.firstText),
            Triple(R.id.item_calculation_method, 4, R.id.fifthText))) {
            // One snapshot taken before the cancel serves both the cancel and the OK checks.
            val (before, values) = text(row) to stored()
            choose(sheet, item, choice, ok = false)
            assertEquals(values, stored())
            assertEquals(before, text(row))
            choose(sheet, item, choice, ok = true)
            assertTrue(before != text(row))
            // Daylight position 2 adds an hour, so dhuhr moves by exactly 60 minutes. The other
            // settings are only required to change their row.
            if (item == R.id.item_daylight) assertEquals(60, minutes(text(row)) - minutes(before))
        }
        // The stored values are the chosen positions, and the madhab item stores true for position
        // 1.
        assertEquals(listOf(true, 2, 4, 4), stored())
    }

    @Test
    fun offsetSheetSavesResetsAndCancels() {
        save(35.6892, 51.3890)
        openTab()
        val before = minutes(text(R.id.firstText))
        tap(R.id.firstLayout)
        var picker = dialog().findViewById<NumberPicker>(R.id.number_picker_offset)
        // The picker's 0..120 range stands for -60..+60 minutes, with 60 as zero.
        assertEquals(listOf(0, 120, 60), listOf(picker.minValue, picker.maxValue, picker.value))
        assertEquals(listOf("-60 min", "0 min (Default)", "+60 min"), listOf(0, 60, 120).map { picker.displayedValues[it] })
        // 75 means +15 minutes, stored as azan_offset_0 because the first row is time index 0.
        picker.value = 75
        dialog().findViewById<View>(R.id.button_offset_save).performClick()
        idle()
        assertEquals(15.0, Prefs.getDouble("azan_offset_0", 0.0), 0.0)
        assertEquals(before + 15, minutes(text(R.id.firstText)))
        // Reopened at +15; reset then cancel stores nothing, reset then save stores zero.
        tap(R.id.firstLayout)
        picker = dialog().findViewById(R.id.number_picker_offset)
        assertEquals(75, picker.value)
        // Reset moves the picker to 60, zero minutes, without storing anything. The cancel that
        // follows leaves the +15 in place.
        dialog().findViewById<View>(R.id.button_offset_reset).performClick()
        assertEquals(60, picker.value)
        dialog().findViewById<View>(R.id.button_offset_cancel).performClick()
        idle()
        assertEquals(15.0, Prefs.getDouble("azan_offset_0", 0.0), 0.0)
        tap(R.id.firstLayout)
        dialog().findViewById<View>(R.id.button_offset_reset).performClick()
        dialog().findViewById<View>(R.id.button_offset_save).performClick()
        idle()
        // Reset followed by save stores zero, so fajr returns to its first value.
        assertEquals(before, minutes(text(R.id.firstText)))
    }

    /**
     * Scrolls first because RecyclerView binds only positions near the viewport. Without the
     * scroll, findViewHolderForAdapterPosition returns null for a far row and the !! throws.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        rv.scrollToPosition(pos)
        idle()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun soundSheetStoresTheChoiceChangesTheIconAndTestPlaysTheSound() {
        save(35.6892, 51.3890)
        openTab()
        val button = a.findViewById<MaterialButton>(R.id.firstButton)
        tap(R.id.firstButton)
        var rv = dialog().findViewById<RecyclerView>(R.id.recycler_view_sound)
        // Positions 0 to 2 are the three notification modes and the rest are sounds.
        assertEquals(12, rv.adapter!!.itemCount)
        assertEquals("اذان ۲ - صدای نمونه", text(R.id.X1, row(rv, 4)))
        row(rv, 1).findViewById<View>(R.id.X).performClick()
        idle()
        // The default of 4 differs from the choice, so an unstored pick fails the assertion.
        assertEquals(1, Prefs.getInt("azan_time_notification_0", 4))
        assertTrue(!dialog().isShowing)
        // createdFromResId tells which drawable the button's icon was loaded from, here the one
        // for notification mode 1.
        assertEquals(R.drawable.ic_notification_mode_1, shadowOf(button.icon).createdFromResId)
        // Test: nothing for the three notification modes; a sound opens AzanFragmentTest playing it.
        tap(R.id.firstButton)
        rv = dialog().findViewById(R.id.recycler_view_sound)
        // Position 2's test button opens nothing. If it did, sheet() would find two
        // AzanFragmentTest instances and fail.
        row(rv, 2).findViewById<View>(R.id.g).performClick()
        row(rv, 4).findViewById<View>(R.id.g).performClick()
        idle()
        val test = sheet<AzanFragmentTest>()
        assertEquals("اذان ۲", text(R.id.Y1, test.requireView()))
        val player = test.requireView().findViewById<PlayerControlView>(R.id.s1).player!!
        // The sound at position 4 is played from the raw resource i through an android.resource
        // URI.
        assertEquals("android.resource://com.norretra/${R.raw.i}", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady)
        assertPlaysToItsEnd(player)
    }

    @Test
    fun monthTableHas366DaysOfSevenTimes() {
        save(35.6892, 51.3890)
        openTab()
        tap(R.id.seventhCard)
        val rv = dialog().findViewById<RecyclerView>(R.id.w1)
        // Row 0 is the header, labelled a0, and rows 1 to 365 are days, each using its position as
        // the day offset.
        assertEquals(366, rv.adapter!!.itemCount)
        assertEquals(a.getString(R.string.a0), text(R.id.x0, row(rv, 0)))
        for (day in listOf(1, 365)) {
            val v = row(rv, day)
            assertEquals(Convert_Date().formatDayLabel(day), text(R.id.x0, v))
            val cells = listOf(R.id.Q1, R.id.R1, R.id.S1, R.id.T1, R.id.U1, R.id.V1, R.id.W1).map { text(it, v) }
            // The columns show index 6, imsak, first, then 0 to 5, fajr through isha, without the
            // AM/PM form used on the main rows.
            assertEquals(listOf(6, 0, 1, 2, 3, 4, 5).map { ConvertTime().formatHourMinute(Azan_Time().getAzanTime(it, day)) }, cells)
        }
    }

    /**
     * Reads RotateAnimation's private target angle by reflection, because the class exposes no
     * getter for it.
     */
    private fun degrees(v: View) = RotateAnimation::class.java.getDeclaredField("mToDegrees").apply { isAccessible = true }.getFloat(v.animation)

    @Test
    fun qiblaCompassFacesMakkahAndTurnsWithTheSensors() {
        save(51.5074, -0.1278)
        openTab()
        tap(R.id.secondCard)
        // Without the compass feature the sheet still opens, but only toasts string R.
        assertTrue(ShadowToast.showedToast(a.getString(R.string.R)))
        // Dismissed so that the second open leaves a single CompassFragment for sheet() to find.
        sheet<CompassFragment>().dismiss()
        // Declaring the feature and registering both sensors makes the second open take the sensor
        // path.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true)
        val sensors = app.getSystemService(SensorManager::class.java)
        val (accel, magnet) = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD).map { ShadowSensor.newInstance(it) }
        listOf(accel, magnet).forEach { shadowOf(sensors).addSensor(it) }
        tap(R.id.secondCard)
        // London's qibla: 119 degrees east of north.
        val compass = sheet<CompassFragment>().requireView()
        // t0 is turned once to the qibla bearing and does not depend on the sensors.
        assertEquals(119f, compass.findViewById<View>(R.id.t0).rotation, 0.5f)
        // Flat, with magnetic north to the device's right: heading 270, so the dial turns to -270.
        repeat(10) {
            // Gravity only along z: the device lies flat, face up.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, floatArrayOf(0f, 0f, 9.81f)).build())
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, floatArrayOf(22f, 0f, -42f)).build())
        }
        // Both dials, V0 and W0, animate to the negative of the heading.
        assertEquals(-270f, degrees(compass.findViewById(R.id.V0)), 0.5f)
        assertEquals(-270f, degrees(compass.findViewById(R.id.W0)), 0.5f)
    }

    @Test
    fun zakatSumsWithTheirThresholds() {
        save(35.6892, 51.3890)
        openTab()
        tap(R.id.fourthCard)
        val zakat = sheet<ZakatFragment>().requireView()
        fun type(id: Int, s: String) = zakat.findViewById<EditText>(id).setText(s)
        // With 50 in e1, an amount of 4000 in d1 gives 0, while 5000 gives 125, which is 2.5
        // percent of it.
        type(R.id.e1, "50")
        type(R.id.d1, "4000")
        assertEquals(" = 0", text(R.id.f1, zakat))
        type(R.id.d1, "5000")
        assertEquals(" = 125.000", text(R.id.f1, zakat))
        // N0 gives 0 at 100 and 2.25 at 120, with its unit text in the result.
        type(R.id.N0, "100")
        assertEquals(" = 0 g nb", text(R.id.R0, zakat))
        type(R.id.N0, "120")
        assertEquals(" = 2.25000 g 24K Gold", text(R.id.R0, zakat))
        // For silver in C1, 609 gives 0 and 700 gives 17.5, which is 2.5 percent of 700. Text that
        // does not parse as a number shows error.
        type(R.id.C1, "609")
        assertEquals(" = 0 g", text(R.id.D1, zakat))
        type(R.id.C1, "700")
        assertEquals(" = 17.500 gram Silver", text(R.id.D1, zakat))
        type(R.id.C1, ".")
        assertEquals(" = error", text(R.id.D1, zakat))
    }

    /** The geocoder answers one Iranian address (Robolectric's own answers nothing). */
    @Implements(Geocoder::class)
    class IranGeocoder {
        @Implementation
        fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
            listOf(Address(Locale("fa")).apply { countryCode = "IR"; countryName = "ایران"; adminArea = "تهران"; locality = "شمیران" })
    }

    /** Records each LocationCallback made, so the test can answer the one handed to Play services. */
    @Implements(LocationCallback::class)
    class Callbacks {
        /**
         * Robolectric injects the instance being constructed here.
         */
        @RealObject lateinit var real: LocationCallback
        @Implementation
        fun __constructor__() { made += real }
        companion object { val made = mutableListOf<LocationCallback>() }
    }

    @Test
    @Config(shadows = [IranGeocoder::class, Callbacks::class])
    fun locationPermissionDenialFusedRequestAndFix() {
        openTab()
        // MainActivity asks for the notification permission at start. Answering it here drains
        // that request, so the next answer finds the location request.
        answer(PackageManager.PERMISSION_GRANTED) // MainActivity's notification request
        val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // Denied for good: the dialog sends the user to the app's settings.
        tap(R.id.seventhButton)
        // A denial without a rationale is handled as permanent, and the dialog offers the app's
        // settings page.
        assertEquals(perms.toList(), answer(PackageManager.PERMISSION_DENIED))
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val details = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        assertEquals("package:com.norretra", details.dataString)
        // Denied while the system would still ask again: only a toast.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        tap(R.id.seventhButton)
        answer(PackageManager.PERMISSION_DENIED)
        assertTrue(ShadowToast.showedToast("Permission denied"))
        // Granted with location off: the location settings.
        shadowOf(app).grantPermissions(*perms)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        tap(R.id.seventhButton)
        started(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Location on: the fused request goes to Play services, absent here, which fail it; the
        // code listens for no failure, so the prompt stays.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // Cleared so that single() sees only the callback made by this tap.
        Callbacks.made.clear()
        tap(R.id.seventhButton)
        assertTrue(ShadowToast.showedToast(a.getString(R.string.finding_location)))
        // The cast fails unless the callback made is a LocationFinder.
        val finder = Callbacks.made.single() as LocationFinder
        // Calling requestLocationUpdates directly gives the test the Task, which completes off the
        // main thread, so it is polled with waitFor.
        val task = finder.requestLocationUpdates()
        waitFor { task.isComplete }
        assertTrue(task.exception is com.google.android.gms.common.api.ApiException)
        assertEquals(View.VISIBLE, vis(R.id.seventhLayout))
        // A fix, as Play services would deliver it: the place and Iran's defaults are stored and the times show.
        Prefs.putInt("azan_methodz", 7)
        finder.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 35.8; longitude = 51.43 })))
        idle()
        assertTrue(ShadowToast.showedToast(a.getString(R.string.location_updated)))
        // location_name joins locality, admin area and country with commas, location_name_short is
        // the locality, and latitude is stored as text.
        assertEquals(listOf("IR", "شمیران, تهران, ایران", "شمیران", "35.8"),
            listOf("location_code", "location_name", "location_name_short", "latitude").map { Prefs.getString(it, "") })
        assertEquals(1, Prefs.getInt("azan_methodz", 0))
        assertEquals(View.VISIBLE, vis(R.id.nsv))
        assertEquals(shown(0), text(R.id.firstText))
        assertTrue(a.findViewById<View>(R.id.seventhButton).isClickable)
        // Later fixes keep the user's own choice.
        Prefs.putInt("azan_methodz", 6)
        // A second save of the same place leaves the user's method 6 alone.
        save(35.8, 51.43)
        assertEquals(6, Prefs.getInt("azan_methodz", 0))
    }

    @Test
    @Config(shadows = [IranGeocoder::class, Callbacks::class])
    fun aFixArrivingAfterTheTabIsLeftIsKeptForItsReturn() {
        openTab()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        Callbacks.made.clear()
        tap(R.id.seventhButton)
        val finder = Callbacks.made.single() as LocationFinder
        // j1 leaves the Azan tab, so the fix arrives while the tab is not on screen. Coming back
        // through i1 still shows the times, so the fix must be stored and not only drawn into the
        // tab's views.
        tap(R.id.j1)
        finder.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 35.8; longitude = 51.43 })))
        idle()
        tap(R.id.i1)
        assertEquals(View.VISIBLE, vis(R.id.nsv))
        assertEquals(shown(0), text(R.id.firstText))
    }

    @Test
    fun mosqueSearchQuranAppAndNotificationWarningIntents() {
        save(51.5074, -0.1278)
        // With notifications off, the tab shows its warning card, sixthCard.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        openTab()
        tap(R.id.firstCard)
        // The first card opens a geo URI built from the stored coordinates with a mosque query,
        // aimed at a maps app package.
        val maps = started(Intent.ACTION_VIEW)
        assertEquals("geo:51.5074,-0.1278?q=mosque", maps.dataString)
        assertEquals("com.google.android.apps.maps", maps.`package`)
        tap(R.id.thirdCard)
        // The third card opens a store listing by package id.
        assertEquals("market://details?id=com.farsiquran.tafseerkalemeh", started(Intent.ACTION_VIEW).dataString)
        assertEquals(View.VISIBLE, vis(R.id.sixthCard))
        tap(R.id.sixthCard)
        // The warning card opens this app's notification settings, naming the package in
        // EXTRA_APP_PACKAGE.
        val settings = started(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        assertEquals("com.norretra", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }
}

/** Runs the clock until [player] ends or fails, then checks that it played its sound to the end. */
fun assertPlaysToItsEnd(player: Player) {
    // Up to 100 rounds, each advancing the main looper by 100 ms of clock and sleeping 20 ms so
    // the player's own thread can progress. That allows about ten seconds of sound, and a longer
    // one fails the last assertion.
    for (i in 0 until 100) {
        if (player.playerError != null || player.playbackState == Player.STATE_ENDED) break
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
    assertNull(player.playerError)
    assertEquals(Player.STATE_ENDED, player.playbackState)
}
