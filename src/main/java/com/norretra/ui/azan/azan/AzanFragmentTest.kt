/*
 * Shows a bottom-sheet dialog that previews one azan sound. onCreate reads the "title" and "model"
 * arguments into fields. onCreateView then inflates the layout, shows the title and loads a
 * background image from assets with Glide. Last, it calls initPlayer, which builds an ExoPlayer,
 * attaches it to the control view and plays the URI that func_azan.getAzanUri returns for the
 * model. onDestroy releases that player.
 */
package com.norretra.ui.azan.azan

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.norretra.R

class AzanFragmentTest : BottomSheetDialogFragment() {

    /**
     * Used when no argument is given; getAzanUri maps 3 to R.raw.h.
     */
    private var model: Int = 3
    private var title: String = ""

    // ExoPlayer instance
    private lateinit var exoPlayer: ExoPlayer

    // UI
    private lateinit var playerControlView: PlayerControlView

    @SuppressLint("UnsafeOptInUsageError")
    private fun initPlayer() {

        // Must run after playerControlView is assigned in onCreateView, because the lateinit field
        // is read on the next line.
        exoPlayer = ExoPlayer.Builder(requireActivity()).build()
        playerControlView.player = exoPlayer
        // Start playing when loaded
        exoPlayer.playWhenReady = true

        // Set media source

        val mediaItem = MediaItem.fromUri(func_azan.getAzanUri(requireContext(), model))
        exoPlayer.setMediaItem(mediaItem)

        // Audio focus handling
        val audioAttributes =
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MUSIC).build()

        // Passing true lets ExoPlayer request audio focus itself, so it pauses or lowers its
        // volume when another app takes focus.
        exoPlayer.setAudioAttributes(audioAttributes, true)

        // Keep the device awake and pause when the audio output becomes noisy
        exoPlayer.setWakeMode(C.WAKE_MODE_NETWORK)
        exoPlayer.setHandleAudioBecomingNoisy(true)

        // Prepare
        exoPlayer.prepare()
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun releasePlayer() {
        // Frees the codec and audio resources held by the player built in initPlayer.
        exoPlayer.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // Missing keys keep the same values as the field initialisers: an empty title and
            // model 3.
            title = args.getString("title", "")
            model = args.getInt("model", 3)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.i, container, false)

        playerControlView = root.findViewById(R.id.s1)

        root.findViewById<TextView>(R.id.Y1).text = title
        // Any exception while building the image request is caught, so the dialog still opens
        // without the background.
        try {
            val requestBuilder = Glide.with(requireActivity())
                .load(Uri.parse("file:///android_asset/pic/wall.jpg"))
            val imageView: ImageView = root.findViewById(R.id.o)
            requestBuilder.into(imageView)
        } catch (_: Exception) {
        }
        // Called after every view lookup so the control view exists; playback starts once prepare
        // finishes because playWhenReady is already set.
        initPlayer()
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }
}
