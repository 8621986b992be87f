/*
 * Holds the date picked in a date selector as a StateFlow, and works out how many days back and
 * forward the selector may range. The range depends on the channel mode and on integer resources
 * read through the Koin-injected Context.
 */
package fi.lanrovia.hbx.api.client.models

import android.content.Context
import androidx.lifecycle.ViewModel
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DateSelectorViewModel(val mode: ChannelMode = ChannelMode.EPG) : ViewModel(),
    KoinComponent {
    private val context by inject<Context>()
    /**
     * Starts at the time the view model is built. setSelectedDate replaces it, and collectors of
     * currentSelectedDateFlow receive the new value.
     */
    private val selectedDate = MutableStateFlow(DateTime.now())
    val currentSelectedDateFlow = selectedDate.asStateFlow()

    // A negative value falls back to the mode's configured number of days.
    var numDaysBackwards = -1
        get() {
            return if (field >= 0)
                field
            else {
                // EPG and RECORDINGS have no backward range and get 0. CATCHUP and RETV read their
                // resource again on each access, since the getter caches nothing.
                when (mode) {
                    ChannelMode.CATCHUP -> context.resources.getInteger(R.integer.num_catchup_days)
                    ChannelMode.RETV -> context.resources.getInteger(R.integer.num_retv_days)
                    ChannelMode.EPG -> 0
                    ChannelMode.RECORDINGS -> 0
                }
            }
        }

    val numDaysForward: Int
        get() {
            return when (mode) {
                // Only EPG looks ahead. Every other mode returns 0, so for them the forward range
                // is empty.
                ChannelMode.EPG -> context.resources.getInteger(R.integer.num_max_epg_days)
                ChannelMode.RETV -> 0
                ChannelMode.CATCHUP -> 0
                ChannelMode.RECORDINGS -> 0
            }
        }

    fun setSelectedDate(date: DateTime) {
        selectedDate.value = date
    }
}
