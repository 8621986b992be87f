/*
 * Splits the channel list of one ChannelMode into ViewPager pages of mTabloidsPerPage channels.
 * Each page is a TabloidEpgFragment built from its first channel offset, the page size, the
 * visible date and the mode. Channels come from the injected ChannelMediaRepository. Registering a
 * data set observer subscribes the adapter to repository changes, and each change reloads the
 * list. A new page size, channel set or date leads to notifyDataSetChanged. getItemPosition then
 * drops fragments built for another page size or channel count, so the pager rebuilds them.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.database.DataSetObserver
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.primitives.Ints

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgFragment
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

import java.util.Date
import java.util.LinkedList

import kotlin.math.ceil
import kotlin.math.floor

import org.joda.time.DateTime
import org.joda.time.DateTimeComparator
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class EpgCollectionPagerAdapter(
        fm: FragmentManager, private val mContext: Context,
        private val mImageFetcher: ImageFetcher,
        private var mTabloidsPerPage: Int,
        visibleDate: DateTime,
        private val mMode: ChannelMode,
        private val mOnNow: Boolean) :
    FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT),
    ChannelMediaRepository.ChannelSetChangedListener, KoinComponent {

    fun getTabloidsPerPage(): Int {
        return mTabloidsPerPage
    }

    /**
     * A value equal to the current one does nothing. Otherwise pageCount is recomputed before
     * notifying, so getCount is already current when the pager asks for it.
     */
    fun setTabloidsPerPage(tabloidsPerPage: Int) {
        if (this.mTabloidsPerPage != tabloidsPerPage) {
            this.mTabloidsPerPage = tabloidsPerPage
            updatePageCount()
            notifyDataSetChanged()
        }
    }

    /**
     * The channels initializer below reads value, so the repository is resolved while the adapter
     * is being constructed.
     */
    private val channelRepository: Lazy<ChannelMediaRepository> = inject()
    private var pageCount = 0
    private var channels: List<ChannelMedia> = channelRepository.value.getChannelList(mMode)
    private var visibleDate: Date
    /**
     * This init block runs after the property initializers above it, so channels is already loaded
     * when the page count is first computed.
     */
    init {
        this.visibleDate = visibleDate.toDate()
        updatePageCount()
    }

    /**
     * The title is the page's first channel name plus the page index, for example " News #2". The
     * page must hold at least one channel.
     */
    override fun getPageTitle(position: Int): CharSequence {
        val pageChannels = getPageChannels(position)
        val ssb = SpannableStringBuilder(" " + pageChannels[0].name + " #" + position)
        return ssb
    }

    /**
     * The reload keeps the same mode. An IllegalStateException from notifyDataSetChanged is logged
     * and not rethrown.
     */
    override fun onChannelsUpdated() {
        channels = channelRepository.value.getChannelList(mMode)
        updatePageCount()
        try {
            notifyDataSetChanged()
        } catch (illegalStateException: IllegalStateException) {
            Log.w(TAG, "Illegal state exception was thrown" + illegalStateException.message)
        }
    }

    /**
     * Each new observer causes an immediate refresh and registers this adapter with the repository
     * again. unregisterDataSetObserver removes it.
     */
    public override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
        notifyDataSetChanged()
        channelRepository.value.registerChannelSetChangedListener(this)
    }

    /**
     * Returns true only when the visible calendar day changes, because the comparison ignores time
     * of day. Example: in EPG mode with the future-only flag set, a date in the past is replaced
     * by now. If today is already visible, the result is false and nothing is refreshed.
     */
    fun setDate(newVisibleDate: DateTime): Boolean {
        val newDate = newVisibleDate.toDate()
        val now = DateTime.now().toDate()
        // Depending on the mode and configuration, past or future dates fall back to today
        val dateAllowed = when (mMode) {
            ChannelMode.RECORDINGS, ChannelMode.RETV -> true
            ChannelMode.EPG -> !(mContext.resources.getBoolean(R.bool.program_guide_only_show_future_dates)
                    && DateTimeComparator.getDateOnlyInstance().compare(newVisibleDate, now) < 0)
            ChannelMode.CATCHUP -> !(mContext.resources.getBoolean(R.bool.catchup_guide_never_show_future_dates)
                    && DateTimeComparator.getDateOnlyInstance().compare(newVisibleDate, now) > 0)
        }
        // A date that is not allowed is replaced by the current moment, not by the start of today.
        val finalNewDate = if (dateAllowed) newDate else DateTime.now().toDate()
        if (DateTimeComparator.getDateOnlyInstance().compare(visibleDate, finalNewDate) != 0) {
            visibleDate = finalNewDate
            notifyDataSetChanged()
            return true
        }
        return false
    }

    public override fun unregisterDataSetObserver(observer: DataSetObserver) {
        super.unregisterDataSetObserver(observer)
        channelRepository.value.unregisterChannelSetChangedListener(this)
    }

    /**
     * Example: 10 channels at 4 per page gives ceil(2.5) = 3 pages. An empty channel list gives 0
     * pages.
     */
    private fun updatePageCount() {
        // Rounded up, so a partly filled last page is counted as well.
        pageCount = ceil(channels.size * 1.0 / mTabloidsPerPage).toInt()
    }

    /**
     * Example: page 2 at 4 per page with 10 channels is subList(8, 10), so the last page can be
     * short.
     */
    private fun getPageChannels(position: Int): List<ChannelMedia> {
        return channels.subList(
            position * mTabloidsPerPage,
            Ints.min(
                position * mTabloidsPerPage + mTabloidsPerPage,
                channels.size))
    }

    override fun getCount(): Int {
        return pageCount
    }

    /**
     * The fragment gets only the offset and the page size, not the channel objects.
     */
    override fun getItem(position: Int): Fragment {
        return TabloidEpgFragment.newInstance(
            position * mTabloidsPerPage, mTabloidsPerPage, visibleDate,
            mImageFetcher, mMode, mOnNow)
    }

    /**
     * POSITION_NONE makes FragmentStatePagerAdapter destroy and recreate the fragment on the next
     * notifyDataSetChanged. The cast relies on getItem creating only TabloidEpgFragment instances.
     */
    override fun getItemPosition(item: Any): Int {
        val fragment = item as TabloidEpgFragment
        return if (fragment.getChannelsPerPage() != mTabloidsPerPage) {
            // Number of tabloids per page has changed, so force the fragment to be re-created.
            POSITION_NONE
        } else if (fragment.getNumberOfChannelsWhenCreated() != channels.size) {
            POSITION_NONE
        } else super.getItemPosition(item)
    }

    /**
     * Channels without a large logo URI are skipped, so the list can be shorter than the page.
     */
    fun getPageImages(position: Int): List<String> {
        val channels = getPageChannels(position)
        val imageLinks: MutableList<String> = LinkedList()
        for (channel in channels) {
            channel.channelLogoLargeUri?.let { imageLinks.add(it) }
        }
        return imageLinks
    }

    /**
     * A channel that is not found gives index 0 and therefore page 0. Example: index 9 at 4 per
     * page gives floor(2.25) = 2.
     */
    fun getPageOf(channel: ChannelMedia?): Int {
        val channelIndex: Int = channels
            .withIndex()
            .firstOrNull {
                it.value.resourceHref == channel?.resourceHref
            }?.index ?: 0
        return (floor(channelIndex * 1.0 / mTabloidsPerPage).toInt())
            .coerceAtLeast(0)
    }

    /**
     * The container's tag is set to the most recently instantiated position before the fragment is
     * returned.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.setTag(position)
        return super.instantiateItem(container, position)
    }

    companion object {
        const val TAG = "EpgCollectionPagerAdapter"
    }
}
