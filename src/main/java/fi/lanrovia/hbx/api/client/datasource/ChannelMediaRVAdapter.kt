/*
 * Shows a list of TV or radio channels from ChannelMediaRepository in a RecyclerView, binding each
 * row through data binding with its channel, logo, current and next program and a progress bar.
 * When the adapter is attached to a RecyclerView it submits the repository list to an
 * AsyncListDiffer and registers for channel updates, which resubmit the list. Each holder attached
 * to the window is added to a shared set, starts coroutine collectors for its program flows, and
 * starts a single shared Timer that posts a progress refresh for every tracked holder every 5
 * seconds. Detaching or recycling a holder cancels its collectors and drops it from the set, and
 * detaching the adapter unregisters it and stops the timer. Clicks optionally move the highlighted
 * selection, then go to an external listener.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.collect.Sets
import fi.lanrovia.hbx.api.app.config.LogoMode
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import java.util.Objects
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ChannelMediaRVAdapter(
    val mContext: Activity,
    private val resourceId: Int,
    var mImageFetcher: ImageFetcher?,
    val mode: ChannelMode = ChannelMode.TV
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ChannelMediaRepository.ChannelSetChangedListener, ChannelMediaRepository.ProgramSetChangedListener,
    View.OnClickListener, KoinComponent {

    private val inflater = LayoutInflater.from(mContext)
    private val timeFormat = DateFormatHelper.getTimeFormat(mContext)

    val channelMediaRepository by inject<ChannelMediaRepository>()

    /**
     * Null means no refresh timer is running, so startSecTimer creates one only once and
     * stopSecTimer sets it back to null.
     */
    private var secTimer: Timer? = null

    private var externalClickListener: View.OnClickListener? = null
    /**
     * Compared by equality against list items, so the highlight follows an equal item even after
     * the list is resubmitted.
     */
    private var selectedChannel: ChannelMedia? = null
    private var highlightSelectionEnabled = false

    /**
     * Holds only holders currently attached to the window, and mUpdateProgramRunnable walks it on
     * each tick; the concurrent set can be iterated while holders are being added or removed.
     */
    private val viewHolders = Sets.newConcurrentHashSet<ChannelViewHolder<*>>()

    /**
     * Created without a Looper, so it posts to the thread that constructed the adapter, and the
     * timer's refresh work runs there rather than on the Timer thread.
     */
    private val handler = Handler()

    /**
     * Diffs submitted lists off the main thread and then dispatches item updates to this adapter;
     * every position lookup in this class reads its currentList.
     */
    private val mChannelMediaList =
        AsyncListDiffer<ChannelMedia>(this, diffCallback)

    private val logoMode: LogoMode by inject()

    private val mUpdateProgramRunnable: Runnable = Runnable {
        viewHolders.forEach {
            refreshProgramProgress(it)
        }
    }

    /**
     * A value of zero or less makes onCreateViewHolder give rows MATCH_PARENT width instead of a
     * fixed pixel width.
     */
    var itemWidth = mContext.resources.getDimensionPixelSize(R.dimen.channel_wide_default_width)

    /**
     * Stable ids come from getItemId, which hashes each channel's resourceLink.
     */
    init {
        setHasStableIds(true)
        setHasStableIds(true)
    }

    enum class ChannelMode { TV, RADIO }

    inner class ChannelViewHolder<T : ViewDataBinding>(v: View) :
        MediaItemViewHolder<ChannelMedia>(v) {
        /**
         * Requires mContext to be a LifecycleOwner, otherwise constructing a holder throws
         * ClassCastException.
         */
        private val scope =
            (mContext as LifecycleOwner).lifecycle.coroutineScope
        var pushGestureListener: PushGestureListener? = null

        val ivLogo: ImageView?
        var binding: T? = DataBindingUtil.bind(v)
        val pbProgress: ProgressBar?
        val llStartStopContainer: View?

        private val tvCurrentProgramStop: TextView?
        private val tvNextProgram: TextView?

        // ViewHolder Fields
        var channelMedia: ChannelMedia? = null
            private set
        var currentProgram: ProgramMedia? = null
            private set
        var nextProgram: ProgramMedia? = null
            private set

        var currentProgramJob: Job? = null
        var nextProgramJob: Job? = null

        val tvChannelName: TextView?

        init {
            // binding variable ids are the raw ids of the layout's data binding variables
            binding?.setVariable(4, v.context)

            ivLogo = v.findViewById(R.id.logo)

            pbProgress = v.findViewById(R.id.program_progress_bar)
            llStartStopContainer = v.findViewById(R.id.ll_start_stop_container)

            tvCurrentProgramStop = v.findViewById(R.id.program_stop)
            tvNextProgram = v.findViewById(R.id.channel_program_next)

            tvChannelName = v.findViewById(R.id.channel_name)
        }

        /**
         * Stores the item so that restartCollectorJobs and refreshProgramProgress know which
         * channel this row now shows.
         */
        override fun bind(vh: MediaItemViewHolder<ChannelMedia>, item: ChannelMedia) {
            super.bind(vh, item)
            channelMedia = item
            binding?.setVariable(3, item)
        }

        /**
         * Cancels any previous collectors before launching new ones, so a rebound holder does not
         * keep receiving another channel's programs; if no channel has been bound yet it only
         * cancels. launchWhenCreated suspends collection while the lifecycle is below CREATED.
         */
        fun restartCollectorJobs() {
            currentProgramJob?.cancel("Restarting collector jobs for channel ${channelMedia?.name}")
            nextProgramJob?.cancel("Restarting collector jobs for channel ${channelMedia?.name}")
            channelMedia?.apply {
                currentProgramJob = scope.launchWhenCreated {
                    programRepository.currentProgramFlow.collect { p ->
                        this@ChannelViewHolder.currentProgram = p
                        binding?.setVariable(5, p)
                        // Only ever shows the start/stop container; refreshProgramProgress hides
                        // it again when the channel model has no current program.
                        if (this@ChannelViewHolder.currentProgram != null) llStartStopContainer?.visibility = View.VISIBLE
                    }
                }

                nextProgramJob = scope.launchWhenCreated {
                    programRepository.nextProgramFlow.collect { p ->
                        this@ChannelViewHolder.nextProgram = p
                        binding?.setVariable(8, p)
                    }
                }
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    fun getItem(position: Int): ChannelMedia {
        return mChannelMediaList.currentList[position]
    }

    override fun getItemCount(): Int {
        return mChannelMediaList.currentList.size
    }

    override fun getItemId(position: Int): Long {
        return mChannelMediaList.currentList[position].resourceLink.hashCode()
            .toLong()
    }

    /**
     * Submits the list matching the mode and starts listening, so channel changes arrive through
     * onChannelsUpdated until onDetachedFromRecyclerView unregisters.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mChannelMediaList.submitList(
            if (mode == ChannelMode.TV) channelMediaRepository.filteredChannelMediaListPlayableOnDevice else {
                channelMediaRepository.radioChannelMediaListPlayableOnDevice
            }
        )
        channelMediaRepository.registerChannelSetChangedListener(this)
    }

    override fun onChannelsUpdated() {
        mChannelMediaList.submitList(
            if (mode == ChannelMode.TV) channelMediaRepository.filteredChannelMediaListPlayableOnDevice else {
                channelMediaRepository.radioChannelMediaListPlayableOnDevice
            }
        )
    }

    /**
     * Relies on the view's tag being the holder, as set in onCreateViewHolder. With the selection
     * at 2 and a click on row 5, row 2 is redrawn without the highlight, the selection becomes the
     * item at 5, and row 5 is redrawn with it. The external listener is always called, whether or
     * not highlighting is enabled.
     */
    override fun onClick(v: View) {
        val holder = v.tag as ChannelViewHolder<*>
        val adapterPos = holder.absoluteAdapterPosition
        if (highlightSelectionEnabled) {
            if (adapterPos != RecyclerView.NO_POSITION && mChannelMediaList.currentList.size > adapterPos) {
                val selectedChannelMediaEntry = mChannelMediaList.currentList[adapterPos]
                selectedChannel?.run {
                    val index = mChannelMediaList.currentList.indexOf(this)
                    notifyItemChanged(index)
                }
                selectedChannel = selectedChannelMediaEntry
                notifyItemChanged(adapterPos)
            }
        }
        externalClickListener?.onClick(v)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(resourceId, parent, false)

        val layoutParams = view.layoutParams
        layoutParams.width = if (itemWidth <= 0) ViewGroup.LayoutParams.MATCH_PARENT else itemWidth
        view.layoutParams = layoutParams

        // One shared time format is bound at creation, since every row uses the same one.
        val viewHolder =
            ChannelViewHolder<ViewDataBinding>(view)
        viewHolder.binding?.setVariable(6, timeFormat)
        view.tag = viewHolder

        // The long-click gesture listener is created only when the resource flag is on;
        // onBindViewHolder reads the same flag before passing it the item.
        if (mContext.resources.getBoolean(R.bool.enable_push_gesture)) {
            viewHolder.pushGestureListener = PushGestureListener(
                mContext, viewHolder.itemView, null
            )
            viewHolder.itemView.setOnLongClickListener(viewHolder.pushGestureListener)
        }

        view.setOnClickListener(this)
        return viewHolder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        channelMediaRepository.unregisterChannelSetChangedListener(this)
        // Stops the shared timer so that it no longer posts refreshes for an adapter that is off
        // screen.
        stopSecTimer()
    }

    override fun onProgramsUpdated() {
    }

    /**
     * Redraws every row, since deleted programs may be shown in any of them.
     */
    override fun onProgramsDeleted() {
        notifyDataSetChanged()
    }

    /**
     * The holder is already bound at this point, so refreshProgramProgress and the collectors can
     * use its channelMedia. Starting the timer here is harmless when it is already running.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder as ChannelViewHolder<*>
        viewHolders.add(holder)
        refreshProgramProgress(holder)
        startSecTimer()
        holder.restartCollectorJobs()
    }

    /**
     * Detach and recycle can both reach releaseHolder for the same holder; cancelling a job twice
     * and removing a missing set entry change nothing.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        releaseHolder(holder)
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        releaseHolder(holder)
        super.onViewRecycled(holder)
    }

    private fun releaseHolder(holder: RecyclerView.ViewHolder) {
        holder as ChannelViewHolder<*>
        holder.currentProgramJob?.cancel("Channel was detached")
        holder.nextProgramJob?.cancel("Channel was detached")
        viewHolders.remove(holder)
    }

    fun setEnableHighlightSelection(highlightSelection: Boolean) {
        highlightSelectionEnabled = highlightSelection
    }

    fun setOnClickListener(onClickListener: View.OnClickListener?) {
        externalClickListener = onClickListener
    }

    /**
     * Returns the new selection's index, or -1 when the channel is null or not in the current
     * list, so callers can scroll to it.
     */
    fun setSelectedChannel(selectedChannel: ChannelMedia?): Int {
        val previousSelectionIndex = mChannelMediaList.currentList.indexOf(this.selectedChannel)
        notifyItemChanged(previousSelectionIndex)
        this.selectedChannel = selectedChannel
        val selectionIndex = mChannelMediaList.currentList.indexOf(this.selectedChannel)
        notifyItemChanged(selectionIndex)
        return selectionIndex
    }

    /**
     * Runs a refresh at once, and the timer then posts another refresh at delay 0 and every 5000
     * ms after that. The Timer thread only posts, so the view work stays on the handler's thread.
     */
    fun startSecTimer() {
        if (secTimer == null) {
            handler.post(mUpdateProgramRunnable)
            secTimer = Timer()
            secTimer?.schedule(
                object : TimerTask() {
                    override fun run() {
                        handler.post(mUpdateProgramRunnable)
                    }
                }, 0, 5000
            )
        }
    }

    /**
     * purge drops the cancelled tasks, and resetting the field lets a later startSecTimer create a
     * fresh Timer.
     */
    fun stopSecTimer() {
        secTimer?.run {
            cancel()
            purge()
            secTimer = null
        }
    }

    /**
     * Uses the channel model's programs only to decide whether to request EPG data, either now
     * when there is no current program or from one minute after its stop time when the next
     * program is missing. The bar itself is driven by the program collected into the holder from
     * the flow. Channels with no server-side EPG skip the fetching but still refresh the bar.
     */
    private fun refreshProgramProgress(holder: ChannelViewHolder<*>) {
        val channelMedia: ChannelMedia = holder.channelMedia ?: return
        if (!channelMedia.hasNoEPGServerSide) {
            val currentProgram = channelMedia.currentProgram
            if (currentProgram == null) {
                EPGService.runFetchProgramsNowByChannelListData(
                    mContext,
                    listOf(channelMedia)
                )
                holder.llStartStopContainer?.visibility = View.INVISIBLE
            }

            val nextProgram = channelMedia.nextProgram
            if (currentProgram != null && nextProgram == null) {
                // fetch the programs starting right after the current one
                EPGService.runFetchProgramsNowByChannelListData(
                    mContext,
                    listOf(channelMedia), currentProgram.mStopTime.plusMinutes(1)
                )
            }
        }
        val currentProgram = holder.currentProgram
        val time = DateTime.now()
        if (holder.pbProgress != null) if (currentProgram == null) {
            holder.pbProgress?.progress = 0
        } else {
            // For a program from 10:00 to 11:00 at 10:15, max is 3,600,000 ms and progress is
            // 900,000 ms, so the bar shows 25%.
            val diffMillis = time.minus(currentProgram.mStartTime.millis)
            val progress = diffMillis.millis.toInt()
            holder.pbProgress?.max =
                (currentProgram.mStopTime.millis - currentProgram.mStartTime.millis).toInt()
            holder.pbProgress?.progress = progress
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder0: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val holder = holder0 as ChannelViewHolder<*>
        val channelMedia = mChannelMediaList.currentList[position]
        // The highlight needs the feature enabled and the item equal to selectedChannel.
        holder.itemView.isActivated =
            highlightSelectionEnabled && channelMedia == selectedChannel && mChannelMediaList.currentList.size > holder.absoluteAdapterPosition

        holder.bind(holder, channelMedia)

        // The row's position is bound as a variable for the layout to use.
        holder.binding?.setVariable(7, position)

        if (mContext.resources.getBoolean(R.bool.enable_push_gesture)) holder.pushGestureListener?.setMediaItem(
            channelMedia
        )
        // LARGE shows the large logo in place of the name, and falls back to the name when there
        // is no large logo. SQUARE keeps the name and loads the square logo. NO_LOGO hides the
        // logo and loads nothing.
        if (holder.ivLogo != null) {
            val logoUri = when (logoMode) {
                LogoMode.LARGE -> {
                    channelMedia.channelLogoLargeUri.let { uri ->
                        if (uri != null) {
                            holder.tvChannelName?.visibility = View.GONE
                            holder.ivLogo?.visibility = View.VISIBLE
                            holder.ivLogo?.apply {
                                val layoutParams = layoutParams as ViewGroup.LayoutParams
                                layoutParams.width = 0
                                this.layoutParams = layoutParams
                            }
                        } else {
                            holder.tvChannelName?.visibility = View.VISIBLE
                            holder.ivLogo?.visibility = View.GONE
                        }
                        uri
                    }
                }

                LogoMode.SQUARE -> {
                    holder.tvChannelName?.visibility = View.VISIBLE
                    channelMedia.channelLogoUri
                }

                LogoMode.NO_LOGO -> {
                    holder.ivLogo?.visibility = View.GONE
                    holder.tvChannelName?.visibility = View.VISIBLE
                    null
                }
            }

            // A recycled row may still hold another channel's logo, so a missing URI clears it to
            // transparent.
            if (logoUri != null)
                mImageFetcher?.loadImage(logoUri, holder.ivLogo, false)
            else
                holder.ivLogo.setImageResource(android.R.color.transparent)
        }
    }

    /**
     * Items are the same channel when their resourceHref matches. Contents are compared through a
     * hash of five fields, so changes to any other field do not cause a row to be rebound.
     */
    companion object {
        private val diffCallback: DiffUtil.ItemCallback<ChannelMedia> =
            object : DiffUtil.ItemCallback<ChannelMedia>() {
                override fun areItemsTheSame(
                    oldItem: ChannelMedia, newItem: ChannelMedia
                ): Boolean {
                    return Objects.equals(oldItem.resourceHref, newItem.resourceHref)
                }

                override fun areContentsTheSame(
                    oldItem: ChannelMedia, newItem: ChannelMedia
                ): Boolean {
                    return getChannelHash(oldItem) == getChannelHash(newItem)
                }

                private fun getChannelHash(channelMedia: ChannelMedia): Int {
                    return Objects.hash(
                        channelMedia.resourceHref,
                        channelMedia.channelLogoUri,
                        channelMedia.channelLogoLargeUri,
                        channelMedia.playableLink,
                        channelMedia.playbackAccessStatus
                    )
                }
            }
    }
}
