package app.ui.listeners2

import android.view.View
import fi.lanrovia.hbx.api.client.ui.ChannelSelectorFragment
import fi.lanrovia.hbx.api.client.ui.epg.ChannelToolBarFragment
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

/**
 * Click listener shared by several views; [kind] selects the action and [target] is the object it acts on.
 */
class ChannelOrTimeshiftClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            1 -> {
                val toolBar = target as ChannelToolBarFragment
                val fragment = ChannelSelectorFragment(toolBar.mode)
                fragment.show(toolBar.parentFragmentManager, fragment.tag)
            }
            else -> {
                val controller = target as LanroviaPlaybackController
                val model = controller.sessionViewModel
                val p = controller.mediaPlayer
                val duration = if (p != null) p.getDuration() else 0
                val limit = 3L * 60L * 1000L
                val hidden = duration < limit
                model.setTimeShiftActive(true, hidden)
            }
        }
    }
}
