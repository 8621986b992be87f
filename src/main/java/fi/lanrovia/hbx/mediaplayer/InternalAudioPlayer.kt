/*
 * Wraps an Android MediaPlayer for audio-only playback behind the LanroviaMediaPlayerBase API.
 * initMediaPlayer must run first: it stores the context, builds the player with music audio
 * attributes and registers this object for buffering, error, info, completion and prepared
 * callbacks. Each of these callbacks is forwarded to the matching listener held by the base class.
 * setVideoURI records the URI and sets it as the data source, openVideo prepares asynchronously,
 * and resume resets, prepares synchronously and starts. Duration, position, track, seek and
 * subtitle queries return fixed values.
 */
package fi.lanrovia.hbx.mediaplayer

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import java.io.IOException

class InternalAudioPlayer : LanroviaMediaPlayerBase(),
    MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnBufferingUpdateListener {

    /**
     * Kept so that resume can set the same data source again after a reset.
     */
    var videoUri: Uri? = null
    /**
     * Set by initMediaPlayer and cleared by release; the methods that use !! on it need it to be
     * set.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Needed by setDataSource; it is stored by initMediaPlayer.
     */
    var context: Context? = null
    /**
     * prepareAsync throws IllegalStateException if no data source is set; that case goes to the
     * error listener.
     */
    override fun openVideo() {
        try {
            mediaPlayer!!.prepareAsync()
        } catch (e: IllegalStateException) {
            mOnErrorListener.onError(1,1)
        }
    }

    override fun preferredPeakBitRate(bitRate: Int) {
    }

    override fun getAudioTrackCapability() : AudioTrackCapability? = null

    override fun getSubtitleCapability() : SubtitleCapability? = null

    override fun setupSurfaceView() {
    }

    /**
     * setDataSource needs the idle state, so the player is reset first (as after suspend()). An
     * IOException goes to the error listener and start() is skipped.
     */
    override fun resume() {
        try {
            mediaPlayer!!.reset()
            mediaPlayer!!.setDataSource(context!!, videoUri!!)
            mediaPlayer!!.prepare()
        } catch (e: IOException) {
            e.printStackTrace()
            mOnErrorListener.onError(1,1)
            return
        }
        // This is reached only when prepare returned without an IOException, so the player is in
        // the prepared state.
        mediaPlayer!!.start()
    }

    override fun pause() {
        mediaPlayer!!.pause()
    }

    override fun suspend() {
        mediaPlayer!!.reset()
    }

    override fun destroy() {
        // Do notting
    }

    override fun getDuration(): Int = 0

    override fun getTrackCount(trackType: Int): Int =  0

    override fun buildTrackName(trackType: Int, trackIndex: Int): String? = null

    override fun getTracksInfo(trackType: Int): List<LanroviaTrackInfo> = listOf()

    override fun getTrackInfo(rId: Int) : LanroviaTrackInfo? = null

    override fun getSelectedTrack(type: Int): Int = 0

    /**
     * Kept here and returned by getVolume, starting at full volume (1).
     */
    private var volume : Float = 1f
    override fun getVolume(): Float = volume
    override fun setVolume(volume: Float) { this.volume = volume }

    /**
     * MediaPlayer reports a duration of -1 when none is known, as with a live stream, and that is
     * read as live; with no player the result is false.
     */
    override fun isLive(): Boolean =  if (mediaPlayer != null) mediaPlayer!!.getDuration() == -1 else false

    override fun stopPlayback() {
        if (mediaPlayer != null) {
            // stop throws IllegalStateException in states such as idle; swallowing it lets reset
            // still run, which returns the player to idle.
            try {
                mediaPlayer!!.stop()
            } catch (e: IllegalStateException) {
            }
            mediaPlayer!!.reset()
        }
    }

    override fun getCurrentPosition(): Int  = 0

    override fun seekTo(msec: Int) {
        // Not implemented
    }

    /**
     * The headers are not used, so this behaves the same as the one-argument overload.
     */
    override fun setVideoURI(uri: Uri, headers: PlaybackHeaders?) {
        videoUri = uri
        try {
            // Before initMediaPlayer runs, only the URI is stored, and resume applies it later.
            if (mediaPlayer != null) {
                // reset returns the player to idle so that a new data source is accepted even when
                // one was already set.
                mediaPlayer!!.reset()
                mediaPlayer!!.setDataSource(context!!, videoUri!!)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            mOnErrorListener.onError(1,1)
        }
    }

    override fun setVideoURI(uri: Uri) {
        videoUri = uri
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.reset()
                mediaPlayer!!.setDataSource(context!!, videoUri!!)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            mOnErrorListener.onError(1,1)
        }
    }

    override fun isPlaying(): Boolean {
        return if (mediaPlayer != null) mediaPlayer!!.isPlaying else false
    }

    override fun enableSubtitle(enable: Boolean) {
        // Not implemented
    }

    override fun canSeekBackward(): Boolean {
        return false
    }

    override fun canSeekForward(): Boolean {
        return false
    }

    override fun start() {
        mediaPlayer!!.start()
    }

    /**
     * setAudioAttributes needs API level 21, hence the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initMediaPlayer(context: Context) {
        this.context = context
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        // Registering this object sends every MediaPlayer callback through the forwarding methods
        // below.
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setOnInfoListener(this)
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnPreparedListener(this)
        this.mediaPlayer = mediaPlayer
    }

    override fun toggleDebug() : String? { return "" }

    override fun scaleVideoView() {
        // Not implemented
    }

    override fun onCompletion(mp: MediaPlayer) {
        mOnCompletionListener.onCompletion()
    }

    override fun onPrepared(mp: MediaPlayer) {
        mOnPreparedListener.onPrepared()
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        mOnErrorListener.onError(what, extra)
        // Returning false means MediaPlayer also calls the completion callback after an error, so
        // onCompletion follows.
        return false
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        mOnInfoListener.onInfo(what, extra)
        return false
    }

    override fun release(releaseSurface: Boolean) {
        // Safe-call so that a repeated release is a no-op; the null afterwards makes isPlaying and
        // isLive return false. The releaseSurface flag is not used.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        // percent is the buffered share of the content, from 0 to 100.
        mOnBufferingUpdateListener.onBufferingUpdate(percent)
    }

    companion object
}
