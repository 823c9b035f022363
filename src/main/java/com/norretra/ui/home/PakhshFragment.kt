/*
 * Shows the broadcast schedule in a bottom sheet. init asks the server for programs between two
 * dates taken from ConvertTime, parses the JSON array into ListModel rows and appends them to the
 * list the adapter was built on. A progress bar stays visible until the answer arrives; then
 * either the adapter is attached or, on a network or parse failure, a toast appears. onDestroyView
 * clears the binding and cancels the pending request.
 */
package com.norretra.ui.home

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.android.volley.ParseError
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norretra.database.ListModel
import com.norretra.databinding.FragmentPakhshBinding
import com.norretra.lib.ConvertTime
import com.norretra.lib.simple_code

import org.json.JSONArray
import org.json.JSONException

class PakhshFragment : BottomSheetDialogFragment() {
    private var binding: FragmentPakhshBinding? = null
    private var request: StringRequest? = null
    /**
     * Shared with AdapterPakhsh by reference; rows are appended here and the adapter is attached
     * only after parsing, so it first sees the full list.
     */
    private var items: MutableList<ListModel>? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentPakhshBinding.inflate(inflater, container, false)
        val view = binding!!.root
        init()
        return view
    }

    private fun init() {
        items = ArrayList()
        val adapterPakhsh =
            AdapterPakhsh(requireActivity(), items as ArrayList<ListModel>)
        // One span: a single-column vertical list.
        binding!!.recyclerView.setLayoutManager(StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL))
        // These two values become the startdate and enddate query parameters of the URL below.
        val startDate = ConvertTime().utcTimeJul2
        val endDate = ConvertTime().utcTimeJul9
        val text = "pashmak $startDate  -  $endDate"
        println(text)
        binding!!.progressBar.setVisibility(View.VISIBLE)
        binding!!.recyclerView.setVisibility(View.GONE)
        val url = "https://backend.example/App-V2/api/get_program.php?startdate=${startDate}&enddate=${endDate}"

        request = ProgramRequest(
            url,
            { response ->
                try {
                    val jsonArray = JSONArray(response)
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        // Each object needs id, title, content, time, live, date and pic; a
                        // missing key throws into the catch, leaving the rows added so far in
                        // items but no adapter attached.
                        items!!.add(
                            ListModel(
                                jsonObject.getInt("id"),
                                0,
                                0,
                                jsonObject.getString("title"),
                                jsonObject.getString("content"),
                                jsonObject.getString("time"),
                                jsonObject.getString("live"),
                                jsonObject.getString("date"),
                                jsonObject.getString("pic")
                            )
                        )
                    }
                    binding!!.recyclerView.setAdapter(adapterPakhsh)
                    binding!!.progressBar.setVisibility(View.GONE)
                    binding!!.recyclerView.setVisibility(View.VISIBLE)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A malformed answer ends like a failed request: spinner hidden, error shown.
                    request!!.deliverError(ParseError(e))
                }
            },
            Response.ErrorListener {
                // The cast assumes the context is an Activity; nothing is done once it is
                // finishing.
                if (!(requireContext() as Activity).isFinishing) {
                    try {
                        binding!!.progressBar.setVisibility(View.GONE)
                        binding!!.recyclerView.setVisibility(View.VISIBLE)
                        Toast.makeText(requireContext(), "خطا در دریافت اطلاعات!!!", Toast.LENGTH_SHORT).show()
                        // Calling this directly clears the binding and cancels the request right
                        // after the toast.
                        onDestroyView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        val queue: RequestQueue = simple_code.requestQueue(requireContext())
        queue.add(request)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Cancelling stops Volley from invoking the listeners, which would otherwise dereference
        // the now null binding.
        if (request != null) request!!.cancel()
    }
}
