/*
 * Starts playback for one media item. Channel media first gets a media session created. Then, if
 * the scope is still active and the view model holds a playback link, the delegate starts the
 * player from that link.
 */
package app.playback

import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.mediaplayer.RadioPlaybackDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class MediaSessionStarter(
    private val media: Media,
    private val delegate: RadioPlaybackDelegate
) {

    /**
     * Declared on CoroutineScope so that isActive below reads that scope's cancellation state.
     */
    suspend fun CoroutineScope.start() {
        if (media is ChannelMedia) {
            delegate.sessionViewModel.createMediaSession(media)
        }

        // Checked after session creation returns, so a scope cancelled meanwhile never starts the
        // player.
        if (isActive) {
            val playbackLink = delegate.sessionViewModel.playbackLink
            if (playbackLink != null) {
                delegate.startPlayerFromLink(playbackLink)
            }
        }
    }
}
