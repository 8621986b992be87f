/*
 * Sets the audio-asset button's visibility on both the secondary and the main control bindings
 * from each boolean it receives.
 */
package app.playback

import android.view.View
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import kotlinx.coroutines.flow.FlowCollector

internal class AudioAssetVisibilityCollector(
    private val controller: LanroviaPlaybackController
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Both bindings may be null. Each one is updated separately, so a missing binding skips
        // only its own button. False uses GONE, which also frees the button's layout space.
        controller.secondaryControlsBinding?.btnAudioAsset?.visibility = if (value) View.VISIBLE else View.GONE
        controller.controlsBinding?.btnAudioAsset?.visibility = if (value) View.VISIBLE else View.GONE
    }
}
