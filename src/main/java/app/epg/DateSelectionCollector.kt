package app.epg

import fi.lanrovia.hbx.api.client.ui.epg.CatchupEpgFragment
import kotlinx.coroutines.flow.FlowCollector
import org.joda.time.DateTime

/**
 * Collects the currently selected date from
 * [fi.lanrovia.hbx.api.client.models.DateSelectorViewModel.currentSelectedDateFlow]
 * and forwards a copy of each value to [CatchupEpgFragment.onDateClick].
 */
class DateSelectionCollector(private val fragment: CatchupEpgFragment) {

    /**
     * Suspends until the collecting coroutine is cancelled or the flow completes.
     */
    suspend fun collect() {
        fragment.dateSelectorViewModel.currentSelectedDateFlow.collect(DateSelectedCollector(fragment))
    }

    private class DateSelectedCollector(private val fragment: CatchupEpgFragment) : FlowCollector<DateTime> {
        override suspend fun emit(value: DateTime) {
            // The fragment gets its own DateTime instance rather than the one held by the view
            // model.
            val date = DateTime(value)
            fragment.onDateClick(date)
        }
    }
}
