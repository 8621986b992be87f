/*
 * Receives each recording-limit status and handles it for the recordings list on the main thread.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import fi.lanrovia.hbx.api.app.AppViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

class RecordingLimitStatusCollector(private val component: RecordingsListComponent): FlowCollector<AppViewModel.RecordAccessStatus>{

    override suspend fun emit(value: AppViewModel.RecordAccessStatus) {
        // Switching to Dispatchers.Main runs collectRecordingLimitStatus on the main thread
        // whatever dispatcher the flow emits on, and emit returns only after it finishes, so
        // statuses are handled one at a time.
        withContext(Dispatchers.Main) {
            collectRecordingLimitStatus(value, component)
        }
    }
}
