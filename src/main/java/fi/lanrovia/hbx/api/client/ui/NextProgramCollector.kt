/*
 * Forwards each next-program emission, null included, to the activity, which shows that program or
 * hides its views.
 */
package fi.lanrovia.hbx.api.client.ui

import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import kotlinx.coroutines.flow.FlowCollector

class NextProgramCollector(private val activity: RadioActivity) : FlowCollector<ProgramMedia?> {
    override suspend fun emit(value: ProgramMedia?) {
        activity.updateNextProgram(value)
    }
}
