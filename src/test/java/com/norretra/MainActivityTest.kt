/*
 * Launches the main activity against the backend and checks the toolbar and a five-tab bottom bar
 * that starts on j1. It then clicks each tab and checks that the tab becomes both the navigation
 * destination and the selected item.
 */
package com.norretra

import android.os.Looper
import androidx.navigation.findNavController
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startsOnHomeAndEveryTabShowsItsScreen() {
        Backend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val toolbar = activity.findViewById<MaterialToolbar>(R.id.toolbar)
        assertTrue(toolbar.isShown)
        val bar = activity.findViewById<BottomNavigationView>(R.id.navigation_view)
        assertEquals(5, bar.menu.size())
        assertEquals(R.id.j1, bar.selectedItemId)
        val nav = activity.findNavController(R.id.g1)
        // j1 comes last, so the start tab is also reached after leaving it.
        for (tab in listOf(R.id.k1, R.id.m1, R.id.l1, R.id.i1, R.id.j1)) {
            assertTrue(bar.findViewById<android.view.View>(tab).performClick())
            idle()
            // Menu item ids equal destination ids, so one id checks both the graph and the bar.
            assertEquals(tab, nav.currentDestination?.id)
            assertEquals(tab, bar.selectedItemId)
        }
    }
}
