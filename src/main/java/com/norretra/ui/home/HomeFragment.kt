/*
 * Builds the home screen, a set of cards that open live, radio, schedule, satellite and wear
 * screens plus share, website, contact, social, rate and update actions. onCreateView inflates the
 * binding, wires the listeners, then calls onLoadData, onLoadRate, update and buttons, all of
 * which read the binding. onLoadData fetches a JSON settings array and stores its stream and
 * version fields in Prefs, throttled by the number_home counter, and update and castVideo read
 * those Prefs. onDestroyView clears the binding and cancels any pending request, and stop swallows
 * the failure if a callback touches the binding afterwards.
 */
package com.norretra.ui.home

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norretra.LiveActivity
import com.norretra.R
import com.norretra.databinding.FragmentHomeBinding
import com.norretra.lib.Prefs
import com.norretra.lib.simple_cast
import com.norretra.lib.simple_code
import com.norretra.ui.azan.azan.func_azan

import org.json.JSONArray

class HomeFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; getBinding throws through the !!
     * outside that span.
     */
    private var binding: FragmentHomeBinding? = null
    /**
     * Set only when onLoadData actually goes to the network; it stays null while the cached values
     * are used.
     */
    private var request: StringRequest? = null
    private val url = ""

    private fun getBinding(): FragmentHomeBinding {
        return binding!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = getBinding().getRoot()

        // Reads the high value that onLoadData stores; because this runs before onLoadData, a
        // freshly fetched value is used only the next time the view is created, and the built-in
        // default applies until the first successful fetch.
        simple_cast.castVideo(
            requireContext(),
            getBinding().mediaRouteButton,
            "پخش زنده شبکه نمونه",
            simple_code.decodeBase64(Prefs.getString("high", "aHR0cHM6Ly81ZTExYmUwYjJjOTNhLnN0cmVhbWxvY2submV0L2xpdmUva2FsZW1laF80ODBwL3BsYXlsaXN0Lm0zdTg")),
            "application/x-mpegURL"
        )
        // Any failure while starting the three image loads is logged, and the rest of the setup
        // still runs.
        try {
            Glide.with(requireActivity())
                .load("https://backend.example/App-V2/pic/pakhsh_1.jpg")
                .into(getBinding().liveImage)
            Glide.with(requireActivity())
                .load("https://backend.example/App-V2/pic/pakhsh_2.jpg")
                .into(getBinding().radioImage)
            Glide.with(requireActivity())
                .load("https://backend.example/App-V2/pic/pakhsh_3.jpg")
                .into(getBinding().scheduleImage)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The live, radio and schedule cards check connectivity first and show the same toast when
        // offline; the satellite card opens without that check.
        getBinding().liveCard.setOnClickListener { view: View? ->
            if (simple_code.isNetworkConnected(requireContext())) {
                startActivity(Intent(requireActivity(), LiveActivity::class.java))
            } else {
                Toast.makeText(
                    requireContext(),
                    "لطفا ارتباط اینترنتی خود را بررسی کنید",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        getBinding().radioCard.setOnClickListener { view: View? ->
            if (simple_code.isNetworkConnected(requireContext())) {
                val dialog: DialogFragment = RadioFragment()
                // Dialogs go on the host activity's fragment manager, so the cast assumes this
                // fragment is attached to a FragmentActivity.
                dialog.show((context as FragmentActivity).supportFragmentManager, "")
            } else {
                Toast.makeText(
                    requireContext(),
                    "لطفا ارتباط اینترنتی خود را بررسی کنید",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        getBinding().satelliteCard.setOnClickListener { view: View? ->
            val dialog: DialogFragment = SatFragment()
            dialog.show((context as FragmentActivity).supportFragmentManager, "")
        }
        getBinding().wearCard.setOnClickListener { view: View? ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                val dialog: DialogFragment = WearFragment()
                dialog.show((context as FragmentActivity).supportFragmentManager, "")
            } else {
                Toast.makeText(
                    requireContext(),
                    "برای استفاده از این قابلیت باید نسخه اندروید گوشی بالاتر از 7 باشد ",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        getBinding().swipeRefreshLayout.setOnRefreshListener {
            // Resetting the counter to zero forces onLoadData to go to the network instead of
            // using the cached values.
            Prefs.putInt("number_home", 0)
            onLoadData(requireContext())
        }


        getBinding().scheduleCard.setOnClickListener { view: View? ->
            if (simple_code.isNetworkConnected(requireContext())) {
                val dialog: DialogFragment = PakhshFragment()
                dialog.show((context as FragmentActivity).supportFragmentManager, "")
            } else {
                Toast.makeText(
                    requireContext(),
                    "لطفا ارتباط اینترنتی خود را بررسی کنید",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // These calls all dereference the binding, so they must stay after the inflate above.
        onLoadData(requireContext())
        onLoadRate()
        update()
        buttons()
        func_azan.refreshAzanServices(requireContext())
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding first means a late callback that calls getBinding throws; stop
        // catches that.
        binding = null
        try {
            // request is null when onLoadData took the cached path, so the !! throws and is caught
            // here; otherwise cancelling keeps Volley from delivering into a destroyed view.
            request!!.cancel()
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-evaluating on resume lets a version stored by a fetch that finished meanwhile bring
        // up the update card.
        update()
    }

    private fun buttons() {
        getBinding().shareCard.setOnClickListener { v: View? ->
            simple_code.shareText(
                requireContext(),
                "share",
                "شبکه نمونه رو انلاین تماشا کن\ndownload: https://play.google.com/store/apps/details?id=com.example.tab"
            )
        }
        getBinding().websiteCard.setOnClickListener { v: View? -> openUrl("https://channel.example/") }
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; when none is installed
        // the catch shows a toast.
        getBinding().contactCard.setOnClickListener { v: View? ->
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse("mailto:contact@channel.example")
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            try {
                startActivity(Intent.createChooser(emailIntent, "Send email..."))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(
                    requireActivity(),
                    "نرم افزار ایمیل یافت نشد",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        getBinding().socialCard.setOnClickListener { v: View? -> showDialog() }
    }

    // Shows the update card when the server reports a newer version code.
    private fun update() {
        // The default 1002 is not above 1212, so with no fetched version the card stays hidden; a
        // stored 1300 would show it.
        val version: Int = Prefs.getString("version", "1002")!!.toInt()
        if (version > 1212) {
            getBinding().updateCard.visibility = View.VISIBLE
        } else {
            getBinding().updateCard.visibility = View.GONE
        }
        getBinding().updateCard.setOnClickListener { view: View? ->
            val uri = Uri.parse(
                "market://details?id="
                        + requireActivity().packageName
            )
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY keeps the store screen from staying in the back stack once the user
            // leaves it.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
                        or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // If no app handles market: links, the same page is opened as an https URL instead.
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + requireActivity().packageName
                        )
                    )
                )
            }
            // Hiding lasts only for this view; onResume runs update again and shows the card while
            // the stored version is still above the threshold.
            getBinding().updateCard.visibility = View.GONE
        }
        getBinding().updateCloseImage.setOnClickListener { v: View? ->
            getBinding().updateCard.visibility = View.GONE
        }
    }

    /**
     * Ends the refresh spinner and reveals the content; the try absorbs the throw from getBinding
     * when a network callback arrives after the binding was cleared.
     */
    private fun stop() {
        try {
            getBinding().swipeRefreshLayout.isRefreshing = false
            getBinding().scrollView.visibility = View.VISIBLE
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }


    private fun onLoadRate() {
        // rate_bool is saved only after the rate card is tapped. Closing it with rateCloseImage hides
        // it just for this view, so it returns on the next onCreateView.
        if (Prefs.getBoolean("rate_bool", false)) {
            getBinding().rateCard.visibility = View.GONE
        } else {
            getBinding().rateCard.visibility = View.VISIBLE
        }
        // Same store flow as the update card; rate_bool is saved only if both start attempts
        // return, since a throw from the fallback leaves the lambda before the last three steps.
        getBinding().rateCard.setOnClickListener { v: View? ->
            val uri = Uri.parse("market://details?id=" + requireActivity().packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
                        or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            try {
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=" + requireActivity().packageName
                        )
                    )
                )
            }
            Toast.makeText(context, getString(R.string.rate_toast), Toast.LENGTH_SHORT).show()
            getBinding().rateCard.visibility = View.GONE
            Prefs.putBoolean("rate_bool", true)
        }
        getBinding().rateCloseImage.setOnClickListener { view: View? -> getBinding().rateCard.visibility = View.GONE }
    }

    /**
     * Each lookup below is used with !!, so bottom_sheet_social must contain all seven image ids
     * or this throws before the sheet appears.
     */
    private fun showDialog() {
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(R.layout.bottom_sheet_social)
        val Facebook = dialog.findViewById<ImageView>(R.id.facebook)
        val Twitter = dialog.findViewById<ImageView>(R.id.twitter)
        val Instagram = dialog.findViewById<ImageView>(R.id.instagram)
        val Telegram = dialog.findViewById<ImageView>(R.id.telegram)
        val YouTube = dialog.findViewById<ImageView>(R.id.youtube)
        val paypal = dialog.findViewById<ImageView>(R.id.paypal)
        val website = dialog.findViewById<ImageView>(R.id.website)
        Facebook!!.setOnClickListener { view: View? -> openUrl("https://www.facebook.com/exampletv") }
        Twitter!!.setOnClickListener { view: View? -> openUrl("https://twitter.com/exampletv") }
        Instagram!!.setOnClickListener { view: View? -> openUrl("https://www.instagram.com/exampletv") }
        Telegram!!.setOnClickListener { view: View? -> openUrl("https://t.me/exampletv") }
        YouTube!!.setOnClickListener { view: View? -> openUrl("https://www.youtube.com/@ExampleTVLive") }
        paypal!!.setOnClickListener { view: View? -> openUrl("https://www.paypal.me/ExampleTV") }
        website!!.setOnClickListener { view: View? -> openUrl("https://channel.example/") }
        dialog.show()
    }

    fun openUrl(string: String) {
        // Hands the link to whichever app handles ACTION_VIEW for that URI.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(string)))
    }

    // Uses the cached settings while the counter is positive, otherwise fetches them from the server.
    private fun onLoadData(context: Context) {
        // Example: a successful fetch sets the counter to 9, so the next nine calls only end the
        // spinner and count down to 0, and the tenth call fetches again. A failed or unparsable
        // fetch leaves it at 0, so the next call retries.
        val count = Prefs.getInt("number_home", 0)
        if (count > 0) {
            stop()
            Prefs.putInt("number_home", count - 1)
        } else {
            // The content stays hidden while loading; stop shows it again.
            getBinding().swipeRefreshLayout.isRefreshing = true
            getBinding().scrollView.visibility = View.GONE
            request = object : StringRequest(
                Request.Method.GET, "https://backend.example/App-V2/api/android.php",
                Response.Listener<String> { response: String ->
                    try {
                        // Only a body containing low is parsed; any other body just ends the
                        // spinner and leaves the counter at 0.
                        if (response.contains("low")) {
                            val jsonArray = JSONArray(response)
                            // Only the first object is read; a missing key makes getString throw,
                            // which skips the remaining stores and the counter reset, and the
                            // exception is only logged.
                            val jsonObject = jsonArray.getJSONObject(0)
                            Prefs.putString("low", jsonObject.getString("low"))
                            Prefs.putString("mid", jsonObject.getString("mid"))
                            Prefs.putString("high", jsonObject.getString("high"))
                            Prefs.putString("audio", jsonObject.getString("audio"))
                            Prefs.putString("news", jsonObject.getString("news"))
                            Prefs.putString("sat", jsonObject.getString("sat"))
                            Prefs.putString("version", jsonObject.getString("version"))
                            Prefs.putInt("number_home", 9)
                        }
                        stop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener {
                    stop()
                }
            ) {
                override fun parseNetworkError(volleyError: VolleyError): VolleyError {
                    return super.parseNetworkError(volleyError)
                }

                // super.deliverResponse runs the listener above, and stop is called again here so
                // the spinner ends even when the listener's try exited before its own stop.
                override fun deliverResponse(response: String) {
                    super.deliverResponse(response)
                    stop()
                }
            }
            val queue: RequestQueue = simple_code.requestQueue(context)
            queue.add(request)
        }
    }


}
