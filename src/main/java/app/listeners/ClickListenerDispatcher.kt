package app.listeners

import android.view.View
import fi.lanrovia.hbx.api.client.ui.ChannelSelectorFragment
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

// Click listener that either shows the channel categories or the subtitle dialog,
// selected by [kind].
class ClickListenerDispatcher(
    private val target: Any,
    private val kind: Int,
) : View.OnClickListener {
    /**
     * Kind 0 expects a ChannelSelectorFragment and any other kind a DefaultSubtitleDelegate; a
     * mismatch throws on click.
     */
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val thisRef = target as ChannelSelectorFragment
                thisRef.showCategories()
            }
            else -> {
                val thisRef = target as LanroviaPlaybackController.DefaultSubtitleDelegate
                thisRef.showSubtitleDialog()
            }
        }
    }
}
