/*
 * On each tick, sets the progress bar to how far the current program has run, or resets it to zero
 * when no channel or program is selected.
 */
package fi.lanrovia.hbx.api.client.ui

import kotlinx.coroutines.flow.FlowCollector
import org.joda.time.DateTime

class ProgressBarUpdater(private val activity: RadioActivity) :
        FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        val currentProgram  = activity.viewModel.currentProgramFlow.value
        val currentChannel = activity.viewModel.currentChannelFlow.value
        if (currentChannel != null && currentProgram != null) {
            // For example, a program from 10:00 to 11:00 seen at 10:15 gives a max of 3,600,000 ms
            // and progress of 900,000 ms.
            val millis = DateTime.now().minus(currentProgram.mStartTime.millis)
            val progress = millis.millis.toInt()
            activity.mpbProgress.max = (currentProgram.mStopTime.millis -
                    currentProgram.mStartTime.millis).toInt()
            activity.mpbProgress.progress = progress
        }
        else {
            activity.mpbProgress.progress = 0
        }
    }
}
