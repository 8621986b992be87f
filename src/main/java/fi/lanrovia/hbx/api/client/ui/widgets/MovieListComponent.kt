/*
 * Shows a horizontal list of video-on-demand items whose query is built from the component's
 * settings map, and opens a full listing when the header or more button is tapped. onCreate
 * prepares the image fetcher, onCreateView inflates the layout and configures both horizontal
 * lists, and init builds a MediaQueryFilter and starts an asynchronous HAL request. The result
 * comes back through onAsyncHALContentTaskDone, keyed by task id, which installs the adapter and
 * stores the resource link. onClick reads that stored link, so a tap before the request finishes
 * does nothing.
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
import fi.lanrovia.hbx.api.client.ui.vod.MovieActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.provider.HbxItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MovieListComponent : ComponentFragmentBase(), View.OnClickListener {
    /**
     * Created in onCreate and handed to the list task in init, so init expects onCreate to have
     * run first; otherwise the task is given null.
     */
    private var imageFetcher: ImageFetcher? = null
    private var vodRecyclerView: RecyclerView? = null

    private var purchasedRecyclerView: RecyclerView? = null
    /**
     * Resource link of the loaded list. It stays null until task 1 completes, and onClick only
     * starts the detail activity when it is set.
     */
    private var contentLink: Link? = null

    /**
     * Starts true and is changed only in the task 2 branch, which sets it from whether the
     * purchased adapter has any items. It is exposed read-only as hasMedia.
     */
    private val mutableHasMedia = MutableStateFlow(true)
    override val hasMedia: StateFlow<Boolean> = mutableHasMedia.asStateFlow()


    override fun init() {
        super.init()

        val mediaQueryUrl = HttpClientHelper.getMediaQueryUrl(requireContext())
        // Settings are read by key. For categories, providers and purchased, the presence of the
        // key alone decides whether a term is added.
        val settings = mComponent.settingsMap

        // Task id 1: VOD list
        val recentTask = RRAsyncHALContentTask(
            VodMediaRVAdapter::class.java,
            this,
            MediaLayoutSelector().addClassView(VodMedia::class.java, R.layout.media_item),
            mHalResourceTransformFactory.getListTransformForClass(),
            1
        )

        // The fetcher is sized to the thumbnail dimensions read in onCreate.
        recentTask.imageFetcher = imageFetcher

        val query = MediaQueryFilter()

        // Only show playable content
        if (resources.getBoolean(R.bool.show_only_playable_vod)) {
            // A boolean resource switches the playable-only restriction, so configurations can
            // differ without code changes.
            query.setAccessTerm("open service", "should")
        }

        // Every query is limited to the video-on-demand profile with the partial view. It is
        // ordered by the settings "order" value, which is passed as it is even when the key is
        // absent.
        query.addProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
            .setView(MediaQueryFilter.MediaView.PARTIAL)
            .addTerm(OrderTerm.of(settings["order"]))

        // The stored string is turned into an array by HbxItem, using the "ct-" prefix argument;
        // providers below use "pv-" the same way.
        if (settings.containsKey("selectedCategories")) {
            query.addTerm(
                CategoryTerm.of(
                    HbxItem.collectionStringToArrayWithOptionalPrefix(
                        settings["selectedCategories"], "ct-"
                    )
                )
            )
        }

        if (settings.containsKey("selectedProviders")) {
            query.addTerm(
                ProviderTerm.of(
                    HbxItem.collectionStringToArrayWithOptionalPrefix(
                        settings["selectedProviders"], "pv-"
                    )
                )
            )
        }

        // Only the presence of the key matters here; its stored value is not read.
        if (settings.containsKey("purchased")) {
            query.setAccessTerm("vod", "should")
        }

        recentTask.setFilter(query)
        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // queuing on the serial default. The id 1 given to the task is the one matched in
        // onAsyncHALContentTaskDone.
        recentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaQueryUrl)
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        // The base handler runs for every task, even when this method then returns false.
        super.onAsyncHALContentTaskDone(taskID, result, response)
        val rr = response.body
        // Returns false without touching views when the fragment has no activity or is being
        // removed.
        if (activity == null || this.isRemoving) return false
        // A null response body aborts with false unless the task id is listed in
        // SKIP_NULL_CHECK_TASKS.
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && rr == null) return false

        when (taskID) {
            1 -> {
                // The nullable cast lets a null result clear the list, and the list is made
                // visible either way.
                val movieListAdapter = result as VodMediaRVAdapter?
                movieListAdapter?.setOnClickListener(this)
                vodRecyclerView?.adapter = movieListAdapter
                vodRecyclerView?.visibility = View.VISIBLE

                // With a null body the link becomes null, and header clicks then do nothing.
                contentLink = rr?.resourceLink
            }
            2 -> {
                val purchasedAdapter = result as VodMediaRVAdapter
                purchasedAdapter.setOnClickListener(this)
                purchasedRecyclerView?.adapter = purchasedAdapter
                // An empty purchased result hides its container and reports false through
                // hasMedia. One or more items show the container and report true.
                if (purchasedAdapter.itemCount == 0) {
                    mView.findViewById<View>(R.id.ll_purchased_container).visibility = View.GONE
                    mutableHasMedia.value = false
                } else {
                    mView.findViewById<View>(R.id.ll_purchased_container).visibility = View.VISIBLE
                    mutableHasMedia.value = true
                }
            }
            else -> {
            }
        }
        return true
    }

    override fun onClick(v: View) {
        val id = v.id
        // Both ids were given this listener in onCreateView; clicks from any other view are
        // ignored.
        if (id == R.id.component_more || id == R.id.ll_component_header_container) {
            if (contentLink != null) {
                val intent = Intent(activity, MovieActivity::class.java)
                // The started activity receives the component settings bundle and the link's href
                // as its content data URI.
                intent.action = Intent.ACTION_OPEN_DOCUMENT
                intent.putExtra("activity_settings_array", mComponent.settingsBundle)
                intent.putExtra("content_data_uri", contentLink?.href)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val itemWidth = resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
        val itemHeight = resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)

        imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), itemWidth, itemHeight)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        mView = inflater.inflate(R.layout.component_vod, container, false)
        vodRecyclerView = mView.findViewById(R.id.hlist_vod)
        purchasedRecyclerView = mView.findViewById(R.id.hlist_movies_purchased)

        // Each list found in the layout gets a horizontal LinearLayoutManager plus left-padding
        // and item-margin decorations. An id missing from the layout yields null and is skipped.
        val rvs = arrayOf(vodRecyclerView, purchasedRecyclerView)

        for (rv in rvs) {
            if (rv != null) {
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
            R.id.ll_component_header_container, R.id.component_more
        )
        // The header and the more button share the handling in onClick. A view missing from the
        // layout is skipped by the safe cast.
        for (h in handle) {
            val mHeader = mView.findViewById<View>(h)
            (mHeader as? View)?.setOnClickListener(this)
        }
        return mView
    }

    companion object
}
