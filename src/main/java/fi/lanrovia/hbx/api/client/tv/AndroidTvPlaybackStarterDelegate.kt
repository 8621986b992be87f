/*
 * Turns media items into Android TV activity launches. Channels go straight to PlaybackActivity by
 * id, and programs open DetailsActivity. Recordings, VOD and trailers either play an existing link
 * directly or first create a playback session on the AsyncTask thread pool, then play from the
 * session's URI and constraints. When nothing playable exists they fall back to the details
 * screen. Every launch sets FLAG_ACTIVITY_NEW_TASK with CLEAR_TOP, so mContext does not have to be
 * an activity, and getPlaybackLocation always reports local playback.
 */
package fi.lanrovia.hbx.api.client.tv

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity.Mode
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.tasks.SessionCreateAsyncHALContentTask
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase

/**
 * Class that is responsible for launching playback (intent) for Android TV application.
 */
class AndroidTvPlaybackStarterDelegate : PlaybackStarterDelegateBase {
    constructor(context: Context) : super(context)

    /**
     * Launches a recording in VOD mode. A null uri sends the user to the recording's details
     * screen instead, so callers can pass a link's href without checking it first.
     */
    fun startRecordingPlayback(media: RecordingProgramMedia, uri: String?, constraintBundle: Bundle?) {
        if (uri == null) {
            // no uri, show recording details
            showProgramDetails(media)
            return
        }

        val intent = Intent(mContext, PlaybackActivity::class.java)
        intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
        intent.putExtra("stream_uri", uri)
        // Constraints exist only on the session path; the direct-link path passes null, and then
        // the extra is left out entirely.
        if (constraintBundle != null) {
            intent.putExtra("session_constraint_bundle", constraintBundle)
        }
        intent.putExtra("stream_title", media.title)
        intent.putExtra("stream_poster", media.posterHref)
        intent.putExtra("stream_description", media.description)
        // Builds primary-info from the start time printed with the shared date format, then one
        // space, then the same instant printed with the context's time format.
        val infoText: String = DateFormatHelper.dateFormat
            .print(media.mStartTime) + " " + DateFormatHelper.getTimeFormat(mContext).print(
            media.mStartTime
        )
        intent.putExtra("primary-info", infoText)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        mContext.startActivity(intent)
    }

    /**
     * isTrailer affects only the displayed title; the stream, poster, description and info extras
     * are built the same way for trailers and full videos.
     */
    fun startVodPlayback(
        media: VodMedia,
        uri: String?,
        constraintBundle: Bundle?,
        isTrailer: Boolean
    ) {
        if (uri == null) {
            // no uri, show vod details
            showVodDetails(media)
            return
        }

        val intent = Intent(mContext, PlaybackActivity::class.java)
        intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
        intent.putExtra("stream_uri", uri)

        // For trailers, the localized watch-trailer text is appended in parentheses, so a title
        // "Film" becomes "Film (<that text>)".
        val title =
            if (isTrailer) media.title + " (" + StringService.getText(
                mContext,
                R.string.general_watch_trailer
            ) + ")" else media.title
        intent.putExtra("stream_title", title)

        intent.putExtra("stream_poster", media.posterHref)
        // The boolean resource vod_show_only_description is passed straight to
        // getShortDescription, so which description is shown is set by resources rather than by
        // code.
        intent.putExtra(
            "stream_description", media.getShortDescription(
                mContext.resources.getBoolean(R.bool.vod_show_only_description)
            )
        )

        if (constraintBundle != null) {
            intent.putExtra("session_constraint_bundle", constraintBundle)
        }
        // The director fills the primary info line and the year string fills the secondary line.
        intent.putExtra("primary-info", media.director)
        intent.putExtra("secondary-info", media.yearString)

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        mContext.startActivity(intent)
    }

    /**
     * RecordingProgramMedia is a subtype of ProgramMedia, so the is-check picks RECORDING mode for
     * it and PROGRAM mode otherwise. The details screen receives the item's resource href, not the
     * object.
     */
    fun showProgramDetails(media: ProgramMedia) {
        val intent = Intent(mContext, DetailsActivity::class.java)
        intent.putExtra(
            "mode",
            if (media is RecordingProgramMedia) Mode.RECORDING else Mode.PROGRAM
        )
        intent.putExtra("mediaItem", media.resourceHref)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        mContext.startActivity(intent)
    }

