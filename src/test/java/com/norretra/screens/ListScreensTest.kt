/*
 * Robolectric tests of the news, questions and video tabs and of the notification list activities,
 * run against the Backend that the mark field starts. Each test opens a tab, picks a pager page,
 * and waits until its RecyclerView reaches an expected row count, then checks titles, paging,
 * searches and the request URLs recorded since mark. Failure cases run steps inside serverDown and
 * then check that error cards, retries and next-page requests recover once the server answers.
 * Several tests compare volleyThreads before and after to show that every load shares one request
 * queue, and some cycle the activity lifecycle while a request is pending to show that the late
 * answer still reaches the list.
 */
package com.norretra.screens

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.norretra.Backend
import com.norretra.R
import com.norretra.databinding.FragmentNewsBinding
import com.norretra.databinding.FragmentNewsSearchBinding
import com.norretra.databinding.FragmentNewsTxtBinding
import com.norretra.databinding.FragmentPoreshPageBinding
import com.norretra.databinding.FragmentPorseshBinding
import com.norretra.databinding.FragmentPorseshSearchBinding
import com.norretra.databinding.FragmentVideoBinding
import com.norretra.databinding.FragmentVideoPageBinding
import com.norretra.databinding.FragmentVideoPageSerialBinding
import com.norretra.databinding.FragmentVideoSearchBinding
import com.norretra.ui.home.ListLinkNotif
import com.norretra.ui.news.ListNewsNotif
import com.norretra.ui.news.NewsFragment
import com.norretra.ui.news.NewsFragmentList
import com.norretra.ui.news.NewsFragmentSearch
import com.norretra.ui.news.NewsFragmentTxt
import com.norretra.ui.porsesh.PorseshFragment
import com.norretra.ui.porsesh.PorseshFragmentList
import com.norretra.ui.porsesh.PorseshFragmentPage
import com.norretra.ui.porsesh.PorseshFragmentSearch
import com.norretra.ui.video.ListVideoNotif
import com.norretra.ui.video.VideoFragment
import com.norretra.ui.video.VideoFragmentList
import com.norretra.ui.video.VideoFragmentPage
import com.norretra.ui.video.VideoFragmentPageSerial
import com.norretra.ui.video.VideoFragmentSearch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListScreensTest {
    /**
     * JUnit creates a new instance for each test method, so this starts the backend and records
     * how many requests came before this test, which keeps sent() from seeing other tests'
     * traffic.
     */
    private val mark = Backend.start().let { Backend.requests().size }

    /**
     * Matching is by substring, so checks on a particular page number use endsWith to keep page=1
     * from also matching page=10.
     */
    private fun sent(part: String) = sentSince(mark).filter { part in it }

    private fun title(rv: RecyclerView, pos: Int) = rv.row(pos).findViewById<TextView>(R.id.textTitle).text.toString()

    /**
     * Idling after the selection lets the pager create that tab's fragment before page() or
     * screen() looks it up.
     */
    private fun TabLayout.pick(i: Int) { getTabAt(i)!!.select(); idle() }

    /** A list tab's first page failed with the stand-in down; its retry is still unanswered when the app goes to the background and back. */
    private inline fun <reified T : androidx.fragment.app.Fragment> retriedWhileAway(tabId: Int, errorCard: Int, retry: Int): Pair<org.robolectric.android.controller.ActivityController<com.norretra.MainActivity>, View> {
        // The activity is built through its controller rather than launch() so the test can drive
        // pause, stop, restart and resume itself.
        val c = Robolectric.buildActivity(com.norretra.MainActivity::class.java).setup()
        val list = serverDown {
            c.get().apply { idle(); tab(tabId) }.page<T>(0).requireView().also { v -> waitFor("error card") { v.findViewById<View>(errorCard).isShown } }
        }
        list.findViewById<View>(retry).performClick() // no idle before the stop, so the answer is still undelivered
        // The lifecycle goes through a full background-and-return cycle while the retry's answer
        // is still pending.
        c.pause().stop().restart().resume()
        return c to list
    }

    @Test
    fun newsTabsPageThroughTheStandInAndStopAtTheEmptyBody() {
        val a = launch().apply { tab(R.id.k1) }
        val first = a.page<NewsFragmentList>(0)
        // The first news page fills 30 rows.
        val rv = first.requireView().findViewById<RecyclerView>(R.id.recycler_view).loaded(30)
        val dispatchers = volleyThreads()
        // A next page that fails is asked for again on the next scroll.
        serverDown { rv.scrollToEnd(); waitFor("the failed page") { first.canLoadMore } }
        rv.scrollToEnd()
        // The second page adds 7 rows, bringing the list to 37.
        rv.loaded(37, "second page")
        rv.scrollToEnd()
        // The third page comes back with an empty body, which shows this toast and turns
        // canLoadMore off.
        waitFor("the end") { ShadowToast.getTextOfLatestToast() == "no data available" }
        assertFalse(first.canLoadMore)
        // This scroll comes after the end, so it must not ask for page 3, as checked two lines
        // below.
        rv.scrollToEnd()
        val pages = sent("getnews.php?id=0&link=0&authorz=0")
        // Page 1 may appear twice because of the failed attempt; what matters is that pages 0 to 2
        // were each sent with limit=30.
        for (p in 0..2) assertTrue("page $p", pages.any { it.endsWith("limit=30&page=$p") })
        assertFalse(pages.any { it.endsWith("page=3") })
        assertEquals(37, rv.count())
        // Back at the top, a pull starts over from the first page, and paging works again.
        rv.scrollToPosition(0)
        idle()
        // The pull resets paging, so the list drops back to the first 30 rows and a later scroll
        // fetches page 1 again.
        first.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).pullDown()
        rv.loaded(30, "first page again")
        rv.scrollToEnd()
        rv.loaded(37, "second page after the pull")
        assertEquals("the loads share one queue", dispatchers, volleyThreads())
        // Tab 1 is a second news list, and it holds three rows.
        FragmentNewsBinding.bind(a.screen<NewsFragment>().requireView()).tabLayout.pick(1)
        val second = a.page<NewsFragmentList>(1).requireView().findViewById<RecyclerView>(R.id.recycler_view).loaded(3)
        assertEquals("بارش باران بهاری در بیشتر نقاط کشور", title(second, 0))
    }

    @Test
    fun newsListShowsTheErrorCardWhenTheServerIsDownAndRetries() {
        val a = launch()
        val list = serverDown {
            a.tab(R.id.k1)
            a.page<NewsFragmentList>(0).requireView().also { v -> waitFor("error card") { v.findViewById<View>(R.id.error_card).isShown } }
        }
        // The retry reloads the first page, and the error card disappears once rows arrive.
        list.findViewById<View>(R.id.retry_button).performClick()
        list.findViewById<RecyclerView>(R.id.recycler_view).loaded(30)
        assertFalse(list.findViewById<View>(R.id.error_card).isShown)
    }

    @Test
    fun newsSearchRejectsShortQueriesAndFindsByText() {
        val a = launch().apply { tab(R.id.k1) }
        // Tab 2 is the search page.
        FragmentNewsBinding.bind(a.screen<NewsFragment>().requireView()).tabLayout.pick(2)
        val b = FragmentNewsSearchBinding.bind(a.screen<NewsFragmentSearch>().requireView())
        // Searching with an empty query only shows a toast.
        b.iconView.performClick()
        assertEquals("متن جستجو خالی است", ShadowToast.getTextOfLatestToast())
        // A single letter is rejected with a toast and sends no request.
        b.searchView.setQuery("ک", true)
        assertEquals("حداقل دو حرف از یک واژه را وارد کنید", ShadowToast.getTextOfLatestToast())
        b.searchView.setQuery("کتاب", true)
        b.recyclerView.loaded(2)
        assertEquals(listOf("گزارش تصویری از نمایشگاه کتاب", "افتتاح کتابخانه عمومی تازه در مرکز شهر"), listOf(title(b.recyclerView, 0), title(b.recyclerView, 1)))
        // News search always asks for id=3, 50 results and page 0, and carries the query text in
        // authorz.
        val searches = sent("getnews.php?id=3&link=0&limit=50&page=0&authorz=")
        assertTrue(searches.any { it.endsWith("authorz=کتاب") })
        assertFalse(searches.any { it.endsWith("authorz=ک") || it.endsWith("authorz=") })
        // A second search sent before the first is answered replaces it.
        b.searchView.setQuery("نمونه", true)
        b.searchView.setQuery("باران", true)
        b.recyclerView.loaded(1)
        // The pause gives any late answer to the replaced search time to arrive, so the single
        // remaining row proves it was not listed.
        Thread.sleep(500); idle()
        assertEquals(listOf("بارش باران بهاری در بیشتر نقاط کشور"), (0 until b.recyclerView.count()).map { title(b.recyclerView, it) })
    }

    @Test
    fun newsCardOpensItsPageWithThePersianDateAndCountsTheView() {
        val a = launch().apply { tab(R.id.k1) }
        a.page<NewsFragmentList>(0).requireView().findViewById<RecyclerView>(R.id.recycler_view).loaded(30).open(1)
        val b = FragmentNewsTxtBinding.bind(a.screen<NewsFragmentTxt>().requireView())
        assertEquals("افتتاح کتابخانه عمومی تازه در مرکز شهر", b.firstText.text)
        // The item's date is shown as a Persian date: 1404/02/12 is 2025-05-02, one of the cases
        // in the home tests.
        assertEquals("تاریخ :    1404/02/12\n\nکتابخانه عمومی تازه با ده هزار جلد کتاب امروز گشایش یافت و همه روزه باز است.", b.secondText.text)
        assertEquals(View.VISIBLE, b.secondCard.visibility)
        // Opening an item posts its id to addnews.php, which is what counts the view.
        waitFor("view count") { sent("POST https://news-host.example/App-V2/api/addnews.php").any { "idb=101" in it } }
    }

    @Test
    fun newsListStillLoadsWhenTheAppIsBackgroundedMidLoad() {
        val (c, list) = retriedWhileAway<NewsFragmentList>(R.id.k1, R.id.error_card, R.id.retry_button)
        val rv = list.findViewById<RecyclerView>(R.id.recycler_view).loaded(30)
        // Scrolling far past the end asks for the next page, and the lifecycle cycle that follows
        // happens while that page is still pending.
        rv.scrollBy(0, 1_000_000)
        c.pause().stop().restart().resume()
        // The pending second page still arrives after the return, giving 37 rows.
        rv.loaded(37, "second page")
    }

    @Test
    fun questionsListSearchAndPage() {
        val a = launch().apply { tab(R.id.l1) }
        val rv = a.page<PorseshFragmentList>(0).requireView().findViewById<RecyclerView>(R.id.recyclerView).loaded(3)
        val dispatchers = volleyThreads()
        assertTrue(title(rv, 0).startsWith("آیا مسافری که پیش از ظهر"))
        rv.open(0)
        // Opening a question shows its page with the question text and a heading for the answer.
        val page = FragmentPoreshPageBinding.bind(a.screen<PorseshFragmentPage>().requireView())
        assertEquals("روزه مسافر - دفتر پاسخگویی", page.secondText.text)
        assertTrue(page.firstText.text.startsWith("آیا مسافری"))
        waitFor("view count") { sent("POST https://api.newsportal.example/App-V2/api/addnews.php").any { "idb=201" in it } }
        // Tab 1 of the questions screen is its search page.
        FragmentPorseshBinding.bind(a.screen<PorseshFragment>().requireView()).tabLayout.pick(1)
        val s = FragmentPorseshSearchBinding.bind(a.screen<PorseshFragmentSearch>().requireView())
        s.searchView.setQuery("ر", true)
        assertEquals("حداقل دو حرف از یک واژه را وارد کنید", ShadowToast.getTextOfLatestToast())
        // Submitted again while the first search is in flight: the answer is listed once.
        s.searchView.setQuery("روزه", true)
        s.searchView.setQuery("روزه", true)
        assertTrue(title(s.recyclerView.loaded(1), 0).startsWith("آیا مسافری"))
        // The pause gives a duplicate answer time to arrive, so a count of 1 shows the second
        // submission's result was not added again.
        Thread.sleep(1000); idle()
        assertEquals(1, s.recyclerView.count())
        // The sheet's view count and the searches went through the app's one queue.
        assertEquals(dispatchers, volleyThreads())
    }

    @Test
    fun questionsNextPageIsAskedAgainAfterItFails() {
        val a = launch().apply { tab(R.id.l1) }
        val list = a.page<PorseshFragmentList>(0)
        val rv = list.requireView().findViewById<RecyclerView>(R.id.recyclerView).loaded(3)
        // A failed next page sets hasMore back to true so that a later scroll can ask again.
        serverDown { rv.scrollToEnd(); waitFor("the failed page") { list.hasMore } }
        rv.scrollToEnd()
        // The retry asks for page 1 again, and never skips ahead to page 2.
        waitFor("page 1 again") { sent("getporsesh.php?id=2").any { it.endsWith("page=1") } }
        assertFalse(sent("getporsesh.php?id=2").any { it.endsWith("page=2") })
    }

    @Test
    fun questionsListLoadAnswersAfterTheAppComesBack() {
        val list = retriedWhileAway<PorseshFragmentList>(R.id.l1, R.id.cardError, R.id.buttonRetry).second
        list.findViewById<RecyclerView>(R.id.recyclerView).loaded(3)
    }

    @Test
    fun questionsPullWhileALoadIsInFlightListsEachRowOnce() {
        val list = launch().apply { tab(R.id.l1) }.page<PorseshFragmentList>(0).requireView()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView).loaded(3)
        // Two pulls in a row, the first still unanswered (pullDown would deliver it in between).
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(list.findViewById(R.id.swipeRefresh)) as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        refresh.onRefresh()
        rv.loaded(3)
        Thread.sleep(1000); idle()
        // Both refreshes were answered, but the list still shows each of the three rows only once.
        assertEquals(3, rv.count())
    }

    @Test
    fun questionsTabLeavesNoPagesBehindWhenLeftAndOpenedAgain() {
        val a = launch().apply { tab(R.id.l1) }
        a.page<PorseshFragmentList>(0).requireView().findViewById<RecyclerView>(R.id.recyclerView).loaded(3)
        a.tab(R.id.j1)
        // Switching to another bottom tab must destroy every questions list page.
        assertEquals(0, allFragments(a.supportFragmentManager).count { it is PorseshFragmentList })
        a.tab(R.id.l1)
        // Coming back builds a new page, which loads its rows again.
        a.page<PorseshFragmentList>(0).requireView().findViewById<RecyclerView>(R.id.recyclerView).loaded(3)
    }

    @Test
    fun videoCategoryTabsAndSearch() {
        val a = launch().apply { tab(R.id.m1) }
        val tabs = FragmentVideoBinding.bind(a.screen<VideoFragment>().requireView()).tabLayout
        val firsts = listOf("مستند کوه‌های زاگرس", "فیلم کوتاه راه مدرسه", "آموزش آشپزی آش رشته", "کارتون ماجراهای بچه‌ها", "سخنرانی درباره اخلاق")
        var threads = 0
        for ((i, name) in firsts.withIndex()) {
            tabs.pick(i)
            val rv = a.page<VideoFragmentList>(i).requireView().findViewById<RecyclerView>(R.id.x1).loaded(2)
            assertTrue(title(rv, 0), title(rv, 0).startsWith("$name - "))
            // The thread count is taken after the first tab has loaded, so the later tabs show
            // whether they reused that same queue.
            if (i == 0) threads = volleyThreads()
        }
        // The five category tabs ask for categories 1, 2, 4, 10 and 7, each with the same paging
        // parameters.
        for (id in listOf(1, 2, 4, 10, 7)) assertTrue("category $id", sent("getvideo.php?id=$id&link=0&authorz=0&limit=30&page=0").isNotEmpty())
        // Tab 5, after the five categories, is the video search page.
        tabs.pick(5)
        val s = FragmentVideoSearchBinding.bind(a.screen<VideoFragmentSearch>().requireView())
        s.searchView.setQuery("مستند", true)
        s.recyclerView.loaded(2)
        assertEquals(listOf("مستند کوه‌های زاگرس - گروه مستند", "مستند دریای خزر - گروه مستند"), listOf(title(s.recyclerView, 0), title(s.recyclerView, 1)))
        assertEquals("each load uses the app's one request queue", threads, volleyThreads())
    }

    @Test
    fun videoCardsOpenTheVideoPageAndTheSerialPageWithItsEpisodes() {
        val a = launch().apply { tab(R.id.m1) }
        FragmentVideoBinding.bind(a.screen<VideoFragment>().requireView()).tabLayout.pick(1)
        val rv = a.page<VideoFragmentList>(1).requireView().findViewById<RecyclerView>(R.id.x1).loaded(2)
        // Row 0 is a single video, so it opens the plain video page.
        rv.open(0)
        assertEquals("فیلم کوتاه راه مدرسه", FragmentVideoPageBinding.bind(a.screen<VideoFragmentPage>().requireView()).firstText.text)
        rv.open(1)
        // Row 1 is a serial, so it opens the serial page instead.
        val serial = FragmentVideoPageSerialBinding.bind(a.screen<VideoFragmentPageSerial>().requireView())
        assertEquals("سریال خانه سبز - مریم احمدی", serial.titleText.text)
        serial.recyclerView.loaded(3, "episodes")
        // Episodes are listed newest first, with the serial name added after each episode title.
        assertEquals(listOf("قسمت سوم", "قسمت دوم", "قسمت اول").map { "$it - سریال خانه سبز" }, (0..2).map { title(serial.recyclerView, it) })
        // The episode request is category 11, with limit=0 and the serial name passed in authorz.
        assertTrue(sent("getvideo.php?id=11&link=0&limit=0&page=0&authorz=خانه سبز").isNotEmpty())
        waitFor("view count") { sent("POST https://api.videoserver.example/App-V2/api/addnews.php").any { "idb=312" in it } }
    }

    @Test
    fun videoListRetryAnsweredWhileTheAppIsInTheBackgroundStillShows() {
        val list = retriedWhileAway<VideoFragmentList>(R.id.m1, R.id.j2, R.id.x).second
        list.findViewById<RecyclerView>(R.id.x1).loaded(2)
    }

    @Test
    fun videoSerialPageDownloadsAfterItsEpisodesFailToLoad() {
        val a = launch().apply { tab(R.id.m1) }
        FragmentVideoBinding.bind(a.screen<VideoFragment>().requireView()).tabLayout.pick(1)
        val rv = a.page<VideoFragmentList>(1).requireView().findViewById<RecyclerView>(R.id.x1).loaded(2)
        // The serial page opens while the server is down, so its episode load fails with an error
        // toast.
        val serial = serverDown {
            rv.open(1)
            waitFor("the error toast") { ShadowToast.getTextOfLatestToast() == "خطا در دریافت اطلاعات!!!" }
            FragmentVideoPageSerialBinding.bind(a.screen<VideoFragmentPageSerial>().requireView())
        }
        // By this point serverDown has ended, so the download request can succeed.
        serial.btnDownload.performClick() // the sheet is still shown, so its buttons still work
        val file = java.io.File("/storage/emulated/0/Download/Norretra/serial_312.mp4")
        waitFor("the download") { file.exists() }
        // Deleting the file stops a later run from passing because of a file left over from this
        // one.
        file.delete()
    }

    @Test
    fun videoPageWithoutALinkHidesItsClipAndDownload() {
        val a = launch()
        // The page is built by hand with item 301, whose data carries no video link.
        val page = VideoFragmentPage().apply { arguments = android.os.Bundle().apply { putInt("ID", 301); putString("Name", "مستند") } }
        page.show(a.supportFragmentManager, "")
        idle()
        val b = FragmentVideoPageBinding.bind(page.requireView())
        // Without a link, the clip card and its button are gone and only the text card is shown.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(b.firstCard.visibility, b.firstButton.visibility, b.secondCard.visibility))
    }

    @Test
    fun videoTabLeavesNoPageBehindAndShowsItsListAgain() {
        val a = launch().apply { tab(R.id.m1) }
        a.page<VideoFragmentList>(0).requireView().findViewById<RecyclerView>(R.id.x1).loaded(2)
        a.tab(R.id.k1)
        // Leaving the video tab must destroy its list pages.
        assertFalse("a video page stays behind", allFragments(a.supportFragmentManager).any { it is VideoFragmentList })
        a.tab(R.id.m1)
        a.page<VideoFragmentList>(0).requireView().findViewById<RecyclerView>(R.id.x1).loaded(2)
    }

    @Test
    fun notificationListsShowTheirItemsAndTheLinkOpens() {
        // Each notification activity is started with a link extra, the same way a notification
        // would start it.
        fun <T : android.app.Activity> open(c: Class<T>, link: String) =
            Robolectric.buildActivity(c, Intent().putExtra("link", link)).setup().get()
        // The link holds comma-separated item ids, and each id becomes one row.
        val news = open(ListNewsNotif::class.java, "101,111").findViewById<RecyclerView>(R.id.recyclerView).loaded(2)
        assertEquals("افتتاح کتابخانه عمومی تازه در مرکز شهر", title(news, 0))
        val videos = open(ListVideoNotif::class.java, "312").findViewById<RecyclerView>(R.id.recyclerView).loaded(1)
        assertEquals("سریال خانه سبز - مریم احمدی", title(videos, 0))
        assertTrue(sent("get_news_notif.php?id=101,111").isNotEmpty() && sent("get_video_notif.php?id=312").isNotEmpty())
        val link = open(ListLinkNotif::class.java, "https://channel.example/live")
        val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://channel.example/live", view.dataString)
        // The link activity only hands the URL to an ACTION_VIEW intent and then finishes itself.
        assertTrue(link.isFinishing)
    }
}
