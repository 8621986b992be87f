/*
 * Keeps the in-memory channel list, the channel categories and the program guide data. It loads
 * channels and categories from the HAL API and tracks, per channel and per day, how far guide data
 * has been loaded. setupRepository loads categories first, then the tv and radio device channels
 * in parallel, then the full channel set. Device channels enter the observable list, the id map
 * and their categories, while the full set only fills the id map. Programs go through
 * addOrUpdatePrograms to a per-channel ProgramRepository held in a Koin scope, each committed day
 * is recorded in a size-bounded cache, and evicting a day from that cache deletes its programs
 * from the channel.
 */
package fi.lanrovia.hbx.api.hal.data

import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import cache.ProgramCountWeigher
import com.google.common.collect.Sets
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap
import com.googlecode.concurrentlinkedhashmap.EvictionListener
import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.filter.ChannelListTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.MediaUsageTerm
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramRepository
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.transform.GenericListTransform
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.transform.Transform
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.koin.core.qualifier.named

@Suppress("UNCHECKED_CAST")
class EPGRepository : KoinComponent,  EvictionListener<String, ChannelMediaRepository.StateHolder> {

    /**
     * Resolved through Koin on first access; construction already needs it, since
     * allChannelsCategory reads its context.
     */
    private val appViewModelDelegate: AppViewModel by inject()
    val appViewModel: AppViewModel
        get() = appViewModelDelegate


    /**
     * Channels shown to observers; the whole list is replaced under a lock on this flow, so each
     * append emits a new list value.
     */
    private val channelMediaListState = MutableStateFlow<List<ChannelMedia>>(emptyList())
    val channelCategoryMap = LinkedHashMap<String, ChannelCategory>()
    /**
     * Lookup by channelId over every fetched channel, including ones from fetchChannels that never
     * enter the observable list; guarded by synchronizing on the map itself.
     */
    private val channelMediaById = LinkedHashMap<String, ChannelMedia>()
    val channelMediaMap: Map<String, ChannelMedia>
        get() = channelMediaById
    /**
     * Stored in channelCategoryMap under its display name rather than a resource href;
     * fetchChannelCategories inserts it once, ahead of the fetched categories.
     */
    var allChannelsCategory = ChannelCategory(StringService.getText(appViewModel.context, R.string.general_all))
    /**
     * These channels are created with the default rendezvous capacity and only used with trySend,
     * so a signal is dropped whenever no receiver is suspended waiting for it.
     */
    val notifyChannelSetChangedChannel = Channel<Unit>()
    val notifyCategorySetChangedChannel = Channel<Unit>()
    val notifyProgramSetChangedChannel = Channel<Unit>()
    val notifyProgramRemovedChannel = Channel<Unit>()

    /**
     * Channels whose programs changed; addOrUpdatePrograms and removeRecording add to it, and
     * nothing in this class empties it.
     */
    val recentlyUpdatedProgramSet = Sets.newConcurrentHashSet<ChannelMedia>()
    /**
     * Task ids registered through addTaskRun; emptied by clear and clearEPG.
     */
    private val runningTasks: MutableSet<Int> = Sets.newConcurrentHashSet<Int>()

    /**
     * Both bounds start at construction time and are widened by program start times in
     * addOrUpdatePrograms.
     */
    var minAvailEpg = DateTime()
        private set
    var maxAvailEpg = DateTime()
        private set

    /**
     * Load state per channel and day, keyed by epgId followed by the day's start in milliseconds.
     * Once the total weight given by ProgramCountWeigher passes 2000, the map evicts entries and
     * calls onEviction on this repository.
     */
    private val epgStateCache: ConcurrentLinkedHashMap<String, ChannelMediaRepository.StateHolder> = ConcurrentLinkedHashMap.Builder<String, ChannelMediaRepository.StateHolder>()
        .maximumWeightedCapacity(2000L)
        .listener(this)
        .weigher(ProgramCountWeigher())
        .build()

    /**
     * Compared by declaration order, so PARTIAL < LOADING < LOADED.
     */
    enum class CacheState {
        PARTIAL, LOADING, LOADED
    }

    /**
     * Runs when the cache drops an entry, so programs stay in memory only for days whose state is
     * still cached.
     */
    override fun onEviction(key: String, value: ChannelMediaRepository.StateHolder) {
        // Drop the evicted day (one day in milliseconds) from the channel's programs
        value.channel.deleteDateRange(
            value.startTimeMs,
            value.startTimeMs + 86400000)
    }

    val channelMediaListStateFlow = channelMediaListState.asStateFlow()

