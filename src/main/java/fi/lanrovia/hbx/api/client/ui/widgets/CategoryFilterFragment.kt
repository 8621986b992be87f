/*
 * Shows the channel categories from ChannelMediaRepository as a horizontal list or a grid of check
 * boxes, and hides the list when there is at most one category to show. newInstance packs the
 * layout choice and the filter flags into the arguments bundle. onCreate reads them back and
 * builds the adapter, so it must run before onCreateView, which needs itemLayout and the adapter.
 * From onAttach to onDetach the fragment listens to the repository, and each category or channel
 * change, as well as each onStart, rebuilds the list through refreshCategoryList.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.spacers.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelCategoryRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import org.koin.android.ext.android.inject

class CategoryFilterFragment
    : Fragment(), ChannelMediaRepository.CategorySetChangedListener, ChannelMediaRepository.ChannelSetChangedListener {

    internal val channelMediaRepository: ChannelMediaRepository by inject()
    private lateinit var adapter: ChannelCategoryRVAdapter
    private lateinit var recyclerView: RecyclerView
    // Nullable because it is only set in onCreateView; onStart reaches it through a safe call.
    private var layoutManager: LinearLayoutManager? = null

    private var useGridLayoutManager: Boolean = false
    // Layout resource inflated as the whole view, so its root must be a RecyclerView or the cast
    // in onCreateView throws ClassCastException.
    private var itemLayout: Int = 0
    private var onlySelectedCategories: Boolean = false
    // newInstance sets at most one of these two flags, chosen by the channel mode.
    private var filterEmptyAndNonCatchup: Boolean = false
    private var filterRetvChannels: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recyclerView = inflater.inflate(itemLayout, container, false) as RecyclerView

        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(HorizontalSpacer(resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
        recyclerView.addItemDecoration(SpaceDecoration(resources.getDimensionPixelSize(R.dimen.list_item_margin)))
        // The grid's column count comes from the tabloid_columns integer resource.
        layoutManager = when {
            useGridLayoutManager -> GridLayoutManager(activity, resources.getInteger(R.integer.tabloid_columns))
            else -> LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        }
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.adapter = adapter
        return recyclerView
    }

    private fun refreshCategoryList() {
        // When the resource flag is false, the adapter is never filled and the list keeps the
        // visibility it was inflated with.
        if (resources.getBoolean(R.bool.uses_channel_category_filters)) {

            // The first true flag wins: onlySelectedCategories, then the catchup filter, then the
            // Retv filter. For example, onlySelectedCategories=true with CATCHUP mode still gives
            // the checked categories list.
            var channelCategoryList = when {
                onlySelectedCategories ->  channelMediaRepository.getCheckedChannelCategoriesList()
                filterEmptyAndNonCatchup -> channelMediaRepository.getChannelCategoryContainingCatchupChannels()
                filterRetvChannels -> channelMediaRepository.getChannelCategoryContainingRetvChannels()
                else -> channelMediaRepository.getChannelCategoryListFilterEmpty()
            }

            adapter.set(channelCategoryList)
            // With zero or one category there is nothing to choose between, so the list is hidden:
            // size 1 gives GONE, size 2 gives VISIBLE.
            recyclerView.visibility = if (channelCategoryList.size <= 1) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    // Mirrors the registration in onAttach, so the repository stops calling back into a detached
    // fragment.
    override fun onDetach() {
        channelMediaRepository.unregisterChannelSetChangedListener(this)
        channelMediaRepository.unregisterCategorySetChangedListener(this)
        super.onDetach()
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        channelMediaRepository.registerChannelSetChangedListener(this)
        channelMediaRepository.registerCategorySetChangedListener(this)
    }

    override fun onCategoriesUpdated() {
        refreshCategoryList()
    }

    override fun onChannelsUpdated() {
        refreshCategoryList()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.let { theFragment ->
            (theFragment.arguments ?: throw IllegalStateException("Fragment should be initialized through the newInstance method")).apply {
                // requireActivity succeeds here because onCreate runs after onAttach.
                adapter = ChannelCategoryRVAdapter(theFragment.requireActivity())
                adapter.initAdapter(MediaLayoutSelector()
                        .addClassView(ChannelCategory::class.java, R.layout.channel_category_check_box), null)
                useGridLayoutManager = getBoolean("use_grid_layout_manager")
                itemLayout = getInt("item_layout")
                onlySelectedCategories = getBoolean("contains_only_selected_categories")
                filterEmptyAndNonCatchup = getBoolean("filter_empty_and_non_catchup")
                filterRetvChannels = getBoolean("filter_empty_and_non_retv")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
        }
    }

    override fun onStart() {
        // The list is refreshed before the scroll below, so the adapter already holds the current
        // categories.
        refreshCategoryList()
        super.onStart()

        (0 until adapter.itemCount).firstOrNull { index ->
            channelMediaRepository.getCheckedChannelCategorySet().contains(adapter.getItem(index))
        }?.also { index ->
            layoutManager?.scrollToPosition(index)
        }
    }


    companion object {
        /**
         * A mode other than CATCHUP or RETV, such as EPG, puts neither filter key. That gives the
         * list without empty categories unless onlySelectedCategories is true.
         */
        fun newInstance(useGridLayoutManager: Boolean,
                        @LayoutRes itemLayout: Int,
                        onlySelectedCategories: Boolean,
                        mode: ChannelMode,
        ): CategoryFilterFragment {

            return CategoryFilterFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("use_grid_layout_manager", useGridLayoutManager)
                    putInt("item_layout", itemLayout)
                    putBoolean("contains_only_selected_categories", onlySelectedCategories)
                    if (mode == ChannelMode.CATCHUP) {
                        putBoolean("filter_empty_and_non_catchup", true)
                    }
                    if (mode == ChannelMode.RETV) {
                        putBoolean("filter_empty_and_non_retv", true)
                    }
                }
            }
        }
    }

}
