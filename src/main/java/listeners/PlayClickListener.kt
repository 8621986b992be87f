package listeners

import android.view.View
import fi.lanrovia.hbx.api.hal.data.adapters.SessionsRVAdapter
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder

/**
 * Play button of a movie row in the continue-watching list; [kind] 1 is the only kind. The tap goes
 * to the adapter's play listener with the movie the row shows.
 */
class PlayClickListener(
    val kind: Int,
    val holder: MediaItemViewHolder<VodMedia>,
    val adapter: SessionsRVAdapter,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val media = holder.mediaItem ?: return
        adapter.playClickListener?.vodButtonClicked(v, media)
    }
}
