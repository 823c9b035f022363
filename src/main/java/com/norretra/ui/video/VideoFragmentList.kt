/*
 * Shows a paged list of video entries fetched as JSON with Volley, in one column in portrait and
 * two in landscape. onCreateView wires the views, builds the first-page URL from the FRG argument
 * and calls loadProduct. loadProduct fills videoList, attaches the adapter and reveals the list.
 * Scrolling down at the end of the list calls loadMore, which advances page, rebuilds url and
 * appends the next page. page, url, canLoadMore and videoList are shared by both paths, so
 * updateUrl must run after page changes and before a request is built.
 */
package com.norretra.ui.video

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

import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.norretra.R
import com.norretra.database.ListModel
import com.norretra.lib.simple_code

import org.json.JSONArray
import org.json.JSONException

class VideoFragmentList : Fragment() {
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: AdapterListVideo? = null
    /**
     * Backing list handed to AdapterListVideo. Both fetch paths add parsed items to it, and
     * pull-to-refresh replaces it with a new empty list.
     */
    private var videoList: MutableList<ListModel>? = null
    private var url: String? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var isLoading = false
    /**
     * Zero-based page index placed in the request URL. loadMore raises it before building the URL,
     * and loadMore's error listener lowers it again.
     */
    private var page = 0
    private var errorCard: CardView? = null
    /**
     * Both requests are kept in fields so onDestroyView can cancel whichever one is still pending.
     */
    private var productRequest: StringRequest? = null
    private var loadMoreRequest: StringRequest? = null

    /**
     * Gate read through isLoadMoreAllowed by the scroll listener. It stays true until loadMore
     * closes it for its request.
     */
    private var canLoadMore = true
    /**
     * Sent as the limit query value, so each page asks the server for up to 30 items.
     */
    private var pageSize = 30

