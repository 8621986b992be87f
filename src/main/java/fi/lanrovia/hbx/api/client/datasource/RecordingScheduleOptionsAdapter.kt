/*
 * Shows one row per RecordingTargetOption, with a check box and a group of radio buttons for
 * choosing how to record, and keeps each option's selection in step with the check box. Rows are
 * data-bound: onCreateViewHolder registers this adapter as click listener, onBindViewHolder
 * attaches the option and onClick updates it.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.RecordingOptionListItemBinding
import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption

class RecordingScheduleOptionsAdapter(context: Context, private val items: List<RecordingTargetOption>) : RecyclerView.Adapter<RecordingScheduleOptionsAdapter.ViewHolder>(), View.OnClickListener {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = DataBindingUtil.findBinding<RecordingOptionListItemBinding>(holder.itemView)

        if (binding != null)
            binding.recordingTargetOption = items[position]

        /**
         * With a single option the row shows only the radio buttons, and the one matching the
         * current selection is checked. REMOVE_RECORDING has no button of its own and shows as
         * do-not-record, while a null selection returns without checking anything.
         */
        if (items.size == 1 && binding != null) {
            binding.showOnlyRadioOptions = true
            val radioButton = when (binding.recordingTargetOption?.selection) {
                RecordingTargetOption.Selection.RECORD -> binding.rbThisEpisode
                RecordingTargetOption.Selection.SUBSCRIBE -> binding.rbAllEpisodes
                RecordingTargetOption.Selection.DO_NOT_RECORD -> binding.rbDoNotRecord
                RecordingTargetOption.Selection.REMOVE_RECORDING -> binding.rbDoNotRecord
                null -> return
            }
            radioButton.isChecked = true
        }
    }

    /**
     * Clicks on the radio group also reach here but change nothing, since only the check box id is
     * handled.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.cb_recording_location) {
            val binding = DataBindingUtil.findBinding<RecordingOptionListItemBinding>(v)
            if (binding != null) {
                val visibility = if (v.findViewById<CheckBox>(R.id.cb_recording_location).isChecked) {
                    if (binding.recordingTargetOption != null)
                        // Checking the box picks RECORD for a favorite recording and SUBSCRIBE
                        // otherwise, and reveals the radio group; unchecking sets DO_NOT_RECORD
                        // and hides the group.
                        binding.recordingTargetOption!!.selection = if (binding.recordingTargetOption != null) if (binding.recordingTargetOption!!.isFavoriteRecording()) RecordingTargetOption.Selection.RECORD else RecordingTargetOption.Selection.SUBSCRIBE else RecordingTargetOption.Selection.SUBSCRIBE

                    View.VISIBLE
                } else {
                    if (binding.recordingTargetOption != null)
                        binding.recordingTargetOption!!.selection = RecordingTargetOption.Selection.DO_NOT_RECORD
                    View.GONE
                }
                binding.rgRecordingOptions.visibility = visibility
                binding.root.invalidate()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RecordingOptionListItemBinding.inflate(inflater, parent, false)
        binding.rgRecordingOptions.setOnClickListener(this)
        binding.cbRecordingLocation.setOnClickListener(this)
        return ViewHolder(binding.root)
    }

}
