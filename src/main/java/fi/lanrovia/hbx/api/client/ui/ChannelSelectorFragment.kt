/*
 * Shows a dialog for picking a channel, either from a filtered channel list or by first choosing a
 * category. The channel and category lists share one area, and only one of them is visible at a
 * time. The search box shows categories when it is opened, focused or emptied, and shows channels
 * once it holds text. Query text, the chosen category and the chosen channel all go to a view
 * model shared with the activity. While the fragment is resumed, it copies the view model's
 * channel list and current channel into the channel adapter. onCreate must run before
 * onViewCreated, because the image fetcher it builds is handed to the channel adapter.
 */
package fi.lanrovia.hbx.api.client.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.models.ChannelSelectorViewModel
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelCategoryRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.SimpleChannelMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf
import kotlinx.coroutines.Job

/**
 * mode is used only as the parameter for creating the view model, and defaults to EPG.
 */
class ChannelSelectorFragment(mode: ChannelMode = ChannelMode.EPG) : AppCompatDialogFragment(), KoinComponent,
        SearchView.OnQueryTextListener,
        RRRecyclerViewAdapter.OnItemClickListener {

    /**
     * Set in onCreate with the square channel icon size, and later passed to the channel adapter.
     */
    lateinit var imageFetcher: ImageFetcher
    lateinit var channelListView: RecyclerView
    lateinit var categoryListView: RecyclerView
    lateinit var searchView: SearchView
    lateinit var channelAdapter: SimpleChannelMediaRVAdapter

    internal val channelMediaRepository: ChannelMediaRepository by inject()

    /**
     * Both jobs are kept so onResume can cancel the previous collectors before starting new ones;
     * otherwise each resume would add another collector.
     */
    private var channelJob: Job? = null
    private var currentChannelJob: Job? = null

    /**
     * Scoped to the activity, so a channel selected here can be read by anything else in the
     * activity that uses this view model.
     */
    val viewModel: ChannelSelectorViewModel by sharedViewModel(null) {
        parametersOf(mode)
    }

    /**
     * showCategories and showChannels always leave exactly one of the two lists visible.
     */
    fun showCategories() {
        channelListView.visibility = View.GONE
        categoryListView.visibility = View.VISIBLE
    }

    fun showChannels() {
        channelListView.visibility = View.VISIBLE
        categoryListView.visibility = View.GONE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The channel list starts visible and the category list starts gone.
        val rv_media_channels = view.findViewById<RecyclerView>(R.id.rv_media_channels).apply {
            this.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            this.layoutManager = LinearLayoutManager(requireContext()).apply {
                this.orientation = LinearLayoutManager.VERTICAL
            }
            this.visibility = View.VISIBLE
        }
        channelListView = rv_media_channels

        val rv_categories = view.findViewById<RecyclerView>(R.id.rv_categories).apply {
            this.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
            this.layoutManager = LinearLayoutManager(requireContext()).apply {
                this.orientation = LinearLayoutManager.VERTICAL
            }
            this.visibility = View.GONE
        }
        categoryListView = rv_categories

        channelAdapter = SimpleChannelMediaRVAdapter(requireActivity()).apply {
            this.initAdapter(MediaLayoutSelector(R.layout.row_channel_base), imageFetcher)
            this.setOnClickListener(this@ChannelSelectorFragment)
        }.also {
            showChannels()
            rv_media_channels.adapter = it
        }

        // Categories are copied once from the view model when the view is created and are not
        // observed afterwards; no image fetcher is given for their rows.
        val categoryAdapter = ChannelCategoryRVAdapter(requireContext(), false).apply {
            this.initAdapter(MediaLayoutSelector().addClassView(ChannelCategory::class.java, R.layout.channel_category_row), null)
            this.set(viewModel.channelCategories)
            this.setOnClickListener(this@ChannelSelectorFragment)
        }.also {
            categoryListView.adapter = it
        }

        val searchView = view.findViewById<SearchView>(R.id.sv_search).apply {
            // Puts the stored filter back into the search box without submitting it, so a
            // recreated view keeps the last query.
            this.setQuery(viewModel.queryFilter, false)
            // Returning false lets the SearchView finish its own close handling after the channels
            // are shown.
            this.setOnCloseListener {
                showChannels()
                false
            }
            this.setOnQueryTextFocusChangeListener { _, hasFocus ->
                if (hasFocus) showCategories()
            }
            this.setOnSearchClickListener { showCategories() }
            this.setOnQueryTextListener(this@ChannelSelectorFragment)
        }
        this.searchView = searchView


        view.requestLayout()

    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int) {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dimension = resources.getDimensionPixelSize(R.dimen.square_channel_icon_size)
        this.imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), 0, dimension)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog can be cancelled by back or outside touches, and it has no title bar.
        return AppCompatDialog(requireContext(), R.style.ThemeOverlay_Dialog_FixedSize).also {
            it.setCancelable(true)
            it.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_channel_selector_base, container, false)
    }

    /**
     * A channel click finishes the dialog, while a category click only narrows the filter and
     * keeps the dialog open.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        if (media is ChannelMedia) {
            viewModel.setSelectedChannel(media)
            dismiss()
        } else if (media is ChannelCategory) {
            viewModel.setCategoryFilter(media)
            // The category title goes into the search box without submitting, and focus is dropped
            // from the search field.
            searchView.setQuery(media.title, false)
            searchView.clearFocus()
        }
    }

    /**
     * Every keystroke updates the filter. For example, typing "a" shows channels, and deleting it
     * back to an empty string shows categories again.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        viewModel.setQueryFilter(newText)
        if (newText.isNullOrEmpty()) {
            showCategories()
        } else {
            showChannels()
        }
        return true
    }

    /**
     * Submitting only sets the filter again; returning true marks the submit as handled.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        viewModel.setQueryFilter(query)
        return true
    }

    override fun onResume() {
        super.onResume()
        channelJob?.cancel()
        // launchWhenResumed pauses collection while the fragment is not resumed, so the adapter is
        // not updated in the background.
        channelJob = lifecycleScope.launchWhenResumed {
            viewModel.channelFlow.collect { fetchedChannels ->
                channelAdapter.set(fetchedChannels)
                // The selection is reapplied because set replaces the list and its highlight.
                channelAdapter.setSelectedChannel(viewModel.currentChannelFlow.value)
                // With an empty query, the category list stays shown even when new channels
                // arrive.
                if (!viewModel.queryFilter.isNullOrEmpty())
                    showChannels()
                view?.requestLayout()
            }
        }
        currentChannelJob?.cancel()
        currentChannelJob = lifecycleScope.launchWhenResumed {
            viewModel.currentChannelFlow.collect { channel ->
                channelAdapter.setSelectedChannel(channel)
            }
        }
    }

    companion object {
        val TAG: String = ChannelSelectorFragment::class.java.simpleName
    }
}
