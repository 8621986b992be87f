/*
 * Plays a radio channel through a single LanroviaMediaPlayer held at a time, with its work running
 * in the host owner's lifecycle scope. openMedia tears down the current player and any pending
 * jobs. It then either starts straight from the channel's playback link or, when there is no link,
 * fetches the full channel, asks the access delegate for permission, stores the channel as the
 * session's current media and starts from that media's link. stop does the same teardown without
 * starting anything.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import fi.lanrovia.hbx.mediaplayer.util.PlayerHelper

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * The lifecycle is borrowed from the given owner, so lifecycleScope jobs launched here end when
 * that owner is destroyed.
 */
class RadioPlaybackDelegate(
    val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val channelAccessDelegate: LanroviaPlaybackController.ChannelAccessDelegate
) : LifecycleOwner, LanroviaPlaybackController.ChannelAccessDelegate, KoinComponent {

    companion object {
        val TAG: String = RadioPlaybackDelegate::class.java.simpleName
    }

    val sessionViewModel: SessionViewModel by inject()

    var sessionJob: Job? = null
    var mediaPlayer: LanroviaMediaPlayer? = null
    /**
     * Holds the fetch for a link-less channel; openMedia and stop cancel it so an older request
     * cannot start playback after a newer one.
     */
    private var fetchJob: Job? = null

    override fun getLifecycle(): Lifecycle = lifecycleOwner.lifecycle

    fun openMedia(channelItem: ChannelMedia) {
        this.mediaPlayer?.let {
            it.stopPlayback()
            it.destroy()
        }
        this.mediaPlayer = null
        fetchJob?.cancel()
        sessionJob?.cancel()

        if (channelItem.playbackLink == null) {
            Log.w(TAG, "playbackUri href was null:")
            fetchJob = lifecycleScope.launch {
                val channel = fetchChannel(channelItem)
                // Throws if the job was cancelled while the fetch was suspended, so a channel
                // opened in the meantime is not overridden.
                ensureActive()
                if (checkChannelAccess(channel)) {
                    recreateSessionAndRestartPlayback()
                }
            }
        }
        channelItem.playbackLink?.let {
            startPlayerFromLink(it)
        }
    }

    // Loads the full channel resource; falls back to the given channel when it cannot be resolved.
    suspend fun fetchChannel(channel: ChannelMedia): ChannelMedia {
        // With no resource link there is nothing to load; if the channel also lacks a playback
        // link, no player is started.
        val channelResourceLink = channel.resourceLink ?: return channel
        val data = HalAPI.getHal(context, arrayOf(channelResourceLink.href))
        get<AppViewModel>().checkOK(data)
        val responseRR = data.responseRR
        if (responseRR != null) {
            val fetched = HalObjectInstantiator.getObjectFromReadableRepresentation(responseRR) as ChannelMedia?
            if (fetched != null) {
                return fetched
            }
        }
        return channel
    }

    fun checkChannelAccess(media: ChannelMedia): Boolean {
        return if (shouldOpenChannel(media)) {
            sessionViewModel.currentMedia = media
            // Stops but neither destroys nor clears the player; startPlayerFromLink later just
            // replaces the reference.
            mediaPlayer?.stopPlayback()
            true
        } else {
            false
        }
    }

    fun recreateSessionAndRestartPlayback() {
        val currentMedia = sessionViewModel.currentMedia
        sessionJob?.cancel("A New session is requested")
        // currentMedia is captured before launching; if it is not a ChannelMedia or has no
        // playback link, the job ends without creating a player.
        sessionJob = lifecycleScope.launch {
            (currentMedia as? ChannelMedia)?.playbackLink?.let {
                startPlayerFromLink(it)
            }
        }
    }

    fun startPlayerFromLink(link: Link) {
        val player = PlayerHelper.createRadioPlayer(context.applicationContext)
        player.initMediaPlayer(context)
        player.setVideoURI(Uri.parse(link.href))
        // The previous player is not destroyed here, which is why openMedia and stop release it
        // before a new one is assigned.
        mediaPlayer = player
    }

    fun isPlaying(): Boolean = mediaPlayer?.isPlaying ?: false

    override fun shouldOpenChannel(channel: ChannelMedia): Boolean {
        return channelAccessDelegate.shouldOpenChannel(channel)
    }

    fun stop() {
        // Jobs are cancelled before the player is released so a pending fetch or session job
        // cannot create a new player afterward.
        fetchJob?.cancel()
        sessionJob?.cancel()
        mediaPlayer?.let {
            it.stopPlayback()
            it.destroy()
        }
        mediaPlayer = null
    }
}
