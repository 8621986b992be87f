/*
 * Shows media items in a RecyclerView laid out as a vertical list or a grid, with channel images
 * loaded through an ImageFetcher. newInstance stores the layout choice and the layout resource in
 * the arguments, and onCreate reads them back. onCreateView inflates that resource as the
 * RecyclerView, adds spacing and touch handling, creates the image fetcher, and then calls
 * configureRecyclerView to attach the layout manager and the lazily built adapter. The host
 * activity must implement Callbacks, which is held from onAttach to onDetach.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.client.ui.listener.RecyclerItemClickListener
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.datastructures.Media
import app.ui.EventDispatcher

class RadioFragment : Fragment(), View.OnClickListener {


    companion object {
        private const val STATE_ACTIVATED_POSITION = "activated_position"
        /**
         * No-op implementation held before onAttach and after onDetach, so a call to
         * onItemSelected at those times does nothing.
         */
        private val dummyCallbacks = object : Callbacks {
            override fun onItemSelected(mediaItem: Media?) {}
        }

        /**
         * Both arguments are read back in onCreate; itemLayout must be a layout whose root is a
         * RecyclerView, because onCreateView casts the inflated view to one.
         */
        fun newInstance(useGridLayoutManager: Boolean, itemLayout: Int) =
        RadioFragment().apply {
            arguments = Bundle().apply {
                putBoolean("use_grid_layout_manager", useGridLayoutManager)
                putInt("item_layout", itemLayout)
            }
        }
    }

    private lateinit var recyclerView: RecyclerView
    private var layoutManager: LinearLayoutManager? = null
    private var itemLayout = 0
    private var useGridLayoutManager = false
    private var channelImageHeight = 0
    private var imageFetcher: ImageFetcher? = null
    var callbacks: Callbacks? = dummyCallbacks
    private val activatedPosition = ListView.INVALID_POSITION

    /**
     * Built on first access with whatever imageFetcher holds at that moment, so the first read
     * must come after onCreateView has assigned imageFetcher; configureRecyclerView at the end of
     * onCreateView is that read in the normal flow.
     */
    val adapter: ChannelMediaRVAdapter by lazy {
        ChannelMediaRVAdapter(
            requireActivity(),
            R.layout.radio_activity_channel_layout,
            imageFetcher,
            ChannelMediaRVAdapter.ChannelMode.RADIO).apply {
                itemWidth = 0
                setEnableHighlightSelection(true)
        }
    }

    /**
     * Creates a new layout manager on each call, so a grid takes its column count from the current
     * tabloid_columns resource; recyclerView must already have been inflated in onCreateView.
     */
    fun configureRecyclerView(): RecyclerView {
        recyclerView.apply {
            setHasFixedSize(true)
            this@RadioFragment.layoutManager = if (this@RadioFragment.useGridLayoutManager)
                GridLayoutManager(activity, this@RadioFragment.resources.getInteger(R.integer.tabloid_columns))
            else LinearLayoutManager(activity)

            // Inside apply the bare names are the RecyclerView's own properties, so this hands the
            // fragment's manager and adapter to the view.
            layoutManager = this@RadioFragment.layoutManager
            adapter = this@RadioFragment.adapter
        }

        return recyclerView
    }

    /**
     * Callable only after onCreateView, since configureRecyclerView reads the lateinit
     * recyclerView.
     */
    fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
        configureRecyclerView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws IllegalStateException when the host does not implement Callbacks.
        check(context is Callbacks) { "Activity must implement fragment's callbacks." }
        this.callbacks = context
    }


    override fun onClick(view: View) {
        view.toString()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Re-running the setup rereads the column count, which can differ between configurations.
        configureRecyclerView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without arguments the fragment has no layout to inflate, so creation fails; newInstance
        // always writes both keys.
        arguments?:throw IllegalStateException("Fragment needs to be initialized through the newInstance method")
        arguments!!.run {
            useGridLayoutManager=getBoolean("use_grid_layout_manager")
            itemLayout = getInt("item_layout")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        recyclerView = inflater.inflate(itemLayout,
            container, false) as RecyclerView
        recyclerView.apply {
            // Leaves a space on all sides of each list item (in PX)
            addItemDecoration(SpaceDecoration(this@RadioFragment.resources.getDimensionPixelSize(R.dimen.list_item_margin),
                SpaceDecoration.Direction.TOP, SpaceDecoration.Direction.BOTTOM,
                SpaceDecoration.Direction.LEFT, SpaceDecoration.Direction.RIGHT))
            addOnItemTouchListener(RecyclerItemClickListener(activity, EventDispatcher(this@RadioFragment)))
        }

        channelImageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        // Must come before configureRecyclerView below, because that call first touches the lazy
        // adapter, which takes imageFetcher only once.
        imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(),channelImageHeight)

        return configureRecyclerView()
    }

    override fun onDetach() {
        super.onDetach()

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = dummyCallbacks
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition)
        }
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        fun onItemSelected(mediaItem: Media?)
    }
}
