/*
 * Hands the current-program state flow to the controls binding for collection. With no binding,
 * run returns at once and nothing is collected.
 */
package app.playback

import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

internal class ProgramStateCollectJob(
    private val controller: LanroviaPlaybackController
) {
    suspend fun run() {
        controller.controlsBinding?.collectProgramState(
            controller.sessionViewModel.currentProgramStateFlow
        )
    }
}
