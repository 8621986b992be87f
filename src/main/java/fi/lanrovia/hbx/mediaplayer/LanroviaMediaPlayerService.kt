/*
 * Runs radio playback inside a started and bound Android service. A PLAY_RADIO start intent
 * creates or reuses one InternalAudioPlayer, holds a high-performance Wi-Fi lock and posts an
 * ongoing notification, which on Android O and later backs a foreground service. It then hands the
 * intent's URI to the player, whose prepared callback starts playback and whose error callback
 * tears everything down. destroyMediaPlayer is the one teardown path: errors, the stop broadcast,
 * a null restart intent, stopPlayback and onDestroy all reach it. Bound clients reach the service
 * through MediaBinder and may register a Messenger, to which forwardMessage relays copies of
 * messages.
 */
package fi.lanrovia.hbx.mediaplayer

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log

import androidx.core.app.NotificationCompat

class LanroviaMediaPlayerService : Service(), AudioManager.OnAudioFocusChangeListener, LanroviaMediaPlayer.OnErrorListener, LanroviaMediaPlayer.OnPreparedListener {

    /**
     * Returned from every onBind, so in-process clients call getService() and use the public
     * playback methods directly.
     */
    private val binder = MediaBinder()
    private var player: InternalAudioPlayer? = null
    private var messenger: Messenger? = null
    private var wifiLock: WifiManager.WifiLock? = null
    private lateinit var mContext: Context
    private var stopReceiver: BroadcastReceiver? = null
    inner class MediaBinder : Binder() {
        fun getService(): LanroviaMediaPlayerService = this@LanroviaMediaPlayerService
    }

    override fun onAudioFocusChange(focusChange: Int) {}

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext

