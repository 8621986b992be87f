/*
 * Chooses how to start a radio channel. With autoStart and no link or playable, it fetches the
 * channel instead. Otherwise it checks access, expires the session and records the media. It then
 * plays the media's playable, or its playback link, or else the link saved from earlier playback.
 */
package app.playback

import android.util.Log
import androidx.lifecycle.coroutineScope
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.mediaplayer.RadioPlaybackDelegate
import kotlinx.coroutines.launch

class RadioPlaybackStarter(
        private val autoStart: Boolean,
        private val media: ChannelMedia,
        private val delegate: RadioPlaybackDelegate
) {

    fun start() {
        // Check media items
        if (autoStart && !media.hasPlaybackLink && !media.hasPlayable()) {
            Log.w(fi.lanrovia.hbx.api.mediaplayer.RadioPlaybackDelegate.TAG, "Stream has no uri defined.")

            // The fetch runs in the lifecycle's coroutine scope, so start() returns before it
            // finishes.
            delegate.lifecycle.coroutineScope.launch {
                delegate.fetchChannel(media)
            }
            return
        }

        if (!delegate.checkChannelAccess(media)) return

        delegate.sessionViewModel.expireSession()

        delegate.sessionViewModel.currentMedia = media
        // currentMedia was just set to media, so the castable info is built from the new channel.
        delegate.sessionViewModel.setCastableMediaInfo(delegate.sessionViewModel.currentMedia)

        if (media.hasPlayable()) {
            delegate.recreateSessionAndRestartPlayback()

        } else if (media.hasPlaybackLink) {
            val playbackLink = media.playbackLink
            if (playbackLink != null) {
                delegate.startPlayerFromLink(playbackLink)
            }
            // If hasPlaybackLink is true but playbackLink is null, nothing starts and the saved
            // link is cleared to null.
            delegate.sessionViewModel.playbackLink = playbackLink

        // Other options were not found, restart playback with previously used playbackLink
        } else if (delegate.sessionViewModel.playbackLink != null) {
            delegate.startPlayerFromLink(delegate.sessionViewModel.playbackLink!!)
        }

    }

}
