/*
 * Shows one paged news feed, picked by the "FRG" argument, as a card list that grows as the user
 * scrolls. onCreateView wires the views and calls loadProduct for page 0, which then shows either
 * the list or an error card with a retry button. Reaching the end of the list calls loadMore,
 * whose rows are appended to the same newsList the adapter renders. page, url, canLoadMore and
 * loading are shared by these steps, and buildUrl must run after page changes because url embeds
 * the page number.
 */
package com.norretra.ui.news

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.ParseError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.norretra.R
import com.norretra.database.ListModel
import com.norretra.lib.simple_code

import org.json.JSONArray
import org.json.JSONException

class NewsFragmentList : Fragment() {

    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: AdapterListNews? = null
    /**
     * Backing list handed to the adapter; both loaders append to it, and a refresh swaps in a new
     * list and adapter.
     */
    private var newsList: MutableList<ListModel>? = null
    /**
     * Query for the current page; it goes stale whenever page changes until buildUrl runs again.
     */
    private var url = ""
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Set when either load starts and cleared only by onProductError; the refresh handler reads
     * it.
     */
    private var loading = false
    /**
     * Zero-based page sent as the page parameter; loadMore raises it before building the URL and
     * onMoreError lowers it back.
     */
    private var page = 0
    private var pageSize = 30
    /**
     * Gate for the scroll listener: false while a next-page request is in flight or after an empty
     * page, so one scroll burst asks for one page.
     */
    var canLoadMore = true
        private set
    private var errorCard: CardView? = null
    private var productRequest: StringRequest? = null
    private var moreRequest: StringRequest? = null

    // One column in portrait, two in landscape.
    private fun updateLayoutManager() {
        // Set first so the one-column layout stays when the orientation is neither value or
        // requireActivity throws because the fragment is detached.
        recyclerView!!.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        try {
            when (requireActivity().resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> recyclerView!!.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
                Configuration.ORIENTATION_LANDSCAPE -> recyclerView!!.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            }
        } catch (_: Exception) {
        }
    }

    private fun loadMore() {
        loading = true
        // For example, after the first load page is 0, so this request asks for page=1 with
        // limit=30.
        page++
        buildUrl()
        // Cleared before the request is queued so further onScrolled calls don't queue a second
        // one.
        canLoadMore = false
        progressBar!!.visibility = View.VISIBLE
        moreRequest = LoadMoreRequest(
            url,
            { res -> onMoreLoaded(res) },
            { err -> onMoreError(err) }
        )
        simple_code.requestQueue(requireContext()).add(moreRequest!!)
    }

    private fun onMoreLoaded(response: String) {
        progressBar!!.visibility = View.GONE
        canLoadMore = true
        if (response.isNotEmpty()) {
            try {
                // The reply must be a JSON array of objects with all nine keys; a missing or
                // mistyped key throws, and rows added before that object stay in the list.
                val array = JSONArray(response)
                for (i in 0 until array.length()) {
                    val book = array.getJSONObject(i)
                    newsList!!.add(
                        ListModel(
                            book.getInt("ID"),
                            book.getInt("Model"),
                            book.getInt("View"),
                            book.getString("Name"),
                            book.getString("Artist"),
                            book.getString("Link"),
                            book.getString("NamesAlbum"),
                            book.getString("Date"),
                            book.getString("Img")
                        )
                    )
                }
                adapter!!.notifyDataSetChanged()
            } catch (e: JSONException) {
                onMoreError(ParseError(e))
            }
        } else {
            Toast.makeText(requireContext(), "no data available", Toast.LENGTH_SHORT).show()
            // An empty body means there are no further pages, so canLoadMore is set back to false
            // and scrolling no longer calls loadMore until a pull-to-refresh sets it again.
            canLoadMore = false
        }
    }

    private fun onMoreError(e: VolleyError) {
        if (!(requireContext() as Activity).isFinishing) {
            // The failed page is asked for again on the next scroll to the end.
            page--
            canLoadMore = true
            progressBar!!.visibility = View.GONE
        }
    }

    private fun loadProduct() {
        loading = true
        swipeRefresh!!.isRefreshing = true
        // List and error card stay hidden until onProductsLoaded or onProductError decides which
        // one to show.
        recyclerView!!.visibility = View.GONE
        errorCard!!.visibility = View.GONE
        // A pull while an earlier load is in flight replaces it, so its rows are not added too.
        productRequest?.cancel()
        productRequest = LoadProductRequest(
            url,
            { res -> onProductsLoaded(res) },
            { err -> onProductError(err) }
        )
        simple_code.requestQueue(requireContext()).add(productRequest!!)
    }

