/*
 * Shows a grid of VOD media loaded from a HAL API, with horizontal strips of category and provider
 * filters above it. On start it either runs a search built from a filter passed in the arguments,
 * or fetches the base URL as a search form and runs the first search from that form's query object
 * and query link. Every search reply passes through onAsyncHALContentTaskDone. It records the hit
 * count and keeps the first reply's query map and link, which seed every later filter. On a first
 * page it also builds the category and provider strips, either from inline options or through
 * separate lookups. Category clicks, provider selections and lock-code authorisation all rebuild a
 * filter through applyCategoryFilter, which cancels pending searches, empties the grid and starts
 * a new search whose reply goes through the same path.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.app.APIState
import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.SearchableRRFragment
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.ui.search.MediaSearchQueryHandler
import fi.lanrovia.hbx.api.client.ui.search.SearchResultLoader
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.CategoryFilterRRAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.GenreRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.ProviderFilterRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.MediaUsageTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.AuthIntentForm
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListener

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.koin.android.ext.android.inject

/**
 * The host activity must implement Callbacks, or onAttach throws. The same instance serves as
 * click listener for both the category strip and the result grid, as listener for the provider
 * strip, and as the receiver of every asynchronous HAL task it starts.
 */
class MediaGridFragment : DataAccessFragment(), AdapterView.OnItemSelectedListener,
    ProviderFilterRVAdapter.OnProviderSelectionListener, RRRecyclerViewAdapter.OnItemClickListener,
    MediaSearchQueryHandler, SearchableRRFragment, SearchResultLoader {

    /**
     * Implemented by the host activity. Within this class only onOpenBucket is called, when a
     * bucket tile in the grid is clicked.
     */
    interface Callbacks {

        fun onItemDetailsSelected(mediaItem: Media)

        fun onItemPlay(mediaItem: Media)
        fun onOpenBucket(mediaBucket: MediaBucket<*>)
    }

    /**
     * Most recent grid search task. showVodResults hands it to the EndlessScrollListener when a
     * new result adapter is attached, so paging continues through this task.
     */
    private var vodTask: RRAsyncHALContentTask<VodMediaRVAdapter>? = null
    private var providerRecyclerView: RecyclerView? = null
    private var categoryRecyclerView: RecyclerView? = null
    /**
     * Null until the user picks a category; after a pick it holds a one-element list with that
     * category.
     */
    private var selectedCategories: List<MediaCategory>? = null
    private var pageIndex = 0

    /**
     * Read from the arguments and turned into a MediaCategoryLevelTerm when the category strip has
     * to be loaded through its own lookup.
     */
    private var categoryLevel: String? = null
    /**
     * Entry URL fetched in onStart when no filter came with the arguments.
     */
    var mediaBaseUrl: String? = null
        private set
    /**
     * Cached so that onCreateView returns the same view tree when the view is recreated, keeping
     * the grid, its adapters and its listeners.
     */
    private var rootView: View? = null

    /**
     * Decoded from the arguments in onCreate; when present, onStart searches with it directly and
     * skips the base URL lookup.
     */
    private var initialFilter: MediaQueryFilter? = null
    private var lastConfiguration: Configuration? = null
    /**
     * Starts as the no-op object and falls back to it in onDetach, so callback calls never need a
     * null check.
     */
    private var callbacks: Callbacks = sDummyCallbacks
    /**
     * Position of the last chosen category. A click on the same position again is ignored; it
     * starts at 0, so position 0 is ignored until some category has been chosen.
     */
    private var lastSelectedPosition = 0
    /**
     * True while the chosen category is the adapter's purchased-media category;
     * applyCategoryFilter then asks for "vod" access instead of the playable-only term.
     */
    private var purchasedOnly = false
    /**
     * Kept so that a new category lookup can cancel the previous one before starting.
     */
    private var genreTask: RRAsyncHALContentTask<*>? = null
    private var providerTask: RRAsyncHALContentTask<*>? = null
    /**
     * Shown when a newly attached result adapter has no items.
     */
    private var emptyView: TextView? = null
    private var vodAdapter: VodMediaRVAdapter? = null
    private var providerAdapter: ProviderFilterRVAdapter? = null
    private var genreAdapter: GenreRVAdapter? = null

    /**
     * Lazy because resources are only reachable once the fragment is attached; first read in
     * onCreate.
     */
    val thumbnailWidth: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
    }

    private val thumbnailHeight: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)
    }

    private var providerImageWidth = 0
    private var providerImageHeight = 0
    private var imageFetcher: ImageFetcher? = null
    private var providerImageFetcher: ImageFetcher? = null
    /**
     * Replaced once, in storeQueryState, from the first reply. getFilter exposes it, and
     * updateProviderAdapter restores the provider selection from its "provider" term.
     */
    private var currentFilter: MediaQueryFilter = MediaQueryFilter()
    /**
     * Raw "query" object of the first reply. Every later filter is built from it, so
     * applyCategoryFilter does nothing while it is null.
     */
    private var queryMap: Map<*, *>? = null
    private var queryLink: Link? = null
    /**
     * Number of pages appended to the current adapter since the grid was last cleared; paging
     * stops when it reaches 20.
     */
    private var scrollCount = 0
    private lateinit var gridView: RecyclerView
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * One link per result page shown; emptied together with the grid.
     */
    private val linkHistory = ArrayList<Link>()
    /**
     * Injected through Koin; used only to classify the reply to an authorisation form.
     */
    private val viewModel: AppViewModel by inject()
    private var selectedProviders: List<MediaProvider> = emptyList()

    /**
     * Updated from the "page" data of every search reply; exposed read-only through
     * totalHitCountFlow.
     */
    private val totalHitCount: MutableStateFlow<Int> = MutableStateFlow(0)

    override fun getFilter(): MediaQueryFilter {
        return currentFilter
    }

    override fun getQueryLink(): Link? = queryLink

    override val totalHitCountFlow: StateFlow<Int> get() {
        return totalHitCount.asStateFlow()
    }

    /**
     * Dispatches finished tasks by ID. It returns false when the fragment is detached, when the
     * base handler declines, or when the reply has no body; a missing body on task 0 also shows a
     * toast and closes the activity. Search replies (RESULT_TYPE_SEARCH and
     * RESULT_TYPE_SEARCH_OPTIONS) fall out of the when block into showVodResults. The lookup and
     * strip branches return before reaching it.
     */
    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {
        val rr = response.body
        val activity = activity
        if (activity != null) {
            // The base class is asked first; if it declines, no state here changes.
            if (!super.onAsyncHALContentTaskDone(taskID, result, response)) return false
            if (rr == null) {
                // Only the entry lookup closes the screen on failure; failures of every other task
                // are dropped quietly.
                if (taskID == 0) {
                    Toast.makeText(
                        activity,
                        StringService.getText(activity, R.string.error_no_network_connection),
                        Toast.LENGTH_SHORT
                    ).show()
                    activity.finish()
                    return false
                }
                return false
            }
            when (taskID) {
                // Picks the "xrtv:choices" link whose name matches "profile:vd" and fetches it as
                // task 5. Regex.matches needs the whole name to match, so "profile:vd" is chosen
                // but "profile:vd2" is not. A missing rel or a missing match throws
                // IllegalStateException through error().
                0 -> {
                    val links = rr.getLinksByRel("xrtv:choices")
                        ?: error("no links was found when fetching: $mediaBaseUrl")

                    val link =
                        links.firstOrNull { link -> Regex("profile:vd").matches(link.name) }
                            ?: error("target link was null when fetching: $mediaBaseUrl")

                    AsyncHALContentTask(this, 5)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link.href)
                    return true
                }
                // The reply here is a search form. Its query link and its "query" object seed the
                // first grid search. That search runs as RESULT_TYPE_SEARCH_OPTIONS, so its reply
                // also builds the filter strips.
                5 -> {
                    val formLink = rr.getLinkByRel(getString(R.string.xrtv_query))
                    if (formLink == null) {
                        Log.w(TAG, "Form link was null")
                    }
                    vodTask = RRAsyncHALContentTask(
                        VodMediaRVAdapter::class.java,
                        this,
                        MediaLayoutSelector()
                            .addClassView(
                                VodMedia::class.java,
                                R.layout.vod_media_item
                            )
                            .addClassView(
                                MediaBucket::class.java,
                                R.layout.media_bucket_item
                            ),
                        BucketListTransform(activity),
                        RESULT_TYPE_SEARCH_OPTIONS
                    )
                    vodTask?.imageFetcher = imageFetcher
                    // The form must carry a "query" object; the non-null cast throws otherwise.
                    val queryMap = rr.getValue("query") as Map<*, *>
                    val filter = MediaQueryFilter(queryMap)
                    // A resource flag limits the grid to playable items through an "open service"
                    // access term.
                    if (resources.getBoolean(R.bool.show_only_playable_vod)) {
                        filter.setAccessTerm("open service", "should")
                    }
                    vodTask?.setFilter(filter)
                    vodTask?.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        formLink!!.href
                    )
                    // storeQueryState acts only on its first call, so this form's query map and
                    // link become the base for all later filters.
                    storeQueryState(rr)
                    return true
                }
                // Reply of a separate category lookup; it replaces the category strip.
                R.id.async_task_load_category_options -> {
                    updateGenreAdapter(result as GenreRVAdapter)
                    return true
                }
                // The as? cast gives null for any other adapter type, and such a reply is ignored.
                R.id.async_task_load_provider_options -> {
                    val providerAdapter =
                        result as? ProviderFilterRVAdapter
                    if (providerAdapter != null) {
                        updateProviderAdapter(providerAdapter)
                    }
                    return true
                }
                // Text search reply: only the count and query state are updated before the results
                // are shown; the filter strips are left as they are.
                RESULT_TYPE_SEARCH -> {
                    val page = Page.of<Any>(rr)
                    totalHitCount.value = page.totalElements
                    storeQueryState(rr)
                }
                RESULT_TYPE_SEARCH_OPTIONS -> {
                    val page = Page.of<Any>(rr)
                    totalHitCount.value = page.totalElements
                    storeQueryState(rr)
                    val currentActivity = this.activity
                    if (currentActivity != null) {
                        val pageProperties = rr.getValue("page") as Map<*, *>
                        // Strips are rebuilt only for the first page of a search, or when the page
                        // has no "number"; pages appended by scrolling skip this block.
                        if (!pageProperties.containsKey("number") || pageProperties["number"] == 1) {
                            val list = rr.getValue("options")

                            // Entries that are not maps are dropped, and a value that is not a
                            // list gives no options at all.
                            val options: List<Map<String, Any?>> = if (list is List<*>) {
                                list.filterIsInstance<Map<String, Any?>>()
                            } else {
                                emptyList()
                            }
                            options.toString()
                            for (option in options) {
                                // Options without a string name are skipped, and names other than
                                // "category" and "provider" match no branch.
                                val optionName = option["name"] as? String ?: continue
                                when (optionName) {
                                    "category" -> {
                                        // Inline category options fill the strip right away;
                                        // otherwise the categories come from a separate lookup
                                        // against the query link.
                                        if (option.containsKey("options")) {
                                            val gAdapter =
                                                GenreRVAdapter(currentActivity)
                                            gAdapter.initAdapter(
                                                MediaLayoutSelector(R.layout.genre_item),
                                                null
                                            )

                                            val o = option["options"]
                                            val om: List<Map<String, Any>> = if (o is List<*>) {
                                                o.filterIsInstance<Map<String, Any>>()
                                            } else {
                                                emptyList()
                                            }
                                            gAdapter.addFromList(om)

                                            updateGenreAdapter(gAdapter)
                                        } else {
                                            // The previous category lookup is cancelled, so an
                                            // older reply cannot overwrite the strip after a newer
                                            // lookup starts.
                                            genreTask?.cancel(true)
                                            val task = RRAsyncHALContentTask(
                                                GenreRVAdapter::class.java,
                                                this,
                                                MediaLayoutSelector(R.layout.genre_item),
                                                mHalResourceTransformFactory.getListTransformForClass(MediaCategory::class.java),
                                                R.id.async_task_load_category_options
                                            ).also {
                                                this.genreTask = it
                                            }
                                            // Built from the stored query: category profile, the
                                            // configured category level as SHOULD, up to 300
                                            // entries, the selected providers, and VOD usage as
                                            // MUST.
                                            val genreQuery = MediaQueryFilter(queryMap)
                                            genreQuery.setProfile(MediaProfileTerm.CATEGORY)
                                            genreQuery.addTerm(
                                                MediaCategoryLevelTerm.fromString(
                                                    categoryLevel
                                                ), Logic.SHOULD
                                            )
                                            genreQuery.setLimit(300)
                                            genreQuery.addProvidersTerm(selectedProviders)
                                            genreQuery.addTerm(
                                                MediaUsageTerm.VOD,
                                                Logic.MUST
                                            )
                                            task.setFilter(genreQuery)
                                            task.executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR,
                                                queryLink!!.href
                                            )
                                        }
                                    }
                                    "provider" -> {
                                        if (option.containsKey("options")) {
                                            // Inline provider suggestions are read from the
                                            // embedded "xrtv:provider-option" resources, not from
                                            // the option map itself.
                                            val providerSuggestions = rr.getResourcesByRel("xrtv:provider-option")
                                            val sAdapter = ProviderFilterRVAdapter(currentActivity)
                                            sAdapter.initAdapter(
                                                MediaLayoutSelector(R.layout.provider_item)
                                                    .addClassView(
                                                        MediaProvider::class.java,
                                                        R.layout.provider_item
                                                    ),
                                                providerImageFetcher
                                            )
                                            sAdapter.addFromListOfRR(providerSuggestions)
                                            updateProviderAdapter(sAdapter)
                                        } else {
                                            // The provider list has to be loaded with a separate lookup
                                            val providerLink: Link =
                                                rr.getLinkByRel(option["list"] as? String)
                                            providerTask?.cancel(true)
                                            providerTask = RRAsyncHALContentTask(
                                                ProviderFilterRVAdapter::class.java,
                                                this,
                                                MediaLayoutSelector(R.layout.provider_item)
                                                    .addClassView(
                                                        MediaProvider::class.java,
                                                        R.layout.provider_item
                                                    ),
                                                mHalResourceTransformFactory.getListTransformForClass(MediaProvider::class.java),
                                                R.id.async_task_load_provider_options
                                            )
                                            providerTask?.imageFetcher = providerImageFetcher
                                            providerTask?.executeOnExecutor(
                                                AsyncTask.THREAD_POOL_EXECUTOR,
                                                providerLink.href + "&limit=300&view=full"
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else -> return true
            }
            // Reached only by the two search result types, whose task was created with
            // VodMediaRVAdapter, so the cast holds for them.
            showVodResults(result as VodMediaRVAdapter, rr)
            return true
        }
        return false
    }

    /**
     * Reads the arguments and creates both image fetchers. When the arguments carry filters, they
     * are decoded into initialFilter. The query link then comes from the arguments, or from
     * HttpClientHelper when none was stored. A decoding error is only logged, and onStart then
     * takes the base URL path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy, so later changes to the live configuration do not alter the stored value.
        lastConfiguration = Configuration(resources.configuration)
        mediaBaseUrl = arguments?.getString("fragment_base_url")
        categoryLevel = arguments?.getString("fragment_category_level", null)
        arguments?.getString(KEY_FILTERS, null)?.let { filterJson ->
            try {
                // getBundle and newInstance write the filter terms as JSON; they are read back
                // here as a list of string maps.
                val jsonArray = Json.decodeFromString<List<Map<String, String>>>(filterJson)
                val filter = MediaQueryFilter(jsonArray)
                val queryLink: Link = arguments?.getString(KEY_QUERY_LINK, null)?.let {
                    Link(null, it)
                } ?: HttpClientHelper.getMediaQueryLink(requireContext())
                filter.queryLink = queryLink
                initialFilter = filter
            } catch (e: SerializationException) {
                Log.w(TAG, e)
            }
        }

        selectedProviders = emptyList()
        purchasedOnly = false

        // Fetches and resizes worker-thread image
        imageFetcher = ImageFetcherHelper.getImageFetcher(
            requireActivity(),
            thumbnailWidth,
            thumbnailHeight
        )
        // Provider logos use their own fetcher, sized to the provider dimensions rather than the
        // thumbnail ones.
        providerImageWidth = resources.getDimensionPixelSize(R.dimen.image_provider_width)
        providerImageHeight = resources.getDimensionPixelSize(R.dimen.image_provider_height)
        providerImageFetcher =
            ImageFetcherHelper.getImageFetcher(
                requireActivity(),
                providerImageWidth,
                providerImageHeight
            )
    }

    /**
     * Loads only while vodAdapter is null, that is on first start or after clearGrid. Coming back
     * from the detail screen with results already attached keeps the grid as it is.
     */
    override fun onStart() {
        super.onStart()
        if (vodAdapter == null && initialFilter != null) {
            clearGrid()
            initialFilter?.let { loadFilteredMedia(it) }
        } else if (vodAdapter == null) {
            clearGrid()
            // The base URL is fetched as task 5 directly, so its reply is handled as the search
            // form.
            val vodChoices = AsyncHALContentTask(this, 5)
            vodChoices.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                mediaBaseUrl
            )
        }
    }

    /**
     * Runs a text search: the stored query plus a SearchTerm as MUST, under RESULT_TYPE_SEARCH, so
     * the reply does not rebuild the filter strips. Nothing happens while the fragment is
     * detached.
     */
    override fun doSearchQuery(query: String) {
        val activity = activity ?: return
        val nextTask =
            RRAsyncHALContentTask(VodMediaRVAdapter::class.java, this,
                MediaLayoutSelector()
                    .addClassView(VodMedia::class.java, R.layout.media_item)
                    .addClassView(MediaBucket::class.java, R.layout.media_bucket_item),
                BucketListTransform(activity),
                RESULT_TYPE_SEARCH
            ).also {
                vodTask = it
            }
        nextTask.imageFetcher = imageFetcher
        val filter = MediaQueryFilter(queryMap).addTerm(SearchTerm.of(query), Logic.MUST)
        nextTask.setFilter(filter)
        // The grid is emptied before the task starts, so the new adapter arrives with no adapter
        // attached and showVodResults attaches it with a new scroll listener.
        this.clearGrid()
        nextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryLink?.href)
    }

    /**
     * Returns null when the provider has no conditional authorisation form link, or when fetching
     * the form gives no representation. Otherwise it fills the lock code into an AuthIntentForm,
     * posts it, and suspends until the reply arrives.
     */
    private suspend fun fetchAuthorizationForm(
        context: Context,
        provider: MediaProvider,
        lockCode: String
    ): HalAPI.QueryData? {
        val link = provider.conditionalAuthFormLink ?: return null
        val queryData = HalAPI.getHal(
            context,
            arrayOf(link.href)
        )
        val formRR = queryData.responseRR
        val intentForm: IntentForm? = formRR?.let {
            val authForm = AuthIntentForm(formRR)
            authForm.setLockCode(lockCode)
            authForm
        }
        return intentForm?.let { form ->
            HalAPI.sendFormAsync(context, form).await()
        }
    }

    /**
     * Posts the lock code and classifies the reply through the view model. Unauthorised and
     * message errors become a long toast, other failures are logged. On success with an
     * "access_token", the token is stored and the continuation runs. Whenever a reply arrived at
     * all, the current filter is applied again afterwards.
     */
    private suspend fun sendAuthorizationForm(
        provider: MediaProvider,
        lockCode: String,
        function: () -> Unit
    )
    {
        // A detached fragment has no context, so nothing is sent.
        val context = context ?: return
        val queryData = fetchAuthorizationForm(context, provider, lockCode)
        if (queryData == null) {
            Log.w(TAG, "Failed to get the form")
        } else {
            when (val state = viewModel.checkOK(queryData)) {
                is APIState.Error -> {
                    if (state is APIState.Error.Unauthorized) {
                        Toast.makeText(activity, state.message, Toast.LENGTH_LONG).show()
                    } else if (state is APIState.Error.Message) {
                        Toast.makeText(activity, state.message, Toast.LENGTH_LONG).show()
                    } else {
                            Log.w(TAG, "Failed to post form $state")
                        }
                }
                is APIState.Success -> {
                    val accessToken = state.data.responseRR?.properties?.get("access_token") as? String
                        if (accessToken != null) {
                            // The token is handed to the reply's reader, keyed by the reply's
                            // host, before the caller's continuation runs.
                            state.data.halReader.storeContextToken(queryData.halReader.host, accessToken, true)
                            function()
                        }
                }
                else -> {
                    Log.w(TAG, "Form submission issue: $state")
                }
            }
            applyCategoryFilter(
                selectedCategories, selectedProviders,
                    null, purchasedOnly
                )
        }
    }

    /**
     * Replaces the grid contents with a search for the given filter. It cancels unfinished options
     * searches, empties the grid, and starts a RESULT_TYPE_SEARCH_OPTIONS task against the
     * filter's query link. It needs onCreateView to have set gridView and does nothing while
     * detached.
     */
    fun loadFilteredMedia(queryFilter: MediaQueryFilter) {
        val activity = activity ?: return
        gridView.clearOnScrollListeners()
        // Only tasks still pending or running are cancelled; finished ones are left alone.
        val tasks =
            getTaskObjectListForId(RESULT_TYPE_SEARCH_OPTIONS)
                .map { it as AsyncHALContentTaskBase }
                .filter { it.status != AsyncTask.Status.FINISHED }
        for (task in tasks) {
            task.cancel(true)
        }
        clearGrid()
        val nextTask =
            RRAsyncHALContentTask(VodMediaRVAdapter::class.java, this,
                MediaLayoutSelector()
                    .addClassView(VodMedia::class.java, R.layout.media_item)
                    .addClassView(MediaBucket::class.java, R.layout.media_bucket_item),
                BucketListTransform(activity),
                RESULT_TYPE_SEARCH_OPTIONS
            ).also {
                vodTask = it
            }
        nextTask.imageFetcher = imageFetcher
        nextTask.setFilter(queryFilter)
        nextTask.executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR, queryFilter.queryLink.href
        )
    }

    /**
     * The detail screen answers with RESULT_OK when playback is wanted; its extras are passed on
     * to VideoActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VIEW_VIDEO_CODE && resultCode == Activity.RESULT_OK) {
            val videoIntent = Intent(activity, VideoActivity::class.java)
            if (data != null) {
                videoIntent.putExtras(data)
            }
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(videoIntent)
        }
    }

    /**
     * Throws IllegalStateException unless the context implements Callbacks.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is Callbacks) {
            throw IllegalStateException("Activity must implement fragment's callbacks.")
        }
        callbacks = context
    }

    /**
     * Bucket tiles in the grid are handed to the host activity instead of opening the detail
     * screen.
     */
    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int) {
        callbacks.onOpenBucket(mediaBucket)
    }

    /**
     * Keeps a copy of the current configuration as the new reference.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        newConfig.diff(lastConfiguration)
        lastConfiguration = Configuration(resources.configuration)
    }

    /**
     * Returns the cached view when it exists, so everything attached to it stays in place. On
     * first call it inflates the layout named in the arguments. That layout must contain a
     * gridView with a GridLayoutManager, a category strip and a provider strip; the casts throw
     * otherwise.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        // Reuse the layout that was inflated earlier
        rootView?.let {
            return it
        }
        // requireArguments throws when no arguments were set; getBundle and both newInstance
        // versions always put this key.
        val layoutID = requireArguments().getInt(KEY_FRAGMENT_LAYOUT)
        rootView = inflater.inflate(layoutID, container, false)
        if(rootView != null)
        {
            emptyView = rootView!!.findViewById(android.R.id.empty)
            val gridView = rootView!!.findViewById(R.id.gridView) as RecyclerView
            this.gridView = gridView
            gridLayoutManager = gridView.layoutManager as GridLayoutManager
            // Elevation depends on the strips' measured height, so it is rechecked after every
            // layout of the grid; the listener is the grid's own, so it goes with the page.
            gridView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                updateActionbarElevation()
            }

            // The same margin is applied on all four sides of each grid item.
            val itemDecoration = SpaceDecoration(
                resources.getDimensionPixelSize(R.dimen.grid_item_margin),
                SpaceDecoration.Direction.LEFT,
                SpaceDecoration.Direction.RIGHT,
                SpaceDecoration.Direction.TOP,
                SpaceDecoration.Direction.BOTTOM
            )
            gridView.addItemDecoration(itemDecoration)

            // CATEGORY FILTER
            categoryRecyclerView =
                rootView!!.findViewById(R.id.mss_filter_categories) as RecyclerView
            categoryRecyclerView?.let {
                val categoryLinearLayoutManager = LinearLayoutManager(activity)
                categoryLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
                it.layoutManager = categoryLinearLayoutManager
            }

            val listView = rootView!!.findViewById(R.id.hlv_media_providers) as RecyclerView
            providerRecyclerView = listView
            // Zero elevation keeps the strip flush under the action bar, whose elevation
            // updateActionbarElevation also drops to zero while a strip shows.
            listView.elevation = 0f
            listView.visibility = View.GONE
            val providerLinearLayoutManager = LinearLayoutManager(activity)
            providerLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
            listView.layoutManager = providerLinearLayoutManager
            // The show_provider flag decides the first visibility; updateProviderAdapter and
            // storeQueryState may hide the strip again later.
            listView.visibility =
                if (resources.getBoolean(R.bool.show_provider)) View.VISIBLE else View.GONE
        }
        return rootView
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = sDummyCallbacks
    }

    /**
     * Handles selection in an AdapterView whose id is the category strip. The chosen item becomes
     * the only selected category. purchasedOnly is set when it equals the adapter's purchased
     * category, and the filter is applied again.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        isResumed
        isInLayout
        when (parent.id) {
            R.id.mss_filter_categories -> {
                // && binds first: (no selection and position 0) or the same position again.
                // Example: after a fresh start, position 0 returns early and position 3 applies
                // the filter; choosing 3 once more then returns early.
                if (selectedCategories == null && position == 0 || position == lastSelectedPosition) {
                    return
                }
                lastSelectedPosition = position
                val genre = parent.getItemAtPosition(position) as MediaCategory
                genre.toString()
                val adapter = parent.adapter as CategoryFilterRRAdapter
                purchasedOnly = genre == adapter.purchasedMediaCategory
                selectedCategories = listOf(genre)
                applyCategoryFilter(
                    selectedCategories, selectedProviders,
                    null, purchasedOnly
                )
            }
        }
    }

    /**
     * The category strip and the result grid share this listener. A MediaCategory click filters
     * the grid by that category under the same repeat rules as onItemSelected; any other item
     * opens the detail screen.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        if (media is MediaCategory) {
            if (selectedCategories == null && position == 0 || position == lastSelectedPosition) {
                return
            }
            lastSelectedPosition = position
            val genre = genreAdapter?.getItem(position)
            genre.toString()
            // The category is compared with the genre adapter's purchased category to decide
            // purchasedOnly.
            purchasedOnly = genre == genreAdapter?.getPurchasedMediaCategory()
            selectedCategories = listOf(media)
            applyCategoryFilter(selectedCategories, selectedProviders,
                null, purchasedOnly)
        } else {
            try {
                val intent = Intent(activity, MovieDetailActivity::class.java)
                // The detail screen receives the item's resource href; its answer is handled in
                // onActivityResult.
                intent.putExtra(KEY_VOD_ITEM_LINK, media.resourceHref)
                startActivityForResult(intent, REQUEST_VIEW_VIDEO_CODE)
            } catch (e: IndexOutOfBoundsException) {
                Log.w(TAG, "Tried to show movie details on changing list")
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        selectedCategories = null
    }

    /**
     * The strips may have changed while the fragment was paused, so the elevation is recomputed.
     */
    override fun onResume() {
        super.onResume()
        updateActionbarElevation()
    }

    /**
     * Stores the new provider selection. One lock-code dialog opens for each selected provider
     * that needs conditional authorisation, and the filter is applied after a successful
     * authorisation. Without such providers the filter is applied right away.
     */
    override fun onUpdateProviderSelection(mediaProviders: Collection<MediaProvider>) {
        selectedProviders = mediaProviders.toList()
        val conditionalProviders = mediaProviders.filter { it.needsConditionalAuth() }
        if (conditionalProviders.isNotEmpty()) {
            for (provider in conditionalProviders) {
                showLockCodeDialog(provider) {
                        applyCategoryFilter(
                            selectedCategories,
                            selectedProviders,
                            null,
                            purchasedOnly
                        )
                }
            }
        } else {
            applyCategoryFilter(
                selectedCategories, selectedProviders,
                    null, purchasedOnly
            )
        }
    }

    /**
     * Rebuilds a filter from the stored query map and query link and loads it; nothing happens
     * before the first reply has stored the map. It adds categories as MUST, the providers, the
     * ordering and series grouping. Purchased-only asks for "vod" access and takes precedence over
     * the playable-only resource flag.
     */
    fun applyCategoryFilter(
        categories: Collection<MediaCategory>?,
        providers: Collection<MediaProvider>,
        orderBy: String?,
        purchasedOnly: Boolean
    ) {
        val query = queryMap ?: return
        queryMap.toString()
        val filter = MediaQueryFilter(query)
        filter.queryLink = queryLink
        filter.addCategoriesTerm(categories, Logic.MUST)
        filter.addProvidersTerm(providers)
        filter.setOrderByTerm(orderBy)
        filter.addTerm(GroupingTerm.SERIES)
        if (purchasedOnly) {
            filter.setAccessTerm("vod", "should")
        } else if (resources.getBoolean(R.bool.show_only_playable_vod)) {
            filter.setAccessTerm("open service", "should")
        }
        loadFilteredMedia(filter)
    }

    /**
     * Attaches or refreshes the result adapter. The last xrtv_views link named "extended" wins,
     * otherwise the representation's own link, and that link is added to linkHistory. The same
     * adapter already attached means another page was appended to it, so only a refresh and the
     * page count follow. A new adapter gets the empty view state, a fresh EndlessScrollListener
     * and this fragment as click listener.
     */
    private fun showVodResults(
        rvAdapter: VodMediaRVAdapter,
        representation: ReadableRepresentation
    ) {
        val viewLinks =
            representation.getLinksByRel(getString(R.string.xrtv_views))
        var nextLink = representation.resourceLink
        viewLinks
            .filter { it.name == "extended" }
            .forEach {
                nextLink = it
            }
        nextLink.href
        linkHistory.add(nextLink)
        if (gridView.adapter == rvAdapter) {
            rvAdapter.notifyDataSetChanged()
            // The first page goes through the other branch without counting. After clearGrid, the
            // 20th appended page brings scrollCount to 20 and removes the scroll listeners, so one
            // search shows at most 21 pages.
            if (++scrollCount >= 20) {
                gridView.clearOnScrollListeners()
            }
        } else {
            emptyView?.visibility = if (rvAdapter.itemCount > 0) View.GONE else View.VISIBLE
            // The listener is given the current vodTask, so further pages are loaded by the task
            // that made this adapter.
            val listener = EndlessScrollListener(vodTask, 10)
            gridView.addOnScrollListener(listener)
            gridView.adapter = rvAdapter
            rvAdapter.notifyDataSetChanged()
            rvAdapter.itemCount
            rvAdapter.setOnClickListener(this)
        }
        vodAdapter = rvAdapter
    }

    /**
     * Resets paging state and detaches the adapter. With vodAdapter null, the next onStart loads
     * again.
     */
    private fun clearGrid() {
        scrollCount = 0
        linkHistory.clear()
        gridView.clearOnScrollListeners()
        gridView.adapter = null
        vodAdapter = null
    }

    /**
     * Stores the new category adapter and sets this fragment as its click listener. The strip only
     * takes the new adapter while no category has been chosen, or the chosen one sits at position
     * 0. The strip shows only with more than two items: with two it is hidden.
     */
    private fun updateGenreAdapter(gAdapter: GenreRVAdapter?) {
        this.genreAdapter = gAdapter
        genreAdapter?.setOnClickListener(this)
        categoryRecyclerView?.let {
            if (selectedCategories == null || lastSelectedPosition == 0) {
                if (genreAdapter != null) {
                    genreAdapter = gAdapter
                    it.adapter = gAdapter
                }
            }
            if(genreAdapter != null){
            categoryRecyclerView?.visibility = if (genreAdapter!!.itemCount > 2) View.VISIBLE else View.GONE }
            updateActionbarElevation()
        }
    }

    /**
     * Attaches a new provider adapter with the current selection and this fragment as its
     * listener. If the current filter has a "provider" term, each of its space-separated values is
     * mapped to one of the adapter's providers. That mapping replaces the selection, and every
     * provider that needs conditional authorisation gets a lock-code dialog. Without such a term
     * the strip is hidden when it has one item or none.
     */
    private fun updateProviderAdapter(pAdapter: ProviderFilterRVAdapter) {
        providerRecyclerView?.let {
            val providerRV = it
        if (providerRV.adapter != pAdapter) {
            pAdapter.setSelectedMediaProvider(selectedProviders)
            pAdapter.setProviderAdapterListener(this@MediaGridFragment)
            providerAdapter = pAdapter
            providerRV.adapter = pAdapter
        }

        // Set to desired selection..
        val providerTerm = currentFilter.getTerm("provider")
        if (providerTerm != null) {
            // Splitting "a b " on a space gives "a", "b" and "", and dropLastWhile removes the
            // trailing empty value.
            val term = providerTerm.split(" ".toRegex()).dropLastWhile { it.isEmpty() }
            val filterProviders = ArrayList<MediaProvider>()
            for (t in term) {
                val provider = pAdapter.getProviderByTerm(t)
                if (provider != null) {
                    filterProviders.add(provider)
                }
            }
            selectedProviders = filterProviders
            val conditionalProviders = selectedProviders.filter {
                provider -> provider.needsConditionalAuth()
            }
            for (provider in conditionalProviders) {
                showLockCodeDialog(provider) {
                        applyCategoryFilter(
                            selectedCategories, selectedProviders,
                                null, purchasedOnly
                        )
                }
            }
            updateActionbarElevation()
            // This returns from the whole method, so with a provider term the visibility set by
            // storeQueryState is left unchanged.
            return
        } else if (providerAdapter != null) {
            providerRV.visibility = if (providerAdapter!!.itemCount <= 1) View.GONE else View.VISIBLE
        }
    }
        // Reached when there is no provider term, and also when the provider strip does not exist.
        updateActionbarElevation()
    }

    /**
     * Asks for a numeric, masked lock code. OK posts it for the provider and then runs the given
     * function if authorisation succeeds; Cancel closes the dialog and nothing else happens. No
     * dialog is shown while detached.
     */
    fun showLockCodeDialog(provider: MediaProvider, function: () -> Unit) {
        val activity = activity ?: return
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(StringService.getText(activity, R.string.title_lock_code_dialog))
        builder.setMessage(StringService.getText(activity, R.string.title_sub_lock_code_dialog))

        // Set up the input
        val input = EditText(builder.context)
        // Specify the type of input expected; this sets the input as a
        // numeric password, and will mask the text
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        builder.setView(input)

        // Set up the buttons
        builder.setPositiveButton("OK") { _, _ ->
            val lockCode = input.text.toString()
            // The coroutine belongs to the fragment's lifecycle scope, so it is cancelled when the
            // fragment is destroyed.
            lifecycleScope.launch {
                sendAuthorizationForm(provider, lockCode) { function() }
            }
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        builder.show()
    }
    /**
     * Sets the action bar flat while a filter strip shows under it: either the provider strip is
     * visible with a measured height above zero, or the category strip is visible with more than
     * two items. Otherwise the standard material elevation is used. The host activity must be a
     * DataAccessActivity, or the cast throws.
     */
    private fun updateActionbarElevation() {
        val providerRV = providerRecyclerView
        val genreRV = categoryRecyclerView
        var visible = providerRV != null && providerRV.visibility == View.VISIBLE
                && providerRV.height > 0
        visible = visible || genreRV != null && genreRV.visibility == View.VISIBLE
                && genreAdapter != null && genreAdapter!!.itemCount > 2
        if (visible) {
            (activity as DataAccessActivity).setActionbarElevation(0f)
        } else {
            val elevation = resources.getDimension(R.dimen.abc_action_bar_elevation_material)
            (activity as DataAccessActivity).setActionbarElevation(elevation)
        }
    }

    /**
     * Acts only while queryMap is null, so the first reply fixes currentFilter, queryMap and
     * queryLink for the rest of the fragment's life. A provider term already present in that reply
     * hides the provider strip.
     */
    private fun storeQueryState(rr: ReadableRepresentation) {
        if (queryMap == null) {
            // Copy available params into the content filter instance
            currentFilter = MediaQueryFilter(rr)
            if (currentFilter.hasTerm("provider")) {
                providerRecyclerView?.visibility = View.GONE
            }

            // The reply must carry a "query" object; the non-null cast throws otherwise.
            queryMap = rr.getValue("query") as Map<*, *>
            queryLink = rr.getLinkByRel(getString(R.string.xrtv_query))
        }
    }

    companion object {
        private const val TAG = "MediaGridFragment"

        private const val KEY_FRAGMENT_LAYOUT = "fragment_layout"
        private const val KEY_FRAGMENT_BASE_URL = "fragment_base_url"
        private const val KEY_FRAGMENT_CATEGORY_LEVEL = "fragment_category_level"
        private const val KEY_FILTERS = "filters"
        private const val KEY_QUERY_LINK = "query_link"
        private const val KEY_VOD_ITEM_LINK = "media_item_link"
        private const val REQUEST_VIEW_VIDEO_CODE = 2
        /**
         * These result types double as task IDs; they differ from IDs 0 and 5, which are used for
         * the entry and form lookups.
         */
        private const val RESULT_TYPE_SEARCH_OPTIONS = 1
        private const val RESULT_TYPE_SEARCH = 2

        /**
         * Used while no activity is attached, so callback calls have no effect then.
         */
        private val sDummyCallbacks: Callbacks = object : Callbacks {
            override fun onItemDetailsSelected(mediaItem: Media) {}

            override fun onItemPlay(mediaItem: Media) {}
            override fun onOpenBucket(mediaBucket: MediaBucket<*>) {}
        }

        /**
         * Builds the same arguments as the newInstance versions, for callers that create the
         * fragment themselves. With a filter, its terms are stored as JSON and its query link as
         * an href; a null href makes onCreate fall back to HttpClientHelper's media query link.
         */
        fun getBundle(
            layout: Int,
            mediaBase: String,
            categoryLevelFilter: String,
            filter: MediaQueryFilter? = null
        ): Bundle {
            return Bundle().also {
                it.putInt(KEY_FRAGMENT_LAYOUT, layout)
                it.putString(KEY_FRAGMENT_BASE_URL, mediaBase)
                it.putString(KEY_FRAGMENT_CATEGORY_LEVEL, categoryLevelFilter)
                if (filter != null) {
                    val terms = filter.terms
                    it.putString(KEY_FILTERS, Json.encodeToString(terms))
                    val queryLink = filter.queryLink?.href
                    it.putString(KEY_QUERY_LINK, queryLink)
                }
            }
        }

        /**
         * With a filter, onStart searches with it directly instead of fetching the base URL.
         */
        fun newInstance(
            layout: Int,
            mediaBase: String,
            filter: MediaQueryFilter,
            categoryLevelFilter: String
        ): MediaGridFragment {
            val fragment = MediaGridFragment()
            val arguments = Bundle()
            arguments.putInt(KEY_FRAGMENT_LAYOUT, layout)
            arguments.putString(KEY_FRAGMENT_BASE_URL, mediaBase)
            arguments.putString(KEY_FRAGMENT_CATEGORY_LEVEL, categoryLevelFilter)
            val terms = filter.terms
            arguments.putString(KEY_FILTERS, Json.encodeToString(terms))
            val queryLink = filter.queryLink?.href
            arguments.putString(KEY_QUERY_LINK, queryLink)
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Without a filter, onStart fetches the base URL and handles its reply as the search form.
         */
        fun newInstance(
            layout: Int,
            mediaBase: String,
            categoryLevelFilter: String
        ): MediaGridFragment {
            val fragment = MediaGridFragment()
            val arguments = Bundle()
            arguments.putInt(KEY_FRAGMENT_LAYOUT, layout)
            arguments.putString(KEY_FRAGMENT_BASE_URL, mediaBase)
            arguments.putString(KEY_FRAGMENT_CATEGORY_LEVEL, categoryLevelFilter)
            fragment.arguments = arguments
            return fragment
        }
    }
}
