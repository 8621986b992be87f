/*
 * Feeds a ViewPager one detail fragment per media item, picking a program or VOD detail fragment
 * by the item's runtime type. setMediaItems rebuilds the list from HAL representations and returns
 * the page whose link matches the initial media. setInitialObject collapses the list to that
 * single media and resets the selection to 0. Because getItemPosition reports every page as gone,
 * each data set change rebuilds all pages from the current mediaList. Only the current fragment is
 * resumed, and setPrimaryItem tells a VOD fragment when it becomes the current page.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.ui.details.MediaDetailFragment
import fi.lanrovia.hbx.api.client.ui.details.ProgramMediaDetailFragment
import fi.lanrovia.hbx.api.client.ui.details.VodMediaDetailFragment
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.naszawizja.R

class MediaCollectionPagerAdapter(fm: FragmentManager,
                                  private val context: Context,
                                  private var initialMedia: Media?,
                                  private val imageFetcher: ImageFetcher,
                                  private val backdropImageFetcher: ImageFetcher
)
    : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Always replaced with a new list by setMediaItems or setInitialObject, never changed in
     * place.
     */
    private var mediaList: List<Media> = ArrayList()
    private var selectedPosition = 0

    override fun getCount(): Int {
        return mediaList.size
    }

    override fun getItem(position: Int): Fragment {
        val mediaToDisplay = mediaList[position]
        // Only ProgramMedia and VodMedia have a detail fragment; any other Media subtype throws
        // IllegalStateException here.
        val fragment: MediaDetailFragment<*> = when (mediaToDisplay) {
            is ProgramMedia -> {
                ProgramMediaDetailFragment()
            }
            is VodMedia -> {
                VodMediaDetailFragment()
            }
            else -> {
                throw IllegalStateException()
            }
        }
        fragment.setImageFetcher(mediaToDisplay, imageFetcher, backdropImageFetcher)
        return fragment
    }

    fun getItemMedia(position: Int): Media? {
        // Positions at or past the end give null instead of throwing.
        return if (mediaList.size > position) {
            mediaList[position]
        } else {
            null
        }
    }

    // Always recreate pages when the data set changes
    override fun getItemPosition(item: Any): Int {
        mediaList.indexOf(item)
        return POSITION_NONE
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        if (`object` is VodMediaDetailFragment) {
            `object`.setIsCurrentFragment()
        }
    }

    fun setMediaItems(mediaItems: List<ReadableRepresentation>): Int {
        val list = ArrayList<Media>()
        val id = initialMedia?.resourceLink?.href ?: ""
        var index = 0

        mediaItems.forEach {
            // A top hit entry wraps the actual media representation
            val representation = if (it.getResourcesByRel(context.getString(R.string.xrtv_top_hit)).size > 0)
                it.getResourcesByRel(context.getString(R.string.xrtv_top_hit))[0] as ReadableRepresentation
            else
                it as ReadableRepresentation
            // Matching is by the href of the initial media's resource link; if no entry matches,
            // selectedPosition keeps its previous value, and that value is returned.
            if (id == representation.resourceLink.href) {
                this.selectedPosition = index
            }
            // Inserting at index appends, since index always equals the list size at this point.
            list.add(index, HalObjectInstantiator.getObjectFromReadableRepresentation(representation) as Media)
            index++
        }
        this.mediaList = list.toList()

        return this.selectedPosition

    }

    fun setInitialObject(initialObject: Media) {
        this.initialMedia = initialObject
        // Both branches leave a one-element list: [a, b, c] becomes [initial], and [] plus initial
        // is also [initial].
        if (this.mediaList.isNotEmpty()) {
            this.mediaList = listOf(initialObject)
        } else {
            this.mediaList = this.mediaList + initialObject
        }
        // The single item is page 0, so the selection moves there.
        this.selectedPosition = 0

    }
}
