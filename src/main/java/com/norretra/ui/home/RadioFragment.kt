/*
 * Runs a live audio player in a bottom sheet. The player itself lives in Live_Service.
 * onCreateView inflates the views and builds the service intent. It stops any running instance of
 * the service, then either enqueues a BackupWorker or starts the service, depending on the API
 * level. onStart binds with that same intent, and when the binder arrives, setupPlayer attaches
 * the service's player to the control view, adds one listener and wires the buttons. A sleep timer
 * picked from a dialog counts down and then dismisses the sheet. onDestroyView undoes everything:
 * it removes the listener, unbinds, stops the service and cancels the timer.
 */
package com.norretra.ui.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.norretra.R
import com.norretra.lib.Prefs
import com.norretra.lib.simple_code
import com.norretra.service.BackupWorker
import com.norretra.service.Live_Service
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

class RadioFragment : BottomSheetDialogFragment() {


    /**
     * True only between onServiceConnected and a disconnect or unbind, and setupPlayer checks it,
     * so the player is never wired before the service exists.
     */
    private var bound = false
    /**
     * At most one timer runs at a time, and null means none is running.
     */
    private var sleepTimer: android.os.CountDownTimer? = null
    // The listener this sheet put on the service's player, removed before another is added and
    // when the view goes.
    private var playerListener: Player.Listener? = null


    /* ---------------------------------------------------------
     * SERVICE CONNECTION
     * --------------------------------------------------------- */
    private val mConnection = object : ServiceConnection {
        // The cast only works when the service returns a Live_Service.LocalBinder, which means it
        // runs in the same process; bound is set before setupPlayer so its guard passes.
        override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
            service = (binder as Live_Service.LocalBinder).service
            bound = true
            setupPlayer()
        }

