/*
 * Shows a list of Session records in a RecyclerView, with each row showing the session's media as
 * either a video-on-demand item or a recording. Items come in through set or add, which keep only
 * sessions whose media is present. getItemViewType maps the media's class to a view type through
 * the layout selector, and onCreateViewHolder inflates that layout and builds the matching inner
 * holder. onBindViewHolder binds the media first and then fills the progress bar from the
 * session's position. initAdapter must run before any VOD row is bound, because the VOD holder
 * reads the second image fetcher it stores.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaViewHolderSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.Session
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.naszawizja.R

import listeners.PlayClickListener

import handlers.ChannelClickListener

class SessionsRVAdapter(private val mContext: Context, private var mItems: List<Session> = listOf()) : 
        RRRecyclerViewAdapter<MediaItemViewHolder<HalResource>>(mContext), View.OnClickListener {
    /**
     * Read once at construction and used by the VOD holder; the recording holder reads the same
     * resource again on every bind.
     */
    private val pushGestureEnabled: Boolean = mContext.resources.getBoolean(R.bool.enable_push_gesture)
    var playClickListener: PlayButtonClickListener? = null
    /**
     * Set only in initAdapter; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mVodImageFetcher: ImageFetcher

    companion object {
        val TAG: String = VodMediaRVAdapter::class.java.simpleName
        /**
         * Maps each media class to its inner holder class; it lives in the companion, so every
         * adapter instance shares it.
         */
        val viewHolderSelector =
                MediaViewHolderSelector()
                        .addClassView(VodMedia::class.java, VodViewHolder::class.java)
                        .addClassView(RecordingProgramMedia::class.java, RecordingViewHolder::class.java)
    }

    fun setOnPlayClickListener(onClickListener: PlayButtonClickListener?) {
        playClickListener = onClickListener
    }

    init {
        // Stable ids rely on getItemId returning the same id for the same session across set and
        // add.
        setHasStableIds(true)
    }

    fun getItem(position: Int): Session {
        return mItems[position]
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun getItemId(position: Int): Long {
        // The id is the resource link's hash, or the position when the link is null, so a
        // link-less session at position 3 gets id 3; two different links with equal hashes share
        // an id.
        return mItems[position].resourceLink?.hashCode()?.toLong() ?: position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // A session without media returns type 0 early through the elvis return.
        return mMediaLayoutSelector.getType(mItems[position].media?.javaClass ?: return 0)
    }

    override fun add(halResources: MutableList<out HalResource>) {
        // Sessions without media have nothing to show and are left out.
        val sessionData= halResources.filterIsInstance<Session>().filter { it.media != null }
        // plus builds a new list, so the old list is not changed; every row is then redrawn.
        mItems = mItems.plus(sessionData)
        notifyDataSetChanged()
    }

    override fun set(halResources: MutableList<out HalResource>) {
        // The given list is kept as is when it holds only sessions with media
        @Suppress("UNCHECKED_CAST")
        mItems = if (halResources.all { it is Session && it.media != null }) halResources as List<Session> else halResources.filterIsInstance<Session>().filter { it.media != null }
        notifyDataSetChanged()
    }

    /**
     * Intentionally empty; this adapter only takes HalResource lists.
     */
    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {}

    fun initAdapter(
            mediaLayoutSelector: MediaLayoutSelector,
            imageFetcher: ImageFetcher,
            vodImageFetcher: ImageFetcher?
    ) {
        super.initAdapter(mediaLayoutSelector, imageFetcher)
        // requireNotNull throws IllegalArgumentException on null, so a VOD fetcher is required
        // even though the parameter is nullable.
        this.mVodImageFetcher = requireNotNull(vodImageFetcher)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaItemViewHolder<HalResource> {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view =
                mInflater.inflate(mMediaLayoutSelector.getLayout(viewType), parent, false)

        val typeClass: Class<out MediaItemViewHolder<HalResource>> =
                mMediaLayoutSelector.getTypeClass(viewType) as Class<out MediaItemViewHolder<HalResource>>
        // The selector builds the holder from its class and passes this adapter, which the inner
        // holder classes need as their outer instance.
        val viewHolder: MediaItemViewHolder<HalResource> = viewHolderSelector.getViewHolder(typeClass, this, view)

        view.setOnClickListener(this)
        // The tag lets code that only has the clicked view reach its holder.
        view.tag = viewHolder
        return viewHolder as MediaItemViewHolder<HalResource>
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) {
        val session = getItem(position)
        // Binding runs before setProgress because setProgress reads the holder's mediaItem for the
        // bar maximum. Sessions without media are left out by set and add.
        session.media?.let { media ->
            holder.bind(holder, media)

        }
        // Any holder that is not a RecordingViewHolder is cast to VodViewHolder, so a third holder
        // type would throw ClassCastException here.
        when (holder) {
            is RecordingViewHolder<*> -> holder.setProgress(session)
            else -> (holder as VodViewHolder).setProgress(session)
        }
    }

    inner class RecordingViewHolder<T: ViewDataBinding> (v: View): MediaItemViewHolder<RecordingProgramMedia>(v) {
        val playButton: ImageView? = v.findViewById(R.id.image_button_play)
        var ivLogo: ImageView? = v.findViewById<View>(R.id.logo) as? ImageView
        val progressBar: ProgressBar? = v.findViewById(R.id.program_progress)
        var binding: T? = null

        /**
         * Recording rows reuse a layout with a description view, which is hidden when present.
         */
        init {
            v.findViewById<View>(R.id.program_poster_description)?.run {
                visibility = View.GONE
            }

            if (playButton != null) {
                playButton.visibility = View.VISIBLE
                // The listener gets index 0, this holder and the adapter.
                playButton.setOnClickListener(ChannelClickListener(0, this, this@SessionsRVAdapter))
            }

            // Binds the row's generated data-binding class; the variable ids are used as given and
            // stay null if the layout has no binding.
            @Suppress("UNCHECKED_CAST")
            binding = DataBindingUtil.bind<ViewDataBinding>(v) as T?
            binding?.setVariable(4, mContext)
        }

        fun setProgress(session: Session) {
            progressBar?.let {
                // The bar maximum is the media duration in seconds, or 0 if no media is bound. For
                // example, a one-hour recording with position 90 s gives max 3600 and progress 90.
                it.max = mediaItem?.duration?.toStandardSeconds()?.seconds ?: 0
                it.progress = session.position.standardSeconds.toInt()
                it.visibility = View.VISIBLE
            }
        }

        override fun bind(vh: MediaItemViewHolder<RecordingProgramMedia>, item: RecordingProgramMedia) {
            // The base bind runs first, and mediaItem is then set explicitly so setProgress and
            // the poster logic read this item.
            super.bind(vh, item)
            vh.mediaItem = item
            binding?.setVariable(9, item)
            binding?.setVariable(7, bindingAdapterPosition)

            // check throws IllegalStateException if the holder is not a recording holder, which
            // makes the smart casts below valid.
            check(vh is RecordingViewHolder<*>)
            if (vh.ivLogo != null && mImageFetcher != null) {
                val posterLink = (vh.mediaItem as RecordingProgramMedia).posterLink
                // Clearing first keeps a recycled row from showing the previous poster while the
                // new image loads or when nothing is loaded.
                vh.ivLogo?.setImageDrawable(null)
                if (posterLink != null) {
                    vh.ivLogo?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    mImageFetcher?.loadImage(posterLink.href, vh.ivLogo)
                } else if (mContext.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)) {
                    channelMediaRepository.getChannelById((vh.mediaItem as RecordingProgramMedia).channelId)?.let {
                        vh.ivLogo?.scaleType = ImageView.ScaleType.CENTER
                        mImageFetcher?.loadImage(it.channelLogoUri, vh.ivLogo)
                    }
                }
            }

            // The long-click listener is set or cleared on every bind, so a recycled row never
            // keeps one from an earlier item.
            if (mContext.resources.getBoolean(R.bool.enable_push_gesture)) {
                vh.itemView.setOnLongClickListener(PushGestureListener(mContext, vh.itemView, item))
            } else {
                vh.itemView.setOnLongClickListener(null)
            }
        }
    }

    /**
     * VoD view holder
     *
     * @constructor Initialize vod properties
     *
     * @param v the root view
     */
    inner class VodViewHolder(v: View) : MediaItemViewHolder<VodMedia>(v) {
        val titleView: TextView? = v.findViewById(R.id.movie_poster_title)
        val genreView: TextView? = v.findViewById(R.id.movie_poster_genre)
        val descriptionView: TextView? = v.findViewById(R.id.movie_poster_description)
        val yearView: TextView? = v.findViewById(R.id.movie_poster_year)
        val posterView: ImageView = v.findViewById(R.id.logo)
        val progressBar: ProgressBar? = v.findViewById(R.id.program_progress)
        val playButton: ImageView? = v.findViewById(R.id.image_button_play)

        init {
            if (playButton != null) {
                playButton.visibility = View.VISIBLE
                // The listener gets index 1, this holder and the adapter.
                playButton.setOnClickListener(
                    PlayClickListener(
                        1,
                        this,
                        this@SessionsRVAdapter
                    )
                )
            }
        }

        fun setProgress(session: Session) {
            progressBar?.let {
                it.max = mediaItem?.duration?.toStandardSeconds()?.seconds ?: 0
                it.progress = session.position.standardSeconds.toInt()
                it.visibility = View.VISIBLE
            }
        }

        override fun bind(vh: MediaItemViewHolder<VodMedia>, item: VodMedia) {
            // Rebinding is skipped only when the holder already shows this item and the poster
            // height already matches the VOD fetcher, which avoids reloading the same poster on
            // rebinds.
            if (item != vh.mediaItem || (vh as VodViewHolder).posterView.layoutParams.height != mVodImageFetcher.imageHeight) {
                super.bind(vh, item)

                vh as VodViewHolder
                vh.mediaItem?.let { media ->
                    vh.titleView?.text = media.title
                    vh.genreView?.text = media.mediaCategoriesString
                    vh.yearView?.run {
                        // An empty year string hides the year view, so the layout leaves no blank
                        // gap.
                        if (media.yearString.isEmpty()) {
                            visibility = View.GONE
                        } else {
                            visibility = View.VISIBLE
                            text = media.yearString
                        }
                    }
                    vh.descriptionView?.text = media.getShortDescription(
                            mContext.resources.getBoolean(R.bool.vod_show_only_description)
                    )
                    // The listener is attached only when the flag is on; otherwise the row's
                    // existing long-click listener is left as it is.
                    if (pushGestureEnabled) {
                        val psVodTouchListener = PushGestureListener(
                            mContext,
                            vh.itemView,
                            vh.mediaItem
                        )
                        vh.itemView.setOnLongClickListener(psVodTouchListener)
                    }
                    val posterLink = media.posterLink
                    // The poster is sized to the VOD fetcher's image dimensions before loading, so
                    // the loaded image fits those bounds.
                    vh.posterView.layoutParams.height = mVodImageFetcher.imageHeight
                    vh.posterView.layoutParams.width = mVodImageFetcher.imageWidth
                    // A fixed item width from the layout is kept; only a wrap-content width is
                    // pinned to the image width.
                    if (vh.itemView.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        vh.itemView.layoutParams.width = mVodImageFetcher.imageWidth
                    }
                    vh.itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    Log.i(VodMediaRVAdapter.TAG, "width=${vh.posterView.layoutParams.width} height=${vh.posterView.layoutParams.height}")
                    // Without a poster link, a placeholder drawable is shown instead of leaving
                    // the recycled image in place.
                    if (posterLink != null) {
                        mVodImageFetcher.loadImage(posterLink.href, vh.posterView)
                    } else {
                        vh.posterView.setImageDrawable(
                            ContextCompat.getDrawable(
                                mContext,
                                R.drawable.image_placeholder
                            )
                        )
                    }
                }
            }
        }
    }
}
