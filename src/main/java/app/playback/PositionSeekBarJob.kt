/*
 * Pushes every value from the session's positionFlow into the seek bar until the flow ends or the
 * coroutine is cancelled.
 */
package app.playback

import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

internal class PositionSeekBarJob(
    private val controller: LanroviaPlaybackController
) {
    suspend fun run() {
        controller.sessionViewModel.positionFlow.collect(SeekBarUpdateCollector(controller))
    }
}
