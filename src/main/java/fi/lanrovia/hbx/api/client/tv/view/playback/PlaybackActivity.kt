/*
 * Shows playback in a TV activity by choosing a channel or VOD playback fragment from the intent's
 * video mode and attaching it to the on-screen display container only while the activity is
 * resumed. Key presses reach the fragment first, and each pause stops playback and removes the
 * fragment before the activity itself pauses.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback

import android.os.Bundle
import android.view.KeyEvent

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController.VideoMode
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController.VideoMode.CHANNEL
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController.VideoMode.VOD

import java.util.Objects

class PlaybackActivity : TVDataAccessActivity() {

    companion object

    private lateinit var playbackFragment: AbstractPlaybackFragment


    override fun initData() {
        // Not used
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback)

        // Ensures the intent carries an extras bundle; a missing or non-VideoMode video_mode entry
        // falls back to CHANNEL.
        val extras = (intent.extras ?: Bundle().also { intent.putExtras(it) })
        val videoMode = (extras["video_mode"] as? VideoMode) ?: CHANNEL
        playbackFragment = when (videoMode) {
            CHANNEL -> { ChannelPlaybackFragment() }
            VOD -> { VodPlaybackFragment() }
            else -> { throw IllegalArgumentException("Unsupported video mode: $videoMode") }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The fragment gets first chance at each key; only keys it does not consume reach the
        // default handling.
        if (playbackFragment.onKey(keyCode, event)) {
            Objects.toString(event)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        playbackFragment.pause()
        // commitNow removes the fragment synchronously, so it is gone before super.onPause runs;
        // onResume adds the same instance back the same way, which takes it through creation
        // again.
        supportFragmentManager.beginTransaction().remove(playbackFragment).commitNow()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        supportFragmentManager.beginTransaction().add(R.id.osd_container, playbackFragment).commitNow()
    }
}
