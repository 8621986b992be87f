/*
 * Shows one check box row per RecordingTargetOption and turns each check box click into a removal
 * choice written back into that row's option object. onCreateViewHolder inflates the data-bound
 * row and registers this adapter on the check box. onBindViewHolder finds the row's binding again
 * from the item view and attaches the option, which onClick later reads through the same binding.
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
import fi.lanrovia.hbx.api.client.databinding.RecordingRemoveOptionListItemBinding
import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption

class RecordingRemoveOptionsAdapter(context: Context, private val items: List<RecordingTargetOption>) : RecyclerView.Adapter<RecordingRemoveOptionsAdapter.ViewHolder>(), View.OnClickListener {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val binding = DataBindingUtil.findBinding<RecordingRemoveOptionListItemBinding>(holder.itemView)

        if (binding != null)
            binding.recordingTargetOption = items[position]
    }

    /**
     * DataBindingUtil.findBinding searches up from the clicked check box to the row's binding.
     * Checking an option that is already recorded picks REMOVE_RECORDING. Any other click falls
     * back to the option's own state: SUBSCRIBE for a continuous recording, RECORD for a favorite
     * one, else DO_NOT_RECORD. So unchecking a recorded continuous series sets SUBSCRIBE.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.cb_recording_location) {
            val binding = DataBindingUtil.findBinding<RecordingRemoveOptionListItemBinding>(v)
            if (binding != null) {

                if (binding.recordingTargetOption != null) {

                    var selection = RecordingTargetOption.Selection.DO_NOT_RECORD

                    val target = binding.recordingTargetOption

                    if (target != null)
                        if (v is CheckBox && v.isChecked && target.isRecorded)
                            selection = RecordingTargetOption.Selection.REMOVE_RECORDING
                        else if (target.isContinuousRecording())
                            selection = RecordingTargetOption.Selection.SUBSCRIBE
                        else if (target.isFavoriteRecording())
                            selection = RecordingTargetOption.Selection.RECORD
                        else
                            selection = RecordingTargetOption.Selection.DO_NOT_RECORD

                    binding.recordingTargetOption!!.selection = selection
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RecordingRemoveOptionListItemBinding.inflate(inflater, parent, false)
        binding.cbRecordingLocation.setOnClickListener(this)
        return ViewHolder(binding.root)
    }

    companion object {
        val TAG: String = RecordingRemoveOptionsAdapter::class.java.simpleName

    }

}