    private fun onProductsLoaded(response: String) {
        try {
            val array = JSONArray(response)
            for (i in 0 until array.length()) {
                val book = array.getJSONObject(i)
                newsList!!.add(
                    ListModel(
                        book.getInt("ID"),
                        book.getInt("Model"),
                        book.getInt("View"),
                        book.getString("Name"),
                        book.getString("Artist"),
                        book.getString("Link"),
                        book.getString("NamesAlbum"),
                        book.getString("Date"),
                        book.getString("Img")
                    )
                )
            }
            // The adapter is attached only here, so the new adapter made by a refresh replaces the
            // old one only once its first page has arrived.
            recyclerView!!.adapter = adapter
            swipeRefresh!!.isRefreshing = false
            recyclerView!!.visibility = View.VISIBLE
            errorCard!!.visibility = View.GONE
            // Reapplied after data arrives so the column count matches the current orientation.
            updateLayoutManager()
        } catch (e: JSONException) {
            onProductError(ParseError(e))
        }
    }

    private fun onProductError(e: VolleyError) {
        // Views are touched only while the host activity is not finishing.
        if (!(requireContext() as Activity).isFinishing) {
            swipeRefresh!!.isRefreshing = false
            errorCard!!.visibility = View.VISIBLE
            loading = false
        }
    }

    fun buildUrl() {
        // The "FRG" argument picks the id parameter, and any value other than 0, 1 or 2 uses id=2;
        // for FRG=1 and page=2 the query ends id=1&link=0&authorz=0&limit=30&page=2.
        url = when (requireArguments().getInt("FRG")) {
            0 -> "https://news-api.example/App-V2/api/getnews.php?id=0&link=0&authorz=0&limit=$pageSize&page=$page"
            1 -> "https://news-api.example/App-V2/api/getnews.php?id=1&link=0&authorz=0&limit=$pageSize&page=$page"
            2 -> "https://news-api.example/App-V2/api/getnews.php?id=2&link=0&authorz=0&limit=$pageSize&page=$page"
            else -> "https://news-api.example/App-V2/api/getnews.php?id=2&link=0&authorz=0&limit=$pageSize&page=$page"
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutManager()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_news_list, container, false)

        progressBar = root.findViewById(R.id.progress_bar)
        recyclerView = root.findViewById(R.id.recycler_view)
        errorCard = root.findViewById(R.id.error_card)
        // Reset here because the fragment object and its fields can outlive a destroyed view and
        // be given a new one.
        page = 0
        canLoadMore = true
        buildUrl()
        errorCard!!.visibility = View.GONE
        progressBar!!.visibility = View.GONE

        updateLayoutManager()

        newsList = ArrayList()
        // The adapter is not attached yet; onProductsLoaded attaches it after the first page
        // arrives.
        adapter = AdapterListNews(requireActivity(), newsList!!)
        swipeRefresh = root.findViewById(R.id.swipe_refresh)

        root.findViewById<MaterialButton>(R.id.retry_button).setOnClickListener { v ->
            if (simple_code.isNetworkConnected(requireContext())) {
                loadProduct()
            } else {
                Toast.makeText(requireActivity(), "لطفا ارتباط اینترنتی خود را بررسی کنید", Toast.LENGTH_SHORT).show()
            }
        }

        swipeRefresh!!.setOnRefreshListener {
            // Refresh starts over at page 0 with a fresh list and adapter, so rows from earlier
            // pages are dropped once the reload arrives.
            page = 0
            canLoadMore = true
            buildUrl()
            updateLayoutManager()
            newsList = ArrayList()
            adapter = AdapterListNews(requireActivity(), newsList!!)
            if (loading) {
                newsList!!.clear()
                if (adapter != null) adapter!!.notifyDataSetChanged()
            }
            loadProduct()
            swipeRefresh!!.isRefreshing = false
        }

        // Loads the next page once the list is scrolled down to its end.
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 means the user scrolled down, and canScrollVertically with a positive
                // direction returns false once the list cannot scroll further down.
                if (dy > 0 && !rv.canScrollVertically(130) && canLoadMore) {
                    loadMore()
                }
            }
        })

        loadProduct()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelled Volley requests never call their listeners, so no callback reaches this
        // fragment's views once they are destroyed.
        productRequest?.cancel()
        moreRequest?.cancel()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        recyclerView?.scrollToPosition(0)
    }
}
