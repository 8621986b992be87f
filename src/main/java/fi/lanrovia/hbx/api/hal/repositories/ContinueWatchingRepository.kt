/*
 * Holds a list of sessions in a state flow. Collecting continueWatchingFlow first sends a signal
 * on refreshChannel, then delivers the current list. At construction, a coroutine on an IO scope
 * runs refreshMedia for each value from refreshFlow. Each refreshMedia call launches its own
 * coroutine that builds a ContinueWatchingLoader with this repository.
 */
package fi.lanrovia.hbx.api.hal.repositories

import android.content.Context
import app.hal.flows.ContinueWatchingLoader
import app.hal.flows.ContinueWatchingProducer
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.hal.datastructures.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ContinueWatchingRepository(val context: Context) : KoinComponent {
    internal var link: Link? = null

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others, so the init
     * collector outlives a failed refreshMedia launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val appViewModel: AppViewModel by inject()
    internal val sessionsState = MutableStateFlow<List<Session>>(listOf())
    // Every new collector triggers a refresh before receiving the current sessions
    val continueWatchingFlow: Flow<List<Session>> = sessionsState.asStateFlow().onStart {
        refreshChannel.send(Unit)
    }
    /**
     * With the default capacity, send in onStart suspends until a receiver takes the signal.
     */
    internal val refreshChannel = Channel<Unit>();
    init {
        scope.launch {
            refreshFlow()
                .collect { refreshMedia() }
        }
    }

    private fun refreshFlow() = channelFlow {
        ContinueWatchingProducer(this@ContinueWatchingRepository)
    }

    private fun refreshMedia() {
        scope.launch {
            ContinueWatchingLoader(this@ContinueWatchingRepository)
        }
    }

}
