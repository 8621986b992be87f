/*
 * Shows a horizontal list of radio channels and opens RadioActivity when the user picks one.
 * onCreate builds an image fetcher sized to channel_image_height. onCreateView passes it to a
 * ChannelMediaRVAdapter in RADIO mode, makes this fragment the click listener for the list,
 * adapter and header, and lays the list out horizontally with spacing. A header tap passes the
 * headline text, while a channel tap, through onClick or onMediaItemClick, passes the channel id
 * as stream_id. A lazily built playback delegate is stopped in onStop.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.ComponentRadioListBinding
import fi.lanrovia.hbx.api.client.datasource.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.client.ui.RadioActivity
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.mediaplayer.DefaultRadioChannelAccessDelegate
import fi.lanrovia.hbx.api.mediaplayer.RadioPlaybackDelegate

/**
 * This is the class for the horizontal list of radio channels.
 *
 */
class RadioListComponent : ComponentFragmentBase(), View.OnClickListener {
    var imageFetcher: ImageFetcher? = null
    var adapter: ChannelMediaRVAdapter? = null
    lateinit var recyclerView: RecyclerView
    /**
     * Built on first access, which requireContext limits to times when the fragment is attached.
     * If nothing used it earlier, onStop creates it just to stop it.
     */
    private val playbackDelegate by lazy {
        RadioPlaybackDelegate(requireContext(), this@RadioListComponent, DefaultRadioChannelAccessDelegate(requireContext()))
    }

    override fun onStop() {
        // Stopped before super.onStop so the delegate's playback ends as the fragment stops.
        playbackDelegate.stop()
        super.onStop()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ll_component_header_container -> {
                val radioIntent = Intent(activity, RadioActivity::class.java)
                // The header's headline text becomes the activity_name extra for RadioActivity.
                radioIntent.putExtra("activity_name", view.findViewById<TextView>(R.id.component_headline).text)
                startActivity(radioIntent)
            }
            else -> {
                // Other views count as channel tiles only when their tag is a ChannelViewHolder
                // holding channel media; any other tag, or a holder without a channel, is ignored.
                var stream_id: String? = null
                val tag = view.tag
                if (tag is ChannelMediaRVAdapter.ChannelViewHolder<*>) {
                    val vh = tag
                    val chan = vh.channelMedia
                    if (chan != null) {
                        stream_id = chan.channelId
                        val radioIntent = Intent(activity, RadioActivity::class.java)
                        radioIntent.putExtra("stream_id", stream_id)
                        startActivity(radioIntent)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val size = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        // The cast assumes the host is a FragmentActivity. The fetcher must exist before
        // onCreateView hands it to the adapter.
        imageFetcher = ImageFetcherHelper.getImageFetcher(activity as FragmentActivity, size)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The binding root is stored in the base class's mView and returned.
        val binding = ComponentRadioListBinding.inflate(layoutInflater, container, false)
        mView = binding.root
        recyclerView = binding.hlistRadio
        recyclerView.setOnClickListener(this)
        adapter = ChannelMediaRVAdapter(requireActivity(), R.layout.radio_component_channels, imageFetcher, ChannelMediaRVAdapter.ChannelMode.RADIO)
        // The adapter reports clicks to this fragment; onClick finds the channel through the
        // clicked view's tag.
        adapter!!.setOnClickListener(this)
        recyclerView.adapter = adapter
        mView.findViewById<View>(R.id.ll_component_header_container).setOnClickListener(this)
        val mLayoutManager = LinearLayoutManager(activity)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // One decoration adds the left list padding and the other adds the item margin, both taken
        // from dimensions.
        recyclerView.addItemDecoration(HorizontalSpacer(resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
        recyclerView.addItemDecoration(SpaceDecoration(resources.getDimensionPixelSize(R.dimen.list_item_margin)))
        recyclerView.layoutManager = mLayoutManager
        return mView
    }

    /**
     * Media that are not ChannelMedia are ignored; channels open RadioActivity with the same
     * stream_id extra as a tag-based click.
     */
    override fun onMediaItemClick(vw: View, m: Media, position: Int) {
        if (m is ChannelMedia) {
            val chan = m
            val radioIntent = Intent(activity, RadioActivity::class.java)
            radioIntent.putExtra("stream_id", chan.channelId)
            startActivity(radioIntent)
        }
    }

    companion object {
    }
}
