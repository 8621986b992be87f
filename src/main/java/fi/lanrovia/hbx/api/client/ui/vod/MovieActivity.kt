/*
 * Shows a grid of media from a HAL service, filtered by the providers, categories and order passed
 * in the launching intent's settings bundle. Every intent goes through handleIntent. An
 * open-document intent shows a grid for a given URI. A search intent builds a filter from the
 * fragment currently shown. Any other intent calls loadContent, which fetches the media base, then
 * the choice link matching "profile:vd" under task id 3, before building the filter and showing
 * the grid. Bucket clicks replace the grid with a series listing, naming the back-stack entry
 * after the previous action-bar title.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import android.content.Context
import android.app.SearchManager
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.SearchableRRFragment
import fi.lanrovia.hbx.api.client.models.AutoCompleteViewModel
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.provider.HbxItem
import java.util.LinkedList
import v7.BackStackChangeListener

class MovieActivity : DataAccessActivity(), MediaGridFragment.Callbacks, MediaGroupGridFragment.CollectionOnClickListener {
	/**
	 * Null until task 3 returns. handleIntent never clears it, so a later non-search intent reuses
	 * the cached base and only rebuilds the filter.
	 */
	protected var vodBaseRepresentation: ReadableRepresentation? = null

	private var order: String? = null
	var mMediaGridFragment: MediaGridFragment? = null

	private lateinit var searchView: SearchView

	/**
	 * An empty list means createFilter adds no term for it.
	 */
	private var selectedProviders: List<String> = listOf()
	private var selectedCategories: List<String> = listOf()

	override fun handleIntent(intent: Intent) {
		super.handleIntent(intent)

		// These are reset on every intent so the extras of an earlier intent never carry into this
		// one.
		selectedProviders = LinkedList<String>()
		selectedCategories = LinkedList<String>()
		order = null
		var uri: String? = null

		val arguments = intent.getBundleExtra("activity_settings_array")
		if (arguments != null) {
			if (arguments.containsKey("selectedProviders")) {
				selectedProviders = HbxItem.collectionStringToArrayWithOptionalPrefix(arguments.getString("selectedProviders"), "pv-").toList()
			}

			if (arguments.containsKey("selectedCategories")) {
				selectedCategories = HbxItem.collectionStringToArrayWithOptionalPrefix(arguments.getString("selectedCategories"), "ct-").toList()
			}

			if (arguments.containsKey("order")) {
				order = arguments.getString("order")
			}
		}

		// The method returns here only when the URI extra is present; without it, control falls
		// through to loadContent.
		if (Intent.ACTION_OPEN_DOCUMENT == intent.action) {
			uri = intent.getStringExtra(ARG_CONTENT_DATA_URI)
			if (uri != null) {
				if (!isFinishing && !isDestroyed) {
					val mediaQueryTerm = MediaCategoryLevelTerm.GENRE.getTerm()
					mMediaGridFragment = MediaGridFragment.newInstance(R.layout.fragment_movie_grid, uri, mediaQueryTerm)
					supportFragmentManager.beginTransaction()
							.replace(R.id.movie_grid_container, mMediaGridFragment!!)
							.commitAllowingStateLoss()
					// Running the transaction now lets findFragmentById in applySearch see the new
					// grid at once.
					supportFragmentManager.executePendingTransactions()
				}
			}

			if (uri != null) {
				return
			}
		} else if (Intent.ACTION_SEARCH == intent.action) {
			// The search branch never loads content. If the current fragment lacks a filter or
			// query link, applySearch changes nothing.
			val query = intent.getStringExtra(SearchManager.QUERY)
			applySearch(query)

			return
		}

		loadContent()
	}

	/**
	 * Returns null until the base is loaded. For example, categories [a, b], no providers and a
	 * null order give one SHOULD category term plus SERIES grouping. Every non-null filter ends
	 * with GroupingTerm.SERIES.
	 */
	private fun createFilter(): MediaQueryFilter? {
		if (vodBaseRepresentation == null) return null

		val mediaQueryFilter = MediaQueryFilter(vodBaseRepresentation!!.getValue("query") as Map<*, *>)
		mediaQueryFilter.queryLink = vodBaseRepresentation!!.getLinkByRel(getString(R.string.xrtv_query))

		if (selectedCategories.isNotEmpty()) {
			//VOD media can have multiple categories. We are using SHOULD logic so that media that has either one will be returned.
			mediaQueryFilter.addTerm(CategoryTerm.of(selectedCategories), Logic.SHOULD)
		}
		if (selectedProviders.isNotEmpty()) {
			mediaQueryFilter.addTerm(ProviderTerm.of(selectedProviders))
		}
		// isNullOrEmpty skips both null and "", so an empty order extra adds no order term.
		if (!Strings.isNullOrEmpty(order)) {
			mediaQueryFilter.addTerm(OrderTerm.of(order!!))
		}
		mediaQueryFilter.addTerm(GroupingTerm.SERIES)

		return mediaQueryFilter
	}

	/**
	 * Works only when the container holds a SearchableRRFragment. The filter is rebuilt from that
	 * fragment's filter, then given the VOD profile, the search term and series grouping.
	 */
	fun applySearch(query: String?) {
		val movieGridFragment: Fragment? = supportFragmentManager
				.findFragmentById(R.id.movie_grid_container)
		var queryLink: Link? = null
		var filter: MediaQueryFilter? = null
		if (movieGridFragment is SearchableRRFragment) {
			filter = MediaQueryFilter(movieGridFragment.filter)
			queryLink = movieGridFragment.queryLink
		}

		if (queryLink != null && filter != null) {
			filter.setProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
			filter.addTerm(SearchTerm.of(query), Logic.SHOULD)
			filter.addTerm(GroupingTerm.SERIES)

			// A null query yields an empty title, and the old listing stays reachable through
			// back.
			showSeriesListing(query ?: "", queryLink, filter, true)
			val actionBar = supportActionBar
			actionBar?.title = query
		}
	}

	/**
	 * @param title title of the new screen
	 * @param queryLink link of the listing to open
	 * @param filter form filter
	 * @param addToBackStack if true add old title to the fragment back stack
	 */
	private fun showSeriesListing(title: String?, queryLink: Link, filter: MediaQueryFilter?, addToBackStack: Boolean) {
		// Only finishing is checked here, unlike showMovieGrid, which also checks isDestroyed.
		if (isFinishing) return

		val fragment = MediaGroupGridFragment.newInstance(R.layout.fragment_series_listing, queryLink.href, filter)
		val beginTransaction = supportFragmentManager.beginTransaction()
				.replace(R.id.movie_grid_container, fragment)

		if (addToBackStack) {
			// The back-stack entry's name carries the title shown before the switch; the activity
			// title is used when the action bar has none.
			val title1 = supportActionBar?.title ?: getTitle()
			beginTransaction.addToBackStack(title1.toString())
		}
		val actionBar = supportActionBar
		actionBar?.title = title

		beginTransaction.commitAllowingStateLoss()
		supportFragmentManager.executePendingTransactions()
		// The listener is set after the pending transactions run, so the fragment is already in
		// place when it is attached.
		fragment.setCollectionOnClickListener(this)
	}

	/**
	 * Both the base and the filter must be non-null, or the !! operators throw. Each caller meets
	 * this: loadContent calls it only with a loaded base, and the task 3 branch runs only when its
	 * body was non-null.
	 */
	private fun showMovieGrid(filter: MediaQueryFilter?) {
		if (!isFinishing && !isDestroyed) {
			mMediaGridFragment = MediaGridFragment.newInstance(
					R.layout.fragment_movie_grid, vodBaseRepresentation!!.resourceLink.href, filter!!,
					MediaCategoryLevelTerm.GENRE.getTerm()
			)
			supportFragmentManager.beginTransaction()
					.replace(R.id.movie_grid_container, mMediaGridFragment!!)
					.commitAllowingStateLoss()
			supportFragmentManager.executePendingTransactions()
		}
	}

	override fun initData() {

	}

	fun loadContent() {
		if (vodBaseRepresentation == null) {
			// Step one of two: the media base comes from the service URL, and
			// onAsyncHALContentTaskDone picks the next request from its choice links.
			AsyncHALContentTask(this as Context, R.id.async_task_media_base).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					HttpClientHelper.getServiceUrl(this), getString(R.string.hal_media)
			)
		} else {
			showMovieGrid(createFilter())
		}
	}

	/**
	 * Returns false in every case, including after handling a result, once super has accepted it.
	 */
	override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, halResponse: HalResponse<ReadableRepresentation>): Boolean {
		if (!super.onAsyncHALContentTaskDone(taskID, result, halResponse)) {
			return false
		}

		val rr = halResponse.body
		// Without the media base or the VOD choice nothing can be shown, so the screen closes.
		if (rr == null && (taskID == R.id.async_task_media_base || taskID == 3)) {
			Toast.makeText(this, StringService.getText(this, R.string.error_no_network_connection), Toast.LENGTH_SHORT).show()
			finish()
			return false
		}

		when (taskID) {
			3 -> {
				vodBaseRepresentation = rr
				val filter = createFilter()
				// The query link is set again from the same base, replacing whatever createFilter
				// set.
				filter?.queryLink = vodBaseRepresentation?.getLinkByRel(getString(R.string.xrtv_query))
				showMovieGrid(filter)
			}
			// A link is followed only when its whole name matches the pattern. If several links
			// match, each starts its own task 3, and each result replaces the grid.
			R.id.async_task_media_base -> rr?.getLinksByRel("xrtv:choices").orEmpty().forEach { l ->
				val rel = l.name

				if (Regex("profile:vd").matches(rel)) {
					AsyncHALContentTask(this as Context, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, l.href)
				}
			}
		}

		return false
	}

	override fun onCollectionClick(mediaBucket: MediaBucket<*>, autoOpened: Boolean) {
		// A season link wins over the bucket's own media link.
		var link = mediaBucket.optionalSeasonMediaLink
		if (link == null) {
			link = mediaBucket.mediaLink
		}

		if (link != null) {
			// An auto-opened bucket is not pushed on the back stack, so back skips it. Listings
			// opened this way get no filter.
			showSeriesListing(mediaBucket.name, link, filter = null, addToBackStack = !autoOpened)
		} else {
			Log.w(TAG, "$mediaBucket has no link to open")
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_movie_grid)
		supportActionBar?.elevation = 0f
		supportFragmentManager.addOnBackStackChangedListener(BackStackChangeListener(this))
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.search_menu, menu)
		searchFunctions.setupSearch(this, menu)

		searchView = searchFunctions.getSearchActionView(menu)
		searchFunctions.suggestionsDomain = AutoCompleteViewModel.SuggestionsDomain.VOD

		// Each submitted query reaches applySearch through SearchQueryCollector while the activity
		// is at least created.
		lifecycleScope.launchWhenCreated {
			searchFunctions.querySubmitFlowManual.collect(SearchQueryCollector(this@MovieActivity))
		}

		return super.onCreateOptionsMenu(menu)
	}

	override fun onDestroy() {
		HalReader.clearElevatedAuthTokens()
		super.onDestroy()
	}

	override fun onItemDetailsSelected(mediaItem: Media) {

	}

	override fun onItemPlay(mediaItem: Media) {
		// TODO Media not used
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		handleIntent(intent)
	}

	override fun onOpenBucket(mediaBucket: MediaBucket<*>) {
		onCollectionClick(mediaBucket, false)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Up acts like back when the drawer indicator is off, and the title comes from the back
		// stack only while search is collapsed.
		if (android.R.id.home == item.itemId && !drawerIndicatorEnabled) {
			if (searchView.isIconified) {
				setTitleFromBackStack()
			}
			onBackPressed()

			return true
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onResume() {
		super.onResume()
		setCurrentScreenName("Movies")
	}

	override fun onBackPressed() {
		// Relies on onCreateOptionsMenu having set searchView; the lateinit property throws if
		// read before then.
		if (searchView.isIconified) {
			setTitleFromBackStack()
		}
		super.onBackPressed()
	}

	companion object {
		val TAG: String = MovieActivity::class.java.simpleName
		const val ARG_CONTENT_DATA_URI = "content_data_uri"
	}
}
