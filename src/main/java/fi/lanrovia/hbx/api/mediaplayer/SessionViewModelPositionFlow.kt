/*
 * Wraps a flow of pairs so that each pair passes through SessionViewModelPositionCollector, which
 * reads and updates the shared ref.
 */
package fi.lanrovia.hbx.api.mediaplayer

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun SessionViewModelPositionFlow(
  flow: Flow<Pair<Int, Long>>,
  ref: Ref.LongRef,
  model: SessionViewModel
): Flow<Long> {
  return flow {
    flow.collect(SessionViewModelPositionCollector(this, ref, model))
  }
}
