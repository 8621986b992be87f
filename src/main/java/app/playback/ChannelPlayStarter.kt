/*
 * Decides how to start playback of a channel on the controller. When the stream has no URI, it
 * fetches the channel in a separate coroutine and reopens it. When channel access is refused, it
 * does nothing. Otherwise it resets the session to this media and chooses one path: remote
 * playback builds a playback intent, a playable media requests a new session, and any other media
 * opens the stream directly.
 */
package app.playback

import android.util.Log
import androidx.lifecycle.coroutineScope
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase
import fi.lanrovia.naszawizja.R
import kotlinx.coroutines.launch

/**
 * Handles starting playback for a [ChannelMedia] on a [LanroviaPlaybackController].
 */
internal class ChannelPlayStarter(
    private val controller: LanroviaPlaybackController,
    private val media: ChannelMedia,
    private val noUri: Boolean
) {
    /**
     * Executes the channel playback start flow.
     */
    suspend fun run() {
        if (controller.sessionViewModel.currentMedia === media) {
            LanroviaPlaybackController.TAG
        }
        when {
            noUri -> {
                Log.w(LanroviaPlaybackController.TAG, "Stream has no uri defined.")
                controller.cancelDelayedHide()
                // This launch does not suspend run(), so run() returns before the channel is
                // fetched; because it uses the activity lifecycle scope, the work is cancelled
                // when the activity is destroyed.
                controller.activity.lifecycle.coroutineScope.launch {
                    val ticketedChannel = controller.fetchChannel(media)
                    controller.openMedia(ticketedChannel, false)
                }
            }

            // When access is refused, no placeholder, session or media state is touched.
            !controller.checkChannelAccess(media) -> Unit
            else -> {
                controller.hidePlaceholder()
                // The old session expires before currentMedia changes, so the castable info set
                // below describes the new media.
                controller.sessionViewModel.expireSession()
                controller.sessionViewModel.currentMedia = media
                controller.liveControls?.updateChannelData()
                controller.sessionViewModel.setCastableMediaInfo(controller.sessionViewModel.currentMedia)

                when {
                    // Any location other than LOCAL is handled here, before the playable and
                    // playback-link checks.
                    controller.playbackStarter.getPlaybackLocation(media) != PlaybackStarterDelegateBase.PlaybackLocation.LOCAL -> {
                        controller.hideLoadingIndicator()
                        controller.playbackStarter
                            .createPlaybackIntent(
                                controller.sessionViewModel.currentMedia,
                                R.id.async_task_create_playback_session
                            )
                    }

                    media.hasPlayable() -> controller.requestNewSession()

                    else -> {
                        // When the media has no link, the session keeps the link it already held.
                        if (media.hasPlaybackLink) {
                            controller.sessionViewModel.playbackLink = media.playbackLink
                        }
                        controller.openStream()
                    }
                }
            }
        }
    }
}
