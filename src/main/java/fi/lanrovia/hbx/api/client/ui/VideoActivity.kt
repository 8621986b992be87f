/*
 * Hosts full-screen playback of either a channel or an on-demand video, passing the playback work
 * to a LanroviaPlaybackController built in onCreate from the intent extras and an image fetcher.
 * The controller's video mode picks the layout. onPostCreate then initializes the views and sets
 * up the media, first waiting for a non-empty channel list in channel mode. Lifecycle callbacks go
 * to the controller: onResume starts it, and resumes it except right after creation; onStop
 * suspends it; onDestroy suspends it, destroys it and drops it.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.widgets.ChannelListFragment
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

class VideoActivity : DataAccessActivity(), ChannelListFragment.ChannelListCallbacks {

    private var imageFetcher: ImageFetcher? = null
    private var channelImageWidth = 0

    /**
     * Set on creation so that the first onResume does not resume playback.
     */
    private var skipNextResume = false
    /**
     * Null before onCreate and after onDestroy, and every use is a safe call, so callbacks in
     * those windows do nothing.
     */
    private var playbackController: LanroviaPlaybackController? = null

    companion object {}

    /**
     * Set in the initializer so the night mode is in place before onCreate applies the theme and
     * inflates the layout.
     */
    init {
        //Force night mode for the full screen video view
        delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
    }

    /**
     * Initializes the views and sets up the media.
     * If the channel list is still empty in channel mode, waits for a non-empty
     * channel list before setting up the media.
     */
    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        playbackController?.initViews()

        val extras = intent.extras
        if (playbackController?.videoMode == LanroviaPlaybackController.VideoMode.CHANNEL && channelMediaRepository.channelMediaList.isEmpty()) {

            // The block runs only while the activity is at least CREATED. first() suspends until
            // the first non-empty list arrives, so setupMedia runs once, with the extras read
            // above.
            lifecycleScope.launchWhenCreated {
                channelMediaRepository.channelMediaListFlow.filter { it.isNotEmpty() }.first()
                playbackController?.setupMedia(extras)
            }
        } else {
            playbackController?.setupMedia(extras)
        }
    }

    override fun initData() {
    }


    public override fun onChannelItemSelected(channelMedia: ChannelMedia) {
        playbackController?.openMedia(channelMedia)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The orientation is stored before scaling so the video view is sized for the new
        // orientation.
        playbackController?.orientation = newConfig.orientation
        //rotate screen resizes the view
        playbackController?.scaleVideoView()
    }

    override fun shouldRecreateOnLocaleChange() = false

    public override fun onCreate(savedInstanceState: Bundle?) {
        skipNextResume = true
        // The theme and the window feature are set before super.onCreate, because window features
        // must be requested before any content is added.
        setTheme(R.style.Theme_Playback)
        supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY)
        super.onCreate(savedInstanceState)

        channelImageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val imageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        imageFetcher = ImageFetcherHelper.getImageFetcher(this, channelImageWidth, imageHeight)

        val extras = intent.extras ?: Bundle()

        playbackController = LanroviaPlaybackController(this, extras, imageFetcher)
        // Stores the controller's listener in the field inherited from the base activity, so the
        // base class works with the controller's listener.
        this.mSessionManagerListener = playbackController?.sessionManagerListener

        // Any other mode, or a null controller, leaves no content view set.
        when (playbackController?.videoMode) {
            LanroviaPlaybackController.VideoMode.CHANNEL -> setContentView(R.layout.activity_video)
            LanroviaPlaybackController.VideoMode.VOD -> setContentView(R.layout.activity_vod)
            else -> {
            }
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Performs cleanup.
     */
    override fun onDestroy() {
        playbackController?.apply {
            // Suspends before destroying, the same step onStop takes. The field is then cleared so
            // that later callbacks skip the controller.
            suspend()
            destroy()
        }
        playbackController = null

        super.onDestroy()
    }

    /**
     * Forwards key presses to the playback controller.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The controller sees every key, but the result comes only from the superclass, so the
        // controller never consumes the event.
        playbackController?.onKeyDown(keyCode)

        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up navigation just closes the player.
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Passes the bundle, which holds the mode that onSaveInstanceState stored under
        // "video_mode".
        playbackController?.setupVideoMode(savedInstanceState)
    }

    /**
     * Starts the playback controller and resumes it unless the activity was just created.
     */
    public override fun onResume() {
        super.onResume()
        //track the current screen name
        setCurrentScreenName("playback")

        playbackController?.apply {
            onStart()
            // Right after onCreate the flag is true, so only onStart runs. After a later onStop,
            // both onStart and onResume run.
            if (!skipNextResume) {
                onResume()
            }
        }
        // Cleared on every pass, so only the first resume after creation is skipped.
        skipNextResume = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        playbackController?.videoMode?.let {
            outState.putSerializable("video_mode", it)
        }
        super.onSaveInstanceState(outState)
    }

    public override fun onStop() {
        // Suspends playback each time the activity is stopped. The next onResume starts and
        // resumes it again.
        playbackController?.suspend()
        super.onStop()
    }
}
