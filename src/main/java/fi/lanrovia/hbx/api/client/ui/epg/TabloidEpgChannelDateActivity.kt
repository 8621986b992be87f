/*
 * Shows a tabbed ViewPager2 of channel programme listings for one date, opens program and
 * recording detail screens, and starts playback from what those screens return. onCreate binds the
 * views and image fetchers and sets the date. onPostCreate and onResume call initData when logged
 * in, which starts a HAL media request and builds the pager adapter once through
 * onSetupEpgContentDone. While resumed, the activity is registered with the channel repository, so
 * each channel-set change rebuilds the adapter. Detail screens are started with
 * PROGRAM_DETAIL_REQUEST_ID, and an OK result starts catchup playback for a program or live
 * playback for a channel.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.content.Context
import android.annotation.TargetApi
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.listeners.ChannelSearchAndTabListener
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.CatchupPagerAdapter
import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import org.joda.time.DateTime

class TabloidEpgChannelDateActivity: DataAccessActivity(), ProgramArrayAdapter.ProgramClickListener,
    ChannelMediaRepository.ChannelSetChangedListener, ProgramCallbacksHandler.ProgramCallbacks {

    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    /**
     * Stays null until onSetupEpgContentDone first runs; after that, being non-null tells that
     * method to keep the existing adapter.
     */
    var pagerAdapter: CatchupPagerAdapter? = null
    private lateinit var channelImageFetcher: ImageFetcher
    private lateinit var recordingsImageFetcher: ImageFetcher
    /**
     * Only ever set to EPG in this class, and passed unchanged to every adapter it builds.
     */
    private var channelMode = ChannelMode.EPG
    /**
     * Set to the current time in onCreate and again after each reload in onResume; only its
     * calendar day is compared.
     */
    private lateinit var epgDate: DateTime

    companion object {
        const val TAG = "TabloidEpgChannelDateActivity"
        const val PROGRAM_DETAIL_REQUEST_ID = 1
    }

    /**
     * Lazy because tabLayout and viewPager are lateinit views, so the first access must come after
     * onCreate has assigned them.
     */
    private val tabLayoutMediator by lazy {
        TabLayoutMediator(tabLayout, viewPager, ChannelSearchAndTabListener(this))
    }

    /**
     * TabLayoutMediator.attach throws if the mediator is already attached, so it is detached
     * first; reattaching rebuilds the tabs from the newly set adapter.
     */
    private fun refreshPager() {
        if (tabLayoutMediator.isAttached) {
            tabLayoutMediator.detach()
        }
        viewPager.adapter = pagerAdapter
        tabLayoutMediator.attach()
    }

    /**
     * Skips the wait spinner when channels are already cached. It then calls onSetupEpgContentDone
     * right away instead of waiting for the HAL result.
     */
    override fun initData() {
        if (channelMediaRepository.channelMediaList.isNotEmpty()) {
            showWaitSpinner = false
        }
        // Task id 0 is the id later seen in onAsyncHALContentTaskDone and checked against the
        // skip-null set.
        AsyncHALContentTask(this as Context, 0).execute(HttpClientHelper.getServiceUrl(this), getString(R.string.hal_media))
        onSetupEpgContentDone()
    }

    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from detail screens started by this activity that finished with OK lead to
        // playback; anything else is ignored.
        if (requestCode == PROGRAM_DETAIL_REQUEST_ID && resultCode == RESULT_OK)
        {
            // A program_index extra means a specific program was chosen; without it, the channel
            // is played live.
            if (data != null && data.hasExtra("program_index")) {
                try
                {
                    val channelId = data.getStringExtra("stream_id")
                    // The program start time is built by DateTime from the string form of the
                    // extra, then used to find the program within the channel.
                    val programStartTime = DateTime(data.getStringExtra("program_index"))
                    // If no channel matches the id, nothing is played.
                    channelMediaRepository.getChannelById(channelId)?.let {channelMedia ->
                        val program = channelMedia.getProgram(programStartTime)
                        // The playback call waits until the lifecycle is at least CREATED.
                        lifecycleScope.launchWhenCreated {
                            val playbackStarter = playbackStarter
                            playbackStarter.createPlaybackIntent(program, R.id.async_task_create_playback_session)
                        }

                        program?.name
                    }
                }
                catch (ne: NullPointerException)
                {
                    // A NullPointerException during the lookup only logs a warning, and no
                    // playback starts.
                    Log.w(TAG, "Unable to find program")
                }
            }
            else // Live is started..
            {
                // Here data may be null, which gives a null channel id; the lookup then decides
                // whether a channel is found.
                val channelId: String? = data?.getStringExtra("stream_id")
                channelMediaRepository.getChannelById(channelId)?.let { channelMedia ->
                    lifecycleScope.launchWhenCreated {
                        val playbackStarter = playbackStarter
                        playbackStarter.createPlaybackIntent(channelMedia)
                    }
                }
            }
        }
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        taskResult: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        super.onAsyncHALContentTaskDone(taskID, taskResult, response)
        // A null body finishes the activity and returns false unless the task is in the skip set.
        // Every other case returns true.
        when (val body = response.body) {
            null -> {
                if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID)) { // if true the task handles empty body by itself.
                    finish()
                    return false
                }
            }
        }
        return true
    }

    @Override
    override fun onChannelsUpdated() {
        // A fresh adapter is built each time the channel set changes, using the current date and
        // mode. Unlike onSetupEpgContentDone, this does not restore the selected page.
        pagerAdapter = CatchupPagerAdapter(
            this.supportFragmentManager,
            lifecycle,
            this,
            recordingsImageFetcher,
            channelImageFetcher,
            epgDate,
            channelMode,
            this
        )
        refreshPager()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a configuration change the adapter already exists, so this only reselects the
        // current page without animation.
        onSetupEpgContentDone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts as true; initData clears it when the repository already holds channels.
        showWaitSpinner = true
        channelMediaRepository.isChannelListLoaded()
        setContentView(R.layout.activity_tabloid_channel_date)

        viewPager = findViewById(R.id.pager)
        tabLayout = findViewById(R.id.pager_sliding_tabs)

        // Pixel sizes from resources give each image fetcher its own target dimensions, one for
        // channel logos and one for recording thumbnails.
        val channelImageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val channelImageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        val recordingThumbnailSrcHeight = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        val recordingThumbnailSrcWidth = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)
        epgDate = DateTime()

        channelImageFetcher = ImageFetcherHelper.getImageFetcher(this, channelImageWidth, channelImageHeight)
        recordingsImageFetcher = ImageFetcherHelper.getImageFetcher(this, recordingThumbnailSrcWidth, recordingThumbnailSrcHeight)
        channelMode = ChannelMode.EPG
    }

    override fun onItemDetailsSelected(v: View, mediaItem: Media) {

        // Recordings get their item URI plus a title under content_title; anything else gets its
        // resource href under media_resource.
        val intent: Intent
        val extraKey: String
        val extraValue: String?
        if (mediaItem is RecordingProgramMedia) {
            intent = Intent(this, RecordingDetailActivity::class.java)
            intent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, mediaItem.resourceHref)
            extraKey = "content_title"
            extraValue = mediaItem.title
        } else {
            intent = Intent(this, ProgramDetailActivity::class.java)
            extraKey = "media_resource"
            extraValue = mediaItem.resourceHref
            // Any Media that is not a RecordingProgramMedia must be a ProgramMedia, or this cast
            // throws ClassCastException.
            val pmi = mediaItem as ProgramMedia
            intent.putExtra("stream_id", pmi.channelId)
            // The start time is sent as epoch milliseconds.
            intent.putExtra("program_index", pmi.mStartTime.millis)
        }

        intent.putExtra(extraKey, extraValue)

        // The result comes back to onActivityResult with this request code.
        startActivityForResult(intent, PROGRAM_DETAIL_REQUEST_ID)
    }

    override fun onItemPlay(mediaItem: Media) {
        // Only recordings can be played from here; other media types are ignored.
        when (mediaItem) {
            is RecordingProgramMedia -> {
                lifecycleScope.launchWhenCreated {
                    val playbackStarter = playbackStarter
                    playbackStarter.createPlaybackIntent(mediaItem, R.id.async_task_create_playback_session)
                }
            }
        }
    }

    /**
     * Opening a bucket does nothing on this screen.
     */
    override fun onOpenBucket(mediaBucket: MediaBucket<*>) {
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so channel updates only rebuild the pager while
        // the activity is resumed.
        channelMediaRepository.unregisterChannelSetChangedListener(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Data loading needs a logged-in user; otherwise the pager stays empty until a later call.
        if (appViewModel.isLoggedIn) {
            initData()
        }

        // Show the channel categories only where category filters are used
        try {
            // The container is optional in the layout. When it is present, the
            // uses_channel_category_filters boolean resource decides whether it is visible.
            val categories = findViewById<View>(R.id.channel_categories_container)
            if (categories != null) {
                if (resources.getBoolean(R.bool.uses_channel_category_filters))
                    categories.visibility = View.VISIBLE
                else
                    categories.visibility = View.GONE
            }
        } catch (e: IllegalStateException) {
            Log.w(TAG, "unable to set categories fragment", e)
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onProgramClick(v: View, program: ProgramMedia, channelId: String) {

        val intent = Intent(applicationContext, ProgramDetailActivity::class.java)
        intent.putExtra("program_index", program.mStartTime.millis)
        intent.putExtra("stream_id", channelId)
        // The new screen scales up from the clicked view's bounds, from its top-left corner (0,0)
        // to its width and height.
        val opts = ActivityOptions.makeScaleUpAnimation(
            v, 0, 0,
            v.width, v.height
        )
        startActivityForResult(intent, PROGRAM_DETAIL_REQUEST_ID, opts.toBundle())
    }

    /**
     * Removing a bucket does nothing on this screen.
     */
    override fun onRemoveBucket(mediaBucket: MediaBucket<out Media>) {
    }

    override fun onResume() {
        super.onResume()
        // Registered before the reload check, so a channel update caused by the reload reaches
        // onChannelsUpdated.
        channelMediaRepository.registerChannelSetChangedListener(this)
        // Reload the data while the EPG date is still today
        if (epgDate.withTimeAtStartOfDay().isEqual(DateTime().withTimeAtStartOfDay()) && appViewModel.isLoggedIn) {
            initData()
            epgDate = DateTime()
        }
    }

    /**
     * Returns -1 to mark a first build, which skips restoring a page. Example: if the adapter
     * exists and page 3 is shown, 3 is read and set again without animation. On the first call the
     * adapter is built, the pager is refreshed, and the page selection is left as it is.
     */
    fun onSetupEpgContentDone() {
        val currentItem =
            if (pagerAdapter != null) {
                // Don't recreate the adapter if already done
                viewPager.currentItem
            } else { // First start..
                val activity = this

                pagerAdapter = CatchupPagerAdapter(
                    supportFragmentManager,
                    activity.lifecycle,
                    activity,
                    recordingsImageFetcher,
                    channelImageFetcher,
                    epgDate,
                    channelMode,
                    activity
                )

                refreshPager()
                -1
            }
        if (currentItem != -1) {
            viewPager.setCurrentItem(currentItem, false)
        }
    }
}
