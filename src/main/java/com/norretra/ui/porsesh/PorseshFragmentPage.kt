/*
 * Shows one news item in a bottom sheet from values passed as fragment arguments, which onCreate
 * copies into fields before onCreateView reads them. The view shows one of two cards, depending on
 * whether a video link is present. It binds a download-or-share button to a local file named after
 * the link, a text-share button, and a clip card that opens ClipActivity. Each time the view is
 * built, it also posts the item id to a server. The binding is valid only between onCreateView and
 * onDestroyView.
 */
package com.norretra.ui.porsesh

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
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norretra.ClipActivity
import com.norretra.R
import com.norretra.databinding.FragmentPoreshPageBinding
import com.norretra.lib.simpleDownloader
import com.norretra.lib.simple_cast
import com.norretra.lib.simple_code
import java.io.File
import java.net.URI

class PorseshFragmentPage : BottomSheetDialogFragment() {

    /**
     * Readable from outside but set only from the "ID" argument, and sent as "idb" by addView.
     */
    var itemId = 0
        private set
    private var model = 0
    private var title: String? = null
    private var artist: String? = null
    private var link: String? = null
    private var imageUrl: String? = null
    private var albumName: String? = null
    private var date: String? = null
    private var viewCount = 0

    private var _binding: FragmentPoreshPageBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null then.
     */
    private val binding get() = _binding!!

    /**
     * Registered as a field initializer, so it exists before the fragment is created, which the
     * Activity Result API requires before launch() can be used.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> onPermissionResult(isGranted) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key leaves ints at 0 and strings at null, since Bundle.getInt and getString
        // return those defaults.
        arguments?.let {
            itemId = it.getInt("ID")
            title = it.getString("Name")
            artist = it.getString("Artist")
            model = it.getInt("Model")
            link = it.getString("Link")
            imageUrl = it.getString("Img")
            albumName = it.getString("NamesAlbum")
            date = it.getString("Date")
            viewCount = it.getInt("View")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPoreshPageBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Load Images
        try {
            Glide.with(requireContext()).load(imageUrl).into(binding.firstImage)
            Glide.with(requireContext()).load(imageUrl).into(binding.secondImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Clip card only when a link is present
        if (TextUtils.isEmpty(link)) {
            binding.firstCard.visibility = View.GONE
            binding.secondCard.visibility = View.VISIBLE
        } else {
            binding.firstCard.visibility = View.VISIBLE
            binding.secondCard.visibility = View.GONE
            simple_cast.castVideo(
                requireContext(), binding.routeButton,
                artist!!, link!!, "video"
            )
        }

        // Kotlin templates print null as "null", so a title of "A" with no album name shows "A -
        // null".
        binding.secondText.text = "$title - $albumName"
        binding.firstText.text = artist

        binding.secondButton.setOnClickListener { onShareClick(this, it) }

        // Download Check
        val fileUrl = URI(link.orEmpty()).path
        val filePath = "/storage/emulated/0/Download/Norretra/" + File(fileUrl).name
        val videoFile = File(filePath)
        // The icon is chosen once when the view is built, while the click handler below checks
        // exists() again on every tap.
        if (videoFile.exists()) {
            binding.firstButton.setIconResource(R.drawable.ic_downloaded)
        }

        binding.firstButton.setOnClickListener {
            if (!videoFile.exists()) {
                if (simple_code.isNetworkConnected(requireContext())) {
                    // From Android 13 on, the download starts without the storage permission
                    // check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        simpleDownloader.download(requireContext(), link!!, binding.firstButton)
                    } else {
                        val writePermission = ContextCompat.checkSelfPermission(
                            requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        if (writePermission != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(
                                requireContext(),
                                "لطفا دسترسی به کارت حافظه رو برای نرم افزار فعال کنید",
                                Toast.LENGTH_SHORT
                            ).show()
                            // The download does not start on this tap; the permission result goes
                            // to onPermissionResult.
                            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        } else {
                            simpleDownloader.download(requireContext(), link!!, binding.firstButton)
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
                // When the file is already on disk, the tap shares that local file instead of
                // downloading it again.
                simple_code.shareVideo(
                    requireContext(), videoFile.path,
                    "$title - $artist"
                )
            }
        }

        binding.firstCard.setOnClickListener { onClipClick(this, it) }

        // Runs on every onCreateView, so each rebuilt view posts the same item again.
        addView()
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun onPermissionResult(isGranted: Boolean) {
    }

    private fun onClipClick(fragment: PorseshFragmentPage, view: View) {
        val intent = Intent(fragment.requireContext(), ClipActivity::class.java)
        // The extra key here is lowercase "link", unlike the "Link" argument key read in onCreate.
        intent.putExtra("Name", fragment.title)
        intent.putExtra("link", fragment.link)
        fragment.startActivity(intent)
    }

    /**
     * Shares only the title inside fixed text, not the link or the local file.
     */
    private fun onShareClick(fragment: PorseshFragmentPage, view: View) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        val shareBody = "ویدیو Sampleview\n${fragment.title}\nwww.sampleview.example\ndownload: https://play.google.com/store/apps/details?id=com.sampleview.tab"
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "news")
        fragment.startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری"))
    }

    /**
     * Sends a POST whose response and error are both ignored by the empty listeners.
     */
    private fun addView() {
        val queue = simple_code.requestQueue(requireContext())
        val url = "https://api.newsportal.example/App-V2/api/addnews.php"

        val request = object : StringRequest(
            Method.POST, url,
            Response.Listener { response: String? -> },
            Response.ErrorListener { error: VolleyError? -> }
        ) {
            // Volley sends these as a form-encoded POST body; itemId 42 gives idb=42&idzz=0.
            override fun getParams(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["idb"] = itemId.toString()
                params["idzz"] = "0"
                return params
            }
        }
        queue.add(request)
    }
}
