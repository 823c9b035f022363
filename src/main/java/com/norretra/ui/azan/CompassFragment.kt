/*
 * Shows a bottom-sheet compass that points toward the Kaaba from coordinates passed in as strings.
 * newInstance stores the latitude and longitude in the fragment arguments, and onCreate reads them
 * back. onCreateView checks for a compass sensor. If there is one, it rotates the bearing layout
 * once through updateQiblaBearing and wires up a Compass whose azimuth callback drives
 * rotateNeedle. The lifecycle callbacks start and stop that Compass, each guarded by hasCompass
 * because the lateinit compass is only assigned when the sensor exists.
 */
package com.norretra.ui.azan

import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norretra.R
import com.norretra.lib.Compass

class CompassFragment : BottomSheetDialogFragment()
{
    private var latitude: String? = null
    private var longitude: String? = null
    private lateinit var dial: ImageView
    private lateinit var needle: ImageView
    private lateinit var bearingLayout: RelativeLayout
    /**
     * Last heading passed to rotateNeedle; each new animation starts from its negation, so the
     * views turn on from where the previous animation ended instead of jumping back to zero.
     */
    private var currentHeading: Float = 0f
    private lateinit var compass: Compass
    /**
     * Set in onCreateView and checked before every compass.start or compass.stop call, since
     * reading the lateinit compass before startCompass assigns it throws
     * UninitializedPropertyAccessException.
     */
    private var hasCompass: Boolean = false
    private var kaabaLatitude: Double = 21.423090
    private var kaabaLongitude: Double = 39.826345

    private fun createListener(): Compass.CompassListener
    {
        return object : Compass.CompassListener
        {
            override fun onAzimuthChanged(azimuth: Float)
            {
                rotateNeedle(azimuth)
            }
        }
    }

    fun rotateNeedle(heading: Float)
    {
        // Both angles are negated so the views turn against the device: going from heading 0 to
        // heading 90 animates from 0 to -90, so turning the phone 90° clockwise turns the dial 90°
        // counter-clockwise.
        val rotationAnimation = RotateAnimation(
            -currentHeading,
            -heading,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f
        )
        currentHeading = heading
        rotationAnimation.duration = 500
        rotationAnimation.repeatCount = 0
        // fillAfter keeps the final rotation on screen after the 500 ms animation; without it the
        // views would snap back to their unrotated state.
        rotationAnimation.fillAfter = true
        needle.startAnimation(rotationAnimation)
        // The same animation object drives both needle and dial, so they stay in step.
        dial.startAnimation(rotationAnimation)
    }

    fun updateQiblaBearing()
    {
        kaabaLatitude = 21.423090
        kaabaLongitude = 39.826345
        // The provider string is only a label on the Location objects; bearingTo uses only their
        // coordinates.
        val userLocation = Location("service Provider")
        // Requires both coordinate arguments to be present and numeric; a null or unparsable
        // string throws here.
        userLocation.latitude = latitude!!.toDouble()
        userLocation.longitude = longitude!!.toDouble()
        val kaabaLocation = Location("service Provider")
        kaabaLocation.latitude = kaabaLatitude
        kaabaLocation.longitude = kaabaLongitude
        // bearingTo gives the initial great-circle bearing in degrees east of true north, in the
        // range -180 to 180; the layout rotation is set only here, once per view creation.
        var degree = userLocation.bearingTo(kaabaLocation)
        bearingLayout.rotation = degree
    }

    fun startCompass()
    {
        compass = Compass(requireActivity())
        compass.listener = createListener()
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        arguments?.let {
            latitude = it.getString("latitude")
            longitude = it.getString("longitude")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View?
    {
        val view = inflater.inflate(R.layout.k, container, false)
        dial = view.findViewById<ImageView>(R.id.V0)
        needle = view.findViewById<ImageView>(R.id.W0)
        bearingLayout = view.findViewById<RelativeLayout>(R.id.t0)
        val packageManager: PackageManager = requireActivity().packageManager
        hasCompass = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
        if (!hasCompass)
        {
            Toast.makeText(requireContext(), getString(R.string.R), Toast.LENGTH_SHORT).show()
            hasCompass = false
            onDestroyView()
        } else
        {
            hasCompass = true
            updateQiblaBearing()
            startCompass()
        }
        // Image load failures are swallowed so a missing asset does not stop the view from being
        // returned.
        try
        {
            Glide.with(this).load(Uri.parse("file:///android_asset/pic/ic_needlez.png")).into(
            needle
            )
            Glide.with(this).load(Uri.parse("file:///android_asset/pic/ic_needle.png")).into(
            view.findViewById<ImageView>(R.id.X0)
            )
        } catch (ignore: Exception)
        {
        }
        return view
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
        if(hasCompass) compass.stop()
    }
    override fun onPause()
    {
        super.onPause()
        if(hasCompass) compass.stop()
    }
    override fun onResume()
    {
        super.onResume()
        if(hasCompass) compass.start()
    }
    override fun onStart()
    {
        super.onStart()
        if(hasCompass) compass.start()
    }
    override fun onStop()
    {
        super.onStop()
        if(hasCompass) compass.stop()
    }

    companion object
    {
        // Stores the coordinates in the arguments bundle so they survive fragment recreation and
        // are read back in onCreate.
        fun newInstance(
            latitude: String, longitude: String
        ) = CompassFragment().apply {
            arguments = Bundle().apply {
                putString("latitude", latitude)
                putString("longitude", longitude)
            }
        }
    }
}
