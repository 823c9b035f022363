/*
 * Shows one video in a bottom sheet. onCreate copies the video's details from the fragment
 * arguments. onCreateView then loads the cover into two images and shows either the clip card with
 * casting or the second card, depending on whether a link is present. It also wires the share,
 * download and clip buttons. The download button's local file is derived once from the link and
 * checked on every tap to decide between downloading and sharing. Each view creation also posts a
 * view report through addView, and the binding lives only from onCreateView to onDestroyView.
 */
package com.norretra.ui.video

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norretra.ClipActivity
import com.norretra.R
import com.norretra.databinding.FragmentVideoPageBinding
import com.norretra.lib.simpleDownloader
import com.norretra.lib.simple_cast
import com.norretra.lib.simple_code
import java.io.File
import java.net.URI

class VideoFragmentPage : BottomSheetDialogFragment() {
    private var videoId = 0
    private var name: String? = null
    private var artist: String? = null
    private var model = 0
    private var link: String? = null
    private var imageUrl: String? = null
    private var albumNames: String? = null
    private var date: String? = null
    private var viewCount = 0
    private var binding: FragmentVideoPageBinding? = null
    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * Activity Result API requires. The result callback is empty, so granting the permission does
     * not start a download and the user has to tap again.
     */
    private val permissionLauncher =
        registerForActivityResult<String, Boolean>(
            ActivityResultContracts.RequestPermission()
        ) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, ints stay 0 and strings stay null. onCreateView needs "Name" when
        // "Link" is given, because it then uses name!!.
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
        // The binding belongs to the view: it is set here and cleared in onDestroyView, so every
        // binding!! below, including those inside click listeners, relies on the view still
        // existing.
        binding = FragmentVideoPageBinding.inflate(inflater, container, false)
        val view: View = binding!!.root
        /* Load cover image */
        try {
            // The same imageUrl goes into both image views. Any exception from Glide is printed
            // and the rest of the view is still built.
            Glide.with(requireContext()).load(imageUrl).into(binding!!.firstImage)
            Glide.with(requireContext()).load(imageUrl).into(binding!!.secondImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // TextUtils.isEmpty is true for null or "". In that case the clip card and the download
        // button are hidden, the second card is shown and casting is not set up.
        if (TextUtils.isEmpty(link)) {
            binding!!.firstCard.visibility = View.GONE
            binding!!.firstButton.visibility = View.GONE
            binding!!.secondCard.visibility = View.VISIBLE
        } else {
            binding!!.firstCard.visibility = View.VISIBLE
            binding!!.secondCard.visibility = View.GONE
            // Casting is wired to routeButton only on this branch, with the media type "video".
            simple_cast.castVideo(
                requireContext(),
                binding!!.routeButton,
                name!!,
                link!!,
                "video"
            )
        }
        // A null name or artist leaves the matching text view empty.
        binding!!.firstText.text = name
        binding!!.secondText.text = artist

        //Share Button
        binding!!.secondButton.setOnClickListener { v: View? ->
            simple_code.shareText(
                requireContext(),
                "share",
                "ویدیو VideoApp\n$name\nwww.videoapp.example\ndownload: https://play.google.com/store/apps/details?id=com.example.videoapp"
            )
        }

        //Download Button
        val uri = URI(link.orEmpty())
        val path = uri.path
        val pathDownload = File("/storage/emulated/0/Download/Norretra/" + File(path).name)
        // The downloaded icon is set only here, when the view is built; the click listener below
        // checks the file again on every tap.
        if (pathDownload.exists()) {
            binding!!.firstButton.setIconResource(R.drawable.ic_downloaded)
        }
        // On each tap, an existing file is shared with the title "name - artist". Otherwise a
        // download needs a network connection and, below API 33, also the storage write
        // permission.
        binding!!.firstButton.setOnClickListener { v: View? ->
            if (!pathDownload.exists()) {
                if (simple_code.isNetworkConnected(requireContext())) {
                    // From API 33 the download starts without any storage-permission check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        simpleDownloader.download(requireContext(), link!!, binding!!.firstButton)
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
                            // When the permission is missing, this tap only shows the toast and
                            // asks for it; nothing is downloaded.
                            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        } else {
                            simpleDownloader.download(requireContext(), link!!, binding!!.firstButton)
                        }
                    }
                } else {
                    // Without a network connection nothing is downloaded; only a toast is shown.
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
        binding!!.firstCard.setOnClickListener { v: View? ->
            val i = Intent(requireContext(), ClipActivity::class.java)
            // ClipActivity receives the extras "Name" and "link". The keys are case-sensitive, and
            // "link" differs from the "Link" argument key read in onCreate.
            i.putExtra("Name", name) //name
            i.putExtra("link", link)
            startActivity(i)
        }
        // Runs on every onCreateView, so each new view of this fragment posts another view report.
        addView()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed views are not held. The addView request is not
        // cancelled, but its listeners do nothing anyway.
        binding = null
    }

    /**
     * Posts idb = videoId and idzz = "0" on the app's request queue. The response and errors are
     * both ignored.
     */
    private fun addView() {
        val queue = simple_code.requestQueue(requireContext())
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST,
            "https://api.videoserver.example/App-V2/api/addnews.php",
            Response.Listener<String> { }, Response.ErrorListener { }) {
            // Volley calls getParams when it builds the POST body and form-encodes the map. For
            // videoId 42 the body carries idb=42 and idzz=0.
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
     * Read-only access to videoId; it is 0 when the arguments had no "ID" key, since getInt
     * defaults to 0.
     */
    val currentVideoId: Int
        get() = videoId
}
