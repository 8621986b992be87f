/*
 * Starts casting one Media item through the playback starter delegate and reports failure with a
 * short toast. launch first asks the delegate for cast credentials. With credentials, it builds a
 * Cast MediaInfo and passes it to loadRemoteMedia. If there are no credentials, or the load result
 * is null, it shows the casting-not-available message on the main thread.
 */
package app.playback

import android.widget.Toast
import com.google.android.gms.cast.MediaInfo
import fi.lanrovia.hbx.api.cast.CastableMedia
import fi.lanrovia.hbx.api.cast.mapToMediaInfo
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Maps a CastableMedia-compatible Media instance to a MediaInfo and loads it into the Cast session.
 * Falls back to a toast if credentials are missing or loading fails.
 */
class MediaInfoCastLauncher(
    private val starter: PlaybackStarterDelegate,
    private val media: Media,
) {
    /**
     * Returns the load result when it is non-null, and otherwise the Toast that was shown.
     */
    suspend fun launch(): Any? {
        val credentials = starter.getCastCredentials(media)
        return if (credentials != null) {
            // Here media must also implement CastableMedia; a Media that does not will make this
            // cast throw ClassCastException.
            val castableMedia = media as CastableMedia
            val mediaInfo: MediaInfo =
                castableMedia.mapToMediaInfo(starter.mContext, castableMedia.castHref ?: "", credentials)
            val loadResult = starter.loadRemoteMedia(mediaInfo)
            // A null result from loadRemoteMedia counts as a failed load. The toast is created and
            // shown inside Dispatchers.Main because Toast is a UI-thread operation.
            loadResult ?: withContext(Dispatchers.Main) {
                val toast =
                    Toast.makeText(
                        starter.mContext,
                        StringService.getText(
                            starter.mContext,
                            R.string.error_casting_not_available
                        ),
                        Toast.LENGTH_SHORT
                    )
                toast.show()
                toast
            }
        } else {
            // Without credentials, no MediaInfo is built and no load is attempted; only the same
            // message is shown.
            withContext(Dispatchers.Main) {
                val toast =
                    Toast.makeText(
                        starter.mContext,
                        StringService.getText(
                            starter.mContext,
                            R.string.error_casting_not_available
                        ),
                        Toast.LENGTH_SHORT
                    )
                toast.show()
                toast
            }
        }
    }
}
