package app.ui.listeners2

import android.view.View
import com.google.android.exoplayer2.ui.StyledPlayerControlView
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

/**
 * Click listener shared by several views; [kind] selects the action and [target] is the object it acts on.
 */
class LanguageClickListener(
    val target: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val selectionAdapter = target as StyledPlayerControlView.g_2
                val player = selectionAdapter.`this$0$`.h0
                if (player != null && player.isCommandAvailable(29)) {
                    val parameters = selectionAdapter.`this$0$`.h0.trackSelectionParameters
                    selectionAdapter.`this$0$`.h0.setTrackSelectionParameters(
                        parameters.buildUpon().clearOverridesOfType(3).setIgnoredTextSelectionFlags(-3).build()
                    )
                    selectionAdapter.`this$0$`.k.dismiss()
                }
            }
            else -> {
                val delegate = target as LanroviaPlaybackController.DefaultLanguageDelegate
                delegate.showLanguageDialog()
            }
        }
    }
}
