/*
 * Decides where a piece of media plays and starts it there: on a connected Cast session, in the
 * app's own video player, or on a selected set-top device through a HAL form. Each routing entry
 * point first refreshes the cached Cast session with updateCastSession. It then branches on
 * whether that session is connected, on the default-route flag, and on the selected device's
 * profile. Local playback builds a VideoActivity intent, sometimes after submitting a
 * session-create form and reading the stream URI from its response. Cast playback maps the media
 * to a MediaInfo with optional credentials and loads it with a temporary status callback, and the
 * lifecycle extensions at the end launch these suspend calls.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleCoroutineScope

import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Result
import com.google.android.gms.common.api.ResultTransform
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.TransformedResult
import com.google.android.gms.common.internal.Preconditions
import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.cast.CastableMedia
import fi.lanrovia.hbx.api.cast.mapToMediaInfo
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.util.runOnUiThread
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.CastCredentials
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.CastCredentialsForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.CastIntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController.VideoMode
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase.PlaybackLocation
import fi.lanrovia.naszawizja.R

import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Most entry points read or write the castSession field and the application's static route
 * selection, and they check that they run on the main thread.
 */
class PlaybackStarterDelegate(context: Context) : PlaybackStarterDelegateBase(context), KoinComponent {
    /**
     * Snapshot of the current Cast session, written only by updateCastSession; it stays null when
     * casting is disabled by resource, so routing falls through to local or set-top playback.
     */
    var castSession: CastSession? = null
    /**
     * Injected through Koin; used only to judge whether the credentials form submission succeeded.
     */
    val appViewModel: AppViewModel by inject()

    companion object {
        @JvmField val ASYNC_TASK_FETCH_CAST_INTENT_FORM = R.id.async_task_fetch_extended_media_devices
        // Request id handed to sendFormAsync when the push-to-device form is submitted.
        @JvmField val ASYNC_TASK_PUSH_TO_STB = R.id.async_task_push_to_device
        const val TAG = "PlaybackStarterDelegate"
    }

    /**
     * Uses the same branch order as the createPlaybackIntent overloads: a connected Cast session
     * wins, then the default route or a device with the listed profile gives LOCAL, and anything
     * else gives HICAST.
     */
    override fun getPlaybackLocation(media: Media?): PlaybackLocation {
        Preconditions.checkMainThread("Must be called from the main thread.")

        // The session is refreshed first because it can connect or drop between calls, and a stale
        // field would route playback to the wrong place.
        updateCastSession()

        return when {
            castSession?.isConnected == true -> PlaybackLocation.CHROMECAST
            LanroviaMobileApplication.isDefaultRouteSelected ||
                    LanroviaMobileApplication.selectedPlaybackDevice?.profile == "hiboxapp/xrtv/device/cc" -> PlaybackLocation.LOCAL
            else -> {
                return PlaybackLocation.HICAST
            }
        }

    }

