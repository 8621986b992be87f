/*
 * Forwards each current-program emission, null included, to the activity, which shows that program
 * or hides its views.
 */
package fi.lanrovia.hbx.api.client.ui

import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import kotlinx.coroutines.flow.FlowCollector

class CurrentProgramCollector(private val activity: RadioActivity) : FlowCollector<ProgramMedia?> {
    override suspend fun emit(value: ProgramMedia?) {
        activity.updateCurrentProgram(value)
    }
}
