/*
 * Builds a leanback search screen whose result rows come from child paginated fragments, one per
 * supported filter context. onCreate reads the contexts, prepares the shared collections and
 * starts loader 0, which fetches the service root and follows the media link. onLoadFinished then
 * reads the query-form link from that response, adds a headless child fragment per context and
 * shows its adapter as a row. Submitting a query rebuilds each child's filter context with the
 * query text and reloads it, and clicks go through the selector registered for the clicked row's
 * adapter.
 */
package fi.lanrovia.hbx.api.client.tv.view.search

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.SearchSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.AutoCompleteViewModel
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.view.main.PaginatedAdapterFragment
import fi.lanrovia.hbx.api.client.tv.view.main.ProgramAdapterFragment
import fi.lanrovia.hbx.api.client.tv.view.main.RecordingAdapterFragment
import fi.lanrovia.hbx.api.client.tv.view.main.VodAdapterFragment
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.client.util.AndroidUtil
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.Transform
import kotlinx.coroutines.Job
import org.koin.android.ext.android.inject

class SearchFragment : SearchSupportFragment(), SearchSupportFragment.SearchResultProvider, LoaderManager.LoaderCallbacks<HalResponse<*>> {

    companion object {
        const val TAG = "SearchFragment"
        const val KEY_TITLE = "title"
        const val KEY_CONTEXTS = "contexts"
    }

    lateinit var backgroundManager: BackgroundManager
    lateinit var displayMetrics: DisplayMetrics
    /**
     * Href of the query-form relation from loader 0's response, handed to every child fragment as
     * its "mediaQueryLink" argument.
     */
    private var mediaQueryLink: String? = null
    var filterContexts: List<FilterContext>? = null
    private var resultsAdapter: ArrayObjectAdapter? = null

    /**
     * Maps each child fragment's row adapter to that fragment's click selector so
     * ItemClickListener can dispatch by row; refilled on every successful load.
     */
    private var clickListeners: HashMap<ObjectAdapter, ClickListenerSelector>? = null
    var fragments: HashSet<PaginatedAdapterFragment>? = null
    private val autocompleteViewModel by inject<AutoCompleteViewModel>()
    private var suggestionsJob: Job? = null

    // region loader interface

    override fun onCreateLoader(id: Int, args: Bundle?): HalLoader {
        return when (id) {
            // Loader 0 requests the service URL, then follows the link named "xrtv:" plus the
            // hal_media string resource; onLoadFinished casts the resulting body to
            // ReadableRepresentation.
            0 -> HalRequest.builder<ReadableRepresentation>().method(HalRequest.Method.GET).path(HttpClientHelper.getServiceUrl(requireContext()))
                .transform(Transform.TRANSFORM_NOOP).then(HalRequest.thenOpenLinkByName("xrtv:" + getString(R.string.hal_media))).build()
                .toLoader(activity)
            else -> HalRequest.builder<ReadableRepresentation>().build().toLoader(activity)
        }
    }

    override fun onLoadFinished(loader: Loader<HalResponse<*>>, data: HalResponse<*>?) {
        // Only loader 0 results are handled; a null body leaves the existing rows, fragments and
        // listeners untouched.
        if (data != null && !loader.isReset && loader.id == 0) {
            if (data.body == null) {
                return
            }
            // Clear old results if any
            resultsAdapter!!.clear()
            fragments!!.clear()
            clickListeners!!.clear()

            // Find query form link
            val queryLink = (data.body as ReadableRepresentation).getLinkByRel(getString(R.string.xrtv_query_form))
            queryLink?.let {
                mediaQueryLink = it.href
                // filterContexts must have been set from the arguments, or this throws. Each
                // context yields at most one row, appended in list order, so rows appear in the
                // same order as the contexts.
                for (filterContext in filterContexts!!) {
                    // Check if this fragment is detached or removed
                    if (isDetached || isRemoving) {
                        Log.w(TAG, "Running fragment is ${if (isDetached) "detached" else "removed"}")
                    }

                    // Create fragment arguments
                    val bundle = Bundle()

                    // Pick the fragment type by profile; unknown profiles are skipped
                    val fragment: PaginatedAdapterFragment =
                        when (filterContext.profile) {
                            FilterContext.Profile.VOD -> VodAdapterFragment()
                            FilterContext.Profile.PROGRAM -> ProgramAdapterFragment()
                            FilterContext.Profile.RECORDING -> RecordingAdapterFragment()
                            else -> continue
                        }

                    // Add filter context
                    bundle.putSerializable("filterContext", filterContext)

                    // Add media query form link
                    bundle.putString("mediaQueryLink", mediaQueryLink)

                    // Postpone initial loading -variable
                    bundle.putBoolean("postpone", true)

                    // Add argument bundle to fragment
                    fragment.arguments = bundle

                    // Add to child fragment manager
                    childFragmentManager.beginTransaction().add(fragment, null).commit()

                    // Execute now --> ensures fragment is ready
                    childFragmentManager.executePendingTransactions()

                    // Get the fragment's adapter
                    val rowsAdapter = fragment.adapter

                    // Add click listener to selector
                    val listener = fragment.clickListenerSelector
                    // Keyed by the same adapter object the ListRow below wraps, which is what
                    // ItemClickListener reads back from the clicked row.
                    clickListeners!![rowsAdapter] = listener

                    // Add fragment to set
                    fragments!!.add(fragment)

                    // Add row to result adapter
                    val listRow = ListRow(HeaderItem(filterContext.title), rowsAdapter)
                    resultsAdapter!!.add(listRow)
                }
            }
        }
    }

