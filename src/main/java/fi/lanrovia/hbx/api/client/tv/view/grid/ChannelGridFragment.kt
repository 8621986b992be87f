/*
 * Shows a grid of channels from ChannelMediaRepository, using either the full or the filtered list
 * of channels playable on the device, chosen once from the arguments. The fragment listens to
 * repository changes from onCreate until onDestroy and rebuilds the adapter contents on each
 * relevant change. While the fragment is resumed, ProgressHandler tells the adapter that all items
 * changed, first after two seconds and then every ten seconds, so their presenters redraw.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import org.koin.android.ext.android.inject
import listeners.ChannelSearchClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ChannelMediaClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import java.lang.ref.WeakReference

class ChannelGridFragment : AbstractGridFragment(), ChannelMediaRepository.ChannelSetChangedListener,
    ChannelMediaRepository.CategorySetChangedListener {
    private lateinit var channelAdapter: ArrayObjectAdapter
    private lateinit var progressHandler: ProgressHandler
    /**
     * Read from KEY_FILTERED_CHANNEL_LIST in onCreate; it decides both which list refreshChannels
     * loads and whether category changes trigger a reload.
     */
    private var useFilteredChannelList = false
    private val channelMediaRepository by inject<ChannelMediaRepository>()

    private fun createPresenterSelector(): PresenterSelector {
        return ClassPresenterSelector().apply {
            addClassPresenter(ChannelMedia::class.java, ChannelPresenter())
        }
    }

    override val itemClickListenerSelector: ClickListenerSelector
        get() = ClickListenerSelector.builder()
            .addListener(ChannelMedia::class.java, ChannelMediaClickListener(this))
            .build()

    override val onSearchClickedListener: View.OnClickListener
        get() = ChannelSearchClickListener()

    override fun onChannelsUpdated() {
        refreshChannels()
    }

    /**
     * Category changes only affect the filtered list, so the full list is left as it is.
     */
    override fun onCategoriesUpdated() {
        if (useFilteredChannelList) refreshChannels()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        progressHandler = ProgressHandler(this)

        useFilteredChannelList = requireArguments().getBoolean(KEY_FILTERED_CHANNEL_LIST, false)

        // The adapter must exist before refreshChannels runs and before the listeners are
        // registered, since both touch channelAdapter.
        channelAdapter = ArrayObjectAdapter(createPresenterSelector())

        refreshChannels()

        adapter = channelAdapter

        channelMediaRepository.registerChannelSetChangedListener(this)
        channelMediaRepository.registerCategorySetChangedListener(this)

        // activateChannels runs on the main looper half a second after creation.
        Handler().postDelayed({ channelMediaRepository.activateChannels() }, 500)
    }

    override fun onDestroy() {
        channelMediaRepository.unregisterChannelSetChangedListener(this)
        channelMediaRepository.unregisterCategorySetChangedListener(this)
        super.onDestroy()
    }

    override fun onPause() {
        setProgressUpdatesEnabled(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        setProgressUpdatesEnabled(true)
    }

    /**
     * Starts or stops the periodic refresh of the channel progress shown in [channelAdapter].
     */
    @Synchronized
    private fun setProgressUpdatesEnabled(enabled: Boolean) {
        // Locking on this fragment pairs with the synchronized block in ProgressHandler, so
        // starting or stopping never interleaves with a tick. Enabling does not queue a second
        // message while one is pending, which keeps a single refresh loop running.
        if (enabled) {
            if (!progressHandler.hasMessages(0))
                progressHandler.sendEmptyMessageDelayed(0, 2000L)
        }
        else {
            progressHandler.removeMessages(0)
        }
    }

    /**
     * Load current channels.
     */
    private fun refreshChannels() {
        val channelList = if (useFilteredChannelList)
            channelMediaRepository.filteredChannelMediaListPlayableOnDevice
        else
            channelMediaRepository.channelMediaListPlayableOnDevice

        // Clearing and then adding at index 0 replaces the whole list; an empty repository list
        // leaves the grid empty.
        channelAdapter.run {
            clear()
            addAll(0, channelList)
        }
    }

    /**
     * The handler for the channel progress events.
     */
    private class ProgressHandler(fragment: ChannelGridFragment) : Handler() {
        private val fragmentRef: WeakReference<ChannelGridFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment: ChannelGridFragment = fragmentRef.get() ?: throw IllegalArgumentException("Required value was null.")

            // Each tick reschedules itself only while the fragment is resumed, and removeMessages
            // in onPause ends the loop.
            if (msg.what == 0) {
                synchronized(fragment) {
                    if (fragment.isResumed) {
                        // Marking every item as changed makes the grid rebind all visible cards;
                        // for an empty adapter the range is 0 to 0.
                        fragment.channelAdapter.notifyArrayItemRangeChanged(0, fragment.channelAdapter.size())
                        fragment.progressHandler.sendEmptyMessageDelayed(0, 10000L)
                    }
                }
            }
        }
    }

    companion object {
        const val KEY_FILTERED_CHANNEL_LIST = "useFilteredChannelList"
    }
}
