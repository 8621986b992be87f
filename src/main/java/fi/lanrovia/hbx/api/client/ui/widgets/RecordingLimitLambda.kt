/*
 * Collects the view model's recording-limit flow and passes every status to a collector bound to
 * the component.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

class RecordingLimitLambda (private val component: RecordingsListComponent) {
    suspend operator fun invoke() {

        component.appViewModel.recordingLimitFlow.collect(
            RecordingLimitStatusCollector(component)
        )
    }
}