    override fun onLoaderReset(loader: Loader<HalResponse<*>>) {
        when (loader.id) {
            // Nothing is released on reset; rows stay until the next successful load clears them.
            0 -> {}
        }
    }

    // endregion

    override fun getResultsAdapter(): ArrayObjectAdapter {
        // Non-null only after onCreate, which creates the adapter before setSearchResultProvider
        // registers this fragment.
        return resultsAdapter!!
    }

    /**
     * True as soon as any child adapter holds an item; false when every child is empty or none
     * exist yet, as before loader 0 finishes.
     */
    fun hasResults(): Boolean {
        for (fragment in fragments!!) {
            val adapter: ObjectAdapter = fragment.adapter
            if (adapter.size() > 0) {
                return true
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before the loader starts below, since onLoadFinished, hasResults and the click
        // listener dereference them with !!.
        clickListeners = HashMap()
        fragments = HashSet()
        val arguments = this.arguments!!
        // Expects a serialized List<FilterContext> under KEY_CONTEXTS, as SearchActivity forwards
        // from its intent; the title defaults to empty.
        filterContexts = (arguments.getSerializable(KEY_CONTEXTS) as List<FilterContext>?)
        title = arguments.getString(KEY_TITLE, "")

        resultsAdapter = ArrayObjectAdapter(ListRowPresenter())

        setSearchResultProvider(this)

        setOnItemViewClickedListener(ItemClickListener())

        // Without the audio permission, voice input runs the recognizer intent as an activity with
        // request code 0, whose result onActivityResult feeds back through setSearchQuery with
        // submit set.
        if (!AndroidUtil.hasPermission(activity, Manifest.permission.RECORD_AUDIO)) {
            setSpeechRecognitionCallback {
                startActivityForResult(recognizerIntent, 0)
            }
        }
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    override fun onStart() {
        super.onStart()
        // The theme background is set each start, and the manager is attached to the window only
        // if not already attached.
        backgroundManager = BackgroundManager.getInstance(activity)
        backgroundManager.setThemeDrawableResourceId(R.drawable.tv_default_background)
        if (!backgroundManager.isAttached) {
            backgroundManager.attach(requireActivity().window)
        }

        displayMetrics = DisplayMetrics()
        val display = requireActivity().windowManager.defaultDisplay
        display.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        val context = requireContext()
        // The background is sized to the full display in pixels.
        AndroidTvUtil.setBackground(context, backgroundManager, null, width, height)

        // Suggestions are collected on the activity's lifecycle scope; the job is kept so onStop
        // can cancel it, leaving at most one collector per start and stop.
        suggestionsJob = requireActivity().lifecycleScope.launchWhenCreated {
            autocompleteViewModel.searchSuggestionsCursorFlow.collect(
                SearchSuggestionsCollector(this@SearchFragment))
        }
    }

    override fun onStop() {
        // Undoes onStart: the background manager is released and the suggestion collector
        // cancelled, so the next onStart attaches and launches afresh.
        backgroundManager.release()
        suggestionsJob?.cancel()
        suggestionsJob = null
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 0, the recognizer started above, is handled; a cancelled recognition
        // is ignored.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                setSearchQuery(data, true)
            }
        }
    }

    override fun onQueryTextChange(newQuery: String): Boolean {
        // Typing triggers no search; the rows reload only on submit.
        return false
    }

    /**
     * Searches with given query for every configured fragment adapter
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        // Each child's current filter context is copied with the submitted text set as its query,
        // then the child reloads with that copy.
        for (fragment in fragments!!) {
            val context = fragment.filterContext.buildUpon().query(query).build()
            fragment.reloadWithContext(context)
        }
        return false
    }

    /**
     * Dispatches a click to the selector registered for the row's adapter; rows that are not
     * ListRows, and adapters without a registered selector, are ignored.
     */
    inner class ItemClickListener : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder, item: Any, rowViewHolder: RowPresenter.ViewHolder, row: Row) {
            if (row is ListRow) {
                val adapter: ObjectAdapter = row.adapter
                val clickListener: ClickListenerSelector? = clickListeners!![adapter]
                clickListener?.onItemClicked(itemViewHolder, item, rowViewHolder, row)
            }
        }
    }


}
