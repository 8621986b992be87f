/*
 * Shows a paged list of recordings and recording buckets in a RecyclerView, driven by an
 * activity-shared channel selector and order selector that each rebuild the query filter and reset
 * the list when they change. onCreate reads the arguments newInstance wrote, restores the base
 * filter after recreation, picks the bucket card layout and starts the selector collectors.
 * onCreateView then builds the view and adapter once and caches them, and onStart binds the view
 * model's recordings to that adapter. Item clicks reach the host activity through
 * ProgramCallbacks, which onAttach requires and onDetach swaps for no-op stubs.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.ChannelSelectorViewModel
import fi.lanrovia.hbx.api.client.models.OrderSelectorViewModel
import fi.lanrovia.hbx.api.client.models.RecordingsViewModel
import fi.lanrovia.hbx.api.client.ui.search.SearchResultLoader
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.JsonHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingButtonClickListener
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.RecordSubscriptionTerm
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListenerVM
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import app.listeners.GridSpanLayoutListener

class RecordingsListFragment : DataAccessFragment(),
    SearchResultLoader {

    /**
     * Koin parameter supplier for the channel selector view model, passing RECORDINGS as the
     * channel mode.
     */
    private object RecordingsParamsFactory : () -> ParametersHolder {
        override fun invoke(): ParametersHolder {
            return parametersOf(ChannelMode.RECORDINGS)
        }
    }

    /**
     * Koin parameter supplier for the order selector view model; it yields the same RECORDINGS
     * parameter as RecordingsParamsFactory.
     */
    private object RecordingsParamsProvider : () -> ParametersHolder {
        override fun invoke(): ParametersHolder {
            return parametersOf(ChannelMode.RECORDINGS)
        }
    }

    /**
     * Holds the no-op callbacks until onAttach stores the host activity, and again after onDetach,
     * so adapter clicks outside that window do nothing.
     */
    private var callbacks: ProgramCallbacksHandler.ProgramCallbacks = dummyCallbacks

    private var imageFetcher: ImageFetcher? = null
    private var wideImageFetcher: ImageFetcher? = null

    /**
     * Set by the first onCreateView; later calls return it unchanged instead of inflating again.
     */
    private var rootView: View? = null
    private var emptyView: TextView? = null
    /**
     * Layout resource id read from the ITEM_LAYOUT argument in onCreate and inflated in
     * onCreateView; it stays 0 until onCreate runs.
     */
    private var itemLayout: Int = 0

    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onStart, where the
     * recordings collector uses it.
     */
    private lateinit var recordingsAdapter: RecordingsMediaExpandableRVAdapter

    /**
     * The recordings collector launched in onStart, kept so the next onStart can cancel it before
     * launching another.
     */
    private var recordingsJob: Job? = null

    /**
     * Needs the MediaBucket layout in layoutSelector and both image fetchers, which onCreate sets,
     * so it is only called from onCreateView.
     */
    private fun createAdapter(): RecordingsMediaExpandableRVAdapter {
        val adapter =
            RecordingsMediaExpandableRVAdapter(requireContext())
        adapter.initAdapter(layoutSelector, imageFetcher, wideImageFetcher)

        adapter.setRecordingButtonClickedListener(object : RecordingButtonClickListener {
            override fun programButtonClicked(v: View, media: ProgramMedia, buttonId: Int) {
                when (buttonId) {
                    // For a plain program, both the details and watch buttons open details; only
                    // recordings are played from the list.
                    R.id.button_details, R.id.button_recording_watch -> {
                        callbacks.onItemDetailsSelected(v, media)
                    }
                }
            }

            override fun recordingButtonClicked(v: View, media: RecordingProgramMedia, buttonId: Int) {
                when (buttonId) {
                    R.id.button_details -> {
                        callbacks.onItemDetailsSelected(v, media)
                    }
                    // Watch and the play image both start playback; any other button id on a
                    // recording is ignored.
                    R.id.button_recording_watch,
                    R.id.image_button_play ->
                        callbacks.onItemPlay(media)
                }
            }

            override fun bucketRemoveButtonClicked(v: View, mediaBucket: MediaBucket<*>) {
                callbacks.onRemoveBucket(mediaBucket)
            }


            // The button id is not checked: every bucket button opens the bucket.
            override fun bucketButtonClicked(
                v: View,
                mediaBucket: MediaBucket<out Media>,
                buttonId: Int
            ) {
                callbacks.onOpenBucket(mediaBucket)
            }
        })
        return adapter
    }

    /**
     * Created on first access without synchronization; it is read from lifecycle callbacks and
     * lifecycleScope coroutines.
     */
    private val lazyRecordingsViewModel = lazy(LazyThreadSafetyMode.NONE) { getViewModel<RecordingsViewModel>() }
    val recordingsViewModel get() = lazyRecordingsViewModel.value

    /**
     * Scoped to the activity, so fragments in it that request this view model with these
     * parameters share one instance and its selected order.
     */
    private val lazyOrderSelectorViewModel =
        lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel<OrderSelectorViewModel>(
            owner = { ViewModelOwner.from(requireActivity(), requireActivity()) }, parameters = RecordingsParamsProvider) }
    private val orderSelectorViewModel get() = lazyOrderSelectorViewModel.value

    /**
     * Activity-scoped like the order selector, so the current channel is shared across fragments.
     */
    private val lazyChannelSelectorViewModel =
        lazy(LazyThreadSafetyMode.NONE) { getSharedViewModel<ChannelSelectorViewModel>(
            owner = { ViewModelOwner.from(requireActivity(), requireActivity()) }, parameters = RecordingsParamsFactory) }
    private val channelSelectorViewModel get() = lazyChannelSelectorViewModel.value

    /**
     * Base filter for the list; newInstance sets it on a new instance and onCreate rebuilds it
     * from the arguments after recreation. The selector collectors build their filters from it.
     */
    var mediaFilter: MediaQueryFilter = MediaQueryFilter()

    /**
     * Mirrors the view model's hit count while the fragment is started; exposed read-only through
     * totalHitCountFlow.
     */
    private val totalHitCount = MutableStateFlow(0)
    override val totalHitCountFlow: StateFlow<Int>
        get() = totalHitCount.asStateFlow()

    /**
     * Maps media classes to item layouts; onCreate adds the MediaBucket layout, which depends on
     * the filter.
     */
    private val layoutSelector =
            MediaLayoutSelector()
                .addClassView(
                    RecordingProgramMedia::class.java,
                    R.layout.recording_media_list_item
                )
                .addClassView(ProgramMedia::class.java, R.layout.program_media_list_item)


    override fun init() {
        // Keeps the current loadBuckets setting and reapplies the filter.
        init(recordingsViewModel.loadBuckets)
    }

    fun init(loadBuckets: Boolean) {
        recordingsViewModel.loadBuckets = loadBuckets
        // exMediaFilter refers to the same object as mediaFilter, so whatever setOrderByTerm
        // changes is changed on the base filter itself, unlike the collectors in onCreate, which
        // build a new MediaQueryFilter first.
        var exMediaFilter = mediaFilter
        // A null or empty wanted order leaves the filter's order untouched.
        if (recordingsViewModel.wantedOrder?.isNotEmpty() == true)
            exMediaFilter.setOrderByTerm(recordingsViewModel.wantedOrder)
        recordingsViewModel.filter = exMediaFilter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // On view recreation the cached view is returned as is, so the filter handoff, first page
        // load and adapter creation below happen once per instance.
        rootView?.let {
            return it
        }

        // Hand the filter to the view model and load the next page
        recordingsViewModel.filter = mediaFilter
        recordingsViewModel.loadNextPage()

        // Inflate the layout for this fragment
        val view = inflater.inflate(itemLayout, null, false)

        // May be absent from the layout; the collector in onStart null-checks it.
        emptyView = view.findViewById(android.R.id.empty)

        val recyclerView: RecyclerView = view.findViewById(R.id.recordings_recycler_view)
        val spaceInPx = recyclerView.resources.getDimensionPixelSize(R.dimen.list_item_margin)
        recyclerView.addItemDecoration(SpaceDecoration(spaceInPx, SpaceDecoration.Direction.TOP, SpaceDecoration.Direction.RIGHT, SpaceDecoration.Direction.BOTTOM, SpaceDecoration.Direction.LEFT))
        val scrollListener = EndlessScrollListenerVM(recordingsViewModel, 10)

        recyclerView.addOnScrollListener(scrollListener)

        recyclerView.setHasFixedSize(true)
        
        val maxColumnWidth = recyclerView.resources.getDimensionPixelSize(R.dimen.recording_column_max_width)

        // Given the recycler and the maximum column width dimension on each global layout pass.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(GridSpanLayoutListener(recyclerView, maxColumnWidth))

        // Created here because it needs requireContext and the fetchers that onCreate sets up.
        recordingsAdapter = createAdapter()
        recyclerView.adapter = recordingsAdapter
        rootView = view
        return view
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any context that does not implement ProgramCallbacks fails as soon as it attaches.
        if (context is ProgramCallbacksHandler.ProgramCallbacks)
            callbacks = context
        else
            throw IllegalStateException("Activity must implement fragment's callbacks.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are only set by newInstance; a fragment created any other way throws here.
        val args = arguments
            ?: throw IllegalStateException("Fragment needs to be initialized through the newInstance method")

        args.getString(FRAGMENT_BASE_URL)
        recordingsViewModel.loadBuckets = args.getBoolean(FRAGMENT_SHOWS_BUCKETS)

        itemLayout = args.getInt(ITEM_LAYOUT)
        // A fragment recreated by the system rebuilds its base filter, terms and parameters.
        if (savedInstanceState != null) args.getString(FRAGMENT_BASE_FILTER)?.let {
            // On first creation newInstance already put the filter object on this instance, so
            // JSON is parsed only after recreation. The JSON must hold a map under "query", or the
            // cast throws.
            val json = JsonHelper.objectMapper.readValue(it, Map::class.java)
            mediaFilter = MediaQueryFilter(json["query"] as Map<*, *>).apply {
                // Each other top-level string entry becomes a filter parameter: for {"query":
                // {...}, "a": "b"}, parameters["a"] becomes "b", while the "query" map and any
                // non-string value are skipped.
                json.forEach { (name, value) -> if (value is String) parameters[name as String] = value }
            }
        }

        // A FAVORITE record-subscription term picks the motion card for buckets; any other value
        // or no term picks the plain card.
        var bucketLayout =
            if (mediaFilter.getTerm("record-subscription") == RecordSubscriptionTerm.FAVORITE.term)
                R.layout.recording_media_motion_card_item
            else
                R.layout.recording_media_card_item

        layoutSelector.addClassView(MediaBucket::class.java, bucketLayout)

        imageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(),
            resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width),
            resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        )

        // Passed to the adapter with imageFetcher; only its height comes from a dimension.
        wideImageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(),
            0,
            resources.getDimensionPixelSize(R.dimen.channel_wide_default_height)
        )

        lifecycleScope.launchWhenCreated {
            // drop(1) skips the current value a StateFlow emits to each new collector, so the list
            // is reset only on later channel changes.
            channelSelectorViewModel.currentChannelFlow.drop(1).collect {
                // Rebuilt from the base filter each time, so an earlier channel term is not
                // carried over; a null channel adds no channel term.
                var upMediaFilter = MediaQueryFilter(mediaFilter)
                if(it != null)
                    upMediaFilter.addTerm(ChannelTerm.ofChannels(it))
                recordingsViewModel.wantedOrder?.let { order -> upMediaFilter.setOrderByTerm(order) }
                recordingsViewModel.filter = upMediaFilter
                // Runs after the new filter is set, so the reloaded list uses it.
                recordingsViewModel.resetList()
            }
        }

        lifecycleScope.launchWhenCreated {
            orderSelectorViewModel.selectedOrderTermStateFlow.drop(1).collect {
                // A cleared selection sets wantedOrder to null, leaving the order out of the new
                // filter.
                recordingsViewModel.wantedOrder = it?.term
                var upMediaFilter = MediaQueryFilter(mediaFilter)
                // Keeps the current channel in the filter; both collectors build the same filter
                // shape, so it reflects both selections whichever changed last.
                val channel = channelSelectorViewModel.currentChannelFlow.value
                if(channel != null)
                    upMediaFilter.addTerm(ChannelTerm.ofChannels(channel))
                recordingsViewModel.wantedOrder?.let { order -> upMediaFilter.setOrderByTerm(order) }
                recordingsViewModel.filter = upMediaFilter
                recordingsViewModel.resetList()
            }
        }


        lifecycleScope.launchWhenCreated {
            // Collection stops at each onStop and restarts at onStart.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                recordingsViewModel.totalHitResultCountStateFlow.collect {
                    totalHitCount.value = it
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the activity reference, so later clicks go to the no-op stubs.
        callbacks = dummyCallbacks
    }


    fun clearData() {
        // Resets the list through the view model without touching its filter.
        recordingsViewModel.resetList()
    }


    override fun onStart() {
        super.onStart()
        // Cancelling first keeps one collector across repeated starts.
        recordingsJob?.cancel()
        recordingsJob = lifecycleScope.launchWhenStarted {
            recordingsViewModel.recordingsStateFlow.collect {
                // The adapter receives its own mutable copy of the emitted list.
                recordingsAdapter.set(it.toMutableList())
                // The empty view shows only when the emitted list has no items.
                emptyView?.visibility =
                    if (it.isNotEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    companion object {
        private const val FRAGMENT_BASE_URL = "fragment_base_url"
        private const val FRAGMENT_SHOWS_BUCKETS = "fragment_shows_buckets"
        private const val ITEM_LAYOUT = "item_layout"
        private const val FRAGMENT_SHOW_ORDERING_OPTIONS = "fragment_show_ordering_options"
        private const val FRAGMENT_BASE_FILTER = "fragment_base_filter"

        /**
         * No-op callbacks used whenever no activity is attached.
         */
        private val dummyCallbacks: ProgramCallbacksHandler.ProgramCallbacks = object : ProgramCallbacksHandler.ProgramCallbacks {
            override fun onItemDetailsSelected(v: View, mediaItem: Media) {
            }

            override fun onItemPlay(mediaItem: Media) {
            }

            override fun onRemoveBucket(mediaBucket: MediaBucket<out Media>) {
            }

            override fun onOpenBucket(mediaBucket: MediaBucket<out Media>) {
            }
        }

        fun newInstance(
            mediaBase: String?,
            mediaBaseFilter: MediaQueryFilter?,
            itemLayout: Int,
            useBuckets: Boolean,
            showOrderingOptions: Boolean
        ): RecordingsListFragment {
            val fragment = RecordingsListFragment()
            val args = Bundle()
            args.putString(FRAGMENT_BASE_URL, mediaBase)
            args.putBoolean(FRAGMENT_SHOWS_BUCKETS, useBuckets)
            // The filter is kept on the instance, and as its JSON in the arguments bundle for a
            // recreated fragment. A null filter leaves the default empty MediaQueryFilter.
            mediaBaseFilter?.let {
                fragment.mediaFilter = it
                // onCreate parses this string as JSON with a "query" map, so restoring relies on
                // MediaQueryFilter.toString producing that form.
                args.putString(FRAGMENT_BASE_FILTER, it.toString())
            }

            args.putInt(ITEM_LAYOUT, itemLayout)
            args.putBoolean(FRAGMENT_SHOW_ORDERING_OPTIONS, showOrderingOptions)

            // Arguments outlive recreation, which is how onCreate recovers the layout, bucket flag
            // and filter.
            fragment.arguments = args
            return fragment
        }
    }
}