    /**
     * Channel playback needs no session or link here; only the channel id travels to
     * PlaybackActivity.
     */
    override suspend fun createPlaybackIntent(channel: ChannelMedia) {
        val intent = Intent(mContext, PlaybackActivity::class.java)
        intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL)
        intent.putExtra("stream_id", channel.channelId)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        mContext.startActivity(intent)
    }

    /**
     * Programs never play directly from this delegate; taskID is unused and the details screen
     * always opens.
     */
    override suspend fun createPlaybackIntent(media: ProgramMedia, taskID: Int) {
        //start details activity
        showProgramDetails(media)
    }

    /**
     * There are three outcomes: nothing playable opens the details screen, a missing playback link
     * creates a session first, and an existing link starts playback at once.
     */
    override suspend fun createPlaybackIntent(media: RecordingProgramMedia, taskID: Int) {
        // Recordings with nothing playable open their details screen.
        if (!media.hasPlayable()) {
            // playback is unavailable for recording, show details instead
            showProgramDetails(media)
            return
        }
        if (!media.hasPlaybackLink) {
            // no existing playback link, create a session to start playback
            val taskHandler: DummyAsyncHALContentTaskCallbackHandler =
                object : DummyAsyncHALContentTaskCallbackHandler(
                    mContext
                ) {
                    // Runs when the session request finishes. A response without a body ends here
                    // without launching anything, and every branch returns false.
                    override fun onAsyncHALContentTaskDone(
                        taskID: Int,
                        result: ReadableRepresentationAdapter?,
                        response: HalResponse<ReadableRepresentation>
                    ): Boolean {
                        val body = response.body
                        if (body == null) {
                            // no session in the response, nothing to play
                            return false
                        }
                        // playback session
                        val session = PlaybackSession(body)

                        // The session supplies both the stream URI and its constraints, and both
                        // are forwarded so the constraint bundle reaches PlaybackActivity.
                        startRecordingPlayback(
                            media,
                            session.playbackUri.href,
                            session.sessionConstraints
                        )

                        return false
                    }
                }

            // The caller's taskID is handed to the task so that it comes back unchanged in
            // onAsyncHALContentTaskDone.
            val task = SessionCreateAsyncHALContentTask(taskHandler, taskID)
            // THREAD_POOL_EXECUTOR lets this request run in parallel instead of queueing behind
            // other AsyncTasks on the default serial executor. The playable link's href is the
            // task's single parameter.
            task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                media.playableLink?.href
            )
        } else {
            // existing playback link, start playback directly
            startRecordingPlayback(media, media.playbackLink?.href, null)
        }
    }

    /**
     * Mirrors the recording flow but gates on hasVideo and falls back to the VOD details screen;
     * isTrailer is false on both playback paths.
     */
    override suspend fun createPlaybackIntent(media: VodMedia, taskID: Int) {
        if (!media.hasVideo()) {
            // playback is unavailable for vod, start details activity
            showVodDetails(media)
            return
        }
        if (!media.hasPlaybackLink) {
            // no existing playback link, create a session to start playback
            val taskHandler: DummyAsyncHALContentTaskCallbackHandler =
                object : DummyAsyncHALContentTaskCallbackHandler(mContext) {
                    override fun onAsyncHALContentTaskDone(
                        taskID: Int,
                        result: ReadableRepresentationAdapter?,
                        response: HalResponse<ReadableRepresentation>
                    ): Boolean {
                        val body = response.body
                        if (body == null) {
                            return false
                        }
                        val session = PlaybackSession(body)
                        // Because this runs in the task callback, playback starts only after the
                        // session response has arrived.
                        startVodPlayback(
                            media,
                            session.playbackUri.href,
                            session.sessionConstraints,
                            false
                        )
                        return false
                    }
                }

            val task = SessionCreateAsyncHALContentTask(taskHandler, taskID)

            task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                media.playableLink?.href
            )
        } else {
            // existing playback link, start playback directly
            startVodPlayback(
                media, media.playbackLink?.href, null,
                false
            )
        }
    }

    /**
     * Trailers choose between paths by trailerRequireSession rather than by an existing playback
     * link. Both paths use trailerLink's href and pass true, so the title gets the trailer suffix.
     */
    override suspend fun createTrailerPlaybackIntent(media: VodMedia, taskID: Int) {
        if (!media.hasTrailer()) {
            // no trailer, show vod details
            showVodDetails(media)
            return
        }

        if (media.trailerRequireSession()) {
            // create a session to start playback
            val taskHandler: DummyAsyncHALContentTaskCallbackHandler =
                object : DummyAsyncHALContentTaskCallbackHandler(
                    mContext
                ) {
                    override fun onAsyncHALContentTaskDone(
                        taskID: Int,
                        result: ReadableRepresentationAdapter?,
                        response: HalResponse<ReadableRepresentation>
                    ): Boolean {
                        val body = response.body
                        if (body == null) {
                            // no session in the response, nothing to play
                            return false
                        }
                        // handle session for trailer
                        val session = PlaybackSession(body)

                        startVodPlayback(
                            media, session.playbackUri.href,
                            session.sessionConstraints, true
                        )

                        return false
                    }
                }

            val task = SessionCreateAsyncHALContentTask(taskHandler, taskID)

            // The trailer link, not playableLink, is sent to the session task, so the session is
            // created for the trailer stream.
            task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, media.trailerLink!!.href
            )
        } else {
            // A trailer that needs no session plays straight from its link, with no constraint
            // bundle.
            startVodPlayback(media, media.trailerLink!!.href, null, true)
        }
    }

    /**
     * Used as the fallback whenever VOD or trailer playback is unavailable; it passes the resource
     * href in VOD mode.
     */
    fun showVodDetails(media: VodMedia) {
        val intent = Intent(mContext, DetailsActivity::class.java)
        intent.putExtra("mode", Mode.VOD)
        intent.putExtra("mediaItem", media.resourceHref)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        mContext.startActivity(intent)
    }

    /**
     * The media argument is ignored, and this delegate always answers LOCAL.
     */
    override fun getPlaybackLocation(media: Media?): PlaybackStarterDelegateBase.PlaybackLocation {
        return PlaybackLocation.LOCAL
    }
}
