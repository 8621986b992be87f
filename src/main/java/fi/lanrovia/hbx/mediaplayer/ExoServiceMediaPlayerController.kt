/*
 * Adapts the LanroviaMediaPlayerBase interface to ExoRadioPlayerService, so playback runs in that
 * service rather than in this object. bindVideo both starts the service with an ACTION_PLAY_RADIO
 * intent carrying the URI and binds to it. Once onServiceConnected stores the service, calls such
 * as openVideo, setVolume and isPlaying forward to it. The shared state is isBound, radioService
 * and dataUri, the last URI, which lets resume and openVideo rebind without being given it again.
 * Seeking, tracks, subtitles and pause do nothing, and the stream is always reported as live.
 */
package fi.lanrovia.hbx.mediaplayer

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.net.Uri
import android.os.IBinder
import android.util.Log

class ExoServiceMediaPlayerController(val mContext: Context, isForTv: Boolean) :
	LanroviaMediaPlayerBase(), AudioManager.OnAudioFocusChangeListener {
	private var isBound: Boolean = false
	/**
	 * Volume returned while unbound; setVolume keeps it current even when the call also reaches
	 * the service.
	 */
	private var savedVolume: Float

	private var radioService:ExoRadioPlayerService? = null
	private var dataUri : Uri? = null

	/**
	 * isBound is cleared first so a second call returns early. radioService is expected to be
	 * non-null whenever isBound is true, since onServiceConnected sets both together.
	 */
	private fun unbindRadioService() {
		if (isBound && mConnection != null) {
			isBound = false
			radioService!!.stopPlayback()
			mContext.unbindService(mConnection!!)
		}
	}

	private val mConnection: ServiceConnection? = object : ServiceConnection {
		override fun onServiceConnected(name: ComponentName, service: IBinder) {
			Log.d(TAG, "Connected to the service$name")
			isBound = true

			// The cast relies on the binder being the in-process MediaBinder that
			// ExoRadioPlayerService.onBind returns.
			val binder = service as ExoRadioPlayerService.MediaBinder
			radioService = binder.service
			// openVideo now sees isBound as true and asks the service to start its player.
			openVideo()
		}

		// Cancels every notification of this app, not only the playback one, and detaches the
		// messenger before dropping the service reference.
		override fun onServiceDisconnected(name: ComponentName) {
			Log.d(TAG, "Disconnected from the service$name")
			isBound = false
			radioService?.stopPlayback();
			val notificationManager =  mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			notificationManager.cancelAll();
			radioService?.setMessenger(null);
			radioService = null
		}

		override fun onNullBinding(name: ComponentName?) {
			Log.w(TAG, "Null binding died: $name");
		}

		override fun onBindingDied(name: ComponentName?) {
			Log.w(TAG, "Binding died: $name");

		}
	}

	fun bindVideo() {
		bindVideo(null);
	}
	/**
	 * Example: bindVideo(null) with no dataUri returns at once, while with dataUri set the stored
	 * URI is sent again. A non-null uri replaces dataUri. When already bound nothing happens, so a
	 * new URI must go through setVideoURI.
	 */
	fun bindVideo(uri: Uri?) {
		if (uri == null && dataUri == null) return;

		if (!isBound) {
			val serviceIntent = Intent(mContext, ExoRadioPlayerService::class.java)
			uri?.let {
				serviceIntent.data = it;
				dataUri = uri;
			} ?: dataUri?.let {
				serviceIntent.data = it;
			}
			serviceIntent.action = ExoRadioPlayerService.ACTION_PLAY_RADIO
			// Starting the service before binding means it receives the URI through onStartCommand
			// and does not rely on the binding alone to stay started.
			mContext.startService(serviceIntent)
			mConnection?.let {
				mContext.bindService(serviceIntent, it, Context.BIND_AUTO_CREATE)
			}
		}
	}
	/**
	 * Every focus change, whether gain or loss, unbinds and so stops playback.
	 */
	override fun onAudioFocusChange(focusChange: Int) {
		suspend()
	}

	override fun buildTrackName(groupIndex: Int, trackIndex: Int): String {
		return  ""
	}

	override fun canSeekBackward(): Boolean {
		return false
	}

	override fun canSeekForward(): Boolean {
		return false
	}

	override fun destroy() {
		if (isBound) unbindRadioService()
	}

	override fun enableSubtitle(enable: Boolean) {
		// Not implemented
	}

	override fun getAudioTrackCapability(): AudioTrackCapability? {
			return null;
		}

	override fun getCurrentPosition(): Int {
			return -1;
		}

	override fun getDuration(): Int {
			return -1
		}

	override fun getSelectedTrack(trackType: Int): Int {
		return 0;
	}

	override fun getSubtitleCapability(): SubtitleCapability? {
			return null
		}

	override fun getTrackCount(trackType: Int): Int {
		return 0
	}

	override fun getTrackInfo(index: Int): LanroviaTrackInfo {
		Log.w(TAG, "getTrackInfo not implemented");
		return LanroviaTrackInfo.UNKNOWN;
	}

	override fun getTracksInfo(index: Int): List<LanroviaTrackInfo> {
		Log.w(TAG, "getTracksInfo not implemented");

		val tracks = emptyList<LanroviaTrackInfo>();
		return tracks;
	}

	override fun getVolume(): Float {
			if (isBound && radioService != null) {
				return radioService!!.getVolume()
			}
			return savedVolume;
		}

	override fun initMediaPlayer(context: Context) {
		// Not implemented
	}

	override fun isLive(): Boolean = true

	override fun isPlaying(): Boolean {
			return if (!isBound) false else radioService!!.isPlaying()
		}

	/**
	 * While unbound this only rebinds with dataUri; the start call to the service then comes from
	 * onServiceConnected.
	 */
	override fun openVideo() {
		if (!isBound) {
			if (dataUri != null) {
				val uri = dataUri;
				bindVideo(uri);
			}
			return;
		}
		radioService!!.startPlayback()
	}

	override fun pause() {
		// No such thing in ExoService
	}

	override fun release(releaseAll: Boolean) {
		if (isBound) unbindRadioService()
	}

	override fun resume() {
		if (!isBound) bindVideo()
	}

	override fun scaleVideoView() {
		// Does nothing
	}

	override fun seekTo(msec: Int) {

	}

	override fun setVideoURI(uri: Uri) {
		if (isBound) {

			dataUri = uri;
			radioService?.setPlaybackUri(uri);
		} else {
			bindVideo(uri);
		}
	}

	/**
	 * When already bound, the trailing bindVideo call returns at its isBound check, so only the
	 * direct setPlaybackUri takes effect.
	 */
	override fun setVideoURI(uri: Uri, headers: PlaybackHeaders?) {
		if (isBound) {

			dataUri = uri;
			radioService?.setPlaybackUri(uri, headers);
		}
		bindVideo(uri);
	}

	override fun setVolume(volume: Float) {
		if (isBound && radioService != null) {
			radioService!!.setVolume(volume);
		}
		savedVolume = volume;
	}


	override fun setupSurfaceView() {
		// Not implemented in this context.
	}

	override fun start() {
		radioService?.startPlayback()
	}

	override fun stopPlayback() {
		unbindRadioService()
	}

	override fun suspend() {
		if (isBound) unbindRadioService()
	}

	override fun toggleDebug(): String {
		return "Enable debug";
	}
	init {
		savedVolume = 1.0f
	}
	companion object {
		private val TAG = ExoRadioPlayerService::class.java.simpleName
	}
}
