package app.ui.listeners2

import android.view.View
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter

/**
 * Click listener shared by several views; [kind] selects the action and [target] is the object it acts on.
 */
class RecordingAdapterClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            // Every kind treats target as the recordings adapter.
            else -> {
                val adapter = target as RecordingsMediaExpandableRVAdapter
                // The clicked view's tag is the row view, whose tag is the view holder.
                val row = v.tag as View
                val holder = row.tag as RecordingsMediaExpandableRVAdapter.RecordingViewHolder
                val mediaItem = holder.mediaItem
                // Rows without a media item ignore the click.
                if (mediaItem != null) {
                    // The clicked view's id tells the listener which button was pressed.
                    adapter.recordingButtonClickListener.recordingButtonClicked(v, mediaItem, v.id)
                }
            }
        }
    }
}
