/*
 * Adapts a day of programme guide data into RecyclerView rows, one row per block of
 * groupHoursCount hours, where each row holds one nested vertical list per channel showing that
 * channel's programmes in the block. setChannelAndDate and setNewDate choose the channels and day,
 * clear the cached ids and start fetches for that day and the next. Stable ids hash the channel
 * list, the programmes in the block and its bounds, and are cached per position in idMap.
 * Registering an observer starts a lifecycle-bound flow of programme-set changes that clears idMap
 * through MainThreadCollector. Programme clicks go to the context when it implements
 * ProgramClickListener, and changes in a row's programme count go to the ProgramDataListener.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onCompletion
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.koin.core.component.KoinScopeComponent
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import java.util.Objects
import kotlin.math.abs

/**
 * mContext must be a LifecycleOwner, since the lifecycleScope initializer casts it with a plain
 * cast and throws otherwise.
 */
class ProgramArrayAdapter(
    private val mContext: Context,
    override val scope: Scope
) : RecyclerView.Adapter<ProgramArrayAdapter.ProgramRowViewHolder>(),
    RRRecyclerViewAdapter.OnItemClickListener,
    KoinScopeComponent {

    private var channelList: List<ChannelMedia> = ArrayList()

    /**
     * Always start-of-day once a setter has run; until then it is the epoch instant.
     */
    private var visibleDate: DateTime = DateTime(0L)
    /**
     * getItemCount divides 24 by this, so the resource must be nonzero.
     */
    private val groupHoursCount = mContext.resources.getInteger(R.integer.epg_group_hours_count)
    private val layoutSelector = MediaLayoutSelector(R.layout.program)
    private val lifecycleScope: LifecycleCoroutineScope = (mContext as LifecycleOwner).lifecycle.coroutineScope
    private val layoutInflater = LayoutInflater.from(mContext)
    /**
     * Null when the context does not implement ProgramClickListener, in which case programme
     * clicks are dropped.
     */
    private var clickListener: ProgramClickListener? = mContext as? ProgramClickListener
    /**
     * One pool is shared by the per-channel lists of all rows, taken from a Koin scope keyed by
     * the context's class name. Adapters under the same screen class therefore share it, and a
     * fresh pool is used when the scope cannot supply one.
     */
    private val viewPool = run {
        val scopeId = mContext.javaClass.simpleName
        val epgScope = getKoin().getOrCreateScope(scopeId, named("EPG_PROGRAM"))
        try {
            epgScope.get<RecyclerView.RecycledViewPool>(RecyclerView.RecycledViewPool::class, null, null)
        } catch (ise: IllegalStateException) {
            Log.w(TAG, ise.localizedMessage, ise)
            RecyclerView.RecycledViewPool()
        }
    }

    private var programDataListener: ProgramDataListener? = null
    fun setOnProgramDataListener(aListener: ProgramDataListener?) {
        programDataListener = aListener
    }

    class ProgramRowViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        private val rowLayout: ConstraintLayout = v.findViewById(R.id.llEpgRow)
        private val hourGroupText: TextView = v.findViewById(R.id.tvHourGroupText)
        /**
         * Must be assigned before bindContent, which reads it.
         */
        lateinit var visibleHourStart: DateTime
        val programRow: LinearLayout = v.findViewById(R.id.tabloidEpgProgramRow)

        var programCount = 0

        /**
         * A row whose channels have no programmes in the block collapses to zero height.
         */
        fun bindContent(programCount: Int) {
            this.programCount = programCount
            hourGroupText.text = mDateFormatTime.print(visibleHourStart)
            rowLayout.layoutParams.height = if (programCount > 0) {
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            } else {
                0
            }
        }
    }

    /**
     * Maps a row position to its computed stable id, stored as a Long. It is cleared on any date,
     * channel or programme-set change so ids are recomputed.
     */
    internal val idMap = mutableMapOf<Int, Any>()

    override fun closeScope() {
        super<KoinScopeComponent>.closeScope()
    }

    /**
     * Builds the row's window the same way onBindViewHolder does. For example, with
     * groupHoursCount 4 and a visible start of 04:00, position 2 covers 12:00 to 16:00, and the id
     * changes whenever any programme in that window changes.
     */
    override fun getItemId(position: Int): Long {
        var obj: Any? = idMap[position]
        if (obj == null) {
            val visibleEpgStart = computeVisibleDateStart().plusHours(position * groupHoursCount)
            val visibleEpgEnd = DateTime(visibleEpgStart).plusHours(groupHoursCount)
            val contentAtPosition = channelList.map { ch ->
                ch.getProgramsBetween(visibleEpgStart, visibleEpgEnd)
            }.flatten()

            obj = Objects.hash(
                channelList,
                contentAtPosition,
                visibleEpgStart,
                visibleEpgEnd
            ).toLong()
            idMap[position] = obj
        }
        // The cast holds because only Long values are ever stored in idMap.
        return obj as Long
    }

    override fun getItemCount(): Int {
        // With groupHoursCount 4 this gives 24/4+1 = 7 rows. The extra row reaches into the next
        // day, which is why the next day is fetched too.
        return (24 / groupHoursCount)+1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The counter lives in the companion object, so it counts attachments across all adapter
        // instances.
        numAdaptersAttached++
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket<*>, position: Int) {
        // Bucket clicks are not handled; reaching this throws.
        throw NotImplementedError()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramRowViewHolder {
        val row = layoutInflater.inflate(R.layout.tabloid_epg_row, parent, false)
        return ProgramRowViewHolder(row)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        numAdaptersAttached--
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: ProgramRowViewHolder, position: Int) {
        val oldChildCount = holder.programCount
        val rowLayout: LinearLayout = holder.programRow

        // This window must match getItemId's, or stable ids would not describe the bound content.
        var visibleHourGroupStart = computeVisibleDateStart().plusHours(position * groupHoursCount)
        val visibleHourGroupEnd = DateTime(visibleHourGroupStart).plusHours(groupHoursCount)

        // make sure we have exactly enough children in the row for the channel count
        while (rowLayout.childCount < channelList.size) {
            val child = RecyclerView(mContext)
            child.itemAnimator = null
            val curTheme = child.context.theme
            child.setBackgroundColor(child.resources.getColor(R.color.background_surface, curTheme))
            child.elevation = child.resources.getDimension(R.dimen.cardview_default_elevation)
            child.clipChildren = false
            child.clipToPadding = false
            // setPadding takes pixels, so 12 and the 32 margin below are raw pixels.
            child.setPadding(0, 12, 0, 12)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f
            )
            // Only columns after the first get a start margin, spacing channels apart.
            if (rowLayout.childCount > 0) {
                params.marginStart = 32
            }
            child.layoutParams = params
            val layoutManager = LinearLayoutManager(child.context)
            // Detached children go back to the shared pool so other rows can reuse them.
            layoutManager.setRecycleChildrenOnDetach(true)
            child.layoutManager = layoutManager
            child.setRecycledViewPool(viewPool)
            child.adapter = null
            val programAdapter: ProgramMediaRVAdapter = scope.get(ProgramMediaRVAdapter::class)
            programAdapter.set(emptyList())
            programAdapter.initAdapter(layoutSelector, null)
            programAdapter.setOnClickListener(this)
            child.adapter = programAdapter

            rowLayout.addView(child)
        }

        // Surplus columns are removed from the left. Each one's items and click listener are
        // cleared first so it keeps no reference to this adapter.
        while (rowLayout.childCount > channelList.size) {
            val child = rowLayout.getChildAt(0)
            if (child is RecyclerView) {
                child.adapter?.let { adapter ->
                    (adapter as ProgramMediaRVAdapter).apply {
                        set(emptyList())
                        setOnClickListener(null)
                    }
                }
                child.adapter = null
            }
            rowLayout.removeViewAt(0)
        }

        // now we have exactly the right child count, so we bind contents to each from left to right
        var maxProgramCount: Int? = 0
        // The per-channel lists are computed now, but pushed into the columns in a coroutine that
        // waits until the lifecycle is at least CREATED, so contents may arrive after this method
        // returns.
        rowLayout.apply {
            channelList.map { ch ->
                ch.getProgramsBetween(visibleHourGroupStart, visibleHourGroupEnd)
            }.let {
                lifecycleScope.launchWhenCreated {
                    it.forEachIndexed { index, programs ->
                        ((rowLayout.getChildAt(index) as? RecyclerView)?.adapter as? ProgramMediaRVAdapter)
                            ?.set(programs)
                    }
                }

                // This is the largest programme count of any channel in the block. It is null for
                // an empty channel list and is then treated as 0, which collapses the row.
                maxProgramCount = it.maxOfOrNull { list -> list.size }
            }
        }
        visibleHourGroupStart = computeVisibleDateStart().plusHours(position * groupHoursCount)
        holder.visibleHourStart = visibleHourGroupStart

        Objects.toString(holder.visibleHourStart)
        holder.bindContent(maxProgramCount ?: 0)

        // The listener fires only when the count differs from the holder's previous one. For
        // example, a holder last bound with 3 and now 5 notifies, while 0 to 0 does not.
        programDataListener?.let { listener ->
            if (abs((maxProgramCount ?: 0) - oldChildCount) > 0) {
                listener.onProgramsLoaded(position)
            }
        }
    }

    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        // Assumes every clicked media is a ProgramMedia; any other type makes this cast throw.
        val program = media as ProgramMedia
        val cid = program.channelId
        clickListener?.onProgramClick(v, program, cid)
    }

    /**
     * Each observer registration starts a collection bound to the lifecycle. The flow watches the
     * channels current at registration, the filter drops channels no longer in channelList at
     * emission time, and conflate keeps only the latest change while the collector is busy.
     */
    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        lifecycleScope.launchWhenCreated {
            flowFrom(channelList)
                .filter { ch ->
                    channelList.contains(ch)
                }
                .conflate()
                .onCompletion {
                    TAG
                }
                .collect( MainThreadCollector(this@ProgramArrayAdapter) )
        }.apply {
            // ThrowableLogger receives the job's terminating throwable, or null on normal
            // completion.
            invokeOnCompletion(ThrowableLogger)
        }
    }

    // emits each channel of the given list whose program set changes, for as long as it is collected
    private fun flowFrom(list: List<ChannelMedia>): Flow<ChannelMedia> = callbackFlow {
        // Forwards each change without blocking; a failed send is dropped.
        val callback: ChannelMedia.ProgramSetChangedListener = object : ChannelMedia.ProgramSetChangedListener {
            override fun onProgramsUpdated(channelMedia: ChannelMedia) {
                TAG
                channelMedia.name

                // Once the producer scope is cancelled, late callbacks are ignored.
                if (!isActive) return
                trySend(channelMedia).isSuccess
            }
        }
        TAG
        channelList.joinToString { it.name }
        // awaitClose later unregisters the same callback from the same list, so channels stop
        // holding it when collection ends.
        list.forEach { ch ->
            ch.registerProgramSetChangedListener(callback)
        }

        awaitClose {
            TAG
            channelList.joinToString { it.name }
            list.forEach { ch ->
                ch.unregisterProgramSetChangedListener(callback)
            }
        }
    }

    /**
     * Returns visibleDate itself only when it is today and the time is before 04:00; otherwise the
     * grid starts four hours in. For example, today at 02:30 starts at 00:00, today at 09:00
     * starts at 04:00, and any other date starts at 04:00 on that date.
     */
    fun computeVisibleDateStart(): DateTime {
        val start = DateTime(visibleDate)
        val tomorrow = start.plusHours(EPG_TIME_DISPLACEMENT)
        val rightNow = DateTime.now()
        val now = rightNow.withTimeAtStartOfDay()
        return if (visibleDate.isEqual(now) && tomorrow.isAfter(rightNow)) {
            start
        } else {
            start.plusHours(EPG_TIME_DISPLACEMENT)
        }
    }

    /**
     * The grid runs past midnight (the 7-row example ends at 08:00 the next day), so both the
     * chosen day and the following one are fetched.
     */
    fun setChannelAndDate(channelList: List<ChannelMedia>, aNewCalendarDate: DateTime) {
        this.channelList = channelList
        visibleDate = aNewCalendarDate.withTimeAtStartOfDay()
        idMap.clear()
        EPGService.runFetchByChannelListAndTime(
            mContext,
            this.channelList,
            visibleDate
        )
        EPGService.runFetchByChannelListAndTime(
            mContext,
            this.channelList,
            visibleDate.plusDays(1)
        )
    }

    /**
     * A call for the day already shown does nothing, so repeated calls do not refetch.
     */
    fun setNewDate(aNewCalendarDate: DateTime) {
        val newVisibleDate = aNewCalendarDate.withTimeAtStartOfDay()
        if (visibleDate.compareTo( newVisibleDate ) != 0) {
            visibleDate = newVisibleDate
            idMap.clear()
            EPGService.runFetchByChannelListAndTime(mContext, channelList, visibleDate)
            EPGService.runFetchByChannelListAndTime(mContext, channelList, visibleDate.plusDays(1))
        }
    }

    interface ProgramDataListener {
        /**
         * Receives the row position whose largest programme count changed.
         */
        fun onProgramsLoaded(changedPosition: Int)
    }

    interface ProgramClickListener {
        fun onProgramClick(v: View, program: ProgramMedia, channelId: String)
    }

    companion object {
        /**
         * Hours by which the grid start is shifted past midnight, except early in the current day.
         */
        const val EPG_TIME_DISPLACEMENT: Int = 4 // hours
        var numAdaptersAttached = 0
        val TAG: String? = ProgramArrayAdapter::class.simpleName
        /**
         * Shared by all instances and overwritten in each adapter's init, so an adapter must be
         * constructed before any row binds.
         */
        lateinit var mDateFormatTime: DateTimeFormatter
    }

    init {
        @Suppress("LeakingThis")
        setHasStableIds(true)

        mDateFormatTime = DateFormatHelper.getTimeFormat(mContext)
    }
}
