package app.ui.listeners2

import android.view.View
import com.google.android.exoplayer2.ui.R
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import com.google.android.exoplayer2.util.Util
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
            0 -> {
                val selectionAdapter = target as StyledPlayerControlView.a_2
                val player = selectionAdapter.`this$0$`.h0
                if (player != null && player.isCommandAvailable(29)) {
                    val parameters = selectionAdapter.`this$0$`.h0.trackSelectionParameters
                    Util.castNonNull(selectionAdapter.`this$0$`.h0).setTrackSelectionParameters(
                        parameters.buildUpon().clearOverridesOfType(1).setTrackTypeDisabled(1, false).build()
                    )
                    val controlView = selectionAdapter.`this$0$`
                    val menuAdapter = controlView.f
                    val autoText = controlView.resources.getString(R.string.exo_track_selection_auto)
                    menuAdapter.e[1] = autoText
                    selectionAdapter.`this$0$`.k.dismiss()
                }
            }
            1 -> {
                val toolBar = target as ChannelToolBarFragment
                val fragment = ChannelSelectorFragment(toolBar.channelSelectorData)
                fragment.show(toolBar.parentFragmentManager, fragment.tag)
            }
            else -> {
                val controller = target as LanroviaPlaybackController
                val model = controller.getSessionViewModel()
                val p = controller.mMediaPlayer
                val duration = if (p != null) p.getDuration() else 0
                val limit = 3L * 60L * 1000L
                val hidden = duration < limit
                model.setTimeShiftActive(true, hidden)
            }
        }
    }
}
