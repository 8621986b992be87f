/*
 * Adapts an ExoPlayer audio player to the LanroviaMediaPlayerBase contract by turning ExoPlayer
 * listener callbacks into MediaPlayer-style info, buffering, completion and error callbacks on the
 * base class's listeners. The ExoPlayer is built lazily on the first read of exoPlayer, and this
 * object is added as its Player.Listener at that point. release discards it and installs a fresh
 * lazy, so the next access builds a new player with the listener attached again. setVideoURI
 * stores the URI and calls openVideo, which sets the media item, prepares, reports prepared and
 * starts playback; resume and live-window errors go through openVideo the same way. Track,
 * subtitle and surface methods return fixed values or do nothing.
 */
package fi.lanrovia.hbx.mediaplayer

import android.annotation.TargetApi
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import android.widget.FrameLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.video.VideoSize
import java.text.NumberFormat
import java.util.Locale
import kotlin.Deprecated

class ExoRadioPlayer(mContext: Context, debug: Boolean) : LanroviaMediaPlayerBase(), Player.Listener, BandwidthMeter.EventListener, MetadataOutput {
    /**
     * buildPlayer reads this at build time, so a context passed to initMediaPlayer only reaches
     * the player if it is set before the first exoPlayer access or before the rebuild that follows
     * a release.
     */
    private var context = mContext
    /**
     * A var holding a Lazy, so no ExoPlayer exists until first use and release can swap in a new,
     * unevaluated Lazy.
     */
    private var playerLazy = lazy { buildPlayer() }