    override suspend fun createPlaybackIntent(media: RecordingProgramMedia, taskID: Int) {
        Preconditions.checkMainThread("Must be called from the main thread.")
        // A missing link shows the recording-unavailable message, and the elvis return ends the
        // call before any routing happens.
        ensurePlayableLink(media.playableLink, R.string.recordings_unavailable_recording) ?: return

        updateCastSession()
        if (castSession?.isConnected == true) {
            // Casting fetches the recording again from its resource href and casts the fetched
            // object, not the one passed in; a null fetch result casts nothing.
            loadRecordingForCast(media.resourceHref, taskID)
        } else {
            when {
                LanroviaMobileApplication.isDefaultRouteSelected ||
                    LanroviaMobileApplication.selectedPlaybackDevice?.profile == "hiboxapp/xrtv/device/cc" -> startMediaPlayback(media)
                else -> {
                    val device: String? = LanroviaMobileApplication.selectedPlaybackDevice?.title
                    // Any other route pushes the recording to the selected device; pushToStb
                    // decides which form option matches it.
                    pushToStb(media)
                }
            }
        }
    }
    override suspend fun createPlaybackIntent(channel: ChannelMedia) {
        Preconditions.checkMainThread("Must be called from the main thread.")

        updateCastSession()
        if (castSession?.isConnected == true) {
            // castToChromeCast decides whether the channel must be fetched again before loading.
            castToChromeCast(channel)
        } else {
            when {
                LanroviaMobileApplication.isDefaultRouteSelected ||
                        LanroviaMobileApplication.selectedPlaybackDevice?.profile == "hiboxapp/xrtv/device/cc" -> {
                    // The inner check starts the player only when the default route is selected;
                    // when just the device profile matches, this branch starts nothing.
                    if (LanroviaMobileApplication.isDefaultRouteSelected) {
                        val intent = Intent(mContext, VideoActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The player gets only the channel id and CHANNEL mode; no stream URI or
                        // poster is passed for channels.
                        intent.putExtra("stream_id", channel.channelId)
                        intent.putExtra("video_mode", VideoMode.CHANNEL)
                        mContext.startActivity(intent)
                    }
                }
                else -> {
                    val device: String? = LanroviaMobileApplication.selectedPlaybackDevice?.title
                    pushToStb(channel)
                }
            }
        }
    }

    override suspend fun createPlaybackIntent(media: ProgramMedia, taskID: Int) {
        Preconditions.checkMainThread("Must be called from the main thread.")
        // Programs without a recording link are ignored without any message.
        val link = media.recordingLink ?: return

        // Fetches the recording behind the link and re-enters the recording overload, so the
        // playable-link check and routing happen there; a null result stops here.
        val recordingMedia = HalAPI.getTransformedHal(mContext, arrayOf(link.href)) as RecordingProgramMedia? ?: return
        createPlaybackIntent(recordingMedia, taskID)
    }

    override suspend fun createTrailerPlaybackIntent(media: VodMedia, taskID: Int) {
        Preconditions.checkMainThread("Must be called from the main thread.")

        updateCastSession()
        if (castSession?.isConnected == true) {
            // Trailers cast from promoPlaybackLink rather than playbackLink, so without a promo
            // href nothing is loaded; credentials still come from the VOD resource.
            media.promoPlaybackLink?.href?.let { loadRemoteMedia(media.mapToMediaInfo(mContext, it, getCastCredentials(media))) }
        } else {
            when {
                LanroviaMobileApplication.isDefaultRouteSelected ||
                        LanroviaMobileApplication.selectedPlaybackDevice?.profile == "hiboxapp/xrtv/device/cc" -> startVodPlayback(media)
                else -> {
                    val device: String? = LanroviaMobileApplication.selectedPlaybackDevice?.title
                    pushToStb(media)
                }
            }
        }
    }

    override suspend fun createPlaybackIntent(media: VodMedia, taskID: Int) {
        Preconditions.checkMainThread("Must be called from the main thread.")
        // Same guard as for recordings, but with the generic unavailable message.
        ensurePlayableLink(media.playableLink, R.string.general_unavailable) ?: return

        updateCastSession()
        if (castSession?.isConnected == true) {
            // Unlike recordings, the VOD object is cast as given, without fetching it again.
            loadRemoteMedia(media)
        } else {
            when {
                LanroviaMobileApplication.isDefaultRouteSelected ||
                        LanroviaMobileApplication.selectedPlaybackDevice?.profile == "hiboxapp/xrtv/device/cc" -> startMediaPlayback(media)
                else -> {
                    val device: String? = LanroviaMobileApplication.selectedPlaybackDevice?.title
                    pushToStb(media)
                }
            }
        }
    }

    /**
     * Opens the player for a trailer. Without a promo session form the promo link is used
     * directly; with one, the form is submitted first and the stream URI is taken from the
     * response, for example a 303 redirect location.
     */
    suspend fun startVodPlayback(media: VodMedia) {
        val intent = Intent(mContext, VideoActivity::class.java)
        intent.putExtra("video_mode", VideoMode.VOD)
        intent.putExtra("stream_poster", media.posterHref)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (media.promoSessionCreateForm == null) {
                val playbackLink = media.promoPlaybackLink
                // putExtra returns the intent itself, so the second test stores the URI as a side
                // effect, and the activity starts only when a promo link exists.
                if (playbackLink != null && intent.putExtra("stream_uri", playbackLink.href) != null) {
                    mContext.startActivity(intent)
                }
            } else {

                val form = media.promoSessionCreateForm ?: return
                val data: HalAPI.QueryData? = HalAPI.sendFormAsync(mContext, form).await()
                // A failed or empty form submission ends the call without starting the player or
                // showing a message.
                if (data == null || data.responseRR == null) return


                // Session constraints from the response are copied onto the intent before the URI
                // is resolved.
                HalAPI.populateSessionConstraints(data.responseRR, intent)
                val receivedUri: String? = resolvePlaybackUri(data)
                if (receivedUri != null) {
                    intent.putExtra("stream_uri", receivedUri)
                    intent.putExtra("media_info_bundle", media.mapToMediaInfo(mContext, receivedUri, null))
                }
                // The player starts even when no URI could be resolved; the intent then carries
                // the constraints and poster but no stream_uri.
                mContext.startActivity(intent)
            }
        }

    /**
     * Same flow as startVodPlayback, but reads sessionCreateForm and playbackLink, and attaches
     * the Cast MediaInfo bundle only for media that implement CastableMedia.
     */
    suspend fun startMediaPlayback(media: Media) {
        val intent = Intent(mContext, VideoActivity::class.java)
        intent.putExtra("video_mode", VideoMode.VOD)
        intent.putExtra("stream_poster", media.posterHref)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (media.sessionCreateForm == null) {
            val playbackLink = media.playbackLink
            if (playbackLink != null && intent.putExtra("stream_uri", playbackLink.href) != null) {
                mContext.startActivity(intent)
            }
        } else {

            val form = media.sessionCreateForm ?: return
            val data: HalAPI.QueryData? = HalAPI.sendFormAsync(mContext, form).await()
            if (data == null || data.responseRR == null) return


            HalAPI.populateSessionConstraints(data.responseRR, intent)
            val receivedUri: String? = resolvePlaybackUri(data)
            if (receivedUri != null) {
                intent.putExtra("stream_uri", receivedUri)
                // Media that are not castable still play; they just lack the media_info_bundle
                // extra.
                if (media is CastableMedia) {
                    intent.putExtra("media_info_bundle", media.mapToMediaInfo(mContext, receivedUri, null))
                }
            }
            mContext.startActivity(intent)
        }
    }

    /**
     * Reads the stream URI from a session-create response. A 303 uses the reader's redirect
     * location, and a 201 uses the href of the link whose rel is the playback-uri string resource.
     * Any other code, such as 200, yields null, and so does a 201 without that link.
     */
    private fun resolvePlaybackUri(data: HalAPI.QueryData): String? {
        var streamURI: String? = null
        when (data.lastResponseCode) {
            HttpURLConnection.HTTP_SEE_OTHER -> streamURI = data.halReader.redirectLocation
            HttpURLConnection.HTTP_CREATED -> {
                val resource = data.responseRR ?: return null
                val playbackUriLink: Link? = resource.getLinkByRel(mContext.getString(R.string.hal_link_playback_uri))
                streamURI = playbackUriLink?.href
            }
        }
        return streamURI
    }

    private suspend fun castToChromeCast(media: ChannelMedia) {
        val formLink = media.castCredentialsFormLink
        // With no credentials form the channel is fetched again by its resource href before
        // casting; otherwise the passed channel is cast, and loadRemoteMedia fetches its
        // credentials.
        if (formLink?.href == null) {
            loadChannelForCast(media.resourceHref)
        } else {
            loadRemoteMedia(media)
        }
    }

    /**
     * Pushes media to the selected set-top device by fetching the cast intent form, picking the
     * option that matches the device and submitting it. A missing form link, a missing device or
     * no matching option only logs a warning.
     */
    suspend fun pushToStb(media: Media) {
        val formLink = media.castIntentFormLink ?: run {
            Log.w(TAG, "Resource was empty!")
            return
        }
        val data : HalAPI.QueryData =  HalAPI.getHal(mContext, arrayOf(formLink.href))
        // requireNotNull throws IllegalArgumentException when the form fetch returned no resource,
        // so that failure reaches the caller's coroutine.
        val form : IntentForm = CastIntentForm(requireNotNull(data.responseRR))
        val playbackDevice = LanroviaMobileApplication.selectedPlaybackDevice ?: run {
            Log.w(TAG, "Resource was empty!")
            return
        }
        // The first option whose label ends the device title is chosen. For the title "Living room
        // box A", an option labelled "box A" matches, while "box" does not.
        form.options.find { f -> playbackDevice.title.endsWith(f.label) }?.let { option ->
            form.setSelectedOption(option)
            Toast.makeText(mContext, mContext.getString(R.string.cast_casting_to_device, playbackDevice.title), Toast.LENGTH_SHORT).show()
            // Submitted with ASYNC_TASK_PUSH_TO_STB; only the response code is logged, so a failed
            // push shows nothing beyond the earlier casting toast.
            val data : HalAPI.QueryData =  HalAPI.sendFormAsync(mContext, form, ASYNC_TASK_PUSH_TO_STB).await()
            Log.d(TAG, "Push to STB completed: ${data.halReader.responseCode}")
        } ?: run {
            Log.w(TAG, "Resource was empty!")
        }
        return
    }

    /**
     * The fetched resource must be a ChannelMedia or null, and null casts nothing.
     */
    private suspend fun loadChannelForCast(href: String) {
        coroutineScope {
            (HalAPI.getTransformedHal(mContext, arrayOf(href)) as ChannelMedia?)?.let { loadRemoteMedia(it) }
        }
    }

    /**
     * Same as loadChannelForCast, except the fetched resource must be a recording.
     */
    private suspend fun loadRecordingForCast(href: String, taskID: Int) {
        coroutineScope {
            (HalAPI.getTransformedHal(mContext, arrayOf(href)) as RecordingProgramMedia?)?.let { loadRemoteMedia(it) }
        }
    }

    /**
     * Casts only media that have a playback href and implement CastableMedia; others are skipped
     * silently. Credentials are fetched first and may be null, in which case the MediaInfo is
     * built without them.
     */
    suspend fun loadRemoteMedia(media: Media) {
        coroutineScope {
            val uri = media.playbackLink?.href
            if (uri != null && media is CastableMedia) {
                media.mapToMediaInfo(mContext, uri, getCastCredentials(media)).let { loadRemoteMedia(it) }
            }
        }
    }

    suspend fun loadRemoteMedia(mediaInfo: MediaInfo) {
        coroutineScope {
            // The field is copied to a local so the null checks smart-cast and the same session is
            // used throughout.
            val session = castSession
            val client = session?.remoteMediaClient
            if (session != null && client != null) {
                // The callback has to be registered on the main thread
                val callback = withContext(Dispatchers.Main) {
                    // A fresh callback is made for every load, so its toast flags start cleared
                    // each time.
                    createCallbackHandler(client, session).also { client.registerCallback(it) }
                }
                // The callback is passed along so it can be unregistered when this load finishes.
                loadRemoteMedia(client, MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).build(), callback)
            }
        }
    }

