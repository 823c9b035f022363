/*
 * Bottom sheet that shows one news item whose fields arrive as fragment arguments. onCreate copies
 * those arguments into fields, and onCreateView loads the image, chooses between a video card and
 * a text card depending on whether link is empty, and wires the buttons. The download button
 * either downloads the linked file or, when a file with that name already exists in a fixed
 * Download folder, shares it. Each onCreateView also posts newsId to a server endpoint through
 * addView and ignores the outcome.
 */
package com.norretra.ui.news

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
import com.norretra.databinding.FragmentNewsTxtBinding
import com.norretra.lib.CalendarTool
import com.norretra.lib.simpleDownloader
import com.norretra.lib.simple_cast
import com.norretra.lib.simple_code
import java.io.File
import java.net.URI

class NewsFragmentTxt : BottomSheetDialogFragment () {
    private var name: String? = null
    private var artist: String? = null
    private var link: String? = null
    private  var img: String? = null
    private var namesAlbum: String? = null
    private var date: String? = null
    /**
     * Readable from outside, set only from the "ID" argument.
     */
    var newsId = 0
        private set
    private  var model = 0
    private var viewCount = 0
    private var _binding: FragmentNewsTxtBinding?= null
    private val binding get() = _binding!!

    /**
     * Registered during construction, as registerForActivityResult requires; the empty callback
     * means a grant does not start the download, so the user must tap again.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ -> }

    /**
     * onCreateView dereferences date and link with !!, so the "Date" and "Link" arguments must be
     * supplied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is missing.
            newsId = requireArguments().getInt("ID")
            name = requireArguments().getString("Name")
            artist = requireArguments().getString("Artist")
            model = requireArguments().getInt("Model")
            link = requireArguments().getString("Link")
            img = requireArguments().getString("Img")
            namesAlbum = requireArguments().getString("NamesAlbum")
            date = requireArguments().getString("Date")
            viewCount = requireArguments().getInt("View")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewsTxtBinding.inflate(inflater, container, false)
        try {
            // The same image goes into both cards because only one of them is shown; load failures
            // are only logged.
            Glide.with(requireContext()).load(img).into(binding.firstImage)
            Glide.with(requireContext()).load(img).into(binding.secondImage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // TextUtils.isEmpty is true for both null and "", and either case shows the text card;
        // otherwise the video card is shown and casting is set up with the name and link.
        if (TextUtils.isEmpty(link)) {
            binding.firstCard.visibility = View.GONE
            binding.secondCard.visibility = View.VISIBLE
        } else {
            binding.firstCard.visibility = View.VISIBLE
            binding.secondCard.visibility = View.GONE
            simple_cast.castVideo(requireContext(), binding.routeButton, name!!,link!!,"video")
        }
        binding.firstText.text = name
        // Shows the date converted by CalendarTool, then a blank line, then the album names.
        binding.secondText.text = "تاریخ :    "+ CalendarTool(date!!).toDisplayDate()+ "\n"+"\n"+ namesAlbum

        // The local file name is the last path segment of the link, e.g. ".../media/clip.mp4"
        // gives "clip.mp4" under Download/Norretra.
        val uri = URI(link!!)
        val path = uri.path
        val fileName = File(path).name
        val filePath = "/storage/emulated/0/Download/Norretra/$fileName"
        val file = File(filePath)
        // Existence is checked here once to set the icon and checked again on every tap.
        if (file.exists()) {
            binding.firstButton.setIconResource(R.drawable.ic_downloaded)
        }

        // Missing file: requires network, downloads directly on API 33 and above, and below that
        // asks for WRITE_EXTERNAL_STORAGE first if it is not yet granted. Existing file: shares
        // it.
        binding.firstButton.setOnClickListener {
            if (!file.exists()) {
                if (simple_code.isNetworkConnected(requireContext())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        simpleDownloader.download(
                            requireContext(),
                            link!!, binding.firstButton)
                    }else{
                        if (ContextCompat.checkSelfPermission(
                                requireContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            Toast.makeText(
                                requireContext(),
                                "لطفا دسترسی به کارت حافظه رو برای نرم افزار فعال کنید", Toast.LENGTH_SHORT
                            ).show()
                            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        } else {
                            simpleDownloader.download(
                                requireContext(),
                                link!!, binding.firstButton)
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
                // The share title is name and artist joined by " - ", for example "Headline -
                // Reporter".
                simple_code.shareVideo(
                    requireContext(),
                    file.path,
                    "${name!!} - $artist"
                )
            }
        }
        // Shares plain text built from the item name plus fixed site and store lines, through a
        // chooser.
        binding.secondButton.setOnClickListener {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            val shareSubText = "اخبار روز\n$name" +
                    "\nwww.news-site.example" +
                    "\ndownload: https://play.google.com/store/apps/details?id=com.example.newsapp"
            share.putExtra(Intent.EXTRA_TEXT, shareSubText)
            share.putExtra(Intent.EXTRA_SUBJECT, "news")
            startActivity(Intent.createChooser(share, "اشتراک گذاری"))
        }
        // Opens ClipActivity with the "Name" and "link" extras.
        binding.firstCard.setOnClickListener {
            val intent = Intent(requireContext(), ClipActivity::class.java)
            intent.putExtra("Name", name).putExtra("link", link).apply {
                startActivity(
                    intent
                )
            }
        }
        // Runs on every view creation, so recreating the sheet's view posts again.
        addView()
        return binding.root
    }
    /**
     * Volley sends the getParams map as a form-encoded POST body: idb is newsId and idzz is always
     * "0". Both listeners are empty, so success and failure are both ignored.
     */
    private fun addView() {
        simple_code.requestQueue(requireContext()).add(object :
            StringRequest(Request.Method.POST, "https://news-host.example/App-V2/api/addnews.php",
                Response.Listener<String> { },
                Response.ErrorListener { }) {
            override fun getParams(): Map<String, String>? {
                val jsonParams: MutableMap<String, String> = HashMap()
                jsonParams["idb"] = newsId.toString()
                jsonParams["idzz"] = "0"
                return jsonParams
            }
        })
    }

    /**
     * Drops the binding so the destroyed view is not retained.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

}