    /**
     * No deduplication here; a channel arriving in two calls would be appended twice.
     */
    private fun addChannelList(channels: List<ChannelMedia>) {
        synchronized(channelMediaListState) {
            channelMediaListState.value = channelMediaListState.value + channels
        }
    }

    /**
     * Appends each channel to every category it references. This needs fetchChannelCategories to
     * have filled channelCategoryMap first; otherwise the membership is only logged. Each category
     * is locked while its list is replaced.
     */
    private fun addChannelsToChannelCategories(channels: List<ChannelMedia>) {
        for (channel in channels) {
            for (categoryHref in channel.channelCategoryList) {
                val category = channelCategoryMap[categoryHref]
                if (category != null) {
                    synchronized(category) {
                        category.channelMediaList = category.channelMediaList + channel
                    }
                }
                else {
                    Log.w(TAG, "Channel category list is not loaded for: $categoryHref")
                }
            }
        }
    }

    // Only channels whose id is not yet known are added to the lookup map
    private fun addChannelsToSet(channels: List<ChannelMedia>) {
        synchronized(channelMediaById) {
            channels.filter { !channelMediaById.containsKey(it.channelId) }
                .associateByTo(channelMediaById) { it.channelId }
        }
    }

    /**
     * Queries the full channel set with a limit of 20 in the filter. Each emitted list only enters
     * the id map, so getChannelById finds these channels, but they stay out of the observable list
     * and the categories.
     */
    private suspend fun fetchChannels() {

        val mediaFilter = MediaQueryFilter()
            .setProfile(MediaProfileTerm.CHANNEL)
            .setLimit(20)
            .setView(MediaQueryFilter.MediaView.FULL)

        if(appViewModel.context.resources.getBoolean(R.bool.show_only_server_side_listed_channels)) {
            mediaFilter.addTerm(ChannelListTerm.LISTED, Logic.SHOULD)
        }

        val channelHalBuilderTransformed = HalAPI.postHalBuilderTransformed(
            appViewModel.context,
            mediaFilter.toString(),
            GenericTransformFactory(get<Context>()).getListTransformForClass(ChannelMedia::class.java)
        )

        channelHalBuilderTransformed.collect { channels ->
            addChannelsToSet(channels)
        }
    }

    /**
     * Fetches channels of one type with the partial view. For tv, a channel may match by
     * server-side listing or by the player term "__this__", chosen by a boolean resource, or by
     * being personal; all are SHOULD terms. Other types add nothing beyond the type term.
     */
    private suspend fun fetchDeviceChannels(type: String) {

        val deviceFilter = MediaQueryFilter()
            .setView(MediaQueryFilter.MediaView.PARTIAL)
            .setLimit(20)
            .setProfile(MediaProfileTerm.CHANNEL)
            .setChannelTypeTerm(type, "must")

        when (type) {
            "tv" -> {

                // Get only channels listed for this device on server side
                if(appViewModel.context.resources.getBoolean(R.bool.show_only_server_side_listed_channels)) {
                    deviceFilter.addTerm(ChannelListTerm.LISTED, Logic.SHOULD)
                }

                // Get only channels tagged for this device on client side
                else {
                    deviceFilter.setPlayerTerm("__this__", "should")
                }

                deviceFilter.addTerm(ChannelListTerm.PERSONAL, Logic.SHOULD)
            }
            "radio" ->  {}
            else -> {}
        }

        val channelHalBuilderTransformed = HalAPI.postHalBuilderTransformed(
            appViewModel.context,
            deviceFilter.toString(),
            GenericTransformFactory(get<Context>()).getListTransformForClass(ChannelMedia::class.java)
        )

        // Each emitted list updates the id map, the observable list and the categories before a
        // change signal goes out.
        channelHalBuilderTransformed.collect { channels ->
            addChannelsToSet(channels)
            addChannelList(channels)
            addChannelsToChannelCategories(channels)
            notifyChannelSetChangedChannel.trySend(Unit)
        }
    }

    /**
     * Convenience wrapper; the returned set of updated channels is discarded.
     */
    fun addOrUpdatePrograms(program: ProgramMedia, nextState: CacheState) {

        val progList =  listOf(program)
        addOrUpdatePrograms(
            programList = progList,
            nextState = nextState
        )
    }

