/*
 * Shows the porsesh list as a paged feed. onCreateView wires up the views and calls loadProduct,
 * which fetches the current page and, on success, fills models and attaches the adapter. A
 * downward scroll that reaches the bottom calls loadMore, which moves to the next page, rebuilds
 * url and appends that page's rows to the same models list. page, hasMore and url are shared by
 * every path: updateUrl must run after page changes and before a request is built, and hasMore
 * stays false while a page request is in flight, so repeated scroll events start only one request.
 */
package com.norretra.ui.porsesh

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
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.material.button.MaterialButton
import com.norretra.R
import com.norretra.database.ListModel
import com.norretra.lib.simple_code
import org.json.JSONArray
import org.json.JSONException

class PorseshFragmentList : Fragment() {
    private var recyclerView: RecyclerView? = null
    private var adapter: AdapterListPorsesh? = null
    private var models: MutableList<ListModel>? = null
    private var progressBar: ProgressBar? = null
    private var url: String? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Set to true when either request starts. Only onProductError sets it back to false.
     */
    private var loading = false
    /**
     * This zero-based page number goes into the URL. loadMore raises it by one and onMoreError
     * lowers it by one.
     */
    private var page = 0
    private var errorCard: CardView? = null
    /**
     * Both requests are kept so that pull-to-refresh and onDestroyView can cancel them.
     */
    private var productRequest: StringRequest? = null
    private var moreRequest: StringRequest? = null
    /**
     * Gates scroll-driven paging. It can be read from outside, but only this class changes it.
     */
    var hasMore = true
        private set
    /**
     * Sent as the limit parameter, so each request asks for at most this many rows.
     */
    private var pageSize=30

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_porsesh_list, container, false)
        progressBar = rootView.findViewById(R.id.progressBar)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        errorCard = rootView.findViewById(R.id.cardError)
        // The fields outlive the view, so paging restarts from page 0 whenever the view is
        // recreated.
        page = 0
        hasMore = true
        // updateUrl reads the FRG argument with requireArguments, so this fragment must be created
        // with arguments, as AdapterPorsesh does.
        updateUrl()
        errorCard!!.visibility = View.GONE
        progressBar!!.visibility = View.GONE
        updateLayoutManager()
        models = ArrayList()
        // The adapter is not attached here; onProductLoaded sets it on recyclerView after the
        // first page parses.
        adapter = AdapterListPorsesh(requireActivity(), models!!)
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh)
        val buttonRetry = rootView.findViewById<MaterialButton>(R.id.buttonRetry)
        // Retry reloads the current URL, but only when simple_code reports a connection; otherwise
        // it shows a toast.
        buttonRetry.setOnClickListener { v: View? ->
            if (simple_code.isNetworkConnected(requireContext())){
                loadProduct()
            }else{
                Toast.makeText(requireActivity(),"لطفا ارتباط اینترنتی خود را بررسی کنید",Toast.LENGTH_SHORT).show()
            }
        }

        // Requests still in flight are cancelled, so their rows do not join the fresh list. The page
        // is reset and the URL rebuilt before loading. A fresh list and adapter drop the old rows,
        // and the new adapter is attached when the response arrives.
        swipeRefresh!!.setOnRefreshListener {
            if (productRequest != null) productRequest!!.cancel()
            if (moreRequest != null) moreRequest!!.cancel()
            progressBar!!.visibility = View.GONE
            page = 0
            hasMore = true
            updateUrl()
            updateLayoutManager()
            models = ArrayList()
            adapter = AdapterListPorsesh(requireActivity(), models!!)
            if (loading) {
                models!!.clear()
                if (adapter != null) adapter!!.notifyDataSetChanged()
                loadProduct()
            } else {
                loadProduct()
            }
            swipeRefresh!!.isRefreshing = false
        }
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    // canScrollVertically only looks at the sign of its argument, so this is true
                    // once the list cannot scroll any further down.
                    if (!recyclerView.canScrollVertically(130)) {
                        // End of list is reached
                        if (hasMore) {
                            // loadMore sets hasMore to false before it sends its request, so
                            // further scroll events do nothing until that request's result
                            // arrives.
                            requestMore(this@PorseshFragmentList)
                        }
                    }
                }
            }
        })

        loadProduct()
        return rootView
    }

    /**
     * One column is set first, so the list has a layout manager even if requireActivity throws
     * while the fragment is detached. Portrait then gets one column and landscape gets two.
     */
    private fun updateLayoutManager() {
        // Initialize with default layout manager
        recyclerView!!.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        // Check which orientation we are in and update layout manager accordingly
        try {
            when (requireActivity().resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> recyclerView!!.layoutManager =
                    StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

                Configuration.ORIENTATION_LANDSCAPE -> recyclerView!!.layoutManager =
                    StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * This runs only when the activity handles the configuration change itself instead of being
     * recreated.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutManager()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Volley does not deliver a cancelled request's result, so no callback touches this
        // fragment's views after they are gone.
        if (productRequest != null) productRequest!!.cancel()
        if (moreRequest != null) moreRequest!!.cancel()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Any scroll position restored by the framework is dropped, and the list starts at the
        // top.
        if (recyclerView != null) recyclerView!!.scrollToPosition(0)
    }

    private fun requestMore(listB: PorseshFragmentList) {
        listB.loadMore()
    }

    /**
     * For example, on page 0 this sets page to 1 and rebuilds url with page=1. hasMore stays false
     * until onMoreLoaded or onMoreError runs.
     */
    private fun loadMore() {
        loading = true
        page += 1
        updateUrl()
        hasMore = false
        progressBar!!.visibility = View.VISIBLE
        moreRequest = LoadMoreRequest(url!!,
            Response.Listener { response: String -> onMoreLoaded(this, response) },
            Response.ErrorListener { error -> onMoreError(this, error) })
        // simple_code.requestQueue supplies the queue; adding the request starts it, and the
        // result comes back through the listeners above.
        simple_code.requestQueue(requireContext()).add(moreRequest)
    }

    /**
     * page is left as it is, so this reloads whatever page url currently names. It hides the list
     * and the error card and shows the refresh spinner until a callback runs.
     */
    private fun loadProduct() {
        loading = true
        swipeRefresh!!.isRefreshing = true
        recyclerView!!.visibility = View.GONE
        errorCard!!.visibility = View.GONE
        productRequest = LoadProductRequest(url!!,
            Response.Listener { response: String -> onProductLoaded(this, response) },
            Response.ErrorListener { error -> onProductError(this, error) })
        simple_code.requestQueue(requireContext()).add(productRequest)
    }

    /**
     * Both branches build the same string, so FRG does not change the request. Only pageSize and
     * page vary; for example, page 2 gives limit=30&page=2.
     */
    fun updateUrl() {
        val table = requireArguments().getInt("FRG")
        when (table) {
            0 -> url = "https://service.example/App-V2/api/getporsesh.php?id=2&link=0&authorz=0&limit=$pageSize&page=$page"
            else -> url = "https://service.example/App-V2/api/getporsesh.php?id=2&link=0&authorz=0&limit=$pageSize&page=$page"

        }

    }

    /**
     * An empty body stops paging until a pull-to-refresh sets hasMore again. Any other body sets
     * hasMore again, so a page with no items still lets the next bottom scroll ask for the
     * following page.
     */
    private fun onMoreLoaded(listB: PorseshFragmentList, response: String) {
        listB.progressBar!!.visibility = View.GONE
        listB.hasMore = true
        if (response.isEmpty()) {
            Toast.makeText(listB.requireContext(), "no data available", Toast.LENGTH_SHORT).show()
            listB.hasMore = false
            return
        }
        try {
            // Rows are appended one at a time, so a JSONException partway through keeps the rows
            // before the bad element. The catch still notifies the adapter so those rows appear.
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                listB.models!!.add(
                    ListModel(
                        jsonObject.getInt("ID"),

                        jsonObject.getInt("Model"),
                        jsonObject.getInt("View"),

                        jsonObject.getString("Name"),

                        jsonObject.getString("Artist"),

                        jsonObject.getString("Link"),

                        jsonObject.getString("NamesAlbum"),

                        jsonObject.getString("Date"),
                        jsonObject.getString("Img"),
                    )
                )
            }

            listB.adapter!!.notifyDataSetChanged()
        } catch (e: JSONException) {
            listB.adapter!!.notifyDataSetChanged()
            e.printStackTrace()
        }
    }

    private fun onMoreError(listB: PorseshFragmentList, error: VolleyError?) {
        // The failed page is asked for again on the next bottom scroll.
        listB.page--
        if (!(listB.requireContext() as Activity).isFinishing) {
            listB.hasMore = true
            listB.progressBar!!.visibility = View.GONE
        }
    }

    /**
     * Rows go into models, which after a refresh is the new empty list. The adapter is attached
     * only here, so the list stays blank until the first page parses.
     */
    private fun onProductLoaded(listB: PorseshFragmentList, response: String) {
        try {
            val jsonArray = JSONArray(response)
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                listB.models!!.add(
                    ListModel(
                        jsonObject.getInt("ID"),

                        jsonObject.getInt("Model"),
                        jsonObject.getInt("View"),

                        jsonObject.getString("Name"),

                        jsonObject.getString("Artist"),

                        jsonObject.getString("Link"),

                        jsonObject.getString("NamesAlbum"),

                        jsonObject.getString("Date"),
                        jsonObject.getString("Img"),
                    )
                )
            }
            listB.recyclerView!!.adapter = listB.adapter
            listB.swipeRefresh!!.isRefreshing = false
            listB.recyclerView!!.visibility = View.VISIBLE
            listB.errorCard!!.visibility = View.GONE
            // The layout manager is replaced after the adapter is attached, so the column count
            // matches the current orientation.
            listB.updateLayoutManager()
        } catch (e: JSONException) {
            e.printStackTrace()
            // A parse failure takes the same path as a network error and shows the error card;
            // rows parsed before the failure stay in models.
            onProductError(listB, ParseError(e))
        }
    }

    /**
     * This is the only place loading becomes false, and only while the activity is not finishing.
     * The error card stays visible until loadProduct runs again.
     */
    private fun onProductError(listB: PorseshFragmentList, error: VolleyError?) {
        if (!(listB.requireContext() as Activity).isFinishing) {
            listB.swipeRefresh!!.isRefreshing = false
            listB.errorCard!!.visibility = View.VISIBLE
            listB.loading = false
        }
    }


}
