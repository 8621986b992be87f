/*
 * Hands each timer tick to the controller's handler, so the program update runs on that handler's
 * thread.
 */
package fi.lanrovia.hbx.api.mediaplayer

import java.util.TimerTask

internal class SecTimerTask(private val controller: LanroviaPlaybackController) : TimerTask() {
    override fun run() {
        controller.mUpdateProgramHandler.post(controller.mUpdateProgramRunnable)
    }
}
