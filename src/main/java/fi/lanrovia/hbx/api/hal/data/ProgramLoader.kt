package fi.lanrovia.hbx.api.hal.data

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.update.SyncProgramMediaLambda
import app.update.WatchChannelMediaListLambda
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OngoingLimitTerm
import fi.lanrovia.hbx.api.hal.data.filter.OngoingTerm
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.time.Duration.Companion.seconds

/**
 * Receives command intents through onStartCommand and queues them on a bounded channel, where one
 * collector handles them in arrival order. Each command either acts on the EPG repository at once,
 * or launches a fetch coroutine in this loader's own scope and tracks that job until it completes.
 */
class ProgramLoader: KoinComponent {
    companion object {
        /**
         * Log tag used for every message this class writes.
         */
        val TAG = ProgramLoader::class.simpleName

        /**
         * Intent extra that carries a ServiceCommand ordinal; when it is absent the command is
         * NOTHING.
         */
        const val EPG_SERVICE_PARAMETER_COMMAND = "command"
        const val EPG_SERVICE_PARAMETER_LIMIT = "limit"
        const val EPG_SERVICE_PARAMETER_OFFSET = "offset"
        /**
         * Intent extra that holds a string list of program links, read only by UPDATE_PROGRAMS.
         */
        const val EPG_SERVICE_PARAMETER_PROGRAMS_LINK = "self"
        const val EPG_SERVICE_PARAMETER_CHANNEL_LIST = "channel_list"
        /**
         * Intent extra that holds a date as epoch milliseconds, always read with getLongExtra.
         */
        const val EPG_SERVICE_PARAMETER_DATE = "date"
        /**
         * Page size that queryPrograms sets on every program query.
         */
        const val EPG_PROGRAM_PAGE_LIMIT = 300
        const val EPG_FETCH_TIMEOUT_MINUTES = 5

    }

    /**
     * Injected lazily through Koin; the init block uses it, so the view model is resolved while
     * the loader is being constructed.
     */
    internal val appViewModel: AppViewModel by inject()
    val epgRepository: EPGRepository by inject()

    /**
     * Jobs that are still running; a copy-on-write list lets completion callbacks remove jobs from
     * other threads while CANCEL iterates over it.
     */
    var aJobs = CopyOnWriteArrayList<Job>()
    /**
     * The SupervisorJob keeps a failing fetch from cancelling sibling fetches; the Default
     * dispatcher runs them off the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Commands travel as ordinals, so declaration order matters. handleIntent uses >=
     * FETCH_DEVICE_CHANNELS to decide which commands must first wait for the channel list, and
     * reordering entries would change both that set and the meaning of ordinals senders already
     * use.
     */
    enum class ServiceCommand {
        NOTHING,
        CANCEL,
        CLEAR,
        CLEAR_PROGRAMS,
        FETCH_DEVICE_CHANNELS,
        UPDATE_PROGRAMS,
        FETCH_PROGRAMS_FOR_NOW,
        FETCH_PROGRAMS_FOR_TODAY,
        FETCH_PROGRAMS_FOR_TWO_WEEKS,
        FETCH_PROGRAMS_FOR_INTERVAL,
        FETCH_PROGRAMS_FOR_DATE,
        FETCH_PROGRAMS_FOR_DATE_AND_CHANNEL_LIST,
        LOAD_PREVIOUS_PROGRAMS;

        companion object {
            /**
             * Maps an ordinal back to its command; an out-of-range value throws
             * IndexOutOfBoundsException from the entries list.
             */
            fun fromOrdinal(entryValue: Int): ServiceCommand {
                return entries[entryValue]
            }
        }
    }

    /**
     * Buffer of 100 intents; when it is full, trySend in onStartCommand fails at once instead of
     * suspending the caller.
     */
    private val intentChannel = Channel<Intent>(100)

    /**
     * A single collector means the next intent starts only after handleIntent returns, although
     * fetches already launched keep running in scope; the collector lives as long as the view
     * model's scope.
     */
    init {
        appViewModel.viewModelScope.launch {
            intentChannel.consumeAsFlow().collect { intent ->
                handleIntent(intent)
            }
        }
    }

