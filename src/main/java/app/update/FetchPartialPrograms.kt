/*
 * Asks the loader, in one suspending call, to fetch programs for the held filter and channel list
 * in the PARTIAL cache state.
 */
package app.update

import fi.lanrovia.hbx.api.hal.data.EPGRepository
import fi.lanrovia.hbx.api.hal.data.ProgramLoader
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

internal class FetchPartialPrograms(
    private val loader: ProgramLoader,
    private val filter: MediaQueryFilter,
    private val channels: List<ChannelMedia>
) {
    suspend fun load() {
        // Unlike the LOADED wrappers, this overload also takes the channel list.
        loader.fetchPrograms(filter, channels, EPGRepository.CacheState.PARTIAL)
    }
}
