/*
 * Whenever the radio channel list is emitted, asks EPGService to fetch programs for those channels
 * from the current time, passing the activity and the arguments 0 and 2.
 */
package fi.lanrovia.hbx.api.client.ui

import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import kotlinx.coroutines.flow.FlowCollector
import org.joda.time.DateTime

class OngoingProgramsCollector(private val activity: RadioActivity) :
        FlowCollector<List<ChannelMedia>> {
    override suspend fun emit(channels: List<ChannelMedia>) {
        EPGService.runFetchOngoingPrograms(
            activity, channels,
            DateTime.now(), 0, 2
        )
    }
}
