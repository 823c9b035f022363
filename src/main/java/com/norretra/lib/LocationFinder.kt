/*
 * Finds the device location once through the fused location provider and reports the outcome to a
 * LocationFinderCallBack. checkPermissionsAndLocate routes to onPermissionDenied or
 * onLocationDisabled when the checks fail. Otherwise it shows a toast, cancels any earlier request
 * and starts updates delivered on the main looper. The class is itself the LocationCallback:
 * onLocationResult stops the updates after the first result and hands the location to
 * onLocationFound. onLocationAvailability reports onLocationUnavailable when no fix can be had.
 */
package com.norretra.lib

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.norretra.R

@SuppressLint("MissingPermission")
class LocationFinder(private val context: Context, listener: LocationFinderCallBack) : LocationCallback() {

    private var locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    private var locationRequest: LocationRequest = createLocationRequest()
    /**
     * Set from the constructor, and every use below dereferences it with !!.
     */
    private var callback: LocationFinderCallBack? = listener

    private fun createLocationRequest(): LocationRequest {
        // High accuracy with a 10-second interval. The implicit minimum interval and waiting for
        // an accurate fix mean the first result may be delayed.
        @Suppress("DEPRECATION") val builder = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 10000L).apply {
            // Matches precision to the granted permission, so coarse-only access yields coarse
            // locations.
            setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
            setMinUpdateIntervalMillis(LocationRequest.Builder.IMPLICIT_MIN_UPDATE_INTERVAL)
            setWaitForAccurateLocation(true)
        }
        return builder.build()
    }

    fun checkPermissionsAndLocate() {
        // Both fine and coarse permissions must be granted; coarse alone goes to
        // onPermissionDenied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (LocationManagerCompat.isLocationEnabled(locationManager)) {
                Toast.makeText(context, context.getString(R.string.finding_location), Toast.LENGTH_LONG).show()
                this.createLocationRequest()
                // Cancelling first stops repeated calls from registering this callback twice.
                this.removeLocationUpdates()
                requestLocationUpdates()
            } else callback!!.onLocationDisabled(context)
        } else callback!!.onPermissionDenied(context)
    }

    fun requestLocationUpdates(): Task<Void> {
        // Results arrive on the main thread because the main looper is passed.
        return this.locationClient.requestLocationUpdates(this.locationRequest, this, Looper.getMainLooper())
    }

    @Suppress("DEPRECATION")
    fun removeLocationUpdates() {
        this.locationClient.flushLocations()
        this.locationClient.removeLocationUpdates(this)
    }

    override fun onLocationAvailability(availability: LocationAvailability) {
        Log.d("Pashmak", "LocationAvailability: $availability")
        // Only the unavailable case is reported; availability coming back triggers nothing.
        if (availability.isLocationAvailable.not()) {
            callback!!.onLocationUnavailable(context)
        }
    }

    override fun onLocationResult(result: LocationResult) {
        // The !! throws if the result carries no location.
        result.lastLocation!!.run {
            Log.d("Pashmak", "Latitude: $latitude")
            Log.d("Pashmak", "Longitude: $longitude")
            Log.d("Pashmak", "Altitude: $altitude")
            // Updates stop before the callback runs, so each request yields one location; calling
            // checkPermissionsAndLocate again starts a new one.
            removeLocationUpdates()
            callback!!.onLocationFound(context, this)
        }
    }

    interface LocationFinderCallBack {
        fun onLocationUnavailable(context: Context)
        fun onLocationDisabled(context: Context)
        fun onPermissionDenied(context: Context)
        fun onLocationFound(context: Context, location: Location)

    }

}