    /**
     * Groups programs by channel id, feeds each group to that channel's ProgramRepository and
     * returns every listed channel whose repository reported a change. For ids [A, B, A], the
     * first pass takes both A programs and leaves [B] for the second.
     */
    fun addOrUpdatePrograms(programList: List<ProgramMedia>, nextState: CacheState): Set<ChannelMedia> {

        val allUpdatedChannelMedias = mutableSetOf<ChannelMedia>()
        var mutableList: List<ProgramMedia> = programList

        // Send program updates to concerned channel only
        while (mutableList.isNotEmpty()) {

            val aChannelId = mutableList[0].channelId

            val (toThis, notThis) = mutableList.partition { it.channelId == aChannelId }

            mutableList = notThis
            val thisProgramContainer = getProgramContainerByChannelId(aChannelId)

            // A start later than maxAvailEpg raises it; only otherwise is minAvailEpg checked.
            toThis.forEach { program ->
                val programTimeStart = program.mStartTime
                if(maxAvailEpg.isBefore(programTimeStart)) {
                    maxAvailEpg = DateTime(programTimeStart)
                }
                else if(minAvailEpg.isAfter(programTimeStart)) {
                    minAvailEpg = DateTime(programTimeStart)
                }
            }

            // A true result marks every list entry sharing this id as updated, since the list may
            // hold more than one.
            if(thisProgramContainer.addContent(toThis)) {

                val channelMediaSet = getChannelsByChannelId(aChannelId)
                allUpdatedChannelMedias.addAll(channelMediaSet)
            }

            toThis.size
        }

        recentlyUpdatedProgramSet.addAll(allUpdatedChannelMedias)
        notifyProgramSetChangedChannel.trySend(Unit)

        // After routing, every listed channel commits its pending bulk additions. Each returned
        // date is read as milliseconds and its day is recorded with nextState. setEPGCacheState
        // throws if such a value has nonzero minutes or seconds.
        channelMediaListStateFlow.value.forEach { channel ->

            val dates = channel.commitBulkAdditions()

            if(dates.isNotEmpty()) {
                recentlyUpdatedProgramSet.add(channel)
                notifyProgramSetChangedChannel.trySend(Unit)

                dates.forEach { date ->
                    val dt = DateTime(date.toLong())
                    setEPGCacheState(channel, dt, nextState)
                }
            }
        }
        return allUpdatedChannelMedias
    }

    /**
     * Loads up to 500 categories per the filter limit. On a non-success result nothing changes and
     * no signal is sent.
     */
    private suspend fun fetchChannelCategories() {

        val categoryFilter = MediaQueryFilter()
            .addTerm(
                MediaUsageTerm.CHANNEL,
                Logic.SHOULD
            )
            .addTerm(MediaProfileTerm.CATEGORY)
            .setView(MediaQueryFilter.MediaView.FULL)
            .setLimit(500)

        val transformChannelCategories = GenericListTransform(
            appViewModel.context.getString(R.string.xrtv_media_item),
            Transform.TRANSFORM_NOOP
        )

        val mediaCategoryState = HalAPI.postHalBuilder(
            appViewModel.context,
            categoryFilter.toString(),
            appViewModel.checkOKFunction
        )

        if (mediaCategoryState is APIState.Success) {
            val aMediaCategoryData = transformChannelCategories.apply(mediaCategoryState.data.responseRR)
            val categoryMedias = aMediaCategoryData.map {
                HalObjectInstantiator.getObjectFromReadableRepresentation(it, ChannelCategory::class.java) as ChannelCategory
            }
            // Inserted before the fetched categories, so the map's insertion order puts it first
            // on the initial load; later loads keep its position.
            if(!this.channelCategoryMap.containsValue(allChannelsCategory)) {
                this@EPGRepository.channelCategoryMap[allChannelsCategory.name] = allChannelsCategory
            }

            // Sorted by ChannelCategory's natural order and keyed by resourceHref, so a reloaded
            // category overwrites its entry in place.
            categoryMedias.sorted().forEach {
                this@EPGRepository.channelCategoryMap[it.resourceHref] = it
            }

            this@EPGRepository.notifyCategorySetChangedChannel.trySend(Unit)
        }
    }

    /**
     * Suspends only until categories are loaded. Channel loading then runs in the view model's
     * scope, and this returns without waiting. The tv and radio fetches run in parallel, and both
     * are joined before fetchChannels starts.
     */
    suspend fun setupRepository() {
        fetchChannelCategories()

        appViewModel.viewModelScope.launch {

            listOf(
                launch(Dispatchers.Default) {
                    fetchDeviceChannels("tv")
                },

                launch(Dispatchers.Default) {
                    fetchDeviceChannels("radio")
                }
            ).forEach { it.join() }

            launch(Dispatchers.Default) {
                fetchChannels()
            }
        }
    }

