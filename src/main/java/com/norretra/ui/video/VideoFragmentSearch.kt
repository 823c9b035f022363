/*
 * Runs a video search from text typed into a SearchView and shows the results in a RecyclerView.
 * Each text change is stored in searchQuery, and submitting, tapping the search icon or tapping
 * retry passes it to searchVideos. searchVideos validates the query, clears the shared models list
 * and queues a Volley GET request. The response is parsed into models, the same list held by
 * AdapterListVideo, and network or parse failures end in handleError, which restores the views and
 * shows a toast. The pending request is cancelled in onStop.
 */
package com.norretra.ui.video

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
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.norretra.database.ListModel
import com.norretra.databinding.FragmentVideoSearchBinding
import com.norretra.lib.simple_code
import org.json.JSONArray
import org.json.JSONException
import java.net.URLEncoder

class VideoFragmentSearch : Fragment() {

    private var _binding: FragmentVideoSearchBinding? = null
    /**
     * Kept so onStop can cancel it; each new search overwrites it, so only the latest request is
     * held.
     */
    private var request: StringRequest? = null
    private var adapter: AdapterListVideo? = null

    /**
     * The same instance is handed to AdapterListVideo, so clearing and filling it here changes the
     * adapter's data.
     */
    private var models: ArrayList<ListModel>? = null
    /**
     * All three search triggers read this value, not the text passed to onQueryTextSubmit.
     */
    var searchQuery: String = ""

    /**
     * Portrait gives one column and landscape two; any other orientation value leaves the current
     * manager. If the fragment is detached or its view is gone, requireActivity or binding throws
     * and the exception is swallowed.
     */
    private fun updateLayoutManager() {
        try {
            val orientation = requireActivity().resources.configuration.orientation
            when (orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    binding.recyclerView.setLayoutManager(StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL))
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    binding.recyclerView.setLayoutManager(StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL))
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Usable only between onCreateView and onDestroyView; outside that window the non-null
     * assertion throws.
     */
    private val binding get() = _binding!!

    private fun searchVideos(query: String) {
        // Example: "" and "a" are each rejected with a toast, while "ab" is sent. Length counts
        // UTF-16 chars.
        if (query.isEmpty()) {
            Toast.makeText(requireContext(), "متن جستجو خالی است", Toast.LENGTH_LONG).show()
        } else if (query.length < 2) {
            Toast.makeText(requireContext(), "حداقل دو حرف از یک واژه را وارد کنید", Toast.LENGTH_LONG).show()
        } else {
            binding.progressBar.setVisibility(View.VISIBLE)
            binding.recyclerView.setVisibility(View.GONE)
            // The previous results are dropped before the new request, so a failed search leaves
            // the list empty.
            models!!.clear()
            val url = "https://app.example/App-V2/api/getvideo.php?id=5&link=0&limit=50&page=0&authorz=" +
                URLEncoder.encode(query, "UTF-8")
            request = VideoSearchRequest(url, { handleResponse(it) }, { handleError(it) })
            simple_code.requestQueue(requireContext()).add(request as StringRequest)
        }
    }

    /**
     * The response must be a JSON array of objects carrying every key read below. A missing key or
     * wrong type throws JSONException, which stops parsing and goes to handleError.
     */
    private fun handleResponse(response: String) {
        try {
            val jsonArray = JSONArray(response)
            // An empty array adds nothing and leads to the not-found toast below.
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                models!!.add(ListModel(
                    jsonObject.getInt("ID"),
                    jsonObject.getInt("Model"),
                    jsonObject.getInt("View"),
                    jsonObject.getString("Name"),
                    jsonObject.getString("Artist"),
                    jsonObject.getString("Link"),
                    jsonObject.getString("NamesAlbum"),
                    jsonObject.getString("Date"),
                    jsonObject.getString("Img")
                ))
            }
            binding.recyclerView.setAdapter(adapter)
            binding.progressBar.setVisibility(View.GONE)
            binding.recyclerView.setVisibility(View.VISIBLE)
            if (models!!.isEmpty()) {
                Toast.makeText(requireContext(), "خبری یافت نشد!!!", Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            // Objects parsed before the failing one stay in models.
            handleError(ParseError(e))
        }
    }

    private fun handleError(error: VolleyError) {
        // UI updates are skipped once the host activity is finishing. The try block catches
        // failures such as binding being null after onDestroyView.
        if (!(requireContext() as Activity).isFinishing) {
            try {
                binding.progressBar.setVisibility(View.GONE)
                binding.recyclerView.setVisibility(View.VISIBLE)
                Toast.makeText(requireContext(), "خطا در دریافت اطلاعات!!!", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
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
    ): View? {
        _binding = FragmentVideoSearchBinding.inflate(inflater, container, false)
        val view = binding.getRoot()
        binding.progressBar.setVisibility(View.GONE)
        binding.recyclerView.setVisibility(View.GONE)
        models = ArrayList()
        // The adapter gets the list instance that later searches clear and fill.
        adapter = AdapterListVideo(requireActivity(), models!!)
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                searchVideos(searchQuery)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchQuery = newText
                return true
            }
        })
        // Always starts with one column; only onConfigurationChanged switches to two in landscape.
        binding.recyclerView.setLayoutManager(StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL))
        binding.searchView.setOnSearchClickListener { onSearchClicked(it) }
        binding.retryButton.setOnClickListener { onRetryClicked(it) }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding with the view; any later binding access throws.
        _binding = null
    }

    override fun onStop() {
        super.onStop()
        // A cancelled Volley request does not deliver its callbacks, so a stopped fragment's views
        // are not touched.
        request?.cancel()
    }

    private fun onSearchClicked(it: View) {
        searchVideos(searchQuery)
    }

    private fun onRetryClicked(it: View) {
        searchVideos(searchQuery)
    }
}
