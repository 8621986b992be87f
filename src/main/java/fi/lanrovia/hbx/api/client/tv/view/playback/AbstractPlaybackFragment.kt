/*
 * Hosts a LanroviaPlaybackController inside a fragment, building it in onCreate from the host
 * activity's intent extras and tying it to the fragment's lifecycle. Every property and action
 * method forwards to that controller, so it must exist before any of them runs; onViewCreated then
 * builds its views and loads media. The playback position is captured on pause, saved into the
 * instance state bundle and pushed back into the controller on each resume except the first after
 * creation. Subtitle and language delegates are created here and handed to the controller, and
 * completed playback finishes the host activity.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment

import fi.lanrovia.hbx.api.client.tv.view.step.LanguageFragment
import fi.lanrovia.hbx.api.client.tv.view.step.SubtitleFragment
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

import org.koin.android.ext.android.inject

abstract class AbstractPlaybackFragment : Fragment(), LanroviaPlaybackController.CompletionHandler {

    companion object

    /**
     * Last known position: restored from the saved bundle in onCreate, refreshed from the
     * controller in onPause, and written back into the controller on a later resume.
     */
    private var playbackPosition = 0
    /**
     * True only between onCreate and the next onResume, so the first resume after creation leaves
     * the controller's position and state alone.
     */
    private var freshStart = false

    val duration: Int
        get() = controller.playerDuration

    val progress: Int
        get() = controller.playerProgress

    val isPlaying: Boolean
        get() = controller.isPlaying

    protected lateinit var controller: LanroviaPlaybackController
    lateinit var subtitleDelegate: SubtitleFragment
    lateinit var languageDelegate: LanguageFragment

    fun showSubtitleDialog() {
        controller.subtitleDelegate.showSubtitleDialog()
    }

    fun showLanguageDialog() {
        controller.languageDelegate.showLanguageDialog()
    }

    override fun onCompletion() {
        requireActivity().finish()
    }

    fun playChannel(channel: ChannelMedia) {
        controller.openMedia(channel)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        controller.orientation = newConfig.orientation
        controller.scaleVideoView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            playbackPosition = savedInstanceState.getInt("playback_position", 0)
        }
        freshStart = true
        // Missing intent extras become an empty bundle, so the controller is always built with
        // one; onViewCreated passes the extras on as they are, possibly null.
        controller = LanroviaPlaybackController(requireActivity(), requireActivity().intent.extras
            ?: Bundle(), null)
        controller.completionHandler = this

        // Each delegate is set up with this fragment and the controller and is also stored on the
        // controller, which is where the show-dialog methods above look it up.
        subtitleDelegate = SubtitleFragment().setup(this, controller).also {
            controller.subtitleDelegate = it
        }

        languageDelegate = LanguageFragment().setup(this, controller).also {
            controller.languageDelegate = it
        }
    }

    override fun onDestroy() {
        // The same suspend that onStop runs is repeated before destroy.
        controller.apply {
            suspend()
            destroy()
        }
        super.onDestroy()
    }

    /**
     * Returns true only for the media stop key, which finishes the activity; every other key
     * returns false so the caller can handle it, unless a subclass overrides this to claim more.
     */
    open fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_STOP -> {
                activity?.finish()
                return true
            }
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // The position is read before the controller is paused.
        playbackPosition = controller.playerProgress
        controller.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!freshStart) {
            // A positive live progress wins over the stored value; at 0, the stored value, such as
            // one restored from the saved bundle, is set on the controller instead.
            if (controller.playerProgress > 0) {
                playbackPosition = controller.playerProgress
            }
            controller.playerProgress = playbackPosition
            controller.onResume()
        }
        freshStart = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState.apply { putInt("playback_position", playbackPosition) })
    }

    override fun onStop() {
        controller.suspend()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are initialised before media is set up from the intent extras.
        controller.initViews()
        controller.setupMedia(requireActivity().intent.extras)
    }

    fun pause(): Boolean {
        return controller.pause()
    }

    fun play(): Boolean {
        return controller.play()
    }

    fun seek(position: Int): Boolean {
        return controller.seek(position)
    }

    fun togglePlay(): Boolean {
        return controller.togglePlay()
    }

    fun setChannelAccessDelegate(channelAccessDelegate: LanroviaPlaybackController.ChannelAccessDelegate) {
        controller.channelAccessDelegate = channelAccessDelegate
    }

    internal val channelMediaRepository by inject<ChannelMediaRepository>()
}
