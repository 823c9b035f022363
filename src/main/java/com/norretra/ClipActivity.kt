/*
 * Plays one video clip in a full-screen ExoPlayer screen, taking its title and address from the
 * intent extras "Name" and "link". If a file with the same name exists in Download/Norretra it is
 * played from there; otherwise the link is streamed over HTTP. onCreate derives positionKey from
 * the link before startPlayback runs, so the player can seek to the position stored in Prefs under
 * "Position_" plus that key. While the clip plays, that position is saved every 300 ms, and it is
 * reset to 0 when the clip ends. onStop stops the player, onResume prepares it again, onDestroy
 * releases it, and leaving the app enters picture-in-picture on API 26 and up.
 */
package com.norretra

import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.util.Rational
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.norretra.lib.Prefs
import com.norretra.lib.simple_code

import java.io.File
import java.net.URI

class ClipActivity : AppCompatActivity() {
    /**
     * Built in startPlayback and released in onDestroy; it is null until onCreate has called
     * startPlayback.
     */
    var player: ExoPlayer? = null
        private set
    var playerView: StyledPlayerView? = null
        private set
    private var mediaSession: MediaSessionCompat? = null

    var progressIndicator: CircularProgressIndicator? = null
        private set
    private var decorView: View? = null
    private var title: String? = null
    private var link: String? = null
    /**
     * Assigned in startPlayback; reading it before that throws, and onDestroy catches that
     * exception.
     */
    lateinit var mainHandler: Handler

    /**
     * Base64 of the link, set in onCreate, so each link gets its own "Position_" entry in Prefs;
     * it is empty before onCreate.
     */
    var positionKey:String = ""
        private set


    /**
     * Cycles 1, 1.5, 2, 0.5 and back to 1 through the speed button.
     */
    private var playbackSpeed: Float = 1f



