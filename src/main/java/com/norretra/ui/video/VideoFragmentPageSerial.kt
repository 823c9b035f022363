/*
 * Shows one video of a series in a bottom sheet, together with a list of the other videos in its
 * album. onCreate copies the details from the arguments, and onCreateView requires name, link and
 * albumNames to be non-null. onCreateView wires casting, title, download/share and clip buttons,
 * then calls loadVideo and addView. loadVideo sends a GET through VideoListRequest, parses the
 * JSON array into the models list shared with AdapterListVideoSerial, and swaps the loading view
 * for the list. The request field links loadVideo to onDestroyView, which cancels the list request
 * before the binding its callbacks use is cleared.
 */
package com.norretra.ui.video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norretra.ClipActivity
import com.norretra.R
import com.norretra.database.ListModel
import com.norretra.databinding.FragmentVideoPageSerialBinding
import com.norretra.lib.simpleDownloader
import com.norretra.lib.simple_cast
import com.norretra.lib.simple_code
import java.io.File
import java.net.URI
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException

class VideoFragmentPageSerial : BottomSheetDialogFragment() {
    private var videoId = 0
    private var name: String? = null
    private var artist: String? = null
    private var model = 0
    private var link: String? = null
    private var imageUrl: String? = null
    private var albumNames: String? = null
    private var date: String? = null
    private var viewCount = 0
    private var binding: FragmentVideoPageSerialBinding? = null
    /**
     * Set by loadVideo and read by onDestroyView to cancel the list request, and by the
     * parse-error path to deliver a ParseError.
     */
    private var request: StringRequest? = null
    private var adapter: AdapterListVideoSerial? = null
    /**
     * This same list instance is handed to the adapter before any data arrives. The response
     * handler appends to it, so the adapter sees the items without being given a new list.
     */
    private var models: ArrayList<ListModel>? = null
    private val permissionLauncher =
        registerForActivityResult<String, Boolean>(
            ActivityResultContracts.RequestPermission()
        ) { }

