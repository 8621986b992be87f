/*
 * Handles a click by kind: kind 1 opens a channel selector dialog from the toolbar fragment, and
 * any other kind turns time shift on for the playback controller's session.
 */
package app.ui.listeners2

import android.view.View
import fi.lanrovia.hbx.api.client.ui.ChannelSelectorFragment
import fi.lanrovia.hbx.api.client.ui.epg.ChannelToolBarFragment
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.api.mediaplayer.SessionViewModel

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
                val player = controller.mediaPlayer
                // With no player the duration counts as 0, which is below the threshold, so the
                // recording flag is true.
                val duration = if (player != null) player.getDuration() else 0
                // For example, a duration below the long-playlist threshold passes true, and a
                // duration at or above it passes false.
                val useRecording = duration < SessionViewModel.TIME_SHIFT_LONG_PLAYLIST_DURATION_THRESHOLD_MS
                model.setTimeShiftActive(true, useRecording)
            }
        }
    }
}