    // ------------------------- LifeCycle -------------------------

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the layout manager so the column count follows the new orientation.
        updateLayoutManager()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.m, container, false)

        // Initialize Views
        progressBar = view.findViewById(R.id.u1)
        recyclerView = view.findViewById(R.id.x1)
        errorCard = view.findViewById(R.id.j2)

        // Initialize Data
        page = 0
        canLoadMore = true
        // Runs after page is reset and before loadProduct, because the request reads url as it is
        // built here.
        updateUrl()

        // Setup RecyclerView
        errorCard!!.visibility = View.GONE
        progressBar!!.visibility = View.GONE
        updateLayoutManager()

        videoList = ArrayList()
        // The adapter is created here but attached to the RecyclerView only in loadProduct's
        // success path, so the list shows nothing until the first page parses.
        adapter = AdapterListVideo(requireActivity(), videoList!!)

        // Setup SwipeRefreshLayout
        swipeRefreshLayout = view.findViewById(R.id.G1)
        
        // Retry Button
        view.findViewById<MaterialButton>(R.id.x).setOnClickListener {
            // Retry reuses the current url and adds into the current videoList. Without a
            // connection it only shows a toast and sends nothing.
            if (simple_code.isNetworkConnected(requireContext())) {
                loadProduct()
            } else {
                Toast.makeText(requireActivity(), "لطفا ارتباط اینترنتی خود را بررسی کنید", Toast.LENGTH_SHORT).show()
            }
        }

        // Starts over from page 0. It reopens pagination, rebuilds url, and swaps in a fresh list
        // and adapter, which loadProduct attaches once the first page parses.
        swipeRefreshLayout!!.setOnRefreshListener {
            page = 0
            canLoadMore = true
            // update url for refreshed first page
            updateUrl()
            updateLayoutManager()
            videoList = ArrayList()
            adapter = AdapterListVideo(requireActivity(), videoList!!)
            if (isLoading) {
                videoList!!.clear()
                adapter?.notifyDataSetChanged()
            }
            loadProduct()
        }

        // Scroll Listener for Pagination
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger paging. canScrollVertically uses only the sign
                // of its argument, so 130 asks whether the list can still move down.
                if (dy > 0) {
                    // Check if the list can't scroll further down and more data may be loaded
                    if (!recyclerView.canScrollVertically(130) && isLoadMoreAllowed()) {
                        loadMore()
                    }
                }
            }
        })

        loadProduct()

        return view
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Jumps back to the first item whenever saved view state is restored. By then onCreateView
        // has already built the list.
        recyclerView?.scrollToPosition(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelled Volley requests do not deliver their listeners, so neither callback touches
        // views after the fragment's view is destroyed.
        productRequest?.cancel()
        loadMoreRequest?.cancel()
    }

    // ------------------------- Internal Logic -------------------------

    private fun updateLayoutManager() {
        // Setting one column first means a layout manager is in place even if the lookup below
        // throws. requireActivity throws when the fragment is detached, and the empty catch then
        // keeps this default.
        recyclerView!!.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        try {
            // Portrait gives one column and landscape two. Any other orientation value keeps the
            // single-column manager set above.
            when (requireActivity().resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> recyclerView!!.layoutManager =
                    StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

                Configuration.ORIENTATION_LANDSCAPE -> recyclerView!!.layoutManager =
                    StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

                else -> {}
            }
        } catch (_: Exception) {
        }
    }

    private fun loadMore() {
        // The first call turns page 0 into 1, so updateUrl builds page=1 while loadProduct fetched
        // page=0.
        isLoading = true
        page++
        updateUrl()
        // Closes the pagination gate until this request answers, so repeated onScrolled calls at
        // the bottom start only one request. Success reopens it, an empty body keeps it closed,
        // and an error rolls the page back, so a retry asks for it again, and reopens the gate
        // only while the activity is not finishing.
        canLoadMore = false

        // Show loading indicator
        progressBar!!.visibility = View.VISIBLE

        // Each parsed object is appended after the current entries, and the whole adapter is
        // redrawn once the loop finishes.
        loadMoreRequest = object : StringRequest(Method.GET, url, success@{ response ->
            // Hide loading indicator
            progressBar!!.visibility = View.GONE
            // Reopens paging before the empty check. An empty body closes it again just below.
            canLoadMore = true

            // An empty body means there are no more pages, so pagination stays off until a
            // pull-to-refresh sets canLoadMore again.
            if (response.isEmpty()) {
                Toast.makeText(requireContext(), "no data available", Toast.LENGTH_SHORT).show()
                canLoadMore = false // Stop loading more if empty
                return@success
            }

            try {
                val array = JSONArray(response)
                for (i in 0 until array.length()) {
                    val product = array.getJSONObject(i)
                    videoList!!.add(
                        ListModel(
                            product.getInt("ID"),
                            product.getInt("Model"),
                            product.getInt("View"),
                            product.getString("Name"),
                            product.getString("Artist"),
                            product.getString("Link"),
                            product.getString("NamesAlbum"),
                            product.getString("Date"),
                            product.getString("Img")
                        )
                    )
                }
                // Notify adapter that data has changed
                adapter!!.notifyDataSetChanged()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, { error ->
            page--
            if (!(requireContext() as Activity).isFinishing) {
                canLoadMore = true
                progressBar!!.visibility = View.GONE
            }

        }) {
            override fun parseNetworkError(volleyError: VolleyError): VolleyError {
                return super.parseNetworkError(volleyError)
            }

            override fun deliverResponse(response: String) {
                super.deliverResponse(response)
            }


            override fun deliverError(error: VolleyError) {
                // Without a connection, a cached entry for this request is parsed and passed to
                // deliverResponse, so the success listener handles it as if it came from the
                // network. Any other error, or no cache entry, goes to the error listener.
                if (error is NoConnectionError) {
                    val cacheEntry = cacheEntry
                    if (cacheEntry != null) {
                        val response = parseNetworkResponse(NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders)).result
                        deliverResponse(response!!)
                        return
                    }
                }
                super.deliverError(error)
            }

        }

        // Enqueues the request on the queue returned by simple_code. The listeners above run when
        // Volley delivers the result.
        simple_code.requestQueue(requireContext()).add(loadMoreRequest)
    }

    private fun loadProduct() {
        // isLoading is raised here. The refresh listener reads it when deciding whether to clear
        // the list.
        isLoading = true
        swipeRefreshLayout!!.isRefreshing = true
        // The list stays hidden until the first page parses. A JSON error shows the error card.
        recyclerView!!.visibility = View.GONE
        errorCard!!.visibility = View.GONE

        productRequest = object : StringRequest(Method.GET, url, { response ->
            try {
                // Items from this page are appended to videoList as it stands. After a refresh
                // that list starts empty.
                val array = JSONArray(response)
                for (i in 0 until array.length()) {
                    val product = array.getJSONObject(i)
                    videoList!!.add(
                        ListModel(
                            product.getInt("ID"),
                            product.getInt("Model"),
                            product.getInt("View"),
                            product.getString("Name"),
                            product.getString("Artist"),
                            product.getString("Link"),
                            product.getString("NamesAlbum"),
                            product.getString("Date"),
                            product.getString("Img"),
                        )
                    )
                }
                // Attaching the adapter here is what first makes the list visible. It also
                // installs the fresh adapter made by a refresh.
                recyclerView!!.adapter = adapter
                swipeRefreshLayout!!.isRefreshing = false
                recyclerView!!.visibility = View.VISIBLE
                errorCard!!.visibility = View.GONE
                // Reapplies the orientation-based column count now that the list has content.
                updateLayoutManager()
            } catch (e: JSONException) {
                // ParseError is not a NoConnectionError, so deliverError skips the cache fallback
                // and passes it to the error listener, which shows the error card.
                productRequest!!.deliverError(ParseError(e))
            }
        }, { error ->
            if (!(requireContext() as Activity).isFinishing) {
                // Runs only while the activity is not finishing. It stops the refresh spinner,
                // shows the error card and clears isLoading.
                swipeRefreshLayout!!.isRefreshing = false
                errorCard!!.visibility = View.VISIBLE
                isLoading = false
            }
        }) {

            override fun parseNetworkError(volleyError: VolleyError): VolleyError {
                return super.parseNetworkError(volleyError)
            }

            override fun deliverResponse(response: String) {
                super.deliverResponse(response)
            }


            override fun deliverError(error: VolleyError) {
                // Same offline fallback as in loadMore. A cached entry is delivered as a response
                // instead of the connection error.
                if (error is NoConnectionError) {
                    val cacheEntry = cacheEntry
                    if (cacheEntry != null) {
                        val response = parseNetworkResponse(NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders)).result
                        deliverResponse(response!!)
                        return
                    }
                }
                super.deliverError(error)
            }
        }

        simple_code.requestQueue(requireContext()).add(productRequest)
    }

    fun updateUrl() {
        // Maps the FRG argument to a category id, for example FRG 2 with page 3 gives id=4,
        // limit=30, page=3. Any FRG outside 0 to 4 uses the same id as 0, and requireArguments
        // throws if no arguments were set.
        url = when (requireArguments().getInt("FRG")) {
            0 -> "https://media-service.example/App-V2/api/getvideo.php?id=1&link=0&authorz=0&limit=$pageSize&page=$page"
            1 -> "https://media-service.example/App-V2/api/getvideo.php?id=2&link=0&authorz=0&limit=$pageSize&page=$page"
            2 -> "https://media-service.example/App-V2/api/getvideo.php?id=4&link=0&authorz=0&limit=$pageSize&page=$page"
            3 -> "https://media-service.example/App-V2/api/getvideo.php?id=10&link=0&authorz=0&limit=$pageSize&page=$page"
            4 -> "https://media-service.example/App-V2/api/getvideo.php?id=7&link=0&authorz=0&limit=$pageSize&page=$page"
            else -> "https://media-service.example/App-V2/api/getvideo.php?id=1&link=0&authorz=0&limit=$pageSize&page=$page"
        }
    }

    fun isLoadMoreAllowed(): Boolean {
        // Reflects only canLoadMore. isLoading is not consulted here.
        return canLoadMore
    }
}