    /**
     * Reads the same argument keys as VideoFragmentPage; ints default to 0 and strings to null
     * when a key or the whole bundle is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            videoId = args.getInt("ID")
            name = args.getString("Name")
            artist = args.getString("Artist")
            model = args.getInt("Model")
            link = args.getString("Link")
            imageUrl = args.getString("Img")
            albumNames = args.getString("NamesAlbum")
            date = args.getString("Date")
            viewCount = args.getInt("View")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentVideoPageSerialBinding.inflate(inflater, container, false)
        val view: View = binding!!.root
        /* Load cover image */
        try {
            Glide.with(requireContext()).load(imageUrl)
                .into(binding!!.image)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Casting is set up unconditionally here. A missing name or link throws at the !! before
        // any view is returned.
        simple_cast.castVideo(
            requireContext(),
            binding!!.mediaRouteButton,
            name!!,
            link!!,
            "video"
        )
        // Kotlin string concatenation turns a null artist into the text "null", e.g. "Song -
        // null".
        binding!!.titleText.text = (name + " - " + artist)
        binding!!.artistText.text = artist

        //Download Button
        val uri = URI(link!!)
        val path = uri.path
        val pathDownload = File("/storage/emulated/0/Download/Norretra/" + File(path).name)
        // The icon is chosen once at view creation, while the listener below re-checks the file on
        // every tap.
        if (pathDownload.exists()) {
            binding!!.btnDownload.setIconResource(R.drawable.ic_downloaded)
        }
        // On each tap an existing file is shared. Otherwise the download needs a network
        // connection and, below API 33, the write permission.
        binding!!.btnDownload.setOnClickListener { v: View? ->
            if (!pathDownload.exists()) {
                if (simple_code.isNetworkConnected(requireContext())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        simpleDownloader.download(requireContext(), link!!, binding!!.btnDownload)
                    } else {
                        if (ContextCompat.checkSelfPermission(
                                requireContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            Toast.makeText(
                                requireContext(),
                                "لطفا دسترسی به کارت حافظه رو برای نرم افزار فعال کنید",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The launcher's callback is empty, so after granting the permission
                            // the user must tap again to download.
                            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        } else {
                            simpleDownloader.download(requireContext(), link!!, binding!!.btnDownload)
                        }
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        "لطفا ارتباط اینترنتی خود را بررسی کنید",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                simple_code.shareVideo(
                    requireContext(),
                    pathDownload.path,
                    name!! + " - " + artist
                )
            }
        }
        //Clip Button
        binding!!.clipButton.setOnClickListener { v: View? ->
            val i = Intent(requireContext(), ClipActivity::class.java)
            i.putExtra("Name", name) //name
            i.putExtra("link", link)
            startActivity(i)
        }
        // albumNames must be present. It is sent, URL-encoded as UTF-8, as the authorz query
        // value of the list request.
        loadVideo(albumNames!!)
        addView()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling keeps Volley from delivering the list response or error afterwards; this
        // matters because both callbacks dereference binding, which is nulled next.
        if (request != null) {
            request!!.cancel()
        }
        binding = null
    }

    /**
     * Posts idb = videoId and idzz = "0" as a form body to the app's request queue; the response
     * and any error are ignored.
     */
    private fun addView() {
        val queue = simple_code.requestQueue(requireContext())
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            "https://api.videoserver.example/App-V2/api/addnews.php",
            Response.Listener<String> { }, Response.ErrorListener { }) {
            override fun getParams(): Map<String, String>? {
                val params: MutableMap<String, String> =
                    HashMap()
                params["idb"] = videoId.toString()
                params["idzz"] = "0"
                return params
            }
        }
        queue.add(stringRequest)
    }

    /**
     * Read-only access to videoId; it is 0 when no "ID" argument was given.
     */
    val currentVideoId: Int
        get() = videoId

    // Loads the other videos of the same album into the list
    private fun loadVideo(albumName: String) {
        // A fresh list and adapter are created on each call, so a recreated view starts with an
        // empty list.
        models = ArrayList()
        adapter = AdapterListVideoSerial(
            requireActivity(), models!!
        )
        // One span in vertical orientation makes this a single-column list.
        binding!!.recyclerView.setLayoutManager(
            StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        )
        // The loading view stays up until either the response handler or the error listener swaps
        // it for the list.
        binding!!.loadingView.setVisibility(View.VISIBLE)
        binding!!.recyclerView.setVisibility(View.GONE)
        // Only authorz varies. URLEncoder uses form encoding, so an album "My Album" is sent as
        // authorz=My+Album.
        val url =
            "https://api.videoserver.example/App-V2/api/getvideo.php?id=11&link=0&limit=0&page=0&authorz=" +
                URLEncoder.encode(albumName, "UTF-8")
        request = VideoListRequest(
            url,
            { response: String? ->
                try {
                    // The body must be a JSON array of objects with all nine keys. A missing key
                    // or a non-integer ID, Model or View throws JSONException. The catch then
                    // hands it to the error listener, and the adapter stays unset.
                    val arrayObj = JSONArray(response)
                    // An element that is not a JSON object also makes getJSONObject throw
                    // JSONException.
                    for (k in 0 until arrayObj.length()) {
                        val jsonobject = arrayObj.getJSONObject(k)
                        models!!.add(
                            ListModel(
                                jsonobject.getInt("ID"),
                                jsonobject.getInt("Model"),
                                jsonobject.getInt("View"),
                                jsonobject.getString("Name"),
                                jsonobject.getString("Artist"),
                                jsonobject.getString("Link"),
                                jsonobject.getString("NamesAlbum"),
                                jsonobject.getString("Date"),
                                jsonobject.getString("Img")
                            )
                        )
                    }
                    // The adapter is attached only after the whole array has been parsed into
                    // models.
                    binding!!.recyclerView.setAdapter(adapter)
                    binding!!.loadingView.setVisibility(View.GONE)
                    binding!!.recyclerView.setVisibility(View.VISIBLE)
                } catch (e: JSONException) {
                    // deliverError hands the ParseError to the error listener below, so malformed
                    // data and network failures end in the same toast.
                    request!!.deliverError(ParseError(e))
                }
            },
            { error: VolleyError? ->
                if (!(requireContext() as Activity).isFinishing()) {
                    try {
                        binding!!.loadingView.setVisibility(View.GONE)
                        // The list is shown even on failure, with no adapter or with whatever the
                        // adapter had.
                        binding!!.recyclerView.setVisibility(View.VISIBLE)
                        Toast.makeText(
                            requireContext(),
                            "خطا در دریافت اطلاعات!!!",
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        // Uses the app's request queue. The request itself is held in the request field.
        simple_code.requestQueue(requireContext()).add(request)
    }
}
