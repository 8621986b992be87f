/*
 * Shows a horizontal row of video-on-demand series and opens the full series screen on request.
 * onCreate builds the thumbnail image fetcher, onCreateView inflates the layout and prepares the
 * RecyclerView, and init starts a background HAL query whose filter comes from resources, the
 * component's settings map and the selected categories and providers. The result arrives in
 * onAsyncHALContentTaskDone, which installs the adapter and keeps the response's resource link for
 * onClick. Because mrvVod is lateinit and assigned only in onCreateView, a task-2 result must not
 * arrive before the view exists.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform

class SeriesListComponent : ComponentFragmentBase(), View.OnClickListener {

    companion object

    /**
     * Created in onCreate and handed to the task in init; it stays null until onCreate runs.
     */
    private var imageFetcher: ImageFetcher? = null
    /**
     * Resource link of the last task-2 response; onClick does nothing while it is null.
     */
    private var moreLink: Link? = null
    private lateinit var mrvVod: RecyclerView

    override fun init() {
        super.init()

        // Without an attached activity init does nothing, so no query is started.
        val context = activity
        if (context != null) {
            val url = HttpClientHelper.getMediaQueryUrl(context)
            val settingsMap = mComponent.settingsMap
            // Media items and buckets get separate layouts; the final 2 is the same value
            // onAsyncHALContentTaskDone checks as taskID to recognise this result.
            val task = RRAsyncHALContentTask(
                VodMediaRVAdapter::class.java,
                this,
                MediaLayoutSelector()
                    .addClassView(VodMedia::class.java, R.layout.media_item)
                    .addClassView(MediaBucket::class.java, R.layout.media_bucket_item),
                BucketListTransform(context),
                2
            )
            task.imageFetcher = imageFetcher

            val filter = MediaQueryFilter()

            if (resources.getBoolean(R.bool.show_only_playable_vod))
                filter.setAccessTerm("open service", "should")

            filter.addProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
            filter.addTerm(GroupingTerm.SERIES)
            filter.setView(MediaQueryFilter.MediaView.PARTIAL)

            // OrderTerm.of receives null when the settings have no "order" entry.
            filter.addTerm(OrderTerm.of(settingsMap["order"]))

            // Empty selections add no term, so results are not narrowed by category or provider.
            if (!mSelectedCategoryStrings.isEmpty())
                filter.addTerm(CategoryTerm.of(mSelectedCategoryStrings))
            if (!mSelectedProviderStrings.isEmpty())
                filter.addTerm(ProviderTerm.of(mSelectedProviderStrings))

            // Only the presence of the "purchased" key matters; its value is not read.
            if (settingsMap.containsKey("purchased"))
                filter.setAccessTerm("vod", "should")

            task.setFilter(filter)
            // The thread pool lets several component queries run in parallel instead of queueing
            // on AsyncTask's serial default executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
        }
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, response)
        val requestedRepresentation = response.body
        // Skip UI updates if this fragment has no activity or is being removed.
        if (activity == null || isRemoving) {
            return false
        }
        // Tasks listed in SKIP_NULL_CHECK_TASKS continue even with a null body; others stop here
        // and report false.
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID)) {
            if (requestedRepresentation == null) {
                return false
            }
        }
        if (taskID == 2) {
            // A result of any other type leaves adapter null, which clears the list while still
            // making it visible.
            val adapter: RRRecyclerViewAdapter<*>? = result as? VodMediaRVAdapter
            adapter?.setOnClickListener(this)
            // With a null body, possible only for skip-listed tasks, moreLink is reset to null.
            moreLink = requestedRepresentation?.resourceLink
            mrvVod.setAdapter(adapter)
            mrvVod.setVisibility(View.VISIBLE)
        }
        // True is returned for every other taskID too, although nothing is done for it.
        return true
    }

    override fun onClick(v: View) {
        val id = v.id
        // The adapter also uses this listener, so item clicks arrive here but are ignored unless
        // their id matches.
        if (id == R.id.component_more || id == R.id.ll_component_header_container) {
            val link = moreLink
            if (link != null) {
                val i = Intent(activity, SeriesActivity::class.java)
                i.putExtra("activity_settings_array", mComponent.settingsBundle)
                i.putExtra("content_data_uri", link.href)

                startActivity(i)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dimension resources are converted to whole pixels for the fetcher.
        val thumbWidth = resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
        val thumbHeight = resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)
        imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), thumbWidth, thumbHeight)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mView = inflater.inflate(R.layout.component_vod, container, false)

        mrvVod = mView.findViewById<View>(R.id.hlist_vod) as RecyclerView

        // The array holds a single list; each RecyclerView in it gets a horizontal layout, a left
        // padding spacer and an item margin.
        for (recyclerView in arrayOf(mrvVod)) {
            val linearLayoutManager = LinearLayoutManager(activity)
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
            recyclerView.addItemDecoration(
                HorizontalSpacer(
                    resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)
                )
            )
            recyclerView.addItemDecoration(
                SpaceDecoration(
                    resources.getDimensionPixelSize(R.dimen.list_item_margin)
                )
            )
            recyclerView.setLayoutManager(linearLayoutManager)
        }
        for (id in intArrayOf(R.id.ll_component_header_container, R.id.component_more)) {
            // Header views missing from the layout are skipped instead of throwing.
            mView.findViewById<View?>(id)?.setOnClickListener(this)
        }
        return mView
    }
}