    /**
     * Starts the load on the main thread and attaches a transform that removes the status callback
     * on both success and failure. The TransformedResult from then is returned without waiting, so
     * this function returns before the load completes.
     */
    suspend fun loadRemoteMedia(client: RemoteMediaClient, data: MediaLoadRequestData, callback: RemoteMediaClient.Callback): TransformedResult<Result> =
        coroutineScope {

            withContext(Dispatchers.Main) {
                val result: PendingResult<MediaChannelResult> = client.load(data)
                result.then(object : ResultTransform<MediaChannelResult, Result>() {
                    override fun onSuccess(mediaChannelResult: MediaChannelResult): PendingResult<Result>? {
                        // The status callback is removed once the load has completed.
                        mContext.runOnUiThread { client.unregisterCallback(callback) }
                        // Returning null chains no follow-up result after a successful load.
                        return null
                    }

                    override fun onFailure(status: Status): Status {
                        // Logs the readable Cast status name for the failure code, then passes the
                        // status on unchanged through the base transform.
                        Log.w(TAG, "Load failed: ${CastStatusCodes.getStatusCodeString(status.statusCode)}")
                        mContext.runOnUiThread { client.unregisterCallback(callback) }
                        return super.onFailure(status)
                    }
                })
            }
        }

    /**
     * Fetches the form on the Default dispatcher; a response without a resource yields null.
     */
    private suspend fun getCastCredentialsForm(href: String): CastCredentialsForm? = withContext(Dispatchers.Default) {
        HalAPI.getHal(mContext, arrayOf(href)).responseRR?.let { CastCredentialsForm(it) }
    }