        // Only the flag is cleared, and the service reference is left in place.
        override fun onServiceDisconnected(componentName: ComponentName) {
            bound = false
        }
    }


    private lateinit var playerView: PlayerControlView
    private lateinit var progressIndicator: CircularProgressIndicator
    /**
     * Set from the binder, and dereferenced with !! in setupPlayer under the bound guard.
     */
    private var service: Live_Service? = null


    /**
     * Built in onCreateView and used again by onStart to bind, so onCreateView must have run
     * before onStart or the !! throws.
     */
    private var serviceIntent: Intent? = null

    private lateinit var layout: View



    /**
     * Runs from onStart and from onServiceConnected. On a first start the onStart call returns at
     * once, because bound is still false, and the connection callback does the real work.
     */
    private fun setupPlayer() {

        if (!bound) return

        // The sheet and the service share this one player instance, so the controls act on the
        // audio the service is playing.
        val exoPlayer = service!!.getPlayer()

        playerView = layout.findViewById(R.id.s1)
        playerView.setPlayer(exoPlayer)

        // Removing the previous listener first means a second connection does not leave two
        // listeners, which would give two toasts and two restarts for each error.
        playerListener?.let { exoPlayer!!.removeListener(it) }
        playerListener = object : Player.Listener {
            override fun onTracksChanged(tracks: Tracks) {
                super.onTracksChanged(tracks)
            }

            // Shows the error, then two seconds later stops, prepares and plays the same player
            // again to resume the stream, so a lasting error does not retry in a tight loop.
            // Exceptions from that restart are caught so the listener never throws.
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                simple_code.showToast(requireContext(), error.message.toString())

                // restart playback after an error
                layout.postDelayed({
                    try {
                        exoPlayer!!.stop()
                        exoPlayer!!.prepare()
                        exoPlayer!!.play()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 2000)
            }

            // Every state other than buffering, such as idle, ready or ended, hides the spinner.
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_BUFFERING) {
                    progressIndicator.show()

                } else {
                    progressIndicator.hide()
                }
            }
        }
        // playerView.player is the exoPlayer set just above, so the listener goes on the service's
        // player.
        playerView.player!!.addListener(playerListener!!)


        // The prev and next buttons are found by the control view's own ids, and their clicks act
        // on whatever player the view holds.
        prevButton.setOnClickListener {
            playerView.player!!.seekToPrevious()
        }

        nextButton.setOnClickListener {
            playerView.player!!.seekToNext()
        }

        favButton.setOnClickListener { }
    }


    /* ---------------------------------------------------------
     * UI
     * --------------------------------------------------------- */
    private lateinit var prevButton: ImageView
    private lateinit var nextButton: ImageView
    private lateinit var closeButton: ImageView
    private lateinit var favButton: ImageView

    private lateinit var sleepTimeText: TextView
    private lateinit var sleepButton: ImageView
    private lateinit var sleepzButton: ImageView

    private lateinit var cover: ImageView
    private lateinit var coverSecondary: ImageView
    private lateinit var cardCover: androidx.cardview.widget.CardView
    private lateinit var cardCoverMain: androidx.cardview.widget.CardView


    /* ---------------------------------------------------------
     * THEME / CONFIGURATION
     * --------------------------------------------------------- */
    override fun getTheme(): Int = R.style.a

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resetUi()
    }

    private fun resetUi() {
    }


    /* ---------------------------------------------------------
     * LIFECYCLE: CREATE VIEW
     * --------------------------------------------------------- */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Kept in a field because setupPlayer and the delayed restart in the error listener both
        // use it later.
        layout = inflater.inflate(R.layout.v, container, false)


        playerView = layout.findViewById(R.id.s1)
        progressIndicator = layout.findViewById(R.id.r0)

        prevButton = layout.findViewById(com.google.android.exoplayer2.ui.R.id.exo_prev)
        nextButton = layout.findViewById(com.google.android.exoplayer2.ui.R.id.exo_next)
        favButton = layout.findViewById(R.id.z)
        sleepTimeText = layout.findViewById(R.id.c2)

        cover = layout.findViewById(R.id.v0)
        coverSecondary = layout.findViewById(R.id.w0)
        cardCover = layout.findViewById(R.id.Y)
        cardCoverMain = layout.findViewById(R.id.Z)
        closeButton = layout.findViewById(R.id.z0)

        sleepButton = layout.findViewById(R.id.E0)
        sleepzButton = layout.findViewById(R.id.F0)

        // Stays hidden until startSleepTimer shows it, and cancelSleepTimer hides it again.
        sleepTimeText.visibility = View.INVISIBLE


        // One intent carries the title, the link extra and the "start_service" action, and it is
        // used both to start the service and to bind to it.
        serviceIntent = Intent(requireActivity(), Live_Service::class.java).apply {
            putExtra(
                "title"
                , "رادیو نمونه"
            )

            putExtra("link", "zzzz")
            setAction("start_service")
        }



        // Stops any running instance first. Then on Android 12 and up only a BackupWorker job is
        // enqueued, on 8 to 11 the service is started in the foreground, and below 8 it is started
        // plainly.
        requireContext().stopService(serviceIntent!!)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {

            val workRequest = OneTimeWorkRequest.Builder(BackupWorker::class.java)
                .addTag("BACKUP_WORKER_TAG")
                .build()

            WorkManager.getInstance(requireContext()).enqueue(workRequest)

        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            requireContext().startForegroundService(serviceIntent)

        } else {

            requireContext().startService(serviceIntent)
        }


        // Both sleep buttons open the same dialog.
        sleepButton.setOnClickListener {
            showSleepDialog(requireContext())
        }
        sleepzButton.setOnClickListener {
            showSleepDialog(requireContext())
        }
        closeButton.setOnClickListener { dismiss() }



        Prefs.getString("audio", "aHR0cHM6Ly81ZTExYmUwYjJjOTNhLnN0cmVhbWxvY2submV0L2xpdmUva2FsZW1laF9hYWMvcGxheWxpc3QubTN1OA")
        // Both covers load the same asset image. Any exception from Glide is swallowed, so the
        // view is still returned.
        try {
            Glide.with(requireContext()).load("file:///android_asset/pic/radio.jpg")
                .placeholder(R.color.a)
                .into(cover)

            Glide.with(requireContext()).load("file:///android_asset/pic/radio.jpg")
                .placeholder(R.color.a)
                .into(coverSecondary)
        } catch (e: Exception) {
        }


        resetUi()
        return layout
    }




    /* ---------------------------------------------------------
     * DESTROY
     * --------------------------------------------------------- */
    override fun onDestroyView() {
        // Teardown goes in order: listener, unbind, stop, timer. Each step is wrapped on its own,
        // so an exception in one step does not skip the steps after it.
        super.onDestroyView()
        playerListener?.let { playerView.player?.removeListener(it) }

        try {
            // unbindService throws when the sheet is not bound, and that is caught and printed
            // here.
            requireActivity().unbindService(mConnection)
            bound = false

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val intent = Intent(requireActivity(), Live_Service::class.java)
            intent.setAction("stop_service")
            requireActivity().stopService(intent)

        } catch (e: ExecutionException) {
            e.printStackTrace()
        }

        try {
            // clear timer
            cancelSleepTimer()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* ---------------------------------------------------------
    *  START
    * --------------------------------------------------------- */
    override fun onStart() {
        super.onStart()
        // BIND_AUTO_CREATE creates the service for the binding even if it was not started. The
        // setupPlayer call here only does work if bound is still true from an earlier connection;
        // otherwise onServiceConnected does it.
        requireActivity().bindService(serviceIntent!!, mConnection, Context.BIND_AUTO_CREATE)
        setupPlayer()
    }


    /* ---------------------------------------------------------
     * SLEEP TIMER
     * --------------------------------------------------------- */
    private fun startSleepTimer(minutes: Long) {

        // Cancelling first means that picking a new time replaces the running countdown rather
        // than adding a second one.
        cancelSleepTimer()

        sleepTimeText.visibility = View.VISIBLE
        // The minutes are turned into milliseconds, so 15 gives 900000 ms, and the timer ticks
        // once a second.
        sleepTimer = object : android.os.CountDownTimer(minutes * 60 * 1000, 1000) {
            override fun onTick(mills: Long) {
                // A worked tick: 754000 ms gives 12 whole minutes, and 754 − 720 = 34 seconds left
                // over, so the text ends in "12:34".
                val minutesLeft = TimeUnit.MILLISECONDS.toMinutes(mills).toString()
                val seconds = TimeUnit.MILLISECONDS.toSeconds(mills) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mills))
                sleepTimeText.text = "${getString(R.string.W)} :  ${minutesLeft}:${seconds}"
            }

            override fun onFinish() {
                // When time runs out, the sheet closes as by its close button, and its teardown
                // unbinds, stops the service and clears the timer. The app may be in the
                // background by then, so the state is allowed to be lost.
                dismissAllowingStateLoss()
            }
        }
        sleepTimer!!.start()
    }

    /**
     * Does nothing when no timer is running. Otherwise it cancels the timer, clears the field and
     * hides the countdown text; onDestroyView also calls it.
     */
    private fun cancelSleepTimer() {
        val timer = sleepTimer
        if (timer != null) {
            timer.cancel()
            sleepTimer = null
            sleepTimeText.visibility = View.INVISIBLE
        }
    }


    private fun showSleepDialog(context: Context) {

        // values and names are parallel arrays indexed by the chosen row, and the value 0 means
        // off.
        val values = arrayOf(0, 15, 30, 60, 90, 120, 180)
        val names = arrayOf(
            "off", "15 min", "30 min", "60 min",
            "90 min", "120 min", "180 min"
        )

        val dialog = MaterialAlertDialogBuilder(context, R.style.b).apply {
            setTitle(context.getString(R.string.W))
            setCancelable(true)
        }

        // Starts at 0, which matches the preselected "off" row, so confirming without a choice
        // cancels any running timer.
        var selected = 0
        dialog.setSingleChoiceItems(names, 0) { _, which ->
            selected = values[which]
        }

        // A value of 0 cancels the timer, and any other value starts it, so choosing 30 calls
        // startSleepTimer(30).
        dialog.setPositiveButton("تایید") { _, _ ->
            if (selected == 0) cancelSleepTimer() else startSleepTimer(selected.toLong())
        }
        dialog.setNegativeButton(getString(R.string.k)) { _, _ -> }

        dialog.show()
    }


}
