/*
 * Shows a list of recordings and lets the user search them, open grouped buckets, view details and
 * start playback. Intents arrive through handleIntent. A search action builds a search filter. A
 * plain launch either builds a default grouped filter or first fetches a filter document with task
 * 3, which onAsyncHALContentTaskDone turns into a filter. showRecordings then puts a
 * RecordingsListFragment into the list container, either as the root list or as a back-stack entry
 * for an opened bucket. Back-stack listeners keep the title, catch-up toolbar and action-bar
 * elevation in step, and a flow collected from onStart drives the storage warning.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Context
import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.details.FolderRemoveFragment
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.ui.search.MediaSearchQueryHandler
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.SearchUtil
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter.MediaView
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.RecordSubscriptionTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

import kotlinx.coroutines.Job
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent

/**
 * Receives the list's callbacks for details, play and buckets, and handles search queries;
 * recordingsFragment holds only the root list, so searches and reloads act on the root even while
 * a bucket is shown on top.
 */
class RecordingsListActivity : DataAccessActivity(), ProgramCallbacksHandler.ProgramCallbacks, MediaSearchQueryHandler, KoinComponent {
    /**
     * Address of a filter document taken from the launching intent; when it is null or empty,
     * loadRecordings builds a default filter instead of fetching one.
     */
    private var contentDataUri: String? = null
    /**
     * Read by the back-stack listener from onCreate: rootTitle is shown when the stack is empty,
     * and bucketName while a bucket is open.
     */
    var rootTitle: String? = null
    var bucketName: String? = null
    private var recordingsFragment: RecordingsListFragment? = null
    /**
     * Taken from the intent's activity_settings_array bundle and passed to OrderTerm.of; if a
     * later intent lacks the key, the previous value is kept.
     */
    private var order: String? = null
    private var catchupToolbar: View? = null
    private var warningView: TextView? = null
    /**
     * Kept so that each new root list removes the previous listener instead of adding another
     * beside it.
     */
    private var rootBackStackListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Collector of the recording-limit flow, held so that onStart can cancel it before starting a
     * new one.
     */
    private var recordingLimitJob: Job? = null

    /**
     * Gives the root list a full-view filter over recordings, limited to favourite subscriptions,
     * with the query as a SHOULD term; every call goes through the nullable recordingsFragment, so
     * nothing happens before a root list exists.
     */
    override fun doSearchQuery(query: String?) {
        val mediaQueryFilter = MediaQueryFilter()
        // Interval from 0 up to the current time in milliseconds, taken when the search runs.
        mediaQueryFilter.addTerm(IntervalTerm.of(0, DateTime().millis))
        mediaQueryFilter.setView(MediaView.FULL)
        mediaQueryFilter.addProfile(MediaProfileTerm.RECORDING)
        mediaQueryFilter.addTerm(RecordSubscriptionTerm.FAVORITE)
        mediaQueryFilter.addTerm(SearchTerm.of(query), Logic.SHOULD)
        recordingsFragment?.mediaFilter = mediaQueryFilter
        recordingsFragment?.init(true)
        // The reload reads the view model's filter, so it follows init.
        recordingsFragment?.clearData()
    }

    /**
     * The toolbar is visible only when the record-subscription term equals the FAVORITE term; any
     * other value, or no such term, hides it.
     */
    fun updateCatchupVisibility(filter: MediaQueryFilter) {
        catchupToolbar?.visibility = if (filter.getTerm("record-subscription") == RecordSubscriptionTerm.FAVORITE.term) View.VISIBLE else View.GONE
    }

    /**
     * With showInBackstackOrOnTop true, a bucket list is pushed onto the back stack and the
     * toolbar is hidden; with false, the root list is replaced. newInstance receives the inverse
     * of the flag. Returns null when the activity is finishing.
     */
    private fun showRecordings(url: String?, query: MediaQueryFilter, showInBackstackOrOnTop: Boolean): RecordingsListFragment? {
        if (isFinishing) return null

        val fragment = RecordingsListFragment.newInstance(url, query, R.layout.recordings_fragment_list, !showInBackstackOrOnTop, true)
        val ft = supportFragmentManager.beginTransaction()

        if (showInBackstackOrOnTop) {
            catchupToolbar?.visibility = View.GONE
            ft.addToBackStack(null)
        } else {
            // Restore the catch-up toolbar when returning to the root list
            rootBackStackListener?.let { supportFragmentManager.removeOnBackStackChangedListener(it) }
            supportFragmentManager.addOnBackStackChangedListener(FragmentManager.OnBackStackChangedListener {
                // An entry count of 0 means the user is back on the root list; query is captured
                // from this call, so the most recent root filter decides the toolbar.
                if (supportFragmentManager.backStackEntryCount == 0) {
                    updateCatchupVisibility(query)
                    updateActionBarElevation()
                }
            }.also { rootBackStackListener = it })
            updateCatchupVisibility(query)
        }

        ft.replace(R.id.item_list_container, fragment)
        // Allowing state loss lets the swap go through even when a late async result arrives after
        // state is saved; executePendingTransactions applies it at once, before the fragment is
        // returned to callers.
        ft.commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()

        return fragment
    }

