/*
 * Tracks one server-side playback session and the player state around it, for screens that observe
 * its state flows. A session starts either from a media's create form (createMediaSession) or from
 * a bundle (setBundle). Either way, the resulting SessionConstraints drive extension, expiry, seek
 * limits, bookmark position and language preferences. The player reports its position through
 * setPosition and its duration through calculateDuration; each position update may start a session
 * extend request, and sampled positions are mapped to epoch time to keep the time shift program in
 * step with the EPG. Setting currentMedia resolves the program airing now for channels, and
 * expireSession ends the session and clears the local session state.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.cast.MediaInfo
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.cast.CastableMedia
import fi.lanrovia.hbx.api.cast.mapToMediaInfo
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.SessionCreateForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.datastructures.SeekLimits
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.concurrent.schedule
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import org.joda.time.DateTime
import org.joda.time.Period
import org.koin.android.ext.android.inject
import org.koin.core.component.KoinComponent
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Timer
import fi.lanrovia.naszawizja.R
import android.content.ComponentCallbacks
import java.util.TimerTask
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

/**
 * Manages the current playback session.
 *
 * A session is extended periodically via [resetSessionExtender].
 */
class SessionViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    /**
     * Resolved through Koin from the application on first access; createSession uses it to judge
     * whether the create request succeeded.
     */
    private val appLazy: Lazy<AppViewModel> = getApplication<LanroviaMobileApplication>().inject()

    /**
     * One-shot timer that re-runs resetSessionExtender three minutes after each reset; it is
     * cancelled and replaced on every reset that gets past the guards.
     */
    private var sessionExtendTimer: Timer? = null
    /**
     * The extend request in flight, if any; while it is not completed, resetSessionExtender
     * returns at once, so requests never overlap.
     */
    private var sessionExtendJob: Job? = null
    /**
     * Lookup of the current program for the last ChannelMedia set; it is cancelled on every media
     * change so a slow lookup cannot overwrite the newer media.
     */
    private var mediaJob: Job? = null

    /**
     * Highest position ever passed to setPosition; getSeekLimits uses it so that a backward seek
     * does not shrink the reachable range when skipping forward is not allowed.
     */
    private var maxSeekPosition = 0

    private val pausedFlow = MutableStateFlow(false)
    private val hasTimeShiftFlow = MutableStateFlow(false)
    private val timeShiftActiveFlow = MutableStateFlow(false) // Indicates whether this session is using timeshift
    private val timeShiftUsingRecordingFlow = MutableStateFlow(true) // Indicates that instead of watching a live stream, we are watching a recording of the program
    private val timeShiftProgramFlow = MutableStateFlow<ProgramMedia?>(null)
    private val currentMediaFlow = MutableStateFlow<Media?>(null)

    private val mediaDurationFlow = MutableStateFlow(0)
    private val playerDurationFlow = MutableStateFlow(0)
    private val playerProgressFlow = MutableStateFlow(0)

    private val playerDurationStateFlow = playerDurationFlow.asStateFlow()
    private val playerProgressStateFlow = playerProgressFlow.asStateFlow()
    val currentProgramStateFlow: StateFlow<Media?> = currentMediaFlow.asStateFlow()
    val timeShiftProgramStateFlow: StateFlow<ProgramMedia?> = timeShiftProgramFlow.asStateFlow()
    val mediaDurationStateFlow: StateFlow<Int> = mediaDurationFlow.asStateFlow()
    val isPausedStateFlow: StateFlow<Boolean> = pausedFlow.asStateFlow()
    val hasTimeShiftStateFlow: StateFlow<Boolean> = hasTimeShiftFlow.asStateFlow()
    val isTimeShiftActiveStateFlow: StateFlow<Boolean> = timeShiftActiveFlow.asStateFlow()
    val isTimeShiftUsingRecordingStateFlow: StateFlow<Boolean> = timeShiftUsingRecordingFlow.asStateFlow()

    private var playbackSession: PlaybackSession? = null
    var sessionConstraints: SessionConstraints = emptySessionConstraints
    var mediaInfo: MediaInfo? = null

    /**
     * True only for time shift over the live stream rather than a recording; in this mode
     * getSeekLimits caps seeking at the player's own duration.
     */
    val isLongPlaylistTimeShiftMode: Boolean
        get() {
            return isTimeShiftActiveStateFlow.value && !isTimeShiftUsingRecordingStateFlow.value
        }

    /**
     * An explicitly set link takes precedence; when none is set, the getter falls back to the
     * current session's playback URI, and it is null when neither exists.
     */
    var playbackLink: Link? = null
        get() {
            return field ?: playbackSession?.playbackUri
        }

    var selectedAudioLanguage: String? = null
    var selectedSubtitleLanguage: String? = null

    /**
     * Synchronized because it is called both from setPosition on the caller's thread and from the
     * timer thread. It returns early when the scope is dead, when an extend is in flight, or when
     * the constraints have no extend form; in the last two cases no new timer is armed by this
     * call.
     */
    @Synchronized
    private fun resetSessionExtender(coroutineScope: CoroutineScope) {
        if (!coroutineScope.isActive) return
        // Guard against too frequent resetting... if job is on its way, see that it runs and ignore updates here
        if (sessionExtendJob != null && sessionExtendJob?.isCompleted == false) return
        // Get form for extending
        val extendFormApiLink = sessionConstraints.sessionExtendForm ?: return

        val previousExtendTimer = sessionExtendTimer
        previousExtendTimer?.cancel()
        sessionExtendTimer = Timer("SessionEndCheck", false).apply {
            // Check the session end again after three minutes
            schedule(3 * 60 * 1000L) {
                resetSessionExtender(coroutineScope)
            }
        }
        // Run extend call if the session ends within five minutes
        if (DateTime.now()
                .plusMinutes(5)
                .isAfter(sessionConstraints.sessionEnd)
        ) {
            sessionExtendJob = coroutineScope.launch {
                // Position is sent as a Joda ISO period, so 90,500 ms becomes "PT90S"; a zero
                // position is left out of the form.
                if (playerProgress > 0) {
                    extendFormApiLink.setPosition(
                        Period.millis(playerProgress).toStandardSeconds().toString())
                }
                // The requested length comes from a resource integer in minutes; for example, 30
                // becomes "PT30M".
                extendFormApiLink.setLength(Period.minutes(getApplication<LanroviaMobileApplication>().resources.getInteger(R.integer.playback_session_extend_length_minutes)).toString())
                val apiResult =
                    HalAPI.sendFormAsync(getApplication<Application>(), extendFormApiLink)
                        .await()

                // Only success replaces the constraints, which also moves sessionEnd forward. On
                // any other code the old constraints stay, so the next timer run tries again while
                // the end is still within five minutes.
                when (apiResult.lastResponseCode) {
                    HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_ACCEPTED -> {
                        if (apiResult.responseRR != null) {
                            val constraints =
                                SessionConstraints.populateSessionConstraints(apiResult.responseRR)
                            sessionConstraints = SessionConstraints(constraints)
                        }
                    }
                    HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN -> {
                        Log.w(
                            TAG,
                            "Session extend failed: ${apiResult.responseRR?.getValue("message")}"
                        )
                    }
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        Log.w(TAG, "Session does not exist: ${apiResult.halReader.lastErrorMessage}")
                    }
                    else -> {
                        Log.w(TAG, "Session extend failed with code: ${apiResult.lastResponseCode}")
                    }
                }
            }
        }

    }

    /**
     * Returns null when the request is not reported as a success. On success, the constraints
     * parsed from the response are set first, then updateSession replaces them again from the
     * PlaybackSession; a success with no response body therefore ends with empty constraints.
     */
    private suspend fun createSession(form: SessionCreateForm): PlaybackSession? {
        val apiResult = HalAPI.sendFormAsync(getApplication<Application>(), form).await()

        val result = appLazy.value.checkOK(apiResult)
        if (result is APIState.Success) {
            sessionConstraints =
                SessionConstraints(SessionConstraints.populateSessionConstraints(apiResult.responseRR))
            return apiResult.responseRR?.let {
                PlaybackSession(it)
            }.also {
                updateSession(it)
            }
        }
        return null
    }

    /**
     * Also records the raw player duration for createProgressAndDurationUntilLivePair and
     * getSeekLimits. The result is published as mediaDurationStateFlow and used as the default
     * seek maximum.
     */
    fun calculateDuration(mediaPlayer: LanroviaMediaPlayer): Int {
        val currentProgram = if (!isTimeShiftActiveStateFlow.value) {
            currentProgramStateFlow.value
        } else {
            timeShiftProgramStateFlow.value
        }

        playerDurationFlow.value = mediaPlayer.duration
        // Outside time shift, a player duration above 1 ms wins. Otherwise the duration of the
        // active program is used, converted to ms; for example, a 45-minute program gives 2,700 s
        // and 2,700,000 ms, and a null conversion gives 0.
        val duration = if (!isTimeShiftActiveStateFlow.value && mediaPlayer.duration > 1) {
            mediaPlayer.duration
        } else {
            when (currentProgram) {
                is RecordingProgramMedia -> {
                    currentProgram.duration.toStandardSeconds()?.seconds?.times(1000) ?: 0
                }
                is ProgramMedia -> {
                    currentProgram.duration.toStandardSeconds()?.seconds?.times(1000) ?: 0
                }
                is VodMedia -> {
                    currentProgram.duration.toStandardSeconds()?.seconds?.times(1000) ?: 0
                }
                else -> {
                    mediaPlayer.duration
                }
            }
        }
        mediaDurationFlow.value = duration

        return duration
    }

    /**
     * Null when there is no time shift program. Otherwise it suspends until positionTimeBaseFlow
     * emits once and returns the epoch position minus the program start; for example, progress
     * 60,000 ms from a cached start gives 60,000.
     */
    suspend fun calculateStartOverDelta(): Long? {
        return timeShiftProgramStateFlow.value?.let {
            val relativeTimeshiftPos = positionTimeBaseFlow.first()
            relativeTimeshiftPos - it.mStartTime.millis
        }
    }

    /**
     * Emits the player position at most once per second, skipping repeated values; each getter
     * call builds a new cold flow.
     */
    @FlowPreview
    val positionFlow: Flow<Int>
        get() {
            return playerProgressStateFlow
                .sample(1000L)
                .distinctUntilChanged()
        }

    /**
     * Time base for program lookup. Convert program position into program specific time base (epoch)
     */
    @FlowPreview
    val positionTimeBaseFlow: Flow<Long>
        get() {
            // Captured per getter call, so every collector keeps its own base; it is fixed from
            // the first time shift program seen and is not moved when that program later changes.
            var programStartTime = 0L
            return playerProgressStateFlow
                .sample(1000L)
                .flowOn(Dispatchers.Default)
                .mapNotNull { progress ->
                    createProgressAndDurationUntilLivePair()?.let { durationUntilLive ->
                        progress to durationUntilLive
                    }
                }
                .mapNotNull { (progress, _) ->
                    timeShiftProgramStateFlow.value?.let { program ->
                        if (programStartTime == 0L) {
                            programStartTime = program.mStartTime.millis
                        }
                        // Example: a program start of 1,000,000 ms epoch and progress of 60,000 ms
                        // give 1,060,000.
                        progress.toLong() + programStartTime
                    }
                }
                .onEach { updatedMs ->
                    withContext(Dispatchers.IO) {
                        updateTimeShiftProgram(updatedMs)
                    }

                }
                .distinctUntilChanged()
        }

    /**
     * Live position measured from the program start when using a recording,
     * otherwise the player duration. Null when there is no time shift program.
     */
    fun createProgressAndDurationUntilLivePair(): Long? {
        val now = DateTime.now().millis
        val program = timeShiftProgramStateFlow.value
        return if (program != null) {
            if (isTimeShiftUsingRecordingStateFlow.value) {
                now - program.mStartTime.millis
            } else {
                playerDurationStateFlow.value.toLong()
            }
        } else {
            Log.w(TAG, "Time shift program was null")
            null
        }
    }

    /**
     * Does nothing for media without a create form, and ignores the created session because
     * createSession already stores it.
     */
    suspend fun createMediaSession(media: Media) {
        val sessionCreateForm = media.sessionCreateForm
        // Media without a SessionCreateForm does not support sessions
        if (sessionCreateForm != null) {
            createSession(sessionCreateForm)
        }
    }

    /**
     * Asks the EPG service to fetch programs at the position, then waits at most 500 ms for the
     * channel's program list to hold one that contains the position strictly. It returns null on
     * timeout, and a position equal to a program's start or stop does not match.
     */
    private suspend fun loadProgramViaEPGService(media: ChannelMedia, position: Long): ProgramMedia? {
        EPGService.runFetchProgramsNowByChannelListData(getApplication<Application>(), listOf(media), DateTime(position))
        return withTimeoutOrNull(500.milliseconds) {
            // Waits for the guide to hold a program that spans the position
            media.programsFlow
                .map { programs: List<ProgramMedia> ->
                    programs.find { program: ProgramMedia ->
                        program.mStartTime.isBefore(position) && program.mStopTime.isAfter(position)
                    }
                }
                .filterNotNull()
                .onEach { logProgramMedia(it) }
                .first()
        }
    }

    /**
     * The expire request runs in viewModelScope, but the local state is cleared right away without
     * waiting for it; a failed request is only logged.
     */
    fun expireSession() {
        sessionConstraints.sessionExpireForm?.let { sessionEndForm ->
            sessionEndForm.setPosition(Period.millis(playerProgress).toStandardSeconds().toString())
            viewModelScope.launch {
                val deferredResult = HalAPI.sendFormAsync(getApplication<Application>(), sessionEndForm)
                val apiResult = deferredResult.await()
                if(deferredResult.isCancelled) {
                    Log.w(TAG, "Expiring was cancelled: ${deferredResult}")
                }
                if (!listOf(
                        HttpURLConnection.HTTP_OK,
                        HttpURLConnection.HTTP_ACCEPTED
                    ).contains(apiResult.lastResponseCode)
                ) {
                    Log.w(
                        TAG,
                        "Expire session failed with code: ${apiResult.lastResponseCode}"
                    )
                }
            }
        }

        // Clears in this order so the session's constraints and link are gone even if the request
        // is still running; updateSession also drops an explicit link when a session existed.
        sessionConstraints = SessionConstraints(null)
        updateSession(null)
        playbackLink = null
    }

    var isPaused: Boolean
        get() {
            return pausedFlow.value
        }
        set(paused) {
            pausedFlow.value = paused
        }

    /**
     * The user's selection comes first, then the session's preferred list; for example, a
     * selection of "fi" and preferred ["en","sv"] give ["fi","en","sv"]. A selection also in the
     * list appears twice.
     */
    fun getPreferredAudioList(): List<String> {
        return listOfNotNull(
            listOfNotNull(selectedAudioLanguage),
            sessionConstraints.preferredLanguages?.audioLanguages
        ).flatten()
    }

    /**
     * When the session has no preferences, or has subtitles disabled, only the user's selection is
     * returned, which may be an empty list.
     */
    fun getPreferredSubtitleList(): List<String> {
        return sessionConstraints.preferredLanguages?.let {
            if (it.subtitlesEnabled) {
                listOfNotNull(
                    listOfNotNull(selectedSubtitleLanguage),
                    it.subtitleLanguages
                ).flatten()
            } else null
        } ?: listOfNotNull(
            selectedSubtitleLanguage
        )
    }

    /**
     * Cold flow that polls once per second until its collector is cancelled; it emits 0 when the
     * media is not a channel or has no current program, and emits only changes.
     */
    val programProgressPercentFlow: Flow<Int>
        get() = flow {
            while (true) {
                val programProgressPercent =
                    (currentMedia as? ChannelMedia)?.currentProgram?.progressPercent
                        ?: 0
                emit(programProgressPercent)
                delay(1.seconds)
            }
        }.distinctUntilChanged()

    /**
     * Return seek limits where player position can be given in the seek position.
     * Can be used to limit UI and offer visual cues for limited access
     */
    fun getSeekLimits(): SeekLimits {
        // Defaults to the whole media duration with the maximum marked as the end.
        val seekLimits = SeekLimits(0, 0, true)
        seekLimits.mMaxPos = mediaDurationStateFlow.value

        // Example with skipping forward disallowed: duration 600,000, highest position 120,000 and
        // current position 90,000 give a maximum of 120,000, not marked as the end.
        if (!sessionConstraints.skipForwardAllowed) {
            // Forward seek not allowed, try to check for previous max seek position which can differ from playerProgress
            val maxReached = maxSeekPosition.coerceAtLeast(playerProgress)
            if (maxReached < seekLimits.mMaxPos) {
                seekLimits.mMaxIsEnd = false
                seekLimits.mMaxPos = maxReached
            }
        } else {
            // With forward skips allowed, the maximum changes only in the live-stream time shift
            // mode: it becomes the player duration, and it counts as the end unless the program is
            // still on air.
            if (isLongPlaylistTimeShiftMode) {
                seekLimits.mMaxIsEnd = timeShiftProgramStateFlow.value?.isOnAir()?.not() ?: true
                seekLimits.mMaxPos = playerDurationStateFlow.value
            }
        }
        return seekLimits
    }

    val playerProgress: Int
        get() {
            return playerProgressStateFlow.value
        }

    /**
     * Called with each player position; it keeps the high-water mark for seek limits and gives the
     * session extender a chance to run, which its guards keep from stacking.
     */
    fun setPosition(position: Int) {
        playerProgressFlow.value = position
        if (position > maxSeekPosition) {
            maxSeekPosition = position
        }
        resetSessionExtender(viewModelScope)
    }

    /**
     * Returns the bookmark from the current constraints, so it reflects whatever session was
     * created, bundled or extended last.
     */
    fun getBookmarkPosition(): Int {
        return sessionConstraints.position
    }

    /**
     * Suspends for as long as the caller's scope lives, keeping the time shift program updated
     * from the sampled positions.
     */
    suspend fun runTimeShiftProgramTracker() {
        positionTimeBaseFlow.collect()
    }

    /**
     * A null bundle changes nothing. Otherwise the link is always replaced (null for a missing key
     * or a value that is neither String nor Link) and the media info is replaced, but the
     * constraints are replaced only when their bundle exists.
     */
    fun setBundle(bundle: Bundle?) {
        if (bundle != null) {
            // Get base url
            playbackLink =
                bundle.get("stream_uri")?.let { href ->
                    when (href) {
                        is String -> {
                            Link(null, href)
                        }
                        is Link -> {
                            href
                        }
                        else -> {
                            null
                        }
                    }
                }
            mediaInfo = bundle.getParcelable("media_info_bundle")
            bundle.getBundle("session_constraint_bundle")?.let {
                sessionConstraints = SessionConstraints(it)
            }

            resetSessionExtender(viewModelScope)
        }
    }

    /**
     * Leaves mediaInfo unchanged unless the media is castable, a playback link is known, and the
     * media has a cast href.
     */
    fun setCastableMediaInfo(media: Media?) {
        val castableMedia = media as? CastableMedia;
        if (castableMedia != null && playbackLink != null) {
            castableMedia.castHref?.let {
                mediaInfo =
                    castableMedia.mapToMediaInfo(getApplication<Application>(), it, null)
            }
        }
    }

    /**
     * Activating pauses playback and looks up the program at the current wall time in the
     * background. Deactivating unpauses but leaves the last time shift program in place.
     */
    fun setTimeShiftActive(activate: Boolean, useRecording: Boolean = true) {
        if (activate) {
            timeShiftUsingRecordingFlow.value = useRecording
            viewModelScope.launch {
                val timeShiftPosition = DateTime.now().millis
                updateTimeShiftProgram(timeShiftPosition)
            }
        }

        isPaused = activate
        timeShiftActiveFlow.value = activate
    }

    /**
     * Try to check for a ProgramMedia which matches the given position.
     * Used in EPG playlist mode to ensure correct program is detected.
     */
    private suspend fun updateTimeShiftProgram(position: Long) {

        val channel = (currentMedia as? ChannelMedia)
        if(channel == null || channel.hasNoEPGServerSide) {
            return
        }
        var epgProgram =
            timeShiftProgramStateFlow
                .value
                ?.takeIf {
                    it.channelId == channel.channelId &&
                            it.mStartTime.isBefore(position) &&
                            it.mStopTime.isAfter(position)
                }

        // If existing is no match, look for one via EPGService
        if (epgProgram == null) {
            // Ask EPGService to fetch the guide, then wait briefly for the program
            epgProgram = loadProgramViaEPGService(channel, position)
        }

        // Set detected as new program
        if (epgProgram == null) {
            Log.w(TAG, "Epg was not loaded for time: $position")
            // Clear old value since we did not find a new one
            timeShiftProgramFlow.value = null
        } else {
            // A program is stored as is when it is already a recording or when time shift plays
            // the live stream; otherwise its recording is fetched so that the recording's details
            // and asset URI are available.
            if (epgProgram is RecordingProgramMedia || !timeShiftUsingRecordingFlow.value) {
                timeShiftProgramFlow.value = epgProgram
            } else {
                // Program has recording, need second fetch here for details & asset URI
                val epgRecordingUri =  epgProgram.recordingLink?.href
                val epgRecordingProgram =
                    epgRecordingUri?.let {
                        HalAPI.getTransformedHal(getApplication<Application>(), arrayOf(it)) as RecordingProgramMedia?
                    }
                if (epgRecordingProgram != null) {
                    timeShiftProgramFlow.value = epgRecordingProgram
                } else {
                    val programMedia = loadRecordingProgramMediaWithRetries(epgProgram)
                    timeShiftProgramFlow.value = programMedia
                }
            }
        }
    }

    /**
     * Fetches the program again and then its recording link. A missing recording throws
     * IOException, so the fetch is tried up to four times with a one-second pause between tries.
     * Other exceptions are not retried, and any final failure yields null.
     */
    private suspend fun loadRecordingProgramMediaWithRetries(programMedia: ProgramMedia): RecordingProgramMedia? {
        return flow<RecordingProgramMedia?> {
            val programRR = HalAPI.getTransformedHal(
                getApplication<Application>(),
                arrayOf(programMedia.resourceHref)
            ) as ProgramMedia?
            val recordingRR = programRR
                ?.let {
                    programRR.recordingLink?.href?.let {
                        HalAPI.getTransformedHal(
                            getApplication<Application>(),
                            arrayOf(it)
                        ) as RecordingProgramMedia?
                    }
                }
            recordingRR?.let{ emit(it) } ?: throw IOException("Program does not have a recording")
        }.retry(3) {
            e -> (e is IOException).also { if(it) delay(1000) }
        }.catch { cause ->
            Log.w(TAG, "Failed to resolve recording for program. Falling back to regular EPG program")
            emit(null)
        }.firstOrNull()
    }

    /**
     * For a ChannelMedia, the published current program is the one airing now, or null when the
     * EPG lookup times out, rather than the channel itself. hasTimeShift is updated synchronously
     * either way.
     */
    var currentMedia: Media? = null
        set(value) {
            field = value

            mediaJob?.cancel("Switching media")

            if(value is ChannelMedia) {
                mediaJob = viewModelScope.launch {
                    currentMediaFlow.value = loadProgramViaEPGService(value, DateTime.now().millis)
                }
            } else {
                currentMediaFlow.value = value
            }

            hasTimeShiftFlow.value = value?.hasTimeShift ?: false
        }

    /**
     * An explicit playback link is cleared only when a session already existed, so the getter then
     * falls back to the new session's URI. The constraints are always replaced, and they become
     * empty when newSession is null.
     */
    private fun updateSession(newSession: PlaybackSession?) {
        if (playbackSession != null) {
            playbackLink = null
        }

        sessionConstraints = SessionConstraints(newSession?.sessionConstraints)
        playbackSession = newSession
    }

   /**
    * Session extender task, refreshes the session while its coroutine scope is active.
    */
   class SessionExtenderTask internal constructor(private val coroutineScope: CoroutineScope,
                                                  private val sessionViewModel: SessionViewModel)
      : TimerTask() {
      override fun run() {
         // Don't extend if the corresponding scope is no longer active; stop the timer instead.
         if (!coroutineScope.isActive) {
            sessionViewModel.sessionExtendTimer?.cancel()
         }
         else {
            sessionViewModel.resetSessionExtender(coroutineScope)
         }
      }
   }


    @OptIn(KoinInternalApi::class)
    private class AppViewModelInjector(private val componentCallbacks: ComponentCallbacks,
                                       private val qualifier: Qualifier? = null,
                                       private val parameters: ParametersDefinition? = null) :
            () -> AppViewModel {
        override fun invoke(): AppViewModel {
            // Resolve the AppViewModel from the Koin scope of the component
            return componentCallbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters)
        }
    }

    private suspend fun collectCurrentProgram(currentMediaItem: Media) {
        (currentMediaItem as? ChannelMedia)?.let {
            // Forward the current program changes of the channel to the view model
            it.currentProgramFlow?.collect(CurrentProgramEmitter())
        }
    }

    /**
     * Writes each emitted program straight into currentMediaFlow, so collecting a program flow
     * with it makes the published current program follow that flow.
     */
    inner class CurrentProgramEmitter: FlowCollector<ProgramMedia?> {
        override suspend fun emit(value: ProgramMedia?) {
            currentMediaFlow.value = value
        }
    }

    /**
     * Retries only on I/O errors, at most once every second.
     */
    private suspend fun retryRecordingNotFound(error: Throwable, programMedia: ProgramMedia): Boolean {
        val retry = error is IOException
        Log.i(TAG, "Recording was not found for $programMedia")
        if (retry) {
            delay(1000)
        }
        return retry
    }

    private fun handleRecordingLoadError(error: Throwable) {
        Log.e(TAG, "Unable to load recording for time shift playback", error)
    }

    /**
     * Updates the time shift program for the position one second after the given time.
     */
    private suspend fun advanceTimeShiftProgram(time: Long) =
            updateTimeShiftProgram(time + 1000)

    private fun logProgramMedia(mediaItem: ProgramMedia) {
        mediaItem.toString()
    }

    /**
     * TAG tags every log line here. emptySessionConstraints is the shared starting value before
     * any session or bundle supplies constraints.
     */
    companion object {
        val TAG: String = SessionViewModel::class.java.simpleName
        const val TIME_SHIFT_LONG_PLAYLIST_DURATION_THRESHOLD_MS =
            3 * 60 * 1000

        val emptySessionConstraints: SessionConstraints = SessionConstraints(null)
    }
}
