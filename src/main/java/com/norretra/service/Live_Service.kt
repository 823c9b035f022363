/*
 * Runs a live HLS audio stream in ExoPlayer inside a service and hands the player to bound clients
 * through LocalBinder. Playback starts lazily, from getPlayer or a "start_service" command.
 * startPlayer builds the player, then one background thread loads the artwork with Glide and posts
 * setUpNotification to the main looper, which creates the media session and the player
 * notification. The notification listener moves the service into and out of the foreground, and
 * onDestroy releases the notification, player and session.
 */
package com.norretra.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.norretra.MainActivity
import com.norretra.R
import com.norretra.lib.Prefs
import com.norretra.lib.simple_code

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors

class Live_Service : Service() {

    companion object {
        /**
         * Returns null until loadArtwork has finished, or if loading failed. The large-icon
         * callback reads it, so the notification then has no large icon.
         */
        fun getArtwork(service: Live_Service): Bitmap? {
            return service.artwork
        }

        /**
         * Must run off the main thread because submit().get() blocks until Glide has decoded the
         * bitmap. Failures only leave artwork null; the post below sits after the catches, so the
         * notification is set up either way.
         */
        private fun loadArtwork(service: Live_Service, context: Context, handler: Handler) {
            try {
                service.artwork = Glide.with(context)
                    .asBitmap()
                    .load("file:///android_asset/pic/radio.jpg")
                    .transform(CenterCrop())
                    .override(800, 800)
                    .submit()
                    .get()
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Posting to the main looper keeps the session and notification setup off the executor
            // thread.
            handler.post { setUpNotification(service,context) }
        }

        private fun setUpNotification(service: Live_Service ,context: Context) {
            // The title and text are fixed. The content intent reopens MainActivity with
            // SINGLE_TOP, so an instance already on top is reused. FLAG_IMMUTABLE is required for
            // PendingIntents on newer Android versions.
            service.descriptionAdapter = object : PlayerNotificationManager.MediaDescriptionAdapter {
                override fun createCurrentContentIntent(player: Player): PendingIntent {
                    val intent = Intent(context, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                    intent.action = Intent.ACTION_MAIN
                    return PendingIntent.getActivity(
                        service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                }

                override fun getCurrentContentTitle(player: Player): CharSequence {
                    return "رادیو نمونه"
                }

                // The bitmap is returned synchronously, so the callback is never used.
                override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
                    return Live_Service.getArtwork(service)
                }

                override fun getCurrentContentText(player: Player): CharSequence {
                    return "پخش زنده رادیویی شبکه نمونه"
                }
            }

            val notificationListener: PlayerNotificationManager.NotificationListener =
                object : PlayerNotificationManager.NotificationListener {
                    // While playback is ongoing the posted notification (id 502) keeps the service
                    // in the foreground. Otherwise stopForeground(false) leaves foreground state
                    // but keeps the notification visible.
                    override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                        if (ongoing)
                            service.startForeground(notificationId, notification);
                        else
                            service.stopForeground(false);
                    }

                    // Removing the notification stops the service, which leads to onDestroy and
                    // releasePlayer.
                    override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
                        service.stopSelf()
                    }
                }

            // A new session is made on each setup; releasePlayer releases it along with the
            // player.
            service.mediaSession = MediaSessionCompat(service, "player radio")

            // The connector routes media-button and transport commands from the session to the
            // player.
            val mediaSessionConnector = MediaSessionConnector(checkNotNull(service.mediaSession))
            mediaSessionConnector.setPlayer(service.player)

            checkNotNull(service.mediaSession).setActive(true)
            val mediaSessionToken: MediaSessionCompat.Token =
                checkNotNull(service.mediaSession).sessionToken

            // initializing notification manager
            service.notificationManager = PlayerNotificationManager
                .Builder(service, 502, "player channel")
                .setChannelNameResourceId(R.string.player_channel_name)
                .setChannelDescriptionResourceId(R.string.player_channel_name)
                .setSmallIconResourceId(R.drawable.player_notification_icon)
                .setMediaDescriptionAdapter(service.descriptionAdapter)
                .setNotificationListener(notificationListener)
                .build()

            checkNotNull(service.notificationManager).setUseFastForwardAction(false)

            // configuring notification manager
            checkNotNull(service.notificationManager).setUseNextAction(false)
            checkNotNull(service.notificationManager).setUsePreviousAction(false)
            checkNotNull(service.notificationManager).setUseRewindAction(false)
            // Linking the session token ties the notification's media style to this session.
            checkNotNull(service.notificationManager).setMediaSessionToken(mediaSessionToken)

            // Attaching the player is what lets the manager post its notification, so it comes
            // after all the configuration above.
            service.notificationManager?.setPlayer(service.player)


        }
    }