    /**
     * Unknown channel ids return silently. Only a RecordingProgramMedia at that start is removed,
     * but both signals are sent either way.
     */
    fun removeRecording(channelId: String, programStart: DateTime) {

        val channelMedia: ChannelMedia = getChannelById(channelId) ?: return
        val program = channelMedia.getProgram(programStart)

        if(program is RecordingProgramMedia) {
            channelMedia.removeProgram(program)
            recentlyUpdatedProgramSet.add(channelMedia)
        }
        notifyProgramRemovedChannel.trySend(Unit)
        notifyProgramSetChangedChannel.trySend(Unit)
    }

    /**
     * Each channel id gets its own Koin scope under the "channelRepo" qualifier; getOrCreateScope
     * reuses that scope on later calls with the same id.
     */
    fun getProgramContainerByChannelId(channelId: String): ProgramRepository {

        val repositoryScope = getKoin().getOrCreateScope(
            scopeId=channelId,
            qualifier = named("channelRepo"))

        val programRepository = repositoryScope.get<ProgramRepository>()
        return programRepository
    }

    /**
     * Searches the observable list, which may hold several entries with the same id; channels
     * present only in the id map are not found.
     */
    fun getChannelsByChannelId(channelId: String): List<ChannelMedia> {
        return channelMediaListStateFlow.value.filter { it.channelId == channelId }
    }

    fun getChannelsByChannelId(program: ProgramMedia): List<ChannelMedia> {
        return channelMediaListStateFlow.value.filter { it.channelId == program.channelId }.toList()
    }

    fun getChannelById(channelId: String?): ChannelMedia? {
        if(channelId == null) return null
        return channelMediaMap[channelId]
    }

    /**
     * Records the state for the whole day containing date; check throws unless minutes and seconds
     * are zero. An existing entry at a lower or equal state is raised in place. Otherwise,
     * including when the new state is lower, a fresh holder replaces it.
     */
    fun setEPGCacheState(channelMedia: ChannelMedia, date: DateTime, newState: CacheState) {

        check(date.minuteOfHour == 0 && date.secondOfMinute == 0) { "Epg cache is grouped by full hours" }

        val key = channelMedia.epgId + date.withTimeAtStartOfDay().millis
        val cached = epgStateCache[key]

        if(cached != null && newState >= cached.state) {
            cached.state = newState
            epgStateCache.replace(key, cached)
        }
        else {
            val value = ChannelMediaRepository.StateHolder(
                newState,
                date.withTimeAtStartOfDay().millis, channelMedia)

             epgStateCache.put(key, value)
        }
    }

    /**
     * True once any device channel list has been appended; the id map alone does not count.
     */
    fun isChannelListLoaded(): Boolean {
        return channelMediaListStateFlow.value.isNotEmpty()
    }

    /**
     * Resets channels, the cache and tasks, but leaves channelCategoryMap and each category's
     * channel list untouched.
     */
    fun clear() {
        epgStateCache.clear()
        synchronized(channelMediaById) { channelMediaById.clear() }
        runningTasks.clear()
        synchronized(channelMediaListState) {
            channelMediaListState.value = emptyList()
        }
    }

    /**
     * Keeps the channels but empties their programs, sending one program signal per channel.
     */
    fun clearEPG() {
        epgStateCache.clear()

        channelMediaListStateFlow.value.forEach {
            it.clearPrograms()
            notifyProgramSetChangedChannel.trySend(Unit)
        }

        runningTasks.clear()
    }

    /**
     * Rebuilds each key from epgId and startTimeMs, matching the key setEPGCacheState stored, so
     * days left in LOADING can be requested again.
     */
    fun clearEpgCacheStateLoading() {
        epgStateCache.values.forEach {
            if(it.state == CacheState.LOADING) {
                epgStateCache.remove("${it.channel.epgId!!}${it.startTimeMs}")
            }
        }
    }

    fun addTaskRun(task: Int) {
        runningTasks.add(task)
    }

    fun taskIsRun(task: Int): Boolean {
        return runningTasks.contains(task)
    }

    /**
     * True when the day is LOADING or LOADED, so a day still loading counts as having EPG; a
     * PARTIAL or absent entry does not.
     */
    fun channelHasEpgForDate(channelMedia: ChannelMedia, date: DateTime): Boolean {
        check(date.minuteOfHour == 0 && date.secondOfMinute == 0) { "Epg cache is grouped by full days" }

        val key = channelMedia.epgId + date.withTimeAtStartOfDay().millis
        val state = epgStateCache[key]
        return state != null && state.state >= CacheState.LOADING
    }

    companion object {
        val TAG = EPGRepository::class.java.simpleName
    }
}
