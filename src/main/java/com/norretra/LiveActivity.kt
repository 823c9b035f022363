/*
 * Plays a live HLS stream full screen in one of three qualities, and lets the user switch quality,
 * speed, resize mode, orientation and picture-in-picture. onCreate reads the saved quality index
 * and three encoded links from Prefs, then calls startPlayback. startPlayback tears down any
 * previous player and media session and builds new ones for the link the index picks.
 * setupControls wires the on-screen buttons. The quality button saves its new index and calls
 * startPlayback again, while the speed and resize buttons change the current player and view in
 * place. Lifecycle callbacks stop, re-prepare and release the player, and request
 * picture-in-picture when the user leaves.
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
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.norretra.lib.Prefs
import com.norretra.lib.simple_code

class LiveActivity : AppCompatActivity() {

    private var player: ExoPlayer? = null
    private var playerView: StyledPlayerView? = null
    private var mediaSession: MediaSessionCompat? = null
    /**
     * Shown while a player is being built or is buffering, and hidden on any other playback state.
     * onCreate must assign it before startPlayback runs, because that call dereferences it.
     */
    var progressIndicator: CircularProgressIndicator? = null

    /**
     * Binds the control views and their click handlers. It dereferences player and playerView, so
     * onCreate calls it only after startPlayback has created both. The header text comes from the
     * title field set in onCreate, because that field shadows the activity's own title property.
     */
    private fun setupControls() {
        // --- فقط 3 لینک: 0=پایین، 1=متوسط، 2=بالا
        val title = findViewById<TextView>(R.id.P1)
        title.text = this.title

        val arrowBack = findViewById<View>(R.id.y0)
        val speed = findViewById<View>(R.id.G0)
        val pip = findViewById<ImageView>(R.id.B0)
        val resizeMode = findViewById<View>(R.id.C0)
        val orientation = findViewById<View>(R.id.D0)

        val qualityButton = findViewById<ImageView>(R.id.A0)

        // Picture-in-picture needs API 26, so the button is hidden below it, where enterPip would
        // do nothing anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pip.visibility = View.VISIBLE
        } else {
            pip.visibility = View.GONE
        }

        // Sets the icon for the index read at start. An out-of-range index from Prefs shows the
        // middle-quality icon, which matches startPlayback, since it plays the middle link for
        // such an index.
        when(qualityIndex){
            0-> qualityButton.setImageResource(R.drawable.h)
            1-> qualityButton.setImageResource(R.drawable.e)
            2-> qualityButton.setImageResource(R.drawable.f)
            else-> qualityButton.setImageResource(R.drawable.e)
        }

        arrowBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Cycles 0 → 1 → 2 → 0, and any other value jumps to 1. For example, a current 2 becomes 0
        // and is saved under qualityHd, so the next launch starts there. startPlayback then
        // rebuilds the player on the low link.
        qualityButton.setOnClickListener {
            when (qualityIndex) {
                0 -> {
                    // پایین -> متوسط
                    qualityIndex = 1
                    showToast(this, "کیفیت معمولی")
                    qualityButton.setImageResource(R.drawable.e)
                }
                1 -> {
                    // متوسط -> بالا
                    qualityIndex = 2
                    showToast(this, "کیفیت بالا")
                    qualityButton.setImageResource(R.drawable.f)
                }
                2 -> {
                    // بالا -> پایین
                    qualityIndex = 0
                    showToast(this, "کیفیت پایین")
                    qualityButton.setImageResource(R.drawable.h)
                }
                else -> {
                    // مقدار ناشناخته -> تنظیم مجدد به متوسط
                    qualityIndex = 1
                    showToast(this, "کیفیت معمولی")
                    qualityButton.setImageResource(R.drawable.e)
                }
            }
            Prefs.putInt("qualityHd", qualityIndex)
            startPlayback()
        }

        // Toggles by the current configuration rather than the last request. A device held in
        // landscape therefore switches to portrait, and a portrait one to sensor landscape.
        orientation.setOnClickListener {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                showToast(this, "LANDSCAPE")
            } else {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                showToast(this, "PORTRAIT")
            }
        }

        // Cycles 1.0 → 1.5 → 2.0 → 0.5 → 1.0, and any other value restarts at 1.0. The value is
        // kept in playbackSpeed, so a player rebuilt by a quality change starts at the same speed.
        speed.setOnClickListener {
            playbackSpeed = when (playbackSpeed) {
                1.0f -> 1.5f
                1.5f -> 2.0f
                2.0f -> 0.5f
                else -> 1.0f
            }
            showToast(this, "Playback Speed = $playbackSpeed")
            player!!.setPlaybackSpeed(playbackSpeed)
        }

        // Cycles FIT → FILL → ZOOM → FIT. Any other mode, such as one set in the layout, goes back
        // to FIT.
        resizeMode.setOnClickListener {
            if (playerView!!.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
                playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                showToast(this, "FILL")
            } else if (playerView!!.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                showToast(this, "ZOOM")
            } else {
                playerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                showToast(this, "FIT")
            }
        }

        pip.setOnClickListener {
            enterPip()
        }
    }


    /**
     * Index into the three links: 0 is low, 2 is high, and anything else is middle, as
     * startPlayback maps it.
     */
    private var qualityIndex = 0
    /**
     * The links hold encoded text rather than URIs. startPlayback decodes the chosen one through
     * simple_code.decodeBase64 just before building the media source.
     */
    private var lowLink: String? = null
    private var midLink: String? = null
    private var highLink: String? = null
    private var decorView: View? = null
    private var title: String? = null
    private var playbackSpeed = 1.0f

    /**
     * Lets content draw behind the system bars and hides them, and a swipe shows them only
     * briefly. decorView must already be set, which onCreate does before its first call.
     */
    private fun hideSystemBars() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsControllerCompat = WindowInsetsControllerCompat(window, decorView!!)
        windowInsetsControllerCompat.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsControllerCompat.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    /**
     * Re-applies the hidden system bars after each configuration change delivered here, such as
     * the one the orientation button causes.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        hideSystemBars()
    }

    /**
     * Order matters here. The views and links must be set before startPlayback, and the player
     * must exist before setupControls wires the speed button to it. The title field set here feeds
     * both the header text and the picture-in-picture title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.b)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        decorView = window.decorView
        playerView = findViewById(R.id.t1)
        progressIndicator = findViewById(R.id.r0)
        title = "پخش زنده شبکه نمونه"
        // --- گرفتن فقط 3 لینک و کیفیت پرایمری از Prefs ---
        qualityIndex = Prefs.getInt("qualityHd", 0)
        // 3 لینک دلخواه از Prefs
        lowLink =
            Prefs.getString("low", "aHR0cHM6Ly81ZTExYmUwYjJjOTNhLnN0cmVhbWxvY2submV0L2xpdmUva2FsZW1laF8xNjBwL3BsYXlsaXN0Lm0zdTg")
        midLink =
            Prefs.getString("mid", "aHR0cHM6Ly81ZTExYmUwYjJjOTNhLnN0cmVhbWxvY2submV0L2xpdmUva2FsZW1laF8yNDBwL3BsYXlsaXN0Lm0zdTg")
        highLink =
            Prefs.getString("high", "aHR0cHM6Ly81ZTExYmUwYjJjOTNhLnN0cmVhbWxvY2submV0L2xpdmUva2FsZW1laF80ODBwL3BsYXlsaXN0Lm0zdTg")
        startPlayback()
        hideSystemBars()
        setupControls()
    }

    /**
     * Rebuilds playback from scratch on each call. It releases any previous player, builds a new
     * one at the current speed, attaches it to playerView, picks and decodes the link for
     * qualityIndex, and prepares an HLS source from it. A fresh media session then exposes the new
     * player to media controls. A listener drives the retry, the loading indicator and the
     * controller in picture-in-picture.
     */
    private fun startPlayback() {
        // نمایش لودینگ
        progressIndicator!!.show()
        // The old player is released before the new one replaces it. Without this, each quality
        // change would leave the previous stream running.
        if (player != null) player!!.release()
        player = ExoPlayer.Builder(this).build()
        player!!.playWhenReady = true
        // The new player keeps the speed the speed button chose.
        player!!.setPlaybackSpeed(playbackSpeed)
        playerView!!.setPlayer(player)

        // انتخاب لینک بر اساس کیفیت و دکد Base64
        val base64: String = when (qualityIndex) {
            0 -> lowLink!!
            2 -> highLink!!
            else -> midLink!!
        }
        val uriString = simple_code.decodeBase64(base64)

        val attributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
        // Passing true lets the player handle audio focus. The network wake mode keeps the device
        // and network awake during playback, and noisy-audio handling pauses when audio output is
        // unplugged.
        player!!.setAudioAttributes(attributes, true)
        player!!.setWakeMode(C.WAKE_MODE_NETWORK)
        player!!.setHandleAudioBecomingNoisy(true)

        // آماده‌سازی HLS
        val dataSourceFactory = DefaultHttpDataSource.Factory()
        val hlsMediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
            MediaItem.fromUri(uriString)
        )
        player!!.setMediaSource(hlsMediaSource)
        player!!.prepare()
        // The previous player's session is released with it.
        mediaSession?.release()
        mediaSession = MediaSessionCompat(this, "player media")
        val mediaSessionConnector = MediaSessionConnector(mediaSession!!)
        mediaSessionConnector.setPlayer(player!!)
        mediaSession!!.setActive(true)

        player!!.addListener(object : Player.Listener {
            override fun onPlayerError(e: PlaybackException) {
                super.onPlayerError(e)
                // Two seconds later, stops, re-prepares and restarts the same player on the same
                // link, so a lasting error does not retry in a tight loop. A failure during this
                // retry is caught and logged, so it does not escape the listener.
                playerView!!.postDelayed({
                    try {
                        player!!.stop()
                        player!!.prepare()
                        player!!.play()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }, 2000)
            }

            // Only buffering shows the indicator. Ready, ended and idle all hide it, so an idle
            // player waiting for the retry after an error also hides it.
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_BUFFERING) {
                    progressIndicator!!.show()
                } else {
                    progressIndicator!!.hide()
                }
            }

            // Keeps the controller hidden whenever playback starts or stops while in
            // picture-in-picture.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (isInPictureInPictureMode && player != null) {
                        playerView!!.hideController()
                    }
                }
            }
        })
    }

    /**
     * Shows a short toast, re-shows it at each 200 ms tick of a 400 ms timer, and cancels it when
     * the timer ends. The message therefore stays about 400 ms instead of the usual short
     * duration. Any failure in building or showing it is printed and swallowed.
     */
    fun showToast(context: Context, message: String) {
        try {
            val t = Toast.makeText(context, message, Toast.LENGTH_SHORT)
            val countDownTimer: CountDownTimer =
                object : CountDownTimer(400, 200) {
                    override fun onTick(millisUntilFinished: Long) {
                        t.show()
                    }

                    override fun onFinish() {
                        t.cancel()
                    }
                }
            t.show()
            countDownTimer.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Releases the player and then the media session. A failure in the player release is printed,
     * so the session is still released.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (player != null) player!!.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mediaSession?.release()
    }

    override fun onStart() {
        super.onStart()
        // The player that onStop stopped loads its stream again when the activity comes back.
        player?.prepare()
    }

    /**
     * Stopping frees the stream's resources while the activity is hidden. The player object itself
     * is kept, so onStart can prepare it again.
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
     * Leaving by the home button or a similar action requests picture-in-picture.
     */
    override fun onUserLeaveHint() {
        enterPip()
    }

    /**
     * On API 26 and up, pausing requests picture-in-picture and leaves the player running. Below
     * that, the player is paused.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPip()
        } else {
            if (player != null) {
                player!!.pause()
            }
        }
    }

    /**
     * Hides the controller in picture-in-picture and shows it again on return to full screen.
     * Below API 26 the callback is ignored entirely, including the super call.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
            try {
                if (playerView != null) {
                    if (isInPictureInPictureMode) {
                        playerView?.hideController()
                    } else {
                        playerView?.showController()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Does nothing below API 26 or when the device lacks the picture-in-picture feature. The
     * window uses a fixed 16:9 ratio and a fixed 0,0 to 100,100 source hint. On API 31 and up,
     * seamless resize is off and auto-enter is on, and on API 33 and up the title field is shown.
     */
    private fun enterPip() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (packageManager
                    .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
            ) {
                playerView?.hideController()
                val pipBuilder = PictureInPictureParams.Builder()
                pipBuilder.setAspectRatio(Rational(16, 9))
                pipBuilder.setSourceRectHint(Rect(0, 0, 100, 100))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pipBuilder.setSeamlessResizeEnabled(
                    false
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pipBuilder.setAutoEnterEnabled(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) pipBuilder.setTitle(title)
                enterPictureInPictureMode(pipBuilder.build())
            }
        }
    }
}
