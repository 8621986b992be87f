/*
 * Runs the audio-button visibility collector on the controller's hasAudioTracks flow, suspending
 * until that flow ends or the coroutine is cancelled.
 */
package app.playback

import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import kotlinx.coroutines.flow.debounce

internal class AudioAssetVisibilityJob(
    private val controller: LanroviaPlaybackController
) {

    /**
     * Debounce passes a value on only after it has held for 1000 ms, so quick changes reach the
     * buttons once they settle.
     */
    suspend fun run() {
        controller.hasAudioTracks
            .debounce(1000L)
            .collect(AudioAssetVisibilityCollector(controller))
    }
}
