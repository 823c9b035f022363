/*
 * Casts a single media link to a Cast receiver through an ExoPlayer CastPlayer. The player, cast
 * context, media item and link are kept in companion-object fields shared by every caller.
 * castVideo checks isCastAvailable, releases any previous player, and wires the MediaRouteButton
 * so it shows only while cast devices exist. It then builds the MediaItem and waits for a session;
 * when one opens, it shows a bottom sheet and loads the item. Closing that sheet calls castVideo
 * again with the same arguments, releasePlayer undoes the setup, and CastOptionsProvider supplies
 * the receiver the CastContext uses.
 */
package com.norretra.lib

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.norretra.R

class simple_cast {
    companion object {
        /**
         * link and title are written by castVideo and read back when the metadata and MediaItem
         * are built.
         */
        var link: String? = null
        var title: String? = null
        var castContext: CastContext? = null
        var castPlayer: CastPlayer? = null
        var mediaItem: MediaItem? = null
        // The cast state listener castVideo added, removed again by releasePlayer.
        private var castStateListener: CastStateListener? = null

        /**
         * Only NO_DEVICES_AVAILABLE hides the button; NOT_CONNECTED, CONNECTING and CONNECTED all
         * show it.
         */
        private fun updateButtonVisibility(mediaRouteButton: MediaRouteButton, castState: Int) {
            if (castState == CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.visibility = View.GONE
            } else {
                mediaRouteButton.visibility = View.VISIBLE
            }
        }

        /**
         * True for every UI mode type except television.
         */
        fun isNotTelevision(context: Context): Boolean {
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
            return uiModeManager.currentModeType != Configuration.UI_MODE_TYPE_TELEVISION
        }

        fun isCastAvailable(context: Context): Boolean {

            // Requires a non-television device and Google Play services reporting SUCCESS; any
            // other ConnectionResult, such as missing or outdated services, gives false.
            val isCastAvailable = isNotTelevision(context) && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
            try {
                // Getting the cast context may throw where casting is unavailable
                CastContext.getSharedInstance(context)
            } catch (e: Exception) {
                return false
            }
            return isCastAvailable
        }

        fun showBottomSheet(
            context: Context,
            mediaRouteButton: MediaRouteButton,
            mytitle: String,
            mylink: String,
            mimeType: String
        ) {
            // The sheet's layout is only displayed. Both dismiss and cancel re-run castVideo with
            // the same title, link and MIME type, which releases and rebuilds the player.
            val bottomSheetDialog = BottomSheetDialog(context)
            bottomSheetDialog.setContentView(R.layout.bottom_sheet_cast)
            bottomSheetDialog.setOnDismissListener {
                castVideo(context, mediaRouteButton, mytitle, mylink, mimeType)
            }
            bottomSheetDialog.setOnCancelListener {
                castVideo(context, mediaRouteButton, mytitle, mylink, mimeType)
            }
            bottomSheetDialog.show()
        }

        fun castVideo(
            context: Context,
            mediaRouteButton: MediaRouteButton,
            mytitle: String,
            mylink: String,
            mimeType: String
        ) {
            // When cast is unavailable nothing happens: the button visibility and any previous
            // player are left as they were.
            if (isCastAvailable(context))
            {
                // Releasing first drops the previous player and state listener, so one CastPlayer
                // and one registered listener exist at a time.
                releasePlayer()
                CastButtonFactory.setUpMediaRouteButton(context, mediaRouteButton)
                simple_cast.link = mylink
                simple_cast.title = mytitle
                castContext = CastContext.getSharedInstance(context)
                castPlayer = CastPlayer(castContext!!)
                // Sets the initial visibility by the same rule as updateButtonVisibility, because
                // the listener only reports later state changes.
                if (castContext!!.castState != CastState.NO_DEVICES_AVAILABLE) {
                    mediaRouteButton.visibility = View.VISIBLE
                } else {
                    mediaRouteButton.visibility = View.GONE
                }
                castStateListener = CastStateListener { castState ->
                    updateButtonVisibility(
                        mediaRouteButton, castState
                    )
                }
                castContext!!.addCastStateListener(castStateListener!!)
                val mediaMetadata = MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist("Example.TV")
                    .setArtworkUri(Uri.parse("https://cdn.example/App-V2/api/pic/logo.png"))
                    .build()
                mediaItem = MediaItem.Builder()
                    .setUri(link)
                    .setMimeType(mimeType)
                    .setMediaMetadata(mediaMetadata)
                    .build()
                // When a session opens, the bottom sheet is shown and the stored mediaItem is
                // loaded and prepared. An exception from showing the sheet is printed, so loading
                // still goes ahead.
                castPlayer!!.setSessionAvailabilityListener(object : SessionAvailabilityListener {
                    override fun onCastSessionAvailable() {
                        try {
                            showBottomSheet(
                                context,
                                mediaRouteButton,
                                mytitle,
                                mylink,
                                mimeType
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        castPlayer!!.setMediaItem(mediaItem!!)
                        castPlayer!!.prepare()
                    }

                    // On session loss the player is released and its listener removed, but the
                    // fields keep their references until releasePlayer runs.
                    override fun onCastSessionUnavailable() {
                        castPlayer!!.release()
                        castPlayer!!.setSessionAvailabilityListener(null)

                    }
                })
            }
        }

        /**
         * On the first call castPlayer is null, so the !! throws and the catch prints it; the rest
         * of the method still runs. The state listener is removed only while a castContext is
         * held.
         */
        fun releasePlayer() {
            try {
                castPlayer!!.release()
                castPlayer!!.setSessionAvailabilityListener(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (castContext != null) {
                castStateListener?.let { castContext!!.removeCastStateListener(it) }
                castContext = null
            }
            if (castPlayer != null) {
                castPlayer = null
            }
            if (mediaItem != null) {
                mediaItem = null
            }
        }
    }
}

// Named by the manifest's OPTIONS_PROVIDER_CLASS_NAME: CastContext reads its options from here.
class CastOptionsProvider : OptionsProvider {
    /**
     * Points CastContext at the default media receiver application ID, so no custom receiver app
     * is involved.
     */
    override fun getCastOptions(context: Context): CastOptions = CastOptions.Builder()
        .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
        .build()

    /**
     * Returning null adds no session providers beyond the Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
