package fi.lanrovia.hbx.api.mediaplayer

import kotlinx.coroutines.flow.FlowCollector

/**
 * Discards each emitted value and refreshes the seek bar stop on whichever controls exist.
 */
class SeekBarUpdateCollector<T>(private val controller: LanroviaPlaybackController) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        controller.vodControls?.updateSeekBarStop()
        controller.liveControls?.updateSeekBarStop()
    }
}