    /**
     * The true argument lets ExoPlayer handle audio focus itself for the music/media attributes;
     * adding this as listener here means every rebuilt player reports to the same callbacks.
     */
    private fun buildPlayer(): ExoPlayer =
        ExoPlayer.Builder(context, DefaultRenderersFactory(context))
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_MUSIC)
                    .build(),
                true
            )
            .build()
            .also { it.addListener(this) }
    /**
     * Kept across release, so resume and the live-window recovery can reopen the same stream.
     */
    private var videoUri: Uri? = null

    override fun onPlayerError(error: PlaybackException) {
        // Falling behind a live stream's window is recovered by reloading the stored URI instead
        // of being reported to the error listener.
        if (error.cause is BehindLiveWindowException) {
            Log.e(LOG_TAG, "internalError [playerError]", error)
            return openVideo()
        }

        when (error) {
            is ExoPlaybackException -> {
                when (error.type) {
                    ExoPlaybackException.TYPE_SOURCE -> {
                        Log.w(LOG_TAG, "Source error", error)
                        val cause = error.sourceException
                        Log.w(LOG_TAG, "Exception", cause)
                        // Only an HTTP 401 reaches the error listener, with the response code as
                        // the extra value; any other source error falls through to prepare(),
                        // which retries loading the same item.
                        if (cause is HttpDataSource.InvalidResponseCodeException) {
                            if (cause.responseCode == 401) {
                                mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_IO, cause.responseCode)
                                return
                            }
                        }
                        exoPlayer.prepare()
                    }
                    ExoPlaybackException.TYPE_RENDERER -> {
                        mOnErrorListener.setErrorMessage(error.rendererException.localizedMessage)
                        // The renderer's format-support value is passed as the extra code
                        // alongside MEDIA_ERROR_UNSUPPORTED.
                        mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNSUPPORTED, error.rendererFormatSupport)
                    }
                    ExoPlaybackException.TYPE_UNEXPECTED -> {
                        mOnErrorListener.setErrorMessage(error.unexpectedException.localizedMessage)
                        mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                    }
                    ExoPlaybackException.TYPE_REMOTE -> {
                        mOnErrorListener.setErrorMessage(error.localizedMessage)
                        mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_IO, 0)
                    }
                    else -> {
                        mOnErrorListener.setErrorMessage(error.localizedMessage)
                        mOnErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                    }
                }
            }

            else -> {
                // A PlaybackException that is not an ExoPlaybackException is only logged; no
                // listener is told.
                Log.e(LOG_TAG, "Implementation broken")
            }
        }
    }

    override fun onBandwidthSample(p0: Int, p1: Long, p2: Long) {
    }

    override fun onPlaybackStateChanged(state: Int) {
        // The companion constants hold the same values as ExoPlayer's Player.STATE_* ints, so the
        // state can be matched directly.
        when (state) {
            // Idle also sends BUFFERING_END so a buffering indicator left from loading is cleared.
            STATE_IDLE -> mOnInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
            // Buffering reports the player's buffered percentage (0 to 100) rather than a
            // buffering-start info event.
            STATE_BUFFERING -> mOnBufferingUpdateListener.onBufferingUpdate(exoPlayer.bufferedPercentage)
            STATE_READY -> {
                mOnInfoListener.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
            }
            // Completion is reported only when the player is no longer playing.
            STATE_ENDED ->
                if (!exoPlayer.isPlaying) mOnCompletionListener.onCompletion()
        }
    }

    /**
     * Buffering start/end is also driven by loading changes, so BUFFERING_END can arrive both from
     * here and from onPlaybackStateChanged.
     */
    override fun onIsLoadingChanged(p0: Boolean) { mOnInfoListener.onInfo(if (p0) MediaPlayer.MEDIA_INFO_BUFFERING_START else MediaPlayer.MEDIA_INFO_BUFFERING_END, 0) }

    override fun onMetadata(metadata: Metadata) { mOnInfoListener.onInfo(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0) }

    /**
     * A track change is reported to the info listener as a metadata update, the same event
     * onMetadata sends.
     */
    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)
        mOnInfoListener.onInfo(MediaPlayer.MEDIA_INFO_METADATA_UPDATE, 0)
    }

    /**
     * Every read forces the Lazy; after release the first read builds a new player.
     */
    private val exoPlayer: ExoPlayer
        get() = playerLazy.value

    override fun buildTrackName(format: Int, totalTracks: Int): String = "track"

    // seek tolerance is in microseconds (100 ms)
    override fun canSeekBackward(): Boolean = exoPlayer.seekParameters.toleranceBeforeUs > 100000

    /**
     * Default ExoPlayer seek parameters are exact, with zero tolerance, so both checks return
     * false unless the tolerances are raised; a 200 ms tolerance (200000 us) would make them true.
     */
    override fun canSeekForward(): Boolean = exoPlayer.seekParameters.toleranceAfterUs > 100000

    override fun destroy() {}

    override fun enableSubtitle(b: Boolean) {
    }

    override fun getAudioTrackCapability(): AudioTrackCapability? = null

    /**
     * Position in milliseconds, narrowed from Long.
     */
    override fun getCurrentPosition(): Int = exoPlayer.currentPosition.toInt()

    /**
     * An unknown duration, as for a live stream, is C.TIME_UNSET and is reported as -1; otherwise
     * milliseconds narrowed to Int.
     */
    override fun getDuration(): Int = exoPlayer.contentDuration.let { if (it == C.TIME_UNSET) -1 else it.toInt() }

    override fun getSelectedTrack(trackType: Int): Int = 0

    override fun getSubtitleCapability(): SubtitleCapability? = null

    override fun getTrackCount(trackType: Int): Int {
        return 0
    }

    override fun getTrackInfo(trackType: Int): LanroviaTrackInfo? {
        Log.w(LOG_TAG, "getTrackInfo not implemented")
        return null
    }

    override fun getTracksInfo(trackType: Int): List<LanroviaTrackInfo> {
        val list = ArrayList<LanroviaTrackInfo>()
        Log.w(LOG_TAG, "getTracksInfo not implemented")
        return list
    }

    /**
     * ExoPlayer volume is in the 0 to 1 range.
     */
    override fun getVolume(): Float = exoPlayer.volume as Float

    override fun initMediaPlayer(context: Context) {
        this.context = context
    }

    override fun isLive(): Boolean = exoPlayer.isCurrentWindowLive

    /**
     * Reports the play request, so this is true while buffering or waiting, not only while audio
     * is audible.
     */
    override fun isPlaying(): Boolean = exoPlayer.playWhenReady

    override fun onAudioSessionIdChanged(audioSessionId: Int) = super.onAudioSessionIdChanged(audioSessionId)

    override fun onAudioAttributesChanged(audioAttributes: AudioAttributes) = super.onAudioAttributesChanged(audioAttributes)

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) = super.onAvailableCommandsChanged(availableCommands)

    override fun onCues(cueGroup: CueGroup) = super.onCues(cueGroup)

    override fun onCues(cues: MutableList<Cue>) = super.onCues(cues)

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) = super.onDeviceInfoChanged(deviceInfo)

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) = super.onDeviceVolumeChanged(volume, muted)

    override fun onEvents(player: Player, events: Player.Events) = super.onEvents(player, events)

    override fun onIsPlayingChanged(isPlaying: Boolean) = super.onIsPlayingChanged(isPlaying)

    override fun onLoadingChanged(isLoading: Boolean) = super.onLoadingChanged(isLoading)

    override fun onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs: Long) = super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs)

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = super.onMediaItemTransition(mediaItem, reason)

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) = super.onMediaMetadataChanged(mediaMetadata)

    /**
     * Play-when-ready changes produce no callback of their own.
     */
    override fun onPlayWhenReadyChanged(p0: Boolean, p1: Int) = Unit

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) = super.onPlaybackParametersChanged(playbackParameters)

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) = super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason)

    override fun onPlayerErrorChanged(error: PlaybackException?) = super.onPlayerErrorChanged(error)

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) = super.onPlayerStateChanged(playWhenReady, playbackState)

    override fun onPlaylistMetadataChanged(mediaMetadata: MediaMetadata) = super.onPlaylistMetadataChanged(mediaMetadata)

    @Deprecated("Deprecated in Java")
    override fun onPositionDiscontinuity(p0: Int) = Unit

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) = super.onPositionDiscontinuity(oldPosition, newPosition, reason)

    override fun onRenderedFirstFrame() = super.onRenderedFirstFrame()

    override fun onRepeatModeChanged(repeatMode: Int) = super.onRepeatModeChanged(repeatMode)

    override fun onSeekBackIncrementChanged(seekBackIncrementMs: Long) = super.onSeekBackIncrementChanged(seekBackIncrementMs)

    override fun onSeekForwardIncrementChanged(seekForwardIncrementMs: Long) = super.onSeekForwardIncrementChanged(seekForwardIncrementMs)

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) = super.onShuffleModeEnabledChanged(shuffleModeEnabled)

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) = super.onSkipSilenceEnabledChanged(skipSilenceEnabled)

    override fun onSurfaceSizeChanged(width: Int, height: Int) = super.onSurfaceSizeChanged(width, height)

    override fun onTimelineChanged(timeline: Timeline, reason: Int) = super.onTimelineChanged(timeline, reason)

    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) = super.onTrackSelectionParametersChanged(parameters)

    override fun onVideoSizeChanged(videoSize: VideoSize) = super.onVideoSizeChanged(videoSize)

    override fun onVolumeChanged(volume: Float) = super.onVolumeChanged(volume)

    /**
     * prepare() returns before the media is loaded, so onPrepared fires before the player reaches
     * the ready state; start then sets playWhenReady so playback begins once buffered.
     */
    override fun openVideo() {
        videoUri?.let {
            exoPlayer.apply {
                setMediaItem(MediaItem.fromUri(it))
                prepare()
            }
            mOnPreparedListener.onPrepared()
            start()
        } ?: Log.w(LOG_TAG, if (videoUri == null) "No video uri is set" else "Video uri is not supported: " + videoUri)
    }

    override fun pause() {
        exoPlayer.playWhenReady = false
    }

    /**
     * The flag is not used. The stored URI survives, and the new Lazy rebuilds the player with
     * this listener on the next access.
     */
    override fun release(b: Boolean) {
        exoPlayer.release()
        playerLazy = lazy { buildPlayer() }
    }

    /**
     * Reopening sets the media item again, which starts the stream from its default position
     * rather than the position at suspend.
     */
    override fun resume() {
        if (videoUri != null)
            try {
                openVideo()
            } catch (ise: IllegalStateException) {
                Log.e(LOG_TAG, "internalError [Error resuming playback]", ise)
            }
        else
            Log.w(LOG_TAG, "No video uri set")
    }

    @TargetApi(17)
    override fun scaleVideoView() {
    }

    override fun seekTo(i: Int) {
        exoPlayer.seekTo(i.toLong())
    }

    override fun setSubtitleView(subtitleView: FrameLayout?) {
    }

    /**
     * The radio service's call: the headers are not used by this player.
     */
    override fun setVideoURI(uri: Uri, headers: PlaybackHeaders?) {
        setVideoURI(uri)
    }

    /**
     * Storing the URI and opening it at once means setting a URI also starts playback.
     */
    override fun setVideoURI(uri: Uri) {
        uri.toString().let {
            videoUri = uri
            openVideo()
        }
    }

    override fun setVolume(f: Float) {
        exoPlayer.volume = f
    }

    override fun setupSurfaceView() {
    }

    override fun start() {
        // Playback begins when the player is ready; if it is already ready it resumes immediately.
        exoPlayer.playWhenReady = true
    }

    /**
     * Stopping keeps the player and its media item; prepare() or openVideo is needed before it can
     * play again.
     */
    override fun stopPlayback() {
        exoPlayer.stop()
    }

    /**
     * Frees the player completely; resume rebuilds it through the Lazy and reopens the stored URI.
     */
    override fun suspend() {
        release(true)
    }

    override fun toggleDebug(): String = "Debug not implemented"

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
        const val LOG_TAG = "ExoRadioPlayer"

        init {
            NumberFormat.getInstance(Locale.US).apply {
                minimumFractionDigits = 2
                maximumFractionDigits = 2
            }
        }
    }
}
