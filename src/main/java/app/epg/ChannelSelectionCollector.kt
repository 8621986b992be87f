/*
 * Forwards channels from the fragment's channel selector view model flow to the fragment's
 * selectChannel; collect suspends while the flow keeps emitting.
 */
package app.epg

import fi.lanrovia.hbx.api.client.ui.epg.CatchupEpgFragment
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import kotlinx.coroutines.flow.FlowCollector

class ChannelSelectionCollector(private val fragment: CatchupEpgFragment) {
    private class ChannelMediaCollector(private val fragment: CatchupEpgFragment) : FlowCollector<ChannelMedia?> {
        /**
         * Null values are skipped without calling the fragment.
         */
        override suspend fun emit(value: ChannelMedia?) { value?.let { fragment.selectChannel(it) } }
    }
    suspend fun collect() { fragment.channelSelectorViewModel.currentChannelFlow.collect(ChannelMediaCollector(fragment)) }
}
