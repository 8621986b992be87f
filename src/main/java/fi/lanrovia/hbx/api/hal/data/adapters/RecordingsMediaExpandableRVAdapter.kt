/*
 * Feeds a RecyclerView with HAL resources (recordings, programs and media buckets), diffing each
 * new list in the background with AsyncListDiffer and binding each row through an inner view
 * holder chosen by the item's class. Lists come in through set, add or
 * addFromReadableRepresentation, which all submit to the differ, while count, item, view type and
 * id are all read from currentList. onCreateViewHolder stores each holder in its view's tag, and
 * the holders' click handlers find their item through that tag and report to
 * recordingButtonClickListener. Bucket rows whose root is a MotionLayout can swipe open to enable
 * a remove button, and the activated set keeps that open state across rebinding. initAdapter hands
 * the layout selector and image fetchers to the base adapter and sets the channel image fetcher
 * that recording rows may need.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.client.util.getAiredString
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaViewHolderSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.naszawizja.R
import org.joda.time.DateTime

class RecordingsMediaExpandableRVAdapter(private val mContext: Context) : RRRecyclerViewAdapter<MediaItemViewHolder<HalResource>>(mContext) {

    companion object {
        const val TAG = "RecordingsMediaExpandableRVAdapter"

        /**
         * Pairs each media class with the inner holder class that binds it; onCreateViewHolder
         * looks up the holder class here from the class that the layout selector registered for a
         * view type.
         */
        val viewHolderSelector = MediaViewHolderSelector()
            .addClassView(RecordingProgramMedia::class.java, RecordingViewHolder::class.java)
            .addClassView(ProgramMedia::class.java, ProgramViewHolder::class.java)
            .addClassView(MediaBucket::class.java, BucketViewHolder::class.java)

        /**
         * No-op listener that stands in whenever no real listener is set or the adapter is
         * detached, so the holders can call recordingButtonClickListener without null checks.
         */
        private val dummyButtonClickListener = object : RecordingButtonClickListener {
            override fun recordingButtonClicked(
                v: View, media: RecordingProgramMedia, buttonId: Int
            ) {
            }

            override fun programButtonClicked(
                v: View, media: ProgramMedia, buttonId: Int
            ) {
            }

            override fun bucketButtonClicked(
                v: View, mediaBucket: MediaBucket<*>, buttonId: Int
            ) {
            }

            override fun bucketRemoveButtonClicked(
                v: View, mediaBucket: MediaBucket<*>
            ) {
            }
        }

        private val diffCallback =
            object : DiffUtil.ItemCallback<HalResource>() {
                // Two items count as unchanged when their hashCodes match, so a changed field only
                // triggers a rebind if it changes the item's hashCode.
                override fun areContentsTheSame(oldItem: HalResource, newItem: HalResource): Boolean {
                    return oldItem.hashCode() == newItem.hashCode()
                }

                // Elvis binds tighter than ==, so a null link becomes 0 on either side; two items
                // that both lack a resourceLink are therefore taken as the same item.
                override fun areItemsTheSame(oldItem: HalResource, newItem: HalResource): Boolean {
                    return oldItem.resourceLink?.hashCode() ?: 0 == newItem.resourceLink?.hashCode() ?: 0
                }
            }
    }

    /**
     * The differ posts its insert, remove and change events to this adapter, and its currentList
     * is the only list the adapter reads from.
     */
    private val mDiffer: AsyncListDiffer<HalResource> =
        AsyncListDiffer(this, diffCallback)
    // The list last submitted, which add builds on while an earlier diff is still running.
    private var mSubmittedList: List<HalResource> = emptyList()
    /**
     * Items whose bucket row is swiped open; bind reads it to restore the open state on a recycled
     * holder, and the remove button is clickable only for items in it.
     */
    private val mActivatedMediaSet = linkedSetOf<HalResource>()
    var channelImageFetcher: ImageFetcher? = null
    /**
     * Never null: the setter and onDetachedFromRecyclerView both fall back to the no-op listener.
     */
    var recordingButtonClickListener: RecordingButtonClickListener = dummyButtonClickListener

    init {
        // RecyclerView rejects a change to stable ids once the adapter has observers, so this is
        // set at construction, before the adapter is attached; ids come from getItemId.
        setHasStableIds(true)
        mDiffer.addListListener { _, _ -> }
    }

    /**
     * Called when a bucket row finishes opening; each previously activated item is taken out of
     * the set and its row is notified, with the item as payload, so that its rebind closes it.
     */
    fun addActivatedItem(mediaItem: HalResource) {
        // only one item is kept activated at a time
        mActivatedMediaSet.forEach { halResource ->
            mActivatedMediaSet.remove(halResource)
            notifyItemChanged(mDiffer.currentList.indexOf(halResource), halResource)
        }
        // Added after the loop so the new item is not the one cleared.
        mActivatedMediaSet.add(mediaItem)
    }

    override fun add(halResources: MutableList<out HalResource>) {
        // Builds a new list instead of changing the current one, because AsyncListDiffer ignores a
        // submit of the list instance it already holds. The diff runs in the background, so
        // currentList shows the added items only once it has finished; the next add builds on the
        // submitted list, not on currentList.
        mSubmittedList = mSubmittedList + halResources
        mDiffer.submitList(mSubmittedList)
    }

    /**
     * Each representation is turned into a HalResource and appended exactly as add does, building
     * on the last submitted list rather than on currentList.
     */
    override fun addFromReadableRepresentation(readableRepresentations: List<ReadableRepresentation>) {
        val halResources = readableRepresentations.map { HalObjectInstantiator.getObjectFromReadableRepresentation<HalResource>(it) }

        mSubmittedList = mSubmittedList + halResources
        mDiffer.submitList(mSubmittedList)
    }

    fun getItem(position: Int): HalResource {
        return mDiffer.currentList[position]
    }

    override fun getItemCount(): Int {
        return mDiffer.currentList.size
    }

    /**
     * Stable ids come from the item's hashCode, so two items with equal hashCodes share an id.
     */
    override fun getItemId(position: Int): Long {
        return getItem(position).hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // An empty list gets type EMPTY_VIEW, and onBindViewHolder returns early when the list is empty,
        // so no item lookup runs for it.
        return if (mDiffer.currentList.isEmpty()) EMPTY_VIEW else
            mMediaLayoutSelector.getType(mDiffer.currentList[position].javaClass)
    }

    /**
     * Registers the same layout resource for programs and recordings, so both use one row layout,
     * and then sets the channel image fetcher after the base initialisation.
     */
    fun initAdapter(
        resourceId: Int, imageFetcher: ImageFetcher?, channelImageFetcher: ImageFetcher?
    ) {
        initAdapter(
            MediaLayoutSelector(resourceId)
                .addClassView(ProgramMedia::class.java, resourceId)
                .addClassView(RecordingProgramMedia::class.java, resourceId),
            imageFetcher
        )
        this.channelImageFetcher = channelImageFetcher
    }

    /**
     * Takes a caller-built layout selector, for lists that need different layouts per class, and
     * otherwise matches the overload above.
     */
    fun initAdapter(
        layoutSelector: MediaLayoutSelector, imageFetcher: ImageFetcher?, channelImageFetcher: ImageFetcher?
    ) {
        initAdapter(layoutSelector, imageFetcher)
        this.channelImageFetcher = channelImageFetcher
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) {
        // An empty currentList leaves the holder unbound; getItemViewType gives EMPTY_VIEW for
        // this case.
        if (mDiffer.currentList.isEmpty()) {
            return
        }
        val halResource = mDiffer.currentList[position]
        // Only plain programs, not recordings, that are marked as favourite recordings and have
        // already started trigger a program data fetch through their recording link; for example,
        // a program starting at 20:00 bound at 21:00 fetches, while one starting at 22:00 does
        // not.
        if (halResource !is RecordingProgramMedia && halResource is ProgramMedia && halResource.isFavoriteRecording
            && halResource.mStartTime.isBefore(DateTime.now())
        ) {
            EPGService.runFetchProgramData(
                mContext,
                halResource.recordingLink!!.href
            )
        }

        // The holder's own bind dispatches to the subclass for this item's type.
        holder.bind(holder, mDiffer.currentList[position])
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): MediaItemViewHolder<HalResource> {
        // The view type from getItemViewType picks the layout, and the class registered for that
        // type picks the holder, so a type and its holder always come from the same registration.
        val view: View = mInflater.inflate(
            mMediaLayoutSelector.getLayout(viewType), parent, false
        )
        var vh: MediaItemViewHolder<HalResource> =
            viewHolderSelector.getViewHolder(
                mMediaLayoutSelector.getTypeClass(
                    viewType
                ) as Class<out MediaItemViewHolder<HalResource>>, this, view
            )
        // The click handlers read the holder back from this tag, directly for recording rows and
        // through the watch button's tag for program and recording rows.
        view.tag = vh
        return vh
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Drops the caller's listener on detach so the adapter holds no reference to it
        // afterwards.
        this.recordingButtonClickListener = dummyButtonClickListener
    }

    /**
     * Called when a bucket row closes; an item that is not in the set is left alone.
     */
    fun removeActivatedItem(mediaItem: HalResource) {
        if (mActivatedMediaSet.contains(mediaItem)) {
            mActivatedMediaSet.remove(mediaItem)
        }
    }

    /**
     * Replaces the submitted list as well, so a later add appends to this list and not to the
     * earlier one.
     */
    override fun set(halResources: MutableList<out HalResource>) {
        mSubmittedList = halResources
        mDiffer.submitList(halResources)
    }

    fun setRecordingButtonClickedListener(recordingButtonClickedListener: RecordingButtonClickListener?) {
        // A null listener falls back to the no-op one.
        recordingButtonClickListener = recordingButtonClickedListener ?: dummyButtonClickListener
    }

    /**
     * No-op MotionLayout callbacks, so a subclass only has to override onTransitionCompleted.
     */
    inner abstract class BaseTransitionListener : MotionLayout.TransitionListener {
        override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}

        override fun onTransitionChange(motionLayout: MotionLayout?, startId: Int, endId: Int, progress: Float) {}

        override fun onTransitionTrigger(motionLayout: MotionLayout?, triggerId: Int, positive: Boolean, progress: Float) {}
    }

    /**
     * Binds a program row and routes row and watch button clicks to programButtonClicked.
     */
    inner class ProgramViewHolder internal constructor(v: View) : MediaItemViewHolder<ProgramMedia>(v) {
        val titleView: TextView
        val lengthView: TextView?
        val descriptionView: TextView
        val airedView: TextView?
        val airedOnChannelView: TextView?
        val posterView: ImageView
        val durationView: TextView?
        val channelLogoView: ImageView

        @Suppress("UNUSED_VARIABLE")
        override fun bind(
                vh: MediaItemViewHolder<ProgramMedia>,
                item: ProgramMedia,
        ) {
            // Runs first so the base holder state is set before the fields below are filled.
            super.bind(vh, item)
            val holder = vh as ProgramViewHolder
            holder.titleView.text = item.title
            holder.descriptionView.text = item.description
            // Length, duration, aired time and channel name are optional in the layout and are
            // filled only when their view exists.
            if (holder.lengthView != null) {
                holder.lengthView?.setText(item.getDuration(mContext))
            }
            if (durationView != null) {
                durationView?.setText(item.duration.toString(
                        DateFormatHelper.getPeriodShortStringFormatter(mContext)))
            }

            if (airedView != null) {
                airedView?.setText(item.mStartTime.getAiredString(mContext))
            }
            // The channel is looked up once and used both for the channel name and for the logo
            // fallback below.
            val channel = channelMediaRepository.getChannelById(item.channelId)
            if (channel != null && holder.airedOnChannelView != null) {
                holder.airedOnChannelView?.setText(channel.name)
            }
            val posterLink = item.posterLink
            // With no poster and the logo-as-poster flag on, the channel logo replaces the poster
            // if the channel is known; with a poster, the poster is shown and the logo hidden.
            if (posterLink == null
                && mContext.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)) {
                if (channel != null) {
                    holder.posterView.setVisibility(View.GONE)
                    holder.channelLogoView.setVisibility(View.VISIBLE)
                    channelImageFetcher?.loadImage(
                        channel.channelLogoUri, holder.channelLogoView, false)
                }
            } else if (posterLink != null) {
                holder.channelLogoView.setVisibility(View.GONE)
                holder.posterView.setVisibility(View.VISIBLE)
                mImageFetcher?.loadImage(posterLink.href, holder.posterView)
            }
        }

        init {
            titleView = v.findViewById(R.id.program_poster_title)
            lengthView = v.findViewById(R.id.program_poster_length)
            descriptionView = v.findViewById(R.id.program_poster_description)
            airedView = v.findViewById(R.id.program_poster_aired)
            airedOnChannelView = v.findViewById(R.id.program_aired_on_channel)
            durationView = v.findViewById(R.id.program_duration)
            posterView = v.findViewById(R.id.logo)
            channelLogoView = v.findViewById(R.id.channel_logo)
            val watchButton = v.findViewById<View>(R.id.button_recording_watch)
            // A tap on the row reports R.id.button_details as the button id, so the listener can
            // tell a row tap from a watch button tap.
            v.setOnClickListener { clickedView ->
                mediaItem?.let {
                    recordingButtonClickListener.programButtonClicked(clickedView, it, R.id.button_details)
                }
            }
            watchButton?.let {
                it.setTag(v)
                // the button's tag is the item view, whose tag is the view holder
                it.setOnClickListener { button ->
                    ((button.tag as? View)?.tag as? ProgramViewHolder)?.mediaItem?.let { media ->
                        recordingButtonClickListener.programButtonClicked(button, media, button.id)
                    }
                }
            }
        }
    }

    /**
     * Binds a bucket row from its first top hit, and, when the row's root is a MotionLayout,
     * handles swipe open and close, taps and long presses itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    inner class BucketViewHolder internal constructor(v: View) : MediaItemViewHolder<MediaBucket<*>>(v) {

        var titleView: TextView
        var lengthView: TextView?
        var descriptionView: TextView?
        var airedView: TextView
        var airedOnChannelView: TextView
        var posterView: ImageView
        var channelLogoView: ImageView
        var removeButton: TextView?
        var motionLayout: MotionLayout?

        inner class ViewHolderMotionLayoutStateListener :
            BaseTransitionListener() {
            // Opening activates the item, which closes any other open row, and closing deactivates
            // it; any other end state returns before the remove button is updated.
            override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
                Log.w(TAG, "Transition completed ${mediaItem?.name}")
                when (currentId) {
                    R.id.closed -> {
                        mediaItem?.let { removeActivatedItem(it) }
                    }
                    R.id.open -> {
                        mediaItem?.let { addActivatedItem(it) }
                    }
                    else -> return
                }
                // The remove button is clickable only while the item is in the activated set,
                // which the two branches above have just updated.
                updateRemoveButtonState(this@BucketViewHolder)
            }
        }

        @Suppress("UNUSED_VARIABLE")
        override fun bind(
            vh: MediaItemViewHolder<MediaBucket<*>>, item: MediaBucket<*>,
        ) {
            super.bind(vh, item)
            val holder = vh as BucketViewHolder

            // Only MotionLayout rows have an open state to restore; an activated item jumps
            // straight to open with no animation, while any other item animates back to the start.
            motionLayout?.run {
                val isActive = mActivatedMediaSet.contains(mediaItem as HalResource)
                removeButton?.isClickable = isActive

                if (isActive) {
                    jumpToState(R.id.open)
                } else {
                    transitionToStart()
                }

                updateRemoveButtonState(this@BucketViewHolder)
            }

            // The bucket's first top hit supplies the description, aired time, channel and poster;
            // if it is not a ProgramMedia, none of these views are filled.
            val first = holder.mediaItem?.topHitList?.get(0) as? ProgramMedia

            if (first != null) {
                // The bucket's own name wins over the first hit's name.
                val title = holder.mediaItem?.name ?: first.name

                holder.titleView.text = title
                descriptionView?.text = first.description
                // Shows the item count followed by a label, for example 5 and the
                // movie_group_count text.
                lengthView?.setText(item.count.toString() + " " + StringService.getText(mContext, R.string.movie_group_count))
                holder.airedView.text = first.mStartTime.getAiredString(mContext)

                // Recordings show the channel they were originally recorded from, other programs
                // their current channel name.
                val channelName =
                    if (first is RecordingProgramMedia) first.originalChannelName
                    else first.channelName

                holder.airedOnChannelView.text = channelName

                val posterLink = first.posterLink
                if (posterLink == null
                    && mContext.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)
                ) {
                    // When the lookup by id fails, the first channel matching the program's
                    // channel id is tried before the logo is given up.
                    var channel = channelMediaRepository.getChannelById(first.channelId)
                    if (channel == null) {
                        Log.w(TAG, "Using channel id to locate channel for: $first")
                        channel = channelMediaRepository.getChannelsByChannelId(first)
                            .firstOrNull()
                    }

                    if (channel != null) {
                        holder.posterView.visibility = View.GONE
                        holder.channelLogoView.visibility = View.VISIBLE
                        channelImageFetcher?.loadImage(
                            channel.channelLogoUri, holder.channelLogoView, false)
                    }
                } else if (posterLink != null) {
                    holder.channelLogoView.visibility = View.GONE
                    holder.posterView.visibility = View.VISIBLE
                    mImageFetcher?.loadImage(posterLink.href, holder.posterView)
                }
            }
        }

        /**
         * Reads the activated set for the given holder's item and sets only the remove button's
         * clickable state.
         */
        private fun updateRemoveButtonState(vh: BucketViewHolder) {
            val isActive = mActivatedMediaSet.contains(vh.mediaItem as HalResource)

            vh.removeButton?.run { isClickable = isActive }
        }

        init {
            titleView = v.findViewById(R.id.program_poster_title)
            lengthView = v.findViewById(R.id.program_poster_length)
            descriptionView = v.findViewById(R.id.program_poster_description)
            airedView = v.findViewById(R.id.program_poster_aired)
            airedOnChannelView = v.findViewById(R.id.program_aired_on_channel)
            posterView = v.findViewById(R.id.logo)
            channelLogoView = v.findViewById(R.id.channel_logo)
            removeButton = v.findViewById(R.id.tv_remove_recordings)
            // Null when the row layout's root is not a MotionLayout; such rows get a plain click
            // listener below instead of the touch handling.
            motionLayout = v as? MotionLayout

            motionLayout?.addTransitionListener(ViewHolderMotionLayoutStateListener())
            removeButton?.run {
                setOnClickListener { clickedView ->
                    mediaItem?.let {
                        recordingButtonClickListener.bucketRemoveButtonClicked(clickedView, it)
                    }
                }
                // Starts not clickable; the button becomes usable only once the row is opened.
                isClickable = false
            }

            // Reports the clicked view's own id, which for a tap on the row is the item view's id.
            val clickListener = View.OnClickListener { clickedView ->
                mediaItem?.let {
                    recordingButtonClickListener.bucketButtonClicked(clickedView, it, clickedView.id)
                }
            }

            motionLayout?.apply {
                // Taps are detected here because the touch listener takes the events; a confirmed
                // single tap is passed to the shared click listener with the item view.
                val tapDetector = GestureDetector(
                        itemView.context,
                        object : GestureDetector.SimpleOnGestureListener() {
                            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                                clickListener.onClick(itemView)
                                return true
                            }

                            // When the push gesture flag is on, a long press sets a push gesture
                            // long-click listener on the item view.
                            override fun onLongPress(e: MotionEvent) {
                                if (mContext.resources.getBoolean(R.bool.enable_push_gesture)) {
                                    itemView.setOnLongClickListener(PushGestureListener(mContext, itemView,
                                            mediaItem))
                                }
                            }
                        })
                // The detector's result decides consumption, so events it does not consume still
                // reach MotionLayout's own touch handling, which drives the swipe.
                this.setOnTouchListener { _, event -> tapDetector.onTouchEvent(event) }
            }
            if (motionLayout == null) {
                itemView.setOnClickListener(clickListener)
            }
        }
    }

    /**
     * Binds a recording row, with its watch button and playback progress, and reports clicks to
     * recordingButtonClickedListener's recording callback.
     */
    inner class RecordingViewHolder internal constructor(view: View) :
        MediaItemViewHolder<RecordingProgramMedia>(view) {
        val titleView: TextView
        val lengthView: TextView?
        val descriptionView: TextView?
        val airedView: TextView
        val airedOnChannelView: TextView
        val durationView: TextView?
        val posterView: ImageView
        val channelLogoView: ImageView?
        val watchButton: View?
        val progressBar: ProgressBar?

        @Suppress("UNUSED_VARIABLE")
        override fun bind(
            vh: MediaItemViewHolder<RecordingProgramMedia>,
            item: RecordingProgramMedia
        ) {
            super.bind(vh, item)
            val holder = vh as RecordingViewHolder
            // Leaves the row unbound when the holder has no media item after the base bind.
            val mediaItem = holder.mediaItem ?: return
            holder.titleView.text = mediaItem.title
            descriptionView?.text = mediaItem.description
            lengthView?.text = mediaItem.getDuration(mContext)
            // The watch button is shown only for recordings that have something to play.
            watchButton?.visibility =
                if (mediaItem.hasPlayable()) View.VISIBLE else View.GONE


            // The progress bar shows the first session's position against the full duration; for
            // example, a 60-minute recording watched to 15 minutes gets max 3600 and progress 900,
            // and a recording with no sessions hides the bar.
            progressBar?.run {
                if (item.sessions.isNotEmpty()) {
                    max = mediaItem.duration.toStandardSeconds()?.seconds ?: 0
                    progress = mediaItem.sessions.first().position.standardSeconds.toInt()
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            durationView?.text = item.duration.toString(
                DateFormatHelper.getPeriodShortStringFormatter(mContext)
            )
            holder.airedView.text = mediaItem.mStartTime.getAiredString(mContext)
            holder.airedOnChannelView.text = mediaItem.originalChannelName
            val posterLink = mediaItem.posterLink
            if (posterLink == null
                && mContext.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)
            ) {
                val channel =
                    channelMediaRepository.getChannelById(mediaItem.channelId)
                // Precondition: with no poster and the logo-as-poster flag on, a channel image
                // fetcher must have been set through initAdapter, or bind throws.
                if (channelImageFetcher == null)
                    throw IllegalStateException("You need to set the channel image fetcher before using this method")
                if (channel != null) {
                    holder.posterView.visibility = View.GONE
                    holder.channelLogoView?.visibility = View.VISIBLE
                    channelImageFetcher?.loadImage(
                        channel.channelLogoUri, holder.channelLogoView, false)
                }
            } else if (posterLink != null) {
                // The poster is shown and loaded inside the channel logo view's run block, so it
                // is reached only when the layout has a channel logo view.
                holder.channelLogoView?.run {
                    visibility = View.GONE
                    holder.posterView.visibility = View.VISIBLE
                    mImageFetcher?.loadImage(posterLink.href, holder.posterView)
                }
            }
        }

        init {
            titleView = view.findViewById(R.id.program_poster_title)
            lengthView = view.findViewById(R.id.program_poster_length)
            descriptionView = view.findViewById(R.id.program_poster_description)
            airedView = view.findViewById(R.id.program_poster_aired)
            airedOnChannelView = view.findViewById(R.id.program_aired_on_channel)
            durationView = view.findViewById(R.id.program_duration)
            posterView = view.findViewById(R.id.logo)
            channelLogoView = view.findViewById(R.id.channel_logo)
            watchButton = view.findViewById(R.id.button_recording_watch)
            progressBar = view.findViewById(R.id.program_progress)
            // Finds the holder through the view tag set in onCreateViewHolder and reports
            // R.id.button_details as the button id for a row tap.
            view.setOnClickListener { clickedView ->
                (clickedView.tag as? RecordingViewHolder)?.mediaItem?.let {
                    recordingButtonClickListener.recordingButtonClicked(clickedView, it, R.id.button_details)
                }
            }
            watchButton?.let {
                it.setTag(view)
                // the button's tag is the item view, whose tag is the view holder
                it.setOnClickListener { button ->
                    ((button.tag as? View)?.tag as? RecordingViewHolder)?.mediaItem?.let { media ->
                        recordingButtonClickListener.recordingButtonClicked(button, media, button.id)
                    }
                }
            }

            if (mContext.resources.getBoolean(R.bool.enable_push_gesture)) {
                // Built at the press, so it pushes the item bound then.
                view.setOnLongClickListener { PushGestureListener(mContext, itemView, mediaItem).onLongClick(it) }
            }
        }
    }
}
