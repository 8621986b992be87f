/*
 * Shows a scrolling list of video-on-demand media and collections loaded as HAL resources, and
 * opens details or collections when items are clicked. The arguments built by newInstance or
 * getBundle carry the layout, base URL and an optional filter as JSON, and onCreate restores them.
 * onStart, or doSearchQuery later, launches an RRAsyncHALContentTask that builds a
 * VodMediaRVAdapter, and each result comes back through onAsyncHALContentTaskDone. The first
 * adapter after a reset is installed together with an endless scroll listener bound to
 * categoriesTask. Later results carrying that same adapter are counted as extra pages.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.SearchableRRFragment
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.client.util.spacers.VerticalSpacer
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListener

import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import kotlin.math.max
import kotlin.math.min

/**
 * A fragment representing a list of Items.
 */
class MediaGroupGridFragment : DataAccessFragment(), RRRecyclerViewAdapter.OnItemClickListener, SearchableRRFragment {

    /**
     * Filter restored from the arguments and applied to the first load in onStart; doSearchQuery
     * wraps it in a new MediaQueryFilter and does not assign this field.
     */
    private var filter: MediaQueryFilter? = null
    /**
     * Starts from the arguments and is overwritten with the response's query-form link on every
     * task 2 or 5 result.
     */
    private var queryLink: Link? = null
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var gridView: RecyclerView
    /**
     * Adapter currently installed; while null, the next task 2 or 5 result is installed as a fresh
     * list instead of being counted as another page.
     */
    private var adapter: VodMediaRVAdapter? = null
    private var thumbnailWidth = 0
    private var thumbnailHeight = 0
    private var imageFetcher: ImageFetcher? = null
    private var baseUrl: String? = null
    /**
     * Taken from the first response's query value only; later responses never replace it.
     */
    private var queryMap: Map<*, *>? = null
    /**
     * Task of the latest load; the endless scroll listener is built on it when a new adapter is
     * installed.
     */
    private lateinit var categoriesTask: RRAsyncHALContentTask<VodMediaRVAdapter>
    /**
     * Further pages received for the installed adapter; doSearchQuery resets it to 0, and at 20
     * the scroll listeners are removed.
     */
    private var scrollCount = 0
    private var emptyView: TextView? = null
    private var pendingCount = 0

    interface CollectionOnClickListener {
        fun onCollectionClick(mediaBucket: MediaBucket<*>, autoOpened: Boolean)
    }

    /**
     * Host callback for opening buckets; while null, bucket clicks and the single-bucket auto-open
     * do nothing.
     */
    private var collectionClickListener: CollectionOnClickListener? = null

    override fun getFilter(): MediaQueryFilter? {
        return filter
    }

    /**
     * Uses the link from the arguments or the latest response, otherwise the helper's default
     * media query link for this context.
     */
    override fun getQueryLink(): Link {
        return queryLink ?: HttpClientHelper.getMediaQueryLink(requireContext())
    }