    /**
     * Returns null at the first missing piece: no form link, no href, no form, a submission that
     * checkOK does not report as Success, or no properties. Callers then build the MediaInfo
     * without credentials.
     */
    suspend fun getCastCredentials(media: Media) : CastCredentials? {
        val formLink = media.castCredentialsFormLink ?: return null
        val uri = formLink.href ?: return null
        val form : IntentForm = getCastCredentialsForm(uri) ?: return null
        val data: HalAPI.QueryData =  HalAPI.sendFormAsync(mContext, form).await()
        data.let {
            if (appViewModel.checkOK(it) is APIState.Success) {
            } else {
                return null
            }
        }
        // Keeps only entries whose key and value are both strings, so the map can be treated as
        // Map<String, String> for fromPropertiesMap.
        val props = data?.responseRR?.properties?.filter { it.key is String && it.value is String }
                as Map<String, String>? ?: return null
        return CastCredentials.fromPropertiesMap(props)
    }

    /**
     * Returns the link unchanged. A null link also logs and shows the given message, and callers
     * stop on the returned null.
     */
    fun ensurePlayableLink(link: Link?, @StringRes errorMessageID: Int): Link? {
        if (link == null) {
            Log.e(TAG, "Media resource link was null")
            Toast.makeText(mContext, StringService.getText(mContext, errorMessageID), Toast.LENGTH_SHORT).show()
        }
        return link
    }

