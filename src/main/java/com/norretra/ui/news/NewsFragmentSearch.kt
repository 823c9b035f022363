/*
 * Lets the user search news by text: the latest typed text is kept in searchText, and a submit, a
 * search-button click or an icon tap each run performSearch with it. A valid query sends one GET
 * request through the shared Volley queue from simple_code, parses the JSON array reply into
 * ListModel items in newsList, and shows them in a staggered grid. newsList is cleared before each
 * request and filled by the response listener. At most one request is held in request: a new
 * search cancels the previous one, and onStop cancels whichever is pending.
 */
package com.norretra.ui.news

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.norretra.database.ListModel
import com.norretra.databinding.FragmentNewsSearchBinding
import com.norretra.lib.simple_code
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

class NewsFragmentSearch : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws NullPointerException through the !! operator.
     */
    private var _binding : FragmentNewsSearchBinding?= null
    private val binding get() = _binding!!
    private var request: StringRequest? = null
    private var adapter: AdapterListNews? = null
    private var newsList: ArrayList<ListModel>? = null

    /**
     * Sets one column in portrait and two in landscape; any other orientation value keeps the
     * current manager, and any exception, such as a detached fragment or a null binding, is
     * swallowed.
     */
    private fun updateLayoutManager() {
        try {
            val orientation: Int = requireActivity().resources.configuration.orientation
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> binding.recyclerView.layoutManager =
                    StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

                Configuration.ORIENTATION_LANDSCAPE -> binding.recyclerView.layoutManager =
                    StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Re-applies the column count after a configuration change reaches this fragment.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutManager()
    }

    /**
     * Updated on every keystroke by onQueryTextChange; all three search triggers read this field
     * rather than their own argument.
     */
    var searchText: String = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentNewsSearchBinding.inflate(inflater, container, false)
        // Both views stay hidden until the first search starts.
        binding.progressBar.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
        newsList = ArrayList()
        // The adapter is handed newsList, the same list that performSearch clears and refills.
        adapter = AdapterListNews(requireActivity(), newsList!!)
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                searchText = newText
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                performSearch(searchText)
                return true
            }
        })

        // Starts with one column whatever the orientation, because updateLayoutManager runs only
        // on a configuration change.
        binding.recyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        // Clicking the search button with nothing typed reaches performSearch with "" and shows
        // the empty-query toast.
        binding.searchView.setOnSearchClickListener{performSearch(searchText)}
        binding.iconView.setOnClickListener { performSearch(searchText) }
        return binding.root
    }

    private fun performSearch(query: String) {
        // Validation order: "" fails the empty check, "a" (length 1) fails the two-character
        // check, and "ab" goes on to the request.
        if (query.isEmpty()) {
            // If the query is empty, display a message
            Toast.makeText(requireContext(), "متن جستجو خالی است", Toast.LENGTH_LONG).show()
            return
        } else if (query.length < 2) {
            // If the query is less than two characters, display a message
            Toast.makeText(
                requireContext(),
                "حداقل دو حرف از یک واژه را وارد کنید",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // The spinner is shown and the old results are hidden and cleared before sending, so stale
        // items are not visible while waiting.
        binding.progressBar.visibility = View.VISIBLE
        binding.recyclerView.visibility = View.GONE
        newsList!!.clear()
        // The query is URL-encoded as UTF-8 into the last parameter, for example "a b" becomes
        // "a+b"; the limit and page parameters are fixed.
        val url = "https://news-host.example/App-V2/api/getnews.php?id=3&link=0&limit=50&page=0&authorz=" +
                URLEncoder.encode(query, "UTF-8")
        val listener = Response.Listener { response: String ->
            try {
                // getInt and getString throw JSONException on a missing or mistyped field. The
                // catch then hands it to the error listener, which hides the progress bar.
                val list = JSONArray(response)
                var obj: JSONObject
                for (i in 0 until list.length()) {
                    obj = list.getJSONObject(i)
                    val id = obj.getInt("ID")
                    val model = obj.getInt("Model")
                    val view = obj.getInt("View")
                    val name = obj.getString("Name")
                    val artist = obj.getString("Artist")
                    val link = obj.getString("Link")
                    val namesAlbum = obj.getString("NamesAlbum")
                    val date = obj.getString("Date")
                    val img = obj.getString("Img")
                    val covers = ListModel(
                        id,
                        model,
                        view,
                        name,
                        artist,
                        link,
                        namesAlbum,
                        date,
                        img
                    )
                    newsList!!.add(covers)
                }
                // The adapter is attached only after the list is filled and is set again on every
                // successful response.
                binding.recyclerView.adapter = adapter
                binding.progressBar.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
                // An empty array still shows the (empty) grid and adds a not-found toast.
                if (newsList!!.isEmpty()) {
                    Toast.makeText(requireContext(),"خبری یافت نشد!!!", Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                request!!.deliverError(ParseError(e))
            }
        }
        val errorListener = Response.ErrorListener {

            // Nothing is updated once the hosting activity is finishing; the try also absorbs
            // failures such as a null binding after the view is destroyed.
            if (!(requireContext() as Activity).isFinishing) {
                try {
                    binding.progressBar.visibility = View.GONE
                    binding.recyclerView.visibility = View.VISIBLE
                    Toast.makeText(requireContext(),"خطا در دریافت اطلاعات!!!",Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // An earlier search still in flight is cancelled, so its answer is not added to this one's.
        request?.cancel()
        request = StringRequest(Request.Method.GET, url, listener, errorListener)
        simple_code.requestQueue(requireContext()).add(request!!)
    }

    /**
     * Cancelling keeps a late response from reaching listeners that touch the view after the
     * fragment stops.
     */
    override fun onStop() {
        super.onStop()
        if (request != null) {
            request!!.cancel()
        }
    }

    /**
     * Drops the binding so the destroyed view is not retained.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
