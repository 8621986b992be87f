/*
 * Bridges a recordings repository to the UI, exposing its recordings list, hit count and a busy
 * flag as state flows while driving paging and deletion. The repository is resolved lazily through
 * Koin, but the recordingsStateFlow initializer reads it during construction, so it is fetched
 * when the view model is built. Filter changes are pushed to the repository, and resetList cancels
 * the tracked page load before resetting and loading the first page again.
 */
package fi.lanrovia.hbx.api.client.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.repositories.LoaderInterface
import fi.lanrovia.hbx.api.hal.repositories.RecordingsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.mp.KoinPlatformTools
import kotlin.Lazy

class RecordingsViewModel(val app: Application) : AndroidViewModel(app), KoinComponent,
    LoaderInterface {

    private val recordingRepository: Lazy<RecordingsRepository> =
        lazy(KoinPlatformTools.defaultLazyMode()) { get() }

    /**
     * Returns the current state of recordings.
     */
    val recordingsStateFlow: StateFlow<List<HalResource>> =
        recordingRepository.value.recordingsStateFlow

    /**
     * Returns a state flow of the total hit result count
     */
    private val totalHitResultCount: Lazy<StateFlow<Int>> =
        lazy { recordingRepository.value.totalHitResultCountStateFlow }

    /**
     * Busy flag that is set only while deleteRecordings runs.
     */
    private val workingMutableState: MutableStateFlow<Boolean> = MutableStateFlow(value = false)

    private val workingStateFlow: StateFlow<Boolean> = workingMutableState.asStateFlow()

    /**
     * Filter for the recordings
     */

    var filter: MediaQueryFilter = MediaQueryFilter()
        set(value) {
            field = value
            // The repository receives the filter only after the backing field has been updated.
            recordingRepository.value.filter = filter
        }

    private var pageJob: Job? = null

    /**
     * When unset or set to null, the getter falls back to the filter's "order" term.
     */
    var wantedOrder: String? = null
        get() = if (field == null) filter.getTerm("order") else field

    var loadBuckets = false

    suspend fun deleteRecordings(bucket: MediaBucket<out Media>, locationSet: Set<Link>) {
        // mark as working while the deletion runs
        workingMutableState.value = true
        try {
            // then delete the items
            recordingRepository.value.deleteRecordings(bucket = bucket, locationSet = locationSet)
        } finally {
            workingMutableState.value = false
        }
    }

    fun markItemAsDeleted(bucket: MediaBucket<out Media>) =
        recordingRepository.value.markItemAsDeleted(bucket = bucket)

    suspend fun fetchFullRecordings(
        bucket: MediaBucket<out Media>, count: Int = 50
    ): List<ProgramMedia?> {
        // Runs on the IO dispatcher, fetching up to count items, which defaults to 50.
        return withContext(Dispatchers.IO) {
            recordingRepository.value.fetchFullRecordings(bucket = bucket, count = count)
        }
    }

    /**
     * Fire-and-forget: null entries are dropped, the busy flag is not touched, and the call
     * returns before deletion finishes.
     */
    fun deleteRecording(recordings: List<ProgramMedia?>) {
        viewModelScope.launch {
            recordingRepository.value.deleteRecordings(recordings.filterNotNull())
        }
    }

    val totalHitResultCountStateFlow get() = totalHitResultCount.value

    override fun loadNextPage(): Job = viewModelScope.launch(Dispatchers.IO) {
        recordingRepository.value.loadRecordingsPage()
    }.also {
        // Only the most recently launched page job is kept here.
        pageJob = it
    }

    override fun resetList() {
        viewModelScope.launch {
            // Waiting for the cancelled job to finish means the loader is not reset while a page
            // load is still in flight.
            pageJob?.cancelAndJoin()
            recordingRepository.value.resetLoader()
            // launch the page job again
            loadNextPage()
        }
    }

    /**
     * Counts the items in the current snapshot of the recordings flow.
     */
    override val itemCount: Int get() {
        return recordingsStateFlow.value.size
    }

    fun getWorkingStateFlow(): StateFlow<Boolean> {
        return workingStateFlow
    }
}
