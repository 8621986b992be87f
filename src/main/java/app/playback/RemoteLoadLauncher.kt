/*
 * Fetches a channel's HAL resource by query and turns it into ChannelMedia. When a Cast session is
 * connected, it tries to load that media on the receiver. A missing credentials form href or a
 * null load result is logged and reported with a toast. The representation is still returned to
 * the caller in both cases.
 */
package app.playback

import android.util.Log
import android.widget.Toast
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a ChannelMedia object from HAL and, if a Cast session is active, loads the media on the receiver.
 * Shows a toast when the cast credentials form link is missing or loading fails.
 */
class RemoteLoadLauncher(
    private val delegate: PlaybackStarterDelegate,
    private val query: String,
) {
    suspend fun launch(): ReadableRepresentation? = withContext(Dispatchers.Main) { load() }

    private suspend fun load(): ReadableRepresentation? {
        val taskStatus = HalAPI.getHal(delegate.mContext, arrayOf(query))
        // With no response representation there is nothing to instantiate, so null is returned
        // before any Cast work.
        val representation = taskStatus.responseRR ?: return null
        val channelMedia =
            HalObjectInstantiator.getObjectFromReadableRepresentation(representation) as ChannelMedia

        if (delegate.castSession?.isConnected == true) {
            val credentialsForm = channelMedia.castCredentialsFormLink
            // Because of short-circuit order, loadRemoteMedia is called only when the credentials
            // form href exists. A null return from that call takes the same failure path as a
            // missing href.
            if (credentialsForm?.href == null || delegate.loadRemoteMedia(channelMedia) == null) {
                Log.w(PlaybackStarterDelegate.TAG, "Cast credentials form href was null")
                // load is only reached from launch, which already runs on Main, so the toast stays
                // on the main thread either way.
                withContext(Dispatchers.Main) {
                    val toast =
                        Toast.makeText(
                            delegate.mContext,
                            StringService.getText(
                                delegate.mContext,
                                R.string.error_casting_not_available
                            ),
                            Toast.LENGTH_SHORT
                        )
                    toast.show()
                }
            }
        }

        // Returned even when casting failed or no session is connected.
        return representation
    }
}
