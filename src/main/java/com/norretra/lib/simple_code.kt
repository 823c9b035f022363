/*
 * Helpers on a companion object, kept with no state of their own. They read the language and theme
 * choices from Prefs, check ringer and network state through system services, convert text to and
 * from Base64, and show toasts, dialogs and share sheets. Each call works only from the context or
 * Prefs values it is given, so the helpers can be called in any order.
 */
package com.norretra.lib

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Base64
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.FileProvider
import androidx.core.os.LocaleListCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.nio.charset.StandardCharsets

class simple_code {
    companion object {
        // The app's one Volley queue (App.requestQueue).
        fun requestQueue(context: Context) = (context.applicationContext as App).requestQueue

        /**
         * Reads "language_code" and falls back to "fa" when it is unset. forLanguageTags takes a
         * comma-separated list of tags, so a stored value such as "fa,en" gives a list with two
         * locales.
         */
        fun getAppLocale(): LocaleListCompat {
            val pref = Prefs.getString("language_code", "fa")
            return LocaleListCompat.forLanguageTags(pref)
        }
        /**
         * Maps the stored "themez" value: 1 is light and 2 is dark. 0, which is also the default,
         * and any other number follow the system.
         */
        fun getThemeMode(): Int {
            return when (Prefs.getInt("themez", 0)) {
                1 -> AppCompatDelegate.MODE_NIGHT_NO
                2 -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        }

        /**
         * Any ringer mode other than normal counts as silent, so vibrate also returns true. Any
         * exception while the service is fetched or read returns false.
         */
        fun isPhoneSilent(context: Context): Boolean {
            return try {
                val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL
            } catch (e: Exception) {
                false
            }
        }
        /**
         * Before Q this only checks the deprecated connected flag. From Q on there must be an
         * active network with cellular, Wi-Fi or Ethernet transport, and every other transport
         * returns false.
         */
        fun isNetworkConnected(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                @Suppress("DEPRECATION")
                val networkInfo = connectivityManager.activeNetworkInfo
                return networkInfo != null && networkInfo.isConnected
            } else {
                val network = connectivityManager.activeNetwork ?: return false
                val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
                return when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    else -> false
                }
            }
        }
        /**
         * The decoded bytes are read as UTF-8. Android's Base64.decode throws
         * IllegalArgumentException on malformed input, and this method does not catch it.
         */
        fun decodeBase64(encodedString: String): String {
            val decodedBytes = Base64.decode(encodedString, Base64.DEFAULT)
            return String(decodedBytes, StandardCharsets.UTF_8)
        }
        /**
         * Kotlin's toByteArray() uses UTF-8, so the result round-trips through decodeBase64.
         * DEFAULT flags wrap the output with line breaks and end it with a newline.
         */
        fun encodeBase64(plainText: String): String {
            val bytes = plainText.toByteArray()
            val encodedBytes = Base64.encode(bytes, Base64.DEFAULT)
            return String(encodedBytes, StandardCharsets.UTF_8)
        }
        fun showToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
        fun showAlertDialog(context: Context, title: String, message: String) {
            val builder = MaterialAlertDialogBuilder(context)
            builder.setTitle(title)
                .setMessage(message)
                .show()
        }
        /**
         * A null subject or text is passed as a null extra. The system chooser opens with the
         * title "share".
         */
        fun shareText(context: Context, subject: String?, text: String?) {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, text)
            context.startActivity(Intent.createChooser(sharingIntent, "share"))
        }
        /**
         * The file URI comes from a FileProvider whose authority is the package name plus
         * ".provider", and the read-grant flag lets the chosen app open it. Any failure, including
         * a path that the provider does not cover, is printed and shown as a toast.
         */
        fun shareVideo(context: Context, filePath: String, title: String) {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "video/mp4"
                shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "video")
                shareIntent.putExtra(Intent.EXTRA_TEXT, title)
                val videoUri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".provider",
                    File(filePath)
                )
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri)
                context.startActivity(shareIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(context,e.message, Toast.LENGTH_SHORT).show()

            }
        }

    }
}
