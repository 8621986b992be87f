/*
 * Replaces the session's current media with a copy fetched from the server by its key, with the
 * fetch and parsing done on the default dispatcher.
 */
package app.playback

import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import android.util.Log
import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches and updates the session media from the server.
 */
internal class SessionMediaUpdater(
    private val controller: LanroviaPlaybackController,
    private val mediaKey: String
) {
    /**
     * Fetches media from the server and updates the session view model.
     */
    suspend fun run() {
        // The assignment happens only after the block finishes; every failure path returns null,
        // so the previous media is cleared rather than kept.
        controller.sessionViewModel.currentMedia = withContext(Dispatchers.Default) {
            val result = HalAPI.getHal(controller.activity, arrayOf(mediaKey)).let {
                // A response that fails the app view model's check ends the block with null.
                if (controller.appViewModel.checkOK(it) is APIState.Success) it
                else null
            } ?: return@withContext null
            try {
                result.responseRR?.let {
                    HalObjectInstantiator.getObjectFromReadableRepresentation<HalResource>(it)
                }
            } catch (ise: IllegalStateException) {
                // If building the resource throws, the error is logged and the block yields null
                // instead of passing the exception on.
                Log.w("Transform exception", ise)
                null
            } as Media?
        }
    }
}
