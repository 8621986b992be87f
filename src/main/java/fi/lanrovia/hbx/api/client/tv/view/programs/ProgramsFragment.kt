/*
 * Shows a TV screen with a channel list, a date list and a child grid fragment of programs or
 * recordings, filtered by the chosen channel and day. onCreate reads the FilterContext and creates
 * the selection helpers. onCreateView then builds both single-column lists with one shared grid
 * presenter, fills the dates and adds the grid fragment under a fixed tag. onActivityCreated loads
 * the channels and registers for channel-set changes, which onDestroy unregisters. Clicks update
 * channelSelection and dateSelection, the state the presenters read to draw selection; each change
 * rebuilds the grid fragment with a one-day window and channel terms.
 */
package fi.lanrovia.hbx.api.client.tv.view.programs

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.app.BackgroundManager
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.google.common.collect.Collections2
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.presenter.AbstractSelectionPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.CustomGridPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.SelectableViewHolder
import fi.lanrovia.hbx.api.client.tv.presenter.TextPresenter
import fi.lanrovia.hbx.api.client.tv.view.grid.AbstractGridFragment
import fi.lanrovia.hbx.api.client.tv.view.grid.PaginatedGridFragment
import fi.lanrovia.hbx.api.client.tv.view.grid.ProgramGridFragment
import fi.lanrovia.hbx.api.client.tv.view.grid.RecordingGridFragment
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import functions.TextFormatter
import java.util.Objects
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoinScope

/**
 *
 * @property channelAdapter adapter for channel list.
 *
 */
internal class ProgramsFragment: Fragment(), ChannelMediaRepository.ChannelSetChangedListener {

    companion object {

        /**
         * Read from this fragment's arguments and copied into the grid fragment's arguments,
         * defaulting to an empty title.
         */
        const val KEY_TITLE: String = "title"

        /**
         * Used both for this fragment's own arguments and for the grid fragment's, where
         * replaceGridFragment reads and rewrites it.
         */
        const val KEY_FILTER_CONTEXT = "filterContext"

        private val textFormatter: TextFormatter = TextFormatter()

        /**
         * Maps a ChannelMedia to its channel term; used when no channel is selected, so the grid
         * filters on every listed channel.
         */
        private val channelTermMapper = ChannelTerm.MEDIA_TERM_FUNCTION

    }

    /**
     * Set in onCreate, falling back to DEFAULT_CONTEXT when the argument is missing or of another
     * type; onCreateView reads it, so onCreate must run first.
     */
    private lateinit var filterContext: FilterContext

    private var backgroundManager: BackgroundManager? = null

    private var displayMetrics: DisplayMetrics? = null

    /**
     * Leanback ArrayObjectAdapter for channel list.
     */
    private lateinit var channelAdapter: ArrayObjectAdapter

    /**
     * Leanback ArrayObjectAdapter for date list.
     */
    private lateinit var dateAdapter: ArrayObjectAdapter

    /**
     * Currently selected channel.
     */
    private var channelSelection: Selection? = null

    /**
     * Currently selected date.
     */
    private var dateSelection: Selection? = null

    /**
     * Created in onCreate and handed to the presenters in onCreateView; both lists share the same
     * two instances.
     */
    private lateinit var selectionProvider: ProgramSelectionProvider
    private lateinit var selectionReceiver: SelectionReceiverImpl