    // Saves the current playback position every 300 ms while playing
    private val savePositionTask = object : Runnable {
        // The task posts itself again after every run, even when the save throws, so it stops only
        // through removeCallbacks: on pause, on STATE_ENDED and in onDestroy.
        override fun run() {

            try {
                val position = player!!.currentPosition

                println("pashmak $position")

                Prefs.putLong("Position_$positionKey", player!!.currentPosition)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mainHandler.postDelayed(this, 300)
        }
    }
    private fun startPlayback(url: String) {
        // Any earlier player is released before a new one replaces the field.
        player?.release()


        player = ExoPlayer.Builder(this).build()
        player!!.playWhenReady = true
        playerView!!.setPlayer(player)
        // The handler must exist before the listener below can post the save task or the retry.
        mainHandler = Handler(Looper.getMainLooper())
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
        // Passing true lets the player take audio focus and react when focus is lost.
        player!!.setAudioAttributes(audioAttributes, true)
        player!!.setWakeMode(C.WAKE_MODE_NETWORK)
        // Playback pauses when the audio output becomes noisy, for example when headphones are
        // unplugged.
        player!!.setHandleAudioBecomingNoisy(true)


        // The local copy is found by the last path segment only, so "/a/b/clip.mp4" maps to
        // Download/Norretra/clip.mp4. Two links ending in the same file name share one local file.
        val uri = URI(link!!)
        val path = uri.path
        val dest = "/storage/emulated/0/Download/Norretra/"+File(path).name
        val file = File(dest)
        // The local check uses the name from link, while streaming uses url; onCreate passes the
        // link as url, so both refer to the same clip.
        val mediaSource =
            if (!file.exists()){
                val dataSourceFactory = DefaultHttpDataSource.Factory()
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url))
            }else{
                val dataSourceFactory = FileDataSource.Factory()
                ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(file.path))
            }


        player!!.setMediaSource(mediaSource)
        player!!.prepare()
        mediaSession = MediaSessionCompat(this, "player media")
        val mediaSessionConnector = MediaSessionConnector(mediaSession!!)
        mediaSessionConnector.setPlayer(player!!)
        mediaSession!!.setActive(true)
        // Restores the saved position, or starts at 0 when nothing has been stored for this key.
        player!!.seekTo(Prefs.getLong("Position_$positionKey", 0L))

        player!!.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                super.onPlayerError(error)
                // A PlaybackException triggers a stop, prepare and play cycle two seconds later,
                // so a lasting error does not retry in a tight loop. If that cycle throws, its
                // exception is printed.
                mainHandler.postDelayed({
                    try {
                        player!!.stop()
                        player!!.prepare()
                        player!!.play()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }, 2000)
            }

            override fun onPlaybackStateChanged(state: Int) {
                // The spinner is visible only in STATE_BUFFERING; idle, ready and ended all hide
                // it.
                if (state == Player.STATE_BUFFERING) {
                    progressIndicator!!.show()
                } else {
                    progressIndicator!!.hide()
                }
                if (state == Player.STATE_ENDED) {
                    // The save loop is removed before the reset, so a pending run cannot write the
                    // end position back over the 0. The next opening then starts from the
                    // beginning.
                    mainHandler.removeCallbacks(savePositionTask)
                    Prefs.putLong("Position_$positionKey", 0L)
                }
            }

            override fun onEvents(player: Player, events: Player.Events) {
                super.onEvents(player, events)
            }

            // The save loop runs only while isPlaying is true.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    mainHandler.post(savePositionTask)
                } else {
                    mainHandler.removeCallbacks(savePositionTask)
                }
                // In picture-in-picture the controller is hidden again whenever play or pause
                // toggles it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (isInPictureInPictureMode) {
                        if (player != null) {
                            playerView!!.hideController()
                        }
                    }
                }
            }
        })
    }

    private fun initViews() {
        val title = findViewById<TextView>(R.id.clip_title)
        val goBackBtn = findViewById<ImageView>(R.id.back_button)
        val pipBtn = findViewById<ImageView>(R.id.pip_button)
        val rotationView = findViewById<ImageView>(R.id.rotate_button)
        val ratioBtn = findViewById<ImageView>(R.id.resize_button)
        val speedBtn = findViewById<ImageView>(R.id.speed_button)

        // The local TextView named title shadows the field, so the field is read through
        // this.title.
        title!!.text = this.title
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipBtn.visibility = View.VISIBLE
        } else {
            pipBtn.visibility = View.GONE
        }
        goBackBtn.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        rotationView.setOnClickListener {
            // Toggles from the current orientation. Sensor landscape allows either landscape side.
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                showToast(this@ClipActivity, "LANDSCAPE")
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                showToast(this@ClipActivity, "PORTRAIT")
            }
        }
        speedBtn.setOnClickListener {
            // Example: at 2f a press sets 0.5f. Any value outside the cycle falls back to 1f.
            if (playbackSpeed == 1f) {
                playbackSpeed = 1.5f
            } else if (playbackSpeed == 1.5f) {
                playbackSpeed = 2f
            } else if (playbackSpeed == 2f) {
                playbackSpeed = .5f
            } else if (playbackSpeed == .5f) {
                playbackSpeed = 1f
            } else {
                playbackSpeed = 1f
            }
            showToast(this@ClipActivity, "Playback Speed = $playbackSpeed")
            player!!.setPlaybackSpeed(playbackSpeed)
        }
        ratioBtn.setOnClickListener {
            // Cycles FIT to FILL to ZOOM to FIT; any other resize mode goes to FIT.
            if (playerView!!.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
                showToast(this@ClipActivity, "FILL")
            } else if (playerView!!.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                showToast(this@ClipActivity, "ZOOM")
            } else {
                playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                showToast(this@ClipActivity, "FIT")
            }
        }
        pipBtn.setOnClickListener {
            enterPictureInPicture()
        }
    }

    private fun enterPictureInPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Picture-in-picture starts only on API 26 and up on devices with the feature;
            // otherwise the call does nothing.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                if (playerView != null) {
                    playerView!!.hideController()
                }
                val pipBuilder =
                    PictureInPictureParams.Builder()
                val aspectRatio =
                    Rational(16, 9)
                pipBuilder.setAspectRatio(aspectRatio)
                val sourceRect = Rect(0, 0, 100, 100)
                pipBuilder.setSourceRectHint(sourceRect)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From API 31 the system can enter picture-in-picture by itself when the user
                    // leaves.
                    pipBuilder.setAutoEnterEnabled(true)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) pipBuilder.setTitle(title)
                enterPictureInPictureMode(pipBuilder.build())
            }
        }
    }

    private fun hideSystemBars() {
        // Lets the layout draw under the system bars. decorView must already be set, which
        // onCreate does before calling this.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Hide system bars and show them transiently on swipe
        val windowInsetsController = WindowInsetsControllerCompat(window, decorView!!)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * The toast shows at once and is shown again on each 200 ms tick. The timer cancels it at 400
     * ms, so it stays up for about 400 ms instead of the LENGTH_SHORT duration.
     */
    fun showToast(context: Context, string: String) {
        try {
            val toast1 = Toast.makeText(context, string, Toast.LENGTH_SHORT)
            val timer: CountDownTimer = object : CountDownTimer(400, 200) {
                override fun onTick(millisUntilFinished: Long) {
                    toast1.show()
                }

                override fun onFinish() {
                    toast1.cancel()
                }
            }
            toast1.show()
            timer.start()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * A rotation can bring the bars back, so they are hidden again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        hideSystemBars()
    }

    /**
     * The order matters here. The views and positionKey must be set before startPlayback, which
     * uses playerView, the spinner and the Prefs key. initViews runs last because its speed button
     * uses the player.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clip)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        decorView = getWindow().decorView
        progressIndicator = findViewById<CircularProgressIndicator>(R.id.progress_indicator)
        playerView = findViewById<StyledPlayerView>(R.id.player_view)

        this.title = getIntent().getStringExtra("Name")
        // A missing "link" extra makes the link!! below throw and ends onCreate.
        this.link = getIntent().getStringExtra("link")
        this.positionKey = simple_code.encodeBase64(link!!)
        startPlayback(link!!)
        hideSystemBars()
        initViews()
    }

    /**
     * The player and media session are released, and the save loop is removed so it stops posting
     * after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (player != null) {
                player!!.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mediaSession?.release()
        try {
            mainHandler.removeCallbacks(savePositionTask)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        // Below API 26 the method returns without calling super or changing the controller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        } else {
            return
        }
        try {
            if (playerView != null) {
                // The controller is hidden inside the small window and shown again on return to
                // full screen.
                if (isInPictureInPictureMode) {
                    playerView!!.hideController()
                } else {
                    playerView!!.showController()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        hideSystemBars()
        // The player that onStop stopped loads again when the activity comes back.
        player?.prepare()
    }

    /**
     * stop keeps the media item, so onResume can prepare it again. Playback ending here also ends
     * the save loop through onIsPlayingChanged.
     */
    override fun onStop() {
        super.onStop()
        try {
            if (player != null) {
                player!!.stop()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when the user leaves the activity, such as by pressing Home, so the clip moves into
     * picture-in-picture.
     */
    override fun onUserLeaveHint() {
        enterPictureInPicture()
    }
}
