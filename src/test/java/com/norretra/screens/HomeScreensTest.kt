/*
 * Robolectric tests of the home screen launch the main activity, bind the home fragment's view,
 * and wait until its refresh has ended before asserting. They check that the settings fetch stores
 * its links and version in Prefs, that a counter lets nine later opens read that store before the
 * tenth fetches again, and that a pull refetches at once. Other tests click the home cards and
 * inspect the intents the app asked to start, read the programme list under a forced time zone,
 * open the satellite sheet, and convert Gregorian dates to Persian ones. Each home() call
 * reassigns act, so act.screen refers to the activity launched last.
 */
package com.norretra.screens

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.norretra.Backend
import com.norretra.MainActivity
import com.norretra.R
import com.norretra.databinding.FragmentHomeBinding
import com.norretra.databinding.FragmentPakhshBinding
import com.norretra.lib.CalendarTool
import com.norretra.lib.Prefs
import com.norretra.ui.home.HomeFragment
import com.norretra.ui.home.PakhshFragment
import com.norretra.ui.home.SatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    /**
     * Set only by home(), so a test must call home() before act.screen or it fails with an
     * uninitialized-property error.
     */
    private lateinit var act: MainActivity

    /**
     * Every call launches a new activity, so calling it repeatedly is how these tests count app
     * opens. The wait makes sure the fetch or store read and the counter update are finished
     * before anything is asserted.
     */
    private fun home(): FragmentHomeBinding {
        act = launch()
        val b = FragmentHomeBinding.bind(act.screen<HomeFragment>().requireView())
        waitFor("home settled") { !b.swipeRefreshLayout.isRefreshing && b.scrollView.isShown }
        return b
    }

    /** The activities the app asked to start since the last call; the newest last. */
    private fun started(): List<Intent> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    /**
     * Prefs keeps these links and texts Base64-encoded, and this turns a stored value back into a
     * readable string.
     */
    private fun decoded(key: String) = String(Base64.getDecoder().decode(Prefs.getString(key, "")))

    @Test
    fun settingsFetchIsStoredThenNineOpensUseTheStoreThenItFetchesAgain() {
        val b = home()
        val threads = volleyThreads()
        // The fetch in the first open sets the counter to 9.
        assertEquals(9, Prefs.getInt("number_home", 0))
        for (k in listOf("low", "mid", "high", "audio")) assertEquals("https://backend.example/App-V2/live/$k.m3u8", decoded(k))
        assertEquals("https://backend.example/App-V2/file/news.mp4", decoded("news"))
        assertTrue(decoded("sat").startsWith("ماهواره: نمونه‌ست"))
        assertEquals("1212", Prefs.getString("version", ""))
        assertEquals(View.GONE, b.updateCard.visibility) // 1212 is not newer than the app
        // A value only a fetch would overwrite shows which opens read the store.
        Prefs.putString("version", "1300")
        // Each open lowers the counter by one: opens one to nine leave 8, 7 … 0, and the update
        // card stays visible because 1300 is still stored.
        for (left in 8 downTo 0) {
            assertEquals(View.VISIBLE, home().updateCard.visibility)
            assertEquals(left, Prefs.getInt("number_home", -1))
        }
        home() // the tenth open fetches
        // Reaching 0 made this open fetch, which replaced 1300 with 1212 and reset the counter to
        // 9.
        assertEquals("1212", Prefs.getString("version", ""))
        assertEquals(9, Prefs.getInt("number_home", 0))
        // A pull on the home screen fetches at once, whatever the counter says.
        Prefs.putString("version", "1300")
        val c = home()
        c.swipeRefreshLayout.pullDown()
        waitFor("refetch") { Prefs.getString("version", "") == "1212" && !c.swipeRefreshLayout.isRefreshing }
        // The pull fetched without touching the counter, which is still 9.
        assertEquals(9, Prefs.getInt("number_home", 0))
        // An unchanged thread count shows that none of these fetches created a new request queue.
        assertEquals("the fetches share one request queue", threads, volleyThreads())
    }

    @Test
    fun updateAndRateCardsOpenTheStore() {
        // A counter of 5 makes the next open read the store rather than fetch, so this version
        // stays in place and the update card is shown.
        Prefs.putString("version", "1213")
        Prefs.putInt("number_home", 5)
        val b = home()
        // Drains the intents left over from the launch, so last() below is the one started by the
        // click.
        started()
        assertEquals(View.VISIBLE, b.updateCard.visibility)
        b.updateCard.performClick()
        assertEquals("market://details?id=com.norretra", started().last().dataString)
        // Clicking the update card hides it and shows the rate card in its place.
        assertEquals(View.GONE, b.updateCard.visibility)
        assertEquals(View.VISIBLE, b.rateCard.visibility)
        b.rateCard.performClick()
        assertEquals("market://details?id=com.norretra", started().last().dataString)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rate_toast), ShadowToast.getTextOfLatestToast())
        // The stored flag is what keeps the rate card hidden on the next open.
        assertTrue(Prefs.getBoolean("rate_bool", false))
        assertEquals(View.GONE, home().rateCard.visibility)
    }

    @Test
    fun shareSiteMailAndSocialSheetSendTheirIntents() {
        val b = home()
        started()
        b.shareCard.performClick()
        // The started intent carries the real send intent in EXTRA_INTENT, the way a chooser does.
        val share = started().last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("play.google.com"))
        b.websiteCard.performClick()
        assertEquals("https://channel.example/", started().last().dataString)
        b.contactCard.performClick()
        val mail = started().last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:contact@channel.example", mail.dataString)
        b.socialCard.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // Each icon in the sheet is mapped to the host its link must end with, so a subdomain such
        // as www still matches.
        val links = mapOf(R.id.facebook to "facebook.com", R.id.twitter to "twitter.com", R.id.instagram to "instagram.com",
            R.id.telegram to "t.me", R.id.youtube to "youtube.com", R.id.paypal to "paypal.me", R.id.website to "channel.example")
        for ((id, host) in links) {
            sheet.findViewById<ImageView>(id).performClick()
            val open = started().last()
            assertEquals(Intent.ACTION_VIEW, open.action)
            assertTrue(open.dataString, open.data!!.host!!.endsWith(host))
        }
    }

    @Test
    fun programmeListsTheWeekInLocalDayAndTimeAndARowShowsItsText() {
        val zone = TimeZone.getDefault()
        // India is UTC+5:30, so local times differ from UTC by a non-whole hour; the previous zone
        // is restored in finally so later tests in the same JVM are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            val b = home()
            // Counting requests first lets sentSince check only what the schedule click sent.
            val mark = Backend.requests().size
            b.scheduleCard.performClick()
            val list = FragmentPakhshBinding.bind(act.screen<PakhshFragment>().requireView()).recyclerView
            waitFor("programme") { list.count() >= 13 && list.isShown }
            assertTrue(sentSince(mark).any { "get_program.php?startdate=2022-07-" in it })
            // Friday prayer is on day 5 of the stand-in's week at 08:30 UTC: 14:00 in India.
            val pos = (0 until list.count()).first { list.row(it).findViewById<TextView>(R.id.textTitle).text == "نماز جمعه" }
            val at = Date.from(LocalDate.now(ZoneOffset.UTC).plusDays(5).atTime(8, 30).toInstant(ZoneOffset.UTC))
            // The expected text formats the same instant in the now-default zone, so the weekday
            // also moves if the local time crosses midnight.
            assertEquals(SimpleDateFormat("EEE HH:mm").format(at), list.row(pos).findViewById<TextView>(R.id.txtday).text)
            assertTrue(list.row(pos).findViewById<TextView>(R.id.txtday).text.endsWith("14:00"))
            // Opening a row shows an AlertDialog with the item's title and description.
            list.open(pos)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("نماز جمعه", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            assertEquals("پخش مستقیم نماز جمعه", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun satelliteShowsTheFetchedTextAndSharesIt() {
        val b = home()
        b.satelliteCard.performClick()
        val sheet = act.screen<SatFragment>().requireView()
        val text = sheet.findViewById<TextView>(R.id.L1).text.toString()
        // The sheet shows exactly the satellite text that the settings fetch stored in Prefs.
        assertEquals(decoded("sat"), text)
        assertTrue(text.contains("فرکانس: 11766"))
        started()
        sheet.findViewById<View>(R.id.J).performClick()
        val share = started().last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is a fixed heading, a blank line, and then the sheet's text.
        assertEquals("فرکانس شبکه نمونه: \n\n$text", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun persianDatesOfItems() {
        // The cases cover the Persian new year boundary: 2024-03-20 00:00 is 1403/01/01, and one
        // second earlier is 1402/12/29. Year 1403 has a 30th day in its last month, which
        // 2025-03-20 reaches. They also cover a date with no time part, a Gregorian leap day, and
        // the change from the 31-day sixth month to the seventh on 2024-09-22.
        val cases = mapOf("2024-03-20 00:00:00" to "1403/01/01", "2024-03-19 23:59:59" to "1402/12/29",
            "2025-03-20 10:00:00" to "1403/12/30", "2025-03-21" to "1404/01/01", "2025-05-02 09:30:00" to "1404/02/12",
            "2000-02-29 12:00:00" to "1378/12/10", "2024-12-31 08:00:00" to "1403/10/11",
            "2024-09-21 00:00:00" to "1403/06/31", "2024-09-22 00:00:00" to "1403/07/01")
        for ((gregorian, jalali) in cases) assertEquals(gregorian, jalali, CalendarTool(gregorian).toDisplayDate())
    }
}
