/*
 * Downloads a file from a link into a fixed folder under the shared Download directory. While it
 * runs, a dialog shows a progress bar, byte counts, a retry button and a cancel button. download
 * clears a leftover .tmp file and any same-named file, enqueues the request on the KDownloader
 * held by App, and sends the listener callbacks into the dialog's views. The id returned by
 * enqueue is kept in the object's downloadId field, which the retry and cancel handlers read when
 * they run. isNetworkAvailable gates the retry button, and formatByteCount renders the byte
 * counters.
 */
package com.norretra.lib

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.norretra.R
import com.kdownloader.KDownloader
import com.kdownloader.internal.DownloadRequest
import java.io.File
import java.net.URI
import java.util.Locale

object simpleDownloader {
    /**
     * Assigned from App inside download before any use; as a lateinit property it has no value
     * until the first download with a connection.
     */
    private lateinit var kDownloader: KDownloader
    /**
     * Id of the most recently enqueued download. The retry and cancel handlers read this field
     * when clicked, so they act on whichever download was enqueued last.
     */
    private var downloadId = 0

    /**
     * On API 29 and above this is true only when the active network's capabilities report a
     * cellular, Wi-Fi or Ethernet transport; any other transport gives false. Below API 29 it uses
     * NetworkInfo.isConnected instead.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // With no active network the capabilities are null, the apply block is skipped and
            // control falls through to return false.
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?.apply {
                    return when {
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                            true
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                            true
                        hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                            true
                        else -> false
                    }
                }
        } else {
            // activeNetworkInfo is null when there is no default network, so the run block is
            // skipped and false is returned.
            connectivityManager.activeNetworkInfo?.run {
                return isConnected
            }
        }
        return false
    }

    // Binary units: each step is a factor of 1024
    private fun formatByteCount(bytes: Long): String {
        // Values under 1024, negative ones included, are printed raw, which also keeps unit at 1
        // or more below.
        if (bytes < 1024L) {
            return "$bytes B"
        }
        // The index of the highest set bit divided by 10 picks the unit. For 1536 the top bit is
        // 10, so unit is 1, giving 1536 / 1024 = 1.5 and "1.5 KB". Long.MAX_VALUE tops out at bit
        // 62, so unit never exceeds 6.
        val unit = (63 - java.lang.Long.numberOfLeadingZeros(bytes)) / 10
        return String.format(
            Locale.ENGLISH,
            "%.1f %sB",
            bytes.toDouble() / (1L shl unit * 10),
            " KMGTPE"[unit]
        )
    }

    fun download(context: Context, link: String,downloadButton: MaterialButton) {
        val dir = File("/storage/emulated/0/Download/Norretra/")
        // The name is the last segment of the link's URI path, so a query string is dropped: a
        // link ending in /a/movie.mp4?x=1 gives movie.mp4 and movie.mp4.tmp. URI throws
        // URISyntaxException for a link with illegal characters such as an unescaped space.
        val tFile = File("/storage/emulated/0/Download/Norretra/"+File(URI(link).path).name+".tmp")
        val file = File("/storage/emulated/0/Download/Norretra/"+File(URI(link).path).name)
        if (!dir.exists())
            dir.mkdirs()
        if (tFile.exists())
            tFile.delete()
        // An existing file of the same name is deleted before the download starts, and kept when
        // no download can start.
        if (file.exists() && simple_code.isNetworkConnected(context))
            file.delete()

        if(simple_code.isNetworkConnected(context)){
            downloadButton.setIconResource(R.drawable.ic_downloading)
            // The downloader comes from the application object, so the application context must be
            // an App.
            kDownloader =(context.applicationContext as App).kDownloader
            // With a null root the attachToRoot flag has no effect, and the inflated view itself
            // is returned for the dialog.
            val dialogView = LayoutInflater.from(context).inflate(R.layout.simple_downloader, null, true)
            val dialog = MaterialAlertDialogBuilder(context, R.style.DownloaderDialog)

            dialog.setView(dialogView)
            // Back press and outside touches do not close the dialog; it is closed by btnCancel or
            // by onCompleted.
            dialog.setCancelable(false)

            val progressDialog = dialog.show()
            val progressbar = dialogView.findViewById<LinearProgressIndicator>(R.id.progressbar)
            val txtTitle = dialogView.findViewById<TextView>(R.id.txt_title)
            val txtContent = dialogView.findViewById<TextView>(R.id.txt_content)
            val txtProgress = dialogView.findViewById<TextView>(R.id.txt_progress)
            val txtByte = dialogView.findViewById<TextView>(R.id.txt_byte)
            val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btn_cancel)
            val btnTry = dialogView.findViewById<MaterialButton>(R.id.btn_try)
            btnTry.visibility = View.GONE
            progressbar.progress = 0
            progressbar.max = 100

            // The request writes into dir under the same URI-derived name as file.
            val request = kDownloader.newRequestBuilder(link, dir.path, File(URI(link).path).name)
                .tag("kDownloader")
                .build()
            txtTitle.text = "Download"
            txtContent.text = "..."
            // enqueue returns the id that the retry and cancel handlers later pass back to the
            // downloader.
            downloadId = kDownloader.enqueue(request, object : DownloadRequest.Listener {
                override fun onPause() {
                    println("kDownloader " + "onPause")
                }

                // progress is a percentage against the max of 100 set above. downloaded and total
                // are formatted separately: 1536 and 3145728 show as "1.5 KB / 3.0 MB".
                override fun onProgress(progress: Int, downloaded: Long, total: Long) {
                    txtContent.text = "In Progress"
                    progressbar.progress = progress
                    txtProgress.text = "$progress/100"
                    txtByte.text = "${
                        formatByteCount(
                            downloaded
                        )
                    } / ${
                        formatByteCount(
                            total
                        )
                    }"
                }

                // Closes the dialog if it is still up and swaps the button icon to the done icon.
                // Any exception here is printed, not thrown.
                override fun onCompleted() {
                    try {
                        println("kDownloader " + "onCompleted")
                        if (progressDialog != null)
                            if (progressDialog.isShowing)
                                progressDialog.cancel()
                        downloadButton.setIconResource(R.drawable.ic_download_done)
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Dims the progress views to 10% opacity and shows the retry button; onStart and
                // the retry handler restore full opacity.
                override fun onError(error: String) {
                    btnTry.visibility = View.VISIBLE
                    txtContent.text = "Error!!!"
                    progressbar.alpha = .1F
                    txtProgress.alpha = .1F
                    txtByte.alpha = .1F
                    println("kDownloader " + "onError")
                }

                override fun onStart() {
                    btnTry.visibility = View.GONE
                    txtContent.text = "Started"
                    progressbar.alpha = 1F
                    txtProgress.alpha = 1F
                    txtByte.alpha = 1F
                }
            })
            // Retry resumes the download by id only when isNetworkAvailable reports a connection.
            // Otherwise a toast is shown and the error state stays.
            btnTry.setOnClickListener {
                if (isNetworkAvailable(context)) {
                    kDownloader.resume(downloadId)
                    btnTry.visibility = View.GONE
                    progressbar.alpha = 1F
                    txtProgress.alpha = 1F
                    txtByte.alpha = 1F
                } else
                    Toast.makeText(
                        context,
                        "please check your internet connection",
                        Toast.LENGTH_SHORT
                    ).show()
            }
            // Cancels the download, then the dialog; cancelling the dialog also fires the cancel
            // listener set below.
            btnCancel.setOnClickListener {
                kDownloader.cancel(downloadId)
                if (progressDialog.isShowing)
                    progressDialog.cancel()
            }
            progressDialog.show()
            // Every path that cancels the dialog ends here, btnCancel and onCompleted included,
            // and passes downloadId to cancel.
            progressDialog.setOnCancelListener {
                kDownloader.cancel(downloadId)
            }
        }else{
            // No dialog is shown and nothing is enqueued, but the directory creation and .tmp
            // deletion above have already run.
            Toast.makeText(context,"لطفا ارتباط اینترنتی خود را بررسی کنید",Toast.LENGTH_SHORT).show()
        }
    }
}
