package fi.lanrovia.hbx.api.mediaplayer

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.flow.FlowCollector
import org.joda.time.DateTime

class SessionViewModelPositionCollector(
  private val collector: FlowCollector<Long>,
  private val ref: Ref.LongRef,
  private val model: SessionViewModel
) : FlowCollector<Pair<Int, Long>> {

  override suspend fun emit(value: Pair<Int, Long>) {
    val (pos, latencyInMillis) = value
    val now = DateTime.now()

    // Time passed since the emitted timestamp, added on top of the reported position.
    val realtimeDelta = now.millis - latencyInMillis
    val computedPosition = pos + realtimeDelta

    var finalPositionInMillis = computedPosition

    // ref.element is the previous output, and its gap from the computed position picks the branch.
    val diff = abs(ref.element - computedPosition)

    // Example: previous 20000 and computed 32000 give a diff of 12000, so the output is
    // (20000+32000)/2 = 26000.
    if (diff > 3*5*1000) { // 15s
      // > 15s, go for the UTC based position
      finalPositionInMillis = computedPosition
    } else if (diff > 2*5*1000) { // 10s
      // the diff is > 10, but <= 15.
      // Not good enough, mix best of both worlds
      finalPositionInMillis = (ref.element + computedPosition) / 2
    } else { //  <= 10s
      if (model.isPaused) {
        // Paused: keep the previous position
        finalPositionInMillis = ref.element
      } else {
        // player has emitted an update; we ADD 1s to the old position
        finalPositionInMillis = ref.element + 1000
      }
    }

    // Stored before emitting, so the next value is compared against this output.
    ref.element = finalPositionInMillis
    collector.emit(ref.element)
  }

}
