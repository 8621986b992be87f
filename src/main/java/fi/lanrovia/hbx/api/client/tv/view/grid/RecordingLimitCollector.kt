/*
 * Turns recording limit status emissions into a warning on the grid fragment's title view.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import fi.lanrovia.hbx.api.app.AppViewModel
import fi.lanrovia.view.WarningTitleView
import kotlinx.coroutines.flow.FlowCollector

class RecordingLimitCollector(fragment: RecordingGridFragment) : FlowCollector<AppViewModel.RecordAccessStatus> {
    private val fragment: RecordingGridFragment = fragment

    override suspend fun emit(value: AppViewModel.RecordAccessStatus) {
        // The emitted status is ignored; the view model supplies the text. The cast relies on
        // onStart's type check.
        val titleViewAdapter = fragment.titleViewAdapter!! as WarningTitleView.WarningTitleViewAdapter
        titleViewAdapter.setWarning(fragment.appViewModel.recordingLimitDescription)
    }
}
