/*
 * Feeds a ViewPager of promo pages from a list of media items, and opens a detail screen when a
 * page is tapped. HAL resources arrive through add or set, are cast to Media and reordered by
 * interleaveMedia. instantiateItem builds each page as a PromoFragment, with the layout picked by
 * the MediaLayoutSelector and this adapter as its click listener. initAdapter must run before the
 * first page is built, because the selector is a lateinit field.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.ui.widgets.PromoFragment
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter

class PromoViewPagerAdapter
/**
 * The context must be an AppCompatActivity, since its support fragment manager hosts the pages;
 * behaviour flag 1 keeps only the current page's fragment resumed.
 */
constructor(private val mContext: Context) : FragmentStatePagerAdapter((mContext as AppCompatActivity).supportFragmentManager, 1), ReadableRepresentationAdapter, PromoFragment.OnPromoItemClickListener {

    override fun onVodMediaItemClick(media: VodMedia) {
        val i = Intent(mContext, MovieDetailActivity::class.java)
        i.putExtra("media_item_link", media.resourceHref)
        mContext.startActivity(i)
    }

    // ProgramDetailActivity gets the program's resource link, its start time in milliseconds under
    // program_index and its channel id under stream_id; recording clicks reuse the last two keys.
    override fun onProgramMediaItemClick(media: ProgramMedia) {
        val i = Intent(mContext, ProgramDetailActivity::class.java)
        i.putExtra("media_resource", media.resourceHref)
        i.putExtra("program_index", media.mStartTime.millis)
        i.putExtra("stream_id", media.channelId)
        mContext.startActivity(i)
    }

    override fun onRecordingMediaItemClick(media: RecordingProgramMedia) {
        val i = Intent(mContext, RecordingDetailActivity::class.java)
        i.putExtra(RecordingDetailFragment.ARG_ITEM_URI, media.resourceHref)
        i.putExtra("content_title", media.title)
        i.putExtra("program_index", media.mStartTime.millis)
        i.putExtra("stream_id", media.channelId)
        mContext.startActivity(i)
    }

    companion object {

        // Orders the media round-robin: one VOD, one recording, one program, then the next of each
        private fun interleaveMedia(mediaList: ArrayList<Media>): List<Media> {
            // Three passes peel off VOD, then recordings, then programs. Recordings are taken
            // before the ProgramMedia check, so one that would also pass that check still lands in
            // the recording column. Media of none of the three types end up in others and are left
            // out of the result.
            val vodMedia = ArrayList<Media>()
            val remains = ArrayList<Media>()
            mediaList.forEach { m ->
                if (m is VodMedia)
                    vodMedia.add(m)
                else
                    remains.add(m)
            }

            val recordedMedia = ArrayList<Media>()
            val rest = ArrayList<Media>()

            remains.forEach { m ->
                if (m is RecordingProgramMedia)
                    recordedMedia.add(m)
                else
                    rest.add(m)
            }

            val programMedia = ArrayList<Media>()
            val others = ArrayList<Media>()
            rest.forEach { m ->
                if (m is ProgramMedia)
                    programMedia.add(m)
                else
                    others.add(m)
            }

            // Each round i takes the i-th item of every column that still has one. For 2 VOD, 1
            // recording and 3 programs, nrCols is 3 and the rounds give V0 R0 P0, then V1 P1, then
            // P2; round 3 adds nothing.
            val nrCols = maxOf(vodMedia.size, recordedMedia.size, programMedia.size)
            val mediaLists = listOf(vodMedia, recordedMedia, programMedia)
            val retList = ArrayList<Media>()
            for (i in 0..nrCols) {
                mediaLists.filter { it.size > i }
                        .forEach { retList.add(it[i]) }
            }
            return retList.toList()
        }
    }

    private var mediaItems: List<Media> = emptyList()
    // Page fragments indexed by position, filled in instantiateItem and read back by getItem.
    private val fragments: ArrayList<Fragment> = ArrayList()
    private var imageFetcher: ImageFetcher? = null
    internal var channelImageFetcher: ImageFetcher? = null
     private lateinit var mediaLayoutSelector: MediaLayoutSelector

    override fun initAdapter(mediaLayoutSelector: MediaLayoutSelector?, imageFetcher: ImageFetcher?) {
        this.imageFetcher = imageFetcher
        this.mediaLayoutSelector = mediaLayoutSelector ?: MediaLayoutSelector()
    }

    override fun add(halResources: List<HalResource>) {
        this.mediaItems = halResources.map { it as Media }
        // Both add and set replace the whole list rather than appending, and both reorder it; the
        // cast throws if a resource is not a Media.
        this.mediaItems = interleaveMedia(ArrayList(this.mediaItems))
    }

    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        // Unlike add and set, keeps the incoming order without interleaving.
        this.mediaItems = readableRepresentations.map {  HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Media }
    }

    override fun set(halResources: List<HalResource>) {
        this.mediaItems = halResources.map { it as Media }
        this.mediaItems = interleaveMedia(ArrayList(this.mediaItems))
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return mediaItems.size
    }

    override fun getItemPosition(media: Any): Int {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // pages built for an old list are not kept.
        return PagerAdapter.POSITION_NONE
    }

    fun getMediaItem(position: Int): Media {
        return mediaItems[position]
    }

    // A new fragment is stored in fragments before super runs, because FragmentStatePagerAdapter
    // calls getItem only when it holds no fragment for that position. Past the end, the gap is
    // padded with the same fragment: with an empty list and position 2, it fills slots 0, 1 and 2
    // until those positions are instantiated themselves.
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layout = mediaLayoutSelector.getLayout(mediaItems[position].javaClass)

        val fr = PromoFragment.newInstance(mediaItems[position], imageFetcher, channelImageFetcher, layout)
        fr.setOnClickListener(this)

        if (position >= fragments.size) {
            while (fragments.size <= position) fragments.add(fr)
        } else
            fragments[position] = fr
        return super.instantiateItem(container, position)
    }

}