    /**
     * Null until startPlayer runs and again after releasePlayer. getPlayer and onStartCommand
     * check it so a second player is not built.
     */
    private var player: ExoPlayer? = null

    private var notificationManager: PlayerNotificationManager? = null
    private var mediaSession: MediaSessionCompat? = null
    /**
     * Assigned only in setUpNotification, so it must not be read before that post has run.
     */
    private lateinit var descriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter
    private var artwork: Bitmap? = null

    // additional variables
    private var streamLink: String? = null
    private var streamTitle: String? = null

    // instance of local binder
    private val binder: LocalBinder = LocalBinder()

    // returns the player, starting it first if needed
    fun getPlayer(): ExoPlayer? {
        // Calling this from a bound client starts the stream as a side effect.
        if (player == null) {
            this.startPlayer(this)
        }
        return player
    }

    /**
     * Every bind gets the same binder; clients reach the service through LocalBinder.service.
     */
    override fun onBind(intent: Intent?): IBinder {
        return binder
        // returning object of Local Binder on bind
    }

    /**
     * The player is not created here; it waits for a start command or a getPlayer call.
     */
    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    private fun releasePlayer() {
        // for releasing out all resources
        if (notificationManager != null) {
            // Detaching first stops the manager from posting updates for a player about to be
            // released.
            notificationManager?.setPlayer(null)
        }

        // This id matches the one given to PlayerNotificationManager.Builder. Cancelling it
        // through the system service removes the notification even if the manager still had it
        // posted.
        val notificationId = 502
        val notificationManager =
            this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)

        if (player != null) {
            // Setting the field to null lets a later getPlayer or start command build a fresh
            // player.
            player!!.release()
            player = null
        }
        // setUpNotification makes a new session for each player, so this one goes with it.
        mediaSession?.release()
        mediaSession = null
    }

    private fun startPlayer(context: Context) {
        // Seek steps are 5 s back and 10 s forward.
        player = ExoPlayer.Builder(context)
            .setSeekBackIncrementMs(5000)
            .setSeekForwardIncrementMs(10000)
            .build()

        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .build()

        val defaultAudio = "aHR0cHM6Ly81ZTExYmUwYjJjOTNhLnN0cmVhbWxvY2submV0L2xpdmUva2FsZW1laF9hYWMvcGxheWxpc3QubTN1OA"

        // The "audio" preference must hold a Base64 text, because it goes through decodeBase64
        // just as the default constant does.
        val streamLink = Prefs.getString("audio",defaultAudio)

        val dataSourceFactory = DefaultHttpDataSource.Factory()
        val mediaSource: HlsMediaSource = HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(simple_code.decodeBase64(streamLink)))

        player!!.setMediaSource(mediaSource)
        // Passing true lets the player handle audio focus, pausing when another app takes it.
        player!!.setAudioAttributes(audioAttributes, true)
        // A network wake mode holds wake and Wi-Fi locks while playing, so the stream keeps
        // loading with the screen off.
        player!!.setWakeMode(C.WAKE_MODE_NETWORK)
        player!!.setHandleAudioBecomingNoisy(true)
        // Preparing with playWhenReady starts sound once enough is buffered. REPEAT_MODE_ALL
        // replays the item if the stream ends.
        player!!.prepare()
        player!!.playWhenReady = true
        player!!.repeatMode = Player.REPEAT_MODE_ALL

        // A single-thread executor runs the blocking artwork load. The notification appears only
        // after that attempt finishes.
        val executor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())

        executor.execute { loadArtwork(this,context,handler) }
        // The thread ends once the artwork load has run.
        executor.shutdown()

    }

    // inner local binder class which extends the binder class
    inner class LocalBinder : Binder() {
        // service returning method
        val service: Live_Service
            get() = this@Live_Service
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // "start_service" stores the extras and builds the player only once, so repeated start
        // commands leave a running stream alone. Any other action, or a null intent, stops the
        // service.
        when (intent?.action) {
            "start_service" -> {
                streamLink = intent.getStringExtra("link")
                streamTitle = intent.getStringExtra("title")
                if (player == null) {
                    this.startPlayer(this)
                }
            }
            "stop_service" -> {
                this.stopSelf()
            }
            else -> this.stopSelf()
        }
        return START_NOT_STICKY
        // value determines the behaviour of service restarting
        // here the system does not restart the service after it is killed
    }
}
