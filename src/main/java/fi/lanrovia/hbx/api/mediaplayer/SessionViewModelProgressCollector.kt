/*
 * Pairs each upstream number, as an Int, with the model's current latency value, and drops the
 * value while the model returns null.
 */
package fi.lanrovia.hbx.api.mediaplayer

import kotlinx.coroutines.flow.FlowCollector

class SessionViewModelProgressCollector(
  private val collector: FlowCollector<Pair<Int, Long>>,
  private val model: SessionViewModel
) : FlowCollector<Any?> {
  override suspend fun emit(value: Any?) {
    // Any value that is not a Number throws ClassCastException.
    val pos = (value as Number).toInt()
    model.createProgressAndDurationUntilLivePair()
      ?.let { latencyInMillis ->
        collector.emit(pos to latencyInMillis)
      }
  }
}
