/*
 * Fetches one HAL resource by query and index and turns it into a RecordingProgramMedia. When a
 * Cast session is connected, it loads that media on the receiver. The fetched representation is
 * returned whether or not casting happened.
 */
package app.playback

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a RecordingProgramMedia object from HAL and, if a Cast session is active, loads the media on the receiver.
 */
class RecordingLoadLauncher(
    private val delegate: PlaybackStarterDelegate,
    private val query: String,
    private val index: Int,
) {
    /**
     * The whole of load, including the HAL fetch, runs inside the Main dispatcher.
     */
    suspend fun launch(): ReadableRepresentation? = withContext(Dispatchers.Main) { load() }

    private suspend fun load(): ReadableRepresentation? {
        val taskStatus = HalAPI.getHal(delegate.mContext, arrayOf(query), index)
        val representation = taskStatus.responseRR
        if (representation != null) {
            val recordingProgramMedia =
                HalObjectInstantiator.getObjectFromReadableRepresentation(representation) as RecordingProgramMedia
            // A missing session and a disconnected session both skip the remote load. The load
            // result is ignored, and no error is shown here.
            if (delegate.castSession?.isConnected == true) {
                delegate.loadRemoteMedia(recordingProgramMedia)
            }
        }
        return representation
    }
}
