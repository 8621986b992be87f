package flows

import fi.lanrovia.hbx.api.hal.repositories.MediaAutoCompleteRepository
import kotlinx.coroutines.channels.ProducerScope

/**
 * Passes each query sent to the repository on to the query flow, until the query channel closes.
 */
fun QueryChannelFlow(repository: MediaAutoCompleteRepository): suspend ProducerScope<String>.() -> Unit = {
    for (query in repository.queryChannel) {
        send(query)
    }
}
