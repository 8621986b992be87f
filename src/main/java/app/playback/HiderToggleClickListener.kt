/*
 * Click listener that toggles the system UI hider on any click. It does nothing while the
 * controller has no hider.
 */
package app.playback

import android.view.View
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import android.view.View.OnClickListener

class HiderToggleClickListener(
    private val controller: LanroviaPlaybackController
): OnClickListener {
    override fun onClick(v: View?) {
        controller.systemUiHider?.toggle()
    }
}
