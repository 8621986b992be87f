/*
 * Builds a leanback browse screen with one row per channel category, skipping categories that have
 * no channels. Each row shows only the channels kept by playableOnDevice. When the channel set
 * changes, the rows are rebuilt from the repository. Program-set callbacks, and a message that
 * repeats every 10 s while the fragment is resumed, only rebind the existing tiles so their
 * progress bars refresh. A click on a ChannelMedia tile goes to every registered
 * ChannelSelector.Listener, and setFocusedChannel jumps to a channel inside the all-channels
 * category row. onCreate sets up handler, listeners and categoryAdapter, so the other members
 * depend on it having run.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.tv.view.playback.ChannelSelector
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.playableOnDevice
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject

// channel selector listing the channels by category
class ChannelCategorySelectorFragment : BrowseSupportFragment(), ChannelSelector,
    ChannelMediaRepository.ChannelSetChangedListener, ChannelMediaRepository.ProgramSetChangedListener {

    internal val channelMediaRepository: ChannelMediaRepository by inject()
    private lateinit var handler: ProgressHandler
    /**
     * Being a set, adding the same listener twice keeps one entry, and add then returns false.
     */
    private lateinit var listeners: HashSet<ChannelSelector.Listener>
    private lateinit var categoryAdapter: ArrayObjectAdapter;
    /**
     * Kept in the same order as the rows of categoryAdapter, so an index into this list is also a
     * row index.
     */
    private var categories: List<ChannelCategory> = emptyList()

    // internal class for periodic update for progress bars on channel tiles
    class ProgressHandler(fragment: ChannelCategorySelectorFragment) : Handler() {
        private val fragmentRef = WeakReference(fragment)
        // Posts the next message only while the fragment is resumed, so the loop stops by itself
        // after a pause. It locks on the fragment, which is the same lock the @Synchronized
        // methods use.
        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            when (msg.what) {
                MESSAGE_UPDATE_PROGRESS -> {
                    fragment?.let {
                        synchronized(it) {
                            if (it.isResumed) {
                                it.updateProgress()
                                it.handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, UPDATE_PERIOD_MILLIS)
                            }
                        }
                    }
                }
            }
        }
    }

    // rebuild the category rows from the ChannelMediaRepository
    private fun updateCategories() {
        val categoryList = channelMediaRepository.getChannelCategoryList()
        // The filter checks the unfiltered channel list. A category whose channels are all dropped
        // by playableOnDevice therefore still gets an empty row. For categories A with 3 channels
        // and B with 0, only A gets a row.
        categories = categoryList.filter { it.channelMediaList.isNotEmpty() }
        // Clearing before addAll replaces every row, so repeated updates do not pile up duplicate
        // rows.
        categoryAdapter.clear()
        categoryAdapter.addAll(0, categories.map { category ->
            val rowAdapter = ArrayObjectAdapter(ChannelPresenter())
            rowAdapter.addAll(0, category.channelMediaList.playableOnDevice())
            ListRow(HeaderItem(category.name), rowAdapter)
        })
    }

    /**
     * The hasMessages check keeps a second periodic chain from starting. The first refresh comes a
     * full period after enabling, not at once.
     */
    @Synchronized
    private fun setProgressEnabled(onOff: Boolean) {
        if (onOff) {
            if (!handler.hasMessages(MESSAGE_UPDATE_PROGRESS)) {
                handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, UPDATE_PERIOD_MILLIS)
            }
        } else {
            handler.removeMessages(MESSAGE_UPDATE_PROGRESS)
        }
    }

    /**
     * Reloads no data. It marks every item in every row as changed so that ChannelPresenter binds
     * each tile again.
     */
    @Synchronized
    private fun updateProgress() {
        (0 until categoryAdapter.size()).forEach { index ->
            val rowAdapter = categoryAdapter.get(index) as ListRow
            val arrayObjectAdapter = rowAdapter.adapter as ArrayObjectAdapter
            arrayObjectAdapter.notifyArrayItemRangeChanged(0, arrayObjectAdapter.size())
        }
    }

    override fun addChannelSelectionListener(listener: ChannelSelector.Listener): Boolean {
        return this.listeners.add(listener)
    }

    override fun onChannelsUpdated() {
        updateCategories()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = ProgressHandler(this)
        listeners = HashSet(5)

        title = StringService.getText(activity, R.string.menu_channels)
        headersState = HEADERS_DISABLED

        categoryAdapter = ArrayObjectAdapter(ListRowPresenter())
        updateCategories()
        // The adapter is assigned after the first fill, so the initial rows come straight from the
        // repository.
        adapter = categoryAdapter
        onItemViewClickedListener = ItemClickListener()

        // Paired with the unregister call in onDestroy.
        channelMediaRepository.registerChannelSetChangedListener(this)
    }

    override fun onDestroy() {
        channelMediaRepository.unregisterChannelSetChangedListener(this)
        super.onDestroy()
    }

    override fun onPause() {
        setProgressEnabled(false)
        super.onPause()
    }

    // ProgramSetChangedListener
    override fun onProgramsDeleted() {
        updateProgress()
    }

    // ProgramSetChangedListener
    override fun onProgramsUpdated() {
        updateProgress()
    }

    override fun onResume() {
        super.onResume()
        setProgressEnabled(true)
    }

    override fun removeChannelSelectionListener(listener: ChannelSelector.Listener): Boolean {
        return this.listeners.remove(listener)
    }

    override fun setFocusedChannel(channel: ChannelMedia) {
        // Uses the filtered list. If the all-channels category had no channels, it was dropped,
        // and this returns without selecting anything.
        val allChannelsCategoryIndex = categories.indexOf(channelMediaRepository.allChannelsCategory)
        if (allChannelsCategoryIndex < 0) {
            return
        }
        val rowAdapter = categoryAdapter.get(allChannelsCategoryIndex) as ListRow
        val arrayObjectAdapter = rowAdapter.adapter as ArrayObjectAdapter
        // A channel missing from the row, for example one that is not playable on the device,
        // makes this return.
        val itemPosition = arrayObjectAdapter.indexOf(channel)
        if (itemPosition < 0) {
            return
        }
        val holder = ListRowPresenter.SelectItemViewHolderTask(itemPosition)
        // Scrolling within the row jumps straight to the item; only the row change itself is
        // smooth.
        holder.isSmoothScroll = false;
        setSelectedPosition(allChannelsCategoryIndex, true, holder);
    }

    override fun setSelectedPosition(
        rowPosition: Int,
        smooth: Boolean,
        rowHolderTask: Presenter.ViewHolderTask
    ) {
        // When the rows fragment is not available, the call does nothing.
        val rowSelectedFragment: RowsSupportFragment? = getRowsSupportFragment()
        if (rowSelectedFragment != null) {
            rowSelectedFragment.setSelectedPosition(
                rowPosition,
                smooth,
                rowHolderTask
            )
        }
    }

    private inner class ItemClickListener : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder, item: Any?, rowViewHolder: RowPresenter.ViewHolder, row: Row) {
            // Items that are not ChannelMedia are ignored. Listeners are called in the iteration
            // order of the HashSet.
            if (item is ChannelMedia) {
                listeners.forEach { it.onChannelSelected(item) }
            }
        }
    }

    companion object {
        /**
         * The tile progress refresh period, 10 000 ms.
         */
        private const val UPDATE_PERIOD_MILLIS: Long = 10000L
        private const val MESSAGE_UPDATE_PROGRESS: Int = 0
    }

}
