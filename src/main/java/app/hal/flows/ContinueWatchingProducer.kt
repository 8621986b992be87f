/*
 * Turns each value received from repository.refreshChannel into one Unit sent on the producer's
 * channel.
 */
package app.hal.flows

import fi.lanrovia.hbx.api.hal.repositories.ContinueWatchingRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.channels.ProducerScope

suspend fun ProducerScope<Unit>.ContinueWatchingProducer(repository: ContinueWatchingRepository) {
    // The producer is kept here because inside launch, this refers to the child coroutine.
    val scope: ProducerScope<Unit> = this
    launch {
        // When the channel closes during receive, the exception is caught and this check ends the
        // loop.
        while (!repository.refreshChannel.isClosedForReceive) {
            try {
                repository.refreshChannel.receive()
                scope.send(Unit)
            } catch (_: ClosedReceiveChannelException) {
                // We're done
            }
        }
    }
}
