/*
 * Shows HAL resources, mostly ProgramMedia and MediaBucket items, in a RecyclerView whose row
 * layout is chosen per item class. Items arrive through set, add or addFromReadableRepresentation.
 * onCreateViewHolder inflates the layout id that getItemViewType returns and tags each row with
 * its holder. onBindViewHolder then fills data-binding variables, status indicators, a poster or
 * channel logo and an optional long-press push gesture. Registering a data observer also
 * subscribes the adapter to channel-set changes, and each such change rebinds every row.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BaseObservable
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.naszawizja.R

class ProgramMediaRVAdapter @JvmOverloads constructor(val mContext: Context, programItems: List<HalResource> = emptyList()) :
        RRRecyclerViewAdapter<ProgramMediaRVAdapter.ProgramViewHolder>(mContext),
        ChannelMediaRepository.ChannelSetChangedListener,
        View.OnClickListener {

    /**
     * Never mutated in place: add and set assign new lists, so anyone holding an old reference
     * keeps the old content.
     */
    private var mItems : List<HalResource> = programItems
    /**
     * Used only for channel logos when a program has no poster; until setChannelImageFetcher is
     * called it is null and no logo is loaded.
     */
    private var channelImageFetcher: ImageFetcher? = null

    init {
        // Stable ids come from getItemId, which uses each item's hashCode, so two items with equal
        // hash codes share an id.
        setHasStableIds(true)
    }

    /**
     * Looks up the binding, blink animation and indicator views once per inflated row; each view
     * is null when the chosen layout lacks it.
     */
    class ProgramViewHolder(val v: View, context: Context) : MediaItemViewHolder<HalResource>(v) {

        /**
         * Nullable, so every later use goes through a safe call.
         */
        val binding: ViewDataBinding?
        private val blinkAnimation: Animation
        val ivLogo: ImageView?
        private val favoriteIndicator: View?
        private val recordingIndicator: View?
        private val recordingIndicatorPlayable: View?

        init {
            binding = DataBindingUtil.bind(v)
            // One animation instance per holder, started on the recording indicator only while the
            // program is airing.
            blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink)
            binding?.setVariable(4, context)

            ivLogo = v.findViewById<ImageView>(R.id.logo)
            favoriteIndicator = v.findViewById<View>(R.id.favorite_indicator)
            recordingIndicator = v.findViewById<View>(R.id.recording_indicator)
            recordingIndicatorPlayable = v.findViewById<View>(R.id.recording_indicator_playable)
            val posterAiring = v.findViewById<TextView>(R.id.program_poster_airing)
            val posterTitle = v.findViewById<TextView>(R.id.program_poster_title)
        }

        /**
         * The item must be a ProgramMedia or the cast below throws ClassCastException;
         * notifyChange refreshes the binding expressions before the indicators are set.
         */
        fun bind(item: HalResource) {
            super.bind(this, item)
            val programMedia = item as ProgramMedia
            (binding as? BaseObservable)?.notifyChange()

            recordingIndicator?.let {
                val visibility: Int
                // Blinking and visible when the program airs now and is a favorite recording;
                // `and` evaluates both sides before testing.
                when(programMedia.isCurrentProgram and programMedia.isFavoriteRecording) {
                    true -> {
                        it.startAnimation(blinkAnimation)
                        visibility = View.VISIBLE
                    }
                    else -> {
                        // Visible without blinking for a future favorite recording with no
                        // favorite subscription; in the other outcomes any running blink is
                        // cancelled, so a recycled row stops blinking.
                        when(programMedia.mStartTime.isAfterNow && programMedia.isFavoriteRecording &&
                                !programMedia.hasFavoriteSubscription()) {
                            true -> {
                                it.animation?.cancel()
                                it.animation = null
                                visibility = View.VISIBLE
                            }
                            else -> {
                                it.animation?.cancel()
                                it.animation = null
                                visibility = View.INVISIBLE
                            }
                        }
                    }
                }
                it.visibility = visibility
            }

            // Example: a program starting tomorrow with a favorite subscription shows the marker,
            // while one that started an hour ago hides it.
            favoriteIndicator?.visibility = when(programMedia.mStartTime.isAfterNow && programMedia.hasFavoriteSubscription()) {
                true -> View.VISIBLE
                else -> View.INVISIBLE
            }

            // Visible only once the program has ended and is recording.
            recordingIndicatorPlayable?.visibility = when(programMedia.mStopTime.isBeforeNow && programMedia.isRecording()) {
                true -> View.VISIBLE
                else -> View.INVISIBLE
            }
        }
    }

    override fun add(halResources: List<HalResource>) {
        // Appends without notifying observers, so callers must trigger the redraw.
        mItems += halResources.filterIsInstance<HalResource>()
    }

    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        for(readableRepresentation in readableRepresentations) {
            // Each representation must produce a ProgramMedia or the cast throws, and any earlier
            // ones stay appended.
            val programMedia = HalObjectInstantiator.getObjectFromReadableRepresentation(readableRepresentation) as ProgramMedia

            mItems += programMedia
        }

    }

    fun getItem(position: Int): HalResource? {
        return mItems.get(position)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun getItemId(position: Int): Long {
        return mItems.get(position).hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        val halResource = mItems.get(position)
        // The value is a layout resource id, which onCreateViewHolder inflates directly.
        return mMediaLayoutSelector.getLayout(halResource::class.java)
    }

    override fun onChannelsUpdated() {
        // Channel data feeds the logos chosen in onBindViewHolder, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder {
        val v = mInflater.inflate(viewType, parent, false)
        val holder = ProgramViewHolder(v, mContext)
        v.setOnClickListener(this)
        // The holder stored as the tag lets click handling reach it from the clicked View.
        v.setTag(holder)

        return holder
    }

    fun setChannelImageFetcher(channelImageFetcher: ImageFetcher?) {
        this.channelImageFetcher = channelImageFetcher
    }

    override fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {
        // Stored first, so the poster and long-press code below read this row's current item.
        holder.mediaItem = mItems.get(position)

        var isPush = true

        // ProgramMedia rows use one set of binding variable ids and are activated while airing;
        // other items use another set and are never activated.
        if(holder.mediaItem is ProgramMedia) {
            holder.bind(mItems.get(position))
            holder.binding?.setVariable(9, holder.mediaItem)
            holder.binding?.setVariable(7, position)
            holder.itemView.setActivated((holder.mediaItem as? ProgramMedia)?.isCurrentProgram ?: false)
            // Only ProgramMedia rows reach this line, and only they can get the push long-press
            // below.
            isPush = false
        } else {
            holder.binding?.setVariable(1, holder.mediaItem)
            holder.binding?.setVariable(2, position)
            holder.itemView.setActivated(false)
        }

        if (holder.ivLogo != null && mImageFetcher != null) {
            var posterLink: Link? = null
            var programMedia: ProgramMedia? = null

            if (holder.mediaItem is MediaBucket<*>) {
                val mediaBucket = holder.mediaItem as MediaBucket<*>

                // The first top hit that has a poster supplies it; every top hit is cast to
                // ProgramMedia, and with no poster found programMedia stays null.
                programMedia = (mediaBucket.topHitList.firstOrNull { (it as ProgramMedia).posterLink != null })
                            as ProgramMedia?

                posterLink = programMedia?.posterLink

            } else if (holder.mediaItem is ProgramMedia) {
                 programMedia = holder.mediaItem as ProgramMedia
                 posterLink = programMedia.posterLink
            }

            //Do not fetch poster pic if not available and view config is set to channel logo
            if((posterLink == null) && mContext.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)) {
                // Without a poster and with the flag set, the channel logo is loaded through the
                // separate channel fetcher and shown uncropped; if no channel is found, nothing is
                // loaded.
                val channelMedia = channelMediaRepository.getChannelById(programMedia?.channelId)

                channelMedia?.let {
                    channelImageFetcher?.loadImage(it.channelLogoUri, holder.ivLogo, false)
                    holder.ivLogo?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                }
            } else if(posterLink != null) {
                posterLink?.href?.let {
                    // Posters go through the general fetcher and fill the view with cropping.
                    mImageFetcher?.loadImage(it, holder.ivLogo)
                    holder.ivLogo?.scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }

        // Set or cleared on every bind, so a recycled row never keeps the listener of its previous
        // item.
        if(mContext.resources.getBoolean(R.bool.enable_push_gesture) && !isPush) {
            val listener = PushGestureListener(mContext, holder.itemView, holder.mediaItem)

            holder.itemView.setOnLongClickListener(listener)
        } else {
            holder.itemView.setOnLongClickListener(null)
        }

    }

    override fun set(halResources: List<HalResource>) {
        // Replaces the whole list with a new copy and does not notify.
        mItems = halResources.filterIsInstance<HalResource>()
    }

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        // Each observer registration subscribes to channel changes, and
        // unregisterAdapterDataObserver undoes it.
        channelMediaRepository.registerChannelSetChangedListener(this)
        super.registerAdapterDataObserver(observer)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        channelMediaRepository.unregisterChannelSetChangedListener(this)
        super.unregisterAdapterDataObserver(observer)
    }
}
