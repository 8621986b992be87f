/*
 * Hosts a horizontal strip of channels on top of ComponentFragmentBase: tapping the header opens
 * TabloidEpgActivity, and tapping an item starts playback of its channel. onCreate builds the
 * image fetcher and ChannelMediaRVAdapter before onCreateView attaches them to the RecyclerView.
 * When the resource flag enables category filters, onCreateView also embeds a
 * CategoryFilterFragment in EPG mode. The adapter's timer runs only between onStart and onStop.
 * The fragment is registered as a category listener from onAttach to onDetach, but the callback
 * does nothing.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgActivity
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.mediaplayer.createPlaybackIntent

class ChannelListComponent : ComponentFragmentBase(), View.OnClickListener, ChannelMediaRepository.CategorySetChangedListener {

    companion object {
        private val TAG = ChannelListComponent::class.java.simpleName
    }

    private var adapter: ChannelMediaRVAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Sized to the channel image dimensions and handed to the adapter for loading item images.
     */
    private var imageFetcher: ImageFetcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val thumbImageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val thumbImageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(),
                thumbImageWidth,
                thumbImageHeight)

        adapter = ChannelMediaRVAdapter(requireActivity(), R.layout.channel_item_top_poster_tall, imageFetcher)
        // Item clicks come back here, and onClick tells them apart from header clicks by the
        // view's tag.
        adapter!!.setOnClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // mView belongs to the base class and is assigned here before any lookups.
        mView = inflater.inflate(R.layout.component_channel_list, container, false)

        recyclerView = mView.findViewById(R.id.channel_list)
        recyclerView?.setAdapter(adapter)
        recyclerView?.setVisibility(View.VISIBLE)

        // The header container shares onClick with the items and is told apart by its id.
        mView.findViewById<View>(R.id.ll_component_header_container).setOnClickListener(this)

        val mLayoutManager = LinearLayoutManager(activity)
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        recyclerView?.addItemDecoration(HorizontalSpacer(resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
        recyclerView?.addItemDecoration(SpaceDecoration(resources.getDimensionPixelSize(R.dimen.list_item_margin)))
        recyclerView?.setLayoutManager(mLayoutManager)

        // childFragmentManager and resources need the fragment to be attached.
        if (isAdded) {
            try {
                val usesChannelCategories = resources.getBoolean(R.bool.uses_channel_category_filters)
                val fragmentContainer = mView.findViewById<View>(R.id.channel_categories_container)
                fragmentContainer?.let {
                    if (usesChannelCategories) {
                        // Arguments: a linear layout, generic_fragment_list as the inflated root
                        // (which CategoryFilterFragment casts to RecyclerView), all categories
                        // rather than only checked ones, and EPG mode, which sets no filter flag.
                        val f = CategoryFilterFragment.newInstance(false, R.layout.generic_fragment_list, false, ChannelMode.EPG)
                        try {
                            // replace puts the filter fragment into the container's id, so the
                            // filter fragment is swapped in rather than stacked. If commit throws
                            // IllegalStateException, it is caught here and the container is still
                            // made visible.
                            childFragmentManager.beginTransaction()
                                    .replace(it.id, f)
                                    .commit()
                        } catch (ise: IllegalStateException) {
                            ise.localizedMessage
                        }

                        fragmentContainer.visibility = View.VISIBLE
                    } else {
                        fragmentContainer.visibility = View.GONE
                    }
                }
            } catch (ise: IllegalStateException) {
                Log.w(TAG, "unable to set categories fragment", ise)
            }
        }

        return mView
    }

    override fun onStart() {
        super.onStart()
        // Pairs with stopSecTimer in onStop, so the adapter's timer runs only while the fragment
        // is started.
        adapter?.startSecTimer()
    }

    override fun onStop() {
        super.onStop()
        adapter?.stopSecTimer()
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the registration in onAttach; the `!!` throws if the base class has no
        // repository.
        channelMediaRepository!!.unregisterCategorySetChangedListener(this)
    }

    override fun onCategoriesUpdated() {}

    override fun onClick(v: View) {
        if (v.id == R.id.ll_component_header_container) {
            val intent = Intent(activity, TabloidEpgActivity::class.java)
            // The component's settings bundle is forwarded so the EPG screen can use the same
            // settings.
            intent.putExtra("activity_settings_array", mComponent!!.settingsBundle)
            startActivity(intent)
        } else if (v.tag is ChannelMediaRVAdapter.ChannelViewHolder<*>) {
            (v.tag as ChannelMediaRVAdapter.ChannelViewHolder<*>).channelMedia?.also {
                // Playback is launched in the fragment's lifecycleScope using the base class's
                // playback starter.
                lifecycleScope.createPlaybackIntent(mPlaybackStarter!!,it)
            }
        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        channelMediaRepository!!.registerCategorySetChangedListener(this)
    }
}