    /**
     * Lazy-loading instance of the [ChannelMediaRepository].
     */
    private val channelMediaRepository: ChannelMediaRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Resolved from the Koin scope on first access, which is normally reloadChannelsAndDates
        // in onActivityCreated.
        getKoinScope().get(ChannelMediaRepository::class)
    }

    /**
     * @see Fragment.onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate main layout
        val root = inflater.inflate(R.layout.fragment_programs, container, false) as ViewGroup

        // Create common vertical grid presenter for channel/date selections
        val verticalGridPresenter = CustomGridPresenter(R.style.Lanrovia_VerticalGridView, 2, false)
        // One column makes each list vertical; this same presenter and click listener serve both
        // lists, so ItemClickListener tells them apart by item type.
        verticalGridPresenter.numberOfColumns = 1
        verticalGridPresenter.onItemViewClickedListener = ItemClickListener()

        // Create and populate channel list
        val channelPresenter = ChannelPresenter(ChannelPresenter.Style.PLAIN)
        // The presenter asks the provider whether each bound item is selected and tells the
        // receiver when to mark a view holder.
        channelPresenter.setSelectionProvider(selectionProvider)
        channelPresenter.setSelectionReceiver(selectionReceiver)
        channelAdapter = ArrayObjectAdapter(channelPresenter)
        val channelContainer = root.findViewById<ViewGroup>(R.id.programs_channel_container)
        val channelVH = verticalGridPresenter.onCreateViewHolder(channelContainer)
        channelVH.gridView.focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ITEM
        channelContainer.addView(channelVH.view)
        verticalGridPresenter.onBindViewHolder(channelVH, channelAdapter)

        // Create and populate date list
        val textPresenter = TextPresenter(textFormatter)
        textPresenter.setSelectionProvider(selectionProvider)
        textPresenter.setSelectionReceiver(selectionReceiver)
        dateAdapter = ArrayObjectAdapter(textPresenter)
        val dateContainer = root.findViewById<ViewGroup>(R.id.programs_date_container)
        val dateVH = verticalGridPresenter.onCreateViewHolder(dateContainer)
        dateVH.gridView.focusScrollStrategy = BaseGridView.FOCUS_SCROLL_ITEM
        dateContainer.addView(dateVH.view)
        verticalGridPresenter.onBindViewHolder(dateVH, dateAdapter)

        dateAdapter.clear()

        // Day count comes from integer resources per channel type; any other type gives 0, leaving
        // the date list empty.
        var numDays = when(filterContext.channelType) {
            FilterContext.ChannelType.CATCHUP -> resources.getInteger(R.integer.num_catchup_days)
            FilterContext.ChannelType.RETV -> resources.getInteger(R.integer.num_retv_days)
            FilterContext.ChannelType.ANY -> resources.getInteger(R.integer.num_epg_days)
            else -> 0
        }

        val dates = ArrayList<DateTime>(numDays)
        var date = DateTime.now()

        // Each date keeps the current time of day. For example, with 3 days the RECORDING profile
        // lists today, yesterday and the day before, while other profiles count forward;
        // showPrograms trims the time to day bounds later.
        for (i in 0 until numDays) {
            dates.add(date)
            date = if (filterContext.profile == FilterContext.Profile.RECORDING) {
                date.minusDays(1)
            } else {
                date.plusDays(1)
            }
        }

        dateAdapter.addAll(0, dates)

        // Arguments for the grid fragment; replaceGridFragment later reuses and edits this same
        // bundle.
        val args = Bundle()
        args.putString(KEY_TITLE, requireArguments().getString(KEY_TITLE, ""))
        args.putSerializable(KEY_FILTER_CONTEXT, filterContext)
        args.putInt("columns", 3)
        args.putBoolean("enableSearch", false)
        args.putInt("style", R.style.Lanrovia_VerticalGridView)

        // Create grid view fragment for programs, recordings, etc.
        val gridFragment = createGridFragment()
        // The first grid gets the plain filter context; a time window and channel terms are added
        // only by replaceGridFragment.
        gridFragment.arguments = args

        val progressBar = root.findViewById<View>(R.id.programs_progress_bar)
        if (progressBar != null) {
            gridFragment.getProgressBarManager().setProgressBarView(progressBar)
        }

        // The tag is the same for every profile; replaceGridFragment looks the grid up by this
        // exact tag, so the two must stay equal.
        childFragmentManager.beginTransaction().add(
            R.id.programs_grid_container, gridFragment, "recordingGridFragment"
        ).commit()

        return root
    }

    override fun onStart() {
        super.onStart()
        // The isAttached check stops a second attach when onStart runs again for the same
        // activity.
        backgroundManager = BackgroundManager.getInstance(activity)
        if (backgroundManager != null && ! backgroundManager!!.isAttached) {
            backgroundManager!!.setThemeDrawableResourceId(R.drawable.tv_default_background)
            backgroundManager!!.attach(requireActivity().window)
        }
        displayMetrics = DisplayMetrics()
        // Screen width and height are read fresh on each start and passed on to set the
        // background.
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics!!.widthPixels
        val height = displayMetrics!!.heightPixels
        AndroidTvUtil.setBackground(requireContext(), backgroundManager, null, width, height)

    }

    /**
     * Reloads the channel list and refreshes the programs. Called on creation and whenever the channel set changes.
     */
    private fun reloadChannelsAndDates() {

        // The adapter is refilled from the repository; the channel selection is reset because the
        // old item may be gone, while the date selection is kept.
        channelAdapter.clear()
        channelAdapter.addAll(0, getFilteredChannels())

        channelSelection = Selection.EMPTY_SELECTION

        // dateSelection is set in onCreate, so it is never null here; a null channel makes the
        // grid show all filtered channels.
        showPrograms(null, dateSelection!!.value as DateTime?)
    }

    /**
     * Creates a grid view fragment based on the current filter context.
     */
    private fun createGridFragment() : PaginatedGridFragment {
        // Only PROGRAM and RECORDING are supported; any other profile throws, both on first
        // creation and on each replacement.
        val gridFragment: PaginatedGridFragment
        when (filterContext.profile) {
            FilterContext.Profile.PROGRAM ->
                gridFragment = ProgramGridFragment()
            FilterContext.Profile.RECORDING ->
                gridFragment = RecordingGridFragment()
            else -> throw IllegalArgumentException(
                String.format("Unsupported profile: %s", filterContext.profile.toString())
            )
        }
        return gridFragment
    }

    /**
     * Returns a list of channels filtered according to current filter context.
     */
    private fun getFilteredChannels() : List<ChannelMedia> {
        val channels: List<ChannelMedia>
        // CATCHUP and RETV use their own lists; ANY and every other type use the full channel
        // list.
        when (filterContext.channelType) {
            FilterContext.ChannelType.CATCHUP -> {
                channels = channelMediaRepository.channelMediaListCatchup
            }
            FilterContext.ChannelType.RETV -> {
                channels = channelMediaRepository.channelMediaListReTV
            }
            else -> {
                channels = channelMediaRepository.channelMediaList
            }
        }
        return channels
    }

    /**
     * Shows programs for a given channel and time.
     */
    private fun showPrograms(channel: ChannelMedia?, time: DateTime?) {
        // Returns without touching the child fragments when this fragment has been detached.
        if (isDetached) {
            return
        }
        if (time == null) {
            replaceGridFragment(channel, null, null)
        } else {
            // Example: a date at 14:30 gives after = midnight that day and before = midnight of
            // the next day, so the grid covers one day; a null time clears both bounds.
            val after = time.withTimeAtStartOfDay()
            val before = time.plusDays(1).withTimeAtStartOfDay()
            replaceGridFragment(channel, after, before)
        }
    }

    /**
     * @see Fragment.onActivityCreated
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so channelAdapter already exists; the listener is registered
        // only after the first load, and onChannelsUpdated repeats the same reload.
        reloadChannelsAndDates()
        channelMediaRepository.registerChannelSetChangedListener(this)
    }

    /**
     * @see ChannelMediaRepository.ChannelSetChangedListener.onChannelsUpdated
     */
    override fun onChannelsUpdated() {
        reloadChannelsAndDates()
    }

    /**
     * @see Fragment.onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filterContext = arguments?.getSerializable(KEY_FILTER_CONTEXT)
        this.filterContext = (if (filterContext is FilterContext) filterContext else null)
            ?: FilterContext.DEFAULT_CONTEXT
        channelSelection = Selection.EMPTY_SELECTION
        dateSelection = Selection.EMPTY_SELECTION
        selectionProvider = ProgramSelectionProvider()
        selectionReceiver = SelectionReceiverImpl()
    }

    /**
     * @see Fragment.onDestroy
     */
    override fun onDestroy() {
        // Pairs with the registration in onActivityCreated.
        channelMediaRepository.unregisterChannelSetChangedListener(this)
        super.onDestroy()
    }

    /**
     * Replaces the active grid fragment with a new one.
     */
    private fun replaceGridFragment(channel: ChannelMedia?, after: DateTime?, before: DateTime?) {
        // Returns quietly if no grid fragment has the tag or its arguments hold no FilterContext.
        val gridFragment = childFragmentManager.findFragmentByTag(
            "recordingGridFragment") as AbstractGridFragment? ?: return
        val arguments = gridFragment.arguments
        val filterContext = arguments?.getSerializable(KEY_FILTER_CONTEXT)
                as? FilterContext ?: return
        // With no channel, the terms of every currently filtered channel are used; otherwise only
        // the clicked channel's term.
        val term = if (channel == null) {
            Collections2.transform(getFilteredChannels(), channelTermMapper)
        } else {
            ImmutableList.of(channel.channelTerm)
        }
        // The bundle is edited in place and then given to the new fragment, so after, before and
        // channels are overwritten on every call while other context fields carry over.
        arguments!!.putSerializable(KEY_FILTER_CONTEXT,
            filterContext.buildUpon().after(after).before(before).channels(term).build())
        // The grid is replaced rather than updated; executing each transaction at once means the
        // next lookup by tag finds the new fragment, and state-loss commits let this run after
        // state is saved, such as from onChannelsUpdated.
        childFragmentManager.beginTransaction().remove(gridFragment).commitAllowingStateLoss()
        childFragmentManager.executePendingTransactions()
        val newFragment = createGridFragment()
        newFragment.arguments = arguments
        childFragmentManager.beginTransaction().add(
            R.id.programs_grid_container, newFragment, "recordingGridFragment"
        ).commitAllowingStateLoss()
        childFragmentManager.executePendingTransactions()
    }

    /**
     * Selected view holder together with its value; equality compares the values only.
     */
    private class Selection(val viewHolder: SelectableViewHolder?, val value: Any?) {

        companion object {
            val EMPTY_SELECTION = Selection(null, null)
        }

        /**
         * A selection must have both a view holder and a value, or neither; for example
         * Selection(vh, null) throws.
         */
        init {
            if ((viewHolder == null) != (value == null)) {
                throw IllegalStateException("Not a valid selection")
            }
        }

        override fun equals(other: Any?): Boolean {
            if (other !is Selection) {
                return false
            }
            return Objects.equals(value, other.value)
        }

    }

    /**
     * @see AbstractSelectionPresenter.SelectionProvider
     */
    private inner class ProgramSelectionProvider : AbstractSelectionPresenter.SelectionProvider {
        /**
         * An item counts as selected when it equals the stored value of its kind; items that are
         * neither ChannelMedia nor DateTime are never selected.
         */
        override fun isSelected(data: Any): Boolean {
            if (data is ChannelMedia) {
                return data == channelSelection!!.value
            } else if (data is DateTime) {
                return data == dateSelection!!.value
            }
            return false
        }
    }

    /**
     * @see AbstractSelectionPresenter.SelectionReceiver
     */
    private inner class SelectionReceiverImpl : AbstractSelectionPresenter.SelectionReceiver {
        /**
         * Mirrors the presenter's selected flag onto the view holder; other holder types are
         * ignored.
         */
        override fun onSelectViewHolder(vh: Presenter.ViewHolder, data: Any, selected: Boolean) {
            if (vh !is SelectableViewHolder) {
                return
            }
            vh.isSelected = selected
        }
    }


    /**
     * Handles clicks from both lists; the item type decides which selection changes.
     */
    private inner class ItemClickListener : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder,
                                   item: Any?,
                                   rowViewHolder: RowPresenter.ViewHolder?,
                                   row: Row?) {
            if (itemViewHolder !is SelectableViewHolder) {
                return
            }
            if (item is ChannelMedia) {
                // Example: with channel A selected, clicking B clears A's highlight and selects B;
                // clicking A again toggles it off and leaves an empty selection; with nothing
                // selected, a click selects.
                channelSelection = if ((channelSelection?.value != null) && (channelSelection?.value != item)) {
                    channelSelection?.viewHolder?.isSelected = false
                    itemViewHolder.isSelected = true
                    Selection(itemViewHolder, item)
                } else {
                    itemViewHolder.isSelected = !itemViewHolder.isSelected
                    if (itemViewHolder.isSelected) Selection(itemViewHolder, item) else Selection.EMPTY_SELECTION
                }
            } else if (item is DateTime) {
                dateSelection = if ((dateSelection?.value != null) && (dateSelection?.value != item)) {
                    dateSelection?.viewHolder?.isSelected = false
                    itemViewHolder.isSelected = true
                    Selection(itemViewHolder, item)
                } else {
                    itemViewHolder.isSelected = !itemViewHolder.isSelected
                    if (itemViewHolder.isSelected) Selection(itemViewHolder, item) else Selection.EMPTY_SELECTION
                }
            } else {
                return
            }
            // After any channel or date click the grid is rebuilt from both current values; a null
            // channel means all channels and a null date means no time bounds.
            showPrograms(channelSelection!!.value as ChannelMedia?, dateSelection!!.value as DateTime?)
        }
    }

}
