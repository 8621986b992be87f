/*
 * Shows a horizontal list of recordings grouped by title, configured by the component's settings
 * map. init turns the settings and the selected categories and providers into a media query
 * filter. Once the fragment is started, fetchRecordings runs that query as a background HAL task
 * with ID 1. onAsyncHALContentTaskDone then keeps the response's resource link and puts the
 * returned adapter into the RecyclerView built in onCreateView. Clicks on the header or the more
 * view use that stored link, so they do nothing until a result has arrived.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.data.filter.RecordSubscriptionTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.koin.android.ext.android.get

/**
 * mRecordingsImageFetcher is assigned in onCreate and read in fetchRecordings, which only runs
 * once the fragment is started, so the fetcher is in place before the task is built.
 */
class RecordingsListComponent : ComponentFragmentBase(), View.OnClickListener {
    /**
     * Not private because the top-level collectRecordingLimitStatus reads it through the
     * component. It is assigned in onCreateView, so that function must only run after the view
     * exists.
     */
    lateinit var mtvWarning: TextView
    private var recyclerView: RecyclerView? = null
    private lateinit var mRecordingsImageFetcher: ImageFetcher
    /**
     * Stays null until task 1 reports a result, and onClick ignores clicks while it is null.
     */
    private var resourceLink: Link? = null
    /**
     * Kept so that a repeated onStart cancels the earlier job before launching a new one, leaving
     * at most one running.
     */
    private var recordingLimitJob: Job? = null


    override fun init() {
        super.init()
        val componentSettings = mComponent.settingsMap;
        // Every query is limited to recording profiles in the partial view and grouped by title;
        // the terms below narrow it further.
        val recordingsFilter = MediaQueryFilter().setView(MediaQueryFilter.MediaView.PARTIAL).addProfile(MediaProfileTerm.RECORDING).addTerm(GroupingTerm.TITLE);
        // The cast throws if the "favorite" key is missing or its value is not a String; the same
        // holds for "order", "offset" and "interval".
        val favorites = componentSettings["favorite"] as String
        if(favorites.equals("true", ignoreCase = true))   recordingsFilter.addTerm(RecordSubscriptionTerm.FAVORITE)

        // Categories are added with Logic.MUST, while providers use addTerm's default logic.
        if (!mSelectedCategoryStrings.isEmpty()) recordingsFilter.addTerm(CategoryTerm.of(mSelectedCategoryStrings), Logic.MUST)
        if (!mSelectedProviderStrings.isEmpty()) recordingsFilter.addTerm(ProviderTerm.of(mSelectedProviderStrings))

        val order = componentSettings["order"] as String
        recordingsFilter.addTerm(OrderTerm.of(order));

        val now: DateTime = DateTime();
        // Both values are whole hours, and toInt throws NumberFormatException on non-integer text.
        val diff_offset = (componentSettings["offset"] as String).toInt();
        val diff_interval = (componentSettings["interval"] as String).toInt();

        // With offset "-24" and interval "48" at 12:00, the window runs from 12:00 yesterday to
        // 12:00 tomorrow. A negative interval would put the end before the start.
        val startDate = now.plusHours(diff_offset);
        val to = DateTime(startDate).plusHours(diff_interval);

        recordingsFilter.addTerm(IntervalTerm.of(startDate, to));

        // Suspends until the lifecycle reaches STARTED, so the fetch never runs before onCreate
        // and onCreateView.
        lifecycleScope.launchWhenStarted {
            fetchRecordings(recordingsFilter)
        }
    }

