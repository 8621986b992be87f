/*
 * Runs the series browsing screen, swapping a single grid container between a filtered media grid
 * and grouped series listings. handleIntent first reads optional provider, category and order
 * settings into fields, then picks one of three paths: a search, a listing opened from a content
 * URI, or the initial video-on-demand series grid. Submitted menu queries reach search through
 * SeriesSearchQueryCollector. Collection clicks from attached MediaGroupGridFragments go to
 * onCollectionClick, which opens the next listing through showSeriesListing and replaceFragment
 * and updates the section title.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentOnAttachListener
import androidx.lifecycle.lifecycleScope

import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.SearchableRRFragment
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
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.provider.HbxItem

import org.koin.androidx.fragment.android.setupKoinFragmentFactory

import app.listeners.BackStackTitleListener

class SeriesActivity : DataAccessActivity(),
    MediaGroupGridFragment.CollectionOnClickListener,
    MediaGridFragment.Callbacks,
    FragmentOnAttachListener {

    /**
     * Filled by handleIntent from the "selectedProviders" setting and kept across intents that
     * lack that key; the filter gets a provider term only when this list is non-empty, and the
     * same holds for the categories below.
     */
    val selectedProviders = ArrayList<String>()
    val selectedCategories = ArrayList<String>()

    companion object {
        private const val TAG = "MovieActivity"

        // Intent extra read for ACTION_OPEN_DOCUMENT; its string becomes the href of the listing's
        // link.
        const val ARG_CONTENT_DATA_URI = "content_data_uri"
    }

    /**
     * Assigned in onCreate and redrawn after each back press.
     */
    private lateinit var mGridContainerView: View

    /**
     * Null or empty means no OrderTerm is added to the initial filter.
     */
    private var sortOrder: String? = null

    override fun initData() { }

    /**
     * The settings bundle is parsed before the action check so the initial-grid filter below uses
     * the values from this same intent.
     */
    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        if (intent.hasExtra("activity_settings_array")) {
            val options = intent.getBundleExtra("activity_settings_array")
            options?.also {
                if (it.containsKey("selectedProviders")) {
                    selectedProviders.clear()
                    selectedProviders.addAll(
                        HbxItem.collectionStringToArrayWithOptionalPrefix(
                            it.getString("selectedProviders"),
                            "pv-"
                        )
                    )
                }
                if (it.containsKey("selectedCategories")) {
                    selectedCategories.clear()
                    selectedCategories.addAll(
                        HbxItem.collectionStringToArrayWithOptionalPrefix(
                            it.getString("selectedCategories"),
                            "ct-"
                        )
                    )
                }
                if (it.containsKey("order")) {
                    sortOrder = it.getString("order")
                }
            }
        }
        if ((intent.action == Intent.ACTION_SEARCH)) {

            search(intent.getStringExtra(SearchManager.QUERY))

        } else if ((intent.action == Intent.ACTION_OPEN_DOCUMENT)) {

            val contentDataUri = intent.getStringExtra(ARG_CONTENT_DATA_URI)
            val contentData = Link(null, contentDataUri)

            // Passed false, so nothing is pushed on the back stack, and replaceFragment drops the
            // last fragment when more than one exists.
            showSeriesListing(
                intent.getStringExtra("activity_name") ?: "",
                contentData,
                null,
                false
            )

        } else {

            // Example: categories ["a"], no providers, order "x" gives profile VIDEO_ON_DEMAND, a
            // MUST category term, SERIES grouping and an order term, with no provider term.
            val filter = MediaQueryFilter(HttpClientHelper.getMediaQueryLink(this))
            filter.setProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
            if (selectedCategories.isNotEmpty()) {
                filter.addTerm(CategoryTerm.of(selectedCategories), Logic.MUST)
            }
            if (selectedProviders.isNotEmpty()) {
                filter.addTerm(ProviderTerm.of(selectedProviders))
            }

            filter.addTerm(GroupingTerm.SERIES)
            if (!Strings.isNullOrEmpty(sortOrder)) {
                filter.addTerm(OrderTerm.of(sortOrder))
            }

            // Its href and the genre level term go into the grid bundle together with the filter.
            val mediaBase = HttpClientHelper.getMediaQueryLink(this)
            if (!isFinishing()) {
                val href: String = mediaBase.href
                val term: String = MediaCategoryLevelTerm.GENRE.getTerm()

                // Set the first fragment on stage.
                replaceFragment(
                    false,
                    MediaGridFragment::class.java,
                    MediaGridFragment.getBundle(
                        R.layout.fragment_movie_grid,
                        href,
                        term,
                        filter
                    ),
                    mTitle.toString()
                )
            }
        }
    }

    /**
     * Does nothing unless the container holds a SearchableRRFragment that returns a non-null query
     * link; in that case the title is also left unchanged.
     */
    fun search(query: String?) {

        val currentFragment = supportFragmentManager.findFragmentById(R.id.movie_grid_container)

        var filter: MediaQueryFilter? = null
        var link: Link? = null
        if (currentFragment is SearchableRRFragment) {
            filter = MediaQueryFilter(currentFragment.getFilter())
            link = currentFragment.getQueryLink()
        }

        if (link != null && filter != null) {

            filter.setProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
            // The query is a SHOULD term, and the new listing is pushed on the back stack with the
            // query as its title.
            filter.addTerm(SearchTerm.of(query), Logic.SHOULD)
            filter.addTerm(GroupingTerm.SERIES)

            showSeriesListing(query ?: "", link, filter, true)

            supportActionBar?.title = query
        }
    }

    /**
     * With back stack: reordering is allowed and the entry is named after the tag of the last
     * DataAccessFragment, and last throws if there is none. Without it: when more than one
     * fragment exists the last is removed, e.g. [grid, listing] loses the listing, before the
     * container content is replaced.
     */
    fun replaceFragment(
        addToBackStack: Boolean,
        fragmentClass: Class<out Fragment>,
        bundle: Bundle,
        tag: String
    ) {

        val sfm = supportFragmentManager
        val ft = sfm.beginTransaction()

        if (addToBackStack) {
            ft.setReorderingAllowed(true)
            val frag = sfm.fragments.last { f -> f is DataAccessFragment }
            ft.addToBackStack(frag.tag)
        } else {
            sfm.fragments.apply {
                if (size > 1) {
                    ft.remove(last())
                }
            }
        }

        ft.replace(R.id.movie_grid_container, fragmentClass, bundle, tag)
        ft.commit()
    }

    /**
     * Returns early while finishing so no transaction is started on a closing activity;
     * onSectionAttached runs after the replace with the same title.
     */
    fun showSeriesListing(
        title: String,
        link: Link,
        filter: MediaQueryFilter?,
        addToBackStack: Boolean
    ) {

        if (isFinishing()) {
            return
        }

        val href: String = (link.href)

        // Set the second fragment on stage.
        replaceFragment(
            addToBackStack,
            MediaGroupGridFragment::class.java,
            MediaGroupGridFragment.getBundle(
                R.layout.fragment_series_listing,
                href,
                filter
            ),
            title
        )
        onSectionAttached(title)
    }

    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // ensure DI (Koin)
        setupKoinFragmentFactory()

        setContentView(R.layout.activity_movie_grid)
        supportActionBar?.apply { elevation = 0.0f }

        supportFragmentManager.addOnBackStackChangedListener(
                BackStackTitleListener(
                        this,
                        1
                )
        )

        mGridContainerView = findViewById(R.id.movie_grid_container)
        // Registered so onAttachFragment can hand this activity to each attaching
        // MediaGroupGridFragment as its click listener.
        supportFragmentManager.addFragmentOnAttachListener(this)
    }

    /**
     * searchView is only assigned here, and onBackPressed and onOptionsItemSelected read it, so
     * they rely on the menu having been created; each call also starts another collection of
     * submitted queries.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)

        searchFunctions.setupSearch(this, menu)
        searchView = searchFunctions.getSearchActionView(menu)

        lifecycleScope.launchWhenCreated {
            searchFunctions.querySubmitFlowManual.collect(SeriesSearchQueryCollector(this@SeriesActivity))
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Elevated auth tokens are cleared on destroy.
        HalReader.clearElevatedAuthTokens()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        response: HalResponse<ReadableRepresentation>
    ): Boolean {

        super.onAsyncHALContentTaskDone(taskID, result, response)
        val body = response.body

        // A missing body for the media base task or task 3 shows a no-network toast and closes the
        // activity.
        if (body == null && (taskID == R.id.async_task_media_base || taskID == 3)) {
            Toast.makeText(
                this@SeriesActivity,
                StringService.getText(
                    this@SeriesActivity,
                    R.string.error_no_network_connection
                ),
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return false
        }

        if (taskID == R.id.async_task_media_base) {

            // body cannot be null here because the null case for this task ID returned above.
            for (aLink in body!!.getLinksByRel("xrtv:choices")) {
                // The match result is currently not used.
                Regex("profile:vd").matches(aLink.name)
            }
        }

        return false
    }

    override fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        // Only MediaGroupGridFragment instances that are not MediaGridFragment get this activity
        // as their collection listener.
        if (fragment !is MediaGridFragment && fragment is MediaGroupGridFragment) {
            fragment.setCollectionOnClickListener(this)
        }
    }

    /**
     * The title is restored from the back stack only while the search view is collapsed; after the
     * default back handling the grid container is redrawn.
     */
    override fun onBackPressed() {
        if (searchView.isIconified) {
            setTitleFromBackStack()
        }
        super.onBackPressed()
        mGridContainerView.invalidate()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId


        // With the drawer indicator off, Home acts as Back; setTitleFromBackStack may then run
        // both here and inside onBackPressed.
        if (id == android.R.id.home && !drawerIndicatorEnabled) {
            if (searchView.isIconified) {
                setTitleFromBackStack()
            }
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Handled as a user click, not an automatic one, so the listing is pushed on the back stack.
     */
    override fun onOpenBucket(mediaBucket: MediaBucket<*>) {
        onCollectionClick(mediaBucket, false)
    }

    override fun onItemPlay(mediaItem: Media) {
        // Only the name is read; playback is not handled here.
        mediaItem.name
    }

    override fun onItemDetailsSelected(mediaItem: Media) {
        // Only the name is read; details are not handled here.
        mediaItem.name
    }

    /**
     * Prefers the season link over the media link; autoOpened true opens the listing without a
     * back-stack entry, and a bucket with neither link is only logged.
     */
    override fun onCollectionClick(mediaBucket: MediaBucket<*>, autoOpened: Boolean) {
        var externalIndex = mediaBucket.optionalSeasonMediaLink;
        if (externalIndex == null) {
            externalIndex = mediaBucket.mediaLink
        }
        if (externalIndex != null) {
            showSeriesListing(mediaBucket.name, externalIndex, null, !autoOpened);
        } else {
            Log.w(TAG, "${mediaBucket} has no link to open");
        }
    }
}
