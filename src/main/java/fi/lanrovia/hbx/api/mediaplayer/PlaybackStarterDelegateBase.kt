/*
 * Base for starting playback, with subclasses choosing the playback location and supplying one
 * intent creator per media type. Shared entry points route into those: a Media is dispatched by
 * runtime type, and a HAL link is first fetched and turned into a Media before the same routing.
 * The context is needed for the fetch.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.content.Context
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.naszawizja.R

abstract class PlaybackStarterDelegateBase(var mContext: Context) {
    enum class PlaybackLocation {
        LOCAL, CHROMECAST, HICAST
    }

    abstract fun getPlaybackLocation(media: Media?): PlaybackLocation

    abstract suspend fun createTrailerPlaybackIntent(media: VodMedia, taskID: Int)

    abstract suspend fun createPlaybackIntent(media: VodMedia, taskID: Int)

    abstract suspend fun createPlaybackIntent(media: RecordingProgramMedia, taskID: Int)

    abstract suspend fun createPlaybackIntent(media: ProgramMedia, taskID: Int)

    abstract suspend fun createPlaybackIntent(channel: ChannelMedia)

    suspend fun createPlaybackIntent(media: Media?, taskID: Int) {
        if (media == null) {
            return
        }

        // RecordingProgramMedia is tested before ProgramMedia so that, if a recording also matches
        // ProgramMedia, it still reaches its own overload.
        if (media is RecordingProgramMedia) {
            createPlaybackIntent(media, taskID)
        } else if (media is ProgramMedia) {
            createPlaybackIntent(media, taskID)
        } else if (media is VodMedia) {
            createPlaybackIntent(media, taskID)
        } else if (media is ChannelMedia) {
            // Channels take no task ID; any other Media subtype falls through and nothing starts.
            createPlaybackIntent(media)
        }
    }

    suspend fun createPlaybackIntent(resource: Link) {
        val qd = HalAPI.getHal(mContext, arrayOf(resource.href))

        val responseRR = qd.responseRR
        // A fetch with no readable representation starts nothing; link-started playback always
        // uses the create-playback-session task ID.
        if (responseRR != null) {
            val media = (HalObjectInstantiator.getObjectFromReadableRepresentation(responseRR) as Media?)
            createPlaybackIntent(media, R.id.async_task_create_playback_session)
        }
    }

    companion object {
        val TAG = "PlaybackStarterDelegateBase"
    }
}
