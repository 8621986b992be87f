/*
 * Plays a radio stream inside an Android service that can be both started and bound. The service
 * holds at most one ExoRadioPlayer at a time, along with a Wi-Fi lock and a playback notification.
 * Playback begins from an ACTION_PLAY_RADIO start intent or from a direct setPlaybackUri call
 * through MediaBinder: the player is built or reused, the lock and notification are set up, and
 * the URI is handed over, after which the prepared callback starts the player. The notification
 * broadcast, a player error, stopPlayback and onDestroy all end in destroyMediaPlayer, which drops
 * the player, the lock and the notification together. onCreate must run first because it sets
 * mContext, wifiLock and the stop receiver that the other methods rely on.
 */
package fi.lanrovia.hbx.mediaplayer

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
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log

import androidx.core.app.NotificationCompat

class ExoRadioPlayerService : Service(), AudioManager.OnAudioFocusChangeListener,
    LanroviaMediaPlayer.OnErrorListener,
    LanroviaMediaPlayer.OnPreparedListener {


	/**
	 * Null while nothing is playing; destroyMediaPlayer resets it, so the next setPlaybackUri
	 * creates a fresh instance.
	 */
	var player: ExoRadioPlayer? = null
	lateinit var mContext: Context
	private val binder = MediaBinder()
	lateinit var wifiLock: WifiManager.WifiLock
	/**
	 * Volume that getVolume reports when no player exists; it survives player teardown.
	 */
	private var lastVolume: Float = 1.0f
	/**
	 * Target for forwardMessage; while it is null, messages are dropped.
	 */
	private var messenger: Messenger? = null
	private var stopReceiver: BroadcastReceiver? = null

	override fun onDestroy() {

		destroyMediaPlayer()
		unregisterReceiver(stopReceiver)
		super.onDestroy()
	}

	/**
	 * An existing player is stopped and reused for the new URI; otherwise a new one is created and
	 * wired to this service's error and prepared callbacks. The player actually starts later, in
	 * onPrepared.
	 */
	fun setPlaybackUri(uri : Uri, headers: PlaybackHeaders? = null) {

		wifiLock.acquire()

		player?.let {
			it.stopPlayback();
		} ?: run {
			player = ExoRadioPlayer(mContext, true).also {
				it.initMediaPlayer(mContext)
				it.setOnHBErrorListener(this)
				it.setOnHBPreparedListener(this)
			}
		}
		wifiLock.acquire()
		val CHANNEL_ID = "fi.lanrovia.hbx.mediaplayer"

		// On Android O and later the channel must exist before a notification can use CHANNEL_ID;
		// creating it again on every call does not add a duplicate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val chan = NotificationChannel(
				CHANNEL_ID,
				"Radio service",
				NotificationManager.IMPORTANCE_LOW
			)
			chan.lightColor = Color.BLUE
			chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

			val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			manager.createNotificationChannel(chan)
		}


		val notificationBuilder =
			NotificationCompat.Builder(mContext, CHANNEL_ID)

		notificationBuilder.setTicker("Playing ")

		notificationBuilder.setSmallIcon(R.drawable.selector_btn_play)

		notificationBuilder.setOngoing(true)

		notificationBuilder.setContentTitle(mContext.getResources().getString(R.string.app_name))
			.setContentText("Playing: Radio")

		// Tapping and dismissing the notification both broadcast ACTION_DELETE, which the receiver
		// registered in onCreate turns into destroyMediaPlayer.
		notificationBuilder.setContentIntent(
			PendingIntent.getBroadcast(
				mContext,
				0,
				Intent(ACTION_DELETE),
				0
			)
		)
		notificationBuilder.setDeleteIntent(
			PendingIntent.getBroadcast(
				mContext,
				0,
				Intent(ACTION_DELETE),
				0
			)
		)
		val manager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		val notification = notificationBuilder.build()
		notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT or Notification.FLAG_ONLY_ALERT_ONCE or Notification.FLAG_AUTO_CANCEL
		// On O and later the service moves to the foreground with this notification; earlier
		// versions only post it under NOTIFICATION_ID, which destroyMediaPlayer later cancels.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(3, notification)
		} else {
			manager.notify(NOTIFICATION_ID, notification)
		}
		player?.setVideoURI(uri, headers)

	}

	/**
	 * Reached from the stop receiver, onError, stopPlayback and onDestroy, possibly more than
	 * once. The lock is released only if held and the player call is null-checked, so a repeat
	 * call finds nothing left to free.
	 */
	private fun destroyMediaPlayer() {

		if (wifiLock.isHeld) wifiLock.release()
		stopForeground(true)
		player?.release(true)
		player = null

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true)
		} else {
			val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			notificationManager.cancel(NOTIFICATION_ID)
		}

	}
	override fun onAudioFocusChange(focusChange: Int) {
		// unused in ExoService
	}
	override fun onBind(arg0: Intent): IBinder {
		return binder
	}

	override fun onCreate() {
		super.onCreate()
		mContext = applicationContext
		wifiLock = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).createWifiLock(
			WifiManager.WIFI_MODE_FULL_HIGH_PERF,
			"lanrovia_radio_lock"
		)
		// acquire() is called repeatedly, so a single release() must free the lock
		wifiLock.setReferenceCounted(false)
		val filter = IntentFilter()
    filter.addAction(ACTION_DELETE)
    // A stop broadcast ends playback but leaves the service itself running and bound.
    stopReceiver = object:BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        destroyMediaPlayer()
      }

    }
    registerReceiver(stopReceiver, filter)

	}

	/**
	 * Any player error tears down playback; returning true reports the error as handled.
	 */
	override fun onError(what: Int, extra: Int): Boolean {
		Log.e("client.MediaService", "An error has occurred: $what, $extra")
		destroyMediaPlayer()
		return true
	}

	override fun onPrepared() {
		player?.start()
	}

	/**
	 * Only ACTION_PLAY_RADIO is handled: a data URI starts playback and a missing one stops it.
	 * START_NOT_STICKY keeps the system from recreating the service after it is killed.
	 */
	override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
		when (intent.action) {
		  ACTION_PLAY_RADIO -> {
		    intent.data?.let {
			    setPlaybackUri(it)
				} ?: run {
				stopPlayback()
			}
		  }
		}

		return START_NOT_STICKY
	}



	override fun setErrorMessage(message: String?) {

	}

	fun setMessenger(messenger: Messenger?) {
		this.messenger = messenger;
	}

	/**
	 * Sends a copy so the caller's Message stays unchanged; a RemoteException from the receiving
	 * side is only logged.
	 */
	fun forwardMessage(msg: Message?) {
		if (messenger == null) return
		try {
			val whatMsg: Message = Message()
			whatMsg.copyFrom(msg)
			messenger!!.send(whatMsg)
		} catch (e : RemoteException) {
			Log.w("client.MediaService", "Exception sending message", e);
		}
	}


	/**
	 * Lets a client in the same process reach the service instance directly.
	 */
	inner class MediaBinder : Binder() {
		val service: ExoRadioPlayerService
		get() = this@ExoRadioPlayerService
	}
	companion object {
		const val ACTION_PLAY_RADIO = "fi.lanrovia.hbx.action.PLAY_RADIO"
		const val ACTION_DELETE = "fi.lanrovia.hbx.action.STOP_RADIO_INTENT"
		const val NOTIFICATION_ID = 1

	}

	fun getVolume(): Float {
		return player?.volume ?: lastVolume
	}

	fun setVolume(volume: Float) {
		player?.setVolume(volume)
		lastVolume = volume
	}

	fun isPlaying(): Boolean {
		return (player?.isPlaying ?: false)
	}

	fun startPlayback() {
		player?.openVideo()
	}

	fun stopPlayback() {
		destroyMediaPlayer()
	}


}