        wifiLock = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager)
            .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "lanrovia_radio_lock")
        // The lock is not reference-counted, so the repeated acquire calls in onStartCommand hold
        // it only once, and the single release in destroyMediaPlayer frees it.
        wifiLock?.setReferenceCounted(false)

        val filter = IntentFilter()
        filter.addAction(ACTION_DELETE)
        // Any ACTION_DELETE broadcast, including those the notification sends, tears down the
        // player, lock and notification while the service itself keeps running.
        stopReceiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                destroyMediaPlayer()
            }
        }
        registerReceiver(stopReceiver, filter)
    }

    override fun onDestroy() {
        destroyMediaPlayer()
        // This balances the registerReceiver in onCreate; destroyMediaPlayer runs first, so the
        // lock and notification are released even if the receiver never fired.
        unregisterReceiver(stopReceiver)
        super.onDestroy()
    }

    override fun onError(what: Int, extra: Int): Boolean {
        Log.e("client.MediaService", "An error has occurred: $what, $extra")

        // An error has occured, stop the AudioPlayer
        destroyMediaPlayer()

        // Returning true marks the error as handled by this service.
        return true
    }

    override fun setErrorMessage(msg: String?) {}

    override fun onPrepared() {
        // Called through the prepared listener registered in onStartCommand, so playback begins
        // only once the player reports it is ready.
        player!!.start()
    }

    @SuppressLint("WakelockTimeout")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            // If the Intent is null (due to the service restarting), stop the entire MediaPlayer
            destroyMediaPlayer()
        } else if (ACTION_PLAY_RADIO == intent.action) {
            // The stream URI comes from the intent's data and must be set, because it is
            // dereferenced with !! when it is handed to the player below.
            val data = intent.data

            wifiLock?.acquire()
            if (player == null) {
                // No player exists, create a new MediaPlayer and set this class as a listener
                // to several events.
                player = InternalAudioPlayer()
                player!!.initMediaPlayer(mContext)
                player!!.setOnHBErrorListener(this)
                player!!.setOnHBPreparedListener(this)
            } else {
                // An existing player is kept along with its listeners, and only its current
                // playback is stopped before the new URI is set below.
                player!!.stopPlayback()
            }

            wifiLock!!.acquire()

            // Notification channels exist only from Android O on; re-creating a channel with the
            // same ID on every play does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Radio service", NotificationManager.IMPORTANCE_NONE)
                channel.lightColor = Color.BLUE
                channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }

            val notificationBuilder = NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
            // Both the content intent and the delete intent broadcast ACTION_DELETE, so tapping or
            // dismissing the notification stops playback through stopReceiver.
            notificationBuilder.setTicker("Playing ")
                .setSmallIcon(R.drawable.selector_btn_play)
                .setOngoing(true)
                .setContentTitle(mContext.resources.getString(R.string.app_name))
                .setContentText("Playing: Radio")
                .setContentIntent(PendingIntent.getBroadcast(mContext, 0,
                    Intent(ACTION_DELETE), 0))
                .setDeleteIntent(PendingIntent.getBroadcast(mContext, 0,
                    Intent(ACTION_DELETE), 0))

            val notificationManager =
                mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notification = notificationBuilder.build()

            // The flags are ORed in after build, so they add to the flags the builder already set
            // rather than replacing them.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL or Notification.FLAG_ONLY_ALERT_ONCE or Notification.FLAG_ONGOING_EVENT

            // From Android O the notification is attached to the foreground service under
            // NOTIFICATION_CHANNEL_SERVICE. Earlier versions only post it under NOTIFICATION_ID,
            // which is why teardown cancels that ID on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForeground(NOTIFICATION_CHANNEL_SERVICE, notification)
            else
                notificationManager.notify(NOTIFICATION_ID, notification)

            // By this point player is non-null, because the branch above either created it or kept
            // it.
            player?.setVideoURI(data!!)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    fun startPlayback() {
        // Does nothing when no player exists, for example after an error or a stop broadcast has
        // destroyed it.
        player?.openVideo()
    }

    fun stopPlayback() {
        destroyMediaPlayer()
    }

    fun isPlaying(): Boolean {
        // Reports false when no player exists.
        return player?.isPlaying() ?: false
    }

    fun setMessenger(messenger: Messenger?) {
        this.messenger = messenger
    }

    private fun destroyMediaPlayer() {
        // The isHeld check lets teardown run several times, from errors, broadcasts, stopPlayback
        // and onDestroy.
        if (wifiLock != null && wifiLock!!.isHeld) {
            wifiLock?.release()
        }
        this.stopForeground(true)

        player?.release(true)
        // Clearing the reference makes the next PLAY_RADIO build a fresh player and register this
        // service as its listener again.
        player = null

        // On O and later this stops the foreground state again; before O it cancels the
        // notification that onStartCommand posted with notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) this.stopForeground(true)
        else (application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
            NOTIFICATION_ID
        )
    }

    /**
     * Returns quietly when no messenger is set. A fresh Message is filled with copyFrom, so the
     * caller keeps its original, and a dead remote messenger is only logged.
     */
    fun forwardMessage(message: Message?) {
        if (messenger == null) return

        try {
            val msg = Message()
            msg.copyFrom(message)
            messenger!!.send(msg)
        } catch (e: RemoteException) {
            // The messenger is dead
            Log.w("client.MediaService", "Exception sending message", e)
        }
    }

    companion object {
        // Unique Identification Number for the Notification.
        const val NOTIFICATION_ID = 1
        /**
         * Sent by the notification's intents and handled by stopReceiver; it is public, so other
         * code can broadcast it to stop playback.
         */
        const val ACTION_DELETE = "fi.lanrovia.hbx.action.STOP_RADIO_INTENT"
        const val ACTION_PLAY_RADIO = "fi.lanrovia.hbx.action.PLAY_RADIO"
        private const val NOTIFICATION_CHANNEL_ID = "fi.lanrovia.hbx.mediaplayer"
        /**
         * The foreground notification ID used on O and later, kept separate from NOTIFICATION_ID,
         * which is used before O.
         */
        private const val NOTIFICATION_CHANNEL_SERVICE = 3
    }

}
