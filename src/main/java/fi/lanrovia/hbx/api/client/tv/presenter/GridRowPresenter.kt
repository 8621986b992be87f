/*
 * Shows one channel per row: a header with the channel name and a horizontal list of exactly
 * programCount program slots, filled from the channel's current program onward. While bound, each
 * row holder is registered as the channel's program-set listener and refills its slots whenever
 * the channel reports changes. If fewer than programCount programs are known, it asks EPGService
 * for more. Clicks on program items all go through one forwarder owned by the presenter, which
 * reads clickListener at click time.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.spacers.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.joda.time.DateTime

internal class GridRowPresenter(private val programCount: Int) : Presenter() {

    /**
     * If set, this OnClickListener is invoked when a program in a row is clicked.
     */
    var clickListener: View.OnClickListener? = null
    /**
     * Every row's GridProgramPresenter gets this forwarder rather than clickListener itself, so
     * setting or replacing clickListener after rows exist still reaches them.
     */
    private val clickForwarder = ClickForwarder()

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_grid_row, parent, false)
        val holder = GridRowViewHolder(view, programCount)

        holder.listView.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        holder.listView.addItemDecoration(SpaceDecoration(2, SpaceDecoration.Direction.LEFT, SpaceDecoration.Direction.RIGHT))
        holder.presenter.clickListener = clickForwarder

        return holder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val holder = viewHolder as GridRowViewHolder
        val channel = item as ChannelMedia
        holder.setChannel(channel)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val holder: GridRowViewHolder = viewHolder as GridRowViewHolder
        // Passing null unregisters the holder from its channel and clears the header, so a
        // recycled row stops receiving updates for a channel it no longer shows.
        holder.setChannel(null)
    }

    private inner class ClickForwarder : View.OnClickListener {
        override fun onClick(view: View) {
            clickListener?.onClick(view)
        }
    }

    private class GridRowViewHolder(view: View, val programCount: Int) : ViewHolder(view), ChannelMedia.ProgramSetChangedListener {

        private var channel: ChannelMedia? = null
        private val headerView: TextView = view.findViewById(R.id.grid_row_header)
        val listView: RecyclerView = view.findViewById(R.id.grid_row_list)
        val presenter: GridProgramPresenter = GridProgramPresenter()
        private val adapter: ArrayObjectAdapter = ArrayObjectAdapter(presenter)

        init {
            listView.adapter = ItemBridgeAdapter(adapter)
        }

        /**
         * Returns the current program and every later one from the channel's list as a snapshot
         * copy. Example: programs [A, B, C, D] with current C gives [C, D]. It is empty when there
         * is no channel, no current program, or the current program is not in the list.
         */
        private val currentAndUpcomingPrograms: ImmutableList<ProgramMedia>
            get() = channel?.currentProgram?.let {
                val programs = channel!!.programs
                val currentProgramIndex = programs.indexOf(it)
                if (currentProgramIndex == -1) ImmutableList.of() else ImmutableList.copyOf(programs.subList(currentProgramIndex, programs.size))
            } ?: ImmutableList.of()

        override fun onProgramsUpdated(channelMedia: ChannelMedia) {
            val programs = currentAndUpcomingPrograms

            // Always fills exactly programCount slots, using null for missing programs. Example:
            // programCount 4 with two programs gives [P0, P1, null, null]. Existing slots are
            // replaced in place, and the adapter only grows until it reaches programCount.
            for (i in 0 until programCount) {
                val program = if (i < programs.size) programs[i] else null
                if (i < adapter.size()) {
                    adapter.replace(i, program)
                } else {
                    adapter.add(program)
                }
            }
        }

        /**
         * Moves the listener registration from the old channel to the new one. Rebinding the same
         * instance leaves the registration and header as they are. The slots are then refreshed at
         * once instead of waiting for a callback.
         */
        fun setChannel(channel: ChannelMedia?) {
            if (this.channel != null) {
                if (channel == null) {
                    this.channel!!.unregisterProgramSetChangedListener(this)
                    headerView.text = ""
                } else if (this.channel !== channel) {
                    this.channel!!.unregisterProgramSetChangedListener(this)
                    channel.registerProgramSetChangedListener(this)
                    headerView.text = channel.name
                }
            } else {
                if (channel != null) {
                    channel.registerProgramSetChangedListener(this)
                    headerView.text = channel.name
                }
            }

            this.channel = channel
            if (channel != null) {
                onProgramsUpdated(channel)
            }

            // This check runs after the slots are filled, so a short row first shows what is
            // known, padded with nulls. It runs on every bind of such a channel, including a
            // rebind of the same one.
            if (this.channel != null && currentAndUpcomingPrograms.size < programCount) {
                // If the channel does not have enough programs, fetch more
                EPGService.runFetchOngoingPrograms(view.context, listOf(this.channel!!), DateTime.now(), 0, programCount)
            }
        }
    }
}
