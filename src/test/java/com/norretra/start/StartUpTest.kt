/*
 * Checks start-up under Robolectric. App.onCreate must apply the stored theme and language and get
 * past the absent Play services, and MainActivity's first run must store Persian as the app locale
 * and restart the task once, while a second run restarts nothing. The started helper at the end,
 * also used by OpenWithExtrasTest, reads the activities the application launched.
 */
package com.norretra.start

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.FirebaseApp
import com.norretra.MainActivity
import com.norretra.lib.App
import com.norretra.lib.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    @Test
    fun appStartAppliesStoredThemeAndLanguageAndCatchesTheSecurityProviderFailure() {
        // The cast fails unless the manifest's application class is App.
        val app = RuntimeEnvironment.getApplication() as App
        // a start after the user stored theme and language; Firebase keeps its apps in a static
        // map that outlives Robolectric's per-test Application, so start it afresh
        Prefs.putInt("themez", 2)
        Prefs.putString("language_code", "en")
        FirebaseApp.clearInstancesForTest()
        val err = ByteArrayOutputStream()
        val stderr = System.err
        // The provider failure is printed to stderr, so it is captured here; the finally restores
        // the real stream even if onCreate throws.
        System.setErr(PrintStream(err, true))
        try { app.onCreate() } finally { System.setErr(stderr) }
        // Play services is absent: the security provider's failure is caught and logged
        assertTrue(err.toString().contains("GooglePlayServicesNotAvailableException"))
        // The stored value 2 for "themez" must come out as MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("en", AppCompatDelegate.getApplicationLocales().toLanguageTags())
    }

    @Test
    fun firstRunStoresPersianAndRestartsTheTaskOnce() {
        // No "language_code_bool" is stored, so this counts as a first run.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("fa", Prefs.getString("language_code", ""))
        assertTrue(Prefs.getBoolean("language_code_bool", false))
        assertEquals("fa", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        val restart = started { it.component?.className == MainActivity::class.java.name }
        assertNotNull(restart)
        // The flags must be exactly NEW_TASK and CLEAR_TASK, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart!!.flags)

        // This run finds the flag stored by the first and starts nothing.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(started { it.component?.className == MainActivity::class.java.name })
    }
}

/** The first activity started since the last call that matches, draining the queue. */
fun started(match: (Intent) -> Boolean): Intent? {
    val shadow = shadowOf(RuntimeEnvironment.getApplication())
    var found: Intent? = null
    while (true) {
        // Keeps pulling until the queue is empty and remembers the first match: with [A,
        // MainActivity, B] queued it returns MainActivity and leaves nothing behind, so the next
        // call sees only later starts.
        val i = shadow.nextStartedActivity ?: return found
        if (found == null && match(i)) found = i
    }
}
