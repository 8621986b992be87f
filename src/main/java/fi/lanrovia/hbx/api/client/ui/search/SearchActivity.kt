/*
 * Runs media searches. A query arrives from the menu search view's submit flow, from doSearchQuery
 * or from an ACTION_SEARCH intent, and is stored in query. performSearch then reports it, sets the
 * screen name and fetches the HAL media base. When that fetch finishes, onAsyncHALContentTaskDone
 * looks up the query link in the response and installs a SearchPagerAdapter for it in the tabbed
 * ViewPager; if there is no response body, the activity closes. The item callbacks open detail,
 * series or recording-list screens, or start playback for recordings.
 */
package fi.lanrovia.hbx.api.client.ui.search

import android.content.Context
import android.app.SearchManager
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.SearchPagerAdapter
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.ui.vod.MediaGridFragment
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.mediaplayer.createPlaybackIntent
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * Search activity.
 */
class SearchActivity :
  DataAccessActivity(),
  MediaSearchQueryHandler,
  ProgramCallbacksHandler.ProgramCallbacks,
  MediaGridFragment.Callbacks {
  /**
   * Current search query.
   */
  var query: String = ""
  /**
   * Both views are bound in onCreate, so updatePageTitle and the adapter assignment must not run
   * before it.
   */
  private lateinit var mViewPager: ViewPager
  private lateinit var mTabLayout: TabLayout

  /**
   * The job is kept so that a rebuilt options menu can cancel the old collector before starting
   * one bound to the new Menu.
   */
  private var searchJob: Job? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_search)

    supportActionBar?.elevation = 0f

    mViewPager = findViewById<View>(R.id.pager) as ViewPager
    mTabLayout = findViewById<View>(R.id.pager_sliding_tabs) as TabLayout

    // Two pages on each side of the current tab stay created, so switching between nearby result
    // tabs does not rebuild them.
    mViewPager.offscreenPageLimit = 2
    // ViewPager notifies this listener each time onAsyncHALContentTaskDone sets a new adapter.
    mViewPager.addOnAdapterChangeListener(AdapterChangeListener(this))
  }

  /**
   * Sets the title of the tab at the given position.
   */
  fun updatePageTitle(position: Int, title: CharSequence) {
    // A position with no tab returns null and the title is ignored.
    mTabLayout.getTabAt(position)?.setText(title)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(fi.lanrovia.hbx.api.client.R.menu.search_menu, menu)
    searchFunctions.setupSearch(this, menu, query = query)
    searchFunctions.getSearchView(menu).setOnActionExpandListener(object: MenuItem.OnActionExpandListener {
      override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return false
      }

      override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        // Closing the search view ends the whole activity; returning true lets the collapse go
        // ahead.
        finish()
        return true
      }

    })
    searchJob?.cancel()
    searchJob = lifecycleScope.launch {
      // Collection runs only while the activity is resumed and restarts on each resume.
      repeatOnLifecycle(Lifecycle.State.RESUMED) {
        // distinctUntilChanged drops a repeat of the same text, so submitting news twice in a row
        // searches once. After a resume the chain starts fresh, so the same text passes again.
        searchFunctions.querySubmitFlowManual.distinctUntilChanged().collect(QueryEmitter(this@SearchActivity, menu))
      }
    }
    return super.onCreateOptionsMenu(menu)
  }

  /**
   * Handle search query.
   *
   * @param query Search query.
   */
  override fun doSearchQuery(query: String) {
    // This takes the same path as QueryEmitter.emit, but does not clear the search view's focus.
    this.query = query
    performSearch()
  }

  override fun handleIntent(intent: Intent) {
    super.handleIntent(intent)

    if (Intent.ACTION_SEARCH == intent.action) {
      // A missing extra becomes the empty query. The media base is still fetched, but no adapter
      // is set for a blank query.
      query = intent.getStringExtra(SearchManager.QUERY) ?: ""
      performSearch()
    }
  }

  override fun initData() {
  }

  /**
   * Perform the search.
   * The search interface UI will be updated once the search results are retrieved.
   * <p/>
   * Called from {@link fi.lanrovia.hbx.api.client.ui.search.QueryEmitter#emit(String)}
   */
  fun performSearch() {
    // query is read again when the fetch completes rather than captured here, so the results
    // follow whatever query is current at that moment.
    sendSearchEvent(query)
    // A blank query shows the search-results label as the screen name instead of empty text.
    setCurrentScreenName(if (query.isBlank()) {
      StringService.getText(this, R.string.search_results)
    } else {
      query
    })
    AsyncHALContentTask(this as Context, R.id.async_task_media_base).executeOnExecutor(
      AsyncTask.THREAD_POOL_EXECUTOR,
      HttpClientHelper.getServiceUrl(this),
      getString(R.string.hal_media)
    )
  }

  /**
   * on HAL content task done.
   * Sets the ViewPager adapter for the query link of the media base.
   */
  override fun onAsyncHALContentTaskDone(taskID: Int, list: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean {
    super.onAsyncHALContentTaskDone(taskID, result = list, response = response)

    val result = response.body

    // Only a missing body for the media-base task is fatal: a no-network toast is shown and the
    // activity closes. Results for other task ids pass through untouched.
    if (result == null && taskID == R.id.async_task_media_base) {
      Toast.makeText(this, StringService.getText(this, R.string.error_no_network_connection), Toast.LENGTH_SHORT).show()
      finish()
    } else {
      if (taskID == R.id.async_task_media_base) {
        // A blank query keeps whatever adapter the pager already has.
        if (query.isNullOrBlank()) {
          return false
        }

        if (result != null) {
          // Without a link for the xrtv_query relation, or without its href, no adapter is set.
          val link = result.getLinkByRel(getString(R.string.xrtv_query))
          val linkUrl = link?.href
          if (linkUrl != null) {
            // Each successful fetch builds a new adapter, which replaces the old pages with
            // results for the current query.
            val adapter = SearchPagerAdapter(supportFragmentManager, this, linkUrl, query)
            mViewPager.adapter = adapter
          }
        }
      }
    }
    return false
  }

  override fun onItemDetailsSelected(v: View, mediaItem: Media) {
    val intent: Intent
    // Recordings open RecordingDetailActivity with their resource URI and title. Every other item
    // is treated as ProgramMedia and opens ProgramDetailActivity with its start time in
    // milliseconds, its resource and its channel id.
    if (mediaItem is RecordingProgramMedia) {
      intent = Intent(this, RecordingDetailActivity::class.java)
      intent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, mediaItem.resourceHref)
      intent.putExtra("content_title", mediaItem.title)
    } else {
      intent = Intent(this, ProgramDetailActivity::class.java)
      intent.putExtra("program_index", (mediaItem as ProgramMedia).mStartTime.millis)
      intent.putExtra("media_resource", mediaItem.resourceHref)
      intent.putExtra("stream_id", mediaItem.channelId)
    }

    startActivityForResult(intent, PROGRAM_DETAIL_REQUEST_ID)
  }

  override fun onItemDetailsSelected(mediaItem: Media) {
    mediaItem.name
  }

  override fun onItemPlay(mediaItem: Media) {
    // Only RecordingProgramMedia starts playback; other media types do nothing here.
    when(mediaItem) {
      is RecordingProgramMedia -> {
          lifecycleScope.createPlaybackIntent(playbackStarter, mediaItem)
      }
    }
  }

  override fun onOpenBucket(mediaBucket: MediaBucket<*>) {
    val title = mediaBucket.name

    // The season link is preferred over the general media link; a bucket with neither opens
    // nothing.
    val seriesUrl = mediaBucket.optionalSeasonMediaLink ?: mediaBucket.mediaLink
    seriesUrl ?: return

    val id = seriesUrl.href
    val intent: Intent
    // The first top hit decides the screen: VodMedia opens SeriesActivity, and anything else,
    // including an empty list, opens RecordingsListActivity.
    if (mediaBucket.topHitList.firstOrNull() is VodMedia) {
      intent = Intent(this, SeriesActivity::class.java)
    } else {
      intent = Intent(this, RecordingsListActivity::class.java)
    }
    intent.putExtra("content_data_uri", id)
    intent.action = "android.intent.action.OPEN_DOCUMENT"
    // The title is sent both as a plain extra and inside the activity_settings_array bundle.
    intent.putExtra("activity_name", title)

    val bundle = Bundle()
    bundle.putString("activity_name", title)
    intent.putExtra("activity_settings_array", bundle)

    startActivity(intent)
  }

  override fun onRemoveBucket(mediaBucket: MediaBucket<out Media>) {
    return
  }

  override fun onResume() {
    super.onResume()

    // Each resume resets the screen name to Search, replacing any query-based name that
    // performSearch set.
    this.setCurrentScreenName("Search")
  }

  companion object {
    /**
     * Tag for logging.
     */
    private val TAG = SearchActivity::class.java.simpleName
    /**
     * Requestor id for program detail.
     */
    const val PROGRAM_DETAIL_REQUEST_ID = 1
  }
}