    /**
     * Handles one command. It waits for channels if the command needs them, then either acts
     * directly and returns, or builds a MediaQueryFilter, launches the work and records the job in
     * aJobs.
     */
    private suspend fun handleIntent(intent: Intent) {
        // With no command extra the default is NOTHING, which falls through to the else branch and
        // logs an error.
        val command = ServiceCommand.fromOrdinal(
            intent.getIntExtra(EPG_SERVICE_PARAMETER_COMMAND, ServiceCommand.NOTHING.ordinal)
        )
        // For example, FETCH_DEVICE_CHANNELS, UPDATE_PROGRAMS and every FETCH or LOAD command pass
        // this check, while NOTHING, CANCEL, CLEAR and CLEAR_PROGRAMS skip it.
        if (command >= ServiceCommand.FETCH_DEVICE_CHANNELS) {
            try {
                // The channel-list lambda gets three seconds before the request is queued again.
                withTimeout(3.seconds) {
                    WatchChannelMediaListLambda(this@ProgramLoader)()
                }
            } catch (e: TimeoutCancellationException) {
                // channel list not ready yet, queue the request again
                this@ProgramLoader.intentChannel.trySend(intent)
                return
            }
            // Even when the lambda finishes in time, the command is dropped without a retry if the
            // repository still reports no channel list.
            if (!epgRepository.isChannelListLoaded()) {
                return
            }
        }
        Log.d(TAG, command.toString())
        val job: Job
        // One fresh query per intent; each branch adds its own day, channel, ongoing or limit
        // terms before launching.
        val q = MediaQueryFilter()
        when (command) {
            // Channels stay listed, since nothing loads them again afterwards
            ServiceCommand.CLEAR, ServiceCommand.CLEAR_PROGRAMS -> {
                epgRepository.clearEPG()
                return
            }
            ServiceCommand.CANCEL -> {
                // Cancels every job tracked at this moment, including UPDATE_PROGRAMS syncs,
                // because those are registered at the end of handleIntent as well.
                aJobs.forEach { it.cancel() }
                // Days a cancelled fetch left LOADING can be requested again
                epgRepository.clearEpgCacheStateLoading()
                return
            }
            // Both extras are mandatory; a missing one throws IllegalStateException out of
            // handleIntent.
            ServiceCommand.FETCH_PROGRAMS_FOR_DATE_AND_CHANNEL_LIST -> {
                if (!intent.hasExtra(EPG_SERVICE_PARAMETER_DATE)) {
                    throw IllegalStateException("Missing parameter: $EPG_SERVICE_PARAMETER_DATE")
                } else if (!intent.hasExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)) {
                    throw IllegalStateException("Missing parameter: $EPG_SERVICE_PARAMETER_CHANNEL_LIST")
                }
                // A date extra of 0 is rejected by the check below.
                val requestDate = DateTime(intent.getLongExtra(EPG_SERVICE_PARAMETER_DATE, 0))
                val channelIdList = intent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST) ?: emptyList()
                if (requestDate.millis == 0L) {
                    Log.d(TAG, "$command: invalid date")
                    return
                } else {
                    val channelMediaList = LinkedList<ChannelMedia>()
                    for (channelId in channelIdList) {
                        // Ids the repository does not know are skipped without any log.
                        epgRepository.getChannelById(channelId)?.let { channelMedia ->
                            channelMediaList.add(channelMedia)
                        }
                    }
                    // prepareChannelsForDate also marks each returned channel LOADING for that day
                    // before the fetch starts.
                    val requestChannels = prepareChannelsForDate(channelMediaList, requestDate)
                    if (requestChannels.isEmpty()) {
                        Log.d(TAG, "$command: $EPG_SERVICE_PARAMETER_CHANNEL_LIST=, already loaded")
                        return
                    } else {
                        q.setDayFilter(requestDate)
                        q.setChannelObjectListFilter(requestChannels)
                        // Programs received by this fetch are stored as LOADED.
                        job = scope.launch {
                            fetchPrograms(
                                q,
                                EPGRepository.CacheState.LOADED
                            )
                        }
                        Log.d(
                            TAG, "$EPG_SERVICE_PARAMETER_DATE=" + requestDate.toString(
                                "dd.MM.yyyy"
                            ) + ", " + "$EPG_SERVICE_PARAMETER_CHANNEL_LIST=$requestChannels"
                        )
                    }
                }
            }
            // Fetches programs on air now, or at the given date, for a chosen set of channels,
            // with a small per-query limit.
            ServiceCommand.FETCH_PROGRAMS_FOR_NOW -> {
                // Limit used for OngoingLimitTerm unless the intent carries a limit extra.
                val ptsFetchLimit = 2

                //determine which channels actually need epg refresh
                val requestChannels: List<ChannelMedia>
                // There are three ways to pick channels. An explicit list without a date uses the
                // not-found cache and the server-side flag; an explicit list with a date takes
                // every known channel; no list filters all repository channels by both checks.
                if (intent.hasExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)) {
                    val channelIdList =
                        intent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_CHANNEL_LIST)
                            ?.toList() ?: emptyList()
                    if (!intent.hasExtra(EPG_SERVICE_PARAMETER_DATE)) {
                        val currentDate = DateTime()
                        val epgRepository = this@ProgramLoader.epgRepository

                        val out = LinkedList<ChannelMedia>()
                        // A not-found timestamp from the last five minutes counts as a cache hit.
                        // For example, a search at 12:00 that found nothing makes a request at
                        // 12:04 skip the channel, while a request at 12:06 queries it again.
                        val ts = DateTime(currentDate).minusMinutes(5)
                        for (channelId in channelIdList) {
                            val channelMedia = epgRepository.getChannelById(channelId) ?: continue

                            // Reads the flag from the channel's program container, whereas the
                            // no-list branch reads hasNoEPGServerSide from ChannelMedia itself.
                            if (epgRepository.getProgramContainerByChannelId(channelId).hasNoEPGServerSide) {
                                Log.d(TAG, "Channel marked to have no EPG (serverside), skipping EPG query from request (${channelMedia.name})") //NOSONAR
                                continue
                            }

                            // Comparing with true turns a null timestamp into false, so a channel
                            // that was never searched is queried.
                            val cachedEmptyEpg = true == channelMedia.currentProgramNotFoundTimeStamp?.let {
                                !it.isBefore(ts)
                            }
                            if (cachedEmptyEpg) {
                                //cache hit - already searched and not found
                                Log.d(
                                    TAG,
                                    "No EPG in store for channel (${channelMedia.name} / ${channelMedia.channelId})"
                                ) //NOSONAR
                            } else {
                                // Records when the search started, only for channels that are
                                // about to be queried.
                                channelMedia.setCurrentProgramSearchTimeStamp(currentDate)
                                out.add(channelMedia)
                            }
                        }
                        requestChannels = out.toList()
                    } else {
                        val out = LinkedList<ChannelMedia>()
                        for (channelId in channelIdList) {
                            epgRepository.getChannelById(channelId)?.let { channelMedia ->
                                out.add(channelMedia)
                            }
                        }
                        requestChannels = out
                    }
                    // An explicit list that yields no channels ends the command here; the no-list
                    // branch relies on hasTerms below instead.
                    if (requestChannels.isEmpty()) {
                        return
                    }
                } else {
                    val currentDate = DateTime()
                    val currentList: List<ChannelMedia> = this.epgRepository.channelMediaListStateFlow.value
                    val ts = DateTime(currentDate).minusMinutes(5)

                    //skip channels whose current program was recently searched and not found
                    val withoutRecentEmptyResult = currentList.filterNot { channelMedia ->
                        val r = channelMedia.currentProgramNotFoundTimeStamp?.let {
                            !it.isBefore(ts)
                        } == true
                        if (!r) Log.d(
                            TAG,
                            "No recent empty EPG result for channel (${channelMedia.name} / ${channelMedia.channelId})"
                        ) //NOSONAR
                        r
                    }

                    //skip channels marked to have no EPG (serverside)
                    requestChannels = withoutRecentEmptyResult.filterNot { channelMedia ->
                        val r = channelMedia.hasNoEPGServerSide
                        if (!r) {
                            Log.d(
                                TAG,
                                "Channel not marked to have no EPG (serverside) (${channelMedia.name})"
                            ) //NOSONAR
                        }
                        r
                    }
                }
                Log.d(TAG, "Will search programs now on channels $requestChannels)")
                // q is fresh, so hasTerms here only reflects what setChannelObjectListFilter
                // added.
                q.setChannelObjectListFilter(requestChannels)
                if (!q.hasTerms()) {
                    Log.d(TAG, "$command: no channels for this device, cannot fetch programs (now)")
                    return
                } else {
                    // A date extra makes the query ask for programs ongoing at that moment;
                    // without it, the current time is used.
                    q.addTerm(
                        if (intent.hasExtra(EPG_SERVICE_PARAMETER_DATE)) {
                            OngoingTerm.of(
                                DateTime(
                                    intent.getLongExtra(
                                        EPG_SERVICE_PARAMETER_DATE,
                                        0
                                    )
                                )
                            )
                        } else {
                            OngoingTerm.now()
                        }
                    )
                }
                // Clamps the paging values: a limit of 0 or -5 becomes 1, and a negative offset
                // becomes 0.
                val qLimit = max(
                    1,
                    intent.getIntExtra(EPG_SERVICE_PARAMETER_LIMIT, ptsFetchLimit)
                )
                val qOffset = max(
                    0,
                    intent.getIntExtra(EPG_SERVICE_PARAMETER_OFFSET, 0)
                )
                q.addTerm(OngoingLimitTerm.of(qLimit, qOffset))
                // This overload receives requestChannels, so channels that get no programs back
                // are flagged hasNoEPGServerSide; programs are stored as PARTIAL.
                job = scope.launch { fetchPrograms(q, requestChannels, EPGRepository.CacheState.PARTIAL) }
            }
            ServiceCommand.FETCH_PROGRAMS_FOR_TODAY -> {
                // The query filter is set to today, and the channel check below uses the start of
                // the current day.
                q.setTodayFilter()

                val currentDate = DateTime()
                //get channel set of this epg repository
                val currentList: List<ChannelMedia> = this.epgRepository.channelMediaListStateFlow.value
                val requestChannels = this.prepareChannelsForDate(currentList, currentDate)
                if (requestChannels.isEmpty()) {
                    Log.d(TAG, "$command: $EPG_SERVICE_PARAMETER_CHANNEL_LIST=, already loaded")
                    return
                } else {
                    q.setChannelObjectListFilter(requestChannels)
                    Log.d(TAG, "Will search ${currentDate.toString("dd.MM.yyyy")} programs on channels $requestChannels)")
                    job = scope.launch { fetchPrograms(q, EPGRepository.CacheState.LOADED) }
                }
            }
            ServiceCommand.FETCH_PROGRAMS_FOR_DATE -> {
                // The date extra is mandatory here and is read as epoch milliseconds.
                if (!intent.hasExtra(EPG_SERVICE_PARAMETER_DATE)) {
                    throw IllegalStateException("Missing parameter :$EPG_SERVICE_PARAMETER_DATE")
                }
                val requestDate = DateTime(intent.getLongExtra(EPG_SERVICE_PARAMETER_DATE, 0))
                q.setDayFilter(requestDate)

                //get channel set of this epg repository
                val currentList = this.epgRepository.channelMediaListStateFlow.value
                val requestCList: List<ChannelMedia> = this.prepareChannelsForDate(currentList, requestDate)
                if (requestCList.isEmpty()) {
                    Log.d(
                        TAG, "$command: " +
                            "$EPG_SERVICE_PARAMETER_CHANNEL_LIST=, already loaded"
                    )
                    return
                } else {
                    q.setChannelObjectListFilter(requestCList)
                    Log.d(
                        TAG, ServiceCommand.FETCH_PROGRAMS_FOR_DATE.toString() + ": " +
                            "$EPG_SERVICE_PARAMETER_DATE=" + requestDate.toString("dd.MM.yyyy") + ", " +
                            "$q"
                    )
                    job = scope.launch {
                        fetchPrograms(
                            q,
                            EPGRepository.CacheState.LOADED
                        )
                    }
                }
            }
            ServiceCommand.FETCH_PROGRAMS_FOR_TWO_WEEKS -> {
                // The repository records this task by its ordinal, so further requests return
                // while that record exists.
                if (this@ProgramLoader.epgRepository.taskIsRun(command.ordinal)) {
                    return
                } else {
                    q.setTwoWeekFilter()
                    job = scope.launch {
                        fetchPrograms(
                            q, EPGRepository.CacheState.LOADED
                        )
                    }
                    // This branch registers its job itself and returns, so it does not reach the
                    // shared registration at the end.
                    this@ProgramLoader.aJobs.add(job)
                    job.invokeOnCompletion { this@ProgramLoader.aJobs.remove(job) }
                    this@ProgramLoader.epgRepository.addTaskRun(command.ordinal)
                    return
                }
            }
            ServiceCommand.UPDATE_PROGRAMS -> {
                // Without the link extra the update request is ignored.
                if (intent.hasExtra(EPG_SERVICE_PARAMETER_PROGRAMS_LINK)) {
                    val itemRefs = intent.getStringArrayListExtra(EPG_SERVICE_PARAMETER_PROGRAMS_LINK) ?: emptyList()
                    Log.d(TAG, "Update request for programs $itemRefs")
                    // The sync runs in this loader's scope and is tracked like the fetches, so
                    // CANCEL can stop it.
                    job = scope.launch { SyncProgramMediaLambda(itemRefs, this@ProgramLoader)() }
                } else {
                    return
                }
            }
            else -> {
                Log.e(TAG, "Command not implemented: $command")
                return
            }
        }
        // Every branch that reaches this point has assigned job. Tracking it lets CANCEL stop it,
        // and completion, whether normal, failed or cancelled, removes it from the list.
        this@ProgramLoader.aJobs.add(job)
        job.invokeOnCompletion { this@ProgramLoader.aJobs.remove(job) }
    }

    /**
     * Collects pages from queryPrograms and stores each page with the given cache state; it
     * suspends until the flow completes.
     */
    internal suspend fun fetchPrograms(query: MediaQueryFilter, cacheState: EPGRepository.CacheState) {
        queryPrograms(query).collect { programs ->
            epgRepository.addOrUpdatePrograms(programs, cacheState)
        }
    }

    /**
     * Works like the other overload, but also notes which requested channels appeared in the
     * results.
     */
    internal suspend fun fetchPrograms(
        query: MediaQueryFilter,
        channelList: List<ChannelMedia>,
        cacheState: EPGRepository.CacheState
    ) {
        // A LinkedHashSet keeps each channel once, however many of its programs arrive.
        val channelsWithPrograms = LinkedHashSet<ChannelMedia>()
        queryPrograms(query).collect { programs ->
            epgRepository.addOrUpdatePrograms(programs, cacheState)
            // Channels are looked up by each program's channelId; programs on unknown channels add
            // nothing to the set.
            programs.mapNotNullTo(channelsWithPrograms) { epgRepository.getChannelById(it.channelId) }
        }
        // channels that got no programs are marked to have no EPG on the server
        channelList.filter { it !in channelsWithPrograms }.forEach { channelMedia ->
            channelMedia.hasNoEPGServerSide = true
        }
    }

    /**
     * Adds the program profile, page limit and partial view to the query, then posts its string
     * form through HalAPI and transforms responses into lists of ProgramMedia.
     */
    suspend fun queryPrograms(query: MediaQueryFilter?): Flow<List<ProgramMedia>> {
        query?.run {
            setProfile(MediaProfileTerm.PROGRAM)
            // The recording profile is added only when no "ongoing" term is present, so
            // now-queries ask for programs alone.
            if (getTerm("ongoing") == null) addProfile(MediaProfileTerm.RECORDING)
            setLimit(EPG_PROGRAM_PAGE_LIMIT)
            setView(MediaQueryFilter.MediaView.PARTIAL)
        }?:run {
            Log.w(TAG, "Fetching all programs!")
        }

        // The Context is resolved from Koin on each call.
        val context: Context = get()
        return HalAPI.postHalBuilderTransformed(
            context,
            query.toString(),
            GenericTransformFactory(context).getListTransformForClass(ProgramMedia::class.java)
        )
    }

    /**
     * Returns the channels that lack EPG for the target day and marks each one LOADING for that
     * day, so the caller is expected to fetch them; CANCEL clears those marks.
     */
    private fun prepareChannelsForDate(list: List<ChannelMedia>, targetDate: DateTime): List<ChannelMedia> {
        val epgRepository = this.epgRepository
        // Lookups and marks use the start of the day; for example, a 15:45 request checks that day
        // from 00:00.
        val date = targetDate.withTimeAtStartOfDay()
        val out = LinkedList<ChannelMedia>()
        for (channelMedia in list) {
            if (!epgRepository.channelHasEpgForDate(channelMedia, date)) {
                epgRepository.setEPGCacheState(channelMedia, date, EPGRepository.CacheState.LOADING)
                out.add(channelMedia)
            }
            // Logged for every channel, whether or not it needs loading.
            Log.d(
                TAG, "${channelMedia.epgId}, " +
                    "${channelMedia.name}, " +
                    "${date.toString("dd.MM.yyyy")}"
            )
        }
        return out.toList()
    }

    /**
     * Entry point for callers; it enqueues without suspending and returns true when the intent was
     * queued, or false when the channel is full or closed.
     */
    fun onStartCommand(intent: Intent): Boolean {
        val result = intentChannel.trySend(intent)
        if(result.isSuccess) return true
        // A full buffer or a closed channel gives a failed result, which is logged here.
        if(result.isClosed || result.isFailure) Log.w(TAG, result.toString())
        return false
    }
}
