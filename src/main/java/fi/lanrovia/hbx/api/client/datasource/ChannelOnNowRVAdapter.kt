/*
 * Lists the repository's filtered channels, each row showing a logo or name, a progress bar for
 * the running program and a nested list of up to numPrograms programs. Channel data comes from the
 * injected ChannelMediaRepository. While attached to a RecyclerView, the adapter listens for
 * channel-set changes, and for program-set changes of each channel whose row is on screen; both
 * kinds of change trigger a full notifyDataSetChanged. Binding a row goes through
 * updateHolderPrograms, which reads programs via setupProgramList and calls EPGService when fewer
 * than numPrograms come back. A Timer started at the first row attach posts UpdateProgramRunnable
 * every 5 seconds until the adapter leaves its RecyclerView.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.collect.Sets
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.ChannelItemWithProgramBinding
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import runnables.UpdateProgramRunnable
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Timer
import java.util.TimerTask

class ChannelOnNowRVAdapter (
    private val mContext: Context,
    private val mResourceId: Int,
    private val mImageFetcher: ImageFetcher,
    private var numPrograms: Int,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ChannelMediaRepository.ChannelSetChangedListener, ChannelMedia.ProgramSetChangedListener,
    View.OnClickListener, RRRecyclerViewAdapter.OnItemClickListener, KoinComponent {

    /**
     * Supplies both the channel list and the channel-set change callbacks registered in
     * onAttachedToRecyclerView.
     */
    private val channelRepository: ChannelMediaRepository by inject()

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    /**
     * Holds only rows currently attached to the window; onBindViewHolder checks it to decide
     * whether to move a program-set listener to the new channel.
     */
    val attachedHolders: MutableSet<ChannelViewHolder> = Sets.newConcurrentHashSet()
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * adapter; the timer relies on it to leave its background thread.
     */
    private val handler = Handler()
    /**
     * Shared by every row's nested program list, so program item views can be reused across
     * channels.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    private var clickListener: RRRecyclerViewAdapter.OnItemClickListener? = null

    /**
     * Read once at construction and replaced only in onChannelsUpdated, so positions stay
     * consistent with the last notifyDataSetChanged.
     */
    private var channelMediaList: List<ChannelMedia> = channelRepository.filteredChannelMediaList
    fun getItem(position: Int): ChannelMedia = channelMediaList[position]

    val mDateFormat: DateTimeFormatter = DateFormatHelper.getTimeFormat(mContext)

    init {
        // Requires getItemId to return an id per channel.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return channelMediaList.size
    }

    /**
     * Stable id built from the channel's resource link, as in ChannelMediaRVAdapter.
     */
    override fun getItemId(position: Int): Long {
        return channelMediaList[position].resourceLink.hashCode().toLong()
    }

    /**
     * Receives clicks from the nested program lists and forwards only ProgramMedia items; other
     * media types are dropped.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        val l = clickListener
        if (l != null && media is ProgramMedia) {
            l.onMediaItemClick(v, media, position)
        }
    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int) {
        val l = clickListener
        l?.onBucketItemClick(v, mediaBucket, position)
    }

    inner class ChannelViewHolder(v: View, context: Context) : RecyclerView.ViewHolder(v) {

        private val binding = ChannelItemWithProgramBinding.bind(v)

        /**
         * ivLogo and ivButtonWatch are nullable, so layouts passed as mResourceId may omit them;
         * every use checks for null.
         */
        internal var ivLogo: ImageView? = binding.logo
        internal var pbProgress: ProgressBar = binding.programProgressBar
        var rvProgramList: RecyclerView = binding.programList
        internal var tvChannelName: TextView = binding.channelName
        internal var ivButtonWatch: View? = binding.buttonWatch
        internal var pushGestureListener: PushGestureListener? = null
        /**
         * Changed only through bind, so it always names the channel last bound to this row, or
         * null before the first bind.
         */
        var channelMedia: ChannelMedia? = null
            private set
        var currentProgram: ProgramMedia? = null

        init {
            // context and the date formatter are set once per holder; bind later fills only
            // channel and index.
            binding.context = context
            binding.datetimePrinter = mDateFormat
            val layout = LinearLayoutManager(context).apply {
                // Lets detached program rows go back into the shared pool instead of staying with
                // this row's list.
                recycleChildrenOnDetach = true
            }

            rvProgramList.layoutManager = layout
        }

        fun bind(channel: ChannelMedia, position: Int) {
            channelMedia = channel
            binding.channel = channel
            binding.index = position
        }

    }

    companion object

    /**
     * Blocks the calling thread until the channel's program flow emits its first list, or
     * completes with none, giving an empty list. The first program becomes holder.currentProgram,
     * which updateHolderPrograms later compares with the channel's current program. Returns the
     * item count so the caller can tell whether numPrograms were available.
     */
    private fun setupProgramList(holder: ChannelViewHolder): Int{
        val programs = runBlocking {
            holder.channelMedia?.getCurrentProgramsFlow(numPrograms)?.firstOrNull() ?: listOf()
        }
        val adapter: ProgramMediaRVAdapter = ProgramMediaRVAdapter(mContext, programs).apply {
            initAdapter(MediaLayoutSelector(R.layout.program_media_simple_list_item), null)
            holder.currentProgram = if (itemCount > 0) getItem(0) as ProgramMedia else null
            setOnClickListener(this@ChannelOnNowRVAdapter)
        }
        holder.rvProgramList.adapter = adapter
        return adapter.itemCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = inflater.inflate(mResourceId, parent, false)
        val holder = ChannelViewHolder(v, mContext)
        // onClick reads the holder back from this tag to find the row's channel.
        v.tag = holder

        if (mContext.resources.getBoolean(R.bool.enable_push_gesture)) {
            holder.pushGestureListener = PushGestureListener(mContext, holder.ivButtonWatch, null)
            holder.ivButtonWatch?.setOnLongClickListener(holder.pushGestureListener)
        }

        holder.rvProgramList.let {
            it.setRecycledViewPool(recycledViewPool)
        }

        v.setOnClickListener(this)
        holder.ivButtonWatch?.apply {
            setOnClickListener(this@ChannelOnNowRVAdapter)
            // The watch button gets the same tag, so a click on it reports the row's channel just
            // like a row click.
            tag = holder
        }

        return holder
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        channelRepository.registerChannelSetChangedListener(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ChannelViewHolder
        val channel = channelMediaList[position]
        // Skip the full rebind when this holder already shows the same channel object, so a full
        // refresh does not reload its logo. Its index and program list are still refreshed: with a
        // null adapter, updateHolderPrograms rebuilds the list once.
        if (holder.channelMedia === channel) {
            holder.bind(channel, position)
            holder.rvProgramList.adapter = null
            updateHolderPrograms(holder)
            return
        }

        // Clearing both makes updateHolderPrograms rebuild the program list for the new channel
        // instead of comparing against the old one.
        holder.currentProgram = null
        holder.rvProgramList.adapter = null

        // Rows not yet attached are skipped; onViewAttachedToWindow registers their listener when
        // they appear.
        if (holder in attachedHolders) {
            holder.channelMedia?.unregisterProgramSetChangedListener(this)
            channel.registerProgramSetChangedListener(this)
        }

        holder.bind(channel, position)

        holder.tvChannelName.text = channel.title

        if (mContext.resources.getBoolean(R.bool.enable_push_gesture)) {
            // Reads holder.channelMedia after bind, so the gesture listener gets the newly bound
            // channel.
            holder.channelMedia?.let {
                holder.pushGestureListener?.setMediaItem(
                    it
                )
            }
        }

        if (holder.ivLogo != null) {
            // Prefers channelLogoUri and falls back to channelLogoLargeUri; with neither, the
            // channel name text is shown instead of the logo.
            val imageUrl: String? = listOfNotNull(channel.channelLogoUri, channel.channelLogoLargeUri).firstOrNull()
            if (imageUrl != null) {
                holder.tvChannelName.visibility = View.GONE
                holder.ivLogo?.visibility = View.VISIBLE
                mImageFetcher.loadImage(imageUrl, holder.ivLogo, false)
            } else {
                holder.ivLogo?.setImageResource(android.R.color.transparent)
                holder.ivLogo?.visibility = View.GONE
                holder.tvChannelName.visibility = View.VISIBLE
            }
        }

        updateHolderPrograms(holder)
    }

    /**
     * Swaps in the repository's new list and redraws every row; rows showing the same channel
     * object take the short path in onBindViewHolder.
     */
    override fun onChannelsUpdated() {
        channelMediaList = channelRepository.filteredChannelMediaList
        notifyDataSetChanged()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        channelRepository.unregisterChannelSetChangedListener(this)
        // Stops the 5-second updates; the next row attach starts a fresh timer because secTimer is
        // null again.
        secTimer?.cancel()
        secTimer = null
    }

    override fun onClick(v: View) {
        val l = clickListener
        if (l != null) {
            val holder: ChannelViewHolder? = v.tag as ChannelViewHolder?
            holder?.channelMedia?.let {
                // Every row click reports position 0, not the row's adapter position.
                l.onMediaItemClick(v, it, 0)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder as ChannelViewHolder

        attachedHolders += holder
        holder.channelMedia?.registerProgramSetChangedListener(this)

        // Only one timer runs per adapter: later attaches find secTimer set and skip this block.
        if (secTimer == null) {
            handler.post(mUpdateProgramRunnable)
            // Just before we return to the caller, schedule a repeating timer
            // that will update the UI every 5 seconds.
            secTimer = Timer()
            secTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    // Trigger 5-second update on main UI thread.
                    handler.post(mUpdateProgramRunnable)
                }
            }, 0, 5000)
        }

    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder as ChannelViewHolder
        attachedHolders -= holder
        holder.channelMedia?.unregisterProgramSetChangedListener(this)

        super.onViewDetachedFromWindow(holder)
    }

    fun updateHolderPrograms(holder: ChannelViewHolder) {
        // A holder with no channel only has its program list cleared.
        holder.channelMedia?.let { channel ->
            if (holder.rvProgramList.adapter != null) {
                // The list is rebuilt only when the channel's running program has moved on or
                // fewer than numPrograms are shown. Otherwise the existing nested adapter is kept.
                if ((channel.currentProgram != holder.currentProgram) || holder.rvProgramList.adapter!!.itemCount < numPrograms) {
                    if (setupProgramList(holder) < numPrograms)
                        // Asks for numPrograms programs of this one channel when the rebuilt list
                        // came up short; the resulting program-set change rebinds the rows.
                        EPGService.runFetchOngoingPrograms(
                            mContext,
                            mutableListOf(channel),
                            null,
                            0,
                            numPrograms
                        )
                }
            } else {
                if (setupProgramList(holder) < numPrograms)
                    EPGService.runFetchOngoingPrograms(
                        mContext,
                        mutableListOf(channel),
                        null,
                        0,
                        numPrograms
                    )
            }
            // Progress is elapsed milliseconds since the program start, against its whole length.
            // Example: start 20:00, stop 21:00, now 20:15 gives max 3,600,000 and progress
            // 900,000.
            val now = DateTime.now()
            channel.currentProgram?.let {
                val progress =
                    now.minus(it.mStartTime.millis).millis.toInt()
                val duration =
                    (it.mStopTime.millis - it.mStartTime.millis).toInt()
                holder.pbProgress.max = duration
                holder.pbProgress.progress = progress
            } ?: run {
                // With no running program only progress is reset; max keeps its last value.
                holder.pbProgress.progress = 0
            }
        } ?: run {
            holder.rvProgramList.adapter = null
        }
    }

    /**
     * Created in onViewAttachedToWindow and cancelled in onDetachedFromRecyclerView.
     */
    private var secTimer: Timer? = null

    private val mUpdateProgramRunnable = UpdateProgramRunnable(this, 1)
    /**
     * Ignores which channel changed and redraws all rows.
     */
    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        notifyDataSetChanged()
    }

    /**
     * A single listener; a later call replaces the earlier one.
     */
    fun setOnClickListener(onClickListener: RRRecyclerViewAdapter.OnItemClickListener) {
        this.clickListener = onClickListener
    }

}