    /**
     * Replaces the current list with search results loaded as task 2, using the given filter plus
     * a SHOULD search term and series grouping; it needs gridView, so it must run after
     * onCreateView.
     */
    fun doSearchQuery(filter: MediaQueryFilter?, query: String?) {
        val layoutSelector = MediaLayoutSelector()
                .addClassView(VodMedia::class.java, R.layout.media_list_item)
                .addClassView(MediaBucket::class.java, R.layout.media_list_item)

        val adapterTransform = BucketListTransform(requireActivity())
        val mediaRVAdapterTask = RRAsyncHALContentTask(VodMediaRVAdapter::class.java,
                this, layoutSelector, adapterTransform, 2)
        mediaRVAdapterTask.imageFetcher = imageFetcher

        val bucketFilter = MediaQueryFilter(filter)
                .addTerm(SearchTerm.of(query), Logic.SHOULD)
        bucketFilter.addTerm(GroupingTerm.SERIES)

        // The task gets the combined filter, so the fragment's own filter field stays as restored
        // from the arguments.
        mediaRVAdapterTask.setFilter(bucketFilter)
        // first setup the paging
        // Reset the paging
        scrollCount = 0
        // The listeners are cleared and the adapter nulled before the task runs, so the result is
        // installed as a new list with a fresh scroll listener instead of being counted as a page
        // of the old adapter.
        gridView.clearOnScrollListeners() // This should re-set the page number to 0

        // delete the stale gridview adapter from gallery
        gridView.adapter = null
        adapter = null

        // then dispatch the task
        categoriesTask = mediaRVAdapterTask
        // categoriesTask is already set to this task, so the scroll listener created when its
        // result arrives fetches further pages of this search.
        mediaRVAdapterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        thumbnailWidth = resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
        thumbnailHeight = resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)
        imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), thumbnailWidth, thumbnailHeight)

        // Without this argument baseUrl is null and is still passed to the task.
        baseUrl = arguments?.getString(ARGUMENT_FRAGMENT_BASE_URL)

        val ql = arguments?.getString(ARGUMENT_QUERY_LINK, null)
        // The query link is restored first because the decoded filter below receives it.
        queryLink = if (ql != null) Link(null, ql) else null

        val f = arguments?.getString(ARGUMENT_FILTER, null)
        if (f != null) {
            try {
                // Reads back the list of string maps that newInstance and getBundle encode; on a
                // SerializationException the error is logged and filter stays null, so onStart
                // loads without a filter.
                val de = Json.decodeFromString<MutableList<MutableMap<String, String>>>(f)
                val lf = MediaQueryFilter(de)
                lf.setQueryLink(queryLink)

                filter = lf
            } catch (e: SerializationException) {
                Log.w(TAG, e)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // After the view is recreated, the kept adapter is reattached instead of loading again.
        if (adapter != null) {
            if (gridView.adapter == null) gridView.adapter = adapter
        } else {
            if (filter != null) {
                val layoutSelector = MediaLayoutSelector(R.layout.category_item)
                        .addClassView(MediaBucket::class.java, R.layout.media_list_item)
                        .addClassView(VodMedia::class.java, R.layout.media_list_item)

                val adapterTransform = BucketListTransform(requireContext())
                val mediaRVAdapterTask = RRAsyncHALContentTask(VodMediaRVAdapter::class.java,
                        this, layoutSelector, adapterTransform, 5)
                mediaRVAdapterTask.imageFetcher = imageFetcher
                filter?.let {
                    mediaRVAdapterTask.setFilter(it)
                }

                mediaRVAdapterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl)
                categoriesTask = mediaRVAdapterTask
            } else {
                val layoutSelector = MediaLayoutSelector(R.layout.category_item)
                        .addClassView(MediaBucket::class.java, R.layout.media_list_item)
                        .addClassView(VodMedia::class.java, R.layout.media_list_item)

                val adapterTransform = BucketListTransform(requireContext())
                val mediaRVAdapterTask = RRAsyncHALContentTask(VodMediaRVAdapter::class.java,
                        this, layoutSelector, adapterTransform, 5)
                mediaRVAdapterTask.imageFetcher = imageFetcher
                categoriesTask = mediaRVAdapterTask
                categoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseUrl)

            }

        }
    }

    /**
     * Returns false when the base class rejects the result or the body is null, otherwise true.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean {
        if (!super.onAsyncHALContentTaskDone(taskID, result, response)) return false

        val resp = response.body
        if (resp == null) {
            // Usually this would indicate there is no data
            if (taskID == 0) {
                Toast.makeText(activity,
                        StringService.getText(context, R.string.error_no_network_connection),
                        Toast.LENGTH_SHORT)
                        .show()
                requireActivity().finish()
            }
            return false
        }

        if (taskID == 2 || taskID == 5) {
            if (queryMap == null) {
                queryMap = resp.getValue("query") as Map<*, *>
            }


            queryLink = resp.getLinkByRel(requireActivity().getString(R.string.xrtv_query_form))

            val adapter = result as VodMediaRVAdapter?
            if (adapter != null && gridView.adapter === adapter) {
                scrollCount++
                if (scrollCount >= 20) {
                    // This adapter seems not to have ending ...
                    gridView.clearOnScrollListeners()
                }
                return true
            }

            // Check if it is an adapter with actual data
            if (this.adapter == null && adapter != null) {
                // The empty view is shown only when the first result has no items.
                emptyView?.let { view ->
                    view.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
                }

                this.adapter = adapter

                // Old listeners are removed so only one endless scroll listener, tied to the
                // current task, loads pages.
                gridView.clearOnScrollListeners()
                // Further pages are requested through categoriesTask, the task of the latest load.
                val endlessSL = EndlessScrollListener(categoriesTask, 10)
                gridView.addOnScrollListener(endlessSL)

                gridView.adapter = this.adapter
                this.adapter?.setOnClickListener(this)

                // With exactly one item the list is skipped: a bucket opens through the collection
                // listener with autoOpened true, and a media item goes through onMediaItemClick.
                if (this.adapter?.itemCount == 1) {
                    val item: HalResource? = adapter.getItem(0)
                    if (item is MediaBucket<*>) {
                        collectionClickListener?.onCollectionClick(item, true)
                    } else if (item is Media) {
                        onMediaItemClick(requireView(), item, 0)
                    }
                }
            }
        }
        return true
    }

    /**
     * Passes autoOpened false to tell a user click apart from the single-item auto-open.
     */
    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int) {
        mediaBucket.name
        if (collectionClickListener != null) {
            collectionClickListener!!.onCollectionClick(mediaBucket, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout ID comes from the arguments; requireArguments throws if the fragment was
        // created without them.
        val view: View = inflater.inflate(requireArguments().getInt(ARGUMENT_FRAGMENT_LAYOUT),
                container, false)

        thumbnailWidth = resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
        thumbnailHeight = resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)

        // The layout must contain a RecyclerView with ID gridView and a TextView with the platform
        // empty ID.
        gridView = view.findViewById<View>(R.id.gridView) as RecyclerView
        layoutManager = LinearLayoutManager(activity)
        emptyView = view.findViewById<View>(android.R.id.empty) as TextView

        // Add an spacer for the first row of items and the columns (this could be in the layout xml)
        gridView.addItemDecoration(VerticalSpacer(resources.getDimensionPixelSize(R.dimen.activity_vertical_margin)))
        gridView.addItemDecoration(SpaceDecoration(resources.getDimensionPixelSize(R.dimen.list_item_margin),
                SpaceDecoration.Direction.TOP, SpaceDecoration.Direction.LEFT, SpaceDecoration.Direction.RIGHT))

        // Make the grid always happen to fit the screen
        if (layoutManager is GridLayoutManager) {
            gridView.viewTreeObserver.addOnGlobalLayoutListener {
                val displayWidth = ViewCompat.getMinimumWidth(view)
                val displayHeight = ViewCompat.getMinimumHeight(view)

                var displayMin = min(displayWidth, displayHeight)
                if (displayMin < 250) {
                    displayMin = max(displayWidth, displayHeight)
                    if (displayMin < 250) {
                        displayMin = 250 // Fallback minimum width
                    }
                }

                val w = view.measuredWidth
                val columnCount = w / displayMin
                if (columnCount > 1) {
                    (layoutManager as GridLayoutManager).spanCount = columnCount
                }
            }
        }

        gridView.layoutManager = layoutManager

        return view
    }

    /**
     * A MediaCategory click does nothing while a collection listener is set. A VodMedia click
     * opens MovieDetailActivity with its resource href under "media_item_link", and other media
     * types are ignored.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        media.name
        if (collectionClickListener != null && media is MediaCategory) {
            // no operation
        } else if (media is VodMedia) {
            val mediaDetailIntent = Intent(activity, MovieDetailActivity::class.java)
            mediaDetailIntent.putExtra("media_item_link", media.resourceHref)
            startActivity(mediaDetailIntent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume; the host activity must be a DataAccessActivity or the cast
        // inside throws.
        updateActionbarElevation()
    }

    /**
     * Sets the hosting activity's action bar elevation.
     */
    fun updateActionbarElevation() {
        (activity as DataAccessActivity).setActionbarElevation(resources.getDimension(R.dimen.abc_action_bar_elevation_material))
    }

    /**
     * Passing null turns off bucket opening and the single-bucket auto-open.
     */
    fun setCollectionOnClickListener(collectionOnClickListener: CollectionOnClickListener?) {
        collectionClickListener = collectionOnClickListener
    }

    companion object {
        private const val ARGUMENT_FRAGMENT_LAYOUT = "fragment_layout"
        private const val ARGUMENT_FRAGMENT_BASE_URL = "fragment_base_url"
        private const val ARGUMENT_FILTER = "filters"
        private const val ARGUMENT_QUERY_LINK = "query_link"
        private const val TAG = "MediaGroupGridFragment"


        /**
         * Builds the same arguments as getBundle and attaches them to a new fragment; the filter
         * terms are stored as JSON so onCreate can rebuild the filter.
         */
        fun newInstance(layout: Int, mediaBase: String,
                        filter: MediaQueryFilter? = null): MediaGroupGridFragment {
            val fragment = MediaGroupGridFragment()

            val args = Bundle()
            args.putInt(ARGUMENT_FRAGMENT_LAYOUT, layout)
            args.putString(ARGUMENT_FRAGMENT_BASE_URL, mediaBase)
            if (filter != null) {
                val terms: List<MutableMap<String, String>> = filter.terms
                args.putString(ARGUMENT_FILTER, Json.encodeToString(terms))

                val link = filter.queryLink
                // When the filter has no query link, null is stored, so onCreate leaves queryLink
                // null and getQueryLink falls back to the default.
                args.putString(ARGUMENT_QUERY_LINK, link?.href)
            }

            fragment.arguments = args
            return fragment
        }

        /**
         * Returns the arguments without creating a fragment, for callers that instantiate the
         * fragment themselves; the keys and encoding match newInstance.
         */
        fun getBundle(layout: Int, mediaBase: String,
                        filter: MediaQueryFilter? = null) : Bundle {
            val bundle = Bundle()
            bundle.putInt(ARGUMENT_FRAGMENT_LAYOUT, layout)
            bundle.putString(ARGUMENT_FRAGMENT_BASE_URL, mediaBase)
            if (filter != null) {
                val terms = filter.terms
                bundle.putString(ARGUMENT_FILTER, Json.encodeToString(terms))

                val link = filter.queryLink
                bundle.putString(ARGUMENT_QUERY_LINK, link?.href)
            }
            return bundle;
        }
    }
}
