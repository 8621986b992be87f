package handlers

import android.view.View
import fi.lanrovia.hbx.api.hal.data.adapters.SessionsRVAdapter
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder

/**
 * Play button of a recording row in the continue-watching list; [kind] 0 is the only kind. The
 * tap goes to the adapter's play listener with the recording the row shows.
 */
class ChannelClickListener(
    val kind: Int,
    val holder: MediaItemViewHolder<RecordingProgramMedia>,
    val adapter: SessionsRVAdapter,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val media = holder.mediaItem ?: return
        adapter.playClickListener?.recordingButtonClicked(v, media)
    }
}
