/*
 * Shows a paged program guide in which each ViewPager page holds a group of mColumnCount channels,
 * with a horizontal channel picker strip kept in step with the pager. Each new channel list
 * rebuilds the picker and the pager adapter. The selected-channel and selected-date flows from the
 * two view models move the pager and push the date into the pages that are attached. Tapping a
 * program opens the detail screen for a result, and an OK result is passed to playbackStarter.
 * Because onCreate sets the column count and image fetcher before any collector can build the
 * pager adapter, these steps must keep that order.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.EpgCollectionPagerAdapter
import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.client.datasource.getChannelList
import fi.lanrovia.hbx.api.client.models.ChannelSelectorViewModel
import fi.lanrovia.hbx.api.client.models.DateSelectorViewModel
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.SimpleChannelMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.view.ChannelSlidingTabLayout
import fi.lanrovia.view.SlidingTabLayout
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

open class TabloidEpgActivity : DataAccessActivity(), ProgramArrayAdapter.ProgramClickListener, RRRecyclerViewAdapter.OnItemClickListener, ViewPager.OnPageChangeListener {
    /**
     * Created on first access, with mMode passed as its Koin parameter.
     */
    private val channelSelectorViewModel by viewModel<ChannelSelectorViewModel> { parametersOf(mMode) }

    private lateinit var mChannelImageFetcher : ImageFetcher
    private lateinit var mChannelAdapter : SimpleChannelMediaRVAdapter

    private val dateSelectorViewModel by viewModel<DateSelectorViewModel> { parametersOf(mMode) }

    private var mChannelImageWidth : Int = 0
    /**
     * Number of channels per pager page, and the factor behind every page-to-channel index
     * mapping. It is 1 in on-now mode and otherwise comes from the tabloid_columns resource.
     */
    private var mColumnCount = 0
    private var mOnNowMode: Boolean = false

    /**
     * Stays null until a channel list passes the filter in onCreate, so code that uses it goes
     * through a null check.
     */
    private var mPagerAdapter: EpgCollectionPagerAdapter? = null
    private var mMenu: Menu? = null

    private var mChannelRecyclerView: RecyclerView? = null
    private var mSlidingTabLayout: SlidingTabLayout? = null
    private lateinit var mPager: ViewPager

    companion object {
        const val TAG = "TabloidEpgActivity"
        const val ARG_ON_NOW = "on_now_mode"
        const val ARG_SHOW_CHANNEL = "show_channel"

        /**
         * The request id for starting the program detail activity
         */
        const val PROGRAM_DETAIL_REQUEST_ID = 1

        const val ASYNC_TASK_CREATE_RECORDING_SESSION = 3
    }

    override val mMode = ChannelMode.EPG

    /**
     * Builds a new adapter each time, taking the column count, image fetcher, selected date and
     * on-now flag as they are now. It relies on onCreate having set the lateinit fetcher and
     * pager. Calling it again after the column count changes regroups the channels into new pages.
     */
    fun setupPagerAdapter() {
        mPagerAdapter = EpgCollectionPagerAdapter(
            supportFragmentManager,
            this,
            mChannelImageFetcher,
            mColumnCount,
            dateSelectorViewModel.currentSelectedDateFlow.value,
            mMode,
            mOnNowMode
        )

        mPager.adapter = mPagerAdapter
    }

    /**
     * Fills the channel picker with the channels of the current mode.
     */
    private fun updateChannelPicker() {
        mChannelAdapter.set(channelMediaRepository.getChannelList(mMode))
    }

    fun refreshPageDates() {
        // Walks only the page views currently attached as pager children. Pages created later get
        // the date through the adapter instead.
        val childCount = mPager.childCount
        for (i in 0 until childCount) {
            val page: View = mPager.getChildAt(i)
            val selectedDate = dateSelectorViewModel.currentSelectedDateFlow.value
            page.run {
                val mRecyclerView = findViewById<RecyclerView>(R.id.epgTabloidContainer)
                // Pages whose listing has no adapter yet are skipped. The others get the new date
                // and a full redraw.
                val adapter = mRecyclerView.adapter as ProgramArrayAdapter?
                if (adapter != null) {
                    adapter.setNewDate(selectedDate)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Refreshes the program listing view.  Should be called once we have changed the current date.
     */
    fun refreshPagerForDate() {
        // Without an adapter the safe call yields null, which is not true, so nothing is
        // refreshed. Pages are redrawn only when setDate returns true.
        if (mPagerAdapter?.setDate(dateSelectorViewModel.currentSelectedDateFlow.value) == true) {
            refreshPageDates()
        }
    }

    /**
     * Select the first channel of the page when scrolling across pages.
     *
     * @param position the page that we are moving to (by swipe)
     */
    override fun onPageSelected(position: Int) {
        // Maps the page to its first channel. For example, with 3 columns, page 2 selects picker
        // item 6.
        channelSelectorViewModel.setSelectedChannel(mChannelAdapter.getItem(position * mColumnCount))
    }

    /**
     * Scroll to the next page.
     */
    fun nextPage() {
        // arrowScroll moves one page in the given direction, as a key press would.
        mPager.arrowScroll(View.FOCUS_RIGHT)
    }

    /**
     * Scroll to the previous page.
     */
    fun prevPage() {
        mPager.arrowScroll(View.FOCUS_LEFT)
    }

    /**
     * Refreshes the listing for the selected date and hides the wait spinner
     * once channels are available.
     */
    override fun initData() {
        refreshPagerForDate()
        // Keeps the spinner that onCreate turned on until the repository holds at least one
        // channel.
        if (channelMediaRepository.channelMediaList.isNotEmpty()) {
            showWaitSpinner = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the program detail request is handled. If there is a program
        // start, that program is played. If there is only a channel id, that channel is played.
        if (requestCode == PROGRAM_DETAIL_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            if (data?.hasExtra("program_index") == true) {
                val aStopId: String?
                val aProgramStartTime: DateTime
                try {
                    aStopId = data.getStringExtra("stream_id")
                    // The start time is read back as a string and parsed as a DateTime, which is
                    // used to look up the program on the channel.
                    aProgramStartTime = DateTime(data.getStringExtra("program_index"))
                    // The !! throws a NullPointerException when the channel or the program at that
                    // start time is not found. The catch below turns this into a log warning.
                    with (channelMediaRepository.getChannelById(aStopId)?.getProgram(aProgramStartTime)!!) {
                        val program = this

                        when (program) {
                            is RecordingProgramMedia -> {
                                // The playback request runs as a coroutine that starts once the
                                // activity is at least in the CREATED state.
                                lifecycleScope.launchWhenCreated {
                                    playbackStarter.createPlaybackIntent(
                                        program,
                                        ASYNC_TASK_CREATE_RECORDING_SESSION
                                    )
                                }
                            }
                            else -> {
                                lifecycleScope.launchWhenCreated {
                                    playbackStarter.createPlaybackIntent(program, ASYNC_TASK_CREATE_RECORDING_SESSION)
                                }
                            }
                        }
                    }
                } catch (e: NullPointerException) {
                    Log.w(TAG, "Unable to find program")
                }
            } else if (data != null) {
                // The channel lookup may return null, and that result is passed on as it is.
                val channel = channelMediaRepository.getChannelById(data.getStringExtra("stream_id"))
                lifecycleScope.launchWhenCreated {
                    playbackStarter.createPlaybackIntent(channel, ASYNC_TASK_CREATE_RECORDING_SESSION)
                }
            }
        }
    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int) {
        // nothing
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The tabloid_columns value can differ in the new configuration, so the count is read
        // again, except in on-now mode. The adapter is then rebuilt so the pages regroup.
        mColumnCount = if (mOnNowMode) 1 else resources.getInteger(R.integer.tabloid_columns)
        setupPagerAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The spinner stays on until initData finds channels.
        showWaitSpinner = true

        channelMediaRepository.isChannelListLoaded()

        // The with block records the mode and column count and also yields the layout to inflate.
        // This sets the column count before any pager adapter exists.
        setContentView(
            with (intent) {
                mOnNowMode = getBooleanExtra(ARG_ON_NOW, false)
                if (mOnNowMode) {
                    mColumnCount = 1
                    R.layout.activity_tabloid_epg_on_now
                }
                else {
                    mColumnCount = resources.getInteger(R.integer.tabloid_columns)
                    R.layout.activity_tabloid_epg
                }
            }
        )

        supportActionBar?.elevation = 0.0f

        mChannelImageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val aChannelImageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)

        mChannelImageFetcher = ImageFetcherHelper.getImageFetcher(
            this,
            mChannelImageWidth,
            aChannelImageHeight
        )

        // Assign our view pager
        mSlidingTabLayout = findViewById(R.id.pager_sliding_tabs)
        mSlidingTabLayout?.apply {
            // Tabs use the same channel logo layout as the picker. A ChannelSlidingTabLayout also
            // loads logos through the shared channel image fetcher.
            setCustomTabView(R.layout.channel_item_logo_wide_static, R.id.channel_text_view)
            setSelectedIndicatorColors(ContextCompat.getColor(this@TabloidEpgActivity, R.color.foreground_accent))

            (this as? ChannelSlidingTabLayout)?.run {
                setCustomImageView(R.id.logo, mChannelImageFetcher)
            }
        }

        mPager = findViewById<ViewPager>(R.id.pager).apply {
            // The activity listens to page changes to keep the picker in step, and the tab strip
            // is bound to the same pager.
            addOnPageChangeListener(this@TabloidEpgActivity)
            mSlidingTabLayout?.setViewPager(this)
        }

        mChannelRecyclerView = findViewById(R.id.rv_media_channels)
        val linearLayoutManager = LinearLayoutManager(this@TabloidEpgActivity)
        // The orientation comes from an integer resource, not a constant.
        linearLayoutManager.orientation = resources.getInteger(R.integer.layout_horizontal)
        linearLayoutManager.recycleChildrenOnDetach

        mChannelAdapter = SimpleChannelMediaRVAdapter(this@TabloidEpgActivity).apply {
            initAdapter(MediaLayoutSelector(R.layout.channel_item_logo_wide_static), mChannelImageFetcher)
            setOnClickListener(this@TabloidEpgActivity)
        }

        // The picker's size does not depend on its content. The two decorations add a leading
        // inset and spacing between items.
        mChannelRecyclerView?.apply {
            layoutManager = linearLayoutManager
            setHasFixedSize(true)
            this.addItemDecoration(
                HorizontalSpacer(this.resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left))
            )
            this.addItemDecoration(SpaceDecoration(this.resources.getDimensionPixelSize(R.dimen.list_item_margin)))
            adapter = mChannelAdapter
        }

        lifecycleScope.launchWhenCreated {
            // Moves the pager to the page holding the newly selected channel. Nothing happens
            // until the pager adapter exists.
            channelSelectorViewModel.currentChannelFlow
                .collect { channel ->
                    mPagerAdapter?.let {
                        val position = it.getPageOf(channel)
                        mPager.setCurrentItem(position, true)
                    }
                }
        }

        lifecycleScope.launchWhenCreated {
            // Each emitted date is handed to the pager adapter. When setDate returns true, the
            // view model is updated and the listing is refreshed.
            dateSelectorViewModel.currentSelectedDateFlow
                .collect {
                    val date = DateTime(it)

                    mPagerAdapter?.let { adapter ->
                        if (adapter.setDate(date)) {
                            dateSelectorViewModel.setSelectedDate(date)
                            refreshPagerForDate()
                            refreshPageDates()
                        }
                    }
                }
        }

        lifecycleScope.launchWhenCreated {
            // Emissions pass only when at least one channel is playable. Of those, only lists
            // that differ from the previous one rebuild the picker and pager. An equal list is
            // ignored.
            channelMediaRepository.channelMediaListFlow.filter { it.any { it.hasPlayable() } }.distinctUntilChanged().collect {
                // Until a list passes the filter, mPagerAdapter stays null and the channel and
                // date collectors above do nothing.
                updateChannelPicker()
                setupPagerAdapter()
            }
        }
    }

    /**
     * Keeps a reference to the menu and refreshes the listing for the selected date.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        mMenu = menu
        refreshPagerForDate()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Closes the Koin scope with this id and qualifier, creating it first if it was never
        // made, before the base class tears down.
        getKoin().getOrCreateScope("tabloid_activity", named("EPG_PROGRAM")).close()
        super.onDestroy()
    }

    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        // Integer division maps a channel to its page. For example, channel 7 with 3 columns falls
        // on page 2.
        val aPageIndex = position / mColumnCount
        mPager.setCurrentItem(aPageIndex, true);
    }

    override fun onNavigationDrawerItemSelected(position: Int) {
        super.onNavigationDrawerItemSelected(position)
        refreshPagerForDate()
    }

    override fun onPageScrollStateChanged(state: Int) {
        // nothing
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Highlights the first channel of the page at position and scrolls the picker to it. For
        // example, page 1 with 3 columns gives item 3. This runs on every scroll callback, not
        // only when a page settles.
        val pos = position * mColumnCount
        mChannelAdapter.setSelectedPosition(pos)
        mChannelRecyclerView?.smoothScrollToPosition(pos)
    }

    // Called once in lifecycle
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Data is loaded only for a logged-in user.
        if (appViewModel.isLoggedIn) {
            initData()
        }
    }

    override fun onProgramClick(v: View, program: ProgramMedia, channelId: String) {
        val intent = Intent(applicationContext, ProgramDetailActivity::class.java)
        // The program start is passed as epoch milliseconds together with the channel id, so that
        // the result can identify the same program.
        intent.putExtra("program_index", program.mStartTime.millis)
        intent.putExtra("stream_id", channelId)
        // The detail screen scales up from the bounds of the tapped view.
        val options = ActivityOptions.makeScaleUpAnimation(
            v,
            0, 0,
            v.width, v.height
        )

        // The request id lets onActivityResult recognise this result.
        startActivityForResult(intent, PROGRAM_DETAIL_REQUEST_ID, options.toBundle())
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen name each time the activity comes to the front.
        setCurrentScreenName("Program Guide")
    }

    override fun onSectionAttached(aTitle: String?) {
        // Refresh the listing
        refreshPagerForDate()
    }

    override fun restoreActionBar() {
        refreshPagerForDate()
    }
}
