/*
 * Wraps one ExoPlayer instance behind the LanroviaMediaPlayerBase interface. It turns the base
 * class's commands (set URI, start, pause, seek, volume, subtitle and audio choice) into ExoPlayer
 * calls, and turns ExoPlayer listener callbacks back into the base class's info, error,
 * completion, seek-complete and buffering listeners. Construction builds the data source chain,
 * extractor flags, load control and adaptive track selector, then attaches the player to the given
 * SurfaceView, whose holder callback follows surface creation and destruction. setVideoURI stores
 * the URI and optional PlaybackHeaders, and openVideo reads those headers for languages, Widevine
 * license and start position before preparing. The inner capability classes snapshot the mapped
 * text or audio track groups and change selection through the player's track selection parameters.
 */
package fi.lanrovia.hbx.mediaplayer

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import java.net.ConnectException
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.text.NumberFormat
import java.util.Locale

/**
 * Registers itself as the Player.Listener in init. player becomes null in destroy, so every public
 * method goes through a null check on it.
 */
class ExoMediaPlayer(mContext: Context, surfaceView: SurfaceView?) : LanroviaMediaPlayerBase(), BandwidthMeter.EventListener, Player.Listener {
    /**
     * Replaced by initMediaPlayer. The load control and player were already built with the
     * constructor's context, so only later readers such as scaleVideoView see the new one.
     */
    private var context: Context = mContext
    private var surfaceView: SurfaceView? = surfaceView

    /**
     * Forced in init through loadControl.value. Arguments are min buffer, max buffer, buffer
     * before start and buffer after a rebuffer. Equal min and max make the player aim for about 50
     * s ahead. The builder rejects a buffer_for_playback_ms resource above the 50000 minimum.
     */
    private val loadControl = lazy {
        val loadControlBuilder = DefaultLoadControl.Builder()
        loadControlBuilder.setBufferDurationsMs(
            50000,
            50000,
            context.resources.getInteger(R.integer.buffer_for_playback_ms), //default value from xml
            5000
        )
        return@lazy loadControlBuilder.build()
    }

    /**
     * Kept as a field because the capability getters read its currentMappedTrackInfo, which exists
     * only once a source has been prepared and mapped.
     */
    private val trackSelector: DefaultTrackSelector
    private var subtitleView: SubtitleView? = null
    private val dataSourceFactory: DataSource.Factory

    /**
     * Null after destroy; all later calls then become no-ops or return fallback values.
     */
    private var player: ExoPlayer? = null
    /**
     * Caches the last set volume so getVolume still answers after the player is released.
     */
    private var volume : Float = 1f
    /**
     * Display aspect ratio computed in onVideoSizeChanged and read by scaleVideoView. It stays 0
     * until the first size report.
     */
    private var videoAspectRatio = 0f
    private var videoUri = null as Uri?
    private var playbackHeaders = null as PlaybackHeaders?

    private var seekPending = false
    /**
     * Allows one automatic re-prepare for an unclassified source error. openVideo clears it, and
     * so does reaching STATE_READY, so each successful recovery earns another retry.
     */
    private var sourceErrorRetried = false

    /**
     * Keeps the player's output surface in step with the SurfaceView lifecycle. It is added in
     * init and removed in destroy.
     */
    private val surfaceCallback = object : android.view.SurfaceHolder.Callback {

        override fun surfaceCreated(holder: android.view.SurfaceHolder) {
            setSurfaceView(holder)
        }
        // Nothing to do here, because the player holds the SurfaceHolder itself and follows size
        // changes through it.
        override fun surfaceChanged(holder: android.view.SurfaceHolder, format: Int, width: Int, height: Int) {
        }
        override fun surfaceDestroyed(holder: android.view.SurfaceHolder) {
            setSurfaceView(null)
        }
    }

    /**
     * Order matters: the data source and extractor factories feed the media source factory, which
     * must exist before ExoPlayer.Builder.build().
     */
    init {
        dataSourceFactory = getDataSourceFactory(context)

        val extractorsFactory = DefaultExtractorsFactory()

        // Lets the TS extractor treat non-IDR frames as keyframes and split H.264 access units
        // itself, for streams that lack IDR markers.
        if (context.resources.getBoolean(R.bool.use_keyframe_detection_quirk)){
            extractorsFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES or DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS)
        }

