/*
 * Casts a single media item to the connected Cast receiver on the main thread. run() refreshes the
 * delegate's session and returns quietly if there is no session or remote media client. Otherwise
 * it registers a callback built by the delegate, builds an autoplay load request, shows a short
 * toast naming the device, and passes the request and callback to the delegate to load.
 */
package app.playback

import android.widget.Toast
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CastPlaybackStarter(
    private val delegate: PlaybackStarterDelegate,
    private val mediaInfo: MediaInfo
) {

    suspend fun run() {
        withContext(Dispatchers.Main) {
            // The session is refreshed first so the null checks below read the current
            // castSession, not a stale one.
            delegate.updateCastSession()
            val session = delegate.castSession
            if (session == null) return@withContext
            val remoteMediaClient = session.remoteMediaClient
            if (remoteMediaClient == null) return@withContext

            val callback = delegate.createCallbackHandler(remoteMediaClient, session)
            // Registration comes before the load call, so the callback is already attached when
            // the load is sent.
            remoteMediaClient.registerCallback(callback)

            val mediaLoadRequestData = MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setAutoplay(true)
                .build()

            Toast.makeText(
                delegate.mContext,
                delegate.mContext.getString(R.string.cast_casting_to_device, session.castDevice?.friendlyName),
                Toast.LENGTH_SHORT
            )
                .show()

            delegate.loadRemoteMedia(remoteMediaClient, mediaLoadRequestData, callback)
        }
    }

}
