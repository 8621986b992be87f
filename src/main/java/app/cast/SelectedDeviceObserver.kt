/*
 * Keeps the cast icon in step with the selected playback device: observe() collects the
 * application-wide shared flow and, for each emitted value, asks the provider to refresh its icon.
 */
package app.cast

import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.cast.CastActionProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow

class SelectedDeviceObserver(val provider: CastActionProvider) {

    suspend fun observe() {
        val flow: SharedFlow<Any?> = LanroviaMobileApplication.selectedPlaybackDeviceFlow

        // Collecting a SharedFlow never completes on its own, so this call suspends until its
        // coroutine is cancelled.
        flow.collect(CastIconCollector(provider))
    }

    class CastIconCollector(val provider: CastActionProvider) : FlowCollector<Any?> {

        override suspend fun emit(value: Any?) {
            val link = value as Link?
            provider.updateCastIcon()
        }
    }
}
