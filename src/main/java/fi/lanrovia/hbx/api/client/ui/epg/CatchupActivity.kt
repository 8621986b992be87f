/*
 * Shows catch-up content in a tabbed ViewPager2 whose tabs a TabLayoutMediator keeps in step with
 * a CatchupPagerAdapter, and routes program, recording and channel picks to detail screens or
 * playback. A channel list request runs when the screen starts or resumes while logged in. The
 * adapter is built once by onSetupEpgContentDone and rebuilt from scratch whenever the channel
 * repository reports a change. The activity listens for those changes only between onResume and
 * onPause. Detail screens are opened for a result, and onActivityResult turns an OK result into a
 * program or channel playback.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.content.Context
import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ui.CatchupCallbacks
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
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
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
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
import fi.lanrovia.hbx.api.mediaplayer.createPlaybackIntent
import org.joda.time.DateTime

open class CatchupActivity :
    DataAccessActivity(),
    ProgramArrayAdapter.ProgramClickListener,
    ChannelMediaRepository.ChannelSetChangedListener,
    ProgramCallbacksHandler.ProgramCallbacks {
    /**
     * Stays null until onSetupEpgContentDone or onChannelsUpdated builds it; a null value is how
     * onSetupEpgContentDone knows no pages exist yet.
     */
    var pagerAdapter: CatchupPagerAdapter? = null
    private lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout
    lateinit var channelImageFetcher: ImageFetcher
    lateinit var recordingsImageFetcher: ImageFetcher
    /**
     * Lazy because tabLayout and viewPager are only assigned in onCreate; touching this before
     * then throws for an uninitialized lateinit.
     */
    private val tabLayoutMediator: TabLayoutMediator by lazy {
        TabLayoutMediator(tabLayout, viewPager, CatchupCallbacks(this))
    }
    /**
     * Starts as EPG but onCreate switches it to CATCHUP, so every adapter built after onCreate
     * gets CATCHUP.
     */
    override var mMode: ChannelMode = ChannelMode.EPG
    private var date: DateTime = DateTime()

    /**
     * Detaches before swapping the adapter and re-attaches after it, so the tabs are rebuilt from
     * the new adapter's pages.
     */
    fun resetPagerAdapter() {
        if (tabLayoutMediator.isAttached) {
            tabLayoutMediator.detach()
        }
        viewPager.adapter = pagerAdapter
        tabLayoutMediator.attach()
    }


    /**
     * Runs from onPostCreate and again from onResume, so the first start requests the channel list
     * twice.
     */
    override fun initData() {
        // The wait spinner is skipped when channels are already cached from an earlier load.
        if (channelMediaRepository.channelMediaList.isNotEmpty()) {
            showWaitSpinner = false
        }
        val task: AsyncHALContentTask = AsyncHALContentTask(this as Context, 0)
        task.execute(
            HttpClientHelper.getServiceUrl(this),
            getString(R.string.hal_media)
        )
        // Builds the pages at once from whatever is cached; when an adapter already exists this
        // only keeps the current page.
        onSetupEpgContentDone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both detail screens are opened with this request id, so an OK result from either one
        // ends up here.
        if (requestCode == PROGRAM_DETAIL_REQUEST_ID && resultCode == Activity.RESULT_OK) { /* Coming back from ProgramDetailActivity, where a valid item
        was selected, so we need to start playback. */
            data!!
            if (data.hasExtra("program_index")) {
                try {
                    val streamId: String? = data.getStringExtra("stream_id")
                    val startTime =
                        DateTime(data.getStringExtra("program_index"))
                    val channel: ChannelMedia? = channelMediaRepository.getChannelById(streamId)
                    if (channel != null) {
                        val program: ProgramMedia? = channel.getProgram(startTime)
                        // Playback starts once the lifecycle reaches at least CREATED, so a result
                        // delivered while the activity is being recreated still plays.
                        lifecycleScope.launchWhenCreated {
                            playbackStarter.createPlaybackIntent(
                                program,
                                R.id.async_task_create_playback_session
                            )
                        }
                        program?.name
                    }
                } catch (e: NullPointerException) {
                    Log.w(TAG, "Unable to find program")
                }
            } else {
                // A result with no program_index starts playback of the whole channel instead of a
                // program.
                val streamId = data.getStringExtra("stream_id")
                val channel = channelMediaRepository.getChannelById(streamId)
                if (channel != null) {
                    lifecycleScope.launchWhenCreated {
                        playbackStarter.createPlaybackIntent(channel)
                    }
                }
            }
        }
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int, result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, response)
        val representation: ReadableRepresentation? = response.body
        // Task ids listed in SKIP_NULL_CHECK_TASKS may return an empty body; for any other task an
        // empty body closes the screen and returns false.
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID)
            && representation == null
        ) {
            finish()
            return false
        }
        return true
    }

    override fun onChannelsUpdated() {
        // Always builds a fresh adapter with the current date and mode, which drops the pages
        // built for the old channel set.
        pagerAdapter = CatchupPagerAdapter(
            supportFragmentManager,
            lifecycle,
            this,
            recordingsImageFetcher,
            channelImageFetcher,
            date,
            mMode,
            this
        )
        resetPagerAdapter()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The adapter exists by then, so this only restores the page that was showing.
        onSetupEpgContentDone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showWaitSpinner = true
        channelMediaRepository.isChannelListLoaded()

        setContentView(R.layout.activity_catchup)
        val actionBar: ActionBar? = supportActionBar
        actionBar?.elevation = 0f
        viewPager = findViewById(R.id.pager)
        tabLayout = findViewById(R.id.pager_sliding_tabs)

        // The first tab shows a flat bar and the other tabs take the standard action bar
        // elevation, so the tab strip looks part of the action bar only on the first page.
        tabLayout.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab?) {
                val elevation: Float =
                    if (null != tab && 0 == tab.getPosition()) 0f else this@CatchupActivity.getResources()
                        .getDimension(
                            R.dimen.abc_action_bar_elevation_material
                        )
                tabLayout.elevation = elevation
            }

            override fun onTabUnselected(tab: Tab?) {}
            override fun onTabReselected(tab: Tab?) {}
        })
        // Starts flat because the first tab is the one selected at start-up.
        tabLayout.elevation = 0f
        val channelImageWidth = resources
            .getDimensionPixelSize(R.dimen.channel_image_width)
        val channelImageHeight = resources
            .getDimensionPixelSize(R.dimen.channel_image_height)
        val recordingThumbnailHeight =
            resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        val recordingThumbnailWidth =
            resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)
        // Two fetchers are sized separately, one for channel logos and one for recording
        // thumbnails, and both are handed to every pager adapter.
        channelImageFetcher = ImageFetcherHelper.getImageFetcher(this, channelImageWidth, channelImageHeight)
        recordingsImageFetcher =
            ImageFetcherHelper.getImageFetcher(this, recordingThumbnailWidth, recordingThumbnailHeight)
        mMode = ChannelMode.CATCHUP
    }

    override fun onItemDetailsSelected(v: View, mediaItem: Media) {
        val intent: Intent
        val refeKey: String
        val refeValue: String?
        if (mediaItem is RecordingProgramMedia) {
            intent = Intent(this, RecordingDetailActivity::class.java)
            refeKey = RecordingDetailFragment.ARG_ITEM_URI
            refeValue = mediaItem.resourceHref
            intent.putExtra(refeKey, refeValue)
            intent.putExtra("content_title", mediaItem.title)
        } else {
            // Any Media that is not a recording is cast to ProgramMedia; another type throws
            // ClassCastException.
            mediaItem as ProgramMedia
            intent = Intent(this, ProgramDetailActivity::class.java)
            refeKey = "stream_id"
            refeValue = mediaItem.channelId
            intent.putExtra(refeKey, refeValue)
            // Unlike onProgramClick, this also passes the program's resource link to the detail
            // screen.
            intent.putExtra("program_index", mediaItem.mStartTime.millis)
            intent.putExtra("media_resource", mediaItem.resourceHref)
        }

        startActivityForResult(
            intent, PROGRAM_DETAIL_REQUEST_ID
        )
    }

    override fun onItemPlay(mediaItem: Media) {
        // Recordings and programs go to different createPlaybackIntent overloads; any other media
        // type starts nothing.
        if (mediaItem is RecordingProgramMedia) {
            lifecycleScope.createPlaybackIntent(playbackStarter,
                mediaItem)
        } else if (mediaItem is ProgramMedia) {
            lifecycleScope.createPlaybackIntent(playbackStarter,
                mediaItem,
            )
        } else {
            mediaItem.typeString
        }
    }

    /**
     * Bucket actions do nothing on this screen.
     */
    override fun onOpenBucket(mediaBucket: MediaBucket<*>) {

    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so channel updates rebuild pages only while
        // the screen is in the foreground.
        channelMediaRepository.unregisterChannelSetChangedListener(this)
    }

    /**
     * Called when activity start-up is complete (after onStart() and onRestoreInstanceState() have been called).
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Without a login no channel request is made and no pages are built here.
        if (appViewModel.isLoggedIn) {
            initData()
        }
        try {
            val catFrg: View? =
                findViewById(R.id.channel_categories_container)
            // The categories container is optional in the layout; when present, the
            // uses_channel_category_filters resource decides whether it shows.
            if (catFrg != null) {
                val resId: Int = R.bool.uses_channel_category_filters
                if (resources.getBoolean(resId)) {
                    catFrg.visibility = View.VISIBLE
                } else {
                    catFrg.visibility = View.GONE
                }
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
        // The detail screen scales up from the clicked view's bounds, from (0, 0) to its full
        // width and height.
        val options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.width, v.height)
        startActivityForResult(intent, PROGRAM_DETAIL_REQUEST_ID, options.toBundle())
    }

    override fun onRemoveBucket(mediaBucket: MediaBucket<out Media>) {

    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Catchup")
        channelMediaRepository.registerChannelSetChangedListener(this)
        // Reloads only when the stored date falls on today. For example, with date set at 23:50
        // and the screen resumed at 00:10 the next day, the days differ, so nothing reloads and
        // date is not refreshed.
        if (date.withTimeAtStartOfDay().isEqual(DateTime().withTimeAtStartOfDay()) && appViewModel.isLoggedIn) {
            initData()
            // Resets the stored time to now after each reload.
            date = DateTime()
        }
    }

    fun onSetupEpgContentDone() {
        val position: Int
        if (pagerAdapter != null) {
            // Keeps the page being viewed so that reapplying it below puts the pager back where it
            // was.
            position = viewPager.getCurrentItem()
        } else {
            pagerAdapter = CatchupPagerAdapter(
                supportFragmentManager,
                lifecycle,
                this,
                recordingsImageFetcher,
                channelImageFetcher,
                date,
                mMode,
                this
            )
            resetPagerAdapter()
            // The value -1 marks a freshly built adapter, so no page is restored and the pager
            // stays on its first page.
            position = -1
        }
        // False switches pages without a scroll animation.
        if (position != -1) viewPager.setCurrentItem(position, false)
    }

    companion object {
        private const val TAG = "CatchupActivity"
        /**
         * Shared by both detail screen launches; onActivityResult tells their results apart only
         * by extras.
         */
        const val PROGRAM_DETAIL_REQUEST_ID: Int = 1
    }
}
