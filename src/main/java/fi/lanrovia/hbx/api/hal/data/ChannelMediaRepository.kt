/*
 * Android ViewModel that fronts an injected EPGRepository. It offers TV and radio channel lists as
 * flows and as snapshots, category queries, and a checked-category set that the mutating methods
 * keep at one element at most. Five coroutines start at construction. Four of them read the
 * repository's notification channels, debounce bursts by 100 ms and call the registered listeners
 * on the main thread. The fifth keeps allChannelsCategory filled with the current TV channels. The
 * category mutators and clear send on the same channels, so listeners only hear of a change after
 * that debounce.
 */
package fi.lanrovia.hbx.api.hal.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.update.ProgramsUpdateNotifier
import com.google.common.collect.Sets
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ChannelMediaRepository(app: Application) : AndroidViewModel(app), KoinComponent {
    /**
     * Groups a channel with a start time in milliseconds and a cache state that can be reassigned
     * after construction.
     */
    class StateHolder(
        var state: EPGRepository.CacheState, val startTimeMs: Long, val channel: ChannelMedia
    )

    /**
     * Holds the last bootstrap launch, so that bootstrapEPGData can tell whether one is still
     * running.
     */
    var bootstrapJob: Job? = null

    /**
     * Runs the listener collectors on the Default dispatcher; each notify method switches to Main
     * itself before calling listeners.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    internal val epgRepository: EPGRepository by inject()

    /**
     * Concurrent set of checked categories. When the mutators are called one at a time, they leave
     * it empty or holding a single category, which filteredChannelMediaList relies on.
     */
    private val checkedChannelCategories: MutableSet<ChannelCategory> = Sets.newConcurrentHashSet()

    /**
     * TV-only view of the repository's channel list; it is read by the init collector that refills
     * allChannelsCategory.
     */
    private val mTVChannelMediaListStateFlow = epgRepository.channelMediaListStateFlow
        .map {
            it.filter {
                it.channelType == ChannelMedia.ChannelType.TV
            }
        }

    /**
     * Concurrent sets, so listeners can register or unregister from any thread while a notify call
     * iterates on Main.
     */
    internal val channelSetChangedListeners: MutableSet<ChannelSetChangedListener> = Sets.newConcurrentHashSet()
    internal val programSetChangedListeners: MutableSet<ProgramSetChangedListener> = Sets.newConcurrentHashSet()
    internal val categorySetChangedListeners: MutableSet<CategorySetChangedListener> = Sets.newConcurrentHashSet()

    /**
     * debounce(100) emits a signal only after 100 ms pass with no newer one. For example, three
     * sends 30 ms apart lead to a single listener call about 100 ms after the last send.
     */
    init {
        scope.launch {
            epgRepository
                .notifyChannelSetChangedChannel
                .receiveAsFlow()
                .debounce(100)
                .collect {
                    notifyChannelListChanged()
                }
        }
        scope.launch {
            epgRepository
                .notifyCategorySetChangedChannel
                .receiveAsFlow()
                .debounce(100)
                .collect {
                    notifyCategoryListChanged()
                }
        }
        scope.launch {
            epgRepository
                .notifyProgramSetChangedChannel
                .receiveAsFlow()
                .debounce(100)
                .collect {
                    notifyProgramListChanged()
                }
        }
        scope.launch {
            epgRepository
                .notifyProgramRemovedChannel
                .receiveAsFlow()
                .debounce(100)
                .collect {
                    notifyProgramRemoved()
                }
        }
        scope.launch {
            mTVChannelMediaListStateFlow.collect {
                // Each new TV list replaces the all-channels category's contents, so checking that
                // category yields exactly the current TV channels.
                allChannelsCategory.channelMediaList = it
            }
        }
    }

    val radioChannelMediaStateFlow: Flow<List<ChannelMedia>> = epgRepository.channelMediaListStateFlow
        .map {
            it.filter {
                it.channelType == ChannelMedia.ChannelType.RADIO
            }
        }

    private suspend fun notifyCategoryListChanged() = withContext(Dispatchers.Main) {
        categorySetChangedListeners.forEach { it.onCategoriesUpdated() }
    }

    private suspend fun notifyChannelListChanged() = withContext(Dispatchers.Main) {
        channelSetChangedListeners.forEach { it.onChannelsUpdated() }
    }

    private suspend fun notifyProgramListChanged() = withContext(Dispatchers.Main) {
        // Program-list changes go to ProgramsUpdateNotifier; in this class,
        // programSetChangedListeners only receive onProgramsDeleted.
        ProgramsUpdateNotifier(this@ChannelMediaRepository).notifyListeners()
    }

    private suspend fun notifyProgramRemoved() = withContext(Dispatchers.Main) {
        programSetChangedListeners.forEach { it.onProgramsDeleted() }
    }

    /** Loads what is on now on the channels, for the channel grid's programme lines. */
    fun activateChannels() = EPGService.runFetchProgramsNowData(getApplication())

    /**
     * Makes the given category the only checked one. retainAll sits on the left of the || so it
     * always runs. Example: with {A} checked, adding B returns true from both calls and leaves
     * {B}. Adding B again returns false twice, and no signal is sent.
     */
    fun addCheckedChannelCategory(channelCategory: ChannelCategory): Boolean {
        var ret = checkedChannelCategories.add(channelCategory)
        ret = checkedChannelCategories.retainAll(setOf(channelCategory)) || ret

        if (ret) {
            epgRepository.notifyChannelSetChangedChannel.trySend(Unit)
        }

        return ret
    }

    fun bootstrapEPGData() {
        // A finished or cancelled job is not active, so a new bootstrap may start after it; only a
        // job still running blocks a second launch.
        if (bootstrapJob != null && bootstrapJob!!.isActive) {
            //the job is already running, return
            return
        }

        // Launched in viewModelScope, so the bootstrap is cancelled with the ViewModel. clear
        // comes first so stale data and checks are gone before setup, and the all-channels
        // category is checked only once setup has run.
        bootstrapJob = viewModelScope.launch {
            clear()

            epgRepository.setupRepository()

            addCheckedChannelCategory(allChannelsCategory)
        }
    }

    /**
     * Empties repository data, the checked set and the category map. It then signals a channel
     * change and a program change, so listeners redraw from the emptied state.
     */
    fun clear() {
        epgRepository.clear()
        checkedChannelCategories.clear()
        epgRepository.channelCategoryMap.clear()
        epgRepository.notifyChannelSetChangedChannel.trySend(Unit)
        epgRepository.notifyProgramSetChangedChannel.trySend(Unit)
    }

    /**
     * Resets the selection to the all-channels category. With {A} checked, retainAll removes A and
     * returns true, the set is then empty, and add puts allChannelsCategory back. With {all}
     * checked, both steps return false and no signal is sent.
     */
    fun clearCheckedChannelCategories(): Boolean {
        var ret = checkedChannelCategories.retainAll(setOf(allChannelsCategory))
        if (checkedChannelCategories.isEmpty()) {
			ret = checkedChannelCategories.add(allChannelsCategory)
        }
        if (ret) {
            epgRepository.notifyChannelSetChangedChannel.trySend(Unit)
        }
        return ret
    }

    /**
     * Reads and writes go straight to the repository, so this value and the repository's are
     * always the same object.
     */
    var allChannelsCategory: ChannelCategory
        get() = epgRepository.allChannelsCategory
        set(value) {
            epgRepository.allChannelsCategory = value
        }

    /**
     * A null id returns null without touching the map.
     */
    fun getChannelById(channelId: String?): ChannelMedia? {
        if (channelId == null) {
            return null
        }
        return epgRepository.channelMediaMap[channelId]
    }

    fun getChannelsByChannelId(channelId: String): List<ChannelMedia> {
        return epgRepository.getChannelsByChannelId(channelId)
    }

    fun getChannelsByChannelId(program: ProgramMedia): List<ChannelMedia> {
        return epgRepository.getChannelsByChannelId(program)
    }

    /**
     * Returns only categories holding at least one catchup channel, in the map's value order.
     */
    fun getChannelCategoryContainingCatchupChannels(): List<ChannelCategory> {
        return epgRepository.channelCategoryMap.values
            .filter {
                it.channelMediaList.isNotEmpty()
            }
            .filter {
                it.channelMediaList.any { it.isCatchupChannel }
            }
    }

    fun getChannelCategoryContainingRetvChannels(): List<ChannelCategory> {
        return epgRepository.channelCategoryMap.values
            .filter {
                it.channelMediaList.isNotEmpty()
            }
            .filter {
                it.channelMediaList.any { it.isRetvChannel }
            }
    }

    fun getChannelCategoryList(): List<ChannelCategory> {
        return epgRepository.channelCategoryMap.values.toList()
    }

    fun getChannelCategoryListFilterEmpty(): List<ChannelCategory> {
        return epgRepository
            .channelCategoryMap.values
            .filter {
                it.channelMediaList.isNotEmpty()
            }
    }

    private fun filterAutoRecorded(list: List<ChannelMedia>): List<ChannelMedia> = list.filter { it.isAutoRecorded }
    private fun filterCatchup(list: List<ChannelMedia>): List<ChannelMedia> = list.filter { it.isCatchupChannel }
    private fun filterReTv(list: List<ChannelMedia>): List<ChannelMedia> = list.filter { it.isRetvChannel }

    /**
     * Each read of this getter builds a fresh filtered flow on top of the repository's state flow.
     */
    val channelMediaListFlow: Flow<List<ChannelMedia>>
        get() = epgRepository.channelMediaListStateFlow
            .map {
                it.filter {
                    it.channelType == ChannelMedia.ChannelType.TV
                }
            }

    /**
     * Snapshot of the state flow's current value at the moment of the read; later updates do not
     * change the returned list.
     */
    val channelMediaList: List<ChannelMedia> get() = epgRepository.channelMediaListStateFlow.value
        .filter {
            it.channelType == ChannelMedia.ChannelType.TV
        }
    val channelMediaListAutoRecorded: List<ChannelMedia> get() = filterAutoRecorded(channelMediaList)
    /**
     * mapLatest drops an unfinished filter when a newer list arrives, so collectors only get the
     * filter result for the latest list.
     */
    val channelMediaListAutoRecordedFlow: Flow<List<ChannelMedia>> get() = channelMediaListFlow.mapLatest { filterAutoRecorded(it) }
    val channelMediaListCatchup: List<ChannelMedia> get() = filterCatchup(channelMediaList)
    val channelMediaListCatchupFlow: Flow<List<ChannelMedia>> get() = channelMediaListFlow.mapLatest { filterCatchup(it) }
    val channelMediaListReTV: List<ChannelMedia> get() = filterReTv(channelMediaList)
    fun getChannelMediaListReTvFlow(): Flow<List<ChannelMedia>> = channelMediaListFlow.mapLatest { filterReTv(it) }

    /**
     * Keeps TV channels whose status is PLAYABLE; this is the flow form of
     * channelMediaList.playableOnDevice().
     */
    val channelMediaListPlayableFlow: Flow<List<ChannelMedia>>
        get() = epgRepository.channelMediaListStateFlow
            .map{
                it.filter {
                    it.channelType == ChannelMedia.ChannelType.TV
                }
            }
            .mapLatest {
            it.filter {
                it.playbackAccessStatus == ChannelMedia.PlaybackAccessStatus.PLAYABLE
            }
        }
    val channelMediaListPlayableOnDevice: List<ChannelMedia> get() = channelMediaList.playableOnDevice()

    fun getCheckedChannelCategoriesList(): List<ChannelCategory> {
        return checkedChannelCategories.toList()
    }
    /**
     * Returns the live concurrent set itself, so the caller sees later changes;
     * getCheckedChannelCategoriesList gives a copy instead.
     */
    fun getCheckedChannelCategorySet(): Set<ChannelCategory> {
        return checkedChannelCategories
    }

    /**
     * Uses the first checked category's channels, which is the only one when the set holds one.
     * With nothing checked, for example right after clear, it falls back to every TV channel. Both
     * branches copy with toList.
     */
    val filteredChannelMediaList: List<ChannelMedia> get() {
        val tmpCheckedChannelCategories = getCheckedChannelCategoriesList()
        return if (tmpCheckedChannelCategories.isNotEmpty())
            tmpCheckedChannelCategories[0].channelMediaList.toList()
        else
            channelMediaList.toList()
    }
    fun getFilteredChannelMediaListAutoRecorded(): List<ChannelMedia> = filterAutoRecorded(filteredChannelMediaList)
    fun getFilteredChannelMediaListCatchup(): List<ChannelMedia> = filterCatchup(filteredChannelMediaList)
    fun getFilteredChannelMediaListReTV(): List<ChannelMedia> = filterReTv(filteredChannelMediaList)
    val filteredChannelMediaListPlayableOnDevice: List<ChannelMedia> get() = filteredChannelMediaList.playableOnDevice()

    /**
     * Returns the same result as getChannelCategoryList.
     */
    fun getInternalChannelCategoryList(): List<ChannelCategory> {
        return epgRepository.channelCategoryMap.values.toList()
    }

    fun getMaxAvailEpg(): DateTime {
        return epgRepository.maxAvailEpg
    }

    fun getMinAvailEpg(): DateTime {
        return epgRepository.minAvailEpg
    }

    fun getProgramContainerByChannelId(channelId: String): ProgramRepository {
        return epgRepository.getProgramContainerByChannelId(channelId)
    }

    /**
     * Snapshot of the current radio channels, read from the state flow's present value.
     */
    private val radioChannelMediaList: List<ChannelMedia>
        get() {
            return epgRepository
                .channelMediaListStateFlow.value
                .filter {
                it.channelType == ChannelMedia.ChannelType.RADIO
            }
        }

    val radioChannelMediaListPlayableOnDevice: List<ChannelMedia> get() = radioChannelMediaList.playableOnDevice()

    fun isChannelListLoaded(): Boolean {
        return epgRepository.isChannelListLoaded()
    }

    fun isChannelMapLoaded(): Boolean {
        // Reads map emptiness directly, while isChannelListLoaded asks the repository for its own
        // check.
        return epgRepository.channelMediaMap.isNotEmpty()
    }

    fun registerCategorySetChangedListener(aListener: CategorySetChangedListener) {
        categorySetChangedListeners.add(aListener)
    }

    fun registerChannelSetChangedListener(aListener: ChannelSetChangedListener) {
        channelSetChangedListeners.add(aListener)
    }

    fun registerProgramSetChangedListener(aListener: ProgramSetChangedListener) {
        programSetChangedListeners.add(aListener)
    }

    /**
     * Removing the last checked category puts allChannelsCategory back, but only if the category
     * map still contains it. Removing allChannelsCategory while it is checked removes it, re-adds
     * it and returns true, so a signal is sent even though the set ends up the same.
     */
    fun removeCheckedChannelCategory(channelCategory: ChannelCategory): Boolean {
        var ret = checkedChannelCategories.remove(channelCategory)
        if (epgRepository.channelCategoryMap.containsValue(allChannelsCategory) && checkedChannelCategories.isEmpty()) {
            ret = checkedChannelCategories.add(allChannelsCategory) || ret
        }
        if (ret) {
            epgRepository.notifyChannelSetChangedChannel.trySend(Unit)
        }
        return ret
    }

    fun removeRecording(channelId: String, programStart: DateTime) {
        epgRepository.removeRecording(channelId, programStart)
    }

    fun unregisterCategorySetChangedListener(aListener: CategorySetChangedListener) {
        categorySetChangedListeners.remove(aListener)
    }

    fun unregisterChannelSetChangedListener(aListener: ChannelSetChangedListener) {
        channelSetChangedListeners.remove(aListener)
    }

    fun unregisterProgramSetChangedListener(aListener: ProgramSetChangedListener) {
        programSetChangedListeners.remove(aListener)
    }

    /**
     * All three listener kinds below are called on the main thread by the notify methods.
     */
    interface CategorySetChangedListener {
        fun onCategoriesUpdated()
    }

    interface ChannelSetChangedListener {
        fun onChannelsUpdated()
    }

    interface ProgramSetChangedListener {
        fun onProgramsUpdated()

        fun onProgramsDeleted()
    }

    companion object {
        const val TAG = "ChannelMediaRepository"
    }
}

/**
 * Drops categories that have no channels, keeping the remaining ones in order.
 */
fun List<ChannelCategory>.filterEmptyCategories() = this.filter { category ->
    category.channelMediaList.isNotEmpty()
}

/**
 * Keeps only channels whose playback access status is PLAYABLE, in their original order.
 */
fun List<ChannelMedia>.playableOnDevice() = this.filter { channel ->
    channel.playbackAccessStatus == ChannelMedia.PlaybackAccessStatus.PLAYABLE
}
