package app.ui.listeners2

import android.view.View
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
            else -> {
                val delegate = target as LanroviaPlaybackController.DefaultLanguageDelegate
                delegate.showLanguageDialog()
            }
        }
    }
}
