/*
 * Drives a four-page ViewPager2. Page 0 is the catch-up program guide, and pages 1 to 3 list
 * recordings by popularity for today, the current week and all time. The channel list for the
 * current mode comes from the injected repository, and when it is not empty it narrows every
 * recordings query to those channels. While an observer is attached, the adapter listens for
 * channel-set changes. Each change reloads the list, bumps a version counter and notifies, and
 * because item ids embed that version, every page fragment is created again.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.displaybitmaps.util.ImageFetcher

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.RecordingsListFragment
import fi.lanrovia.hbx.api.client.ui.epg.CatchupEpgFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler

import java.util.Date

import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CatchupPagerAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        mContext: Context,
        mImageFetcher: ImageFetcher,
        mChannelImageFetcher: ImageFetcher,
        visibleDate: DateTime,
        mode: ChannelMode,
        mProgramCallbackHandler: ProgramCallbacksHandler.ProgramCallbacks) :
        KoinComponent,
        FragmentStateAdapter(fragmentManager, lifecycle),
        ChannelMediaRepository.ChannelSetChangedListener
{
    private val context : Context = mContext
    private val imageFetcher: ImageFetcher = mImageFetcher
    private val channelImageFetcher: ImageFetcher = mChannelImageFetcher
    private val programCallbacks: ProgramCallbacksHandler.ProgramCallbacks = mProgramCallbackHandler

    // Stays empty until the first init block runs applyMode; after that it holds the list chosen
    // for mode.
    private var channelMediaList : List<ChannelMedia> = listOf()
    private var mode =ChannelMode.EPG
    // Counts channel-set updates and feeds getItemId and containsItem, so bumping it invalidates
    // every existing page id.
    private var channelSetVersion: Long = 0

    private val channelMediaRepository : ChannelMediaRepository by inject()

    // Kotlin runs initializers in text order, so this block must stay below the properties above;
    // otherwise their initializers would overwrite what applyMode sets. Here mode is the
    // constructor parameter, which shadows the property.
    init {
        applyMode(mode)
    }

    // Called by the repository once registerAdapterDataObserver has registered this adapter as a
    // listener.
    override fun onChannelsUpdated() {
        // If applyMode throws, the version is not bumped; if notifyDataSetChanged throws, it
        // already was. Either way the exception is only logged.
        try {
            applyMode(mode)
            channelSetVersion++
            notifyDataSetChanged()
        } catch (ex: IllegalStateException) {
            Log.w(TAG, "Illegal state exception was thrown" + ex.message)
        }
    }

    private val visibleDate : Date

    // The constructor's DateTime is converted once to the Date that CatchupEpgFragment.newInstance
    // receives.
    init {
        this.visibleDate = visibleDate.toDate()
    }

    companion object {
        val TAG = CatchupPagerAdapter::class.java.simpleName
    }

    // called by ViewPager2
    override fun createFragment(position: Int): Fragment =
        if (position == 0) {
            // The mode is passed in at creation, so a later mode change reaches only fragments
            // created after it.
            CatchupEpgFragment.newInstance(
                    programCallbacks,
                    position,
                    visibleDate,
                    imageFetcher,
                    channelImageFetcher,
                    mode)
        } else {
            val filter = when (position) {
                1 -> {
                    // Today runs from local midnight to the next midnight, in the default time
                    // zone of DateTime().
                    MediaQueryFilter()
                            .addTerm(MediaProfileTerm.RECORDING)
                            .addTerm(OrderTerm.POPULARITY)
                            .addTerm(IntervalTerm.of(DateTime().withTimeAtStartOfDay().millis, DateTime().withTimeAtStartOfDay().plusDays(1).millis))
                            .setView(MediaQueryFilter.MediaView.FULL).apply {
                        // An empty channel list adds no ChannelTerm, so the query is then not
                        // limited to any channel.
                        if (!channelMediaList.isEmpty()) {
                            addTerm(ChannelTerm.ofChannels(channelMediaList))
                        }
                    }
                }
                2 -> {
                    // Joda day-of-week 1 is Monday, so the window runs seven days from Monday
                    // 00:00; on a Sunday it still starts on the Monday six days earlier.
                    MediaQueryFilter()
                            .addTerm(MediaProfileTerm.RECORDING)
                            .addTerm(OrderTerm.POPULARITY)
                            .addTerm(IntervalTerm.of(
                                    DateTime().withDayOfWeek(1).withTimeAtStartOfDay().millis,
                                    DateTime().withDayOfWeek(1).withTimeAtStartOfDay().plusWeeks(1).millis))
                            .setView(MediaQueryFilter.MediaView.FULL).apply {
                        if (!channelMediaList.isEmpty()) {
                            addTerm(ChannelTerm.ofChannels(channelMediaList))
                        }
                    }
                }
                3 -> {
                    // All time runs from epoch 0 up to the moment this fragment is created.
                    MediaQueryFilter()
                            .addTerm(MediaProfileTerm.RECORDING)
                            .addTerm(OrderTerm.POPULARITY)
                            .addTerm(IntervalTerm.of(0, DateTime().millis))
                            .setView(MediaQueryFilter.MediaView.FULL).apply {
                        if (!channelMediaList.isEmpty()) {
                            addTerm(ChannelTerm.ofChannels(channelMediaList))
                        }
                    }
                }
                else -> throw IllegalArgumentException("No such item type")
            }
            // All three recordings pages share the same query URL, layout and flags and differ
            // only in their filter.
            RecordingsListFragment.newInstance(HttpClientHelper.getMediaQueryUrl(context),
                    filter,
                    R.layout.recordings_fragment_list,
                    false,
                    false)
        }

    // Unlike getChannelList, EPG and RECORDINGS here take filteredChannelMediaList, and RETV takes
    // channelMediaListReTV. This method does not notify; onChannelsUpdated calls
    // notifyDataSetChanged after it.
    fun applyMode(mode :ChannelMode) {
        this.mode = mode

        this.channelMediaList =
                when (mode) {
                    ChannelMode.EPG, ChannelMode.RECORDINGS -> channelMediaRepository.filteredChannelMediaList
                    ChannelMode.CATCHUP -> channelMediaRepository.channelMediaListCatchup
                    ChannelMode.RETV -> channelMediaRepository.channelMediaListReTV
                }
    }

    // Fixed at four, the guide plus three popularity pages, matching the positions createFragment
    // accepts.
    override fun getItemCount(): Int = 4

    // Item ids change with each channel-set update so that every page is created again.
    override fun getItemId(position: Int): Long = channelSetVersion * itemCount + position

    // Accepts only ids from the current version's block. With version 2 and four items, ids 8 to
    // 11 are valid, so fragments kept under ids 0 to 7 are dropped and built again.
    override fun containsItem(itemId: Long): Boolean =
        itemId >= channelSetVersion * itemCount && itemId < (channelSetVersion + 1) * itemCount

    // Position 0 gives the browse headline and positions 1 to 3 give the popularity headlines, in
    // the same order as createFragment.
    fun getPageTitle(position: Int): CharSequence =
        if (position == 0) {
            StringService.getText(context, R.string.headline_catchup_browse)
        } else {
            when (position) {
                1 -> {
                    StringService.getText(context, R.string.headline_popular_today)
                }
                2 -> {
                    StringService.getText(context, R.string.headline_popular_this_week)
                }
                3 -> {
                    StringService.getText(context, R.string.headline_popular_all_time)
                }
                else -> {
                    channelMediaList.get(position).name
                }
            }
        }

    // Each registered observer also registers this adapter as a channel-set listener, so updates
    // arrive only while the pager observes the adapter.
    override fun registerAdapterDataObserver(observer : RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        channelMediaRepository.registerChannelSetChangedListener(this)
    }

    // Unregistering an observer removes the listener again, so a detached pager stops triggering
    // reloads.
    override fun unregisterAdapterDataObserver(observer : RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        channelMediaRepository.unregisterChannelSetChangedListener(this)
    }
}
