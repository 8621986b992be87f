/*
 * Lists the recorded programs for one channel over one day, rebuilding a query filter whenever the
 * selected channel or date changes. Channel and date come from view models shared across the
 * activity; their flows, collected from onCreate, call selectChannel and refreshRecordings, which
 * give RecordingsViewModel a new MediaQueryFilter and reset its list. onStart collects the view
 * model's recordings into the adapter built in onCreateView. Row button clicks go to the
 * ProgramCallbacks given to newInstance, and channelMode, read from the arguments in onCreate,
 * picks the layout and whether the day window is cut off at the current time.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.ChannelSelectorViewModel
import fi.lanrovia.hbx.api.client.models.DateSelectorViewModel
import fi.lanrovia.hbx.api.client.models.RecordingsViewModel
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.client.util.spacers.VerticalSpacer
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.adapters.DateTimeAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingButtonClickListener
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.datastructures.CatchupAccess
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListenerVM
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import org.joda.time.DateTime
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CatchupEpgFragment : DataAccessFragment(), View.OnClickListener, DateTimeAdapter.OnDateClickListener, RRRecyclerViewAdapter.OnItemClickListener,
    RecordingButtonClickListener {
    /**
     * Passed to the adapter in onCreateView, so the setters must run before the view is created;
     * newInstance calls them right after construction.
     */
    private var imageFetcher: ImageFetcher? = null
    private var channelImageFetcher: ImageFetcher? = null
    /**
     * Channel whose recordings are listed; refreshRecordings returns without querying while this
     * is null.
     */
    var selectedChannel: ChannelMedia? = null
    /**
     * Set only by the newInstance overload that takes a handler; each use goes through ?. so
     * clicks do nothing while it is null.
     */
    private var callbacks: ProgramCallbacksHandler.ProgramCallbacks? = null
    private lateinit var mRecyclerView: RecyclerView
    private var adapter: RecordingsMediaExpandableRVAdapter? = null
    /**
     * Collector started in onStart; it is cancelled before a new one is launched so that repeated
     * starts do not stack collectors.
     */
    private var recordingsJob: Job? = null
    private val recordingsViewModel: RecordingsViewModel by viewModel()
    /**
     * Parameter for both shared view models, which are resolved lazily, so onCreate must overwrite
     * this default before either is first read.
     */
    var channelMode: ChannelMode = ChannelMode.EPG

    /**
     * Activity-scoped, so a channel picked elsewhere in the activity reaches this fragment through
     * currentChannelFlow; Koin applies the parameters only when it first creates the instance.
     */
    val channelSelectorViewModel: ChannelSelectorViewModel by sharedViewModel {
        parametersOf(channelMode)
    }
    val dateSelectorViewModel: DateSelectorViewModel by sharedViewModel {
        parametersOf(channelMode)
    }

    /**
     * Builds a filter for recordings from the start of the selected day up to the start of the
     * next day. For example, a selection at 14:30 gives 00:00 that day to 00:00 the next day. In
     * RETV and CATCHUP modes an end that is still in the future becomes now, and results are
     * ordered LATEST.
     */
    fun refreshRecordings() {
        // The ChannelTerm uses this repository copy, not selectedChannel; the method returns early
        // when the lookup finds nothing.
        val channel = channelMediaRepository.getChannelById(selectedChannel?.channelId)

        channel ?: return
        selectedChannel ?: return

        val fromDate = dateSelectorViewModel.currentSelectedDateFlow.value.withTimeAtStartOfDay()

        // Rebuilt from its millis in the default time zone before one day is added.
        var toDate = dateSelectorViewModel.currentSelectedDateFlow.value.withTimeAtStartOfDay()
            .let { DateTime(it.millis) }
            .plusDays(1)

        if ((channelMode == ChannelMode.RETV || channelMode == ChannelMode.CATCHUP) && toDate.isAfter(DateTime.now()))
            toDate = DateTime.now()

        with(recordingsViewModel) {
            filter = MediaQueryFilter().apply {
                addTerm(MediaProfileTerm.RECORDING)
                addTerm(IntervalTerm.of(fromDate, toDate))
                setView(MediaQueryFilter.MediaView.FULL)
                addTerm(ChannelTerm.ofChannels(channel))
                if (channelMode == ChannelMode.RETV || channelMode == ChannelMode.CATCHUP) {
                    addTerm(OrderTerm.LATEST)
                }
            }
        }
        // Runs after the filter is replaced so that the list is reloaded under the new filter.
        recordingsViewModel.resetList()
    }

    fun selectChannel(channel: ChannelMedia) {
        selectedChannel = channel
        // Uses the days of the channel's first CatchupAccess, or -1 when the channel has none.
        dateSelectorViewModel.numDaysBackwards = channel.access.filterIsInstance<CatchupAccess>().firstOrNull()?.days ?: -1

        refreshRecordings()
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // RETV gets its own layout; the EPG and CATCHUP modes share the catch-up layout.
        val ll = if (channelMode == ChannelMode.RETV) R.layout.fragment_retv_channel_date else R.layout.fragment_catchup_channel_date
        val mFragment = inflater.inflate(ll, container, false)
        mRecyclerView = mFragment.findViewById<View>(R.id.item_list_container) as RecyclerView

        // Set up recycler view
        object : LinearLayoutManager(activity) {}
            .apply { orientation = mRecyclerView.resources.getInteger(R.integer.layout_vertical) }
            .also { mRecyclerView.layoutManager = it }
        // Item decorations follow: side and top margins on every row, plus extra padding at the
        // list end.
        mRecyclerView.setHasFixedSize(true)

        // Set up recyclerview item spacing
        mRecyclerView.addItemDecoration(
            SpaceDecoration(mRecyclerView.resources.getDimensionPixelSize(R.dimen.list_item_margin),
                SpaceDecoration.Direction.LEFT, SpaceDecoration.Direction.RIGHT, SpaceDecoration.Direction.TOP)
        )
        mRecyclerView.addItemDecoration(
            VerticalSpacer(mRecyclerView.resources.getDimensionPixelSize(R.dimen.vertical_list_padding_end), VerticalSpacer.Position.END))

        // The listener is given the same view model whose filter refreshRecordings replaces.
        mRecyclerView.addOnScrollListener(EndlessScrollListenerVM(recordingsViewModel))


        // The layout selector maps each media class to its row layout; the image fetchers may
        // still be null here if the setters were never called.
        RecordingsMediaExpandableRVAdapter(requireActivity()).apply {
            initAdapter(
                MediaLayoutSelector()
                    .addClassView(RecordingProgramMedia::class.java,
                        R.layout.recording_media_list_item)
                    .addClassView(ProgramMedia::class.java,
                        R.layout.program_media_list_item)
                    .addClassView(MediaBucket::class.java,
                        R.layout.recording_media_card_item),
                imageFetcher,
                channelImageFetcher)
            // Stable ids let the RecyclerView keep row views across the whole-list replacements
            // made in onStart.
            setHasStableIds(true)
            setOnClickListener(this@CatchupEpgFragment)
            setRecordingButtonClickedListener(this@CatchupEpgFragment)
            mRecyclerView.adapter = this
        }.also { adapter = it }

        return mFragment
    }

    /**
     * The date is stored in the shared view model first, because refreshRecordings reads the date
     * back from that view model.
     */
    override fun onDateClick(date: DateTime) {
        dateSelectorViewModel.setSelectedDate(date)
        refreshRecordings()
    }

    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        if (media is ChannelMedia) selectChannel(media)
    }

    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments or a missing "mode" key both fall back to CATCHUP.
        channelMode = arguments?.let {
            ChannelMode.fromOrdinal(it.getInt("mode", ChannelMode.CATCHUP.ordinal))
        } ?: ChannelMode.CATCHUP

        // Non-channel values from the channel flow, such as null, are ignored.
        lifecycleScope.launchWhenCreated {
            channelSelectorViewModel.currentChannelFlow
                .collect(object : FlowCollector<Any?> {
                    override suspend fun emit(value: Any?) {
                        if (value is ChannelMedia) selectChannel(value)
                    }
                })
        }

        // The emitted value itself is unused; refreshRecordings reads the current date from the
        // flow.
        lifecycleScope.launchWhenCreated {
            dateSelectorViewModel.currentSelectedDateFlow
                .collect(object : FlowCollector<Any?> {
                    override suspend fun emit(value: Any?) {
                        refreshRecordings()
                    }
                })
        }
    }

    override fun onBucketItemClick(v:View, mediaBucket:MediaBucket<*>, position:Int) {

    }

    /**
     * Opens the bucket whatever buttonId was pressed.
     */
    override fun bucketButtonClicked(v: View, mediaBucket: MediaBucket<*>, buttonId: Int) {
        callbacks?.let {it.onOpenBucket(mediaBucket)}
    }

    override fun bucketRemoveButtonClicked(v: View, mediaBucket: MediaBucket<*>) {

    }

    override fun onStart() {
        super.onStart()

        // Lets a restart replace the previous collector instead of adding a second one.
        recordingsJob?.cancel()
        recordingsJob = lifecycleScope.launchWhenStarted {
            recordingsViewModel.recordingsStateFlow.collect(object : FlowCollector<Any?> {
                override suspend fun emit(value: Any?) {

                    // Keep only HAL resources from the emitted list
                    val list = if (value is List<*>) {
                        // A list made only of HalResource items is used as it is; otherwise, for
                        // example, [A, null, B] becomes [A, B]. A non-list value becomes an empty
                        // list, which clears the adapter.
                        if (!value.any { it !is HalResource }) value else value.filterIsInstance<HalResource>()
                    } else {
                        listOf<HalResource>()
                    }

                    // The list is copied into a fresh mutable list before it is handed to the
                    // adapter.
                    adapter?.let { @Suppress("UNCHECKED_CAST") it.set((list as List<HalResource>).toMutableList()) }
                }
            })
        }
    }

    /**
     * Only the details and watch buttons are handled; other ids are ignored.
     */
    override fun programButtonClicked(v: View, media: ProgramMedia, buttonId: Int) {
        when (buttonId) {
            R.id.button_details -> callbacks?.onItemDetailsSelected(v, media)
            R.id.button_recording_watch -> callbacks?.onItemPlay(media)
        }
    }

    override fun recordingButtonClicked(v: View, media: RecordingProgramMedia, buttonId: Int) {
        when (buttonId) {
            R.id.button_details -> callbacks?.onItemDetailsSelected(v, media)
            // The row's image play button also starts playback, just like the watch button.
            R.id.button_recording_watch, R.id.image_button_play -> callbacks?.onItemPlay(media)
        }
    }

    fun setChannelImageFetcher(imageFetcher: ImageFetcher) {
        channelImageFetcher = imageFetcher
    }

    fun setImageFetcher(imageFetcher: ImageFetcher) {
        this.imageFetcher = imageFetcher
    }

    companion object {
        /**
         * Stores channel_index and visible_date in the arguments but no "mode" key, so onCreate
         * falls back to CATCHUP, and callbacks stays null.
         */
        fun newInstance(pos: Int,
            visibleDate: Date,
            imageFetcher: ImageFetcher,
            channelImageFetcher: ImageFetcher,
        ): CatchupEpgFragment =
            CatchupEpgFragment().apply {
                setImageFetcher(imageFetcher)
                setChannelImageFetcher(channelImageFetcher)

                val args = Bundle()
                args.putInt("channel_index", pos)
                args.putLong("visible_date", visibleDate.time)
                arguments = args
            }

        /**
         * Builds on the first overload, then adds the mode ordinal that onCreate reads and sets
         * the callback handler directly on the instance.
         */
        fun newInstance(programCallbackHandler: ProgramCallbacksHandler.ProgramCallbacks,
            pos: Int,
            visibleDate: Date,
            imageFetcher: ImageFetcher,
            channelImageFetcher: ImageFetcher,
            mode: ChannelMode,
        ): CatchupEpgFragment =
            newInstance(pos, visibleDate, imageFetcher, channelImageFetcher)
                .also { it.arguments?.putInt("mode", mode.ordinal) }
                .also { it.callbacks = programCallbackHandler }
    }
}
