/*
 * Lists a series of dates as single-text rows and highlights one chosen row. Binding formats each
 * DateTime with its weekday, date and abbreviated month, and marks the row as selected when its
 * position equals selectedPosition. A tap stores the tapped position and then redraws every row,
 * which moves the highlight to that row.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import org.joda.time.DateTime

/**
 * Not actually a HAL adapter
 */
class DateTimeAdapter(val context: Context, var dateList: List<DateTime>, private val layoutResource: Int) : RecyclerView.Adapter<DateTimeAdapter.ViewHolder>(), View.OnClickListener {

    /**
     * Starting at 0 means the first date is highlighted before any tap.
     */
    var selectedPosition = 0

    override fun getItemCount(): Int {
        return dateList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.dateTime = dateList[position]
        holder.text.text = DateFormatHelper.getDateString(context, holder.dateTime, DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH)
        // The highlight is drawn purely through the view's selected state, which the layout's
        // styling has to react to.
        holder.text.isSelected = (position == selectedPosition)
    }

    override fun onClick(v: View) {
        val holder = v.tag as ViewHolder
        // adapterPosition is -1 while the row's position is pending, and in that case no row
        // matches and nothing ends up highlighted.
        selectedPosition = holder.adapterPosition
        v.isSelected = true
        // Every row is redrawn, so the previously selected row loses its highlight. The isSelected
        // set above is then overwritten by onBindViewHolder.
        notifyDataSetChanged()

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(layoutResource, parent, false)
        val holder = ViewHolder(view)

        // Because the row view itself is the TextView, this listener is on the same view that
        // carries the holder tag read in onClick.
        holder.text.setOnClickListener(this)
        view.tag = holder

        return holder
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The inflated layout's root must itself be a TextView, or this cast throws.
         */
        var text: TextView = itemView as TextView
        /**
         * The value is only a placeholder until onBindViewHolder sets the row's real date.
         */
        var dateTime:DateTime = DateTime.now()
    }

    interface OnDateClickListener {
        fun onDateClick(date: DateTime)
    }
}