    /**
     * Exposes the delegate's context under a separate name.
     */
    val callbackContext: Context
        get() = mContext

    /**
     * Builds a listener for one load. Two flags keep toasts from repeating: the casting toast
     * appears only on the first buffering state, and the error toast shows once until a buffering
     * or other non-idle state clears it. A second error after recovery therefore shows it again.
     */
    fun createCallbackHandler(client: RemoteMediaClient, session: CastSession) = object: RemoteMediaClient.Callback() {
        private val remoteMediaClient : RemoteMediaClient = client
        private val castSession : CastSession = session
        private var errorToastShown = false
        private var castingToastShown = false

        override fun onStatusUpdated() {
            Preconditions.checkMainThread("Must be called from the main thread.")

            // Updates that arrive before any media status exists are ignored.
            val mediaStatus : MediaStatus = remoteMediaClient.mediaStatus ?: return
            when (mediaStatus.playerState) {
                MediaStatus.PLAYER_STATE_IDLE -> {
                    // Idle for any reason other than an error leaves playback alone.
                    if (mediaStatus.idleReason == MediaStatus.IDLE_REASON_ERROR) {
                        if (!errorToastShown) {
                            val error = StringService.getText(mContext, R.string.video_error_text_cast_playback)
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show()
                            errorToastShown = true
                        }
                        // The receiver is stopped on every error update, even when the toast was
                        // already shown.
                        remoteMediaClient.stop()
                    }
                }
                MediaStatus.PLAYER_STATE_BUFFERING -> {
                    if (!castingToastShown) {
                        // The device's friendly name may be null, in which case the formatted
                        // message receives null.
                        val message = mContext.getString(R.string.cast_casting_to_device, castSession.castDevice?.friendlyName)
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
                        castingToastShown = true
                    }
                    errorToastShown = false
                }
                else -> errorToastShown = false
            }
        }

        // The remaining notifications are overridden with empty bodies, so only status updates
        // act.
        override fun onMetadataUpdated() {
        }
        override fun onQueueStatusUpdated() {
        }
        override fun onPreloadStatusUpdated() {
        }
        override fun onSendingRemoteMediaRequest() {
        }
        override fun onAdBreakStatusUpdated() {
        }
    }

    /**
     * Reads the current session from the shared CastContext only when the enable_cast resource is
     * true; otherwise the field keeps its previous value.
     */
    fun updateCastSession() {
        Preconditions.checkMainThread("Must be called from the main thread.")
        if (mContext.resources.getBoolean(R.bool.enable_cast)) {
            val ctx = CastContext.getSharedInstance(mContext)
            castSession = ctx.sessionManager.currentCastSession
        }
    }
}

/**
 * Runs the channel overload once the lifecycle owner reaches CREATED, on the scope's main
 * dispatcher, which satisfies the main-thread checks.
 */
fun LifecycleCoroutineScope.createPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    channel: ChannelMedia
) = launchWhenCreated {
    playbackStarter.createPlaybackIntent(channel)
}

fun LifecycleCoroutineScope.createPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    media: ProgramMedia
) = launchWhenCreated {
    // The task id passed to the delegate is the launched coroutine scope's hash code, so each
    // launch supplies its own value.
    playbackStarter.createPlaybackIntent(media, this.hashCode())
}

fun LifecycleCoroutineScope.createPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    media: RecordingProgramMedia
) = launchWhenCreated {
    playbackStarter.createPlaybackIntent(media, this.hashCode())
}

fun LifecycleCoroutineScope.createPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    media: VodMedia
) = launchWhenCreated {
    playbackStarter.createPlaybackIntent(media, this.hashCode())
}

fun LifecycleCoroutineScope.createTrailerPlaybackIntent(
    playbackStarter: PlaybackStarterDelegateBase,
    media: VodMedia
) = launchWhenCreated {
    // Trailer variant; createTrailerPlaybackIntent plays the promo link rather than the main one.
    playbackStarter.createTrailerPlaybackIntent(media, this.hashCode())
}
