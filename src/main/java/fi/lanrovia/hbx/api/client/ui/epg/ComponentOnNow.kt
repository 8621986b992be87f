/*
 * Fragment that shows channels in a grid, hosts an optional category filter above it and turns
 * item clicks into playback or navigation. onCreate builds the icon image fetcher first, and
 * onCreateView needs it when it creates the ChannelOnNowRVAdapter; the fragment itself is
 * registered as the adapter's click listener. The grid's column count comes from a resource and is
 * read again on each configuration change. A click on the watch button of a playable channel
 * starts playback through mPlaybackStarter; other clicks open TabloidEpgActivity on the item's
 * channel.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ChannelOnNowRVAdapter
import fi.lanrovia.hbx.api.client.ui.widgets.CategoryFilterFragment
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment

class ComponentOnNow : DataAccessFragment(), RRRecyclerViewAdapter.OnItemClickListener {
    /**
     * Created in onCreate and sized to the square channel icon dimension; it must be set before
     * onCreateView hands it to the adapter.
     */
    lateinit var mChannelImageFetcher: ImageFetcher
    lateinit var mChannelProgramAdapter: ChannelOnNowRVAdapter
    /**
     * Kept as a field so that onConfigurationChanged can change its span count later.
     */
    lateinit var mGridLayoutManager: GridLayoutManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.component_channel_listing, container, false)
        val columns = resources.getInteger(R.integer.on_now_columns)
        mGridLayoutManager = GridLayoutManager(context, columns)
        val channelList: RecyclerView = rootView.findViewById(R.id.channel_list)
        channelList.layoutManager = mGridLayoutManager
        // Adds the same item margin on all four sides of each grid item.
        channelList.addItemDecoration(
            SpaceDecoration(
                resources.getDimensionPixelSize(R.dimen.vod_item_margin),
                SpaceDecoration.Direction.LEFT,
                SpaceDecoration.Direction.RIGHT,
                SpaceDecoration.Direction.TOP,
                SpaceDecoration.Direction.BOTTOM
            )
        )

        val activity = requireActivity()
        // This resource value is passed to the adapter as its last constructor argument.
        val programCount = resources.getInteger(R.integer.on_now_programs)
        mChannelProgramAdapter =
            ChannelOnNowRVAdapter(activity, R.layout.channel_item_with_program, mChannelImageFetcher, programCount)
        // Clicks from the adapter come back to onMediaItemClick and onBucketItemClick below.
        mChannelProgramAdapter.setOnClickListener(this@ComponentOnNow)
        channelList.adapter = mChannelProgramAdapter

        // Inflate channels related toolbar-fragment.
        try {
            val categoriesContainer = rootView.findViewById<ViewGroup>(R.id.channel_categories_container)
            // If the layout has no categories container, no filter is added and the action bar
            // elevation is left unchanged.
            if (categoriesContainer != null) {
                val appCompatActivity = requireActivity() as AppCompatActivity
                val actionBar = appCompatActivity.supportActionBar

                if (resources.getBoolean(R.bool.uses_channel_category_filters)) {
                    // Inflate the channel categories fragment. Use generic fragment list layout.
                    val toolbarFragment = CategoryFilterFragment.newInstance(false, R.layout.generic_fragment_list, false, ChannelMode.EPG)
                    // Uses the activity's fragment manager, not a child manager, and the commit
                    // runs asynchronously.
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(categoriesContainer.id, toolbarFragment).commit()
                    categoriesContainer.visibility = View.VISIBLE

                    // Set the elevation to zero if there are toolbar-fragment in use.
                    actionBar?.elevation = 0F
                } else {
                    categoriesContainer.visibility = View.GONE
                    // Without a filter, the action bar gets back the standard material elevation.
                    actionBar?.elevation = resources.getDimension(R.dimen.abc_action_bar_elevation_material)
                }
            }
        } catch (e: IllegalStateException) {
            // Only IllegalStateException is caught, such as a commit after the activity has saved
            // its state; the view is still returned, just without the filter.
            Log.w(TAG, "Unable to set categories fragment", e)
        }

        return rootView
    }

    /**
     * Bucket clicks are ignored on this screen.
     */
    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int) {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reads the column count again so that the existing grid follows the value for the new
        // configuration without being rebuilt.
        mGridLayoutManager.spanCount = resources.getInteger(R.integer.on_now_columns)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val size = resources.getDimensionPixelSize(R.dimen.square_channel_icon_size)
        // Fragment onCreate runs before onCreateView, so the fetcher is ready when the adapter is
        // built.
        mChannelImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), size)
    }

    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        // Built up front, but only the non-watch branch uses it.
        val intent = Intent(context, TabloidEpgActivity::class.java)
        if (v.id == R.id.button_watch && media is ChannelMedia) {
            if (media.hasPlayable()) {
                // launchWhenCreated holds the call until the lifecycle is at least CREATED.
                lifecycleScope.launchWhenCreated {
                    mPlaybackStarter.createPlaybackIntent(media)
                }
            }
        } else {
            // For example, a click on a ProgramMedia item opens the guide on that program's
            // channel; any other Media type returns without navigating.
            val channelId: String = when (media) {
                is ChannelMedia -> {
                    media.channelId
                }
                is ProgramMedia -> {
                    media.channelId
                }
                else -> {
                    return
                }
            }
            intent.putExtra("show_channel", channelId)
            startActivity(intent)
        }
    }

    companion object {
        val TAG: String = "ComponentOnNow"
    }
}
