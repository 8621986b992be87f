package app.update

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.takeWhile

internal class WatchChannelMediaListLambda(
    val loader: fi.lanrovia.hbx.api.hal.data.ProgramLoader
) {

    /**
     * Returns at once if the list is already non-empty, since StateFlow replays its current value.
     */
    suspend operator fun invoke() {
        // Suspends until the channel media list is no longer empty.
        loader.epgRepository.channelMediaListStateFlow
            .takeWhile { it.isEmpty() }
            .collect()
    }
}