        // The policy retries a failing load up to 3 times before it surfaces as a player error and
        // reaches onPlayerError.
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory)
            .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(3))

        // Upswitches only after 10 s are buffered, and downswitches once less than 25 s are
        // buffered. Only 70% of the bandwidth estimate is used: a 5 Mbit/s estimate allows tracks
        // up to 3.5 Mbit/s.
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(10_000, 25_000, 25_000, 0.7f)
        trackSelector = DefaultTrackSelector(context, videoTrackSelectionFactory)
        val exoPlayer = ExoPlayer.Builder(context)
            .setLoadControl(loadControl.value)
            .setMediaSourceFactory(mediaSourceFactory)
            .setTrackSelector(trackSelector)
            .build()

        // Registered before player is assigned, so every callback reaches this object from the
        // start.
        exoPlayer.addListener(this)
        player = exoPlayer

        // Attaches a surface that may already exist, since surfaceCreated is only delivered for
        // creations after the callback is added.
        setSurfaceView(this.surfaceView?.holder)

        this.surfaceView?.holder?.addCallback(surfaceCallback)
        this.surfaceView?.visibility = View.VISIBLE
    }

    /**
     * Only swaps the context; the player and its factories are not rebuilt.
     */
    override fun initMediaPlayer(context: Context) {
        this.context = context
    }

    /**
     * Rebuilds playback from scratch: it clears items, applies language preferences, builds the
     * MediaItem (with DRM for DASH), applies the start position and prepares. It is reused by
     * resume, setVideoURI and behind-live-window recovery.
     */
    override fun openVideo() {

        if (videoUri == null) {
            Log.w(TAG,"No video uri is set")
            return
        }
        videoUri?.also {uri ->
            player?.let { player ->
                player.clearMediaItems()
                // A fresh source starts with its retry unused.
                sourceErrorRetried = false

                val trackSelectionParameters = player.trackSelectionParameters

                if (trackSelectionParameters != null) {
                    // Records whether header languages were applied; if not, text tracks are
                    // disabled below.
                    var setLanguage = false

                    playbackHeaders?.let { ph ->
                        ph.headers.filterIsInstance<PreferredLanguages>().firstOrNull()?.let { preferredLanguages ->

                            player.trackSelectionParameters =  trackSelectionParameters.buildUpon()
                                .setPreferredAudioLanguages(*preferredLanguages.audioLanguages.toTypedArray())
                                .apply {
                                    // Text languages are set only when subtitles are on, so
                                    // disabled subtitles leave any older text preference
                                    // untouched.
                                    if (preferredLanguages.subtitlesEnabled) {
                                        setPreferredTextLanguages(
                                            *preferredLanguages.subtitleLanguages.toTypedArray()
                                        )
                                    }
                                }
                                .build()

                            // enableSubtitle rebuilds from the parameters just assigned, so the
                            // languages set above survive.
                            enableSubtitle(preferredLanguages.subtitlesEnabled)
                            setLanguage = true
                        }
                    }

                    // With no PreferredLanguages header, each new source starts with subtitles
                    // off.
                    if (!setLanguage) {
                        // Disable subtitle track by default
                        enableSubtitle(false)
                    }
                }

                // DRM is only considered when Util.inferContentType classifies the URI as DASH,
                // for example a path ending in .mpd.
                val mediaItem = if (Util.inferContentType(uri) == C.CONTENT_TYPE_DASH) {
                    // Takes the Widevine entry of the first ContentProtection header. If there is
                    // no header or no entry, cfg is null and setDrmConfiguration(null) leaves the
                    // item without DRM.
                    val cfg = ProtectionType.KEY_WIDEVINE_DRM.let { key ->
                        playbackHeaders?.headers?.filterIsInstance<ContentProtection>()?.firstOrNull()?.let { cp ->
                            cp.contentProtections[key.key]
                        }
                    }?.let { prot ->
                        MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                            .apply {
                                // Both spellings are accepted. If both are present, the second one
                                // wins because setLicenseUri runs twice. A non-String value makes
                                // the cast throw.
                                listOf("licenseAcquisitionUrl", "licenseAcquisitionURL").forEach { key ->
                                    if (prot.params.containsKey(key)){
                                        setLicenseUri(prot.params[key] as String)
                                    }
                                }
                            }
                            .build()
                    }

                    MediaItem.fromUri(uri)
                        .buildUpon()
                        .setDrmConfiguration(cfg)
                        .build()
                }
                else {
                    MediaItem.fromUri(uri)
                }

                // Replaces any previous item; playback starts at the default position unless the
                // seek below applies.
                player.setMediaItem(mediaItem)

                // Seeking before prepare makes loading begin at the requested position, not at the
                // start.
                playbackHeaders?.let { ph ->
                    ph.headers?.filterIsInstance<InitialPositionMs>()?.firstOrNull()?.let { p ->
                        player.seekTo(p.value)
                    }
                }

                player.prepare()

                // Called right after prepare() returns, while preparation is still running, so
                // duration and tracks may not be known yet.
                mOnPreparedListener.onPrepared()
            }
        } ?: Log.w(TAG, "Video uri is not supported: $videoUri")
    }

    /**
     * Restarts through openVideo, so playback begins at the InitialPositionMs header or the
     * default position, not where it was paused.
     */
    override fun resume() {
        if (videoUri == null) {
            Log.w(TAG,"No video uri set")
            return
        }
        try {
            openVideo()
        }
        catch(e:IllegalStateException){
            // openVideo's ExoPlayer calls can throw IllegalStateException; it is logged so resume
            // never throws it.
            Log.e(TAG,"internalError [Error resuming playback]",e)
        }
    }

    /**
     * Stops and clears the old item, then clears on-screen cues, before storing the new URI and
     * headers that openVideo reads.
     */
    override fun setVideoURI(uri: Uri, playbackHeaders: PlaybackHeaders?) {
        stopPlayback()
        onCues(listOf())
        videoUri = uri
        this.playbackHeaders = playbackHeaders
        openVideo()
    }

    override fun setVideoURI(uri: Uri) {
        setVideoURI(uri, null)
    }

    override fun getTrackInfo(trackType:Int): LanroviaTrackInfo? {
        Log.w(TAG,"getTrackInfo not implemented")
        return null
    }

    override fun getTracksInfo(trackType:Int): List<LanroviaTrackInfo> {
        Log.w(TAG,"getTracksInfo not implemented")
        return emptyList()
    }

    override fun getSelectedTrack(trackType:Int):Int{
        return 0
    }
    override fun getTrackCount(trackType:Int):Int{
        return 0
    }

    override fun buildTrackName(trackType:Int,groupIndex:Int):String{
        return "track"
    }
    /**
     * Milliseconds narrowed to Int, or -1 when there is no player.
     */
    override fun getCurrentPosition():Int{
        return player?.let { player ->
            player.currentPosition.toInt()
        }?:-1
    }
    override fun getDuration():Int{
        return player?.let { player ->
            player.contentDuration.toInt()
        } ?: -1
    }
    /**
     * Reports playWhenReady, so this is also true while buffering or before the first ready state.
     */
    override fun isPlaying():Boolean{
        return player?.let { player ->
            player.playWhenReady
           } ?: false
    }

    override fun start() {
        player?.playWhenReady = true
    }

    override fun pause(){
        player?.let { player ->
            player.playWhenReady = false
        }
    }
    override fun resizeVideo(width:Int,height:Int,sarNum:Int,sarDen:Int){
    }

    /**
     * Fits the video inside the real screen while keeping its aspect ratio. On a 1920x1080 screen
     * (ratio 1.78), a 4:3 video (1.33) gets height 1080 and width 1440, and a 2.35 video gets
     * width 1920 and height 817. It only applies when the view has ConstraintLayout.LayoutParams.
     */
    @TargetApi(17)
    override fun scaleVideoView() {
        val screen = Point()
        val display = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // getRealSize includes system bars, so the fit uses the full physical display.
        display.defaultDisplay.getRealSize(screen)
        val realWidth = screen.x
        val realHeight = screen.y

        val ratio = realWidth.toFloat() / realHeight

        val layoutParams = (surfaceView?.layoutParams as? ConstraintLayout.LayoutParams)

        layoutParams?.apply {
            // MATCH_PARENT == -1
            width= -1
            // If videoAspectRatio is NaN (a 0x0 size), both comparisons fail and the view stays
            // MATCH_PARENT in both directions.
            height= -1

            if (videoAspectRatio >= ratio) {
                // Video aspect will be width is max
                width = realWidth
                height = (width / videoAspectRatio).toInt()
            }
            else if (videoAspectRatio < ratio){
                // Video aspect will be height is max
                height = realHeight
                width = (height * videoAspectRatio).toInt()
            }

            surfaceView?.layoutParams = this
        }
    }

    /**
     * The flag makes the next STATE_READY report seek completion.
     */
    override fun seekTo(i:Int){
        seekPending = true
        player?.seekTo(i.toLong())
    }

    override fun getVolume(): Float {
        // Falls back to the cached value once the player is gone.
        return player?.volume ?: volume
    }

    override fun setVolume(vol: Float) {
        player?.volume = vol
        volume = vol
    }

    /**
     * Pauses first, so playback stops even if nothing else is released.
     */
    override fun suspend() {
        player?.playWhenReady = false
        release(true)
    }

    override fun setupSurfaceView(){
    }

    override fun setSubtitleView(layout: FrameLayout?) {
        // Throws IllegalStateException for any other view type, null included, since null is not a
        // SubtitleView.
        check(layout is SubtitleView) { "Subtitle view needs to be a instance of SubtitleView" }
        subtitleView = layout
    }

    /**
     * Releases the player and nulls it so later calls do nothing. It then detaches the surface
     * callback so surface events no longer reach setSurfaceView, and finally reports info code 3.
     */
    override fun destroy() {
        release(true)
        player?.release()
        player = null
        surfaceView?.holder?.removeCallback(surfaceCallback)
        surfaceView = null
        mOnInfoListener.onInfo(3, 0)
    }

    /**
     * Stop then clear leaves the same ExoPlayer reusable for the next openVideo.
     */
    override fun stopPlayback() {
        player?.let { player ->
            player.stop()
        }
        player?.let { player ->
            player.clearMediaItems()
        }
    }

    override fun isLive(): Boolean { return player?.isCurrentMediaItemLive ?: false }
    override fun release(force:Boolean){}
    /**
     * Both directions use the same flag, since ExoPlayer reports seekability per item, not per
     * direction.
     */
    override fun canSeekBackward():Boolean{
        return player?.isCurrentMediaItemSeekable ?: false
    }
    override fun canSeekForward():Boolean{
        return player?.isCurrentMediaItemSeekable ?: false
    }
    override fun toggleDebug():String{
        return "Debug not implemented"
    }
    /**
     * Null until tracks are mapped. Otherwise it wraps a snapshot of the text groups that goes
     * stale when tracks change.
     */
    override fun getSubtitleCapability(): SubtitleCapability? {
        return trackSelector.currentMappedTrackInfo?.let { mappedTrackInfo ->
            SubtitleCapabilityImpl(getTrackTypeContent(mappedTrackInfo, C.TRACK_TYPE_TEXT))
        }
    }

    /**
     * clearOverrides drops overrides of every track type, not only text, so manual selections are
     * forgotten along with the subtitle state.
     */
    override fun enableSubtitle(enabled: Boolean) {
        player?.let { player ->
            player.trackSelectionParameters = player.trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !enabled)
                .clearOverrides() // Make sure we don't remember previously selected track when disabling
                .build()
        }
    }

    override fun getAudioTrackCapability(): AudioTrackCapability? {
        return trackSelector.currentMappedTrackInfo?.let { mappedTrackInfo ->
            AudioTrackCapabilityImpl(getTrackTypeContent(mappedTrackInfo, C.TRACK_TYPE_AUDIO))
        }
    }

    /**
     * A null holder detaches video output; with no player this does nothing.
     */
    fun setSurfaceView(holder: android.view.SurfaceHolder?) {
        player?.let { player ->
            if (holder != null){
                player.setVideoSurfaceHolder(holder)
            }
            else {
                player.clearVideoSurface()
            }
        }
    }

    // Player callbacks
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Maps ExoPlayer state changes onto the base class listeners.
        when (playbackState) {
            Player.STATE_READY -> {
                mOnInfoListener.onInfo(702, 0)
                // Reaching ready means the earlier recovery worked, so another retry is allowed.
                sourceErrorRetried = false
                // A ready, non-playing player whose position has reached a known duration is
                // treated as finished. The TIME_UNSET check skips live or unknown durations.
                if (player?.isPlaying == false && player?.let { it.duration != C.TIME_UNSET && it.currentPosition >= it.duration } == true) {
                    mOnCompletionListener.onCompletion()
                }
                // seekPending is set both by seekTo and by any position discontinuity, so this can
                // also fire after discontinuities not started by seekTo.
                if (seekPending) {
                    seekPending = false
                    mOnSeekCompleteListener.onSeekComplete()
                }
            }
            Player.STATE_ENDED -> {
                // Completion is reported only while playback was still requested; an ended state
                // reached after pause is ignored.
                if (player?.playWhenReady == true) {
                    mOnCompletionListener.onCompletion()
                }
            }
            Player.STATE_BUFFERING -> {
                // bufferedPercentage runs from 0 to 100.
                mOnBufferingUpdateListener.onBufferingUpdate(player!!.bufferedPercentage)
            }
            Player.STATE_IDLE -> mOnInfoListener.onInfo(702, 0)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val cause = error.cause
        // The player fell behind the live window. Reopening prepares again at the live default
        // position, or at the InitialPositionMs header if one is set, and resets the source retry.
        if (cause is BehindLiveWindowException) {
            Log.e(TAG,"internalError [playerError]",error)
            // Re-initialize player at the current live window default position.
            openVideo()
            return
        }

        if (error is ExoPlaybackException) {
            // Clears the flag so a later STATE_READY does not report a seek that failed.
            seekPending = false

            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> {

                    Log.w(TAG, error.message.toString())

                    val sourceError= error.sourceException
                    Log.w(TAG, "Source exception: " + sourceError.message)

                    when {
                        // 401 and 404 are passed through as the extra value. This check must come
                        // before the next branch, because InvalidResponseCodeException is a
                        // subclass of HttpDataSourceException.
                        sourceError is HttpDataSource.InvalidResponseCodeException && listOf<Int>(401, 404).any{
                                it == sourceError.responseCode} -> {
                            mOnErrorListener.onError(-1004, sourceError.responseCode)
                        }

                        // Connection failures and every other HTTP status, such as 500, are
                        // reported with 408 as the extra value.
                        sourceError is ConnectException || sourceError is HttpDataSource.HttpDataSourceException ->
                            mOnErrorListener.onError(-1004, 408)

                        // The DRM session's own error code becomes the extra value.
                        sourceError is DrmSession.DrmSessionException -> {
                            mOnErrorListener.onError(82000008, sourceError.errorCode)
                        }

                        else -> {
                            if (!sourceErrorRetried) {
                                // Just try again ...
                                sourceErrorRetried = true
                                // Prepares the same item again after the error; a second
                                // unclassified failure goes to the listener.
                                player?.prepare()
                            } else {
                                mOnErrorListener.setErrorMessage(error.localizedMessage)
                                mOnErrorListener.onError(1, 0)
                            }
                        }
                    }
                }

                ExoPlaybackException.TYPE_RENDERER -> {
                    val rendererError = error.rendererException
                    mOnErrorListener.setErrorMessage(rendererError.localizedMessage)
                    // The renderer's format support level is passed as the extra value.
                    mOnErrorListener.onError(-1010, error.rendererFormatSupport)
                }

                ExoPlaybackException.TYPE_UNEXPECTED -> {
                    val unExpectedError = error.unexpectedException

                    mOnErrorListener.setErrorMessage(unExpectedError.localizedMessage)
                    mOnErrorListener.onError(1, 0)
                }

                ExoPlaybackException.TYPE_REMOTE -> {
                    mOnErrorListener.setErrorMessage(error.localizedMessage)
                    mOnErrorListener.onError(-1004, 0)
                }

                else -> {
                    mOnErrorListener.setErrorMessage(error.localizedMessage)
                    mOnErrorListener.onError(1, 0)
                }
            }
        }
        else {
            // PlaybackExceptions that are not ExoPlaybackException are only logged; no error
            // listener is called.
            Log.w(TAG,"Player error: "+error.message)
        }
    }

    override fun onBandwidthSample(bitrateEstimate: Int, elapsedMs: Long, bytes: Long) {
    }

    // Stub
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
    }

    /**
     * Records the display aspect ratio and refits the view at once.
     */
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        super.onVideoSizeChanged(videoSize)

        if (videoSize.width == 0 || videoSize.height == 0) {
            Log.e(TAG,"invalid video width(" + videoSize.width + ") or height(" + videoSize.height + ")");
        }

        // Includes pixel aspect: 1440x1080 with a 4/3 pixel ratio gives 1920/1080, about 1.78. A
        // zero height yields Infinity or NaN, which scaleVideoView handles as described there.
        videoAspectRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height

        scaleVideoView()
    }

    /**
     * Reports code 3, the same code destroy sends.
     */
    override fun onRenderedFirstFrame() {
        mOnInfoListener.onInfo(3, 0)
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        // Set before calling super, so the next STATE_READY reports seek completion.
        seekPending = true
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
    }

    override fun onTracksChanged(tracks: Tracks) {
        super.onTracksChanged(tracks)

        // Track changes and metadata both report code 802, so a listener can refresh track lists
        // and capabilities.
        mOnInfoListener.onInfo(802, 0)
    }

    override fun onMetadata(metadata: Metadata) {
        mOnInfoListener.onInfo(802, 0)
    }

    /**
     * setVideoURI also calls this directly with an empty list to clear cues left from the previous
     * source.
     */
    @Deprecated("Deprecated in Java")
    override fun onCues(cues: List<Cue>) {
        subtitleView?.setCues(cues)
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        // Code 701 while loading, 702 when loading stops; STATE_READY and STATE_IDLE also send
        // 702.
        mOnInfoListener.onInfo((if (isLoading) 701 else  702), 0)
    }

    /**
     * Snapshot of the text groups. Index 0 is always a Disabled entry with id -1, and the other
     * ids are group indexes. Label and language come from each group's first format.
     */
    inner class SubtitleCapabilityImpl(trackGroups: TrackGroupArray): SubtitleCapability {
        private val subtitleTracks = mutableListOf<LocalizedAsset>().apply {
            // Add disable track
            this.add(
                LocalizedAsset(
                    C.TRACK_TYPE_TEXT,
                    "Disabled",
                    "None",
                    -1
                )
            )

            for (groupIndex in 0 until trackGroups.length) {
                trackGroups[groupIndex].getFormat(0).also {
                    this.add(
                        LocalizedAsset(
                            C.TRACK_TYPE_TEXT,
                            name = it.label,
                            languageCode = it.language ?: "Unknown",
                            id = groupIndex
                    ))
                }
            }
        }.toList()

        override fun getAvailableSubtitleTracks(): List<LocalizedAsset> {
            if (subtitleTracks.isEmpty()) {
                enableSubtitle(false)
            }
            return subtitleTracks
        }

        /**
         * Returns the Disabled entry when text is turned off. Otherwise it finds the first
         * preferred language that matches a listed track, and then the first track with that
         * language, or null if none match. Preferences fi,en with tracks en and sv give the en
         * track.
         */
        override fun getCurrentSubtitleTrack(): LocalizedAsset? {
            return player?.let { player ->
                player.trackSelectionParameters?.let { trackSelectionParameters ->
                    if (!trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_TEXT)) {
                        val langCode = trackSelectionParameters
                            .preferredTextLanguages
                            .firstOrNull { langCode ->
                                subtitleTracks.any { it.languageCode == langCode }
                            }

                        langCode?.let {
                            subtitleTracks.first{ it.languageCode == langCode }
                        }
                    }
                    else {
                        subtitleTracks[0]
                    }
                }
            }
        }

        /**
         * An id of -1 disables text tracks. Any other track, or null, enables them and prefers its
         * language, so the selector picks among groups sharing that language.
         */
        override fun setCurrentSubtitleTrack(track: LocalizedAsset?) {
            player?.let { player ->
                player.trackSelectionParameters.let { params ->
                    params.buildUpon().let { builder ->
                        if (track != null && track.id == -1) {
                            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                        }
                        else {
                            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                            builder.setPreferredTextLanguage(track?.languageCode ?: "")
                        }

                        player.trackSelectionParameters = builder.build()
                    }
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            // Equal when both snapshots list the same tracks in the same order.
            return other is SubtitleCapabilityImpl && subtitleTracks == other.subtitleTracks
        }
    }

    /**
     * Same snapshot as for subtitles, without a Disabled entry; ids are group indexes.
     */
    inner class AudioTrackCapabilityImpl(trackGroups: TrackGroupArray): AudioTrackCapability {
        private val audioTracks = mutableListOf<LocalizedAsset>().apply {
            for (groupIndex in 0 until trackGroups.length) {
                trackGroups[groupIndex].getFormat(0).also {
                    this.add(LocalizedAsset(
                        C.TRACK_TYPE_AUDIO,
                        name = it.label,
                        languageCode = it.language ?: "Unknown",
                        id = groupIndex
                    ))
                }
            }
        }.toList()

        override fun getAvailableAudioTracks(): List<LocalizedAsset> {
            return audioTracks
        }

        /**
         * Matches the first preferred audio language that some listed track has, then returns the
         * first track with it, or null.
         */
        override fun getCurrentAudioTrack(): LocalizedAsset? {
            return player?.let { player ->
                player.trackSelectionParameters?.let { trackSelectionParameters ->
                    val langCode = trackSelectionParameters
                        .preferredAudioLanguages
                        .firstOrNull { langCode ->
                            audioTracks.any { it.languageCode == langCode }
                        }

                    langCode?.let {
                        audioTracks.first{ it.languageCode == langCode }
                    }
                }
            }
        }

        /**
         * Only the preferred audio language changes; which group carries that language is left to
         * the selector.
         */
        override fun setCurrentAudioTrack(track: LocalizedAsset?) {
            player?.let { player ->
                player.trackSelectionParameters.buildUpon()
                    .setPreferredAudioLanguage(track?.languageCode ?:"")
                    .build()
                    .let { trackSelectionParams ->
                        player.trackSelectionParameters = trackSelectionParams
                    }
            }
        }

        override fun equals(other: Any?): Boolean {
            // Equal when both snapshots list the same tracks in the same order.
            return other is AudioTrackCapabilityImpl && audioTracks == other.audioTracks
        }
    }

    companion object {
        const val TAG = "ExoMediaPlayer"

        /**
         * Same values as Player.STATE_IDLE through Player.STATE_ENDED.
         */
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4

        /**
         * Locale.US fixes the decimal point, and output always has exactly two fraction digits.
         */
        private val format = NumberFormat.getInstance(Locale.US).apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }

        /**
         * Returns the groups of the first renderer of the given type that has any groups.
         * Otherwise it returns an empty array, which gives an empty audio list or a subtitle list
         * holding only Disabled.
         */
        fun getTrackTypeContent(mappedTrackInfo: MappingTrackSelector.MappedTrackInfo, trackType: Int): TrackGroupArray {
            val rendererCount = mappedTrackInfo.rendererCount

            for (rendererIndex in 0 until rendererCount){
                val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
                if (trackGroups.length != 0
                    && mappedTrackInfo.getRendererType(rendererIndex) == trackType){
                    return mappedTrackInfo.getTrackGroups(rendererIndex)
                }
            }

            return TrackGroupArray()
        }

        @Synchronized
        fun getDataSourceFactory(context: Context): DataSource.Factory {
            // DefaultDataSource serves local, asset and content URIs itself and hands http(s) to
            // the HTTP factory.
            return DefaultDataSource.Factory(context, getHttpDataSourceFactory(context))
        }

        @Synchronized
        fun getHttpDataSourceFactory(context: Context): HttpDataSource.Factory {
            // Each call installs a new process-wide default CookieHandler that keeps cookies only
            // from the server that set them, replacing any earlier one. DefaultHttpDataSource's
            // connections consult that default handler.
            val cookieManager = CookieManager()
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
            CookieHandler.setDefault(cookieManager)

            return DefaultHttpDataSource.Factory()
        }
    }
}