    /**
     * Resolved from Koin on first access only.
     */
    val appViewModel: AppViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<AppViewModel>()
    }

    // shows or hides the storage warning depending on the recording limit status
    private fun collectRecordingLimitStatus() {
        recordingLimitJob?.cancel()
        recordingLimitJob = lifecycleScope.launchWhenStarted {
            RecordingLimitLambda(this@RecordingsListComponent)()
        }
    }

    /**
     * Items use recording_program_item by default, and MediaBucket items use
     * recording_bucket_item. A null context skips the fetch silently.
     */
    private fun fetchRecordings(build: MediaQueryFilter) {
        val uri = HttpClientHelper.getMediaQueryUrl(requireContext());
        val layoutSelector = MediaLayoutSelector(R.layout.recording_program_item)
        layoutSelector.addClassView(MediaBucket::class.java, R.layout.recording_bucket_item)
        val adapter = RecordingsMediaRVAdapter::class.java
        val activity = context
        if (activity != null) {
            // get the list of grouped recordings by its title
            val task = RRAsyncHALContentTask(adapter, this, layoutSelector, BucketListTransform(activity), 1)
            task.imageFetcher = mRecordingsImageFetcher
            task.setFilter(build)

            val uris = arrayOf(uri)
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *uris)
        }
    }

    /**
     * Returns true once the fragment is still attached and the response passes the null check,
     * whatever the task ID. It returns false when the fragment is detached or being removed, or
     * when the body is null and the task is not in SKIP_NULL_CHECK_TASKS.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int,
                                           result: ReadableRepresentationAdapter?,
                                           response: HalResponse<ReadableRepresentation>): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, response)
        val representation = response.body
        if (context != null && !isRemoving) {
            // Tasks listed in SKIP_NULL_CHECK_TASKS continue even with a null body, in which case
            // resourceLink below becomes null.
            if (AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) || representation != null) {
                if (taskID == 1) {
                    // Overwritten on every task 1 result, so clicks always use the latest link.
                    resourceLink = representation?.resourceLink;
                    var adapter: RecordingsMediaRVAdapter? = null
                    if (result is RecordingsMediaRVAdapter) {
                        adapter = result
                    }
                    if (adapter != null) {
                        val activity = activity
                        if (activity != null) {
                            // Channel logos get a fetcher sized by the channel image dimensions,
                            // separate from the thumbnail fetcher passed to the task.
                            val imageFetcher = ImageFetcherHelper.getImageFetcher(activity,
                                    resources.getDimension(R.dimen.channel_image_width).toInt(), resources.getDimension(R.dimen.channel_image_height).toInt())
                            adapter.setChannelImageFetcher(imageFetcher)
                            adapter.setOnClickListener(this)
                            // If the layout has no hlist_archive view, the adapter is configured
                            // but never shown.
                            recyclerView?.setAdapter(adapter)
                        }
                    }
                }
                return true
            }
        }
        return false
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.component_more || id == R.id.ll_component_header_container) {
            // The headline text is passed as the title when present; a missing headline view
            // passes null.
            val href = resourceLink;
            if (href != null) {
                val title = mView.findViewById<TextView>(R.id.component_headline)
                createRecordingsIntentWithContentDataLink(href, title?.text?.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val thumbnailHeight = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        val thumbnailWidth = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)
        val imageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val imageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)

        ImageFetcherHelper.getImageFetcher(requireActivity(), imageWidth, imageHeight)
        // The recordings thumbnails use the recording thumbnail size, while channel logos get
        // their own fetcher, sized by the channel image width and height, when results arrive.
        this.mRecordingsImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), thumbnailWidth, thumbnailHeight)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mView = inflater.inflate(R.layout.component_recordings, container, false)
        recyclerView = mView.findViewById(R.id.hlist_archive)
        mtvWarning = mView.findViewById(R.id.component_warning)
        if (recyclerView != null) {
            // Horizontal orientation makes the recordings scroll sideways as a single row.
            val layoutManager = LinearLayoutManager(context).apply {
                orientation = (RecyclerView.HORIZONTAL)
            }
            val space = resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)
            recyclerView!!.addItemDecoration(HorizontalSpacer(space))
            recyclerView!!.addItemDecoration(SpaceDecoration(
                    resources.getDimensionPixelSize(R.dimen.list_item_margin)))
            recyclerView!!.setLayoutManager(layoutManager)
        }

        // event listeners
        val itemsListener = intArrayOf(R.id.ll_component_header_container, R.id.component_more)
        // Both the header container and the more view route to onClick, which opens the recordings
        // screen the same way for either.
        for (i in itemsListener) {
            val viewToAdd = mView.findViewById<View>(i)
            viewToAdd?.setOnClickListener(this)
        }
        return mView
    }

    override fun onStart() {
        super.onStart()
        val componentSettings = mComponent.settingsMap
        val favorites = componentSettings["favorite"] as String
        // Runs on every start for favorite components, and collectRecordingLimitStatus replaces
        // any earlier job.
        if (favorites.equals("true", ignoreCase = true)) collectRecordingLimitStatus()
    }
}

/**
 * Shows or hides the storage warning of the component for one recording limit status.
 */
internal fun collectRecordingLimitStatus(status: AppViewModel.RecordAccessStatus, component: RecordingsListComponent) {
    with(component) {
                            // FULL and ALMOST_FULL each show the warning with their own message.
                            // Any other status hides it with GONE, so it takes no layout space.
                            when (status) {
                                AppViewModel.RecordAccessStatus.FULL -> {
                                    mtvWarning.visibility = View.VISIBLE
                                    StringService.setText(requireContext(), R.string.recordings_warning_full, mtvWarning)
                                }
                                AppViewModel.RecordAccessStatus.ALMOST_FULL -> {
                                    mtvWarning.visibility = View.VISIBLE
                                    StringService.setText(requireContext(), R.string.recordings_warning_almost_full, mtvWarning)
                                }
                                else -> {
                                    mtvWarning.visibility = View.GONE
                                }
                            }
    }
}
