/*
 * Shows playable channels grouped into one leanback row per category. onCreate builds the row
 * adapter, fills it and registers for repository updates; onDestroy unregisters. Each category or
 * channel update rebuilds every row. While the fragment is resumed, ProgressHandler redraws all
 * row items on a timer so shown progress stays current: the first tick comes 2 s after onResume,
 * then one every 10 s, and onPause cancels it. The background is attached in onActivityCreated and
 * released in onStop.
 */
package fi.lanrovia.hbx.api.client.tv.view.category

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics

import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ChannelMediaClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

import java.lang.ref.WeakReference

import org.koin.android.ext.android.inject

class ChannelCategoryFragment : BrowseSupportFragment(),
                                ChannelMediaRepository.CategorySetChangedListener,
                                ChannelMediaRepository.ChannelSetChangedListener {
    companion object {
        const val KEY_TITLE = "title"
        val TAG = "ChannelCategoryFragment"
    }

    /**
     * Koin injects this lazily, and it is first read by populateRows during onCreate.
     */
    internal val channelMediaRepository: ChannelMediaRepository by inject()

    /**
     * This stays null until onCreate; until then populateRows computes rows but shows nothing.
     */
    private var rowsAdapter: ArrayObjectAdapter? = null
    private var backgroundManager: BackgroundManager? = null
    private var displayMetrics: DisplayMetrics? = null
    private var progressHandler: ProgressHandler? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Prepare the manager that maintains the same background image between activities.
        backgroundManager = BackgroundManager.getInstance(activity)?.apply {
            setThemeDrawableResourceId(R.drawable.tv_default_background)
        }
        backgroundManager?.attach(activity?.window)

        displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        // The background is sized to the full display in pixels.
        displayMetrics?.also { dm ->
            val width = dm.widthPixels
            val height = dm.heightPixels
            AndroidTvUtil.setBackground(requireContext(), backgroundManager, null, width, height)
        }
    }

    override fun onPause() {
        progressHandler?.apply {
            // Removing the pending tick stops the refresh loop, and onResume starts it again.
            removeMessages(0)
        }

        super.onPause()
    }

    /**
     * The fragment is held weakly so a queued message does not keep a destroyed fragment alive.
     */
    class ProgressHandler(fragment: ChannelCategoryFragment) : Handler() {
        private val fragmentRef = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            // If the fragment is gone, or not resumed, no new tick is queued and the loop ends
            // until onResume.
            fragmentRef.get()?.let { fragment ->
                if (msg.what == 0 && fragment.isResumed) {
                    // Refresh every row so that the shown progress stays current.
                    fragment.rowsAdapter?.let { adapter ->
                        (0 until adapter.size())
                            .mapNotNull { adapter[it] as? ListRow }
                            .mapNotNull { it.adapter as? ArrayObjectAdapter }
                            .forEach { it.notifyArrayItemRangeChanged(0, it.size()) }
                    }

                    // The handler reschedules itself every 5000 * 2 = 10000 ms.
                    fragment.progressHandler?.sendEmptyMessageDelayed(0, 5000L * 2)
                }
            }
        }
    }

    /**
     * Every call replaces all rows: the adapter is cleared, then refilled with freshly built rows.
     */
    private fun populateRows() {
        // Filter out entities that cannot be played on this device.
        val playable = channelMediaRepository.channelMediaListPlayableOnDevice
        // Each category maps to only its channels found in the playable list, so a category with
        // none still gets an empty row; with duplicate categories, toMap keeps the last.
        val channels = channelMediaRepository.getChannelCategoryList()
            .map { category -> category to category.channelMediaList.filter { it in playable }.toList() }
            .toMap()

        channels
            .map { (category, playable) ->
                val listRowAdapter = ArrayObjectAdapter(ChannelPresenter()).apply {
                    addAll(0, playable)
                }

                ListRow(HeaderItem(category.name), listRowAdapter)
            }
            .toList()
            .also {
                rowsAdapter?.apply {
                    clear()
                    addAll(0, it)
                }
            }
    }

    override fun onCategoriesUpdated() {
        populateRows()
    }

    override fun onChannelsUpdated() {
        populateRows()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The transition is prepared only on first creation and started 500 ms later at the end of
        // onCreate.
        if (savedInstanceState == null) {
            prepareEntranceTransition()
        }

        // Disable the headers transition when navigating back with the back key.
        isHeadersTransitionOnBackEnabled = false

        // Prepare the progress bar handler.
        progressHandler = ProgressHandler(this)

        // Set the brand color (header background).
        context?.apply {
            brandColor = ContextCompat.getColor(this, R.color.tv_browse_header)
        }

        // Apply title.
        title = arguments?.getString(KEY_TITLE)

        // Prepare rows.
        rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
        // The browse fragment renders the rows through this adapter, so later populateRows calls
        // show up directly.
        adapter = rowsAdapter

        // Populate rows with groups.
        populateRows()

        // Add listeners to update data as needed.
        channelMediaRepository.registerCategorySetChangedListener(this)
        channelMediaRepository.registerChannelSetChangedListener(this)

        onItemViewClickedListener = ClickListenerSelector.builder()
            .addListener(ChannelMedia::class.java, ChannelMediaClickListener(this))
            .build()

        Handler().postDelayed({ startEntranceTransition() }, 500L)
    }

    override fun onDestroy() {
        channelMediaRepository.unregisterCategorySetChangedListener(this)
        channelMediaRepository.unregisterChannelSetChangedListener(this)

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        progressHandler?.apply {
            // This check stops a second parallel loop if a tick is still queued when onResume
            // runs.
            if (!hasMessages(0)) {
                sendEmptyMessageDelayed(0, 2000L)
            }
        }
    }

    override fun onStop() {
        // This release pairs with the attach in onActivityCreated.
        backgroundManager?.release()
        super.onStop()
    }
}
