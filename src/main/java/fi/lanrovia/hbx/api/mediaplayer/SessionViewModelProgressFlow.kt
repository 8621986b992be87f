/*
 * Adapts any upstream flow into position and latency pairs through
 * SessionViewModelProgressCollector, and only runs when the result is collected.
 */
package fi.lanrovia.hbx.api.mediaplayer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun SessionViewModelProgressFlow(flow: Flow<*>, model: SessionViewModel): Flow<Pair<Int, Long>> {
  return flow {
    flow.collect(SessionViewModelProgressCollector(this, model))
  }
}