    /**
     * The order setting is read before loadRecordings runs, so the default filter uses the value
     * from this intent.
     */
    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        val activitySettings = intent.getBundleExtra("activity_settings_array")
        if (activitySettings?.containsKey("order") == true) {
            order = activitySettings.getString("order")
        }
        contentDataUri = intent.getStringExtra(ARG_CONTENT_DATA_URI)
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            doSearchQuery(query)
        } else {
            loadRecordings()
        }
    }

    /**
     * Without a data URI, shows a partial-view filter of recordings up to now, grouped by title,
     * ordered by order and limited to favourites, as the root list. With a URI, the filter is
     * fetched first and shown later from onAsyncHALContentTaskDone.
     */
    private fun loadRecordings() {
        val uri = contentDataUri
        if (uri.isNullOrEmpty()) {
            val filter = MediaQueryFilter()
            filter
                .addTerm(IntervalTerm.of(0, DateTime().millis))
                .setView(MediaView.PARTIAL)
                .addProfile(MediaProfileTerm.RECORDING)
                .addTerm(GroupingTerm.TITLE)
                .addTerm(OrderTerm.of(order))
                .addTerm(RecordSubscriptionTerm.FAVORITE)
            recordingsFragment = showRecordings(HttpClientHelper.getMediaQueryUrl(this), filter, false)
        } else {
            init(uri)
        }
    }

    /**
     * Removes the action-bar shadow while the catch-up toolbar or warning is visible, so they
     * appear joined to the bar; otherwise the standard material elevation is used.
     */
    fun updateActionBarElevation() {
        setActionbarElevation(if (catchupToolbar?.visibility == View.VISIBLE || warningView?.visibility == View.VISIBLE) 0f else resources.getDimension(R.dimen.abc_action_bar_elevation_material))
    }

    /**
     * Empty because initData calls it, and loading is driven by intents instead.
     */
    fun init() {
        // Loading is started from handleIntent
    }

    /**
     * Fetches the filter document on the thread pool with task ID 3; onAsyncHALContentTaskDone
     * matches that ID to show the list.
     */
    fun init(dataUri: String) {
        val asyncTask = AsyncHALContentTask(this as Context, 3)
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataUri)
    }

    override fun initData() {
        init()
    }

    /**
     * Result code 2000 from a detail screen reloads every RecordingsListFragment, bucket lists
     * included, and passes 2000 on to this activity's caller. RESULT_OK forwards the returned
     * extras to VideoActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RECORDING_DETAIL_REQUEST_ID == requestCode && 2000 == resultCode) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is RecordingsListFragment) {
                    fragment.init()
                    fragment.clearData()
                }
            }
            setResult(2000)
        } else if (RECORDING_DETAIL_REQUEST_ID == requestCode && Activity.RESULT_OK == resultCode) {
            val intent = Intent(this, VideoActivity::class.java)
            intent.putExtras(data!!)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    /**
     * A null body finishes the activity unless the task ID is listed in SKIP_NULL_CHECK_TASKS.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, response: HalResponse<ReadableRepresentation>): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, response)

        val data = response.body
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && data == null) {
            finish()
            return false
        }

        // Checked after the null test, so a response arriving while the activity closes shows
        // nothing.
        if (isFinishing) return false

        if (taskID == 3) {
            // The fetched body becomes the root filter; it is shown against the standard media
            // query URL, not against contentDataUri.
            val query = MediaQueryFilter(data!!)
            recordingsFragment = showRecordings(HttpClientHelper.getMediaQueryUrl(this), query, false)
        }

        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        // An ARG_CONTENT_VIEW extra replaces the default layout.
        setContentView(if (extras != null && extras.containsKey(ARG_CONTENT_VIEW)) extras.getInt(ARG_CONTENT_VIEW) else R.layout.activity_recordings_view)
        // Stored before any bucket opens, so the back-stack listener can restore it.
        rootTitle = supportActionBar?.title as String?
        // Show the bucket name while a bucket is open, otherwise the original title
        supportFragmentManager.addOnBackStackChangedListener {
            supportActionBar?.title = if (supportFragmentManager.backStackEntryCount > 0) bucketName else rootTitle
        }
        warningView = findViewById(R.id.activity_warning)
        catchupToolbar = findViewById(R.id.toolbar_catchup)
    }

    /**
     * Collapsing the search view clears the list and reloads the non-search list from the current
     * contentDataUri or the default filter.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        menu.findItem(R.id.search).setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                recordingsFragment?.clearData()
                loadRecordings()
                return true // Return true to collapse action view
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true // Return true to expand action view
            }
        })
        searchFunctions.setupSearch(this, menu)

        // Queries submitted through searchFunctions run the same path as an ACTION_SEARCH intent.
        lifecycleScope.launchWhenCreated {
            searchFunctions.querySubmitFlowManual
                    .collect {
                        doSearchQuery(it)
                    }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Recordings open RecordingDetailActivity. Any other media is cast to ProgramMedia and opens
     * ProgramDetailActivity with its channel and start time in milliseconds. Both use the same
     * request ID, so onActivityResult handles the results of both.
     */
    override fun onItemDetailsSelected(v: View, mediaItem: Media) {
        val detailIntent: Intent
        if (mediaItem is RecordingProgramMedia) {
            detailIntent = Intent(this, RecordingDetailActivity::class.java)
            detailIntent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, mediaItem.resourceHref)
            detailIntent.putExtra("content_title", mediaItem.title)
        } else {
            detailIntent = Intent(this, ProgramDetailActivity::class.java)
            detailIntent.putExtra("media_resource", mediaItem.resourceHref)
            val media = mediaItem as ProgramMedia
            detailIntent.putExtra("stream_id", media.channelId)
            detailIntent.putExtra("program_index", media.mStartTime.millis)
        }
        startActivityForResult(detailIntent, RECORDING_DETAIL_REQUEST_ID)
    }

    /**
     * Starts the playback session in a coroutine tied to the activity's lifecycle.
     */
    override fun onItemPlay(mediaItem: Media) {
        lifecycleScope.launchWhenCreated {
            playbackStarter.createPlaybackIntent(mediaItem, R.id.async_task_create_playback_session)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * bucketName is set before the push, so the title listener shows it; the returned fragment is
     * not stored, so recordingsFragment still refers to the root list.
     */
    override fun onOpenBucket(mediaBucket: MediaBucket<*>) {
        bucketName = mediaBucket.name
        val mediaQueryFilter = MediaQueryFilter(mediaBucket.query)
        mediaQueryFilter.setView(MediaView.FULL)
        showRecordings(HttpClientHelper.getMediaQueryUrl(this), mediaQueryFilter, true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            // With the drawer indicator off, the home button acts as back and pops an open bucket.
            if (!drawerIndicatorEnabled) {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens a removal dialog for the bucket; when its result bundle contains deleted, the root
     * list is cleared so that it reloads.
     */
    override fun onRemoveBucket(mediaBucket: MediaBucket<out Media>) {
        val df = FolderRemoveFragment.newInstance(mediaBucket)
        df.show(supportFragmentManager, df.tag)

        df.setFragmentResultListener("folder_remove_request_key") { requestKey, bundle ->
            if (requestKey == "folder_remove_request_key" && bundle.containsKey("deleted")) recordingsFragment?.clearData()
        }
    }

    /**
     * Elevation is recomputed here because the toolbar or warning may have changed while the
     * activity was away.
     */
    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Recordings")
        updateActionBarElevation()
    }

    override fun onStart() {
        super.onStart()

        // Cancelling first keeps repeated onStart calls from leaving two collectors on the flow.
        recordingLimitJob?.cancel()
        recordingLimitJob = lifecycleScope.launchWhenStarted {
            // FULL and ALMOST_FULL each show the warning with their own text; every other state
            // hides it.
            appViewModel.recordingLimitFlow.collect { state ->
                when (state) {
                    AppViewModel.RecordAccessStatus.FULL -> {
                        warningView?.visibility = View.VISIBLE
                        StringService.setText(context, R.string.recordings_warning_full, warningView)
                    }
                    AppViewModel.RecordAccessStatus.ALMOST_FULL -> {
                        warningView?.visibility = View.VISIBLE
                        StringService.setText(context, R.string.recordings_warning_almost_full, warningView)
                    }
                    else -> {
                        warningView?.visibility = View.GONE
                    }
                }
            }
        }
    }

    companion object {
        const val ARG_CONTENT_DATA_URI = "content_data_uri"
        const val ARG_CONTENT_VIEW = "content_view"

        /**
         * Shared by both detail activities, so onActivityResult can tell their results from any
         * others.
         */
        const val RECORDING_DETAIL_REQUEST_ID = 1
    }
}
