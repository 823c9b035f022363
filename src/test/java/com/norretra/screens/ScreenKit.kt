/*
 * Helpers for Robolectric screen tests that drive MainActivity as a user would: launch starts
 * Backend and builds the activity, then tabs, fragment lookups, list rows, scrolls and
 * pull-to-refresh act on the live views. Nearly every step ends with idle(), which runs the tasks
 * queued on the main looper, so the next lookup sees what the last tap caused. waitFor polls a
 * condition between idles and fails the test when it never holds. serverDown makes every HTTPS
 * connection fail for the length of a block, and sentSince lets a test read only its own lines of
 * Backend's shared request log.
 */
package com.norretra.screens

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norretra.Backend
import com.norretra.MainActivity
import com.norretra.R
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/** Small helpers shared by the screen tests: waiting for the stand-in, finding screens, tapping. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Checks up to 150 times, sleeping 100 ms between tries, so a condition gets about 15 seconds plus
 * idle time; idling before each check lets work posted to the main looper land before it is
 * judged.
 */
fun waitFor(what: String, cond: () -> Boolean) {
    repeat(150) { idle(); if (cond()) return; Thread.sleep(100) }
    fail("timed out waiting for $what")
}

/**
 * Backend is started before the activity exists; setup() drives it through create, start, resume
 * and visible, and idle then runs what those posted.
 */
fun launch(): MainActivity {
    Backend.start()
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}

/**
 * The view found inside the BottomNavigationView is the menu item whose id is the given menu id;
 * idle lets the resulting fragment transaction run.
 */
fun MainActivity.tab(id: Int) {
    findViewById<BottomNavigationView>(R.id.navigation_view).findViewById<View>(id).performClick()
    idle()
}

/**
 * Depth-first with each parent before its children: activity fragments [A, B] with A holding child
 * C give [A, C, B], so screen's lastOrNull favours the later and more deeply nested ones.
 */
fun allFragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

/** The newest shown fragment of type T (pages, tabs and sheets), once it has a view. */
inline fun <reified T : Fragment> FragmentActivity.screen(crossinline which: (T) -> Boolean = { true }): T {
    var f: T? = null
    // f is set inside the lambda so the match outlives the wait; fragments whose view is still
    // null are skipped until they have one.
    waitFor(T::class.java.simpleName) { f = allFragments(supportFragmentManager).filterIsInstance<T>().lastOrNull { it.view != null && which(it) }; f != null }
    // Never null here, because waitFor returns only once the condition held and otherwise fails
    // the test.
    return f!!
}

/** A tab's page of a ViewPager2 list, by the "FRG" position its adapter gave it. */
inline fun <reified T : Fragment> FragmentActivity.page(frg: Int): T = screen<T> { it.requireArguments().getInt("FRG") == frg }

/**
 * A list with no adapter yet counts as zero rows.
 */
fun RecyclerView.count() = adapter?.itemCount ?: 0

/**
 * Needs exactly n rows: loaded(20) on a list that already holds 40 waits until it times out.
 */
fun RecyclerView.loaded(n: Int, what: String = "list of $n"): RecyclerView = apply { waitFor(what) { count() == n && isShown } }

fun RecyclerView.row(pos: Int): View {
    // Scrolling and idling lays the row out; without it findViewHolderForAdapterPosition returns
    // null for off-screen rows and the !! throws.
    scrollToPosition(pos); idle()
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

/**
 * Clicks the row's card_click view, not the row itself.
 */
fun RecyclerView.open(pos: Int) { row(pos).findViewById<View>(R.id.card_click).performClick(); idle() }

/** Scrolls a little up, then down to the end as a finger would: where the lists ask for their next page. */
fun RecyclerView.scrollToEnd() { scrollBy(0, -200); scrollBy(0, 1_000_000); idle() }

/** A pull down from the top of the list, as a user refreshes it. */
fun SwipeRefreshLayout.pullDown() {
    val t = SystemClock.uptimeMillis()
    // All four events share one down and event time; x is the horizontal middle and y drags from 5
    // to 900, an 895-pixel pull.
    for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 900f, MotionEvent.ACTION_UP to 900f)) {
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, width / 2f, y, 0))
    }
    // The spinner is refreshing only if the drag passed its trigger distance.
    assertTrue("the pull starts the spinner", isRefreshing)
    // The spinner calls its listener when its settle animation ends, in a frame Robolectric does not draw.
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    // Runs whatever the refresh listener queued.
    idle()
}

/** Live Volley network threads: four for each request queue that was started and not stopped. */
fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is com.android.volley.NetworkDispatcher }

/** Lines the stand-in logged after [mark] (the log is shared, so tests look only for their own lines). */
fun sentSince(mark: Int) = Backend.requests().drop(mark)

/** Runs [block] with the stand-in unreachable for this JVM only: every TLS connection is refused. */
fun <T> serverDown(block: () -> T): T {
    val saved = HttpsURLConnection.getDefaultSSLSocketFactory()
    HttpsURLConnection.setDefaultSSLSocketFactory(Refused)
    // The saved factory is put back in finally, so it is restored even when the block throws.
    try { return block() } finally { HttpsURLConnection.setDefaultSSLSocketFactory(saved) }
}

/**
 * Every overload ends in the no-argument createSocket, which throws, so each HTTPS connection made
 * through the default factory fails as refused; the cipher suite lists are empty because no socket
 * is ever made.
 */
private object Refused : SSLSocketFactory() {
    override fun createSocket(): Socket = throw SocketException("Connection refused")
    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean) = createSocket()
    override fun createSocket(host: String?, port: Int) = createSocket()
    override fun createSocket(host: String?, port: Int, local: InetAddress?, localPort: Int) = createSocket()
    override fun createSocket(host: InetAddress?, port: Int) = createSocket()
    override fun createSocket(host: InetAddress?, port: Int, local: InetAddress?, localPort: Int) = createSocket()
    override fun getDefaultCipherSuites() = arrayOf<String>()
    override fun getSupportedCipherSuites() = arrayOf<String>()
}
