/*
 * Maps a ChannelMode to the repository's matching channel list, either as a current snapshot or as
 * a Flow. EPG and RECORDINGS share the same list.
 */
package fi.lanrovia.hbx.api.client.datasource

import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository
import fi.lanrovia.hbx.api.hal.data.ChannelMode
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

import kotlinx.coroutines.flow.Flow

/**
 * The when has no else branch, so it must name every ChannelMode, and the Flow variant below must
 * be kept in step with it.
 */
fun ChannelMediaRepository.getChannelList(mode: ChannelMode): List<ChannelMedia> =
        when(mode) {
            ChannelMode.EPG, ChannelMode.RECORDINGS ->  channelMediaList
            ChannelMode.CATCHUP -> channelMediaListCatchup
            ChannelMode.RETV -> channelMediaListAutoRecorded
        }

fun ChannelMediaRepository.getChannelListFlow(mode: ChannelMode): Flow<List<ChannelMedia>> =
        when(mode) {
            ChannelMode.EPG, ChannelMode.RECORDINGS ->  channelMediaListFlow
            ChannelMode.CATCHUP -> channelMediaListCatchupFlow
            ChannelMode.RETV -> channelMediaListAutoRecordedFlow
        }
