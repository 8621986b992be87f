/*
 * Shows channels in a RecyclerView and passes a tapped channel to the host activity through
 * ChannelListCallbacks. onCreate builds an ImageFetcher sized to the channel image dimensions.
 * onCreateView sets up the list's layout manager and spacing, then calls init, which builds the
 * adapter around that fetcher. The order matters because init needs both the fetcher and the list
 * view. onResume and onPause start and stop the adapter's timer and pair the adapter's attach and
 * detach hooks.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment

/**
 * A fragment representing a Channel List.
 * Activities containing this fragment MUST implement the [ChannelListCallbacks] interface.
 */
class ChannelListFragment : DataAccessFragment(), View.OnClickListener {
    /**
     * The [RecyclerView] which displays the channel list.
     */
    private lateinit var liveTvListView: RecyclerView

    /**
     * The image fetcher used to fetch the channel images.
     */
    private lateinit var imageFetcher: ImageFetcher

    /**
     * The recycler view adapter for the channel list.
     */
    var adapter: ChannelMediaRVAdapter? = null
        private set

    /**
     * The layout manager for the channel list.
     */
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * A callback for handling channel list logic for activities containing this fragment.
     */
    private var callbacks: ChannelListCallbacks? = null
    /**
     * Called from onCreateView once liveTvListView exists, and it reads imageFetcher set in
     * onCreate. Calling it earlier touches an uninitialized lateinit and throws. Each call builds
     * a new adapter and replaces the old one.
     */
    override fun init() {
        super.init()
        val context = requireActivity()
        adapter = ChannelMediaRVAdapter(context,
                R.layout.channel_item_top_poster_tall,
                imageFetcher)
        // The fragment is the item click listener, so every item tap arrives in onClick below.
        adapter?.setOnClickListener(this)
        adapter?.setEnableHighlightSelection(true)
        liveTvListView.adapter = adapter
    }

    /**
     * A host that does not implement ChannelListCallbacks makes the cast fail, and attaching stops
     * with a ClassCastException carrying a clearer message.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        try {
            callbacks = activity as ChannelListCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement ChannelListCallbacks.")
        }
    }

    /**
     * Expects the clicked view's tag to be its ChannelViewHolder. A view with no tag is ignored,
     * and a tag of another type makes the cast throw.
     */
    override fun onClick(v: View) {
        val holder = v.tag as ChannelMediaRVAdapter.ChannelViewHolder<*>?
        if (holder != null) {
            val channelMedia = holder.channelMedia
            val channelId: String? = channelMedia?.channelId
            if (channelMedia != null) {
                callbacks?.onChannelItemSelected(channelMedia)
            }
            // The scroll happens even when the holder has no channel media. It places the tapped
            // item default_gap pixels from the list's start edge.
            layoutManager.scrollToPositionWithOffset(
                    holder.layoutPosition,
                    resources.getDimensionPixelSize(R.dimen.default_gap)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val imageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        imageFetcher = ImageFetcherHelper.getImageFetcher(
                requireActivity(),
                imageWidth,
                imageHeight)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_rv_channel_list, container, false)
        liveTvListView = rootView.findViewById(R.id.hlist_live_tv)
        layoutManager = LinearLayoutManager(activity)
        // The integer resource must be LinearLayoutManager.HORIZONTAL or VERTICAL;
        // LinearLayoutManager rejects any other value with an IllegalArgumentException.
        layoutManager.orientation = resources.getInteger(R.integer.channel_list_orientation)
        liveTvListView.layoutManager = layoutManager
        liveTvListView.addItemDecoration(HorizontalSpacer(
                resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
        liveTvListView.addItemDecoration(SpaceDecoration(
                resources.getDimensionPixelSize(R.dimen.list_item_margin)))
        // Tells RecyclerView that changes to the adapter's contents do not change the list's own
        // size.
        liveTvListView.setHasFixedSize(true)
        init()
        return rootView
    }

    override fun onDestroy() {
        callbacks = null
        super.onDestroy()
    }

    /**
     * The list's visibility follows the fragment's hidden state: GONE while hidden and VISIBLE
     * when shown.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        liveTvListView.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Stops the adapter timer while paused. The detach hook is called by hand and is paired
        // with the attach call in onResume.
        adapter?.stopSecTimer()
        adapter?.onDetachedFromRecyclerView(liveTvListView)
    }

    override fun onResume() {
        super.onResume()
        adapter?.startSecTimer()
        // Rebinds every visible item on return, so views show fresh data after the pause.
        adapter?.notifyDataSetChanged()
        adapter?.onAttachedToRecyclerView(liveTvListView)
    }

    interface ChannelListCallbacks {
        /**
         * Callback triggered when a channel item is selected.
         *
         * @param channelMedia The media associated with the channel.
         */
        fun onChannelItemSelected(channelMedia: ChannelMedia)
    }

    companion object
}
