/*
 * Feeds a RecyclerView with VOD media items and media buckets, and picks a layout and a view
 * holder for each item by its class. Items arrive through set, add or
 * addFromReadableRepresentation, and the last of these keeps only VodMedia and MediaBucket
 * objects. getItemViewType turns an item's class into a type through mMediaLayoutSelector.
 * onCreateViewHolder inflates that type's layout and builds the holder through the companion's
 * viewHolderSelector, which maps VodMedia to VodViewHolder and MediaBucket to BucketViewHolder.
 * Binding fills the text views and, when mImageFetcher is set, sizes the logo and loads the poster
 * image.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaViewHolderSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.naszawizja.R

class VodMediaRVAdapter(mContext: Context) :
    RRRecyclerViewAdapter<MediaItemViewHolder<HalResource>>(mContext), View.OnClickListener {
    /**
     * The list is never changed in place: set and the add methods assign a new list each time.
     */
    private var items: List<HalResource> = emptyList()
    val context: Context

    override fun getItemCount(): Int {
        return items.size
    }

    override fun set(halResources: List<HalResource?>) {
        // Replaces the whole list. The cast does not check the elements, so the list is stored as
        // the caller passed it.
        this.items = halResources as List<HalResource>
    }

    override fun add(halResources: List<HalResource?>) {
        // Plus-assign on a read-only List builds a new list with the old items first, then the new
        // ones.
        this.items += halResources as List<HalResource>
    }

    /**
     * Each representation becomes an object, and any object that is not VodMedia or MediaBucket is
     * dropped. An empty input, or one holding only other types, leaves items unchanged.
     */
    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        items += readableRepresentations
            .map{ HalObjectInstantiator.getObjectFromReadableRepresentation<HalResource>(it)}
            .filter{ it is VodMedia ||it is MediaBucket<*>}
    }

    /**
     * Throws for a position outside 0 until items.size.
     */
    fun getItem(position: Int): HalResource {
        return items[position]
    }

    /**
     * Stable ids are on, so an item's id must not change while it stays in the list. The resource
     * link's hash is used first, then a bucket's media link hash. Any other
     * item without such a link falls back to its position, which changes when items before it
     * are added or removed.
     */
    override fun getItemId(position: Int): Long {
        // The position is the fallback id. For example, an item at position 3 with no resourceLink
        // that is not a bucket gets id 3.
        var id = position.toLong()
        val item = items[position]
        val link = item.resourceLink
        if (link != null) {
            id = link.hashCode().toLong()
        } else {
            if (item is MediaBucket<*>) {
                val mediaLink = item.mediaLink
                // A bucket without a mediaLink keeps its position as the id.
                id = mediaLink?.hashCode()?.toLong() ?: id
            }
        }
        return id
    }

    override fun getItemViewType(position: Int): Int {
        // The item's runtime class is the lookup key, so the selector must have that exact class
        // registered.
        return mMediaLayoutSelector.getType(items[position]::class.java)
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) {
        // The holder is passed as both receiver and argument, and each bind override casts the
        // argument back to its own holder class.
        holder.bind( holder, getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaItemViewHolder<HalResource> {
        val v = mInflater.inflate(mMediaLayoutSelector.getLayout(viewType), parent, false)
        // Unchecked cast of the holder class registered for this view type. viewHolderSelector
        // then builds an instance of it around the inflated view.
        val clazz = mMediaLayoutSelector.getTypeClass(viewType) as Class<out MediaItemViewHolder<HalResource>>
        val vh: MediaItemViewHolder<HalResource> = viewHolderSelector.getViewHolder(clazz, this, v)
        // The adapter is the click listener for every item view. Storing the holder as the tag
        // lets code that receives the clicked view get its holder back.
        v.setOnClickListener(this)
        v.tag = vh
        return vh
    }

    /**
     * The text views and the progress bar are nullable because a layout may leave them out.
     * logoView is used without a null check, so every layout bound here must contain R.id.logo.
     */
    inner class VodViewHolder(v: View) : MediaItemViewHolder<VodMedia>(v) {
        val titleView: TextView?
        val genreView: TextView?
        val descriptionView: TextView?
        val yearView: TextView?
        val logoView: ImageView
        val progressBar: ProgressBar?

        override fun bind( vh: MediaItemViewHolder<VodMedia>, item: VodMedia) {
            // Skip rebinding when the same item is already shown at the current image size
            if (!(item == vh.mediaItem) || mImageFetcher == null || (vh as VodViewHolder).logoView.layoutParams.height != mImageFetcher!!.imageHeight) {
                super.bind( vh, item)
                val holder = vh as VodViewHolder
                // mediaItem is read back from the holder after super.bind, and binding stops here
                // if it is null.
                val mediaItem = holder.mediaItem ?: return
                holder.titleView?.text = mediaItem.title
                holder.genreView?.text = mediaItem.mediaCategoriesString
                if (holder.yearView != null) {
                    // An empty year hides the view, so a recycled row does not keep showing a year
                    // from an earlier item.
                    if (mediaItem.yearString.isEmpty()) {
                        holder.yearView.visibility = View.GONE
                    } else {
                        holder.yearView.visibility = View.VISIBLE
                        holder.yearView.text = mediaItem.yearString
                    }
                }
                holder.descriptionView?.text = mediaItem.getShortDescription(
                    context.resources.getBoolean(R.bool.vod_show_only_description)
                )

                // pushGestureEnabled is read once when the adapter is built. When it is true, each
                // bind attaches a new long-click listener for the current item.
                if ( pushGestureEnabled ) {
                    val gestureListener = PushGestureListener( context, holder.itemView, holder.mediaItem )
                    holder.itemView.setOnLongClickListener(gestureListener)
                }
                val posterLink: Link? = mediaItem.posterLink
                if (mImageFetcher != null) {
                    // The logo takes the fetcher's size. The skip check above compares this
                    // height, so a change in the fetcher's height forces a full rebind.
                    holder.logoView.layoutParams.height = mImageFetcher!!.imageHeight
                    holder.logoView.layoutParams.width = mImageFetcher!!.imageWidth
                    // Only rows whose width is WRAP_CONTENT are widened to the image width. Fixed
                    // or MATCH_PARENT widths are left alone.
                    if (holder.itemView.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        holder.itemView.layoutParams.width = mImageFetcher!!.imageWidth
                    }
                    if (posterLink != null) {
                        mImageFetcher!!.loadImage(posterLink.href, holder.logoView)
                    } else {
                        // With no poster link the placeholder is set, so a recycled view does not
                        // keep the previous item's image.
                        holder.logoView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.image_placeholder))
                    }
                }
                // This reads the receiver's own progressBar. When called from onBindViewHolder,
                // the receiver is the same holder as vh.
                if (progressBar != null) {
                    if (!item.sessions.isEmpty()) {
                        val dur = item.duration.toStandardSeconds()
                        // Both values are in seconds. For example, a 5400-second duration with a
                        // first session at 1800 seconds gives max 5400 and progress 1800, a third
                        // of the bar. If the duration cannot be converted, max is 0.
                        progressBar.max = dur?.seconds ?: 0
                        progressBar.progress = item.sessions.first().position.standardSeconds.toInt()
                        progressBar.visibility = View.VISIBLE
                    } else {
                        // With no sessions the bar is hidden, so no progress is shown for an item
                        // that has never been played.
                        progressBar.visibility = View.GONE
                    }
                }
            }
        }

        init {
            titleView = v.findViewById(R.id.movie_poster_title)
            genreView = v.findViewById(R.id.movie_poster_genre)
            descriptionView = v.findViewById(R.id.movie_poster_description)
            yearView = v.findViewById(R.id.movie_poster_year)
            logoView = v.findViewById(R.id.logo)
            progressBar = v.findViewById(R.id.program_progress)
        }
    }

    inner class BucketViewHolder(v: View) : MediaItemViewHolder<HalResource>(v) {
        val titleView: TextView?
        val genreView: TextView?
        val descriptionView: TextView?
        val yearView: TextView?
        val countView: TextView?
        val logoView: ImageView

        /**
         * Bridges the generic signature to the typed overload below. A resource that is not a
         * MediaBucket fails the cast with ClassCastException.
         */
        override fun bind( holder: MediaItemViewHolder<HalResource>, resource: HalResource) {
            this.bind( holder as MediaItemViewHolder<MediaBucket<VodMedia>>, resource as MediaBucket<VodMedia>)
        }
        fun bind( vh: MediaItemViewHolder<MediaBucket<VodMedia>>, item: MediaBucket<VodMedia>) {
            // Skip rebinding when the same item is already shown at the current image size
            if (!(item == vh.mediaItem) || mImageFetcher == null || (vh as BucketViewHolder).logoView.layoutParams.height != mImageFetcher!!.imageHeight) {
                super.bind( vh as MediaItemViewHolder<HalResource>, item)
                val holder = vh as BucketViewHolder
                holder.titleView?.text = (holder.mediaItem as MediaBucket<VodMedia>?)?.name
                // The first top hit supplies the genre, year, description and poster. The bucket
                // must therefore hold at least one top hit.
                val poster = (holder.mediaItem as MediaBucket<VodMedia>?)!!.topHitList[0]
                if (holder.genreView != null) {
                    holder.genreView.text = poster.mediaCategoriesString
                    if (Strings.isNullOrEmpty(poster.mediaCategoriesString)) {
                        holder.genreView.visibility = View.GONE
                    } else {
                        holder.genreView.visibility = View.VISIBLE
                    }
                }
                if (holder.countView != null) {
                    // For example, a count of 12 gives "12 " followed by the localized
                    // movie_group_count text.
                    var c = item.count.toString()
                    c += " "
                    c += StringService.getText(context, R.string.movie_group_count)
                    holder.countView.text = c
                    if (Strings.isNullOrEmpty(c)) {
                        holder.countView.visibility = View.GONE
                    } else {
                        holder.countView.visibility = View.VISIBLE
                    }
                }
                if (holder.yearView != null) {
                    if (poster.yearString.isEmpty()) {
                        holder.yearView.visibility = View.GONE
                    } else {
                        holder.yearView.visibility = View.VISIBLE
                        holder.yearView.text = poster.yearString
                    }
                }
                holder.descriptionView?.text = poster.getShortDescription(
                    context.resources.getBoolean(R.bool.vod_show_only_description)
                )

                if( pushGestureEnabled ) {
                    // The gesture listener gets the bucket itself, not its first top hit.
                    val gestureListener = PushGestureListener( context, holder.itemView, holder.mediaItem )
                    holder.itemView.setOnLongClickListener(gestureListener)
                }

                val posterLink: Link? = poster.posterLink
                if (mImageFetcher != null) {
                    holder.logoView.layoutParams.height = mImageFetcher!!.imageHeight
                    holder.logoView.layoutParams.width = mImageFetcher!!.imageWidth
                    if (holder.itemView.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        holder.itemView.layoutParams.width = mImageFetcher!!.imageWidth
                    }
                    holder.logoView.layoutParams.height = mImageFetcher!!.imageHeight
                    if (posterLink != null) {
                        mImageFetcher!!.loadImage(posterLink.href, holder.logoView)
                    } else {
                        holder.logoView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.image_placeholder))
                    }
                }
            }
        }

        init {
            titleView = v.findViewById(R.id.movie_poster_title)
            genreView = v.findViewById(R.id.movie_poster_genre)
            descriptionView = v.findViewById(R.id.movie_poster_description)
            yearView = v.findViewById(R.id.movie_poster_year)
            countView = v.findViewById(R.id.general_item_count)
            logoView = v.findViewById(R.id.logo)
        }
    }

    companion object {
        val TAG = VodMediaRVAdapter::class.java.simpleName
        /**
         * Built once and shared by all adapter instances. The class keys registered here must
         * match the runtime classes that mMediaLayoutSelector maps to view types.
         */
        private val viewHolderSelector: MediaViewHolderSelector =
            MediaViewHolderSelector()
                .addClassView(VodMedia::class.java, VodViewHolder::class.java)
                .addClassView(MediaBucket::class.java, BucketViewHolder::class.java)
    }

    /**
     * Property initializers and init blocks run in the order they appear, so this value is set
     * before the init block below runs.
     */
    val pushGestureEnabled = mContext.resources.getBoolean(R.bool.enable_push_gesture)

    init {
        // Turns on stable ids, so RecyclerView uses getItemId to track items across data changes.
        setHasStableIds(true)
        context = mContext
    }

}
