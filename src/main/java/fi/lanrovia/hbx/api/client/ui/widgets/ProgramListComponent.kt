/*
 * Shows a horizontal list of programs, grouped by title, that fall in a time window measured from
 * the current hour, and opens a recordings listing when the header or more button is tapped.
 * onCreate builds two image fetchers, one for channel images and one for posters. onCreateView
 * inflates the layout and sets up the list, and init builds the query filter from the selected
 * categories, providers and settings, then starts the request. onAsyncHALContentTaskDone installs
 * the adapter, gives it the channel fetcher and keeps the resource link that onClick needs.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import org.joda.time.DateTime

class ProgramListComponent : ComponentFragmentBase(), View.OnClickListener {
    /**
     * These are lateinit and are read in init and the task 1 callback, so onCreate must run first
     * or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mChannelImageFetcher: ImageFetcher
    private lateinit var mPosterImageFetcher: ImageFetcher

    private var popularRecyclerView: RecyclerView? = null

    /**
     * Set only in the task 1 callback; onClick does nothing while it is null.
     */
    private var contentLink: Link? = null

    override fun init() {
        super.init()

        var recordingsFilter = MediaQueryFilter()
            .setView(MediaQueryFilter.MediaView.PARTIAL)
            .addProfile(MediaProfileTerm.PROGRAM)
            .addTerm(GroupingTerm.TITLE)

        // Categories are added with Logic.MUST, while providers use the default logic of addTerm.
        if (!mSelectedCategoryStrings.isEmpty()) {
            recordingsFilter.addTerm(CategoryTerm.of(mSelectedCategoryStrings), Logic.MUST)
        }

        if (!mSelectedProviderStrings.isEmpty()) {
            recordingsFilter.addTerm(ProviderTerm.of(mSelectedProviderStrings))
        }

        // The cast throws if "order" is missing or is not a String.
        recordingsFilter.addTerm(
            OrderTerm.of(
                mComponent.settingsMap["order"] as String
            )
        )

        // The time window starts at the current hour plus offset and lasts interval hours.
        val now = DateTime()
        // Truncates now to the start of its hour, so 14:37 becomes 14:00.
        val time = now.withTimeAtStartOfDay().withHourOfDay(now.hourOfDay)

        // Both values are stored as strings. The cast throws on a missing key, and toInt throws on
        // non-numeric text.
        val offset = (mComponent.settingsMap["offset"] as String).toInt()
        val interval = (mComponent.settingsMap["interval"] as String).toInt()

        // With now at 14:37, offset "2" and interval "3", the window runs from 16:00 to 19:00. A
        // negative offset moves the window earlier.
        val from = time.plusHours(offset)
        val to = DateTime(from).plusHours(interval)

        recordingsFilter = recordingsFilter.addTerm(IntervalTerm.of(from, to))

        val mediaQueryUrl = HttpClientHelper.getMediaQueryUrl(requireContext())

        val layoutSelector: MediaLayoutSelector = MediaLayoutSelector(R.layout.program_hlist_item)
        layoutSelector.addClassView(MediaBucket::class.java, R.layout.program_bucket_item)
        val activity: FragmentActivity? = activity
        // Without an attached activity the transform cannot be built, so no request is made.
        if (activity != null) {
            // Task id 1: program list
            val task = RRAsyncHALContentTask(
                ProgramMediaRVAdapter::class.java,
                this,
                layoutSelector,
                BucketListTransform(activity),
                1
            )

            // The poster fetcher goes to the task, and the channel fetcher is handed to the
            // adapter later in the callback.
            task.imageFetcher = mPosterImageFetcher
            task.setFilter(recordingsFilter)

            // Performs the request.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaQueryUrl)
        }
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, response)
        val rr = response.body
        // Leaves the views untouched and returns false when the fragment is detached or being
        // removed.
        if (activity == null || this.isRemoving) return false
        // A null body stops here unless the task id is in SKIP_NULL_CHECK_TASKS.
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && rr == null) return false

        if (taskID == 1) {
            // The link is stored before the view check, so onClick can open the listing even when
            // the list view is absent.
            contentLink = rr!!.resourceLink
            if (popularRecyclerView != null) {
                // Any result that is not a ProgramMediaRVAdapter leaves the list with a null
                // adapter.
                val adapter: ProgramMediaRVAdapter? = if (result is ProgramMediaRVAdapter) {
                    result as ProgramMediaRVAdapter?
                } else {
                    null
                }
                adapter?.setOnClickListener(this)
                adapter?.setChannelImageFetcher(mChannelImageFetcher)

                popularRecyclerView!!.adapter = adapter
            }
        }
        return true
    }

    /**
     * Opens the full list with the component headline when the more button or the header is clicked.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.component_more || id == R.id.ll_component_header_container) {
            if (contentLink != null) {
                // The headline text, or null if the view or its text is absent, is passed on as
                // the start time value.
                val componentHeadline = mView.findViewById<TextView>(R.id.component_headline)
                val startTime = componentHeadline?.text?.toString()
                createRecordingsIntentWithContentDataLink(contentLink, startTime)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get the image thumbnail dimensions.
        val thumbHeight = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        val thumbWidth = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)

        val chThumbWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val chThumbHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)

        mChannelImageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(), chThumbWidth, chThumbHeight
        )
        mPosterImageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(), thumbWidth, thumbHeight
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        mView = inflater.inflate(R.layout.component_programs, container, false)

        popularRecyclerView = mView.findViewById(R.id.hlist_popular_most_recorded)

        val recyclerViews = arrayOf(popularRecyclerView)

        // The one list, if found in the layout, gets a horizontal LinearLayoutManager with
        // left-padding and item-margin decorations.
        for (rv in recyclerViews) {
            if (rv != null) {
                // Let's add some layout parameters to this guy.
                val rvLayoutManager: LinearLayoutManager = LinearLayoutManager(activity)
                rvLayoutManager.orientation =
                    LinearLayoutManager.HORIZONTAL
                rv.addItemDecoration(
                    HorizontalSpacer(
                        resources.getDimensionPixelSize(
                            R.dimen.horizontal_list_padding_left
                        )
                    )
                )
                rv.addItemDecoration(
                    SpaceDecoration(
                        resources.getDimensionPixelSize(
                            R.dimen.list_item_margin
                        )
                    )
                )
                rv.layoutManager = rvLayoutManager
            }
        }

        // Handle more button and header clicks
        val handle = intArrayOf(
            R.id.component_more, R.id.ll_component_header_container
        )
        // findViewById returns null for an id not in this layout, and the safe call skips it.
        for (h in handle) {
            val mHeader = mView.findViewById<View>(h)
            mHeader?.setOnClickListener(this)
        }
        return mView
    }

    companion object
}
