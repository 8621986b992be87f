/*
 * Runnable that hides the system UI through the controller's hider, unless the activity is already
 * finishing.
 */
package app.playback

import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

class HideSystemUiTask(
    private val controller: LanroviaPlaybackController
) : Runnable {
    override fun run() {
        if (!controller.activity.isFinishing) {
            controller.systemUiHider?.hide()
        }
    }
}
