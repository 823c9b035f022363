/*
 * Provides a search screen that lists news items returned by a server for a text query. The search
 * view's change listener keeps the latest text in query. Submit, the search icon and the retry
 * icon all pass that stored text to performSearch. performSearch checks the length, cancels any
 * earlier request, clears the shared result list and sends a GET. It parses the JSON array into
 * ListModel objects in the same list the adapter holds. The request field lets onStop and later
 * searches cancel the pending call, and orientation changes switch the grid between one and two
 * columns.
 */
package com.norretra.ui.porsesh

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
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.norretra.database.ListModel
import com.norretra.databinding.FragmentPorseshSearchBinding
import com.norretra.lib.simple_code
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

class PorseshFragmentSearch : Fragment() {

    /**
     * Holds only the most recent search request, so only that one can be cancelled.
     */
    private var request: StringRequest? = null
    private var adapter: AdapterListPorsesh? = null
    /**
     * The same list instance is given to the adapter, so adding to or clearing it changes what the
     * adapter shows.
     */
    private var results: MutableList<ListModel>? = null
    var query = ""

    private var _binding: FragmentPorseshSearchBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPorseshSearchBinding.inflate(inflater, container, false)
        val root: View = binding.root

        binding.progressBar.visibility = View.GONE
        binding.recyclerView.visibility = View.GONE
        // A new list and adapter are created on each view creation, replacing any earlier results.
        results = ArrayList()

        adapter = AdapterListPorsesh(requireActivity(), results!!)

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Ignores the listener's argument and uses the stored field, which
                // onQueryTextChange has already set to the same text.
                performSearch(this@PorseshFragmentSearch.query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                this@PorseshFragmentSearch.query = newText
                return true
            }
        })

        // Always starts with one column; the two-column landscape layout is applied only when
        // onConfigurationChanged runs.
        binding.recyclerView.setLayoutManager(
            StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        )
        binding.searchView.setOnSearchClickListener({ onSearchClick(this, it) })

        binding.iconView.setOnClickListener({ onRetryClick(this, it) })

        return root
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutManager()
    }

    /**
     * Portrait gives one column and landscape gives two; any other orientation value leaves the
     * current layout manager. The catch swallows failures such as a detached fragment or a null
     * binding.
     */
    private fun updateLayoutManager() {
        try {
            val orientation = requireActivity().resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                binding.recyclerView.setLayoutManager(
                    StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
                )
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding.recyclerView.setLayoutManager(
                    StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                )
            }
        } catch (ignored: Exception) {
        }
    }

    private fun performSearch(query: String) {
        // Length counts UTF-16 chars: "" shows the empty-text toast, "a" shows the two-letter
        // toast, and "ab" proceeds.
        if (query.length == 0) {
            Toast.makeText(requireContext(), "متن جستجو خالی است", Toast.LENGTH_LONG).show()
        } else if (query.length < 2) {
            Toast.makeText(requireContext(), "حداقل دو حرف از یک واژه را وارد کنید", Toast.LENGTH_LONG)
                .show()
        } else {
            binding.progressBar.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            // An earlier search still in flight is cancelled, so its answer is not added here.
            if (request != null) request!!.cancel()
            // Old results are removed before the new request; the adapter is not notified until
            // setAdapter runs in the response.
            results!!.clear()

            // The query is URL-encoded, so "ab c" is sent as "ab+c"; only page 0, with a limit of
            // 50, is requested.
            val url =
                "https://api.newsportal.example/App-V2/api/getporsesh.php?id=5&link=0&limit=50&page=0&authorz=" +
                    URLEncoder.encode(query, "UTF-8")

            request = object : StringRequest(Method.GET, url,
                Response.Listener { response: String? ->
                    try {
                        var book: JSONObject
                        // A body that is not a JSON array throws here and goes to the catch below.
                        val data = JSONArray(response)
                        // Every element needs all nine keys. A missing key throws JSONException,
                        // which ends the loop and goes to the error listener instead of the updates
                        // below.
                        for (i in 0 until data.length()) {
                            book = data.getJSONObject(i)
                            results!!.add(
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

                        // Setting the adapter again makes the list rebind fully, so results added
                        // above are shown without a change notification.
                        binding.recyclerView.setAdapter(adapter)
                        binding.progressBar.visibility = View.GONE
                        binding.recyclerView.visibility = View.VISIBLE

                        // An empty array still shows the list, now empty, along with the not-found
                        // toast.
                        if (results!!.isEmpty()) {
                            Toast.makeText(
                                requireContext(),
                                "خبری یافت نشد!!!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // Items parsed before the failing element stay in results, and the error
                        // listener shows them.
                        request!!.deliverError(ParseError(e))
                    }
                },
                Response.ErrorListener { error: VolleyError? ->
                    if (!(requireContext() as Activity).isFinishing) {
                        try {
                            binding.progressBar.visibility = View.GONE
                            // The list is shown even on error, with whatever results it still
                            // holds.
                            binding.recyclerView.visibility = View.VISIBLE
                            Toast.makeText(
                                requireContext(),
                                "خطا در دریافت اطلاعات!!!",
                                Toast.LENGTH_SHORT
                            ).show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }) {
            }
            simple_code.requestQueue(requireContext()).add(request)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Volley delivers no response for a cancelled request, so a search cut off here is not rerun
     * on return.
     */
    override fun onStop() {
        super.onStop()
        if (request != null) {
            request!!.cancel()
        }
    }

    /**
     * Runs the stored query, the same path as submit.
     */
    private fun onSearchClick(fragment: PorseshFragmentSearch, view: View) {
        fragment.performSearch(fragment.query)
    }

    /**
     * Reruns the stored query after a failure, through the same checks as a new search.
     */
    private fun onRetryClick(fragment: PorseshFragmentSearch, view: View) {
        fragment.performSearch(fragment.query)
    }
}
