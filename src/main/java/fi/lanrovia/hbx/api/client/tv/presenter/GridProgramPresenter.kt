/*
 * Presents program cards in a grid, filling the title, start and stop times and description of a
 * ProgramMedia. Each holder looks up its subviews and time formatter once, when it is created. All
 * cards share one click forwarder that reads clickListener at click time, so the listener can be
 * set or replaced after the views exist.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.joda.time.format.DateTimeFormatter

class GridProgramPresenter : Presenter() {

    class GridProgramViewHolder(view: View) : ViewHolder(view) {
        private val timeFormatter: DateTimeFormatter = DateFormatHelper.getTimeFormat(view.context)
        private val titleView: TextView = view.findViewById(R.id.program_card_title)
        private val startTimeView: TextView = view.findViewById(R.id.program_card_time_start)
        private val separatorView: View = view.findViewById(R.id.program_card_time_separator)
        private val stopTimeView: TextView = view.findViewById(R.id.program_card_time_stop)
        private val descriptionView: TextView = view.findViewById(R.id.program_card_description)

        private var program: ProgramMedia? = null

        /**
         * A null program blanks every field and hides the separator with INVISIBLE, so the card
         * keeps its layout; it returns this so that calls can be chained.
         */
        fun setProgram(aProgram: ProgramMedia?): GridProgramViewHolder {
            program = aProgram
            titleView.text = aProgram?.title ?: ""
            startTimeView.text = aProgram?.mStartTime?.let(timeFormatter::print) ?: ""
            separatorView.visibility = if (aProgram != null) View.VISIBLE else View.INVISIBLE
            stopTimeView.text = aProgram?.mStopTime?.let(timeFormatter::print) ?: ""
            // Left null when there is no program, which a TextView shows as empty.
            descriptionView.text = aProgram?.description
            return this
        }

        fun getProgram() = program
    }

    /**
     * Inner, so each click goes to the presenter's current clickListener; with no listener set,
     * the click does nothing.
     */
    inner class ClickListenerForwarder : View.OnClickListener {
        override fun onClick(view: View) {
            clickListener?.onClick(view)
        }
    }

    private val clickForwarder = ClickListenerForwarder()
    var clickListener: View.OnClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.layout_grid_program, parent, false)
        v.isClickable = true
        v.setOnClickListener(clickForwarder)
        return GridProgramViewHolder(v)
    }

    /**
     * The safe cast means any item that is not a ProgramMedia binds as an empty card instead of
     * throwing.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        (viewHolder as GridProgramViewHolder).setProgram(item as? ProgramMedia)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    }
}
