/*
 * Shows the channels the repository reports as playable on this device in a leanback vertical
 * grid, and tells every registered ChannelSelector listener when one of them is clicked. The grid
 * is filled in onCreate and refilled when the repository reports a channel-set change or deleted
 * programs, while program updates only redraw the items already there. Between onResume and
 * onPause a ProgressHandler redraws every item each 10 seconds, and each message schedules the
 * next one. setProgressUpdates and the handler both lock the fragment instance, so starting,
 * stopping and re-arming that timer never interleave.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.tv.view.playback.ChannelSelector
import fi.lanrovia.hbx.api.client.tv.view.playback.ChannelSelector.Listener
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject

class ChannelSelectorFragment : VerticalGridSupportFragment(),
        ChannelSelector,
        ChannelMediaRepository.ChannelSetChangedListener,
        ChannelMediaRepository.ProgramSetChangedListener {

    /**
     * Holds the ChannelMedia items shown in the grid; it is created in onCreate, so any method
     * that touches it must run after that.
     */
    private lateinit var channelAdapter: ArrayObjectAdapter

    private val channelMediaRepository by inject<ChannelMediaRepository>()

    /**
     * Drives the periodic redraw; it holds the fragment only through a weak reference.
     */
    private lateinit var handler: ProgressHandler

    /**
     * A HashSet, so adding the same listener twice keeps one entry and the second add returns
     * false.
     */
    val channelSelectionListeners = HashSet<ChannelSelector.Listener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handler = ProgressHandler(this)

        title = StringService.getText(activity, R.string.menu_channels)

        channelAdapter = ArrayObjectAdapter(ChannelPresenter())

        val presenter = VerticalGridPresenter()
        presenter.numberOfColumns = resources.getInteger(R.integer.tv_grid_columns)

        gridPresenter = presenter

        setAdapter(channelAdapter)

        reloadChannels()
        onItemViewClickedListener = ItemClickListener()
        // Registered here and removed in onDestroy, so channel-set and program-set changes reach
        // the fragment for its whole lifetime, not just while it is resumed.
        channelMediaRepository.registerChannelSetChangedListener(this)
        channelMediaRepository.registerProgramSetChangedListener(this)
    }

    override fun onDestroy() {
        channelMediaRepository.unregisterProgramSetChangedListener(this)
        channelMediaRepository.unregisterChannelSetChangedListener(this)
        super.onDestroy()
    }

    private inner class ItemClickListener : OnItemViewClickedListener {

        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder, item: Any?, rowViewHolder: RowPresenter.ViewHolder, row: Row) {

            // Clicks on anything other than a ChannelMedia are ignored.
            if (item != null && item is ChannelMedia) {

                for (listener in channelSelectionListeners) {
                    listener.onChannelSelected(item)
                }
            }
        }
    }

    /**
     * Replaces the whole grid content instead of diffing it, so the list always matches the
     * repository's current playable list, and an empty list leaves the grid empty.
     */
    fun reloadChannels() {
        channelAdapter.clear()
        val channels = channelMediaRepository.filteredChannelMediaListPlayableOnDevice
        channelAdapter.addAll(0, channels)
    }

    override fun addChannelSelectionListener(listener: Listener): Boolean {
        return this.channelSelectionListeners.add(listener)
    }

    override fun onChannelsUpdated() {
        reloadChannels()
    }

    override fun onPause() {
        setProgressUpdates(false)
        super.onPause()
    }

    override fun onProgramsDeleted() {
        reloadChannels()
    }

    override fun onProgramsUpdated() {
        // Rebinds every item in place without changing the list; with 12 channels this notifies
        // positions 0 through 11.
        channelAdapter.notifyArrayItemRangeChanged(0, channelAdapter.size())
    }

    override fun onResume() {
        super.onResume()
        setProgressUpdates(true)
    }

    /**
     * true queues message 0 after 10000 ms unless one is already queued, so repeated resumes never
     * stack timers; false removes any queued message, which ends the redraw chain.
     */
    @Synchronized
    private fun setProgressUpdates(state: Boolean) {
        if (state) {
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, 10000)
            }
        } else {
            handler.removeMessages(0)
        }
    }

    override fun removeChannelSelectionListener(listener: Listener): Boolean {
        return this.channelSelectionListeners.remove(listener)
    }

    override fun setFocusedChannel(channel: ChannelMedia) {
        val index = channelAdapter.indexOf(channel)
        // A channel not in the grid leaves the current selection unchanged.
        if (index < 0) return

        setSelectedPosition(index)
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that called
     * onCreate.
     */
    class ProgressHandler(fragment: ChannelSelectorFragment) : Handler() {

        private val fragmentRef: WeakReference<ChannelSelectorFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            // A fragment that has been garbage-collected ends the chain, since no further message
            // is queued.
            if (fragment != null && msg.what == 0) {
                synchronized(fragment) {
                    // Re-arming only while resumed stops the chain if a message is handled after
                    // pause.
                    if (fragment.isResumed) {
                        fragment.channelAdapter.notifyArrayItemRangeChanged(0, fragment.channelAdapter.size())
                        fragment.handler.sendEmptyMessageDelayed(0, 10000)
                    }
                }
            }
        }
    }

    companion object
}
