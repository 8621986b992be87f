/*
 * Converts each emitted position to Int and sends it to the controls' seek bar. The value is
 * dropped while no controls binding exists.
 */
package app.playback

import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import kotlinx.coroutines.flow.FlowCollector

internal class SeekBarUpdateCollector(
    private val controller: LanroviaPlaybackController
) : FlowCollector<Number> {
    override suspend fun emit(value: Number) {
        // Any fraction is dropped here, for example 12.9 becomes 12.
        val position = value.toInt()
        controller.controlsBinding?.updateSeekBar(position)
    }
}
