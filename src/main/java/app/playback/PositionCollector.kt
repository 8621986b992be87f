/*
 * Feeds the VOD seek bar from the session view model's position flows, and suspends for as long as
 * collection runs. In position mode, each position goes to the seek bar unchanged. Otherwise, each
 * position is made relative to the start time of the current time-shift program.
 */
package app.playback

import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull

/**
 * Collects position updates from the session view model and updates the seek bar.
 */
internal class PositionCollector(
    private val controller: LanroviaPlaybackController,
    private val positionMode: Boolean
) {
    /**
     * Runs the position collection flow.
     */
    suspend fun run() {
        if (positionMode) {
            controller.sessionViewModel.positionFlow.collect { lastPos ->
                controller.vodControls?.updateSeekBar(lastPos.toInt())
            }
        } else {
            // Nothing is emitted until a non-null program and a position have both arrived; after
            // that, a change in either one emits again.
            combine(
                controller.sessionViewModel.timeShiftProgramStateFlow.filterNotNull(),
                controller.sessionViewModel.positionTimeBaseFlow
            ) { programMedia, lastPos ->
                Pair(lastPos, programMedia)
            }.collect { pair ->
                val positionDelta = pair.first - pair.second.mStartTime.millis
                // For example, position 5000 with a program start of 2000 moves the seek bar to
                // 3000.
                controller.vodControls?.updateSeekBar(positionDelta.toInt())
            }
        }
    }
}
