/*
 * Exercises clips, live TV, radio, downloads, cast and wear through the app's activities and
 * services, against Backend, which is started before each test. Its request log, Backend.requests,
 * shows the tests what was fetched. home() must come first in most tests: it waits until Home has
 * stored its settings in Prefs, which later screens read for their links. Players, services and
 * downloads work on their own threads, so waits go through until and runFor, which advance the
 * main looper's clock in 100 ms steps and sleep between steps. Files created in the download
 * folder are recorded in made and deleted after each test.
 */
package com.norretra.media

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.ModuleUnavailableException
import com.google.android.material.button.MaterialButton
import com.norretra.Backend
import com.norretra.ClipActivity
import com.norretra.LiveActivity
import com.norretra.MainActivity
import com.norretra.R
import com.norretra.lib.Prefs
import com.norretra.lib.simple_cast
import com.norretra.lib.simple_code
import com.norretra.service.Live_Service
import com.norretra.ui.news.NewsFragmentTxt
import com.norretra.ui.porsesh.PorseshFragmentPage
import com.norretra.ui.video.VideoFragmentPage
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** Clip player, live TV, radio, downloads, cast and wear, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The folder the app downloads into. Tests create and inspect files here directly.
     */
    private val dir = File("/storage/emulated/0/Download/Norretra")
    private val made = mutableListOf<File>()
    /**
     * 307200 bytes is 300 KB, the total the download dialog reports.
     */
    private val served = ByteArray(307200) { it.toByte() } // the stand-in's media: byte i is i % 256
    /**
     * Prefix for the file links the tests build and look for in the request log.
     */
    private val base = "https://backend.example/App-V2/file/"
    /**
     * Set by home() so the radio tests can drive MainActivity's lifecycle.
     */
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        Backend.start()
        // Picture-in-picture is available by default. The live test turns it off for one step.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
    }

    @After
    fun cleanUp() {
        made.forEach { it.deleteRecursively() }
        // Walks up from the download folder through four of its parents. File.delete removes only
        // empty folders, so any folder still holding files stays.
        generateSequence(dir) { it.parentFile }.take(5).forEach { it.delete() } // the folders, when left empty
    }

    /**
     * 150 rounds of 100 ms clock and 50 ms sleep, about 15 seconds of clock. The test fails if the
     * condition never holds.
     */
    private fun until(what: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (what()) return
            Thread.sleep(50)
        }
        fail("condition not reached")
    }

    /** Runs the main looper through [ms] of clock in small steps, letting the players' threads work in between. */
    private fun runFor(ms: Long) = repeat((ms / 100).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(50)
    }

    /**
     * Counts exact "GET link" entries, so a retry shows up as a second entry.
     */
    private fun loads(link: String) = Backend.requests().count { it == "GET $link" }

    /** A file in the download folder (and its .tmp), removed after the test. */
    private fun download(name: String) = File(dir, name).also { made += it; made += File(dir, "$name.tmp") }

    /** MainActivity on Home, once Home has stored the stand-in's settings (android.php). */
    private fun home(): MainActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = main.get()
        // A non-empty audio preference marks Home's settings as stored.
        until { Prefs.getString("audio", "").isNotEmpty() }
        return a
    }

    private fun tap(a: Activity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())

    /**
     * Idles first so that a sheet opened by the last tap is attached, then takes the latest
     * DialogFragment.
     */
    private fun sheet(a: MainActivity): DialogFragment {
        shadowOf(Looper.getMainLooper()).idle()
        return a.supportFragmentManager.fragments.last { it is DialogFragment } as DialogFragment
    }

    /** A news/question/video page shown as its list adapter shows it, with the stand-in item's fields. */
    private fun page(a: MainActivity, page: DialogFragment, id: Int, link: String): View {
        // The arguments are set before show, in the keys the page reads when it builds its view.
        page.arguments = Bundle().apply {
            putInt("ID", id); putString("Name", "item $id"); putString("Artist", "artist"); putInt("Model", 1)
            putString("Link", link); putString("Img", ""); putString("NamesAlbum", "text"); putString("Date", "2025-05-02 12:00:00")
        }
        page.show(a.supportFragmentManager, "")
        shadowOf(Looper.getMainLooper()).idle()
        return page.requireView()
    }

    /**
     * setup() runs create, start and resume, so the player exists as soon as this returns.
     */
    private fun launch(intent: Intent) = Robolectric.buildActivity(ClipActivity::class.java, intent).setup()

    /**
     * The button's icon is a GradientDrawable, and its colour marks the download state.
     */
    private fun color(b: MaterialButton) = (b.icon as GradientDrawable).color!!.defaultColor

    private fun mediaUri(p: Player) = p.currentMediaItem!!.localConfiguration!!.uri.toString()

    private fun liveOf(a: LiveActivity) = a.findViewById<StyledPlayerView>(R.id.t1).player!!

    /** A µ-law WAV as a downloaded clip: no decoder here, so the player runs its timeline by the clock. */
    private fun wav(f: File, seconds: Int) {
        val n = 8000 * seconds
        val b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(7).putShort(1)
            .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
        dir.mkdirs()
        f.writeBytes(b.array())
    }

    /** Clicks the page's download button and returns the downloader's dialog. */
    private fun startDownload(view: View): AlertDialog {
        // w is the page's download button. Before the file exists, it opens the downloader's
        // dialog.
        view.findViewById<View>(R.id.w).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Starts a page's download whose .tmp cannot be opened; after the error, leaves [partial] bytes in it. */
    private fun failedDownload(view: View, name: String, partial: Int): Pair<AlertDialog, File> {
        val tmp = File(dir, "$name.tmp")
        // The .tmp path is made a folder holding a file, so the downloader cannot open it as a
        // file and shows its error.
        File(tmp, "busy").apply { parentFile!!.mkdirs(); writeText("") }
        val dialog = startDownload(view)
        until { dialog.findViewById<View>(R.id.btn_try)!!.visibility == View.VISIBLE }
        assertEquals("Error!!!", dialog.text(R.id.txt_content))
        tmp.deleteRecursively()
        // The first partial bytes of served, so a resumed download must continue from byte partial
        // to produce the whole file.
        tmp.writeBytes(served.copyOf(partial)) // what an interrupted download leaves
        return dialog to tmp
    }

    @Test
    fun clipFromNewsCardStreamsRestoresPositionAndItsButtonsWork() {
        val a = home()
        tap(a, R.id.k1)
        shadowOf(Looper.getMainLooper()).idle()
        tap(a, R.id.card)
        val intent = shadowOf(a).nextStartedActivity
        // The card's link carries today's date in yyyyMMdd as its query.
        val link = base + "news.mp4?" + SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        assertEquals(link, intent.getStringExtra("link"))
        // Positions are kept under "Position_" plus the base64 of the link. Storing one before
        // launch makes the player start at 4000 ms.
        Prefs.putLong("Position_" + simple_code.encodeBase64(link), 4000L)
        val clip = launch(intent).get()
        val p = clip.player!!
        assertEquals(link, mediaUri(p))
        assertTrue(p.playWhenReady)
        assertEquals(4000L, p.currentPosition)
        until { Backend.requests().contains("GET $link") }

        // Each press steps the speed: 1 to 1.5, then to 2.
        tap(clip, R.id.speed_button)
        assertEquals(1.5f, p.playbackParameters.speed)
        tap(clip, R.id.speed_button)
        assertEquals(2f, p.playbackParameters.speed)
        tap(clip, R.id.resize_button)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, clip.playerView!!.resizeMode)
        tap(clip, R.id.rotate_button)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, clip.requestedOrientation)
        tap(clip, R.id.pip_button)
        assertTrue(clip.isInPictureInPictureMode)
        tap(clip, R.id.back_button)
        assertTrue(clip.isFinishing)
    }

    @Test
    fun clipFromVideoPagePlaysDownloadedFileAndSavesAndRestoresItsPosition() {
        val a = home()
        val link = base + "video_341.mp4"
        val local = download("video_341.mp4")
        wav(local, 20)
        val view = page(a, VideoFragmentPage(), 341, link)
        assertEquals(0xFF1565C0.toInt(), color(view.findViewById(R.id.w))) // ic_downloaded: the file is there
        view.findViewById<View>(R.id.s0).performClick()
        val intent = shadowOf(a).nextStartedActivity
        val key = "Position_" + simple_code.encodeBase64(link)
        val first = launch(intent)
        val p = first.get().player!!
        assertEquals(local.path, mediaUri(p))
        until { p.isPlaying && Prefs.getLong(key, 0L) >= 1000L } // saved every 300 ms while it plays
        first.pause().stop() // left for another app: the player stops, and plays again on return
        assertEquals(Player.STATE_IDLE, p.playbackState)
        first.restart().resume()
        until { p.isPlaying }
        first.pause().stop().destroy()
        val saved = Prefs.getLong(key, 0L)
        val again = launch(intent).get().player!!.currentPosition // reopened: goes on from there
        // The reopened player starts at the saved position or slightly after it, since saving
        // every 300 ms may lag the last position by less than a second.
        assertTrue("$saved $again", again >= saved && again < saved + 1000)
    }

    @Test
    fun liveFromHomePlaysStoredQualityAndCyclesIt() {
        val a = home()
        tap(a, R.id.ratingCard)
        val controller = Robolectric.buildActivity(LiveActivity::class.java, shadowOf(a).nextStartedActivity).setup()
        val live = controller.get()
        val p = liveOf(live)
        // With no quality stored, the low-quality link plays.
        assertEquals("https://backend.example/App-V2/live/low.m3u8", mediaUri(p))
        assertTrue(p.playWhenReady)
        until { p.isCurrentMediaItemLive } // the stand-in's live playlist was fetched and read
        // Without picture-in-picture, going home stops the stream; coming back loads it again.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, false)
        controller.pause().stop()
        assertEquals(Player.STATE_IDLE, p.playbackState)
        // Requests made before the return are skipped, so only a new load counts.
        val mark = Backend.requests().size
        controller.restart().resume()
        until { Backend.requests().drop(mark).any { it.endsWith("/live/low.m3u8") } }
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        // A0 cycles low, mid, high and back to low, storing 1, 2 and 0, and the player switches
        // link each time.
        for ((stored, name) in listOf(1 to "mid", 2 to "high", 0 to "low")) {
            tap(live, R.id.A0)
            assertEquals(stored, Prefs.getInt("qualityHd", -1))
            assertEquals("https://backend.example/App-V2/live/$name.m3u8", mediaUri(liveOf(live)))
        }
        // G0, C0, D0, B0 and y0 do for live what the clip's speed, resize, rotate,
        // picture-in-picture and back buttons do.
        tap(live, R.id.G0)
        assertEquals(1.5f, liveOf(live).playbackParameters.speed)
        tap(live, R.id.C0)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, live.findViewById<StyledPlayerView>(R.id.t1).resizeMode)
        tap(live, R.id.D0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, live.requestedOrientation)
        tap(live, R.id.B0)
        assertTrue(live.isInPictureInPictureMode)
        tap(live, R.id.y0)
        assertTrue(live.isFinishing)
    }

    @Test
    fun clipAndLiveRetryAFailingStreamOnlyAfterAPause() {
        // The stand-in's media bytes are neither a clip nor a playlist, so every load fails.
        val clipLink = base + "broken_clip.mp4"
        val clip = launch(Intent().putExtra("link", clipLink))
        until { loads(clipLink) == 1 }
        runFor(1500)
        // No second request arrives within 1.5 s of the failure, yet one arrives later, so the
        // retry waits instead of looping at once.
        assertEquals(1, loads(clipLink))
        until { loads(clipLink) == 2 }
        clip.pause().stop().destroy()

        val liveLink = base + "broken_live.mp4"
        Prefs.putInt("qualityHd", 0)
        // With no intent, LiveActivity takes its link from the stored quality, here 0, and reads
        // it from the base64 "low" preference.
        Prefs.putString("low", simple_code.encodeBase64(liveLink))
        Robolectric.buildActivity(LiveActivity::class.java).setup()
        until { loads(liveLink) == 1 }
        runFor(1500)
        assertEquals(1, loads(liveLink))
        until { loads(liveLink) == 2 }
    }

    /** Opens the radio sheet from Home; the system's bind is played by Robolectric with the real service. */
    private fun radio(): Pair<Live_Service, DialogFragment> {
        // The service is built directly, and bindService for its component returns its binder, so
        // the sheet and the test share this one instance.
        val service = Robolectric.buildService(Live_Service::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, Live_Service::class.java), service.onBind(null))
        val a = home()
        tap(a, R.id.rukuCard)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The notification shows that the service has started playing in the foreground.
        until { notifications.allNotifications.isNotEmpty() }
        return service to sheet(a)
    }

    /**
     * Drains Robolectric's queue of stopped-service intents until one carries the action for
     * Live_Service. Entries are consumed, and it returns false when the queue runs out.
     */
    private fun stoppedByAction(action: String): Boolean {
        while (true) {
            val i = shadowOf(app).nextStoppedService ?: return false
            if (i.action == action && i.component!!.className == Live_Service::class.java.name) return true
        }
    }

    @Test
    fun radioPlaysAudioStreamWithNotificationAndClosingStopsIt() {
        val (service, sheet) = radio()
        val p = service.getPlayer()!!
        assertEquals("https://backend.example/App-V2/live/audio.m3u8", mediaUri(p))
        assertTrue(p.playWhenReady)
        // The service runs in the foreground under notification id 502.
        assertEquals(502, shadowOf(service).lastForegroundNotificationId)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("رادیو نمونه", notification.extras.getString(Notification.EXTRA_TITLE))
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_MEDIA_SESSION)) // the service's media session

        val view = sheet.requireView()
        // The sheet's player controls act on the service's own player.
        view.findViewById<View>(com.google.android.exoplayer2.ui.R.id.exo_pause).performClick()
        assertFalse(p.playWhenReady)
        view.findViewById<View>(com.google.android.exoplayer2.ui.R.id.exo_play).performClick()
        assertTrue(p.playWhenReady)

        // z0 closes the radio: the sheet unbinds and stops the service with stop_service.
        view.findViewById<View>(R.id.z0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertTrue(stoppedByAction("stop_service"))
    }

    @Test
    fun radioShowsAFailingStreamOnceAndRetriesItAfterAPause() {
        val p = radio().first.getPlayer()!!
        main.pause().stop().restart().resume() // away and back: the sheet starts and binds again
        runFor(500)
        val shown = ShadowToast.shownToastCount()
        // Set directly on the service's player, so the failure reaches the sheet that bound again.
        p.setMediaItem(MediaItem.fromUri(base + "broken_radio.mp4")) // no stream: its load fails
        until { ShadowToast.shownToastCount() == shown + 1 }
        runFor(1500)
        // Exactly one toast within 1.5 s of the failure, and a second only after the retry fails
        // as well.
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        until { ShadowToast.shownToastCount() == shown + 2 }
    }

    @Test
    fun radioSleepTimerCountsDownAndStopsTheService() {
        val sheet = radio().second
        val view = sheet.requireView()
        // E0 opens the sleep-timer choice.
        view.findViewById<View>(R.id.E0).performClick()
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        choice.listView.performItemClick(null, 1, 1) // 15 min
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val text = view.findViewById<TextView>(R.id.c2)
        assertEquals(View.VISIBLE, text.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65))
        // 15:00 minus 65 s is 13:55. One second either side is allowed for where the tick falls.
        assertTrue(text.text.toString(), text.text.endsWith(":  13:54") || text.text.endsWith(":  13:55"))
        // The timer has not yet run out, so the sheet is still bound.
        assertTrue(shadowOf(app).unboundServiceConnections.isEmpty())

        // Passing the full 15 minutes unbinds, stops the service and hides the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14))
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertTrue(stoppedByAction("stop_service"))
        assertEquals(View.INVISIBLE, text.visibility)
    }

    @Test
    fun downloadFromNewsPageShowsProgressCompletesAndThenShares() {
        val a = home()
        val file = download("news_102.mp4")
        val view = page(a, NewsFragmentTxt(), 102, base + "news_102.mp4")
        val dialog = startDownload(view)
        until { !dialog.isShowing }
        // The dialog closes at completion and still shows the final progress and the 300 KB total.
        assertEquals("100/100", dialog.text(R.id.txt_progress))
        assertEquals("300.0 KB / 300.0 KB", dialog.text(R.id.txt_byte))
        assertArrayEquals(served, file.readBytes())
        assertEquals(0xFF2E7D32.toInt(), color(view.findViewById(R.id.w))) // ic_download_done

        view.findViewById<View>(R.id.w).performClick() // now downloaded: share the file
        val share = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("video/mp4", share.type)
        // The file is shared through the app's content provider, and reading the URI returns the
        // same bytes.
        val uri = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.norretra.provider", uri.authority)
        assertArrayEquals(served, app.contentResolver.openInputStream(uri)!!.readBytes())
    }

    @Test
    fun downloadErrorOffersRetryThatResumesThePartialFile() {
        val a = home()
        val file = download("porsesh_202.mp4")
        val view = page(a, PorseshFragmentPage(), 202, base + "porsesh_202.mp4")
        val (dialog, tmp) = failedDownload(view, file.name, 100000)
        val shown = mutableListOf<Int>()
        // Records each percentage the dialog shows from the retry onward.
        dialog.findViewById<TextView>(R.id.txt_progress)!!.doAfterTextChanged { shown += it.toString().substringBefore("/").toInt() }
        dialog.findViewById<View>(R.id.btn_try)!!.performClick()
        until { !dialog.isShowing }
        assertArrayEquals(served, file.readBytes())
        // 100000 × 100 / 307200 is 32 in integer arithmetic, so a first value of at least 32 shows
        // that the retry continued the partial file rather than restarting.
        assertTrue("$shown", shown.first() >= 100000 * 100 / 307200 && shown.last() == 100) // went on from 100000 bytes
        // The .tmp is renamed or removed once the full file is in place.
        assertFalse(tmp.exists())
    }

    @Test
    fun downloadCancelDropsThePartialFile() {
        val a = home()
        val file = download("video_342.mp4")
        val view = page(a, VideoFragmentPage(), 342, base + "video_342.mp4")
        val (dialog, tmp) = failedDownload(view, file.name, 1000)
        // Cancel closes the dialog and deletes the partial .tmp, leaving no final file.
        dialog.findViewById<View>(R.id.btn_cancel)!!.performClick()
        assertFalse(dialog.isShowing)
        assertFalse(tmp.exists())
        assertFalse(file.exists())
    }

    @Test
    fun castOnAPageRunsToTheMissingPlayServices() {
        val a = home()
        page(a, NewsFragmentTxt(), 102, base + "news_102.mp4")
        // Opening a page leaves no cast player, and cast is reported unavailable.
        assertNull(simple_cast.castPlayer)
        assertFalse(simple_cast.isCastAvailable(a))
        try {
            CastContext.getSharedInstance(a)
            fail()
        } catch (e: RuntimeException) {
            assertTrue(e.toString(), e.cause is ModuleUnavailableException) // configured; the module needs Play services
        }
    }

    @Test
    fun wearFromHomeReportsTheRemoteRequestFailure() {
        val a = home()
        tap(a, R.id.themesCard)
        // themesCard opens a sheet whose U button starts the wear request. Its failure is reported
        // by toasting string Y.
        sheet(a).requireView().findViewById<View>(R.id.U).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(a.getString(R.string.Y), ShadowToast.getTextOfLatestToast())
    }
}
