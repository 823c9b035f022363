/*
 * Turns a device location fix into saved preferences, and opens the saved coordinates in a maps
 * app. saveLocation reverse-geocodes the fix into a long display name and a short one, then writes
 * them into Prefs with the country code, the raw coordinates and two flags. On its first recorded
 * run it also picks country-based defaults for azan_methodz and mazhab_method. openInMaps reads
 * back the latitude and longitude strings that saveLocation stored, so it shows the last saved
 * place, or fixed defaults if none was saved.
 */
package com.norretra.ui.azan.function

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.widget.Toast
import com.norretra.R
import com.norretra.lib.Prefs
import java.io.IOException
import java.util.Locale

class func_location {
    companion object {
        /**
         * Takes name, short name and country code from at most one geocoder result. It keeps the
         * unknown_location string and "0" when the lookup returns no address or throws
         * IOException, and stores the coordinates in both cases.
         */
        fun saveLocation(context: Context, mLastLocation: Location) {
            val latitude = mLastLocation.latitude
            val longitude = mLastLocation.longitude
            val altitude = mLastLocation.altitude
            var name = context.getString(R.string.unknown_location)
            var short_name = context.getString(R.string.unknown_location)
            var countryCode = "0"
            try {
                var addresses = emptyList<Address>()
                val geocoder = Geocoder(context, Locale.getDefault())
                addresses = geocoder.getFromLocation(latitude, longitude, 1)!!
                if (addresses.isNotEmpty()) {
                    // "0" marks an unknown country, so both when blocks below fall through to
                    // their else defaults.
                    countryCode = if (addresses[0].countryCode != null)addresses[0].countryCode else "0"
                    // The long name is built by prepending parts from broadest to narrowest. With
                    // country "C", admin area "A", locality "L" and feature "F", name becomes "F,
                    // L, A, C" and short_name becomes "L".
                    if (addresses[0].countryName != null)  {
                        name = addresses[0].countryName
                        short_name = addresses[0].countryName
                    }
                    if(addresses[0].adminArea != null)  {
                        name = "${addresses[0].adminArea}, $name"
                        short_name = addresses[0].adminArea
                    }
                    if(addresses[0].locality != null)  {
                        name = "${addresses[0].locality}, $name"
                        short_name = addresses[0].locality
                    }
                    // featureName only extends the long name, so short_name stays the narrowest of
                    // locality, admin area and country.
                    if(addresses[0].featureName != null)
                        name = "${addresses[0].featureName}, $name"
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Coordinates are stored as strings, and openInMaps reads them back with getString.
            Prefs.apply {
                putBoolean("location", true)
                putString("location_name", name)
                putString("location_name_short", short_name)
                putString("location_code", countryCode)
                putString("latitude", latitude.toString())
                putString("longitude", longitude.toString())
                putString("altitude", altitude.toString())
                putBoolean("azan_service", true)
                // Country defaults are written only while "first_time" is false (unset), and
                // setting it true keeps later calls from overwriting the user's choice.
                if (!getBoolean("first_time", false)) {
                    putBoolean("first_time", true)
                    // Each listed code maps to a fixed azan_methodz value, and any other code,
                    // including "0", stores 0.
                    when (countryCode){
                        "IN", "PK", "BD", "AF", "IR" -> putInt("azan_methodz", 1)
                        "LY", "IQ", "LB", "DZ", "SD", "SS", "NG" -> putInt("azan_methodz", 3)
                        "SG" -> putInt("azan_methodz", 10)
                        "FR" -> putInt("azan_methodz", 8)
                        "US", "CA", "GB" -> putInt("azan_methodz", 2)
                        "SA" -> putInt("azan_methodz", 4)
                        "AE", "BH", "YE", "JM", "QA", "SY" -> putInt("azan_methodz", 11)
                        "KW" -> putInt("azan_methodz", 9)
                        else -> putInt("azan_methodz", 0)
                    }

                    // mazhab_method is true only for the listed codes, and "0" or any other code
                    // stores false. CA, GB and IN also appear in the method list above, so they
                    // get both settings.
                    when (countryCode){
                        "BG", "EE", "PT", "LV", "CA", "GR", "FI", "CH", "CZ", "DK", "ES", "IT", "HU", "GB", "IE", "NL", "NO", "IN", "SE", "CY", "PL",
                        "RO", "SI", "SK", "LT", "LU" -> putBoolean("mazhab_method", true)
                        else -> putBoolean("mazhab_method", false)
                    }
                }

            }
        }
        fun openInMaps(context: Context, name: String) {
            // These defaults apply when saveLocation has never stored coordinates.
            val latitude: String = Prefs.getString("latitude", "21.423090")
            val longtitude: String = Prefs.getString("longitude", "39.826345")
            // name is appended to the query as given, without URL encoding.
            val geoUri = "geo:$latitude,$longtitude?q=$name"
            val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(geoUri))
            // Setting the package limits the intent to that one app, so startActivity throws
            // ActivityNotFoundException when it is not installed.
            mapIntent.setPackage("com.google.android.apps.maps")
            try {
                context.startActivity(mapIntent)
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(context, "Please install Google Maps", Toast.LENGTH_SHORT).show()
                // Open Google Play Store to download Google Maps
                val playStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps"))
                // Opens the store page for the same package instead. This call sits outside the
                // try block.
                context.startActivity(playStoreIntent)
            }
        }
    }
}
