/*
 * Derives three views of the repository's continue-watching session list: whether it has any
 * sessions, the sessions whose media is VodMedia, and all the others. Each property getter builds
 * a new flow chain from the shared repository flow on every access. Partitioning runs on
 * Dispatchers.Default, and repeated equal splits are dropped before the final half is picked.
 */
package fi.lanrovia.hbx.api.client.models

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import fi.lanrovia.hbx.api.hal.datastructures.Session
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.repositories.ContinueWatchingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ContinueWatchingViewModel(application: Application) :
    AndroidViewModel(application), KoinComponent {
    /**
     * Koin resolves the repository on the first `.value` read, so injection waits until a flow
     * property is first accessed.
     */
    private val repositoryLazy: Lazy<ContinueWatchingRepository> = inject()
    /**
     * An empty list maps to false. Equal values are not deduplicated, so each upstream emission
     * yields one Boolean.
     */
    val hasMedia: Flow<Boolean> get() = repositoryLazy.value.continueWatchingFlow
        .map { it.isNotEmpty() }

    // Sessions with VOD media go first, everything else second
    val moviesList: Flow<List<Session>> get() = repositoryLazy.value.continueWatchingFlow
        .map { list: List<Session> ->
            list
                .partition { session -> session.media is VodMedia }
        }
        .distinctUntilChanged()
        .flowOn(Dispatchers.Default)
        .map { pair -> pair.first }

    /**
     * Keeps the second half of the split, where `is VodMedia` is false, including null media. For
     * example, `[vodA, liveB]` yields `([vodA], [liveB])`, so this emits `[liveB]`.
     */
    val recordingsList: Flow<List<Session>> get() = repositoryLazy.value.continueWatchingFlow
        .map { list: List<Session> ->
            list
                .partition { session -> session.media is VodMedia }
        }
        .distinctUntilChanged()
        .flowOn(Dispatchers.Default)
        .map { pair -> pair.second }
}
