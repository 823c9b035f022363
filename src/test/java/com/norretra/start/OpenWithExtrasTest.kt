/*
 * Launches MainActivity with intent extras as a notification or shortcut would, and checks what it
 * opens. link, news and video extras must start their list activity carrying the value as "link",
 * with link checked first and empty values skipped, and the azan shortcut extras must show the
 * AzanFragmentTest sheet playing that model's sound. Each test first marks the language step done
 * so MainActivity does not restart itself, and the started helper drains the queue of started
 * activities so each check sees only its own launch.
 */
package com.norretra.start

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerControlView
import com.norretra.MainActivity
import com.norretra.R
import com.norretra.lib.Prefs
import com.norretra.ui.azan.azan.AzanFragmentTest
import com.norretra.ui.azan.azan.func_azan
import com.norretra.ui.home.ListLinkNotif
import com.norretra.ui.news.ListNewsNotif
import com.norretra.ui.video.ListVideoNotif
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OpenWithExtrasTest {
    // not the first run, so MainActivity does not restart itself
    @Before fun notFirstRun() = Prefs.putBoolean("language_code_bool", true)

    private fun open(vararg extras: Pair<String, Any>): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // Int values go in as Int extras and all others are cast to String, so any other type
        // throws ClassCastException.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun notificationExtrasOpenTheirLists() {
        for ((key, target) in listOf(
            "link" to ListLinkNotif::class.java,
            "news" to ListNewsNotif::class.java,
            "video" to ListVideoNotif::class.java
        )) {
            open(key to "https://example.com/$key")
            // started drains every queued start, so the next pass of the loop sees only the launch
            // from its own open.
            val i = started { it.component?.className == target.name }
            assertNotNull(key, i)
            assertEquals("https://example.com/$key", i!!.getStringExtra("link"))
        }
        // link wins over news; an empty value falls through to the next key
        open("link" to "", "news" to "3", "video" to "4")
        // link is empty and is skipped, news "3" decides, and video "4" is never used.
        assertEquals("3", started { it.component?.className == ListNewsNotif::class.java.name }!!.getStringExtra("link"))
    }

    @Test
    fun azanShortcutShowsTheSoundSheetForItsModel() {
        // The shortcut id goes in as an Int extra.
        val activity = open("azan_shortcut_title" to "اذان ظهر", "azan_shortcut_id" to 7)
        // single() fails if the sheet was added none or more than once.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<AzanFragmentTest>().single()
        assertTrue(sheet.dialog!!.isShowing)
        val root = sheet.requireView()
        assertEquals("اذان ظهر", root.findViewById<TextView>(R.id.Y1).text.toString())
        val player = root.findViewById<PlayerControlView>(R.id.s1).player!!
        // The player's item must point at the URI that func_azan.getAzanUri gives for the same id,
        // 7.
        assertEquals(func_azan.getAzanUri(activity, 7), player.currentMediaItem!!.localConfiguration!!.uri)
    }
}
